/*
 * Exposes device, application, container, PIN, digest, key and cipher operations as instance
 * methods. Each one forwards its arguments unchanged to the static method of the same name on
 * SKFProvider_Java and returns that method's long status. No argument is checked or copied on the
 * way, so array parameters reach the callee as the same objects, and whatever the callee writes
 * into an int[] or byte[] is what the caller reads afterwards. Only Java_SKF_ExtECCEncrypt adds
 * logging, and Java_SKF_ECCVerify makes no call at all.
 */
package hsic.com.skfcertclient;

import android.util.Log;

public class SKFProvider {

	public SKFProvider() {
	}

	public long Java_SKF_EnumDev(boolean bPresent, byte[] szNameList, int[] ulSize) {

		long nRet = SKFProvider_Java.Java_SKF_EnumDev(bPresent, szNameList, ulSize);
		return nRet;

	}


	/**
	 * phDev is handed on as the same array, so a value the callee stores in it is visible to the
	 * caller; the device methods below take that handle as a plain int hDev instead.
	 */
	public long Java_SKF_ConnectDev(byte[] szName, int[] phDev) {

		long  nRet = SKFProvider_Java.Java_SKF_ConnectDev(szName,phDev);

		return nRet;

	}


	/**
	 * Takes the handle by value rather than as an array, so the caller must read it out of its
	 * array first.
	 */
	public long Java_SKF_DisConnectDev(int phDev)
	{

		long nRet = SKFProvider_Java.Java_SKF_DisConnectDev(phDev);
		return nRet;
	}

	/**
	 * szDevInfo is the caller's own buffer; this wrapper neither sizes nor clears it.
	 */
	public long Java_SKF_GetDevInfo(int hDev, byte[] szDevInfo)
	{

		long  nRet = SKFProvider_Java.Java_SKF_GetDevInfo(hDev,szDevInfo);

		return nRet;

	}

	public long Java_SKF_EnumApplication(int hDev, byte[] szAppName, int[] ulSize) {

		long  nRet = SKFProvider_Java.Java_SKF_EnumApplication(hDev,szAppName,ulSize);

		return nRet;

	}

	/**
	 * phApp is returned the same way as phDev in Java_SKF_ConnectDev, while methods such as
	 * Java_SKF_EnumContainer and Java_SKF_VerifyPIN take hApp as an int.
	 */
	public long Java_SKF_OpenApplication(int hDev, byte[] szAppName, int[] phApp)
	{

		long nRet = SKFProvider_Java.Java_SKF_OpenApplication(hDev,szAppName,phApp);

		return nRet;

	}

	public long Java_SKF_CloseApplication(int hApp)
	{

		long nRet = SKFProvider_Java.Java_SKF_CloseApplication(hApp);

		return nRet;

	}

	public long Java_SKF_EnumContainer(int hApp, byte[] szConName, int[] ulSize)
	{

		long nRet = SKFProvider_Java.Java_SKF_EnumContainer(hApp,szConName,ulSize);

		return nRet;

	}

	/**
	 * phCon works like phApp, and the export, sign and key methods below take the resulting hCon
	 * as an int.
	 */
	public long Java_SKF_OpenContainer(int hApp, byte[] szConName, int[] phCon)
	{

		long nRet = SKFProvider_Java.Java_SKF_OpenContainer(hApp,szConName,phCon);

		return nRet;

	}

	public long Java_SKF_CloseContainer(int hCon)
	{

		long nRet = SKFProvider_Java.Java_SKF_CloseContainer(hCon);

		return nRet;

	}


	/**
	 * ulRetry is forwarded as is; the status returned is the callee's, whatever it writes into
	 * ulRetry.
	 */
	public long Java_SKF_VerifyPIN(int hApp, int ulPinType,byte[]szPin,
								   int[] ulRetry)
	{

		long nRet = SKFProvider_Java.Java_SKF_VerifyPIN(hApp,ulPinType,szPin,ulRetry);

		return nRet;

	}

	public long Java_SKF_GetContainerType(int hCon, int[]ulConType)
	{

		long nRet = SKFProvider_Java.Java_SKF_GetContainerType(hCon,ulConType);

		return nRet;

	}

