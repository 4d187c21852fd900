package sec.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The secure VPN client's service (AIDL, as the AIDL compiler generates it): start and stop the
 * tunnel, set its server, and read the TF certificate card.
 */
public interface ISecVpnService extends IInterface {
    boolean sv_isStarted() throws RemoteException;

    void sv_setServerAddr(String host, String port) throws RemoteException;

    void sv_start() throws RemoteException;

    void sv_stop() throws RemoteException;

    ICertService_TfInfo getTfInfo() throws RemoteException;

    abstract class Stub extends Binder implements ISecVpnService {
        private static final String DESCRIPTOR = "sec.vpn.ISecVpnService";
        static final int TRANSACTION_sv_isStarted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sv_setServerAddr = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sv_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sv_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getTfInfo = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecVpnService asInterface(final IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecVpnService) return (ISecVpnService) local;
            return new ISecVpnService() {
                private Parcel call(int code, String host, String port) throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (code == TRANSACTION_sv_setServerAddr) {
                            data.writeString(host);
                            data.writeString(port);
                        }
                        obj.transact(code, data, reply, 0);
                        reply.readException();
                        return reply;
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public boolean sv_isStarted() throws RemoteException {
                    Parcel reply = call(TRANSACTION_sv_isStarted, null, null);
                    boolean started = reply.readInt() != 0;
                    reply.recycle();
                    return started;
                }

                @Override
                public void sv_setServerAddr(String host, String port) throws RemoteException {
                    call(TRANSACTION_sv_setServerAddr, host, port).recycle();
                }

                @Override
                public void sv_start() throws RemoteException {
                    call(TRANSACTION_sv_start, null, null).recycle();
                }

                @Override
                public void sv_stop() throws RemoteException {
                    call(TRANSACTION_sv_stop, null, null).recycle();
                }

                @Override
                public ICertService_TfInfo getTfInfo() throws RemoteException {
                    Parcel reply = call(TRANSACTION_getTfInfo, null, null);
                    ICertService_TfInfo info = reply.readInt() != 0 ? ICertService_TfInfo.CREATOR.createFromParcel(reply) : null;
                    reply.recycle();
                    return info;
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
            if (code < TRANSACTION_sv_isStarted || code > TRANSACTION_getTfInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_sv_isStarted) {
                boolean started = sv_isStarted();
                reply.writeNoException();
                reply.writeInt(started ? 1 : 0);
            } else if (code == TRANSACTION_getTfInfo) {
                ICertService_TfInfo info = getTfInfo();
                reply.writeNoException();
                reply.writeInt(info != null ? 1 : 0);
                if (info != null) info.writeToParcel(reply, 0);
            } else {
                if (code == TRANSACTION_sv_setServerAddr) sv_setServerAddr(data.readString(), data.readString());
                else if (code == TRANSACTION_sv_start) sv_start();
                else sv_stop();
                reply.writeNoException();
            }
            return true;
        }
    }
}
