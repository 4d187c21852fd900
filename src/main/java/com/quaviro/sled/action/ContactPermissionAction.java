/*
 * Lazily created singleton that wraps a Retrofit service for the contacts host from
 * ATCompileUtil.TIMES_CONTACTS_URL. Both requests go through RetrofitUtil.syncCall and block the
 * calling thread, so callers run them off the main thread, as ContactPermissionControlApi does for
 * accessTempFriend. Each request carries a Bearer header built from the stored access token. A
 * fetched permission result is also saved for the current user through ContactPermissionStore.
 */
package com.quaviro.sled.action;

import android.content.Context;
import android.util.Log;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.ContactResultBean;
import com.quaviro.sled.bean.TimesLinkDataWrapper;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.utils.RetrofitUtil;
import com.google.gson.Gson;

public class ContactPermissionAction {
    private static ContactPermissionAction instance = null;

    private static final String PREF_NAME_CONTACT_PERMISSION = "times_contact_permission";
    private static final String TAG = "ContactPermissionAction";
    private IContactPermissionService service;

    private ContactPermissionAction() {
        String host = ATCompileUtil.TIMES_CONTACTS_URL;
        service = RetrofitUtil.getRetrofit(host, IContactPermissionService.class);
    }

    /**
     * Synchronized so that concurrent first callers share one instance and one Retrofit service.
     */
    public static synchronized ContactPermissionAction getInstance() {
        if (instance == null) {
            instance = new ContactPermissionAction();
        }
        return instance;
    }

    public ContactResultBean getContactPermission(Context context) {
        String authorization = getAuthorization(context);
        long start = System.currentTimeMillis();
        Log.i(TAG, "#getContactPermission 获取通讯录权限数据，开始");
        // Blocks until the response arrives; the result is cast to the bean type expected for this
        // endpoint.
        ContactResultBean dataWrapper = (ContactResultBean) RetrofitUtil.syncCall(service.getContactPermission(authorization));
        Log.i(TAG, "#getContactPermission dataWrapper = " + (dataWrapper == null ? null : new Gson().toJson(dataWrapper)));
        Log.i(TAG, "#getExchangeScheduleFromServer 获取通讯录权限数据，结束，用时：" + (System.currentTimeMillis() - start));

        // A null result is not saved and is returned to the caller unchanged.
        if(dataWrapper!=null){
            ContactPermissionStore store = new ContactPermissionStore();
            store.saveContactPermission(context,dataWrapper);
        }

        return dataWrapper;
    }

    public void  accessTempFriend(Context context,String targetUserId){
        String authorization = getAuthorization(context);
        long start = System.currentTimeMillis();
        Log.i(TAG, "#accessTempFriend 通知服务端为临时好友，开始");
        TimesLinkDataWrapper dataWrapper = (TimesLinkDataWrapper) RetrofitUtil.syncCall(service.accessTempFriend(authorization, targetUserId));
        Log.i(TAG, "#accessTempFriend dataWrapper = " + (dataWrapper == null ? null : new Gson().toJson(dataWrapper)));
        Log.i(TAG, "#accessTempFriend 通知服务端为临时好友，结束，用时：" + (System.currentTimeMillis() - start));

        if(dataWrapper!=null){
            dataWrapper.isSuccess();
        }
    }

    /**
     * A token "abc" gives "Bearer abc". With no stored token, null is passed to the service as the
     * header.
     */
    private String getAuthorization(Context context) {
        String authorization = null;
        SharedPrefManager.LinkToken token = SharedPrefManager.getInstance(context).getAccessToken();
        if (token != null) {
            authorization = "Bearer " + token.token;
        }
        return authorization;
    }
}
