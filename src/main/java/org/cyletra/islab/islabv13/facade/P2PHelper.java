/*
 * Wraps point-to-point message and file encryption around native key-agreement and cipher calls,
 * keeping per-peer session state in one local SQLite row per peer. preHandleP2PTextMessage
 * encrypts for a peer and advances that row's counter. It uses a full agreement against the peer's
 * stored published keys when no peer ephemeral key is known, and a lighter exchange with the
 * stored peer ephemeral key otherwise. handleP2PTextMessage decrypts, records the sender's
 * ephemeral key and resets the counter to zero, so the next send creates a fresh ephemeral pair.
 * The multimedia methods carry a 16-byte file key through the text path and encrypt or decrypt
 * files chunk by chunk with it. Every entry point locks on the class, so the read-modify-write of
 * a peer row is never interleaved.
 */
package org.cyletra.islab.islabv13.facade;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.cyletra.islab.islabv13.inner.KeyDistributionHelper;
import org.cyletra.islab.islabv13.inner.KeyPair;
import org.cyletra.islab.islabv13.inner.SerializationUtil;
import org.cyletra.islab.islabv13.inner.StreamFileReader;
import org.cyletra.islab.islabv13.model.DataInfo;
import org.cyletra.islab.islabv13.model.KeySQLiteHandler;
import org.cyletra.islab.islabv13.model.MediaMessage;
import org.cyletra.islab.islabv13.model.Message;
import org.cyletra.islab.islabv13.model.P2PKeyInfo;
import org.cyletra.islab.islabv13.model.P2PLocalKey;
import org.cyletra.islab.islabv13.model.UserInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.sqliteHandle.SQLiteHandler;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

public class P2PHelper {
    /**
     * Key type given to both key lookups when the sender must fall back to the full agreement.
     */
    private static final int TYPE_ECDH_1 = 1;
    private static final int TYPE_ECDH_3 = 2;

