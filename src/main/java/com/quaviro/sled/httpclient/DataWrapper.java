/*
 * Response envelope with s, m, r and t keys, mapped through Gson annotations or filled by hand
 * from org.json through init.
 */
package com.quaviro.sled.httpclient;

import com.quaviro.json.JsonUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DataWrapper<T> {
    @SerializedName("s")
    protected Integer s;
    @SerializedName("m")
    protected String m;
    @SerializedName("r")
    protected T r;
    @SerializedName("t")
    private Long time;

    public DataWrapper(){

    }

    public DataWrapper(String dataString) throws JSONException {
        init(dataString);
    }

    public void init(String dataString) throws JSONException {
        init(new JSONObject(dataString));
    }

    public void init(JSONObject obj) throws JSONException {
        // init sets s, m and r only, so time keeps its old value; a missing or non-numeric s
        // throws JSONException.
        this.s = obj.getInt("s");
        this.m = JsonUtil.getString(obj, "m");
        this.r = (T) JsonUtil.get(obj, "r");
    }

    public boolean isS() {
        return s != null && s == 1;
    }

    public void setS(boolean s) {
        // Stores true as 1 and false as 0 so isS reads it back the same way.
        this.s = s ? 1 : 0;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public T getR() {
        return r;
    }

    public void setR(T r) {
        this.r = r;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
