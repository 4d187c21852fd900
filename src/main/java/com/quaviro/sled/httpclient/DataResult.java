/*
 * Parses a JSON response envelope where s equal to 1 means success, m carries a message and r the
 * payload. The payload is cast to T without checking, so a type mismatch only shows where getR's
 * result is used.
 */
package com.quaviro.sled.httpclient;

import com.quaviro.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResult<T> {
    protected boolean s;
    protected String m;
    protected T r;
    protected long count;

    public DataResult(){

    }

    public DataResult(String dataString) throws JSONException {
        init(dataString);
    }

    public void init(String dataString) throws JSONException {
        init(new JSONObject(dataString));
    }

    public void init(JSONObject obj) throws JSONException {
        // getInt throws JSONException if s is absent or not numeric; any value other than 1 counts
        // as failure. init never sets count.
        this.s = obj.getInt("s") == 1;
        this.m = JsonUtil.getString(obj, "m");
        this.r = (T) JsonUtil.get(obj, "r");
    }

    public boolean isS() {
        return s;
    }

    public void setS(boolean s) {
        this.s = s;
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

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

}
