// Stand-in for the SKF certificate client's Java bridge (hsic SKFProvider_Java): the JNI library of the
// SKF (GM/T 0016) USB/TF key and the binding to its certificate service app. Neither the key device
// nor the service app exists here. The service app counts as installed, with a key inserted, when the
// system property "skf.certInfo" (the inserted key's certificate fields as the service reports them,
// '|'-separated; field 3 is the holder's ID number) is set: starting it then binds. Device enumeration finds no key,
// and every other SKF call fails with SAR_FAIL.
package hsic.com.skfcertclient;

import android.content.Context;

public class SKFProvider_Java {
    public static final long SAR_OK = 0;
    public static final long SAR_FAIL = 0x0A000001L;

    /** The certificate service app's interface; null while it is not bound. */
    public static SKFCertInterface mSKFCertInterface;

    public interface SKFCertInterface {
        String getCertInfo(int index);

        String getDeviceInfo(int index);
    }

    private static SKFProvider_Java instance;

    public static synchronized SKFProvider_Java getInstance(Context context) {
        if (instance == null) instance = new SKFProvider_Java();
        return instance;
    }

    /** Asks the certificate service app to start; once it runs, it is bound. */
    public static void StartServiceAPP(Context context) {
        if (System.getProperty("skf.certInfo") == null) return;
        mSKFCertInterface = new SKFCertInterface() {
            @Override
            public String getCertInfo(int index) {
                String[] fields = System.getProperty("skf.certInfo", "").split("\\|", -1);
                return index < fields.length ? fields[index] : "";
            }

            @Override
            public String getDeviceInfo(int index) {
                return index == 0 ? "SKF stand-in key" : "";
            }
        };
    }

    public boolean GetBindServiceStatic() {
        return mSKFCertInterface != null;
    }

    /** No key device is present: the list is empty. */
    public static long Java_SKF_EnumDev(boolean bPresent, byte[] szNameList, int[] ulSize) {
        if (ulSize != null && ulSize.length > 0) ulSize[0] = 0;
        return SAR_OK;
    }

    public static long Java_SKF_ConnectDev(byte[] szName, int[] phDev) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DisConnectDev(int phDev) {
        return SAR_FAIL;
    }

    public static long Java_SKF_GetDevInfo(int hDev, byte[] szDevInfo) {
        return SAR_FAIL;
    }

    public static long Java_SKF_EnumApplication(int hDev, byte[] szAppName, int[] ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_OpenApplication(int hDev, byte[] szAppName, int[] phApp) {
        return SAR_FAIL;
    }

    public static long Java_SKF_CloseApplication(int hApp) {
        return SAR_FAIL;
    }

    public static long Java_SKF_EnumContainer(int hApp, byte[] szConName, int[] ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_OpenContainer(int hApp, byte[] szConName, int[] phCon) {
        return SAR_FAIL;
    }

    public static long Java_SKF_CloseContainer(int hCon) {
        return SAR_FAIL;
    }

    public static long Java_SKF_VerifyPIN(int hApp, int ulPinType,byte[]szPin, int[] ulRetry) {
        return SAR_FAIL;
    }

    public static long Java_SKF_GetContainerType(int hCon, int[]ulConType) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExportCertificate(int hCon, boolean bSignFlag, byte[] szCert, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExportPublicKey(int hCon, boolean bSignFlag, byte[] szPubKey, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_RSASignData(int hCon, byte[] szPlainData, int ulDataLen, byte[] szSignData, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ECCSignData(int hCon, byte[]szPlainData, int ulDataLen, byte[] szSignData) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DigestInit(int hDev, int ulAlgID, byte[] szPubKey, int ulBitLen, byte[] ucID, int ulIDLen, int[] hHash) {
        return SAR_FAIL;
    }

    public static long Java_SKF_Digest(int hHash, byte[] szPlainData, int ulDataLen, byte[] szHashData, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DigestUpdate(int hHash, byte[] szPlainData, int ulDataLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DigestFinal(int hHash, byte[] szHashData, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_CloseHandle(int hHandle) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DevAuth(int hDev, byte[] bAuthData, int ulLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ChangeDevAuthKey(int hDev, byte[] bKeyValue, int ulKeyLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ChangePIN(int hApp, int ulPinType, byte[]szOldPin, byte[] szNewPin, int[]ulRetry) {
        return SAR_FAIL;
    }

    public static long Java_SKF_UnblockPIN(int hApp, byte[]szAdminPin, byte[] szNewPin, int[]ulRetry) {
        return SAR_FAIL;
    }

    public static long Java_SKF_CreateApplication(int hDev, byte[]szAppName, byte[]szAdminPin, int dwAdminPinRetryCount, byte[]szUserPin, int dwUserPinRetryCount, int dwCreateFileRights, int[]phApp) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DeleteApplication(int hDev, byte[]szAppName) {
        return SAR_FAIL;
    }

    public static long Java_SKF_CreateContainer(int hApp, byte[]szContainerName, int[]phCon) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DeleteContainer(int hApp, byte[]szContainerName) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ImportCertificate(int hCon, boolean bSignFlag, byte[]szCert, int ulCertLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_GenRandom(int hDev, byte[]bRandom, int ulRandomLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_GenRSAKeyPair(int hCon, int ulBitsLen, byte[]bBlob, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ImportRSAKeyPair(int hCon, int ulSymAlgId, byte[]bWrappedKey, int ulWrappedKeyLen, byte[]bEncryptedData, int ulEncryptedDataLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_GenECCKeyPair(int hCon, int ulAlgId, byte[]bBlob, int[]ulSize) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ImportECCKeyPair(int hCon, int ulSymmAlgID, int ulBits, byte[]bEncryptedPriKey, int dBitLen,byte[]bCoordinate,byte[]bECCCipherBlob) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ImportSessionKey(int hCon, int ulAlgID, byte[]pbWrapped,int ulWrappedLen,int[]phKey) {
        return SAR_FAIL;
    }

    public static long Java_SKF_SetSymmKey(int hDev, byte[]pbKey, int ulAlgID, int[]phKey) {
        return SAR_FAIL;
    }

    public static long Java_SKF_EncryptInit(int hKey, byte[]IVData, int ulIVLen, int ulPaddingType, int ulFeedBitLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_Encrypt(int hKey, byte[]pbData, int ulDataLen,byte[]bEncrypted,int[]ulEncryptedLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_EncryptUpdate(int hKey, byte[]pbData, int ulDataLen,byte[]bEncrypted,int[]ulEncryptedLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_EncryptFinal(int hKey, byte[]bEncrypted,int[]ulEncryptedLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DecryptInit(int hKey, byte[]IVData, int ulIVLen, int ulPaddingType, int ulFeedBitLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_Decrypt(int hKey,byte[]pbEncryptedData,int ulEncryptedLen,byte[]bData,int[]ulDataLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DecryptUpdate(int hKey,byte[]pbEncryptedData,int ulEncryptedLen,byte[]bData,int[]ulDataLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_DecryptFinal(int hKey,byte[]bData,int[]ulDataLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExtRSAPriKeyOperation(int hDev, byte[]bPriKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExtRSAPubKeyOperation(int hDev, byte[]bPubKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExtECCEncrypt(int hDev, byte[]bEccPubKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ExtECCDecrypt(int hDev, byte[]bEccPriKyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen) {
        return SAR_FAIL;
    }

    public static long Java_SKF_ECCVerify(int hDev, byte[]bEccPubKeyData,byte[]bData,int ulDataLen,byte[]bSignData,int ulSignLen) {
        return SAR_FAIL;
    }

}
