/*
 * A single shared helper that signs data, reads certificate details and fingerprints PDF documents
 * for electronic signing. The mode chosen with setMode decides where keys come from: SOF goes to
 * PFXUtil with a local PFX file, TF and BLE go to a hardware token through SOF_AppLib, and CA and
 * NONE produce null. On the token path, data is digested and signed into a raw P1 value, the user
 * certificate is exported, and getP7DataByP1 wraps both into PKCS#7. Every result length is stored
 * in signature_length, which getLength reads. getKGHash walks every page, writes each page's
 * contents, annotations and resources through hashObject into one KGMessageDigest, and
 * base64-encodes the document digest.
 */
package com.almetix.iapppdf.signature;

import android.text.TextUtils;
import android.util.Log;

import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.core.kgsignature.KGBase64;
import com.sydanor.pdf.core.kgsignature.KGMessageDigest;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfArray;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfBoolean;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfDictionary;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfIndirectReference;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfName;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfNumber;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfObject;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfStream;
import com.sydanor.pdf.core.kgsignature.cosobject.PdfString;
import com.longmai.security.plugin.SOF_AppLib;
import com.longmai.security.plugin.SOF_DeviceLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * 电子签名数字证书相关的一些接口工具类
 */
public class SignatureUtil {

    public static String TAG = "SignatureUtil";
    public static final String KG_BASE64 = "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private final static String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private final static String BASE64_2018 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*-";
    private final static String BASE64_TABLE = "";
    private final static String CHARSET = "";
    /**
     * The one shared instance, created on the first getInstance call. All mode, key and length
     * state lives on it, so settings made through one caller are seen by every other caller.
     */
    private static SignatureUtil signatureUtil = null;

    public enum SignAlgo {RSA, SM2}

    private SignAlgo signAlgo = SignAlgo.RSA;

    /**
     * 签名类型
     */
    public enum SignType {
        /**
         * 数字签名
         */
        DIGITALLY,
        /**
         * 印章签章
         */
        KGSEAL
    }

    /**
     * 签名模式
     */
    public enum SignMode {
        NONE,
        // 蓝牙盾
        BLE,
        // 云证书签名
        CA,
        // U盾
        TF,
        // 软证书
        SOF
    }

    /**
     * 当前使用的签名类型
     */
    private SignType signType;
    /**
     * 当前具体使用的签名模式
     */
    private SignMode sign_mode;
    /**
     * 是否是调试模式
     */
    private boolean isDebug;
    /**
     * 签名的长度，主要用来判断签名是否成功
     */
    private int signature_length;

    /**
     * Token key name and container used by the TF and BLE paths. They are filled by the setters,
     * and also as a side effect of getLMSignData and getLMP1SignData whenever those get non-empty
     * arguments.
     */
    private String keyName;
    private String containerName;

    private static final int signFlag = 1;

    /**
     * 使用的 HASH 算法
     */
    private final int hashAlgo = 2;

    /**
     * Starts in mode NONE, so sign, signP1, getSubjectName and getCert return null until setMode
     * picks SOF, TF or BLE.
     */
    private SignatureUtil() {
        isDebug = false;
        containerName = "";
        sign_mode = SignMode.NONE;
        signType = SignType.DIGITALLY;
        signAlgo = SignAlgo.RSA;
    }

    /**
     * Lazily creates the instance on first use and hands back the same object afterwards.
     */
    public static SignatureUtil getInstance() {
        if (signatureUtil == null) {
            signatureUtil = new SignatureUtil();
        }
        return signatureUtil;
    }

    public void setDebug(boolean isDeBug) {
        this.isDebug = isDeBug;
    }

    /**
     * 数据签名接口
     *
     * @param origData 原始数据
     * @return 返回签名数据
     */
    public byte[] sign(byte[] origData) {
        // Dispatches on the current mode. For TF and BLE it passes the stored keyName and
        // containerName, so those must be set beforehand. Only a non-null result updates
        // signature_length, so after a failure getLength still reports the previous signature.
        byte[] sign_data = null;
        if (getMode() == SignMode.SOF) {
            sign_data = PFXUtil.getInstance().signP7(origData);
            if (sign_data != null) {
                signature_length = sign_data.length;
            }
        } else if (getMode() == SignMode.TF || getMode() == SignMode.BLE) {
            sign_data = getLMSignData(origData, keyName, containerName);
            if (sign_data != null) {
                signature_length = sign_data.length;
            }
        } else if (getMode() == SignMode.CA) {

        }
        return sign_data;
    }

