/*
 * Holds the ids returned by a file upload request. setInnerResponseContext rejects a
 * non-successful HTTP status, reads the body as a DataResult envelope, fills this object from its
 * JSON result through ModelHelper.fill, and then requires both fileId and fullFileId to be
 * non-empty, so a caller that gets past it can rely on both ids.
 */
package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sdk.filestorage.R;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.utils.LogPrint;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

public class PutFileResponseContext {
    protected String fileId;
    protected String fullFileId;
    protected Response innerResponse;

    protected static final HashMap<Integer, String> responseMap = new HashMap<Integer, String>();

    public PutFileResponseContext(){

    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFullFileId() {
        return fullFileId;
    }

    public void setFullFileId(String fullFileId) {
        this.fullFileId = fullFileId;
    }

    public Response getInnerResponse() {
        return innerResponse;
    }

    /**
     * The response is stored only after its status passes. The id checks run after fill, so they
     * test values taken from the body. On a later failure the exception propagates and any id
     * already filled stays set.
     */
    public void setInnerResponseContext(Response response, String responseText) throws Exception{
        if(!response.isSuccessful()){
            LogPrint.error("请求错误代码：" + response.code() );
            throw new Exception(BaseApplication.getInstanceResources().getString(R.string.handle_fail));
        }
        this.innerResponse = response;

        // An envelope whose isS is false becomes a CustomException carrying the server message
        // from getM, before any field is filled.
        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(responseText);

        // 如果错误，则抛出异常
        if(!dataResult.isS())
            throw new CustomException(dataResult.getM());

        JSONObject jobj = dataResult.getR();
        ModelHelper.fill(this, jobj);

        // A null or empty id after filling means the body did not carry it, and this is reported
        // as a failure instead of returning partial data.
        if(TextUtils.isEmpty(this.fileId))
            throw new Exception("fileId empty!");

        if(TextUtils.isEmpty(this.fullFileId))
            throw new Exception("fullFileId empty!");
    }

}
