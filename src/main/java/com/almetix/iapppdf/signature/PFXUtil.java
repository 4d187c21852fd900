/*
 * Process-wide holder of one PKCS#12 file path and password, used to check the password, read the
 * signer certificate and subject, and sign data. setPFXInfo must be called first. The certificate,
 * subject and signing methods each reopen the file from the stored path and load a fresh KeyStore,
 * and they return null when path or password is unset. Key and certificate always come from the
 * last alias the store lists. signP1 returns the raw signature; signP7 wraps the same kind of
 * signature with the certificate chain in PKCS#7.
 */
package com.almetix.iapppdf.signature;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.PKCS7SignedData;

public class PFXUtil
{
	private final static String TAG = "PFXUtil";
	private static PFXUtil pfxUtil = null;

	private String pfx_path;
	private String pfx_pwd;

	private PFXUtil()
	{

	}

	/**
	 * Lazily created single instance; all callers share the stored path and password.
	 */
	public static PFXUtil getInstance()
	{
		if (pfxUtil == null) {
			pfxUtil = new PFXUtil();
		}
		return pfxUtil;
	}

	/**
	 * Stores path and password even when verification fails, so later calls still use them.
	 * Returns verifyPassword's code, which is 0 on success, or 304 when the file cannot be opened.
	 */
	public int setPFXInfo(String path, String password) {
		this.pfx_path = path;
		this.pfx_pwd = password;


		try {
			return verifyPassword(new FileInputStream(pfx_path), pfx_pwd);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return 304;
	}

    public String getPfxPassword()
    {
        return pfx_pwd;
    }

	/**
	 * DER encoding of the first certificate in the chain of the last alias; null on unset settings
	 * or on any exception.
	 */
	public byte[] getCert(){
		if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd))
			return null;