	/**
	 * bSignFlag goes through without interpretation; this wrapper does not choose a certificate
	 * itself.
	 */
	public long Java_SKF_ExportCertificate(int hCon, boolean bSignFlag, byte[] szCert, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_ExportCertificate(hCon, bSignFlag, szCert, ulSize);

		return nRet;
	}

	public long Java_SKF_ExportPublicKey(int hCon,  boolean bSignFlag, byte[] szPubKey, int[]ulSize)
	{

		long nRet = SKFProvider_Java.Java_SKF_ExportPublicKey(hCon,bSignFlag,szPubKey,ulSize);

		return nRet;
	}

	/**
	 * ulDataLen travels separately from szPlainData, and nothing here checks that it fits the
	 * array.
	 */
	public long Java_SKF_RSASignData(int  hCon,  byte[] 	szPlainData, int ulDataLen, byte[] szSignData, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_RSASignData(hCon,szPlainData,ulDataLen,szSignData,ulSize);

		return nRet;
	}

	/**
	 * Unlike Java_SKF_RSASignData, there is no size array; szSignData is the only output passed.
	 */
	public long Java_SKF_ECCSignData(int hCon, byte[]szPlainData, int ulDataLen, byte[] szSignData)
	{
		long nRet = SKFProvider_Java.Java_SKF_ECCSignData(hCon, szPlainData,ulDataLen,szSignData);

		return nRet;
	}

	/**
	 * All seven arguments go on in declared order; swapping two that share a type, such as
	 * ulBitLen and ulIDLen, would still compile and pass the wrong value.
	 */
	public long Java_SKF_DigestInit(int hDev, int ulAlgID, byte[] szPubKey, int ulBitLen,
                                    byte[] ucID, int ulIDLen, int[] hHash)
	{
		long nRet = SKFProvider_Java.Java_SKF_DigestInit( hDev, ulAlgID, szPubKey,
				ulBitLen, ucID, ulIDLen,hHash);

		return nRet;
	}

	public long Java_SKF_Digest(int hHash, byte[] szPlainData, int ulDataLen, byte[] szHashData, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_Digest(hHash, szPlainData, ulDataLen, szHashData, ulSize);

		return nRet;
	}

	/**
	 * Takes no output arrays, so the returned status is its only result.
	 */
	public long Java_SKF_DigestUpdate(int hHash, byte[] szPlainData, int ulDataLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_DigestUpdate(hHash, szPlainData, ulDataLen);

		return nRet;
	}

	public long Java_SKF_DigestFinal(int hHash, byte[] szHashData, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_DigestFinal(hHash, szHashData, ulSize);

		return nRet;
	}

	public long Java_SKF_CloseHandle(int hHandle)
	{
		long nRet = SKFProvider_Java.Java_SKF_CloseHandle(hHandle);

		return nRet;
	}

	/**
	 * bAuthData and ulLen are forwarded as a pair; ulLen is not taken from the array's length.
	 */
	public long Java_SKF_DevAuth(int hDev, byte[] bAuthData, int ulLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_DevAuth(hDev, bAuthData, ulLen);

		return nRet;
	}

	public long Java_SKF_ChangeDevAuthKey(int hDev, byte[] bKeyValue, int ulKeyLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ChangeDevAuthKey(hDev, bKeyValue, ulKeyLen);

		return nRet;
	}

	public long Java_SKF_ChangePIN(int hApp, int ulPinType, byte[]szOldPin, byte[] szNewPin, int[]ulRetry)
	{
		long nRet = SKFProvider_Java.Java_SKF_ChangePIN(hApp, ulPinType, szOldPin, szNewPin, ulRetry);

		return nRet;
	}

	public long Java_SKF_UnblockPIN(int hApp, byte[]szAdminPin, byte[] szNewPin, int[]ulRetry)
	{
		long nRet = SKFProvider_Java.Java_SKF_UnblockPIN(hApp, szAdminPin, szNewPin, ulRetry);

		return nRet;
	}

