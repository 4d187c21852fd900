package org.cyletra.islab.islabv13.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local side of a peer-to-peer session with one target user (a row of t_p2pLocalKey): our
 * session key pair, the target's session public key, and how many messages we sent on it since the
 * target last answered (0 makes the next message start a new session key).
 */
public class P2PLocalKey {
    private static final String TABLE = "t_p2pLocalKey";

    private String userId;
    private String targetUserId;
    private int times;
    private byte[] ephemeralPriKey;
    private byte[] ephemeralPubKey;
    private byte[] targetEphemeralPubKey;

    public P2PLocalKey(String userId, String targetUserId, int times, byte[] ephemeralPriKey, byte[] ephemeralPubKey,
                       byte[] targetEphemeralPubKey) {
        this.userId = userId;
        this.targetUserId = targetUserId;
        this.times = times;
        this.ephemeralPriKey = ephemeralPriKey;
        this.ephemeralPubKey = ephemeralPubKey;
        this.targetEphemeralPubKey = targetEphemeralPubKey;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public byte[] getEphemeralPriKey() {
        return ephemeralPriKey;
    }

    public void setEphemeralPriKey(byte[] ephemeralPriKey) {
        this.ephemeralPriKey = ephemeralPriKey;
    }

    public byte[] getEphemeralPubKey() {
        return ephemeralPubKey;
    }

    public void setEphemeralPubKey(byte[] ephemeralPubKey) {
        this.ephemeralPubKey = ephemeralPubKey;
    }

    public byte[] getTargetEphemeralPubKey() {
        return targetEphemeralPubKey;
    }

    public void setTargetEphemeralPubKey(byte[] targetEphemeralPubKey) {
        this.targetEphemeralPubKey = targetEphemeralPubKey;
    }

    /** The session with the target user, or null when there is none. */
    public static P2PLocalKey queryRow(SQLiteDatabase db, String targetUserId) {
        Cursor cursor = db.query(TABLE, null, "targetUserId=?", new String[]{targetUserId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new P2PLocalKey(cursor.getString(cursor.getColumnIndex("userId")), targetUserId,
                    cursor.getInt(cursor.getColumnIndex("times")),
                    cursor.getBlob(cursor.getColumnIndex("ephemeralPriKey")),
                    cursor.getBlob(cursor.getColumnIndex("ephemeralPubKey")),
                    cursor.getBlob(cursor.getColumnIndex("targetEphemeralPubKey")));
        } finally {
            cursor.close();
        }
    }

    public static boolean insertRow(SQLiteDatabase db, P2PLocalKey key) {
        ContentValues values = key.keyValues();
        values.put("userId", key.userId);
        values.put("targetUserId", key.targetUserId);
        return db.insert(TABLE, null, values) != -1;
    }

    /** Writes the count and all three keys. */
    public static boolean update(SQLiteDatabase db, P2PLocalKey key) {
        return db.update(TABLE, key.keyValues(), "targetUserId=?", new String[]{key.targetUserId}) > 0;
    }

    /** Writes the count only. */
    public static boolean updateTimes(SQLiteDatabase db, P2PLocalKey key) {
        ContentValues values = new ContentValues();
        values.put("times", key.times);
        return db.update(TABLE, values, "targetUserId=?", new String[]{key.targetUserId}) > 0;
    }

    public static void deleteRowById(SQLiteDatabase db, String targetUserId) {
        db.delete(TABLE, "targetUserId=?", new String[]{targetUserId});
    }

    private ContentValues keyValues() {
        ContentValues values = new ContentValues();
        values.put("times", times);
        values.put("ephemeralPriKey", ephemeralPriKey);
        values.put("ephemeralPubKey", ephemeralPubKey);
        values.put("targetEphemeralPubKey", targetEphemeralPubKey);
        return values;
    }
}
