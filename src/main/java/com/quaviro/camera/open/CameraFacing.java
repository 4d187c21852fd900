/*
 * Names which side of the device a camera faces.
 */
package com.quaviro.camera.open;

public enum CameraFacing {
    BACK, FRONT
}
