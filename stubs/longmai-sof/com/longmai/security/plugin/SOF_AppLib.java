// Stand-in for the Longmai SOF (USB/TF key) SDK's SOF_AppLib: the key application, which exists
// only on a connected key. No key can be connected here (see SOF_DeviceLib), so none is handed out.
package com.longmai.security.plugin;

import java.util.List;

public abstract class SOF_AppLib {
    public abstract int SOF_DigestData(int hashAlgo, byte[] src, int srcLen, byte[] hash, int[] hashLen);

    public abstract int SOF_SignData(String container, int keySpec, int hashAlgo, byte[] hash, int hashLen, byte[] signature, int[] signatureLen);

    public abstract int SOF_ExportUserCert(String container, int keySpec, byte[] cert, int[] certLen);

    public abstract int SOF_EnumContainers(List<String> containers);

    public abstract int SOF_GetContainerInfo(String container, int[] containerType, int[] signKeyLen, int[] exchKeyLen,
                                             int[] signCertFlag, int[] exchCertFlag);

    public abstract int SOF_Login(String pin, int[] retryCount);

    public abstract int SOF_GetLastError();
}
