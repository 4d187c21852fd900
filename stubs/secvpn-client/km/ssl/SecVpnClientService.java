// Stand-in for the secure VPN client app (package km.ssl), another program on the device: its service that
// answers "sec.vpn.service" with the ISecVpnService interface. The client is not rebuilt and opens no tunnel:
// it starts and stops, telling each change by the client's broadcasts, and reads the
// holder's id from the TF certificate card put in with insertCard (none in: the card read fails).
package km.ssl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sec.vpn.ICertService_TfInfo;
import sec.vpn.ISecVpnService;
import sec.vpn.SecVpnHandler;

public class SecVpnClientService extends Service {
    String card;
    boolean started;

    public void insertCard(String userId) {
        card = userId;
    }

    final ISecVpnService.Stub binder = new ISecVpnService.Stub() {
        @Override
        public boolean sv_isStarted() {
            return started;
        }

        @Override
        public void sv_setServerAddr(String host, String port) {
            // the tunnel's server: no tunnel is opened here
        }

        @Override
        public void sv_start() {
            started = true;
            sendBroadcast(new Intent(SecVpnHandler.ACTION_INTENT_STARTSERVER_SUCCESS));
            sendBroadcast(new Intent(SecVpnHandler.ACTION_INTENT_NETWORK_CONNECTED));
        }

        @Override
        public void sv_stop() {
            started = false;
            sendBroadcast(new Intent(SecVpnHandler.ACTION_INTENT_STOPSERVER_SUCCESS));
        }

        @Override
        public ICertService_TfInfo getTfInfo() {
            return card == null ? new ICertService_TfInfo("-1", null) : new ICertService_TfInfo("0", card);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