		try {
			KeyStore ks = loadKeyStore(new FileInputStream(pfx_path), pfx_pwd);
			if (ks != null) {
				String keyAlias = loadKeyAlias(ks);
				X509Certificate cert = (X509Certificate) ks.getCertificateChain(keyAlias)[0];
				return cert.getEncoded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Same steps and result as getCert.
     */
    public byte[] getX509Cert(){
        if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd))
            return null;

        try {
            KeyStore ks = loadKeyStore(new FileInputStream(pfx_path), pfx_pwd);
            if (ks != null) {
                String keyAlias = loadKeyAlias(ks);
                X509Certificate cert = (X509Certificate) ks.getCertificateChain(keyAlias)[0];
                return cert.getEncoded();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
	
	/**
	 * Signs with SHA1 and the algorithm of the private key, then wraps the raw
	 * signature in PKCS#7. Returns null on any failure, which is only logged.
	 */
	public byte[] signP7(byte[] src_data)
	{
		if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd))
			return null;
		byte[] sign_result = null;
		try
		{
			KeyStore ks = loadKeyStore(new FileInputStream(pfx_path), pfx_pwd);
			if (ks != null)
			{
				String keyAlias = loadKeyAlias(ks);
				// The whole chain is kept because parseP1ToP7 embeds it in the PKCS#7 structure.
				Certificate[] certs = ks.getCertificateChain(keyAlias);
				X509Certificate keyCert = (X509Certificate) certs[0];
				PrivateKey prikey = (PrivateKey) ks.getKey(keyAlias, pfx_pwd.toCharArray());
				String keyAlg = prikey.getAlgorithm();
				// An RSA key gives SHA1withRSA, and an EC key gives SHA1withECDSA.
				String SIG_ALG = "SHA1with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg);
				try {
					Signature signature = Signature.getInstance(SIG_ALG);
					signature.initSign(prikey);
					signature.update(src_data);
					byte[] p1_data = signature.sign();//签名
					//处理p1数据
					sign_result = parseP1ToP7(certs, p1_data);
				} catch (InvalidKeyException e) {
					Log.e(TAG, ""+e.toString());
				} catch (NoSuchAlgorithmException e) {
					Log.e(TAG, ""+ e.toString());
				} catch (SignatureException e) {
					Log.e(TAG, ""+ e.toString());
				}
			}

		} catch (KeyStoreException e) {
			Log.e(TAG, ""+ e.toString());
		} catch (Exception e) {
			Log.e(TAG, ""+ e.toString());
		}
		return sign_result;
	}

	public byte[] signP1(byte[] src_data)
	{
		if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd))
			return null;
		byte[] sign_result = null;
		try
		{
			KeyStore ks = loadKeyStore(new FileInputStream(pfx_path), pfx_pwd);
			if (ks != null)
			{
				String keyAlias = loadKeyAlias(ks);
				X509Certificate keyCert = (X509Certificate) ks.getCertificateChain(keyAlias)[0];
				PrivateKey prikey = (PrivateKey) ks.getKey(keyAlias, pfx_pwd.toCharArray());
				String keyAlg = prikey.getAlgorithm();
				// Same algorithm choice as signP7; the result is returned as signed, without any
				// wrapping.
				String SIG_ALG = "SHA1with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg);
				try {
					Signature signature = Signature.getInstance(SIG_ALG);
					signature.initSign(prikey);
					signature.update(src_data);
					byte[] p1_data = signature.sign();//签名
					sign_result = p1_data;
				} catch (InvalidKeyException e) {
					Log.e(TAG, ""+e.toString());
				} catch (NoSuchAlgorithmException e) {
					Log.e(TAG, ""+ e.toString());
				} catch (SignatureException e) {
					Log.e(TAG, ""+ e.toString());
				}
			}

		} catch (KeyStoreException e) {
			Log.e(TAG, ""+ e.toString());
		} catch (Exception e) {
			Log.e(TAG, ""+ e.toString());
		}
		return sign_result;
	}

	/**
	 * 将p1强制转换成p7格式数据
	 */
	private byte[] parseP1ToP7(Certificate[] certs, byte[] p1_data)
	{
		// The raw signature is copied into a new array of equal length and handed to the PKCS#7
		// encoder with the chain and SHA1 as digest name; any listed exception is logged and gives
		// null.
		if (p1_data==null)
			return null;
		try {
			PKCS7SignedData pkcs7tool = new PKCS7SignedData(certs, "SHA1");
			byte[] digest = new byte[p1_data.length];
			System.arraycopy(p1_data, 0, digest, 0, digest.length);
			return pkcs7tool.getEncoded(digest);
		} catch (SecurityException e) {
			Log.e(TAG, "SecurityException:"+e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException:"+e.toString());
		} catch (InvalidKeyException e) {
			Log.e(TAG, "InvalidKeyException:"+ e.toString());
		} catch (NoSuchProviderException e) {
			Log.e(TAG, "NoSuchProviderException:"+e.toString());
		}
		return null;

	}

	/**
	 * 加载pfx文件为KeyStore，出错时只记录日志
	 *
	 * @param pfxStream  pfx文件
	 * @param pfxPassword  证书密码
	 */

	private KeyStore loadKeyStore(InputStream pfxStream, String pfxPassword) {
		// A non-null result does not mean loading succeeded: when load throws, the store object is
		// still returned after logging.
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("PKCS12");
		} catch (KeyStoreException e) {
			Log.e(TAG, "不能正确解析pfx文件! ");
		}
		try {

			ks.load(pfxStream, pfxPassword.toCharArray());
		} catch (CertificateException e) {
			Log.e(TAG, " 证书格式问题! ");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, " 算法不支持! ");
		} catch (FileNotFoundException e) {
			Log.e(TAG, " pfx文件没找到 ");
		} catch (IOException e) {
			Log.e(TAG, " 读取pfx有误! ");
		}
		return ks;
	}

	/**
	 * Result codes: 0 loaded, 305 no PKCS12 support, 302 certificate error, 303 unsupported
	 * algorithm, 304 file not found, 301 any other read error, which the log attributes to a wrong
	 * password.
	 */
	public int verifyPassword(InputStream pfxStream, String pfxPassword) {
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("PKCS12");
		} catch (KeyStoreException e) {
			Log.e(TAG, "不能正确解析pfx文件! ");
			return 305;
		}
		try {

			ks.load(pfxStream, pfxPassword.toCharArray());
		} catch (CertificateException e) {
			Log.e(TAG, " 证书格式问题! ");
			return 302;
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, " 算法不支持! ");
			return 303;
		} catch (FileNotFoundException e) {
			Log.e(TAG, " pfx文件没找到 ");
			return 304;
		} catch (IOException e) {
			Log.e(TAG, " 读取pfx有误!（密码不正确）");
			return 301;
		}
		return 0;
	}

	private String loadKeyAlias(KeyStore ks) {
		// Iterates to the end so the last alias wins; with one entry that is the key entry, and
		// with none the result stays empty.
		String keyAlias = "";
		try {

			Enumeration<String> enums = ks.aliases();
			while (enums.hasMoreElements()) {
				keyAlias = enums.nextElement();

			}

		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return keyAlias;
	}

	public String getSubjectNameByPfx() {

		Log.d(TAG, "====getSubjectNameByPfx");
		// Only null is rejected here; empty strings go on to the load attempt.
		if (pfx_path == null || pfx_pwd == null)
			return null;

		// Stays empty when loading or reading the certificate fails, so failure returns "" rather
		// than null.
		String subject = "";

		try {
			KeyStore ks = loadKeyStore(new FileInputStream(pfx_path), pfx_pwd);
			if (ks != null) {
				String keyAlias = loadKeyAlias(ks);
				Certificate certificate = ks.getCertificate(keyAlias);
				X509Certificate x509Certificate = (X509Certificate) certificate;
				subject = x509Certificate.getSubjectDN().getName();
				Log.d(TAG, "====getSubjectNameByPfx : " + subject);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return subject;
	}
}
