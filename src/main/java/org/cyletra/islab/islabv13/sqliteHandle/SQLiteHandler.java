/*
 * Looks up key material in local SQLite tables for three cases: group keys, a peer's signed
 * pre-key, and this device's own signed pre-key. Each case is picked by an OP_MODE value. Encrypt
 * mode takes the first row whose expiry time is still in the future. Decrypt mode takes the first
 * row whose fingerprint blob equals the given bytes. On a local miss, every path except local
 * decrypt calls a synchronous helper and then queries once more. A final miss gives a
 * KeySQLiteHandler with status "NotFind" and null keys. The FromSQLite entry points need
 * SqlLiteWriteAbleDataBaseHelper.initDatabase to have run first.
 */
package org.cyletra.islab.islabv13.sqliteHandle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyletra.islab.islabv13.inner.GroupKeyParamsDistributionHelper;
import org.cyletra.islab.islabv13.inner.KeyDistributionHelper;
import org.cyletra.islab.islabv13.inner.KeyPair;
import org.cyletra.islab.islabv13.inner.ReentrantT;
import org.cyletra.islab.islabv13.inner.UpdateSignedPreKeyHelper;
import org.cyletra.islab.islabv13.model.GroupInfo;
import org.cyletra.islab.islabv13.model.KeySQLiteHandler;
import org.cyletra.islab.islabv13.model.UserInfo;

public class SQLiteHandler {
    /**
     * Source-retained marker for int parameters that should hold OP_MODE_ENC or OP_MODE_DEC; it
     * enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpType {}
    /**
     * 1 selects the expiry-based lookup and 0 selects the fingerprint-based lookup in every
     * dispatcher below.
     */
    public static final int OP_MODE_ENC = 1;
    public static final int OP_MODE_DEC = 0;
    /**
     * Any type other than 1 or 0 falls to the default branch and returns null rather than a
     * "NotFind" result, so callers must handle null. fingerPrint is only read on the decrypt
     * branch.
     */
    public static KeySQLiteHandler queryGroupInfo(SQLiteDatabase db, GroupInfo groupInfo,@OpType int type, byte[] fingerPrint){
        KeySQLiteHandler ret = null;
        switch(type){
            case OP_MODE_ENC:
                ret = queryGroupInfoEnc(db, groupInfo);
                break;
            case OP_MODE_DEC:
                ret = queryGroupInfoDec(db, groupInfo, fingerPrint);
                break;
            default:
                // do nothing
        }
        return ret;
    }

    /**
     * After generateGroupKeySync returns, the second query succeeds only if an unexpired row for
     * this groupId is in groupInfo by then; otherwise the caller gets "NotFind".
     */
    private static KeySQLiteHandler queryGroupInfoEnc(SQLiteDatabase db, GroupInfo groupInfo) {
        KeySQLiteHandler ks0 = queryLocalGroupInfoForEnc(db, groupInfo.getGroupId());
        if(ks0!=null) {
            Log.d("GROUP","FOUND! in database (before network)");
            return ks0;
        }
        Log.w("GROUP","NOT FOUND! in database");
        GroupKeyParamsDistributionHelper.generateGroupKeySync(groupInfo);
        KeySQLiteHandler ks1 = queryLocalGroupInfoForEnc(db, groupInfo.getGroupId());
        if(ks1!=null) {
            Log.d("GROUP","FOUND! in database (after network)");
            return ks1;
        }
        return new KeySQLiteHandler("NotFind", null, null);
    }

