/*
 * Loads sign-in records with a POST to a url the caller configures and reads the list under a key
 * the caller also gives. setting must be called before any load, because url and dataKey start as
 * null. The first load and every later load send the same request, and lastCheckinTime from the
 * base class serves as the paging cursor. Records already in signinList are skipped.
 */
package com.quaviro.sled.fragment;

import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DSignInModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSignInListFragment extends SignInListFragment {

    protected String url;
    protected String dataKey;

    public void setting(String url, String dataKey){
        this.url = url;
        this.dataKey = dataKey;
    }

    protected void initParams(JSONObject param) throws JSONException{
        // Asks for at most 25 records; lastQueryTime is sent only once lastCheckinTime is set, so
        // the first request has no cursor.
        param.put("top", 25);
        if(lastCheckinTime != null)
            param.put("lastQueryTime", lastCheckinTime);
    }

    @Override
    protected List<DSignInModel> loadMoreData() throws Exception {
        JSONObject param = new JSONObject();
        initParams(param);
        JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, param, null);
        // The value under dataKey is a JSON string that is parsed again; "s" equal to 1 means
        // success, and any other value throws the "m" text as the error message.
        JSONObject listCheckins = new JSONObject(response.getString(dataKey));
        if(listCheckins.getInt("s") == 1) {
            JSONArray r = new JSONArray(listCheckins.getString("r"));
            List<DSignInModel> data = new ArrayList<DSignInModel>();
            JSONObject signinJsonObject;
            DSignInModel signInModel;
            boolean isExists;
            for (int i = 0, len = r.length(); i < len; i++){
                signinJsonObject = r.getJSONObject(i);
                isExists = false;
                // A record is dropped if its checkinInfoId matches an item already loaded, so
                // overlapping pages add no duplicates.
                for (DSignInModel _item : signinList){
                    if(_item.getCheckinInfoId().equals(signinJsonObject.getString("checkinInfoId"))) {
                        isExists = true;
                        break;
                    }
                }
                if(!isExists){
                    signInModel = new DSignInModel();
                    ModelHelper.fill(signInModel, signinJsonObject);
                    data.add(signInModel);
                }
            }
            return data;
        }
        else
            throw new Exception(listCheckins.getString("m"));
    }

    @Override
    protected List<DSignInModel> loadFirstData() throws Exception {
        return loadMoreData();
    }
}
