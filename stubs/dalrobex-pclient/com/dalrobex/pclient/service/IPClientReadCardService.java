// Stand-in for the AIDL interface of the police client (PClient) app's Bluetooth ID card reader
// service, written as the AIDL compiler would generate it (binder proxy and stub). The app itself is
// not rebuilt, so no service answers the bind and the reader counts as absent.
package com.dalrobex.pclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPClientReadCardService extends IInterface {
    void start() throws RemoteException;

    void search() throws RemoteException;

    void openBluetooth() throws RemoteException;

    void closeBluetooth() throws RemoteException;

    boolean isEnabledBluetooth() throws RemoteException;

    int connectCardDevice() throws RemoteException;

    IDCardInformation readCardInfo() throws RemoteException;

    int sleepDevice() throws RemoteException;

    int weakDevice() throws RemoteException;

    void closeDevice() throws RemoteException;

    abstract class Stub extends Binder implements IPClientReadCardService {
        private static final String DESCRIPTOR = "com.dalrobex.pclient.service.IPClientReadCardService";
        static final String[] METHODS = {"start", "search", "openBluetooth", "closeBluetooth", "isEnabledBluetooth",
                "connectCardDevice", "readCardInfo", "sleepDevice", "weakDevice", "closeDevice"};

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPClientReadCardService asInterface(final IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPClientReadCardService) return (IPClientReadCardService) local;
            return new IPClientReadCardService() {
                private Object call(String method) throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        obj.transact(IBinder.FIRST_CALL_TRANSACTION + java.util.Arrays.asList(METHODS).indexOf(method), data, reply, 0);
                        reply.readException();
                        return reply.readValue(IDCardInformation.class.getClassLoader());
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                public void start() throws RemoteException { call("start"); }
                public void search() throws RemoteException { call("search"); }
                public void openBluetooth() throws RemoteException { call("openBluetooth"); }
                public void closeBluetooth() throws RemoteException { call("closeBluetooth"); }
                public boolean isEnabledBluetooth() throws RemoteException { return (Boolean) call("isEnabledBluetooth"); }
                public int connectCardDevice() throws RemoteException { return (Integer) call("connectCardDevice"); }
                public IDCardInformation readCardInfo() throws RemoteException { return (IDCardInformation) call("readCardInfo"); }
                public int sleepDevice() throws RemoteException { return (Integer) call("sleepDevice"); }
                public int weakDevice() throws RemoteException { return (Integer) call("weakDevice"); }
                public void closeDevice() throws RemoteException { call("closeDevice"); }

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
            int index = code - IBinder.FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS.length) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            Object result = null;
            switch (METHODS[index]) {
                case "start": start(); break;
                case "search": search(); break;
                case "openBluetooth": openBluetooth(); break;
                case "closeBluetooth": closeBluetooth(); break;
                case "isEnabledBluetooth": result = isEnabledBluetooth(); break;
                case "connectCardDevice": result = connectCardDevice(); break;
                case "readCardInfo": result = readCardInfo(); break;
                case "sleepDevice": result = sleepDevice(); break;
                case "weakDevice": result = weakDevice(); break;
                default: closeDevice();
            }
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }
    }
}
