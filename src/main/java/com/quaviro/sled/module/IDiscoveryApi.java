/*
 * Declares the service-discovery contract: listing and grouping services, launching a service or a
 * home app by URL, choosing services through selector and market screens, syncing and favouriting
 * them, and invoking named actions. Invocation comes in several overloads and in a form taking an
 * ActionInvokeContext, a mutable holder of the action string, default parameters, an extra object,
 * a bound ServiceModel and a listener. The onActionInvokeListener returns a boolean from
 * onInvokeBefore and is called again through onInvokeAfter.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IDiscoveryApi {
    String getActionName(String action);
    void startServiceListActivity(Context context);
    /**
     * Takes a listener for the same list type it returns, so a caller can use the returned value,
     * the callback, or both.
     */
    List<DGroupServiceModel> getGroupService(String groupId, Method.Action1<List<DGroupServiceModel>> listener);
    void startService(Context context, ServiceModel serviceModel);
    void startService(final Context context, final ServiceModel serviceModel, HashMap<String, String> urlParams);
    void startHomeApp(Context context, final String url, String appId, final Map<String, String> headers);
    String tryAddECodeForOpenApp(String url);

    /**
     * The selector gets a callback receiving the hosting BaseActivity and the chosen ServiceModel,
     * plus a function deciding per service whether it can be chosen.
     */
    void startServiceSelectorActivity(Context context, final String hideGroupMode, final Method.Action2<BaseActivity,ServiceModel> selectorListener, Method.Func1<ServiceModel, Boolean> enableChoiceFunc);
    Intent makeServiceMarketDesktopActivityIntent(Context context);
    Intent makeServiceMarketDesktopForAllActivityIntent(Context context);
    Intent generateUnfavoriteServiceSelectorActivityIntent(Context context, final String hideGroupMode);

    Intent makeServiceCategoryActivityIntent(Context context, String gouId);
    void setServiceIcon(ImageView imageView, ServiceModel serviceModel);
    void setServiceIcon(ImageView imageView, String url);

    /**
     * Sync methods report their outcome as a boolean, while favouriting throws Exception on
     * failure, so the two need different error handling.
     */
    boolean syncService();
    boolean syncLinkExtend();
    void favoriteService(ServiceModel serviceModel, boolean isFavorite) throws Exception;
    void favoriteServiceRemote(String code, boolean isFavorite) throws Exception;
    boolean syncFavoritedService();

    boolean isAction(String action);
    boolean isActionExist(String action);
    /**
     * Every invoke overload declares Exception and returns Object, so callers must cast the result
     * themselves.
     */
    Object invoke(Context context, String action, Map<String, String> defaultParams, Object extra) throws Exception;
    Object invoke(Context context, String action, Map<String, String> defaultParams) throws Exception;
    Object invoke(Context context, String serviceId, String actionName, Map<String, String> defaultParams) throws Exception;
    Object invoke(Context context, String actionParamString, Map<String, String> defaultParams, Object extra, onActionInvokeListener listener) throws Exception;
    Object invoke(Context context, ActionInvokeContext actionInvokeContext) throws Exception;

    /**
     * Both callbacks receive the service id and the action parameters as a Properties object; only
     * onInvokeBefore returns a value.
     */
    interface onActionInvokeListener{
        boolean onInvokeBefore(String serviceId, Properties actionParams);
        void onInvokeAfter(String serviceId, Properties actionParams);
    }

    /**
     * Setters return void, unlike StartAppParamsContext, so values are set one statement at a
     * time; every field stays null until set.
     */
    class ActionInvokeContext {
        protected String actionParamString;
        protected Map<String, String> defaultParams;
        protected Object extra;
        protected ServiceModel bindServiceModel;
        protected onActionInvokeListener listener;

        public String getActionParamString() {
            return actionParamString;
        }

        public void setActionParamString(String actionParamString) {
            this.actionParamString = actionParamString;
        }

        public Map<String, String> getDefaultParams() {
            return defaultParams;
        }

        public void setDefaultParams(Map<String, String> defaultParams) {
            this.defaultParams = defaultParams;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public ServiceModel getBindServiceModel() {
            return bindServiceModel;
        }

        public void setBindServiceModel(ServiceModel bindServiceModel) {
            this.bindServiceModel = bindServiceModel;
        }

        public onActionInvokeListener getListener() {
            return listener;
        }

        public void setListener(onActionInvokeListener listener) {
            this.listener = listener;
        }
    }
}
