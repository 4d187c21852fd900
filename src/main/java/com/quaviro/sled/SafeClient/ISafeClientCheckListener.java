package com.quaviro.sled.SafeClient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the security client's check (AIDL interface, written as the AIDL compiler generates it):
 * the client reports that it starts connecting, its progress, whether the app may run, and the result.
 */
public interface ISafeClientCheckListener extends IInterface {
    void onStartConnect() throws RemoteException;

    void onProgressUpdate() throws RemoteException;

    void onReady(boolean enable, int errorCode, String errorMsg) throws RemoteException;

    void onResult(boolean enable, int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISafeClientCheckListener {
        private static final String DESCRIPTOR = "com.quaviro.sled.SafeClient.ISafeClientCheckListener";
        static final int TRANSACTION_onStartConnect = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgressUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onReady = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISafeClientCheckListener asInterface(final IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISafeClientCheckListener) return (ISafeClientCheckListener) local;
            return new ISafeClientCheckListener() {
                private void call(int code, boolean withState, boolean enable, int errorCode, String errorMsg) throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (withState) {
                            data.writeInt(enable ? 1 : 0);
                            data.writeInt(errorCode);
                            data.writeString(errorMsg);
                        }
                        obj.transact(code, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public void onStartConnect() throws RemoteException {
                    call(TRANSACTION_onStartConnect, false, false, 0, null);
                }

                @Override
                public void onProgressUpdate() throws RemoteException {
                    call(TRANSACTION_onProgressUpdate, false, false, 0, null);
                }

                @Override
                public void onReady(boolean enable, int errorCode, String errorMsg) throws RemoteException {
                    call(TRANSACTION_onReady, true, enable, errorCode, errorMsg);
                }

                @Override
                public void onResult(boolean enable, int errorCode, String errorMsg) throws RemoteException {
                    call(TRANSACTION_onResult, true, enable, errorCode, errorMsg);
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
            if (code < TRANSACTION_onStartConnect || code > TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onStartConnect) {
                onStartConnect();
            } else if (code == TRANSACTION_onProgressUpdate) {
                onProgressUpdate();
            } else {
                boolean enable = data.readInt() != 0;
                int errorCode = data.readInt();
                String errorMsg = data.readString();
                if (code == TRANSACTION_onReady) {
                    onReady(enable, errorCode, errorMsg);
                } else {
                    onResult(enable, errorCode, errorMsg);
                }
            }
            reply.writeNoException();
            return true;
        }
    }
}
