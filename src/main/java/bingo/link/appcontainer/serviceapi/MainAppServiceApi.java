/*
 * Chooses a concrete remote app service once, at construction, from a build-time constant and
 * forwards every call to it unchanged. The value V2 selects AppServiceApiV2, and any other value
 * selects LinkAppServiceApi.
 */
package bingo.link.appcontainer.serviceapi;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.List;

import okhttp3.ResponseBody;

public class MainAppServiceApi implements IRemoteAppServiceApi
{
    /**
     * Protected, so subclasses can reassign or wrap the chosen delegate.
     */
    protected IRemoteAppServiceApi appServiceApi;
    public MainAppServiceApi()
    {
        switch (ATCompileUtil.ATApp.APP_SERVICE_API_TYPE)
        {
            case V2:
                appServiceApi = new AppServiceApiV2();
                break;
            default:
                appServiceApi = new LinkAppServiceApi();
                break;
        }
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable
    {
        return appServiceApi.downloadApp(appModel);
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable
    {
        return appServiceApi.getApps(codes);
    }

    @Override
    public PluginModel getPluginInfo(String pluginCode, String versionCode) throws Throwable
    {
        return appServiceApi.getPluginInfo(pluginCode, versionCode);
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable
    {
        return appServiceApi.downloadPlugin(pluginModel);
    }
}
