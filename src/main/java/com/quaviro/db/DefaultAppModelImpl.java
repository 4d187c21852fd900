/*
 * Holds one app record that Gson can fill from JSON and DBFlow can store as a row, and offers it
 * as IAppModel. Besides plain getters and setters, it turns two raw stored values into usable
 * forms on request: the dependentPlugins JSON array becomes a PluginModel array, and the
 * startupParams text becomes a key/value map. Neither result is cached, so each call parses again.
 */
package com.quaviro.db;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.quaviro.app.IAppModel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DefaultAppModelImpl extends BaseModel implements IAppModel, Serializable {
    protected String code;

    protected String name;

    protected int minVersionNumber;

    protected int versionNumber;

    protected int type;

    /**
     * When Gson reads this model, the JSON key "entryPoint" or "enterPoint" fills this field.
     */
    @SerializedName(value = "entryPoint", alternate = {"enterPoint"})
    protected String entryPoint;

    protected String nativeCode;

    protected String downloadUrl;

    /**
     * Kept as a raw JSON array, which the table adapter stores as text through JSONArrayConverter.
     */
    protected JSONArray dependentPlugins;

    protected boolean isSilentInstallation = false;

    protected String startupParams;

    @Override
    public PluginModel[] getDependentPluginsArray(){
        if(dependentPlugins != null) {
            Gson gson = GsonFactory.getGson();
            return gson.fromJson(dependentPlugins.toString(), TypeToken.getArray(PluginModel.class).getType());
        }
        return new PluginModel[0];
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getMinVersionNumber() {
        return minVersionNumber;
    }

    public void setMinVersionNumber(int minVersionNumber) {
        this.minVersionNumber = minVersionNumber;
    }

    @Override
    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    @Override
    public String getNativeCode() {
        return nativeCode;
    }

    public void setNativeCode(String nativeCode) {
        this.nativeCode = nativeCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public JSONArray getDependentPlugins() {
        return dependentPlugins;
    }

    public void setDependentPlugins(JSONArray dependentPlugins) {
        this.dependentPlugins = dependentPlugins;
    }

    public void setSilentInstallation(boolean silentInstallation) {
        isSilentInstallation = silentInstallation;
    }

    @Override
    public boolean isSilentInstallation() {
        return isSilentInstallation;
    }

    @Override
    public long getSize() {
        return 0;
    }

    public String getStartupParams() {
        return startupParams;
    }

    public void setStartupParams(String startupParams) {
        this.startupParams = startupParams;
    }

    @Override
    public Map<String, Object> getStartupParamsMap() {
        if(TextUtils.isEmpty(startupParams)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // Trimming first drops leading and trailing blank lines; a trailing carriage return on
        // CRLF lines is removed later by the key and value trims.
        String[] lines = startupParams.trim().split("\n");
        for(String line: lines) {
            if(!TextUtils.isEmpty(line)) {
                // Split at the first "=" only, so "a=b=c" yields a -> b=c.
                String[] pair = line.split("=", 2);
                // skip lines that carry no "key=value" pair
                if(pair.length < 2) {
                    continue;
                }
                String key = pair[0].trim();
                String value = pair[1].trim();
                map.put(key, value);
            }
        }
        return map;
    }
}
