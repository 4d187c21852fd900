// Stand-in for the Koal SSL VPN client's KoalClientHandler: the VPN client app is not rebuilt.
// It counts as installed when the system property "koal.identity" (the certificate identity it
// would report) is set; binding then succeeds. Each call is logged (tag "KoalStandIn").
package koal.ssl;

import android.util.Log;

public class KoalClientHandler {
    private static final String TAG = "KoalStandIn";
    private static final KoalClientHandler INSTANCE = new KoalClientHandler();
    private boolean bound, started;

    public static KoalClientHandler getInstance() {
        return INSTANCE;
    }

    private static String identity() {
        return System.getProperty("koal.identity");
    }

    public void checkServiceBind() {
        bound = identity() != null;
        Log.i(TAG, "bind " + (bound ? "ok" : "failed: no client"));
    }

    public void checkServiceBindSuccess() {
        if (!bound) throw new IllegalStateException("Koal client service not bound");
    }

    public boolean tryStartProcess() {
        Log.i(TAG, "tryStartProcess");
        return false;
    }

    public boolean isStartedService() {
        return started;
    }

    public void startService() {
        checkServiceBindSuccess();
        started = true;
        Log.i(TAG, "startService");
    }

    public String getIdentity() {
        return bound ? identity() : null;
    }
}
