/*
 * Holds a Retrofit client for the configuration service, whose base address comes from the loaded
 * server configuration. init() runs when the class loads and builds Instance only when a
 * configuration with a non-empty config URI exists. Otherwise Instance keeps its previous value,
 * which is null at first, and a later init() call after loading builds it.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BusinessConfigsModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public class ConfigService {

    public static IConfigService Instance;

    static {
        init();
    }

    public static void init() {
        // If the configuration is missing or its URI is empty, Instance is not reassigned.
        if(ServerConfigManager.getServerConfigModel() != null && !TextUtils.isEmpty(ServerConfigManager.getServerConfigModel().getConfigUri())) {
            Instance = RetrofitRequestClient.getInstance().createService(ServerConfigManager.getServerConfigModel().getConfigUri(), IConfigService.class);
        }
    }

    /**
     * The two list endpoints return bare lists, while the timestamp and the signature come wrapped
     * in DataResult2.
     */
    public interface IConfigService {
        /**
         * 获取业务配置列表
         * @return
         */
        @GET("business/configs/list")
        Observable<List<BusinessConfigsModel>> getBusinessConfigsList();

        /**
         * 获取系统配置列表
         * @return
         */
        @GET("system/configs/list")
        Observable<List<SystemConfigModel>> getSystemConfigsList();

        /**
         * 获取服务器时间
         * @return
         */
        @GET("server/timestamp")
        Observable<DataResult2<Long>> getServerTimestamp();

        /**
         * 腾讯视觉获取签名
         * @return
         */
        @GET("tenant/video/signature")
        Observable<DataResult2<JsonObject>> tenantVideoSignature();
    }

}
