/*
 * Replaces the local FriendCompanyModel table with the server's getEnterpriseFriends list and
 * reports progress for each row. Each public pair chooses whether to hold ContactApi.SYNC_LOCK.
 * The sync variant also requires a logged-in user and fails if that user changed during the
 * update. The update fetches and checks success first, then deletes all rows and inserts each
 * returned item in one transaction, and notifies observers once.
 */
package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.FriendCompanyModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFriendCompanySync {
    public static void syncFriendCompanyData(boolean lock, ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        if(lock) {
            synchronized (ContactApi.SYNC_LOCK) {
                syncFriendCompanyDataWithoutLock(synchronizedCallback);
            }
        } else {
            syncFriendCompanyDataWithoutLock(synchronizedCallback);
        }
    }

    /**
     * Errors are not wrapped, so callers see the original exception or the "login cancel"
     * CustomException.
     */
    public static void syncFriendCompanyDataWithoutLock(ContactApi.DataSyncListener synchronizedCallback) throws Throwable{
        if(synchronizedCallback == null) synchronizedCallback = new ContactApi.DataSyncListener();
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        if (authApi.getLoginInfo() == null) {
            throw new CustomException("login cancel");
        }
        // Captured so that a logout or a different user during the update can be detected
        // afterwards.
        String loginId = authApi.getLoginInfo().getUserId();
        updateFriendCompanyData(false, synchronizedCallback);
        if(authApi.getLoginInfo() == null || !authApi.getLoginInfo().getUserId().equals(loginId)) {
            throw new CustomException("login cancel");
        }
    }

    public static void updateFriendCompanyData(boolean lock, ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        if(lock) {
            synchronized (ContactApi.SYNC_LOCK) {
                updateFriendCompanyDataWithoutLock(synchronizedCallback);
            }
        } else {
            updateFriendCompanyDataWithoutLock(synchronizedCallback);
        }
    }

    public static void updateFriendCompanyDataWithoutLock(ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_COMPANY");
        long t1 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
        // No parameters are sent. The array arrives as a string under getEnterpriseFriends, which
        // DataResult receives.
        JSONObject responseResult = HttpRequestClient.doRequest("odata/getEnterpriseFriends?$format=json", HttpRequest.HttpType.GET, null, null);
        long t2 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (t2 - t1));
        DataResult<JSONArray> result = new DataResult<>(responseResult.getString("getEnterpriseFriends"));
        // A failed result throws before the transaction, leaving the stored companies untouched.
        if (!result.isS()) {
            throw new Exception(result.getM());
        }
        JSONArray array = result.getR();
        try {
            t1 = System.currentTimeMillis();
            int index = 0;
            int count = array.length();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            ActiveAndroid.beginTransaction();
            // Every row is removed first, so after commit the table holds exactly the returned
            // list. An empty array commits an empty table.
            new Delete().from(FriendCompanyModel.class)
                    .execute();

            for (int i = 0, num = array.length(); i < num; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                FriendCompanyModel friendCompany = new FriendCompanyModel();
                friendCompany.loadFromJSONObject(jsonObject);
                // Each row is saved with false, and observers get a single notifyChange after the
                // loop.
                friendCompany.save(false);
                index++;
                // Example: 3 companies produce messages from getProgress(1, 3) to getProgress(3,
                // 3). Every row counts here, unlike the account refresh, which skips disabled
                // accounts.
                String msg = StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_business_data),
                        Util.getProgress(index, count));
                synchronizedCallback.onChanged(msg);
            }
            ActiveAndroid.setTransactionSuccessful();
            Model.notifyChange(FriendCompanyModel.class);
            t2 = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (t2 - t1));
        } finally {
            // Runs on every path. If setTransactionSuccessful was not reached, the delete and
            // inserts are rolled back.
            ActiveAndroid.endTransaction();
        }
    }

}