    /**
     * 返回签名原值p1
     */
    public byte[] signP1(byte[] origData) {
        // Same dispatch as sign, but it returns the raw P1 signature instead of a PKCS#7 envelope,
        // and records that shorter length for getLength.
        byte[] origDataP1 = null;
        if (getMode() == SignMode.SOF) {
            origDataP1 = PFXUtil.getInstance().signP1(origData);
            if (origDataP1 != null) {
                signature_length = origDataP1.length;
            }
        } else if (getMode() == SignMode.TF || getMode() == SignMode.BLE) {
            System.out.println("====sign p1");
            origDataP1 = getLMP1SignData(origData, keyName, containerName);
            if (origDataP1 != null) {
                signature_length = origDataP1.length;
            }
        } else if (getMode() == SignMode.CA) {

        }
        return origDataP1;
    }

    /**
     * 设置本地的pfx证书和密码
     */
    public int setPFXInfo(String pfxFullPath, String pfxPassword) {
        return PFXUtil.getInstance().setPFXInfo(pfxFullPath, pfxPassword);
    }

    /**
     * 获取本地pfx证书密码
     */
    public String getPFXPassword() {
        // The password is only exposed for digital signatures made with a soft certificate. Any
        // other type or mode gives null.
        if (signType == SignType.DIGITALLY) {
            if (sign_mode == SignMode.SOF) {
                return PFXUtil.getInstance().getPfxPassword();
            }
        }
        return null;
    }

    /**
     * 得到当前的使用者名字
     *
     * @return 返回当前的使用者名字
     */
    public String getSubjectName() {
        // Reads the subject from the PFX file in SOF mode, or from the token certificate in TF and
        // BLE modes. Any other mode gives null.
        String subject = null;
        if (getMode() == SignMode.SOF) {
            subject = PFXUtil.getInstance().getSubjectNameByPfx();
        } else if (getMode() == SignMode.TF || getMode() == SignMode.BLE) {
            subject = getLMCertSubjectName();
        } else if (getMode() == SignMode.CA) {

        }
        return subject;
    }

    /**
     * 得到当前的用户证书
     *
     * @return 返回当前的用户证书
     */
    public byte[] getCert() {
        // Returns the certificate bytes from the same source that sign would use for the current
        // mode.
        byte[] cert = null;
        if (getMode() == SignMode.SOF) {
            cert = PFXUtil.getInstance().getCert();
        } else if (getMode() == SignMode.TF || getMode() == SignMode.BLE) {
            cert = getLMCert();
        } else if (getMode() == SignMode.CA) {

        }
        return cert;
    }

