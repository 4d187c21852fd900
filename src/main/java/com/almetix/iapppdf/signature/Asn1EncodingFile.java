/*
 * Builds the two DER structures of an electronic seal signature. An instance from the
 * five-argument constructor serves getToSignData, which packs a version, the seal data read from
 * the stream, the date, code, property text, certificate and an algorithm identifier into one
 * SEQUENCE. An instance from the two-argument constructor serves getDatFileData, which nests that
 * encoded sequence and the signature bytes in an outer SEQUENCE. Each constructor leaves the other
 * one's fields null, so producing both structures takes two instances, the second built from the
 * first's output plus a signature.
 */
package com.almetix.iapppdf.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;

public class Asn1EncodingFile
{


    private InputStream sealIs;
    private byte[] sigCode;
    private byte[] cer;
    private String propertyPath;
    private String date;

    private byte[] signature = null;
    private byte[] toSignData;

    public Asn1EncodingFile(InputStream sealIs, byte[] sigCode,byte[] cer, String propertyPath, String date)
    {
        this.sealIs = sealIs;
        this.sigCode = sigCode;
        this.cer = cer;
        this.propertyPath = propertyPath;
        this.date = date;
    }

    public Asn1EncodingFile(byte[] toSignData, byte[] signature)
    {
        this.toSignData = toSignData;
        this.signature = signature;
    }

    /**
     * toSignData must hold one complete DER encoding, since it is parsed back into an ASN.1 object
     * before nesting; the signature is added as a BIT STRING with zero unused bits.
     */
    public byte[] getDatFileData() throws IOException
    {
        DEROutputStream der =null;
        ByteArrayOutputStream bos;
        try
        {
            bos = new ByteArrayOutputStream();																	//分配内存空间来保存密文数据
            der = new DEROutputStream(bos);//封装对象

            ASN1EncodableVector SES_Signature = new ASN1EncodableVector();															//分配容器
            ASN1Primitive asn1Primitive = ASN1Primitive.fromByteArray(toSignData);
            SES_Signature.add(asn1Primitive);
            SES_Signature.add(new DERBitString(signature, 0));														//添加需要保存的任意数据

            DERSequence derSequence = new DERSequence(SES_Signature);																//转换成LINK表
            der.writeObject(derSequence);																		//写入待传递或保存的数据（LINK表里包括TBS_Sign）

            der.flush();																						//刷新缓存
        }finally {
            // Closing the DER stream does not discard bos, whose bytes are still read below.
            der.close();
        }


        byte[] encodeData = bos.toByteArray();																	//如果需要保存文件，可把encodeData保存到文件

        return encodeData;
    }

    public byte[] getToSignData() throws IOException
    {
        DEROutputStream der =null;
        ByteArrayOutputStream bos;
        try {
            bos = new ByteArrayOutputStream();														//分配内存空间来保存密文数据
            der = new DEROutputStream(bos);//封装对象

            ASN1EncodableVector TBS_Sign = new ASN1EncodableVector();											//分配容器

            // Version number, fixed at 1.
            TBS_Sign.add(new DERInteger(1L));																//添加版本信息

            ASN1InputStream asn1in;
            asn1in= new ASN1InputStream(sealIs);
            // Only the first ASN.1 object in the seal stream is read; on an empty stream the
            // result is null and the element is left out, so every later element moves up one
            // position.
            ASN1Primitive esealInfo = asn1in.readObject();
            if(esealInfo!=null){
                TBS_Sign.add(esealInfo);																	//添加电子印章相关的数据

            }
            // Also closes sealIs, so the seal data can be read only once per instance.
            asn1in.close();
            // String.getBytes without a charset uses the platform default.
            byte[] time = date.getBytes();
            TBS_Sign.add(new DERBitString(time, 0));														//添加签童时间或电子印章的有效时间

            TBS_Sign.add(new DERBitString(sigCode, 0));														//添加电子印章的防伪码

            String propertyInfo = propertyPath;
            TBS_Sign.add(new DERIA5String(propertyInfo));								//添加电子印章属性信息摘要、算法标识等

            TBS_Sign.add(new DEROctetString(cer));															//添加电子印章持有人公钥证书BER编码

            // Fixed identifier string; it is not read from the certificate or the key.
            String signatureAlgorithm = "1.2.156.10197.1.501";
            TBS_Sign.add(new DERObjectIdentifier(signatureAlgorithm));					//添加电子印章持有人对该印章的数字签名算法标识


            DERSequence derSequence = new DERSequence(TBS_Sign);												//转换成LINK表
            der.writeObject(derSequence);																//写入待传递或保存的数据（LINK表里包括TBS_Sign）

            der.flush();																					//刷新缓存
        }
        finally {
            der.close();																					//关闭缓存
        }

        return bos.toByteArray();
    }
}
