/*
 * Adapts a BaseDiskSdkClient to IDiskSdkService by forwarding each call to the service object that
 * the client returns. The underscore methods pass the raw JSON through. startMultiPartUpload and
 * completeMultiPartUpload add a map step that unwraps the JsonPrimitive into a String. The client
 * is fixed at construction, but _getDiskSdkService is called afresh on every request.
 */
package com.quaviro.sled.http;

import com.quaviro.sdk.disk.BaseDiskSdkClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class DiskSdkService implements IDiskSdkService {

    protected BaseDiskSdkClient diskSdkClient;

    public DiskSdkService(BaseDiskSdkClient diskSdkClient) {
        this.diskSdkClient = diskSdkClient;
    }

    /**
     * Unwraps the single JSON value that the start call emits into plain text; nothing is sent
     * until the result is subscribed.
     */
    public Observable<String> startMultiPartUpload() {
        return _startMultiPartUpload().map(new Function<JsonPrimitive, String>() {
            @Override
            public String apply(JsonPrimitive jsonPrimitive) {
                return jsonPrimitive.getAsString();
            }
        });
    }

    @Override
    public Observable<JsonPrimitive> _startMultiPartUpload() {
        return diskSdkClient._getDiskSdkService()._startMultiPartUpload();
    }

    @Override
    public Observable<JsonObject> getMultiPartUploadSignResult(String uploadId, String partNumber) {
        return diskSdkClient._getDiskSdkService().getMultiPartUploadSignResult(uploadId, partNumber);
    }

    /**
     * Unwraps the completion result in the same way as startMultiPartUpload; all six arguments
     * pass through unchanged.
     */
    public Observable<String> completeMultiPartUpload(String uploadId, long size, String sliceMd5, String parent, String mode, String block) {
        return _completeMultiPartUpload(uploadId, size, sliceMd5, parent, mode, block).map(new Function<JsonPrimitive, String>() {
            @Override
            public String apply(JsonPrimitive jsonPrimitive) throws Exception {
                return jsonPrimitive.getAsString();
            }
        });
    }

    @Override
    public Observable<JsonPrimitive> _completeMultiPartUpload(String uploadId, long size, String sliceMd5, String parent, String mode, String block) {
        return diskSdkClient._getDiskSdkService()._completeMultiPartUpload(uploadId, size, sliceMd5, parent, mode, block);
    }

    @Override
    public Observable<JsonPrimitive> _getDownloadUrl(String fid) {
        return diskSdkClient._getDiskSdkService()._getDownloadUrl(fid);
    }
}
