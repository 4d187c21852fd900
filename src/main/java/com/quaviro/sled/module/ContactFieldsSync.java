/*
 * Replaces the stored field definitions for the "user" entity with the list fetched from the
 * server. The request and its success check come first. Then, in one ActiveAndroid transaction,
 * the old definitions are deleted and each returned field is saved. syncFieldsData can hold
 * ContactApi.SYNC_LOCK and turns any failure into one CustomException with a fixed message.
 */
package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.utils.LogPrint;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFieldsSync {
    public static void syncFieldsData(boolean lock) throws Throwable {
        try {
            if (lock) {
                synchronized (ContactApi.SYNC_LOCK) {
                    initDataFirst();
                }
            } else {
                initDataFirst();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("同步扩展字段失败！");
        }
    }

    /**
     * Provides neither locking nor error wrapping itself; syncFieldsData adds both.
     */
    protected static void initDataFirst() throws Throwable {
        LogPrint.error("CONTACT_SYNC_TAG", "INIT_FIELDS");
        long t1 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
        // Network or success-flag failures happen before the transaction begins, so the stored
        // fields stay as they were.
        JSONObject re = HttpRequestClient.doRequest("api/user/meta/fields");
        DataResult<JSONArray> result = new DataResult<>(re.toString());
        if (!result.isS()) {
            throw new CustomException(result.getM());
        }
        JSONArray array = result.getR();
        long t2 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (t2 - t1));
        try {
            t1 = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            ActiveAndroid.beginTransaction();
            // If saving any field throws, endTransaction rolls back this delete as well, so the
            // old definitions survive.
            new Delete()
                    .from(EntityFieldModel.class)
                    .where("entityName=?", "user")
                    .execute();

            for (int i = 0, num = array.length(); i < num; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                EntityFieldModel field = new EntityFieldModel();
                field.loadFromJSONObject(jsonObject);
                // Set after loadFromJSONObject, so every row matches the delete filter above
                // whatever the JSON contained.
                field.setEntityName("user");
                field.save();
            }

            ActiveAndroid.setTransactionSuccessful();
            t2 = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (t2 - t1));
        } catch (Exception e) {
            throw e;
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
