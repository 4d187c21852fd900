/*
 * Implements the remote app service on top of the module app API. Incoming codes are wrapped pairs
 * that getApps splits into an eCode and an app code, de-duplicates by app code, and reattaches to
 * the returned apps. Downloads go straight to a file URL built from the app model. Plugin lookups
 * and downloads are not served and yield null.
 */
package bingo.link.appcontainer.serviceapi;

import bingo.link.appcontainer.db.AppModelImpl;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.extension.RxHelper;

public class LinkAppServiceApi implements IRemoteAppServiceApi
{
    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable
    {
        // The model must be an AppModelImpl, otherwise the cast throws ClassCastException before
        // any request is made.
        String url = HttpRequestClient.getFileUrl(((AppModelImpl)appModel).getAppModel().getDownloadUrl());
        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(new okhttp3.Request.Builder().url(url)
                .header("okhttpNonContentType", "1").build()).execute();
        if (!response.isSuccessful())
        {
            String errorMsg = response.toString();
            // The message combines the status code with the response's string form, not the body
            // text.
            throw new Exception("response error -> " + response.code() + ":" + errorMsg);
        }
        return response.body();
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable
    {
        List<String> eCodeList = new ArrayList<>();
        List<String> appCodeList = new ArrayList<>();
        for(String code : codes)
        {
            String[] eCodeAndAppCode = AppModelImpl.unWrapECodeAndAppCode(code);
            String eCode = eCodeAndAppCode[0];
            String appCode = eCodeAndAppCode[1];

            // De-duplicates by app code, and the last eCode wins: inputs (e1,A), (e2,B), (e3,A)
            // leave appCodeList [A,B] and eCodeList [e3,e2]. The two lists stay index-aligned.
            int index = appCodeList.indexOf(appCode);
            if(index == -1)
            {
                eCodeList.add(eCode);
                appCodeList.add(appCode);
            }
            else
            {
                //用替换
                eCodeList.set(index, eCode);
            }
        }
        List<AppModel> apps = RxHelper.getNextFirstResult(ModuleApiManager.getAppApi().getApps(eCodeList, appCodeList)).getData();
        List<IAppModel> result = new ArrayList<>();
        for(AppModel app : apps)
        {
            // Apps whose code was not requested are still added, but keep whatever eCode the
            // server returned.
            int index = appCodeList.indexOf(app.getCode());
            if(index != -1)
            {
                String eCode = eCodeList.get(index);
                app.seteCode(eCode);
            }
            result.add(new AppModelImpl(app));
        }
        return result;
    }

    @Override
    public PluginModel getPluginInfo(String pluginCode, String versionCode) throws Throwable
    {
        // Always returns null, so callers get no plugin info from this implementation.
        return null;
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable
    {
        // Always returns null rather than a body.
        return null;
    }
}