    /**
     * Scans the rows for groupId in cursor order and returns the groupKey of the first one still
     * valid, with a null third field. The cursor is closed on both the early return and the
     * fall-through. Null means "not in the table", which the caller uses as its signal to fetch.
     */
    private static KeySQLiteHandler queryLocalGroupInfoForEnc(SQLiteDatabase db, String groupId){
        Cursor cursor = db.query("groupInfo", null, "groupId=?", new String[]{groupId},null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                long expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"));
                // ExpireTime... (Only return non expire result)
                if(expireTime>System.currentTimeMillis()) {
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("groupKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, null);
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Expiry is not checked here, so an old key can still decrypt older data as long as its
     * fingerprint matches. Arrays.equals compares byte by byte. A null fingerPrint matches only a
     * row whose groupKeyFingerprint is also null.
     */
    private static KeySQLiteHandler queryLocalGroupInfoForDec(SQLiteDatabase db, String groupId,byte[] fingerPrint){
        Cursor cursor = db.query("groupInfo", null, "groupId=?", new String[]{groupId},null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("groupKeyFingerprint"));
                if(Arrays.equals(fingerPrint,blob)) {
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("groupKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, null);
                }
            }
            cursor.close();
        }
        return null;
    }
    /**
     * Same fetch-then-retry order as the encrypt path, but the retry still needs a row whose
     * fingerprint matches the requested bytes.
     */
    private static KeySQLiteHandler queryGroupInfoDec(SQLiteDatabase db, GroupInfo groupInfo, byte[] fingerPrint) {
        KeySQLiteHandler ks0 = queryLocalGroupInfoForDec(db, groupInfo.getGroupId(),fingerPrint);
        if(ks0!=null) {
            Log.d("GROUP","FOUND! in database (before network)");
            return ks0;
        }
        Log.w("GROUP","NOT FOUND! in database");
        GroupKeyParamsDistributionHelper.generateGroupKeySync(groupInfo);
        KeySQLiteHandler ks1 = queryLocalGroupInfoForDec(db, groupInfo.getGroupId(),fingerPrint);
        if(ks1!=null) {
            Log.d("GROUP","FOUND! in database (after network)");
            return ks1;
        }
        return new KeySQLiteHandler("NotFind", null, null);
    }

    /**
     * Each call takes the shared writable database through the reference-counting helper, raising
     * its open counter by one; closing happens only through
     * SqlLiteWriteAbleDataBaseHelper.closeDatabase.
     */
    public static KeySQLiteHandler queryGroupInfoFromSQLite(GroupInfo groupInfo,@OpType int type, byte[] fingerPrint){
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
        return queryGroupInfo(db, groupInfo, type, fingerPrint);
    }


    /**
     * Unlike queryGroupInfo, fingerPrint is passed to both branches, because the encrypt path also
     * hands it to the network request.
     */
    public static KeySQLiteHandler queryP2PTargetInfo(SQLiteDatabase db, UserInfo userInfo, int type, byte[] fingerPrint){
        KeySQLiteHandler ret = null;
        switch(type){
            case OP_MODE_ENC:
                ret = queryP2PTargetInfoEnc(db, userInfo, fingerPrint);
                break;
            case OP_MODE_DEC:
                ret = queryP2PTargetInfoDec(db, userInfo, fingerPrint);
                break;
            default:
                // do nothing
        }
        return ret;
    }

    /**
     * The local lookup filters by openId alone; fingerPrint matters only for
     * requestTargetUserKeyInfoSync, after which the table is queried once more.
     */
    private static KeySQLiteHandler queryP2PTargetInfoEnc(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint) {
        KeySQLiteHandler ks0 = queryLocalP2PTargetInfoForEnc(db, userInfo.getOpenId());
        if(ks0!=null) {
            Log.d("P2PTargetInfo","FOUND! in database (before network)");
            return ks0;
        }
        Log.e("P2PTargetInfo","NOT FOUND! in database");
        KeyDistributionHelper.requestTargetUserKeyInfoSync(fingerPrint,userInfo.getOpenId());
        KeySQLiteHandler ks1 = queryLocalP2PTargetInfoForEnc(db, userInfo.getOpenId());
        if(ks1!=null) {
            Log.d("P2PTargetInfo","FOUND! in database (after network)");
            return ks1;
        }
        return new KeySQLiteHandler("NotFind", null, null);
    }

    /**
     * Returns the peer's signedPreKey as the key and identityPubKey as the third field, taken from
     * the first row whose signedPreKeyExpireTime is later than now.
     */
    private static KeySQLiteHandler queryLocalP2PTargetInfoForEnc(SQLiteDatabase db, String userId){
        Cursor cursor = db.query("signedPreKeyInfo", null, "userId=?", new String[]{userId},null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                long expireTime = cursor.getLong(cursor.getColumnIndex("signedPreKeyExpireTime"));
                // ExpireTime... (Only return non expire result)
                if(expireTime>System.currentTimeMillis()) {
                    byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("identityPubKey"));
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("signedPreKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, identityKey);
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Matches on the lowercase "fingerprint" column of signedPreKeyInfo and ignores expiry,
     * mirroring the group decrypt lookup.
     */
    private static KeySQLiteHandler queryLocalP2PTargetInfoForDec(SQLiteDatabase db, String userId, byte[] fingerPrint){

        Cursor cursor = db.query("signedPreKeyInfo", null, "userId=?", new String[]{userId},null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("fingerprint"));
                if(Arrays.equals(fingerPrint,blob)) {
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("signedPreKey"));
                    byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("identityPubKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, identityKey);
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Same order as the encrypt side: local match by fingerprint, then a synchronous key request
     * for this openId, then one more local query.
     */
    private static KeySQLiteHandler queryP2PTargetInfoDec(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint) {
        KeySQLiteHandler ks0 = queryLocalP2PTargetInfoForDec(db, userInfo.getOpenId(),fingerPrint);
        if(ks0!=null) {
            Log.d("P2PTargetInfoDec","FOUND! in database (before network)");
            return ks0;
        }
        Log.d("P2PTargetInfoDec","Not FOUND! in database");
        KeyDistributionHelper.requestTargetUserKeyInfoSync(fingerPrint,userInfo.getOpenId());
        KeySQLiteHandler ks1 = queryLocalP2PTargetInfoForDec(db, userInfo.getOpenId(),fingerPrint);
        if(ks1!=null) {
            Log.d("P2PTargetInfoDec","FOUND! in database (after network)");
            return ks1;
        }
        return new KeySQLiteHandler("NotFind", null, null);
    }

    /**
     * Entry point that fetches the shared writable database before dispatching; type is not
     * annotated but follows the same 1/0 convention.
     */
    public static KeySQLiteHandler queryP2PTargetInfoFromSQLite(UserInfo userInfo,int type, byte[] fingerPrint){
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
        return queryP2PTargetInfo(db, userInfo, type, fingerPrint);
    }


    /**
     * Both lookups read the whole signedPreKey table without any user filter; userInfo and keyPair
     * only travel through to the encrypt path's refresh call.
     */
    public static KeySQLiteHandler queryP2PLocalInfo(SQLiteDatabase db, UserInfo userInfo,int type, byte[] fingerPrint, KeyPair keyPair){
        KeySQLiteHandler ret = null;
        switch(type){
            case OP_MODE_ENC:
                ret = queryP2PLocalInfoEnc(db, userInfo, fingerPrint, keyPair);
                break;
            case OP_MODE_DEC:
                ret = queryP2PLocalInfoDec(db, userInfo, fingerPrint, keyPair);
                break;
            default:
                // do nothing
        }
        return ret;
    }

    /**
     * On a miss it asks UpdateSignedPreKeyHelper to refresh the signed pre-key with keyPair, then
     * looks again; the result depends on a valid row existing afterwards.
     */
    private static KeySQLiteHandler queryP2PLocalInfoEnc(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint, KeyPair keyPair) {
        KeySQLiteHandler ks0 = queryLocalP2PLocalInfoForEnc(db,userInfo,fingerPrint,keyPair);
        if(ks0!=null) {
            Log.d("P2PLocalInfoEnc","FOUND! in database (before network)");
            return ks0;
        }
        Log.d("P2PLocalInfoEnc","Not FOUND! in database");
        UpdateSignedPreKeyHelper.updateSignedPreKeySync(keyPair);
        KeySQLiteHandler ks1 = queryLocalP2PLocalInfoForEnc(db, userInfo,fingerPrint, keyPair);
        if(ks1!=null) {
            Log.d("P2PLocalInfoEnc","FOUND! in database (after network)");
            return ks1;
        }
        return new KeySQLiteHandler("NotFind", null, null);
    }

    /**
     * The private key goes in the key slot and the public key in the third slot, the reverse of
     * which side is "identity" in the peer lookups.
     */
    private static KeySQLiteHandler queryLocalP2PLocalInfoForEnc(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint, KeyPair keyPair){
        Cursor cursor = db.query("signedPreKey", null, null, null,null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                long expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"));
                if(expireTime>System.currentTimeMillis()) {
                    byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("signedPrePubKey"));
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("signedPrePriKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, identityKey);
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * This table's fingerprint column is spelled "fingerPrint", unlike the "fingerprint" column of
     * signedPreKeyInfo.
     */
    private static KeySQLiteHandler queryLocalP2PLocalInfoForDec(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint, KeyPair keyPair){
        Cursor cursor = db.query("signedPreKey", null, null, null,null, null, null);
        if(cursor!=null) {
            while (cursor.moveToNext()){
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("fingerPrint"));
                if(Arrays.equals(fingerPrint,blob)) {
                    byte[] key = cursor.getBlob(cursor.getColumnIndex("signedPrePriKey"));
                    byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("signedPrePubKey"));
                    cursor.close();
                    return new KeySQLiteHandler("SUCCESS", key, identityKey);
                }
            }
            cursor.close();
        }
        return null;
    }

    private static KeySQLiteHandler queryP2PLocalInfoDec(SQLiteDatabase db, UserInfo userInfo, byte[] fingerPrint, KeyPair keyPair) {
        KeySQLiteHandler ks0 = queryLocalP2PLocalInfoForDec(db,userInfo,fingerPrint,keyPair);
        if(ks0!=null) {
            Log.d("P2PLocalInfoDec","FOUND! in database (before network)");
            return ks0;
        }
        // no signed pre key update on the decrypt side, just report NotFind
        return new KeySQLiteHandler("NotFind", null, null);
    }
    /**
     * Takes the same shared writable database as the other entry points; databaseHelper only reads
     * the static MyDatabaseHelper.dbHelper field.
     */
    public static KeySQLiteHandler queryP2PLocalInfoFromSQLite(UserInfo userInfo, int type,byte[] fingerPrint, KeyPair keyPair){
        MyDatabaseHelper databaseHelper = MyDatabaseHelper.dbHelper;
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
        return queryP2PLocalInfo(db, userInfo, type, fingerPrint, keyPair);
    }



    /**
     * Reads from a "test" table, with the branch chosen by the content of fingerPrint. If it reads
     * as "sender", rows are filtered by groupId equal to openId. Otherwise they are filtered by
     * userId and the fingerprint text. On a miss, an AtomicBoolean passed to ReentrantT decides
     * whether to query again or to start data generation.
     */
    public static KeySQLiteHandler testSQL(UserInfo userInfo, byte[] fingerPrint) {
        MyDatabaseHelper databaseHelper = MyDatabaseHelper.dbHelper;
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
        // new String(byte[]) decodes with the platform default charset, so the bytes must decode
        // to exactly "sender" for this branch.
        if("sender".equals(new String(fingerPrint))) {
            Cursor cursor = db.query("test", null, "groupId= ?", new String[]{String.valueOf(userInfo.openId)},null, null, null);
            if(cursor.moveToFirst()) {
                do{
                    long expireTime = cursor.getLong(cursor.getColumnIndex("signedpreKeyExpireTime"));
                    if(expireTime>System.currentTimeMillis()) {
                        byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("signedPreKey"));
                        byte[] key = cursor.getBlob(cursor.getColumnIndex("signedPreKey"));
                        return new KeySQLiteHandler("SUCCESS", key, identityKey);
                    }
                }while(cursor.moveToNext());
            }
            else{
                // The flag starts false; whatever value getDataGeneratedListenLock leaves in it
                // picks the branch, with true meaning query again and false meaning run test().
                AtomicBoolean iswait = new AtomicBoolean(false);
                ReentrantT.getDataGeneratedListenLock(userInfo.getOpenId(),iswait);
                if(iswait.get()){
                    Cursor cursor1 = db.query("test", null, "groupId= ?", new String[]{String.valueOf(userInfo.openId)},null, null, null);
                    if(cursor1.moveToFirst()) {
                        do{
                            long expireTime = cursor1.getLong(cursor1.getColumnIndex("signedpreKeyExpireTime"));
                            if(expireTime>System.currentTimeMillis()) {
                                byte[] identityKey = cursor1.getBlob(cursor1.getColumnIndex("signedPreKey"));
                                byte[] key = cursor1.getBlob(cursor1.getColumnIndex("signedPreKey"));
                                return new KeySQLiteHandler("SUCCESS", key, identityKey);
                            }
                        }while(cursor1.moveToNext());
                    }
                }
                else{
                    // TEST Thread
                    try{
                        // test() only starts threads and returns, so failures inside their inserts
                        // occur on those threads and never reach this catch; only an exception
                        // while starting threads leads to doFinished.
                        test();
                    }catch (Exception e){
                        e.printStackTrace();
                        ReentrantT.doFinished(userInfo.getOpenId());
                    }
                }

            }

        }
        else{
            // Here the fingerprint is compared as text through the selection argument, not as a
            // blob, and the first row is returned without any expiry check.
            Cursor cursor = db.query("test", null, "userId= ? And fingerprint= ?", new String[]{String.valueOf(userInfo.openId), new String(fingerPrint)},null, null, null);
            if(cursor.moveToFirst()) {
                byte[] key = cursor.getBlob(cursor.getColumnIndex("groupId"));
                byte[] identityKey = cursor.getBlob(cursor.getColumnIndex("identityPubKey"));
                return new KeySQLiteHandler("SUCCESS", key, identityKey);
            }
            else{
                AtomicBoolean iswait = new AtomicBoolean(false);
                ReentrantT.getDataGeneratedListenLock(userInfo.getOpenId(),iswait);
                // The flag is tested the opposite way from the "sender" branch: false starts a key
                // request, and true queries signedPreKeyInfo instead of the test table.
                if(!iswait.get()){
                    try{
                        // After the request is issued this branch does not query again; control
                        // falls through to the final "NotFind" result.
                        KeyDistributionHelper.requestTargetUserKeyInfo(fingerPrint,userInfo.getOpenId());
                    }catch (Exception e){
                        e.printStackTrace();
                        ReentrantT.doFinished(userInfo.getOpenId());
                    }
                }
                else {
                    Cursor cursor1 = db.query("signedPreKeyInfo", null, "userId= ? And fingerprint= ?", new String[]{String.valueOf(userInfo.openId), new String(fingerPrint)},null, null, null);
                    if(cursor1.moveToFirst()) {
                        do{
                            long expireTime = cursor1.getLong(cursor1.getColumnIndex("signedpreKeyExpireTime"));
                            if(expireTime>System.currentTimeMillis()) {
                                byte[] identityKey = cursor1.getBlob(cursor1.getColumnIndex("signedPreKey"));
                                byte[] key = cursor1.getBlob(cursor1.getColumnIndex("signedPreKey"));
                                return new KeySQLiteHandler("SUCCESS", key, identityKey);
                            }
                        }while(cursor1.moveToNext());
                    }
                }

            }
        }
        // Reached when no unexpired or matching row was found, or after test() or a key request
        // was only triggered.
        return new KeySQLiteHandler("NotFind",null,null);

    }

    /**
     * Starts ten threads, each inserting one row into "test" with groupId "1230" through "1239".
     * Every thread opens the shared writable database and then calls closeDatabase, so each
     * thread's open is matched by one close on the reference counter.
     */
    public static void test(){
        for(int i = 0; i<10;i++){
            // The loop index is copied into j because the anonymous Runnable may only capture an
            // effectively final local.
            int j = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("groupId", "123"+j);
                    values.put("groupLevel", "1234");
                    values.put("groupKey", "123");
                    values.put("status", "12345");
                    values.put("expireTime", 2141343414);
                    values.put("createTime", 234141252);
                    values.put("groupKeyFingerprint", 234141252);
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure, which is
                    // what the log line records.
                    long ret = db.insert("test", null, values);
                    Log.e("test", ""+ret);
                    SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
                    values.clear();
                }
            }).start();
        }
    }

}
