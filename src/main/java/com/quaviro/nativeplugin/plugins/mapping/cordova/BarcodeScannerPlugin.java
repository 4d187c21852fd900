/*
 * Maps the page's scan action onto the "barcodeScanner" channel plugin with no parameters and
 * passes the Cordova callback straight through.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class BarcodeScannerPlugin extends PluginMappingBase {

    private final String BARCODE_SCANNER_PLUGIN_CODE = "barcodeScanner";

    public void scan(JSONArray args, CallbackContext callbackContext) {
        // Any arguments sent by the page are ignored.
        executeChannel(BARCODE_SCANNER_PLUGIN_CODE, "scan", null, callbackContext);
    }

}
