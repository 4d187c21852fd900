package com.quaviro.sled.module;

import android.database.Cursor;

import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.model.RobotsModel;
import com.quaviro.sled.model.RobotsModel_Table;
import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * Drops cached files the contact sync makes stale.
 */
public class ContactClearCacheFile {
    /** Robots' avatars are not versioned by the sync, so their cached images are dropped on each full sync. */
    public static void clearRobotsAvatar() {
        Cursor cursor = null;
        try {
            cursor = new Select(RobotsModel_Table.id).from(RobotsModel.class).query();
            while (cursor != null && cursor.moveToNext())
                ContactAvatarManager.getInstance().remove(7, cursor.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