	/**
	 * Eight arguments go on in declared order; the admin and user PIN arrays and their retry
	 * counts are easy to swap because each pair shares a type.
	 */
	public long Java_SKF_CreateApplication(int  hDev,  byte[]szAppName, byte[]szAdminPin, int dwAdminPinRetryCount,
										   byte[]szUserPin, int dwUserPinRetryCount, int dwCreateFileRights, int[]phApp)
	{
		long nRet = SKFProvider_Java.Java_SKF_CreateApplication(hDev,szAppName,szAdminPin,dwAdminPinRetryCount,
				szUserPin,dwUserPinRetryCount,dwCreateFileRights,phApp);

		return nRet;
	}

	public long Java_SKF_DeleteApplication(int  hDev,  byte[]szAppName)
	{
		long nRet = SKFProvider_Java.Java_SKF_DeleteApplication(hDev,szAppName);

		return nRet;
	}

	public long Java_SKF_CreateContainer(int hApp, byte[]szContainerName, int[]phCon)
	{
		long nRet = SKFProvider_Java.Java_SKF_CreateContainer(hApp, szContainerName,phCon);

		return nRet;
	}

	public long Java_SKF_DeleteContainer(int hApp, byte[]szContainerName)
	{
		long nRet = SKFProvider_Java.Java_SKF_DeleteContainer(hApp, szContainerName);

		return nRet;
	}

	public long Java_SKF_ImportCertificate( int hCon, boolean bSignFlag, byte[]szCert, int ulCertLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ImportCertificate( hCon,bSignFlag,szCert,ulCertLen);

		return nRet;
	}

	public long Java_SKF_GenRandom(int hDev, byte[]bRandom, int ulRandomLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_GenRandom( hDev,bRandom,ulRandomLen);

		return nRet;
	}

	public long Java_SKF_GenRSAKeyPair(int hCon,  int ulBitsLen, byte[]bBlob, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_GenRSAKeyPair(hCon,ulBitsLen,bBlob,ulSize);

		return nRet;
	}

	public long Java_SKF_ImportRSAKeyPair(int hCon,  int ulSymAlgId, byte[]bWrappedKey,
										  int ulWrappedKeyLen, byte[]bEncryptedData, int ulEncryptedDataLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ImportRSAKeyPair(hCon,ulSymAlgId,bWrappedKey,
				ulWrappedKeyLen,bEncryptedData,ulEncryptedDataLen);

		return nRet;
	}

	public long Java_SKF_GenECCKeyPair(int hCon,  int ulAlgId, byte[]bBlob, int[]ulSize)
	{
		long nRet = SKFProvider_Java.Java_SKF_GenECCKeyPair(hCon,ulAlgId,bBlob,ulSize);

		return nRet;
	}

	/**
	 * The coordinate and dBitLen arrive as separate arguments rather than as an
	 * IHSECCPublicKeyBlob, so a caller holding a blob passes getCooridinate() and getBitLen()
	 * itself.
	 */
	public long Java_SKF_ImportECCKeyPair(int hCon, int ulSymmAlgID, int ulBits, byte[]bEncryptedPriKey,
										  int dBitLen,byte[]bCoordinate,byte[]bECCCipherBlob)
	{
		long nRet = SKFProvider_Java.Java_SKF_ImportECCKeyPair(hCon,ulSymmAlgID,ulBits,bEncryptedPriKey,dBitLen,bCoordinate,bECCCipherBlob);

		return nRet;
	}

	public long Java_SKF_ImportSessionKey(int hCon,  int ulAlgID, byte[]pbWrapped,int ulWrappedLen,int[]phKey)
	{
		long nRet = SKFProvider_Java.Java_SKF_ImportSessionKey( hCon, ulAlgID,pbWrapped,ulWrappedLen,phKey);

		return nRet;
	}

	public long Java_SKF_SetSymmKey(int hDev,  byte[]pbKey, int ulAlgID, int[]phKey)
	{
		long nRet = SKFProvider_Java.Java_SKF_SetSymmKey( hDev,pbKey,ulAlgID,phKey);

		return nRet;
	}

	/**
	 * EncryptInit and DecryptInit take the same five arguments in the same order, and the status
	 * is their only result.
	 */
	public long Java_SKF_EncryptInit(int hKey,  byte[]IVData, int ulIVLen, int ulPaddingType, int ulFeedBitLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_EncryptInit(hKey,IVData,ulIVLen,ulPaddingType,ulFeedBitLen);

		return nRet;
	}

