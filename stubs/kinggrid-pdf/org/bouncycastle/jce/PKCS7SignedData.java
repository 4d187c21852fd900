// Stand-in for the KingGrid-modified BouncyCastle PKCS7SignedData (org.bouncycastle.jce), which the served bcprov no
// longer has: PKCS#7 signed data with a detached content. One side wraps a signature value made elsewhere (a key device,
// a PFX) with the signer's certificates; the other reads such data back, gives its signing certificate and verifies
// it against the content (RSA signatures, with or without signed attributes), on the served bcprov's ASN.1 classes.
package org.bouncycastle.jce;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class PKCS7SignedData {
    private final List<X509Certificate> certificates = new ArrayList<>();
    private final String digestName;
    private final ASN1ObjectIdentifier digestOid;
    private X509Certificate signingCertificate;
    private byte[] signatureValue;
    private ASN1Set signedAttributes;
    private MessageDigest digest;
    private Signature verifier;

    /** For wrapping a signature value made elsewhere; the first certificate is the signer's. */
    public PKCS7SignedData(Certificate[] certs, String hashAlgorithm)
            throws InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException {
        digestName = hashAlgorithm.toUpperCase().replace("-", "");
        digestOid = digestOid(digestName);
        for (Certificate c : certs)
            certificates.add((X509Certificate) c);
        if (certificates.isEmpty())
            throw new InvalidKeyException("no signer certificate");
        signingCertificate = certificates.get(0);
    }

    /** Reads PKCS#7 signed data (DER). */
    public PKCS7SignedData(byte[] encoded) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, java.io.IOException {
        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(encoded));
        if (!CMSObjectIdentifiers.signedData.equals(info.getContentType()))
            throw new InvalidKeyException("not PKCS#7 signed data");
        SignedData signed = SignedData.getInstance(info.getContent());
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        if (signed.getCertificates() != null)
            for (Enumeration<?> e = signed.getCertificates().getObjects(); e.hasMoreElements(); )
                certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
                        ((ASN1Encodable) e.nextElement()).toASN1Primitive().getEncoded(ASN1Encoding.DER))));
        if (signed.getSignerInfos().size() == 0)
            throw new InvalidKeyException("no signer");
        SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        digestOid = signer.getDigestAlgorithm().getAlgorithm();
        digestName = digestName(digestOid);
        signatureValue = signer.getEncryptedDigest().getOctets();
        signedAttributes = signer.getAuthenticatedAttributes();
        IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
        for (X509Certificate c : certificates)
            if (c.getSerialNumber().equals(id.getSerialNumber().getValue())
                    && X500Name.getInstance(c.getIssuerX500Principal().getEncoded()).equals(id.getName()))
                signingCertificate = c;
        if (signingCertificate == null)
            throw new InvalidKeyException("the signer's certificate is not included");
        digest = MessageDigest.getInstance(digestName);
        verifier = Signature.getInstance(digestName + "withRSA");
        verifier.initVerify(signingCertificate.getPublicKey());
    }

    /** The signed data around the signature value: the certificates and one signer without signed attributes. */
    public byte[] getEncoded(byte[] signature) {
        try {
            X509Certificate cert = signingCertificate;
            IssuerAndSerialNumber id = new IssuerAndSerialNumber(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber());
            AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(digestOid, DERNull.INSTANCE);
            SignerInfo signer = new SignerInfo(new SignerIdentifier(id), digestAlg, (ASN1Set) null,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(signature), null);
            ASN1EncodableVector certs = new ASN1EncodableVector();
            for (X509Certificate c : certificates)
                certs.add(ASN1Primitive.fromByteArray(c.getEncoded()));
            SignedData signed = new SignedData(new DERSet(digestAlg), new ContentInfo(CMSObjectIdentifiers.data, null),
                    new DERSet(certs), null, new DERSet(signer));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signed).getEncoded(ASN1Encoding.DER);
        } catch (java.io.IOException | CertificateEncodingException e) {
            return null;
        }
    }

    public X509Certificate getSigningCertificate() {
        return signingCertificate;
    }

    /** Feeds the signed content. */
    public void update(byte[] buf, int off, int len) throws SignatureException {
        digest.update(buf, off, len);
        verifier.update(buf, off, len);
    }

    public boolean verify() throws SignatureException {
        if (signedAttributes == null)
            return verifier.verify(signatureValue);
        byte[] contentDigest = digest.digest();
        boolean digestMatches = false;
        for (Enumeration<?> e = signedAttributes.getObjects(); e.hasMoreElements(); ) {
            Attribute a = Attribute.getInstance(e.nextElement());
            if (CMSAttributes.messageDigest.equals(a.getAttrType()))
                digestMatches = Arrays.equals(contentDigest, ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets());
        }
        if (!digestMatches)
            return false;
        try {
            verifier.initVerify(signingCertificate.getPublicKey());
            verifier.update(signedAttributes.getEncoded(ASN1Encoding.DER));
        } catch (InvalidKeyException | java.io.IOException e) {
            throw new SignatureException(e);
        }
        return verifier.verify(signatureValue);
    }

    private static ASN1ObjectIdentifier digestOid(String name) throws NoSuchAlgorithmException {
        switch (name) {
            case "SHA1":
                return OIWObjectIdentifiers.idSHA1;
            case "SHA256":
                return NISTObjectIdentifiers.id_sha256;
            case "MD5":
                return PKCSObjectIdentifiers.md5;
            default:
                throw new NoSuchAlgorithmException(name);
        }
    }

    private static String digestName(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        if (OIWObjectIdentifiers.idSHA1.equals(oid))
            return "SHA1";
        if (NISTObjectIdentifiers.id_sha256.equals(oid))
            return "SHA256";
        if (PKCSObjectIdentifiers.md5.equals(oid))
            return "MD5";
        throw new NoSuchAlgorithmException(oid.getId());
    }
}
