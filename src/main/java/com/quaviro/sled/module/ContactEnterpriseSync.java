/*
 * Loads an enterprise profile by eCode in two ways. getSelfEnterpriseAsync subscribes to
 * ContactService's enterpriseInfo stream and copies the first entry's string fields into the
 * stored DEnterpriseModel for that code, or into a new one. It saves the model and reports through
 * the success or error callback. getSelfEnterpriseSync blocks on an HTTP request and returns a
 * model parsed from the first array element without saving it.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactEnterpriseSync {
    /**
     * Either callback may be null and is invoked only when set. Callbacks run on whatever thread
     * delivers the stream's events.
     */
    public void getSelfEnterpriseAsync(final String eCode, final Method.Action1<Throwable> onErrorCallback, final Method.Action1<DEnterpriseModel> onSuccessCallback) {
        ContactService.Instance.enterpriseInfo(eCode).subscribe(new Observer<DataResult<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult<Object> dataResult) {
                // An absent result is reported as the localized load-failure text.
                if (dataResult == null) {
                    if (onErrorCallback != null) {
                        onErrorCallback.invoke(new Throwable(UITools.getLocaleTextResource(R.string.load_failed)));
                        return;
                    }
                }
                // A failed result reports the server message, or the localized load-failure text
                // when that message is empty.
                if (!dataResult.isS()) {
                    if (onErrorCallback != null) {
                        onErrorCallback.invoke(new Throwable(TextUtils.isEmpty(dataResult.getM()) ? UITools.getLocaleTextResource(R.string.load_failed) : dataResult.getM()));
                        return;
                    }
                }
                DEnterpriseModel enterprise;
                // Reusing the stored model for this eCode means the save below writes onto it
                // instead of onto a fresh instance.
                enterprise = DEnterpriseModel.getEnterpriseByECode(eCode);
                if (enterprise == null) {
                    enterprise = new DEnterpriseModel();
                }
                try {
                    // The payload must be a list whose first element maps names to strings. An
                    // empty list, or any other shape, throws here and is passed to onErrorCallback
                    // by the catch below.
                    List list = (List) dataResult.getR();
                    Map<String,String> map = (Map<String, String>) list.get(0);
                    enterprise.setName(map.get("name"));
                    enterprise.setShortName(map.get("shortName"));
                    enterprise.setIntroduction(map.get("introduction"));
                    enterprise.setECode(eCode);
                    enterprise.setOwnerId(map.get("ownerId"));
                    enterprise.setOwnerName(map.get("ownerName"));
                    enterprise.setManagersName(map.get("managersName"));
                    enterprise.setManagersId(map.get("managersId"));
                    enterprise.setIndustry(map.get("industry"));
                    enterprise.setScale(map.get("scale"));
                    enterprise.setAddress(map.get("address"));
                    enterprise.setPhone(map.get("phone"));
                    enterprise.setMail(map.get("mail"));
                    enterprise.setLogo(map.get("logo"));
                    enterprise.save();
                    // Success is reported only after save() returns.
                    if (onSuccessCallback != null) {
                        onSuccessCallback.invoke(enterprise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onErrorCallback != null) {
                        onErrorCallback.invoke(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Stream and transport errors go straight to onErrorCallback.
                if (onErrorCallback != null) {
                    onErrorCallback.invoke(e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * eCode is appended to the query string as given. The model returned has the fields Gson maps
     * from the JSON plus eCode, and the caller decides whether to save it.
     */
    public static DEnterpriseModel getSelfEnterpriseSync(final String eCode) throws Exception {
        try {
            JSONObject responseJSONObject = HttpRequestClient.doRequest("api/enterprise/info?eCode="+eCode);
            LogPrint.debug("getSelfEnterpriseSync", "d:" + responseJSONObject);
            DataResult<JSONArray> dataResult = new DataResult<>();
            // init takes the whole response object, whereas the other syncs pass the constructor a
            // nested string field.
            dataResult.init(responseJSONObject);
            if (!dataResult.isS()) {
                throw new RuntimeException(TextUtils.isEmpty(dataResult.getM()) ? UITools.getLocaleTextResource(R.string.failed_to_get_enterprise_info) : dataResult.getM());
            }
            JSONArray array = dataResult.getR();
            // An empty array makes getJSONObject(0) throw, and the catch prints that exception and
            // rethrows it unchanged.
            JSONObject enterpriseObject = array.getJSONObject(0);
            DEnterpriseModel enterprise = GsonFactory.getGson().fromJson(enterpriseObject.toString(), DEnterpriseModel.class);
            // Set from the argument, overriding any eCode the JSON carried.
            enterprise.setECode(eCode);
            return enterprise;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
