// Stand-in for the NQ MDM app's AIDL interface ICardComplianceService, written as the AIDL
// compiler would generate it (binder proxy and stub).
package com.nq.mdm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICardComplianceService extends IInterface {
    boolean get3CardCompliance() throws RemoteException;

    abstract class Stub extends Binder implements ICardComplianceService {
        private static final String DESCRIPTOR = "com.nq.mdm.aidl.ICardComplianceService";
        static final int TRANSACTION_get3CardCompliance = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICardComplianceService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICardComplianceService) return (ICardComplianceService) local;
            return new ICardComplianceService() {
                @Override
                public boolean get3CardCompliance() throws RemoteException {
                    Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        obj.transact(TRANSACTION_get3CardCompliance, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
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
            if (code == TRANSACTION_get3CardCompliance) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = get3CardCompliance();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
