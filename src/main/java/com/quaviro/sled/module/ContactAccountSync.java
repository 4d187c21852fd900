/*
 * Keeps the local DAccountModel table in step with the server's service accounts and copies each
 * saved account's settings onto its chat conversation. The full refresh fetches the list, flags
 * every stored account deleted inside one transaction, re-saves each returned account, then
 * deletes rows still flagged. The single-account fetch updates one row. Both paths evict the
 * cached avatar when the icon changes and save through saveAccount.
 */
package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DAccountModel_Table;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.google.gson.Gson;
import com.google.gson.extension.GsonFactory;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Update;

import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAccountSync {
    /**
     * With lock false, the caller must handle any ordering against other syncs that use
     * ContactApi.SYNC_LOCK.
     */
    public static void syncAccountData(boolean lock, ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        if (lock) {
            synchronized (ContactApi.SYNC_LOCK) {
                syncAccountDataWithoutLock(synchronizedCallback);
            }
        } else {
            syncAccountDataWithoutLock(synchronizedCallback);
        }
    }

    /**
     * Any failure, including the login checks, is printed and rethrown as one CustomException with
     * a fixed message.
     */
    public static void syncAccountDataWithoutLock(ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        try {
            // A default listener replaces null so the refresh can call onChanged without checks.
            if (synchronizedCallback == null) synchronizedCallback = new ContactApi.DataSyncListener();
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            if (authApi.getLoginInfo() == null) {
                throw new CustomException("login cancel");
            }
            // Kept so that a logout or a switch to another user during the refresh makes the check
            // below throw.
            String loginId = authApi.getLoginInfo().getUserId();
            // Passes false because syncAccountData has already decided whether to hold SYNC_LOCK.
            updateAccountData(false, synchronizedCallback);
            if (authApi.getLoginInfo() == null || !authApi.getLoginInfo().getUserId().equals(loginId)) {
                throw new CustomException("login cancel");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("同步服务号失败！");
        }
    }

    /**
     * Always takes SYNC_LOCK. Unlike the full refresh, it checks isS() and throws with getM(), and
     * it returns the saved model.
     */
    public static DAccountModel syncAccountData(String accountId) throws Exception {
        synchronized (ContactApi.SYNC_LOCK) {
            JSONObject params = new JSONObject();
            params.put("terminalType", 1);
            params.put("accountId", accountId);
            JSONObject responseResult = HttpRequestClient.doRequest("odata/getServiceNo?$format=json", HttpRequest.HttpType.POST, params, null);
            DataResult<JSONObject> result = new DataResult<>(responseResult.getString("getServiceNo"));
            if (!result.isS()) {
                throw new CustomException(result.getM());
            }
            JSONObject re = result.getR();
            // Final and static fields are skipped, so only instance fields are filled from the
            // JSON.
            Gson gsonBuilder = GsonFactory.createGsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                    .create();
            DAccountModel account = gsonBuilder.fromJson(re.toString(), DAccountModel.class);
            // Read before saveAccount overwrites the row, so the icon comparison sees the previous
            // value.
            DAccountModel oldAccount = DAccountModel.getById(account.getAccountId());
            String oldIcon = null;
            if (oldAccount != null) {
                oldIcon = oldAccount.getIcon();
            }
            // When StringUtil reports the icons as different, the avatar cache entry for this id
            // is removed so the new image is loaded.
            if (!StringUtil.isEqualsNoCaseEmptyOrNull(oldIcon, account.getIcon())) {
                ContactAvatarManager.getInstance().remove(5, account.getAccountId());
            }
            saveAccount(account);
            return account;
        }
    }

    public static void updateAccountData(boolean lock, ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        if (lock) {
            synchronized (ContactApi.SYNC_LOCK) {
                updateAccountDataWithoutLock(synchronizedCallback);
            }
        } else {
            updateAccountDataWithoutLock(synchronizedCallback);
        }
    }

    /**
     * The HTTP call runs before the transaction opens, so a network failure leaves the table
     * untouched. endTransaction in finally rolls back every change unless the loop and final
     * delete complete.
     */
    public static void updateAccountDataWithoutLock(ContactApi.DataSyncListener synchronizedCallback) throws Throwable {
        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_ACCOUNT");
        long t1 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
        JSONObject params = new JSONObject();
        params.put("terminalType", 1);
        JSONObject responseResult = HttpRequestClient.doRequest("odata/getServiceNos?$format=json", HttpRequest.HttpType.GET, params, null);
        long t2 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (t2 - t1));
        DataResult<JSONArray> result = new DataResult<>(responseResult.getString("getServiceNos"));

        JSONArray re = result.getR();
        try {
            t1 = System.currentTimeMillis();
            int index = 0;
            // count is the total, but index counts only saved accounts. Example: with 10 returned
            // and 2 disabled, the last message uses getProgress(8, 10).
            int count = re.length();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            Gson gsonBuilder = GsonFactory.createGsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                    .create();
            // If anything fails between here and the final Delete, the transaction is not marked
            // successful and the previous accounts stay as they were.
            ActiveAndroid.beginTransaction();
            // Mark everything as deleted; accounts returned by the server are saved again below
            new Update(DAccountModel.class)
                    .set(
                            DAccountModel_Table.isFollow.eq(false),
                            DAccountModel_Table.isDeleted.eq(true)
                    ).execute();

            for (int i = 0, num = re.length(); i < num; i++) {
                JSONObject jsonObject = re.getJSONObject(i);
                String accountId = jsonObject.getString("accountId");

                DAccountModel oldAccount = DAccountModel.getById(accountId);
                String oldIcon = null;
                if (oldAccount != null) oldIcon = oldAccount.getIcon();

                // The isDeleted and isFollow values come from the JSON, and saving them is what
                // clears the flag set by the bulk update.
                DAccountModel account = gsonBuilder.fromJson(jsonObject.toString(), DAccountModel.class);
                if (!StringUtil.isEqualsNoCaseEmptyOrNull(oldIcon, account.getIcon())) {
                    ContactAvatarManager.getInstance().remove(5, account.getAccountId());
                }
                // Deleted or disabled accounts go to delete() instead of being saved, and produce
                // no progress message.
                if (account.isDeleted() || !account.isEnabled()) {
                    account.delete();
                    continue;
                }

                saveAccount(account);

                index++;
                String msg = StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_account_data),
                        Util.getProgress(index, count));
                synchronizedCallback.onChanged(msg);
            }
            // Any row still carrying the flag from the bulk update was not re-saved from this
            // response, so it is dropped here.
            new Delete().from(DAccountModel.class).where(DAccountModel_Table.isDeleted.eq(true)).execute();

            ActiveAndroid.setTransactionSuccessful();
            // Observers are notified before endTransaction in finally ends the transaction.
            Model.notifyDChange(DAccountModel.class);
            t2 = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (t2 - t1));
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * When a conversation exists for the account, do-not-disturb becomes its notify flag and
     * sticky becomes forced-top. An account that is neither followed nor system puts it in the
     * subscription category; otherwise the category is cleared.
     */
    protected static void saveAccount(DAccountModel account) {
        account.save();
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance()
                .find(account.getAccountId());
        if (chatConversationModel != null) {
            chatConversationModel.setNoNotify(account.isNoDisturbing());
            chatConversationModel.setForcedTop(account.isSticky());
            if (!account.isFollow() && !account.isSystem()) {
                chatConversationModel.setCategoryId("subscription");
            } else {
                chatConversationModel.setCategoryId(null);
            }
            chatConversationModel.save();
        }
    }
}