    /**
     * Returns status 0 with the serialized DataInfo on success. On failure it returns the original
     * plaintext with 4 (not registered), 6 (no identity private key or no local keys), 5 (peer
     * keys not found) or -2 (encryption or database write failed).
     */
    public static synchronized Message preHandleP2PTextMessage(Message messageStruct, String destUserId){
        //必须先成功注册到服务器
        String account_status = InitHelper.preferences.getString("account_status", null);
        // A missing status means registration never completed, so the plaintext is handed back
        // unencrypted with status 4.
        if(account_status == null || account_status.contentEquals("REGISTER_FAILED")) return new Message(4, messageStruct.getMessage());
        // 会话级的密钥
        int times;
        KeyPair ephemeralKey;
        byte[] message;
        DataInfo dataInfo;
        P2PKeyInfo p2PKeyInfoSender;
        P2PLocalKey p2p;
        byte[] data;
        UserInfo dstUserInfo = new UserInfo("", destUserId, "");
        byte[] identityPrivateKey;
        String identityPublicKeyBase64 = InitHelper.preferences.getString("identityPublicKey", "");
        identityPrivateKey = InitHelper.KStoreIdentityPrivateKey.getData();
        // Without the keystore identity private key no agreement is possible, so the plaintext
        // comes back with status 6.
        if(identityPrivateKey == null) return new Message(6, messageStruct.getMessage());
        KeyPair identityKeyPair = new KeyPair();
        identityKeyPair.setPublicKey(Base64.decode(identityPublicKeyBase64, Base64.NO_WRAP));
        identityKeyPair.setPrivateKey(identityPrivateKey);
        P2PLocalKey p2pLocalKey = P2PLocalKey.queryRow(
                SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(),
                destUserId);

        // A counter of 0 means the last event on this row was a received message, so a new
        // ephemeral pair is generated and stored on the row. Otherwise the pair from earlier sends
        // is reused. For send, send, receive, send the stored counter goes 1, 2, 0, and the fourth
        // message gets a new pair.
        if(p2pLocalKey != null) {
            //非首次，times为0时重新生成会话密钥，否则复用会话密钥
            if (p2pLocalKey.getTimes() == 0) {
                ephemeralKey = new KeyPair(NativeMethodChecker.generateKeyPair());
                p2pLocalKey.setEphemeralPriKey(ephemeralKey.getPrivateKey());
                p2pLocalKey.setEphemeralPubKey(ephemeralKey.getPublicKey());
            } else {
                ephemeralKey = new KeyPair();
                ephemeralKey.setPrivateKey(p2pLocalKey.getEphemeralPriKey());
                ephemeralKey.setPublicKey(p2pLocalKey.getEphemeralPubKey());
            }
        } else {
            // First contact from this device: the fresh pair lives only in memory until the row is
            // inserted after encryption.
            ephemeralKey = new KeyPair(NativeMethodChecker.generateKeyPair());
        }

        // 准备p2p密钥协商阶段的参数
        if(p2pLocalKey != null && p2pLocalKey.getTargetEphemeralPubKey() != null && p2pLocalKey.getTargetEphemeralPubKey().length != 0){
            // number of p2p symmetric keys have been used [next p2p key material]
            // retrieve from existed destination ephemeralPublic
            //有会话密钥
            times = p2pLocalKey.getTimes() + 1;
            // The peer's ephemeral key is known from a received message, so only identity and
            // ephemeral keys are passed, with final flag 1. times is the stored counter plus one,
            // e.g. stored 0 after a receive gives 1.
            p2PKeyInfoSender = new P2PKeyInfo(times,
                    identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(),
                    "".getBytes(), "".getBytes(),
                    "".getBytes(), "".getBytes(),
                    ephemeralKey.getPublicKey(), ephemeralKey.getPrivateKey(),
                    p2pLocalKey.getTargetEphemeralPubKey(),
                    "".getBytes(), "".getBytes(), 1);
        } else{
            // number of p2p keys have been used [next p2p key material]
            KeySQLiteHandler keyHandler = SQLiteHandler.queryP2PTargetInfoFromSQLite(dstUserInfo, TYPE_ECDH_1, "".getBytes());
            // With no peer ephemeral key, the sender uses the peer's published keys (keyHandler)
            // and its own stored local keys matched against the identity pair. Both lookups must
            // succeed, and a missing target is reported before a missing local entry.
            KeySQLiteHandler keyHandlerLocal = SQLiteHandler.queryP2PLocalInfoFromSQLite(dstUserInfo, TYPE_ECDH_1, "sender".getBytes(), identityKeyPair);
            // 如果没有查询到用户id返回失败
            if (!keyHandler.status.equals("SUCCESS")) {
                Log.e("P2PEncrypt", "can not find target userId");
                return new Message(5, messageStruct.getMessage());
            } else if (!keyHandlerLocal.status.equals("SUCCESS")) {
                Log.e("P2PEncrypt", "can not find local UserId");
                return new Message(6, messageStruct.getMessage());
            }
            // if there is no key had used to stream message between two users (in this device)
            if(p2pLocalKey == null){
                // No row yet, so this is the first message to this peer from this device.
                times = 1;
            } else {
                // The row exists but holds no peer ephemeral key, e.g. several sends with no reply
                // yet, so the counter keeps climbing.
                times = p2pLocalKey.getTimes() + 1;
            }
            // Full-agreement variant: the target ephemeral slot is empty, the peer's key and
            // identityKey fill the last key slots, and the flag is 0.
            p2PKeyInfoSender = new P2PKeyInfo(times, identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(),
                    "".getBytes(), "".getBytes(),
                    keyHandlerLocal.identityKey, keyHandlerLocal.key,
                    ephemeralKey.getPublicKey(), ephemeralKey.getPrivateKey(),
                    "".getBytes(), //no target ephemeral key
                    keyHandler.key, keyHandler.identityKey, 0);
        }
        message = messageStruct.getMessage();
        // 进行加密
        dataInfo = NativeMethodChecker.p2pMessageEncrypt(p2PKeyInfoSender, message);
        // On a native failure nothing is written, so the stored counter does not advance.
        if(dataInfo == null) return new Message(-2, messageStruct.getMessage());
        // The sender's ephemeral public key travels in the payload; the receiver stores it as its
        // target ephemeral key for replies.
        dataInfo.ephemeralPubKey = ephemeralKey.getPublicKey();
        // 序列化
        data = SerializationUtil.serialize(dataInfo);
        // 密钥写入本地
        if(p2pLocalKey == null){
            // A first-contact row starts with counter 1, the new ephemeral pair and no target key,
            // so later sends stay on the full-agreement path until a reply arrives.
            p2p = new P2PLocalKey(InitHelper.preferences.getString("userId", null), destUserId, 1,
                    ephemeralKey.getPrivateKey(), ephemeralKey.getPublicKey(), null);
            if(!P2PLocalKey.insertRow(SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(), p2p)){
                return new Message(-2, messageStruct.getMessage());
            }
        } else {
            // A counter of 0 here means a new pair was generated above, so the whole row must be
            // rewritten. Otherwise only the counter changed and updateTimes suffices.
            if(p2pLocalKey.getTimes() == 0) {
                p2pLocalKey.setTimes(1);
                if (!P2PLocalKey.update(
                        SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(),
                        p2pLocalKey)) {
                    return new Message(-2, messageStruct.getMessage());
                }
            } else {
                p2pLocalKey.setTimes(p2pLocalKey.getTimes() + 1);
                if (!P2PLocalKey.updateTimes(
                        SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(),
                        p2pLocalKey)) {
                    return new Message(-2, messageStruct.getMessage());
                }
            }
        }
        return new Message(0, data);
    }

