/*
 * Subclasses the AndroidX FileProvider unchanged, under this package's name.
 */
package org.apache.cordova;

public class FileProvider extends androidx.core.content.FileProvider {

}