    /**
     * 由P1签名原值得到签名值 P7_Data
     *
     * @param cert_data      用户证书
     * @param cert_data_len  用户证书数据长度
     * @param p1_data        签名原值 P1
     * @param p1_data_length 签名原值 P1 的长度
     */
    public byte[] getP7DataByP1(byte[] cert_data, int cert_data_len, byte[] p1_data, int p1_data_length) {
        byte[] p7Data = null;
        try {
            // Only the first cert_data_len bytes are parsed, because callers pass a fixed
            // 4096-byte buffer that is only partly filled.
            InputStream inStream = new ByteArrayInputStream(cert_data, 0, cert_data_len);
            CertificateFactory cf = CertificateFactory.getInstance("");
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(inStream);
            inStream.close();

            Certificate[] certs = {x509};

            // Builds a SHA1 PKCS#7 structure around the single signer certificate. The P1 bytes
            // are then trimmed to their real length and handed to getEncoded to produce the
            // envelope.
            PKCS7SignedData pkcs7tool = new PKCS7SignedData(certs, "SHA1");
            byte[] abyte = new byte[p1_data_length];
            System.arraycopy(p1_data, 0, abyte, 0, p1_data_length);
            p7Data = pkcs7tool.getEncoded(abyte);
            if (p7Data != null) {
                signature_length = p7Data.length;
            } else if (isDebug) {
                Log.v(TAG, "");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchProviderException:" + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.toString());
        } catch (CertificateException e) {
            Log.e(TAG, "CertificateException:" + e.toString());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "InvalidKeyException:" + e.toString());
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "NoSuchProviderException:" + e.toString());
        }
        return p7Data;
    }

    /**
     * 对原文进行签名
     */
    public byte[] getLMSignData(byte[] src, String key_Name, String container_Name) {
        // Non-empty arguments are stored even when the other argument is empty. A call with only a
        // key name still updates keyName and then returns null.
        if (!TextUtils.isEmpty(key_Name)) {
            this.keyName = key_Name;
        }
        if (!TextUtils.isEmpty(container_Name)) {
            this.containerName = container_Name;
        }
        if (TextUtils.isEmpty(key_Name) || TextUtils.isEmpty(container_Name)) {
            if (isDebug) {
                Log.v(TAG, "keyName or containerName is null");
            }
            return null;
        }
        // The token library instance is looked up by key name. If none is found, the method gives
        // null rather than throwing.
        SOF_AppLib appLib = SOF_DeviceLib.SOF_GetInstance(key_Name);
        if (appLib == null || TextUtils.isEmpty(key_Name) || TextUtils.isEmpty(container_Name)) {
            return null;
        }
        // The digest is written into a 128-byte buffer, and its real length comes back in
        // hashValLen[0]. Only that many bytes are passed on to SOF_SignData.
        byte[] hashVal = new byte[128]; //摘要值
        int[] hashValLen = new int[1]; //摘要值长度
        int rtn = appLib.SOF_DigestData(hashAlgo, src, src.length, hashVal, hashValLen);
        if (rtn != 0) {
            Log.e(TAG, "SOF_DigestData error,错误码：" + appLib.SOF_GetLastError());
            return null;
        }

        byte[] p1_signature = new byte[2048];
        int[] p1_signLen = new int[1];
        // Signs the digest with the container's key, using the same hashAlgo as the digest step. A
        // non-zero return code is logged together with the library's last error, and the method
        // returns null.
        int rtn1 = appLib.SOF_SignData(container_Name, 1, hashAlgo, hashVal, hashValLen[0], p1_signature, p1_signLen);
        if (rtn1 != 0) {
            Log.e(TAG, "SOF_SignData error,错误码：" + appLib.SOF_GetLastError());
            return null;
        }

        byte[] cert = new byte[4096];
        int[] certLen = new int[1];
        // The export return code is not checked. The length in certLen[0] then decides how much of
        // the 4096-byte buffer getP7DataByP1 parses.
        appLib.SOF_ExportUserCert(container_Name, 1, cert, certLen);
        return getP7DataByP1(cert, certLen[0], p1_signature, p1_signLen[0]);

    }

    /**
     * 蓝牙盾、U盾，返回签名p1
     */

    public byte[] getLMP1SignData(byte[] src, String key_Name, String container_Name) {
        if (!TextUtils.isEmpty(key_Name)) {
            this.keyName = key_Name;
        }
        if (!TextUtils.isEmpty(container_Name)) {
            this.containerName = container_Name;
        }
        if (TextUtils.isEmpty(key_Name) || TextUtils.isEmpty(container_Name)) {
            if (isDebug) {
                Log.v(TAG, "keyName or containerName is null");
            }
            return null;
        }
        SOF_AppLib appLib = SOF_DeviceLib.SOF_GetInstance(key_Name);
        if (appLib == null || TextUtils.isEmpty(key_Name) || TextUtils.isEmpty(container_Name)) {
            return null;
        }
        byte[] hashVal = new byte[128]; //摘要值
        int[] hashValLen = new int[1]; //摘要值长度
        int rtn = appLib.SOF_DigestData(hashAlgo, src, src.length, hashVal, hashValLen);
        if (rtn != 0) {
            Log.e(TAG, "SOF_DigestData error,错误码：" + appLib.SOF_GetLastError());
            return null;
        }

        byte[] p1_signature = new byte[2048];
        int[] p1_signLen = new int[1];
        int rtn1 = appLib.SOF_SignData(container_Name, 1, hashAlgo, hashVal, hashValLen[0], p1_signature, p1_signLen);
        if (rtn1 != 0) {
            Log.e(TAG, "SOF_SignData error,错误码：" + appLib.SOF_GetLastError());
            return null;
        }
        System.out.println("====sign p1 return data");
        // Trims the 2048-byte buffer to the signature length reported by the token. For example, a
        // 256-byte signature gives a 256-byte array.
        return Arrays.copyOf(p1_signature, p1_signLen[0]);
    }

    /**
     * 将签名数据 Sign_Data 与对应的文档普通数据、证书 P7_Cert和算法 Algo 等信息结合
     *
     * @return 返回0签名验证成功;返回-1签名验证失败
     */
    public int verifyP7SignData(byte[] signature, byte[] data) {
        boolean verify_result = false;
        int rlt = 0;
        try {
            // Parses the PKCS#7 blob, feeds the signed content into it and verifies it. Any
            // exception, including a parse error, leaves verify_result false.
            PKCS7SignedData kgCertWorker = new PKCS7SignedData(signature);
            kgCertWorker.update(data, 0, data.length);
            verify_result = kgCertWorker.verify();
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
        }
        // The boolean is mapped to the documented codes: true gives 0 and false gives -1.
        if (!verify_result) {
            rlt = -1;
        }
        return rlt;
    }

    /**
     * 用于摘要 Hash
     *
     * @param origData 需要摘要的数据
     * @param len      需要摘要的数据长度
     */
    public byte[] digest(byte[] origData, int len) {
        try {
            // Digests only the first len bytes of origData. Returns null if the SHA1 algorithm is
            // unavailable.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(origData, 0, len);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * 得到签名的长度，用来判断签名是否成功
     */
    public int getLength() {
        // Scales the last recorded length by 1.5 and truncates. For example, 200 gives 300, and
        // 171 gives 256.5, which becomes 256. Before any successful signing it returns 0.
        return (int) (signature_length * 1.5);
    }

    /**
     * 从蓝牙盾、U盾中得到当前的用户证书
     */
    public byte[] getLMCert() {
        // Needs both keyName and containerName to be set already, either through the setters or an
        // earlier token signing call.
        SOF_AppLib appLib = SOF_DeviceLib.SOF_GetInstance(keyName);
        if (appLib == null || TextUtils.isEmpty(keyName) || TextUtils.isEmpty(containerName)) {
            return null;
        }
        byte[] cert = new byte[4096];
        int[] certLen = new int[1];
        // The export return code is not checked. The certificate is parsed from the first
        // certLen[0] bytes only.
        appLib.SOF_ExportUserCert(containerName, 1, cert, certLen);
        InputStream inStream = new ByteArrayInputStream(cert, 0, certLen[0]);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("");
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(inStream);
            inStream.close();
            // Parsing and then re-encoding the certificate returns exactly the certificate's
            // encoded bytes, without any unused buffer tail.
            return x509.getEncoded();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 从蓝牙盾、U盾的用户证书中得到当前的使用者名字
     */
    public String getLMCertSubjectName() {
        SOF_AppLib appLib = SOF_DeviceLib.SOF_GetInstance(keyName);
        if (appLib == null || TextUtils.isEmpty(keyName) || TextUtils.isEmpty(containerName)) {
            return null;
        }
        byte[] cert = new byte[4096];
        int[] certLen = new int[1];
        appLib.SOF_ExportUserCert(containerName, 1, cert, certLen);
        String subjectName = null;
        InputStream inStream = new ByteArrayInputStream(cert, 0, certLen[0]);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("");
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(inStream);
            // The subject is read from the parsed certificate. Parse or close failures fall
            // through to return subjectName, which may still be null.
            subjectName = x509.getSubjectDN().getName();
            inStream.close();
            return subjectName;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return subjectName;
    }


    /**
     * OFD签章：有些接口只接收64字节的原始数据，而且这些原始数据要去掉最高位的0,
     * 所以要根据场景来调用该方法
     *
     * @param sign 原始数据
     * @return 去掉首位0之后的数据
     * @throws IOException
     */
    public byte[] ofdDealSignData(byte[] sign) throws IOException {
        byte[] b;
        ByteArrayInputStream bis = new ByteArrayInputStream(sign);
        ASN1InputStream ais = new ASN1InputStream(bis);
        try {
            // Expects a DER SEQUENCE of two INTEGERs, which is how the signature value arrives.
            // Each INTEGER is reduced to 32 bytes, so together they fill the 64-byte result.
            ASN1Sequence as = (ASN1Sequence) ais.readObject();
            b = new byte[64];
            //最高位要去掉
            byte[] temp = as.getObjectAt(0).toASN1Primitive().getEncoded();
            // A length of 35 means the value has a leading zero byte, so copying starts at offset
            // 3. A length of 34 is exactly 32 value bytes, copied from offset 2. A shorter value
            // is right-aligned: when temp.length is 33, 31 bytes land at offset 1 and b[0] stays
            // zero.
            if (temp.length == 35) {
                System.arraycopy(temp, 3, b, 0, 32);
            } else if (temp.length == 34) {
                System.arraycopy(temp, 2, b, 0, 32);
            } else {
                System.arraycopy(temp, 2, b, 34 - temp.length, temp.length - 2);
            }
            // The second INTEGER fills bytes 32 to 63, following the same three cases.
            byte[] temp2 = as.getObjectAt(1).toASN1Primitive().getEncoded();
            if (temp2.length == 35) {
                System.arraycopy(temp2, 3, b, 32, 32);
            } else if (temp2.length == 34) {
                System.arraycopy(temp2, 2, b, 32, 32);
            } else {
                // Right-aligns a short second value. For example, when temp2.length is 33, 31
                // bytes are copied starting at 66 - 33 = 33, which leaves b[32] as zero.
                System.arraycopy(temp2, 2, b, 66 - temp2.length, temp2.length - 2);
            }
        } finally {
            ais.close();
        }
        return b;
    }


    /**
     * 设置当前正在使用的签名模式
     *
     * @param mode 当前使用的签名模式
     */
    public void setMode(SignMode mode) {
        // This setting selects the branch that sign, signP1, getSubjectName and getCert take.
        sign_mode = mode;
    }

    /**
     * 得到当前正在使用的签名模式
     */
    public SignMode getMode() {
        return sign_mode;
    }

    /**
     * 签名类型 设置和获取
     */
    public void setSignType(SignType stype) {
        signType = stype;
    }

    public SignType getSignType() {
        return signType;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    /**
     * @param signData 传进去的签名数据
     * @return 返回签名证书相关信息
     */
    public String[] getSignatureCertficateInfo(byte[] signData) {

        // The fields are issuer, validity start, validity end and subject. If parsing fails
        // partway, the unfilled entries stay null.
        String info[] = new String[4];

        try {

            // The certificate described is the signer certificate found inside the PKCS#7 blob
            // itself, not the one currently configured.
            PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
            X509Certificate x509 = pkcs7.getSigningCertificate();

            //颁发者名称
            info[0] = x509.getIssuerDN().getName();
            // Both validity dates are formatted as year/month/day using the device's default time
            // zone.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");

            //有效期开始时间
            info[1] = dateformat.format(x509.getNotBefore());

            // 有效期结束时间
            info[2] = dateformat.format(x509.getNotAfter());

            // 使用者名称
            info[3] = x509.getSubjectDN().getName();
        } catch (Exception e) {
            Log.e(TAG, "getSignatureCertficateInfo:" + e.toString());
        }
        return info;
    }

    /**
     * 对文字进行base64 编码
     */
    public String base64(byte[] data) {
        // Encodes with KGBase64 after switching it to BASE64_TABLE. debase64 uses the same table,
        // so the two methods reverse each other.
        KGBase64 base64 = new KGBase64();
        base64.setBase64Table(BASE64_TABLE);
        return base64.encode(data);
    }

    /**
     * 对文字进行base64 解码
     */
    public byte[] debase64(String data) {
        KGBase64 base64 = new KGBase64();
        base64.setBase64Table(BASE64_TABLE);
        return base64.decode(data);
    }

    //获取文档hash值
    public String getKGHash(SPDocument doc) {
        // The document digest is base64-encoded with the same table that hashPageByIndex uses for
        // each page.
        byte[] data = getHashByte(doc);
        return base64(data);
    }


    private String getPageId(SPPage page) {
        // A stored page id is reused as it is. Otherwise an id is derived from the page object
        // number.
        String pageId = page.getPageId();
        try {
            if (TextUtils.isEmpty(pageId)) {
                String pageStr = page.getPageObjectNum();
                MessageDigest md = MessageDigest.getInstance("");
                md.update(pageStr.getBytes());
                pageId = base64(md.digest());
                // Saving the derived id on the page means later hashes of the same page reuse it
                // rather than deriving it again.
                page.setPageId(pageId);
            }

        } catch (Exception e) {
            // A null return here makes getPageId(page).getBytes() in getHashByte throw, which
            // makes the whole document hash null.
            return null;
        }
        return pageId;
    }

    private byte[] getHashByte(SPDocument doc) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // One digest object is shared by every page hash and by the final document digest.
            // Each hashPageByIndex call finishes by calling digest() on it, before the next page
            // or the final update uses it.
            KGMessageDigest md = new KGMessageDigest();
            // Pages are processed in index order. Each page is loaded first, so its contents,
            // annotations and resources can be read.
            for (int i = 0; i < doc.getPages().getCount(); i++) {
                SPPage page = doc.getPages().getPage(i);
                page.load();
                byte[] pageIdBytes = getPageId(page).getBytes();
                byteArrayOutputStream.write(pageIdBytes);
                String str = hashPageByIndex(page, md);
                // a page that could not be hashed fails the document's hash, as a failure here does
                if (str == null) {
                    return null;
                }
                // The buffer builds one record per page: the page id, then "$", then the page's
                // base64 hash, then CRLF. For example, two pages give "id0$h0\r\nid1$h1\r\n", and
                // that whole buffer is digested.
                byteArrayOutputStream.write(("$" + str + "\r\n").getBytes(""));
            }
            byte[] buf = byteArrayOutputStream.toByteArray();
            md.update(buf);
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String hashPageByIndex(SPPage pSPPage, KGMessageDigest md) {

        try {
            Log.d(TAG, "hashPageByIndex start index：" + pSPPage.getIndex() + "");
            /* ====================== 1.内容对象 ====================== */
            PdfObject contentOBJ = pSPPage.getPageObjectContents();
            if (contentOBJ != null) {
                if (contentOBJ.isStream()) {
                    md.update(contentOBJ.getBytes());
                } else if (contentOBJ.isArray()) {
                    PdfArray array = (PdfArray) contentOBJ;
                    PdfObject objItem = null;
                    for (int m = 0; m < array.size(); m++) {
                        objItem = array.getPdfObject(m);
                        md.update(objItem.getBytes());
                    }
                }
            }
            /* ====================== 2.注释对象 ====================== */
            SPAnnotation pSPAnnot = pSPPage.loadAnnotation();
            // Annotations form a linked chain through getNext. They are gathered into a list so
            // they can be hashed from last to first.
            ArrayList<SPAnnotation> annotList = new ArrayList<SPAnnotation>();
            while (pSPAnnot != null) {
                annotList.add(pSPAnnot);
                pSPAnnot = pSPAnnot.getNext();
            }
            for (int k = annotList.size() - 1; k >= 0; k--) {
                SPAnnotation annot = annotList.get(k);
                String annotSubType = annot.getSubtype();
                String annotFTName = annot.getAnnotFTName();
                // Seal annotations of subtype GoldGrid:AddSeal are skipped, together with any
                // annotation caught by the field-type name test. This keeps those annotations out
                // of the page hash.
                if ((annotSubType.equals("GoldGrid:AddSeal") || annotFTName.equals(""))) {
                    continue;
                }

                // Each remaining annotation is written in the canonical format rather than as raw
                // bytes, with the format version taken from hashAlgo. Indirect references are left
                // out.
                PdfObject annotOBJ = annot.getAnnotObjectContents();
                hashObject(annotOBJ, hashAlgo, false, md);
            }

            /* ====================== 3.资源对象 ====================== */
            ArrayList<PdfObject> resObjList = pSPPage.getResObjectContents();
            // Resource entries that are arrays contribute each element. Dictionaries contribute
            // only their values, never their keys. Other resource types are ignored.
            for (int k = 0; k < resObjList.size(); k++) {
                PdfObject tObj = resObjList.get(k);
                if (tObj.isArray()) {
                    PdfArray ar = (PdfArray) tObj;
                    for (int m = 0; m < ar.size(); m++) {
                        PdfObject objItem = ar.getPdfObject(m);
                        hashObject(objItem, hashAlgo, false, md);
                    }
                } else if (tObj.isDictionary()) {
                    PdfDictionary dict = (PdfDictionary) tObj;
                    Set<PdfName> pdfNames = dict.getKeys();
                    Iterator<PdfName> it2 = pdfNames.iterator();
                    while (it2.hasNext()) {
                        PdfObject pdfObject = dict.get(it2.next());
                        hashObject(pdfObject, hashAlgo, false, md);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading page objects makes the page hash null, and getHashByte
            // then rejects the whole document.
            Log.d(TAG, "has exception");
            e.printStackTrace();
            return null;
        }

        // The page hash is the digest of everything fed in for this page, encoded with the custom
        // base64 table.
        KGBase64 base64 = new KGBase64();
        base64.setBase64Table(BASE64_TABLE);
        return base64.encode(md.digest());
    }


    /**
     * 按格式化输出规则将PDF对象写入hash
     *
     * @param cObj    待hash对象
     * @param fver    格式化输出兼容的版本号
     * @param outRef  是否输出间接对象
     * @param md      hash对象
     * @throws IOException
     */
    private void hashObject(PdfObject cObj, int fver, boolean outRef, KGMessageDigest md) throws IOException {
        // The absolute format version picks a row in firstSpaces, prnLSpaces and prnRSpaces, so it
        // must be 0, 1 or 2. Every call in this class passes hashAlgo.
        final int ver = Math.abs(fver);

        // backSpace tracks whether the previous item allows a following space, and starts with the
        // value for this version. Arrays and dictionaries use it to place separators.
        boolean backSpace = firstSpaces[ver];
        switch (cObj.type()) {
            case PdfObject.BOOLEAN:
                PdfBoolean objBool = (PdfBoolean) cObj;
                String sfmt;
                if (objBool.booleanValue()) sfmt = "true";
                else sfmt = "false";
                md.update(sfmt.getBytes(""));
                break;
            case PdfObject.NUMBER:
                // A number with a decimal point loses its trailing zeros but keeps at least one
                // decimal digit. Without a point, the number is written as an integer.
                PdfNumber objNum = (PdfNumber) cObj;
                String onstr = objNum.toString();
                int index = onstr.indexOf('.');
                if (index != -1) {
                    // 去掉小数末尾的0，至少保留一位小数
                    int stend = index + 1;
                    // Scans from the right for the last non-zero digit after the point. For
                    // example, "1.500" gives stend 2 and becomes "1.5", "2.000" becomes "2.0", and
                    // "3.25" stays "3.25".
                    for (int i = onstr.length() - 1; i > stend; --i) {
                        if (onstr.charAt(i) != '0') {
                            stend = i;
                            break;
                        }
                    }
                    onstr = onstr.substring(0, stend + 1);
                } else {
                    onstr = String.valueOf(objNum.intValue());
                }
                md.update(onstr.getBytes(""));
                break;
            case PdfObject.STRING:
                PdfString objStr = (PdfString) cObj;

                byte[] bytefmt = objStr.getBytes();

                // Hex strings are written as uppercase hex digits between angle brackets. For
                // example, bytes 0x0a 0xff become "<0AFF>".
                if (objStr.isHexWriting()) {
                    String st = "<" + new String(Hex.encode(bytefmt)).toUpperCase() + ">";

                    md.update(st.getBytes("ISO-8859-1"));
                } else {
                    // Literal strings are written one character at a time as ISO-8859-1 bytes.
                    // Newline, carriage return, tab, backspace, form feed and both parentheses
                    // feed an empty array instead of their own byte.
                    String st = objStr.toString();

                    md.update(new byte[]{});

                    for (int k = 0; k < st.length(); ++k) {
                        char cc = st.charAt(k);
                        switch (cc) {
                            // A backslash is the only special character still written out. It
                            // comes after an empty update.
                            case '\\':
                                md.update(new byte[]{});
                                md.update(new String(new char[]{cc}).getBytes("ISO-8859-1"));
                                break;
                            case '\n':
                                md.update(new byte[]{});
                                break;
                            case '\r':
                                md.update(new byte[]{});
                                break;
                            case '\t':
                                md.update(new byte[]{});
                                break;
                            case '\b':
                                md.update(new byte[]{});
                                break;
                            case '\f':
                                md.update(new byte[]{});
                                break;
                            case '(':
                                md.update(new byte[]{});
                                break;
                            case ')':
                                md.update(new byte[]{});
                                break;
                            default:
                                md.update(new String(new char[]{cc}).getBytes("ISO-8859-1"));
                        }
                    }

                    md.update(new byte[]{});
                }

                break;
            case PdfObject.NAME:
                PdfName objName = (PdfName) cObj;

                boolean isStringUTF = objName.isStringUTF();


                String name;
                // Names without the UTF flag get a leading slash. UTF names are used as toString
                // returns them.
                if (!isStringUTF) name = "/" + objName.toString();
                else name = objName.toString();

                int name_index;
                // Each "#" followed by two hex digits is handled in turn. The text before it is
                // written, the pair is resolved, and scanning continues after the pair.
                while ((name_index = name.indexOf('#')) != -1) {
                    String s = name.substring(0, name_index);

                    md.update(s.getBytes("ISO-8859-1"));

                    String hex = name.substring(name_index + 1, name_index + 3);

                    // The pairs 00, 09, 20, 25, 28 and 29 feed an empty array rather than a byte.
                    if (hex.equalsIgnoreCase("00")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("09")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("20")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("25")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("28")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("29")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else if (hex.equalsIgnoreCase("")) {
                        md.update(new byte[]{});
                    } else {
                        // Any other pair is written as the single byte it encodes. For example,
                        // "/A#41B" writes "/A", then byte 0x41, then "B".
                        md.update(Hex.decode(hex));
                    }

                    name = name.substring(name_index + 3);
                }
                // Whatever follows the last escape, or the whole name if it had none, is written
                // last.
                md.update(name.getBytes("ISO-8859-1"));
                break;
            case PdfObject.ARRAY:
                md.update("[".getBytes(""));
                PdfArray objArray = (PdfArray) cObj;
                ArrayList<PdfObject> objs = objArray.getArrayList();
                boolean bool;
                for (PdfObject obj : objs) {
                    // Before each element, a space is written only when the element's column in
                    // prnLSpaces is true and the previous element, or the version's start value,
                    // allowed a following space.
                    bool = prnLSpaces[ver][objType[obj.type()]];
                    if (bool && backSpace) {
                        md.update(" ".getBytes(""));
                    }

                    // The element's prnRSpaces entry decides whether the next element may be
                    // preceded by a space.
                    backSpace = prnRSpaces[ver][objType[obj.type()]];

                    hashObject(obj, fver, outRef, md);
                }

                md.update("]".getBytes(""));
                break;
            case PdfObject.DICTIONARY:
                md.update("<<".getBytes(""));
                PdfDictionary objDict = (PdfDictionary) cObj;

                // Each entry is written as its key name followed by its value, in the order the
                // dictionary's entry set yields them.
                for (Map.Entry<PdfName, PdfObject> entry : objDict.getKeyValSet()) {

                    PdfName n = entry.getKey();
                    hashObject(n, fver, outRef, md);

                    PdfObject o = entry.getValue();
                    // Where the version's table marks a space before this value type, an empty
                    // array is fed.
                    if (prnLSpaces[ver][objType[o.type()]]) {
                        md.update(new byte[]{});
                    }

                    hashObject(o, fver, outRef, md);

                    // Only format version 0 puts CRLF between entries. Because backSpace becomes
                    // true after the first entry, every later entry in version 0 gets one.
                    if (backSpace && ver == 0) {
                        md.update("\r\n".getBytes(""));
                    }

                    backSpace = true;
                }
                md.update(">>".getBytes(""));
                break;
            case PdfObject.STREAM:
                // A stream is written as its dictionary, then "stream", CRLF, the raw stream
                // bytes, CRLF and "endstream".
                PdfStream objStm = (PdfStream) cObj;
                PdfDictionary objStmDict = new PdfDictionary();
                // The stream's entries are copied into a plain dictionary so they are written
                // through the DICTIONARY case.
                objStmDict.merge(objStm);
                hashObject(objStmDict, fver, outRef, md);
                md.update("stream\r\n".getBytes(""));
                md.update(objStm.getBytes());
                md.update("\r\nendstream".getBytes(""));
                break;
            case PdfObject.NULL:
                md.update("null".getBytes(""));
                break;
            case PdfObject.INDIRECT:
                // References are written only when outRef is true. Every call in this class passes
                // false, so references add nothing to the hash.
                if (outRef) {
                    PdfIndirectReference objRef = (PdfIndirectReference) cObj;
                    md.update(objRef.toString().getBytes(""));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start value of backSpace for each format version, indexed by ver.
     */
    private final static boolean firstSpaces[] = new boolean[]{false, true, false};

    /**
     * Maps PdfObject.type() to a column of the space tables, so type() must fall between 0 and 10.
     */
    private static final int objType[] = new int[]{0, 0, 1, 3, 4, 6, 7, 8, 5, 0, 9};

    /**
     * One row per format version and one column per mapped object type. A true entry allows a
     * space before an item of that type.
     */
    private static final boolean prnLSpaces[][] = new boolean[][]{
            {true, true, true, true, true, true, true, true, true, true},
            {true, true, true, false, false, true, true, true, true, true},
            {true, true, true, false, false, true, false, false, false, true}
    };

    /**
     * Same layout as prnLSpaces. A true entry allows a space after an item of that type, and is
     * carried into the next item's check through backSpace.
     */
    private static final boolean prnRSpaces[][] = new boolean[][]{
            {true, true, true, true, true, true, true, true, true, true},
            {true, true, true, false, true, true, true, true, true, true},
            {true, true, true, false, true, true, false, false, false, true}
    };

}
