package com.quaviro.sled.SafeClient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The security client that a plugin serves over a binder (AIDL interface, written as the AIDL compiler
 * generates it): it starts the client, checks whether an app may run, and follows the login state.
 */
public interface ISafeClient extends IInterface {
    void startSafeClient(int connectType, String newsUrl) throws RemoteException;

    void registerReceiver() throws RemoteException;

    void Logout() throws RemoteException;

    void unregisterReceiver() throws RemoteException;

    void checkEnable(int iD, String account, ISafeClientCheckListener listener) throws RemoteException;

    String getHomePage() throws RemoteException;

    abstract class Stub extends Binder implements ISafeClient {
        private static final String DESCRIPTOR = "com.quaviro.sled.SafeClient.ISafeClient";
        static final int TRANSACTION_startSafeClient = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerReceiver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_Logout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterReceiver = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkEnable = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getHomePage = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISafeClient asInterface(final IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISafeClient) return (ISafeClient) local;
            return new ISafeClient() {
                /** Sends one call; the reply holds the exception state and, for getHomePage, a string. */
                private String call(int code, Integer number, String text, IInterface listener) throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (number != null) {
                            data.writeInt(number);
                            data.writeString(text);
                        }
                        if (code == TRANSACTION_checkEnable) {
                            data.writeStrongBinder(listener == null ? null : listener.asBinder());
                        }
                        obj.transact(code, data, reply, 0);
                        reply.readException();
                        return code == TRANSACTION_getHomePage ? reply.readString() : null;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public void startSafeClient(int connectType, String newsUrl) throws RemoteException {
                    call(TRANSACTION_startSafeClient, connectType, newsUrl, null);
                }

                @Override
                public void registerReceiver() throws RemoteException {
                    call(TRANSACTION_registerReceiver, null, null, null);
                }

                @Override
                public void Logout() throws RemoteException {
                    call(TRANSACTION_Logout, null, null, null);
                }

                @Override
                public void unregisterReceiver() throws RemoteException {
                    call(TRANSACTION_unregisterReceiver, null, null, null);
                }

                @Override
                public void checkEnable(int iD, String account, ISafeClientCheckListener listener) throws RemoteException {
                    call(TRANSACTION_checkEnable, iD, account, listener);
                }

                @Override
                public String getHomePage() throws RemoteException {
                    return call(TRANSACTION_getHomePage, null, null, null);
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
            if (code < TRANSACTION_startSafeClient || code > TRANSACTION_getHomePage) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String homePage = null;
            switch (code) {
                case TRANSACTION_startSafeClient:
                    startSafeClient(data.readInt(), data.readString());
                    break;
                case TRANSACTION_registerReceiver:
                    registerReceiver();
                    break;
                case TRANSACTION_Logout:
                    Logout();
                    break;
                case TRANSACTION_unregisterReceiver:
                    unregisterReceiver();
                    break;
                case TRANSACTION_checkEnable:
                    checkEnable(data.readInt(), data.readString(), ISafeClientCheckListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    homePage = getHomePage();
            }
            reply.writeNoException();
            if (code == TRANSACTION_getHomePage) {
                reply.writeString(homePage);
            }
            return true;
        }
    }
}
