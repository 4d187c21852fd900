/*
 * Converts analytics events into JSON strings and uploads log files. toEventString combines each
 * event's fields with the device identity and the logged-in operator. putFile sends a file through
 * the inner uploader, whose URL is a commit path under ATCompileUtil.UAM_URL. It then reads the
 * server's result envelope and throws when that result reports failure.
 */
package com.quaviro.sled.analytic.v1;

import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventFileUploader;
import com.quaviro.sled.analytic.IEventLogClient;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;

import java.io.File;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@link com.quaviro.sled.analytic.IEventLogClient}.
 */
public class EventLogClientV1 implements IEventLogClient {
    
    /**
     * Holds a reference to this client because it is an inner class. putFile sends every upload
     * through it.
     */
    EventFileUploaderV1 uploaderV1 = new EventFileUploaderV1();

    @Override
    public String toEventString(Event event) {
        JSONObject json = new JSONObject();

        try {
            // The operatorId, operatorName and eCode fields at the end of the record come from the
            // current login's user model.
            DUserModel operator = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            json.put("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance));
            json.put("deviceType", DeviceUniqueIdFactory.getPhoneModel());
            json.put("deviceName", Build.MODEL);
            json.put("moduleCategory", event.getModuleCategory());
            json.put("moduleName", event.getModuleName());
            json.put("eventType", event.getEventType());
            json.put("eventTime", event.getEventTime());
            json.put("eventEntry", event.getEventEntry());
            json.put("eventParams", event.getEventParams());
            json.put("targetId", event.getTargetId());
            json.put("targetName", event.getTargetName());
            json.put("operatorId", operator.getUserId());
            json.put("operatorName", operator.getName());
            json.put("eCode", operator.getECode());
        } catch (JSONException e) {
            // The exception is only logged. Fields put before the failure stay in json, so the
            // caller gets a partial record instead of an exception.
            LogPrint.error("Got exception converting an Event to JSON");
        }

        return json.toString();
    }

    @Override
    public void putFile(String fileName, File file) throws Exception {
        // Uploads the file. The returned uploader then exposes the HTTP response and its body
        // text.
        FileUploader fileUploader = uploaderV1.putLogFile(fileName, file, null, null, null);
        Response res = fileUploader.getResponse();
        String resText = fileUploader.getResponseText();
        JSONObject json = null ;
        // Only a successful, non-empty body is parsed. When the payload is wrapped in a "d"
        // object, DataResult reads the inner object, e.g. {"d":{...}} is unwrapped to {...}.
        if(res.isSuccessful() && !TextUtils.isEmpty(resText)) {
            json = new JSONObject(resText);
            if(json.has("d")){
                json = json.getJSONObject("d");
            }
        }
        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(json.toString());
        // A result whose isS is false becomes a CustomException carrying its getM message.
        if (!dataResult.isS()) {
            throw new CustomException(dataResult.getM());
        }
    }
    class EventFileUploaderV1 extends EventFileUploader{

        @Override
        public PutFileRequestBuilder createPutFileRequestContext() {
            // HttpRequest.packUrl joins this path to ATCompileUtil.UAM_URL. The base builder's
            // other settings are kept and only its url is replaced.
            String Url = "analysisLoging/commitAnalysisLogs";
            PutFileRequestBuilder putFileRequestBuilder = super.createPutFileRequestContext();
            putFileRequestBuilder.url(HttpRequest.packUrl(ATCompileUtil.UAM_URL, Url));
            return putFileRequestBuilder;
        }
    }
}
