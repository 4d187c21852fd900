/*
 * Turns a plugin code into a handler for a channel, checking the provider cache first and building
 * a MountPlugin only on a miss. requirePlugin can fetch and install the plugin through the
 * requirement manager, which may block for a user prompt and a download. getPluginHandler only
 * uses records already stored locally and returns null when none is installed. snapshotPlugin puts
 * a SnapshotPlugin under the code, so later lookups for that code get the snapshot instead.
 */
package com.quaviro.nativeplugin.plugins.mount;

import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppModel;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.IPluginInterceptor;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;

public class MountPluginInterceptor implements IPluginInterceptor {
    @Override
    public IPluginHandler requirePlugin(INativePluginChannel nativePluginChannel, String pluginCode, String versionCode) throws Throwable {

        IPluginHandler result = MountPluginHandlerData.get(nativePluginChannel, pluginCode);

        if (result == null) {

            // Can block this thread while the user confirms and the install runs, and throws if
            // the record cannot be found or installed.
            PluginModel pluginModel = RequirePluginsManager.getInstance().requirePlugin(nativePluginChannel, pluginCode, versionCode);

            if (pluginModel != null) {

                result = new MountPlugin(pluginModel, nativePluginChannel);

                MountPluginHandlerData.put(nativePluginChannel, pluginCode, result);
            }
        }

        return result;
    }

    @Override
    public IPluginHandler getPluginHandler(INativePluginChannel nativePluginChannel, String pluginCode) {


        // Unlike requirePlugin, this path never downloads or prompts.
        IPluginHandler result = MountPluginHandlerData.get(nativePluginChannel, pluginCode);

        if (result == null) {

            //从应用依赖插件中检索
            PluginModel pluginModel = null;
            // Plugins the app declares as dependencies win over the newest local record; if the
            // app depends on version 2 of a code and version 3 is stored, version 2 is mounted.
            IAppModel appModel =
                    AppEntryInfo.getAppModelFromChannel(nativePluginChannel);
            if (appModel != null) {
                for (PluginModel dependentPlugin : appModel.getDependentPluginsArray()) {
                    if (pluginCode.equals(dependentPlugin.getCode())) {
                        pluginModel = dependentPlugin;
                        break;
                    }
                }
            }
            if (pluginModel == null) {
                pluginModel = PluginModel.getLatestByCode(pluginCode);
            }

            // Only an installed record is mounted and cached; otherwise null is returned and
            // nothing is stored, so a later call checks again.
            if (pluginModel != null &&
                    PluginInstaller.getInstance().isAvailable(nativePluginChannel.getContext(), pluginModel, null)) {

                result = new MountPlugin(pluginModel, nativePluginChannel);

                MountPluginHandlerData.put(nativePluginChannel, pluginCode, result);
            }
        }

        return result;
    }

    @Override
    public void snapshotPlugin(INativePluginChannel nativePluginChannel, String pluginCode, EntryInfo.Engine engine,
                               String snapshotUrl, ICallbackContext callbackContext) throws Throwable {
        SnapshotPlugin snapshotPlugin = new SnapshotPlugin(nativePluginChannel, engine, snapshotUrl);

        // Replaces any cached handler for this code without touching stored plugin records.
        MountPluginHandlerData.put(nativePluginChannel, pluginCode, snapshotPlugin);
    }

}
