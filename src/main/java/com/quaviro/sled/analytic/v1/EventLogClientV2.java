/*
 * A second analytics client with a smaller event record, a different endpoint and a different
 * result format. toEventString keeps only the operation fields of an event, with no device or
 * operator data. putFile uploads through the inner uploader, whose URL comes from the server
 * configuration's logs URI. It fails on a non-2xx response or on a body whose success flag is
 * false.
 */
package com.quaviro.sled.analytic.v1;

import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventFileUploader;
import com.quaviro.sled.analytic.IEventLogClient;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.extension.GsonFactory;

import java.io.File;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@link IEventLogClient}.
 */
public class EventLogClientV2 implements IEventLogClient {
    
    EventFileUploaderV2 uploaderV1 = new EventFileUploaderV2();

    @Override
    public String toEventString(Event event) {
        JSONObject json = new JSONObject();

        try {
            json.put("optCategory", event.getModuleCategory());
            json.put("optName", event.getEventType());
            json.put("optTime", event.getEventTime());
            json.put("parameters", event.getEventParams());
            json.put("targetId", event.getTargetId());
            json.put("targetName", event.getTargetName());
        } catch (JSONException e) {
            // As in EventLogClientV1, a put failure is only logged and the partly filled object is
            // still returned.
            LogPrint.error("Got exception converting an Event to JSON");
        }

        return json.toString();
    }

    @Override
    public void putFile(String fileName, File file) throws Exception {
        FileUploader fileUploader = uploaderV1.putLogFile(fileName, file, null, null, null);
        Response response = fileUploader.getResponse();
        String resText = fileUploader.getResponseText();
        // HTTP failures are reported before any parsing. For example, a 500 reply becomes a
        // CustomException with the message "code:500,responseText:" followed by the body.
        if(!response.isSuccessful()){
            throw new CustomException("code:"+response.code()+",responseText:"+resText);
        }
        // Gson reads the body into DataResult2, and its isSuccess decides whether the upload
        // counts as accepted.
        DataResult2 dataResult = GsonFactory.getGson().fromJson(resText, DataResult2.class);
        if (!dataResult.isSuccess()) {
            throw new CustomException(dataResult.getMessage());
        }
    }
    class EventFileUploaderV2 extends EventFileUploader{

        @Override
        public PutFileRequestBuilder createPutFileRequestContext() {
            String Url = "v1/operations/stream/collect";
            PutFileRequestBuilder putFileRequestBuilder = super.createPutFileRequestContext();
            // The logs URI is read from ServerConfigManager each time a builder is created, not
            // stored in this class.
            putFileRequestBuilder.url(HttpRequest.packUrl(ServerConfigManager.getServerConfigModel().getLogsUri(), Url));
            return putFileRequestBuilder;
        }

    }
}
