/*
 * Mail server settings (send and receive host and port) parsed from the JSON array in
 * SystemConfigModel's email address prefix setting. getEMailConfigList parses and filters that
 * array into entries. getById then finds one entry by the code_name key that getId builds.
 */
package com.quaviro.sled.email.entity;

import android.text.TextUtils;

import com.quaviro.sled.model.SystemConfigModel;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EMailConfigModel {

    protected String code;

    protected String  name;

    protected String sendHost;

    protected Integer sendPort;

    protected String  receiveHost;

    protected Integer receviePort;

    public EMailConfigModel() {}

    public static List<EMailConfigModel> getEMailConfigList() {
        List<EMailConfigModel> result = new ArrayList<EMailConfigModel>();
        List<EMailConfigModel> tmpList = null;
        // Any parse failure is caught and printed. A malformed setting, or one that parses to
        // null, yields an empty list rather than an exception.
        String emailAddressPrefixSettingString = SystemConfigModel.getEmailAddressPrefixSetting();
        try {
            tmpList = GsonFactory.getGson().fromJson(emailAddressPrefixSettingString, new TypeToken<List<EMailConfigModel>>(){}.getType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if(tmpList != null) {
            for (EMailConfigModel tmpModel : tmpList) {
                // Entries with a null or empty name are skipped.
                if(TextUtils.isEmpty(tmpModel.getName()))
                    continue;

                result.add(tmpModel);
            }
        }

        return result;
    }

    /**
     * Linear search that returns the first entry whose getId equals id, or null when none matches.
     */
    public static EMailConfigModel getById(List<EMailConfigModel> eMailConfigModelList, String id){
        for (EMailConfigModel eMailConfigModel : eMailConfigModelList) {
            if(eMailConfigModel.getId().equals(id))
                return eMailConfigModel;
        }

        return null;
    }

    /**
     * Joins code and name with an underscore, so code "c1" and name "Work" give "c1_Work"; null
     * parts print as "null".
     */
    public String getId(){
        return code + "_" + name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSendHost() {
        return sendHost;
    }

    public void setSendHost(String sendHost) {
        this.sendHost = sendHost;
    }

    public Integer getSendPort() {
        return sendPort;
    }

    public void setSendPort(Integer sendPort) {
        this.sendPort = sendPort;
    }

    public String getReceiveHost() {
        return receiveHost;
    }

    public void setReceiveHost(String receiveHost) {
        this.receiveHost = receiveHost;
    }

    public Integer getReceviePort() {
        return receviePort;
    }

    public void setReceviePort(Integer receviePort) {
        this.receviePort = receviePort;
    }
}