	/**
	 * The encrypt and decrypt data methods each take an output buffer and a length array, and
	 * leave both for the callee to fill.
	 */
	public long Java_SKF_Encrypt(int hKey,  byte[]pbData, int ulDataLen,byte[]bEncrypted,int[]ulEncryptedLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_Encrypt(hKey,pbData,ulDataLen,bEncrypted,ulEncryptedLen);

		return nRet;
	}

	public long Java_SKF_EncryptUpdate(int hKey,  byte[]pbData, int ulDataLen,byte[]bEncrypted,int[]ulEncryptedLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_EncryptUpdate(hKey,pbData,ulDataLen,bEncrypted,ulEncryptedLen);

		return nRet;
	}

	public long Java_SKF_EncryptFinal(int hKey,  byte[]bEncrypted,int[]ulEncryptedLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_EncryptFinal(hKey,bEncrypted,ulEncryptedLen);

		return nRet;
	}

	public long Java_SKF_DecryptInit(int hKey,  byte[]IVData, int ulIVLen, int ulPaddingType, int ulFeedBitLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_DecryptInit(hKey,IVData,ulIVLen,ulPaddingType,ulFeedBitLen);

		return nRet;
	}

	public long Java_SKF_Decrypt(int hKey,byte[]pbEncryptedData,int ulEncryptedLen,byte[]bData,int[]ulDataLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_Decrypt(hKey,pbEncryptedData,ulEncryptedLen,bData,ulDataLen);

		return nRet;
	}

	public long Java_SKF_DecryptUpdate(int hKey,byte[]pbEncryptedData,int ulEncryptedLen,byte[]bData,int[]ulDataLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_DecryptUpdate(hKey,pbEncryptedData,ulEncryptedLen,bData,ulDataLen);

		return nRet;
	}

	public long Java_SKF_DecryptFinal(int hKey,byte[]bData,int[]ulDataLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_DecryptFinal( hKey,bData,ulDataLen);

		return nRet;
	}

	public long Java_SKF_ExtRSAPriKeyOperation(int hDev, byte[]bPriKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ExtRSAPriKeyOperation(hDev,bPriKeyData,bInputData,ulInputLen,bOutputData,ulOutputLen);

		return nRet;
	}

	public long Java_SKF_ExtRSAPubKeyOperation(int hDev, byte[]bPubKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ExtRSAPubKeyOperation(hDev,bPubKeyData,bInputData,ulInputLen,bOutputData,ulOutputLen);

		return nRet;
	}

	/**
	 * Logs at info level under tag GASKFMsg before and after the call; if the call throws, the End
	 * line is never written.
	 */
	public long Java_SKF_ExtECCEncrypt(int hDev, byte[]bEccPubKeyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen)
	{
		Log.i("GASKFMsg"," Java_SKF_ExtECCEncrypt Start");
		long nRet = SKFProvider_Java.Java_SKF_ExtECCEncrypt(hDev, bEccPubKeyData, bInputData, ulInputLen, bOutputData, ulOutputLen);
		Log.i("GASKFMsg"," Java_SKF_ExtECCEncrypt End");

		return nRet;
	}

	public long Java_SKF_ExtECCDecrypt(int hDev, byte[]bEccPriKyData,byte[]bInputData,int ulInputLen,byte[]bOutputData,int[]ulOutputLen)
	{
		long nRet = SKFProvider_Java.Java_SKF_ExtECCDecrypt( hDev, bEccPriKyData,bInputData,ulInputLen,bOutputData,ulOutputLen);
		return nRet;
	}

	/**
	 * SAR_FAIL is an int compile-time constant, so returning it does not load SDSCObj's native
	 * libraries, and it widens to the long 167772161 (0x0A000001).
	 */
	public long Java_SKF_ECCVerify(int hDev, byte[]bEccPubKeyData,byte[]bData,int ulDataLen,byte[]bSignData,int ulSignLen)
	{
		// not implemented, always returns SAR_FAIL
		return SDSCObj.SAR_FAIL;
	}
}
