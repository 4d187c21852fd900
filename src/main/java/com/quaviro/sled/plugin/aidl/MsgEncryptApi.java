package com.quaviro.sled.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The message encryptor plugin's interface (AIDL): encrypts and decrypts one-to-one message bytes for
 * a conversation partner.
 */
public interface MsgEncryptApi extends IInterface {
    byte[] p2pEncrypt(String talkWithId, byte[] input) throws RemoteException;

    byte[] p2pDecrypt(String talkWithId, byte[] input) throws RemoteException;

    abstract class Stub extends Binder implements MsgEncryptApi {
        private static final String DESCRIPTOR = "com.quaviro.sled.plugin.aidl.MsgEncryptApi";
        static final int TRANSACTION_p2pEncrypt = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_p2pDecrypt = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MsgEncryptApi asInterface(final IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MsgEncryptApi) return (MsgEncryptApi) local;
            return new MsgEncryptApi() {
                private byte[] call(int code, String talkWithId, byte[] input) throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(talkWithId);
                        data.writeByteArray(input);
                        obj.transact(code, data, reply, 0);
                        reply.readException();
                        return reply.createByteArray();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public byte[] p2pEncrypt(String talkWithId, byte[] input) throws RemoteException {
                    return call(TRANSACTION_p2pEncrypt, talkWithId, input);
                }

                @Override
                public byte[] p2pDecrypt(String talkWithId, byte[] input) throws RemoteException {
                    return call(TRANSACTION_p2pDecrypt, talkWithId, input);
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_p2pEncrypt && code != TRANSACTION_p2pDecrypt) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String talkWithId = data.readString();
            byte[] input = data.createByteArray();
            byte[] result = code == TRANSACTION_p2pEncrypt ? p2pEncrypt(talkWithId, input) : p2pDecrypt(talkWithId, input);
            reply.writeNoException();
            reply.writeByteArray(result);
            return true;
        }
    }
}
