/*
 * Adapts a host Activity and a CordovaFragment to CordovaInterface. Context calls reach the
 * activity through ContextWrapper. Activity-result requests, result callbacks, messages, the
 * thread pool and the native plugin channel are all forwarded to the fragment. Both references are
 * fixed at construction.
 */
package com.quaviro.cordova260.nativeplugin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class CordovaContext extends ContextWrapper implements CordovaInterface {

    protected Activity activity;
    protected CordovaFragment cordovaFragment;

    public CordovaContext(Activity activity, CordovaFragment cordovaFragment) {
        // The activity becomes the wrapped base context, so resources, assets and system services
        // come from it.
        super(activity);
        this.activity = activity;
        this.cordovaFragment = cordovaFragment;
    }

    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {

        // The request code i is forwarded unchanged.
        cordovaFragment.startActivityForResult(cordovaPlugin, intent, i);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {

        cordovaFragment.setActivityResultCallback(cordovaPlugin);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {

        return cordovaFragment.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        // The executor belongs to the fragment; this wrapper creates none.
        return cordovaFragment.getThreadPool();
    }

    public CordovaNativePluginChannel getNativePluginChannel(){
        return cordovaFragment.getNativePluginChannel();
    }

    public CordovaFragment getCordovaFragment() {
        return cordovaFragment;
    }
}
