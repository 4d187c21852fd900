// Stand-in for the vendored SM2 library (net.lanvevan.link.secure.crypto.sm2), absent from the tree: SM2 public-key encryption on BouncyCastle's curve arithmetic.
package net.lanvevan.link.secure.crypto.sm2;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encrypts a text for the sign-in server (login with encrypt_type sm2) with the server's SM2 public
 * key, the system property {@code link.sm2.publicKey} (hex of the uncompressed point 04|x|y); the
 * cipher text is hex of C1|C3|C2. Without the property there is no key and the call fails.
 */
public class LinkSM2 {
    static final BigInteger P = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    static final BigInteger A = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    static final BigInteger B = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
    static final BigInteger N = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    static final BigInteger GX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    static final BigInteger GY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    public static String encryptString(String text) {
        String key = System.getProperty("link.sm2.publicKey");
        if (key == null) throw new IllegalStateException("no SM2 public key (link.sm2.publicKey)");
        ECCurve curve = new ECCurve.Fp(P, A, B);
        ECPoint g = curve.createPoint(GX, GY);
        ECPoint pub = curve.decodePoint(Hex.decode(key));
        byte[] m = text.getBytes(StandardCharsets.UTF_8);
        SecureRandom random = new SecureRandom();
        while (true) {
            BigInteger k = new BigInteger(N.bitLength(), random).mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE);
            byte[] c1 = g.multiply(k).normalize().getEncoded(false);
            ECPoint s = pub.multiply(k).normalize();
            byte[] x2 = fixed(s.getAffineXCoord().toBigInteger()), y2 = fixed(s.getAffineYCoord().toBigInteger());
            byte[] t = kdf(concat(x2, y2), m.length);
            boolean zero = true;
            for (byte b : t) zero &= b == 0;
            if (zero) continue;
            byte[] c2 = new byte[m.length];
            for (int i = 0; i < m.length; i++) c2[i] = (byte) (m[i] ^ t[i]);
            byte[] c3 = sm3(concat(concat(x2, m), y2));
            return Hex.toHexString(concat(concat(c1, c3), c2));
        }
    }

    static byte[] kdf(byte[] z, int length) {
        byte[] out = new byte[length];
        for (int ct = 1, off = 0; off < length; ct++, off += 32) {
            byte[] h = sm3(concat(z, new byte[]{(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct}));
            System.arraycopy(h, 0, out, off, Math.min(32, length - off));
        }
        return out;
    }

    static byte[] sm3(byte[] in) {
        SM3Digest d = new SM3Digest();
        d.update(in, 0, in.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray(), out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
