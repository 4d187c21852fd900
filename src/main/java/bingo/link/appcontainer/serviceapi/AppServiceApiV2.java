/*
 * Implements the remote app and plugin service over HTTP against the configured app API. Metadata
 * calls go through the Retrofit interface IService and are resolved with RxHelper.runSync. Each
 * download uses a direct URL when the model carries one and otherwise falls back to the service's
 * download endpoint. A non-success status in either path becomes an Exception carrying the
 * server's body text. A successful app download additionally posts a log record, which plugin
 * downloads do not.
 */
package bingo.link.appcontainer.serviceapi;

import android.text.TextUtils;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.DefaultAppModelImpl;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.utils.http.OkHttpClientFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.extensions.RxHelper;

public class AppServiceApiV2 implements IRemoteAppServiceApi
{
    /**
     * Built once in the constructor, so every call in an instance uses the API base URI read at
     * construction time.
     */
    private IService service;
    public AppServiceApiV2()
    {
        service = RetrofitRequestClient.getInstance().createService(ServerConfigManager.getServerConfigModel().getAppApiUri(), IService.class);
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable
    {
        // Sends a body shaped like {"codes":["a","b"]}; an empty input list sends an empty array.
        JsonObject body = new JsonObject();
        JsonArray codeArray = new JsonArray();
        for(String code : codes)
        {
            codeArray.add(code);
        }
        body.add("codes", codeArray);
        // Copying into a new ArrayList widens the list of DefaultAppModelImpl to the
        // List<IAppModel> the interface returns.
        return new ArrayList<>(RxHelper.runSync(service.getApps(body)));
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable
    {
        String downloadUrl = null;
        // Only DefaultAppModelImpl carries a direct download URL; any other model type always uses
        // the service endpoint by app code.
        if(appModel instanceof DefaultAppModelImpl)
        {
            downloadUrl = ((DefaultAppModelImpl)appModel).getDownloadUrl();
        }
        ResponseBody responseBody;
        if(TextUtils.isEmpty(downloadUrl))
        {
            Response<ResponseBody> response = service.downloadApp(appModel.getCode()).execute();
            if (!response.isSuccessful())
            {
                // On failure the Retrofit path reads errorBody, because body() is null for
                // unsuccessful responses.
                String errorMsg = response.errorBody().string();
                throw new Exception(errorMsg);
            }
            responseBody = response.body();
        }
        else
        {
            // Direct downloads use the shared OkHttp client with a Connection: close header. The
            // returned body is an open stream that the caller must read and close.
            okhttp3.Response response = OkHttpClientFactory.getInstance().getGlobalOkHttpClient().newCall(new Request.Builder()
                    .header("Connection", "close")
                    .url(downloadUrl).build()).execute();

            if (!response.isSuccessful())
            {
                String errorMsg = response.body().string();
                throw new Exception(errorMsg);
            }
            responseBody = response.body();
        }
        // Reached only when the download succeeded, since both failure branches throw first.
        writeDownloadLogAsync(appModel.getCode());
        return responseBody;
    }

    /**
     * Fire-and-forget: the subscription ignores errors, and the emitter never emits or
     * completes, so nothing downstream learns the outcome.
     */
    protected void writeDownloadLogAsync(String appCode)
    {
        // Without a scheduler the request runs on the thread that subscribes, which is the caller
        // of this method.
        Observable.create((ObservableEmitter<String> emitter) -> {
            JsonObject body = new JsonObject();
            body.addProperty("code", appCode);
            // operateId is a fresh random UUID per log, so repeated downloads of the same code
            // produce distinct records.
            body.addProperty("operateId", UUID.randomUUID().toString());
            body.addProperty("operateTime", System.currentTimeMillis());
            body.addProperty("operateType", 1);
            service.writeLog(body).execute();
        }).subscribe(result -> {}, error -> {});
    }

    @Override
    public PluginModel getPluginInfo(String pluginCode, String versionCode) throws Throwable
    {
        return RxHelper.runSync(service.getPluginInfo(pluginCode, versionCode));
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable
    {
        // An empty or null URL falls back to the endpoint keyed by plugin code and version code.
        String downloadUrl = pluginModel.getDownloadUrl();
        ResponseBody responseBody;
        if(TextUtils.isEmpty(downloadUrl))
        {
            Response<ResponseBody> response = service.downloadPlugin(pluginModel.getCode(), pluginModel.getVersionCode()).execute();
            if (!response.isSuccessful())
            {
                String errorMsg = response.errorBody().string();
                throw new Exception(errorMsg);
            }
            responseBody = response.body();
        }
        else
        {
            // Unlike app downloads, no Connection header is set here.
            okhttp3.Response response = OkHttpClientFactory.getInstance().getGlobalOkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).execute();
            if (!response.isSuccessful())
            {
                String errorMsg = response.body().string();
                throw new Exception(errorMsg);
            }
            responseBody = response.body();
        }
        return responseBody;
    }

    /**
     * Relative paths resolve against the base URI given at construction; the Observable calls are
     * unwrapped by RxHelper.runSync, the Call ones are executed directly.
     */
    interface IService
    {
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("apps/info")
        Observable<List<DefaultAppModelImpl>> getApps(@Body JsonObject body);

        @GET("apps/download")
        Call<ResponseBody> downloadApp(@Query("code") String appCode);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("apps/logs")
        Call<ResponseBody> writeLog(@Body JsonObject body);


        @GET("plugins/info")
        Observable<PluginModel> getPluginInfo(@Query("code") String appCode, @Query("versionCode") String versionCode);

        @GET("plugins/download")
        Call<ResponseBody> downloadPlugin(@Query("code") String appCode, @Query("versionCode") String versionCode);
    }
}
