// Stand-in for the CR daemon app's AIDL interface IDaemonService, written as the AIDL compiler
// would generate it. The code only obtains the interface; it calls none of its methods.
package com.cr.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDaemonService extends IInterface {

    abstract class Stub extends Binder implements IDaemonService {
        private static final String DESCRIPTOR = "com.cr.communication.IDaemonService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDaemonService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDaemonService) return (IDaemonService) local;
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
