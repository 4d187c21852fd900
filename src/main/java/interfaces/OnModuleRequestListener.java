package interfaces;

import entity.ModuleRequestType;

import org.json.JSONObject;

/** Hears a module list's request: success, failure, a message to show, and the end either way. */
public interface OnModuleRequestListener {
    void onRequestStart(ModuleRequestType type, int searchType, JSONObject extraData);

    void onRequestSuccess(ModuleRequestType type, int searchType, JSONObject extraData);

    void onRequestFail(ModuleRequestType type, int searchType, JSONObject extraData);

    void onRequestTost(ModuleRequestType type, int searchType, String message, JSONObject extraData);

    void onRequestFinish(ModuleRequestType type, int searchType, JSONObject extraData);
}
