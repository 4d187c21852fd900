/*
 * Reports the device position as a packet of type 0x15. Its JSON body holds longitude, latitude
 * and the logged-in user's identity number.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.send.SendPackage;
import com.google.gson.JsonObject;

public class LocationSendPackage extends SendPackage {
    public LocationSendPackage(double longitude, double latitude) {
        super((byte) 0x15, (byte) 0x00, createContent(longitude, latitude));
    }

    /**
     * Static because it runs inside the super call. The login info is read at construction, so the
     * body is fixed once built.
     */
    protected static String createContent(double longitude, double latitude) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("longitude", longitude);
        jsonObject.addProperty("latitude", latitude);
        jsonObject.addProperty("userIdentity", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getIdentityNum());
        return jsonObject.toString();
    }
}