    /**
     * Returns status 1 with the plaintext on success. Statuses 3 to 6 pass through untouched; 4, 5
     * and 6 are the codes the sender uses when it hands back plaintext without encrypting.
     */
    public static synchronized Message handleP2PTextMessage(Message cipher, String srcUserId) {
        if (cipher.getStatus() == 3
                || cipher.getStatus() == 4
                || cipher.getStatus() == 5
                || cipher.getStatus() == 6
        ) {
            return cipher;
        }
        UserInfo dstUserInfo = new UserInfo("", srcUserId, "");
        // This method returns this status when a type-1 message arrives and no local ephemeral
        // private key exists. When such a message comes back in, the peer's signed prekey rows are
        // dropped and refetched synchronously, and the peer's session row is deleted. The next
        // send then starts over with the full agreement at counter 1. The result is reported as
        // 287449600.
        if (cipher.getStatus() == 287449602) {
            SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase().delete(
                    "signedPreKeyInfo",
                    "userId=?",
                    new String[]{dstUserInfo.getOpenId()});
            KeyDistributionHelper.requestTargetUserKeyInfoSync("".getBytes(), dstUserInfo.getOpenId());
            //把对该用户的通信senderKeyInfo删除了
            P2PLocalKey.deleteRowById(SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(), dstUserInfo.getOpenId());
            return new Message(287449600, cipher.getMessage());
        }

        byte[] cipherMsg = cipher.getMessage();
        DataInfo dataInfo = SerializationUtil.deserialize(cipherMsg, DataInfo.class);
        // An undecodable payload yields -1 with the input bytes.
        if(dataInfo == null){
            return new Message(-1, cipher.getMessage());
        }
        P2PLocalKey p2pLocalKey = P2PLocalKey.queryRow(SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(), srcUserId);
        // Type 1 can only be decrypted with the ephemeral private key this side sent earlier.
        // Without it the payload is returned with the status that triggers the reset branch above.
        if(dataInfo.type == 1){
            if(p2pLocalKey == null || p2pLocalKey.getEphemeralPriKey() == null || p2pLocalKey.getEphemeralPriKey().length == 0){
                return new Message(287449602, cipher.getMessage());
            }
        }

        byte[] message;
        P2PKeyInfo p2PKeyInfo;
        KeySQLiteHandler keyHandler;
        KeySQLiteHandler keyHandlerLocal;
        //加载数据
        String identityPublicKeyBase64 = InitHelper.preferences.getString("identityPublicKey", "");
        byte[] identityPrivateKey = InitHelper.KStoreIdentityPrivateKey.getData();
        KeyPair identityKeyPair = new KeyPair();
        identityKeyPair.setPublicKey(Base64.decode(identityPublicKeyBase64, Base64.NO_WRAP));
        identityKeyPair.setPrivateKey(identityPrivateKey);

        if(dataInfo.type == 1){
            if(p2pLocalKey == null){
                return new Message(-1, cipher.getMessage());

            }
            // Mirrors the sender's type-1 build. It uses our stored ephemeral pair and the
            // sender's ephemeral public key from the payload, and trusts the payload's times
            // value.
            p2PKeyInfo = new P2PKeyInfo(dataInfo.times,
                    identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(),
                    "".getBytes(), "".getBytes(),
                    "".getBytes(), "".getBytes(),
                    p2pLocalKey.getEphemeralPubKey(), p2pLocalKey.getEphemeralPriKey(),
                    dataInfo.ephemeralPubKey,
                    "".getBytes(), "".getBytes(), 1);
        } else if(dataInfo.type == 2){
            // Type 2 is the full agreement. A throwaway pair is generated for the native call and
            // is never stored on the row.
            KeyPair ephemeralKey = new KeyPair(NativeMethodChecker.generateKeyPair());
            // 在本地数据库中检索
            keyHandler = SQLiteHandler.queryP2PTargetInfoFromSQLite(dstUserInfo, 0, dataInfo.fingerPrintA);
            // Both lookups use key type 0 and are keyed by the fingerprints the sender put in the
            // payload.
            keyHandlerLocal = SQLiteHandler.queryP2PLocalInfoFromSQLite(dstUserInfo, 0,
                    dataInfo.fingerPrintB, identityKeyPair);
            // Missing peer keys give -3 and missing local keys give -4, letting callers tell the
            // two apart.
            if(!keyHandler.status.equals("SUCCESS")){
                Log.e("P2PDecrypt", "can not find target keys");
                return new Message(-3, cipher.getMessage());
            } else if(!keyHandlerLocal.status.equals("SUCCESS")){
                Log.e("P2PDecrypt", "can not find local keys");
                return new Message(-4, cipher.getMessage());
            }
            p2PKeyInfo = new P2PKeyInfo(dataInfo.times,
                    identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(),
                    "".getBytes(), "".getBytes(),
                    keyHandlerLocal.identityKey, keyHandlerLocal.key,
                    ephemeralKey.getPublicKey(), ephemeralKey.getPrivateKey(),
                    dataInfo.ephemeralPubKey,
                    keyHandler.key, keyHandler.identityKey, 0);
        } else {
            return new Message(-1, cipher.getMessage());
        }

        message = NativeMethodChecker.p2pMessageDecrypt(p2PKeyInfo, dataInfo.cipher);
        // An empty plaintext is treated as a failure, the same as null.
        if(message == null || message.length == 0){
            return new Message(-1, cipher.getMessage());
        }
        // Resetting the counter to 0 makes the next send generate a new ephemeral pair. Storing
        // the sender's ephemeral key moves that send onto the lighter path.
        if(p2pLocalKey != null){
            p2pLocalKey.setTimes(0);
            //用对面的会话公钥解密消息
            //因此只需要更新targetEphemeralPublicKeyP2P信息
            p2pLocalKey.setTargetEphemeralPubKey(dataInfo.ephemeralPubKey);
            if(!P2PLocalKey.update(SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(), p2pLocalKey)) {
                return new Message(-1, cipher.getMessage());
            }
        } else {
            // First message from this peer: the row has counter 0, no own ephemeral keys and the
            // sender's key as target. The next send therefore generates a pair, uses the lighter
            // path and stores counter 1.
            p2pLocalKey = new P2PLocalKey(InitHelper.preferences.getString("userId", null), srcUserId, 0, null, null, dataInfo.ephemeralPubKey);
            if (!P2PLocalKey.insertRow(SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase(), p2pLocalKey)) {
                return new Message(-1, cipher.getMessage());
            }
        }
        return new Message(1, message);
    }

