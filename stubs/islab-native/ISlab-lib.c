/*
 * Stand-in for the message encryption SDK's native library libISlab-lib, which can't be had. Each native
 * method of org.cyletra.islab.islabv13.nativeInterface.NativeMethod is handed to the static method of the
 * same name and signature in ISlabLib (beside this file, in the same package), which does the work.
 * Built by pom.xml into target/native/libISlab-lib.so, the folder the tests' java.library.path names.
 */
#include <jni.h>
#include <stdarg.h>

static jobject call(JNIEnv *env, const char *name, const char *sig, ...) {
    /* FindClass from a native method uses that method's class loader, so this is NativeMethod's ISlabLib. */
    jclass lib = (*env)->FindClass(env, "org/cyletra/islab/islabv13/nativeInterface/ISlabLib");
    if (lib == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, lib, name, sig);
    if (method == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallStaticObjectMethodV(env, lib, method, args);
    va_end(args);
    return result;
}

#define M "Lorg/cyletra/islab/islabv13/model/"
#define NATIVE(name) JNIEXPORT jobject JNICALL Java_org_cyletra_islab_islabv13_nativeInterface_NativeMethod_##name

NATIVE(generateKeyPair)(JNIEnv *e, jclass c) { return call(e, "generateKeyPair", "()[B"); }
NATIVE(accountMessagePrehandle)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "accountMessagePrehandle", "([B" M "KeyInfo;)[B", a, b); }
NATIVE(accountMessageHandle)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "accountMessageHandle", "(" M "KeyInfo;[B)[B", a, b); }
NATIVE(channelSessionPrehandle)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "channelSessionPrehandle", "(" M "KeyInfo;" M "ChannelUserInfo;)" M "ChannelInfo;", a, b); }
NATIVE(channelSessionHandle)(JNIEnv *e, jclass c, jobject a, jobject b, jobject d) { return call(e, "channelSessionHandle", "(" M "KeyInfo;[B[B)[B", a, b, d); }
NATIVE(p2pMessageEncrypt)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "p2pMessageEncrypt", "(" M "P2PKeyInfo;[B)" M "DataInfo;", a, b); }
NATIVE(p2pMessageDecrypt)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "p2pMessageDecrypt", "(" M "P2PKeyInfo;[B)[B", a, b); }
NATIVE(encryptGroupMessage)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "encryptGroupMessage", "([B[B)[B", a, b); }
NATIVE(decryptGroupMessage)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "decryptGroupMessage", "([B[B)[B", a, b); }
NATIVE(generateGroupKey)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "generateGroupKey", "([B[B)[B", a, b); }
NATIVE(symmetricEncryption)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "symmetricEncryption", "([B[B)[B", a, b); }
NATIVE(symmetricDecryption)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "symmetricDecryption", "([B[B)[B", a, b); }
NATIVE(generateSignature)(JNIEnv *e, jclass c, jobject a, jobject b) { return call(e, "generateSignature", "([B[B)[B", a, b); }
NATIVE(generateHash)(JNIEnv *e, jclass c, jobject a) { return call(e, "generateHash", "([B)[B", a); }
NATIVE(generateRandomNumber)(JNIEnv *e, jclass c, jint n) { return call(e, "generateRandomNumber", "(I)[B", n); }
