/*
 * Wraps the app market HTTP endpoints behind a static Retrofit proxy whose base URL is the app API
 * URI from ServerConfigManager. The proxy is built when the class loads, and init can rebuild it
 * later. getApps(eCode, appCode) unwraps one AppModel from its DataResult2 envelope. The list
 * overload groups app codes by eCode into a JSON array and posts it in a single check request.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class AppMarketService {
    /**
     * Shared proxy that init replaces each time it runs; read it at call time rather than caching
     * it.
     */
    public static IAppMarketService Instance;

    static{
        init();
    }

    /**
     * Reads the server config on each call, so calling it again points Instance at the app API URI
     * current at that moment.
     */
    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ServerConfigManager.getServerConfigModel().getAppApiUri(), IAppMarketService.class);
    }

    public interface IAppMarketService{
        @GET("esapp?terminalCode=2")
        Observable<DataResult2<AppModel>> getApp(@Query("code") String appCode, @Query("eCode") String eCode);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("esapp/check/2")
        Observable<DataResult2<List<AppModel>>> getNewstShortApp(@Body JsonArray params);

        @GET("esapp/preinstall?terminalCode=2")
        Observable<DataResult2<List<AppModel>>> getPreInstallApps();
    }

    public static Observable<AppModel> getApps(String eCode, String appCode){
        // The arguments are swapped relative to this method's signature because
        // IAppMarketService.getApp takes the app code first; eCode fills the eCode query
        // parameter.
        return Instance.getApp(appCode, eCode).map(new Function<DataResult2<AppModel>, AppModel>() {
            @Override
            public AppModel apply(DataResult2<AppModel> appModelDataResult2) throws Exception {
                AppModel appModel = appModelDataResult2.getData();
                // An envelope without data becomes a CustomException, so subscribers get onError
                // instead of an item; RxJava 2's map may not return null anyway.
                if(appModel==null){
                    throw new CustomException("Response app empty!");
                }
                return appModel;
            }
        });
    }

    public static Observable<DataResult2<List<AppModel>>> getApps(List<String> eCodeList, List<String> appCodeList){
        try {
            // Maps each eCode to its distinct app codes; HashMap accepts the null key used for
            // blank eCodes.
            HashMap<String, List<String>> appCodeForECode = new HashMap<>();
            SharedPrefManager.getInstance(BaseApplication.Instance).getECode();
            int count = eCodeList.size();
            for(int i=0;i<count;i++){
                String eCode = eCodeList.get(i);
                // Empty and null eCodes fall into one group keyed by null, so that group's entry
                // is sent with a null eCode property.
                if(TextUtils.isEmpty(eCode)){
                    eCode = null;
                }
                // The two lists are matched by index. An appCodeList shorter than eCodeList throws
                // here, and the catch below turns that into an error Observable.
                String appCode = appCodeList.get(i);
                List<String> appCodes = appCodeForECode.get(eCode);
                if(appCodes==null){
                    appCodes = new ArrayList<>();
                    appCodeForECode.put(eCode, appCodes);
                }
                if(!appCodes.contains(appCode)){
                    appCodes.add(appCode);
                }
            }
            // For eCodes ["", "A", ""] and app codes [x, y, x], this builds two objects in HashMap
            // iteration order: eCode null with codes x, and eCode A with codes y. The codes come
            // from ArrayUtil.join with a comma separator.
            JsonArray data = new JsonArray();
            for(Map.Entry<String, List<String>> entry : appCodeForECode.entrySet()){
                String codes = ArrayUtil.join(entry.getValue(), ",");
                JsonObject array = new JsonObject();
                array.addProperty("eCode", entry.getKey());
                array.addProperty("codes", codes);
                data.add(array);
            }
            return Instance.getNewstShortApp(data);
        } catch (Throwable e){
            // A failure while building the body reaches the caller through the returned Observable
            // rather than as a thrown exception.
            e.printStackTrace();
            return Observable.error(e);
        }
    }
}