    /**
     * Returns 3 when not registered (destFiles then point at the unencrypted sources), -2 on any
     * failure and 0 on success. keyInfo holds the encrypted file key.
     */
    public static int preHandleMultiMedia(MediaMessage mediaMsg, String targetUserId){
        synchronized (P2PHelper.class){
            //必须先成功注册到服务器
            String account_status = InitHelper.preferences.getString("account_status", null);
            String localUserId = InitHelper.preferences.getString("userId", null);
            if(localUserId == null || targetUserId == null || account_status == null || account_status.equals("REGISTER_FAILED")){
                mediaMsg.destFiles = mediaMsg.srcFiles;
                return 3;
            }
            byte[] key;
            // When sending to oneself, the key is the first 16 bytes of the hash of the user id,
            // so handleMultiMedia can rebuild it without the envelope. It is still wrapped below.
            if(localUserId.equals(targetUserId)) {
                key = NativeMethodChecker.generateHash(targetUserId.getBytes());
                key = Arrays.copyOf(key, 16);
            } else {
                // 用以加密文件，长度为16
                key = NativeMethodChecker.generateRandomNumber(16);
            }
            // The file key is sent as a status-2 text message. The whole encrypted Message, status
            // included, is serialized into keyInfo.
            Message userMsg = new Message(2, key);
            // Calling the synchronized text method while holding the class lock works because Java
            // monitors are reentrant.
            Message keyMessage = preHandleP2PTextMessage(userMsg, targetUserId);
            if(keyMessage == null || keyMessage.getStatus() != 0)  return -2;
            mediaMsg.keyInfo = SerializationUtil.serialize(keyMessage);
            mediaMsg.status = mediaMsg.keyInfo == null ? -2 : 0;
            if(mediaMsg.status != 0)
                return -2;
            // Source and destination paths are paired by index, so destFiles needs at least as
            // many entries as srcFiles.
            for(int i = 0; i < mediaMsg.srcFiles.size(); i++){
                String srcFileName = mediaMsg.srcFiles.get(i);
                String destFileName = mediaMsg.destFiles.get(i);
                BufferedOutputStream out = null;
                StreamFileReader reader = null;
                try {
                    // Opening with append false truncates any existing destination file.
                    out = new BufferedOutputStream(new FileOutputStream(destFileName, false));
                    /*
                     * 文件读取时就按照加密块大小来读取
                     */
                    reader = new StreamFileReader(srcFileName, 8191);
                    while (reader.read() != -1) {
                        byte[] message = reader.getArray();
                        byte[] cipher = NativeMethodChecker.symmetricEncryption(key, message);
                        // A failed chunk returns -2 right away. The finally block still closes
                        // both streams, and the partly written destination file is left in place.
                        if(cipher == null || cipher.length == 0) {
                            return -2;
                        }
                        out.write(cipher);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return -2;
                } finally {
                    // Each close is wrapped separately so a failing output close still lets the
                    // reader close.
                    try {
                        if (out != null) out.close();
                    } catch (IOException ex) {
                    }
                    try {
                        if (reader != null) reader.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // This is always 0 here, since any other key status has already returned -2.
            return keyMessage.getStatus();
        }
    }

    /**
     * Returns 1 on success, -1 on local failures, or the text decryption's status when the key
     * envelope cannot be opened.
     */
    public static synchronized int handleMultiMedia(MediaMessage mediaMsg, String sourceUserId){
        // Status 3 marks files the sender left unencrypted, so the sources are used as they are.
        if(mediaMsg.status == 3){
            mediaMsg.destFiles = mediaMsg.srcFiles;
            return 1;
        }
        boolean isLocalSender = InitHelper.preferences.getString("userId", null).equals(sourceUserId);
        byte[] keyInfo;
        byte[] key;
        // When the local user sent the files, the key is rebuilt from the user id hash exactly as
        // the sender derived it, and keyInfo is ignored.
        if(isLocalSender) {
            key = NativeMethodChecker.generateHash(sourceUserId.getBytes());
            key = Arrays.copyOf(key, 16);
        } else {
            keyInfo = mediaMsg.keyInfo;
            if(keyInfo == null || keyInfo.length == 0) return -1;
            Message message = SerializationUtil.deserialize(keyInfo, Message.class);
            if(message == null) return -1;
            // The key envelope goes through the ordinary text decryption, so it also updates the
            // sender's session row and resets its counter.
            Message keyMessage = handleP2PTextMessage(message, sourceUserId);
            if(keyMessage == null || keyMessage.getStatus() != 1){
                Log.e("ContentValues", "handleMultiMedia: 解密key info失败!!");
                // The text status, e.g. -3, -4 or the reset code, is passed up so the caller sees
                // why the key could not be opened.
                return keyMessage == null ? -1 : keyMessage.getStatus();
            }
            key = keyMessage.getMessage();
            Log.d("ContentValues", "handleMultiMedia: 解密key info成功");
        }

        for(int i = 0; i < mediaMsg.srcFiles.size(); i++){
            String srcFileName = mediaMsg.srcFiles.get(i);
            String destFileName = mediaMsg.destFiles.get(i);
            BufferedOutputStream out = null;
            StreamFileReader reader = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(destFileName, false));
                // 8192 bytes per read, matching the chunking used when encrypting.
                reader = new StreamFileReader(srcFileName, 8192);
                /*
                 * 文件读取就按照加密块读取
                 */
                while (reader.read() != -1) {
                    byte[] cipher = reader.getArray();
                    byte[] msg = NativeMethodChecker.symmetricDecryption(key, cipher);
                    if(msg == null || msg.length == 0) return -1;
                    out.write(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mediaMsg.status = -1;
                return -1;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException ex) {
                }
                try {
                    if (reader != null) reader.close();
                } catch (IOException ex) {
                }
            }
        }
        // Success is marked only after every file has been decrypted.
        mediaMsg.status = 1;
        return 1;
    }
}
