/*
 * Satisfies IDiscoveryApi with inert behaviour. The module name is a fixed literal, and every
 * invoke overload returns null. The sync calls report fixed booleans, and intent factories return
 * either a TestFragment intent from NormalFragmentActivity.makeIntent or null. No state is kept,
 * and callbacks such as onSelectedListener and remoteDataLoadedCallbak are not called.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyDiscoveryApi extends EmptyApi implements IDiscoveryApi {
    @Override
    public String getModuleName() {
        // A fixed English literal, not a string resource, so it does not change with the locale.
        return "Discovery";
    }

    @Override
    public void startServiceListActivity(Context context) {
        doNothing();
    }

    @Override
    public Intent generateUnfavoriteServiceSelectorActivityIntent(Context context, String title) {
        doNothing();
        // The title is ignored, and the same TestFragment intent is returned for any input.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void setServiceIcon(ImageView imageView, String serviceLogo) {
        doNothing();
    }

    @Override
    public void setServiceIcon(ImageView imageView, ServiceModel service) {
        doNothing();
    }

    @Override
    public void favoriteService(ServiceModel service, boolean favorite) throws Exception {
        doNothing();
    }

    @Override
    public void favoriteServiceRemote(String serviceId, boolean favorite) throws Exception {
        doNothing();
    }

    @Override
    public Object invoke(Context context, String actionName, String actionParam, Map<String, String> data) throws Exception {
        // All five invoke overloads return null whatever the action, data or tag. In the listener
        // overload, the onActionInvokeListener is not called.
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, String actionParamString, Map<String, String> data) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, String actionParamString, Map<String, String> data, Object tag) throws Exception{
        doNothing();
        return null;
    }
    @Override
    public Object invoke(Context context, String actionParamString, Map<String, String> data, Object tag, onActionInvokeListener listener) throws  Exception{
        doNothing();
        return  null;
    }

    @Override
    public Object invoke(Context context, ActionInvokeContext invokeContext) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public boolean syncService() {
        doNothing();
        // syncService and syncFavoritedService report false, while syncLinkExtend reports true, so
        // a caller treating each result as success sees mixed outcomes.
        return false;
    }

    @Override
    public boolean syncFavoritedService() {
        return false;
    }

    @Override
    public boolean syncLinkExtend() {
        doNothing();
        return true;
    }

    @Override
    public void startService(Context context, ServiceModel serviceModel) {
        doNothing();
    }

    @Override
    public void startService(Context context, ServiceModel serviceModel, HashMap<String, String> data) {
        doNothing();
    }

    @Override
    public void startServiceSelectorActivity(Context context, String cacheRoot, Method.Action2<BaseActivity, ServiceModel> onSelectedListener, Method.Func1<ServiceModel, Boolean> selectableFilter) {
        doNothing();
    }

    @Override
    public Intent makeServiceCategoryActivityIntent(Context context, String categoryId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeServiceMarketDesktopActivityIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeServiceMarketDesktopForAllActivityIntent(Context context) {
        doNothing();
        // Returns null, while makeServiceMarketDesktopActivityIntent returns a TestFragment
        // intent, so callers must check before launching.
        return null;
    }

    @Override
    public String tryAddECodeForOpenApp(String actionParams) {
        doNothing();
        // Returns null rather than the unchanged actionParams, so a caller that replaces its
        // string with the result loses the original.
        return null;
    }

    @Override
    public boolean isAction(String actionParams) {
        // Any string counts as an action here, yet isActionExist returns false and getActionName
        // returns null. For "x", the three calls give true, false and null, so code that gates
        // only on isAction and then reads the name gets null.
        return true;
    }

    @Override
    public boolean isActionExist(String actionParams) {
        return false;
    }

    @Override
    public String getActionName(String actionParams) {
        return null;
    }

    @Override
    public List<DGroupServiceModel> getGroupService(String groupId, Method.Action1<List<DGroupServiceModel>> remoteDataLoadedCallbak) {
        // Returns null and does not call remoteDataLoadedCallbak, so neither the immediate nor the
        // later result carries group services.
        doNothing();
        return null;
    }

    @Override
    public void startHomeApp(Context context, String code, String moduleName, Map<String, String> data) {
        doNothing();
    }
}
