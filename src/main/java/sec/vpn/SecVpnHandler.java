/*
 * Connects the app to services of an external client app over Android IPC and reports their
 * progress. getInstance creates one instance, which registers a broadcast receiver for the
 * client's status actions and binds two remote services. Their proxies arrive asynchronously
 * through the ServiceConnection callbacks. Received broadcasts become log messages posted to a
 * main-thread Handler, and a network-connected broadcast also signals a lock condition.
 * checkIsEnabled relies on that condition to wait, step by step, until the client is installed,
 * bound, started and returns valid getTfInfo data.
 */
package sec.vpn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.cr.communication.IDaemonService;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SecVpnHandler{
    
    /**
     * Broadcast actions the client app sends about its server, tunnel, network and carrier state;
     * init registers a filter for all of them except ACTION_INTENT_UPGRADE.
     */
    public static final String ACTION_INTENT_STARTSERVER_INPROC = "koal.ssl.broadcast.startserver.inproc";
    public static final String ACTION_INTENT_STARTSERVER_SUCCESS = "koal.ssl.broadcast.startserver.success";
    public static final String ACTION_INTENT_STARTSERVER_FAILURE = "koal.ssl.broadcast.startserver.failure";
    public static final String ACTION_INTENT_DOWNLOADCFG_SUCCESS = "koal.ssl.broadcast.downloadcfg.success";
    public static final String ACTION_INTENT_STOPSERVER_SUCCESS = "koal.ssl.broadcast.stopserver.success";
    public static final String ACTION_INTENT_UPGRADE = "koal.ssl.broadcast.upgrade";
    public static final String ACTION_INTENT_NETWORK_CONNECTED = "koal.ssl.broadcast.network.connected";
    public static final String ACTION_INTENT_NETWORK_DISCONNECTED = "koal.ssl.broadcast.network.disconnected";
    public static final String ACTION_INTENT_TUNNEL_CONNECTED = "koal.ssl.broadcast.tunnel.connected";
    public static final String ACTION_INTENT_TUNNEL_FAILURE = "koal.ssl.broadcast.tunnel.failure";
    public static final String ACTION_INTENT_TUNNEL_FAILURE_AUTH = "koal.ssl.broadcast.tunnel.failure.auth";
    public static final String ACTION_INTENT_CHECKCARRIERS_SUCCESS = "com.cr.communication.broadcast.checkcarriers.success";
    public static final String ACTION_INTENT_CHECKCARRIERS_FAILURE = "com.cr.communication.broadcast.checkcarriers.failure";
    
    /**
     * Extra key holding a broadcast's text payload; ServiceMon reads it for every action but
     * forwards it only for the in-progress and upgrade actions.
     */
    public static final String ACTION_INTENT_DATA = "data";

    /**
     * Action that checkServiceBind resolves through the package manager to find the daemon
     * service's concrete component.
     */
    public static final String DAEMON_SERVICE_ACTION_NAME = "com.cr.communication.DaemonService";

    /**
     * Action of the client's service, which checkServiceBind binds inside a fixed package.
     */
    private static String SEC_VPN_SERVICE_ACTION_NAME = "sec.vpn.service";

    /**
     * Bundle key under which handleMessage stores the text and the Handler reads it back.
     */
    private static final String MSG_KEY = "data";
    private static final int MSG_SHOWLOG = 1;
    private static final int MSG_UPGRADE = 2;

    /**
     * Process-wide singleton, created once by getInstance and never cleared, not even by destroy.
     */
    private static SecVpnHandler instance;

    private ServiceMon srvMonitor = null; // ServiceMon监听虚拟专网广播消息，该对象在init函数中被注册

    /**
     * Remote proxies set by the connection callbacks below. Each is null until its service
     * connects and again after it disconnects, so callers must check or wait before use.
     */
    private IDaemonService daemonService = null;
    private ISecVpnService secVpnService = null;

    /**
     * Guards condition, which a network-connected broadcast signals to wake threads blocked in
     * lockWait.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition=lock.newCondition();

    /**
     * These callbacks run after bindService has returned, so the proxy appears some time after
     * checkServiceBind, not during it.
     */
    private ServiceConnection secVpnServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            secVpnService = ISecVpnService.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name){
            secVpnService = null;
        }
    };

    private ServiceConnection daemonServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            daemonService = IDaemonService.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name){
            daemonService = null;
        }
    };

    /**
     * Bound to the main looper, so logging runs on the main thread whatever thread posts the
     * message; only MSG_SHOWLOG messages are acted on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            String data = msg.getData().getString(MSG_KEY); // 获取msg信息
            if(msg.what == MSG_SHOWLOG){ // 根据msg.what段判断做什么处理
                LogPrint.warning(data);
            }
        }
    };

    protected Context context;

    /**
     * Private, so the only instance comes from getInstance; the stored context is used for
     * receiver registration and service binding.
     */
    private SecVpnHandler(Context context){
        this.context = context;
    }

    /**
     * Builds and initializes the singleton on the first call using that call's context; later
     * contexts are ignored. Every call then rebinds any service whose proxy is still null. Binding
     * completes asynchronously, so the returned instance may not have its services yet.
     */
    public static SecVpnHandler getInstance(Context context){
        if (instance == null) {
        	instance = new SecVpnHandler(context);
        	instance.init();
        }
        instance.checkServiceBind();
        return instance;
    }

    /**
     * Registers ServiceMon for the client's status actions; getInstance calls this once, and
     * destroy undoes the registration.
     */
    public void init(){
        srvMonitor = new ServiceMon();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INTENT_STARTSERVER_INPROC);
        filter.addAction(ACTION_INTENT_STARTSERVER_SUCCESS);
        filter.addAction(ACTION_INTENT_STARTSERVER_FAILURE);
        filter.addAction(ACTION_INTENT_DOWNLOADCFG_SUCCESS);
        filter.addAction(ACTION_INTENT_STOPSERVER_SUCCESS);
        filter.addAction(ACTION_INTENT_NETWORK_CONNECTED);
        filter.addAction(ACTION_INTENT_NETWORK_DISCONNECTED);
        filter.addAction(ACTION_INTENT_TUNNEL_CONNECTED);
        filter.addAction(ACTION_INTENT_TUNNEL_FAILURE);
        filter.addAction(ACTION_INTENT_TUNNEL_FAILURE_AUTH);
        filter.addAction(ACTION_INTENT_CHECKCARRIERS_SUCCESS);
        filter.addAction(ACTION_INTENT_CHECKCARRIERS_FAILURE);

        context.registerReceiver(srvMonitor, filter); // 在此注册BroadcastReceiver，拦截广播消息
    }
    
    /**
     * Undoes init and the bindings from checkServiceBind by unregistering the receiver and
     * unbinding both service connections.
     */
    protected void destroy(){
        context.unregisterReceiver(srvMonitor); //退出时及时注销Broadcast Receiver
        context.unbindService(secVpnServiceConnection);
        context.unbindService(daemonServiceConnection);
    }

    /**
     * Starts and binds each service whose proxy is still null; the proxies themselves are set
     * later by the connection callbacks. The daemon is looked up by action and its first match is
     * bound. When nothing matches, the daemon is skipped and daemonService stays null.
     */
    protected void checkServiceBind(){
		if(secVpnService == null){
            // setPackage narrows the action to a single app, which Android accepts for
            // startService and bindService.
            Intent intent = new Intent(SEC_VPN_SERVICE_ACTION_NAME);
            intent.setPackage("km.ssl");
    		context.startService(intent);
    		// startService keeps the service running on its own, while BIND_AUTO_CREATE creates it
    		// if needed so the bind can succeed.
    		context.bindService(intent, secVpnServiceConnection, Context.BIND_AUTO_CREATE);
		}
		

		if(daemonService == null){
            Intent intent = new Intent(DAEMON_SERVICE_ACTION_NAME);
            // since Android 5 a service is started and bound by an explicit intent only: the one that answers the action
            List<ResolveInfo> daemons = context.getPackageManager().queryIntentServices(intent, 0);
            if (!daemons.isEmpty()) {
                intent.setClassName(daemons.get(0).serviceInfo.packageName, daemons.get(0).serviceInfo.name);
    		context.startService(intent);
    		context.bindService(intent, daemonServiceConnection, Context.BIND_AUTO_CREATE);
            }
	    }
        
    }
    
    /**
     * Wraps data in a Bundle under MSG_KEY and posts it with msgID to the main-thread handler, so
     * broadcast handling never logs directly.
     */
    private void handleMessage(Handler h, int msgID, String data){
        Message msg = new Message();
        msg.what = msgID;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY, data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sets a fixed server address and port, then starts the client's server, only when the service
     * reports it is not already started. Needs secVpnService bound; a RemoteException is printed
     * and swallowed.
     */
    public void start(){
        try{
            if(secVpnService.sv_isStarted() == false)
            {
                secVpnService.sv_setServerAddr("vpn.example", "10009");
                secVpnService.sv_start();
            }
        } catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the client service to stop; ServiceMon logs the stop-success broadcast that follows.
     * Needs secVpnService bound.
     */
    public void stop(){
        try{
            secVpnService.sv_stop();
        } catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Maps each status broadcast to a log message posted through handleMessage; only the
     * in-progress and upgrade actions pass on the broadcast's own data.
     */
    private class ServiceMon extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String data = intent.getStringExtra(ACTION_INTENT_DATA);
            if (intent.getAction().equals(ACTION_INTENT_STARTSERVER_INPROC)){
                handleMessage(handler, MSG_SHOWLOG, data);
            }
            else if(intent.getAction().equals(ACTION_INTENT_STARTSERVER_SUCCESS)){
                handleMessage(handler, MSG_SHOWLOG, "启动服务成功！");
            }
            else if(intent.getAction().equals(ACTION_INTENT_STARTSERVER_FAILURE)){
                handleMessage(handler, MSG_SHOWLOG, "启动服务失败！");
            }
            else if(intent.getAction().equals(ACTION_INTENT_DOWNLOADCFG_SUCCESS)){
                handleMessage(handler, MSG_SHOWLOG, "下载策略成功！");
            }
            else if(intent.getAction().equals(ACTION_INTENT_STOPSERVER_SUCCESS)){
                handleMessage(handler, MSG_SHOWLOG, "停止服务成功！");
            }
            else if(intent.getAction().equals(ACTION_INTENT_UPGRADE)){
                handleMessage(handler, MSG_UPGRADE, data);
            }
            else if(intent.getAction().equals(ACTION_INTENT_NETWORK_CONNECTED)){
                // Besides logging, this calls broughtToFront on the application instance and wakes
                // every thread waiting in lockWait, so the waits in checkIsEnabled can end early.
                handleMessage(handler, MSG_SHOWLOG, "网络已链接");
                CMBaseApplication.Instance.broughtToFront();
                lock.lock();
                try{
                  condition.signalAll();
                }
                finally{
                  lock.unlock();
                }
            }
            else if(intent.getAction().equals(ACTION_INTENT_NETWORK_DISCONNECTED)){
                handleMessage(handler, MSG_SHOWLOG, "网络已断开");
            }
            else if(intent.getAction().equals(ACTION_INTENT_TUNNEL_CONNECTED)){
                handleMessage(handler, MSG_SHOWLOG, "隧道已建立");
            }
            else if(intent.getAction().equals(ACTION_INTENT_TUNNEL_FAILURE) 
            		|| intent.getAction().equals(ACTION_INTENT_TUNNEL_FAILURE_AUTH)){
                handleMessage(handler, MSG_SHOWLOG, "隧道已断开");
            }
            else if(intent.getAction().equals(ACTION_INTENT_CHECKCARRIERS_SUCCESS)){
                handleMessage(handler, MSG_SHOWLOG, "运营商网络可达");
            }
            else if(intent.getAction().equals(ACTION_INTENT_CHECKCARRIERS_FAILURE)){
                handleMessage(handler, MSG_SHOWLOG, "运营商网络不可达");
            }
        }
    }

    /**
     * Returns the client's TF info only when its result code is "0"; any other code, or a
     * RemoteException, yields null. Needs secVpnService bound.
     */
    public ICertService_TfInfo getTfInfo(){
        try {
            ICertService_TfInfo tfinfo = secVpnService.getTfInfo();
            String result = tfinfo.getResult();
            if("0".equals(result)){
                return tfinfo;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks for up to milli milliseconds or until a network-connected broadcast signals,
     * whichever comes first. An interrupt is printed and ends the wait. awaitNanos may also return
     * spuriously, so the wait can end early with nothing changed.
     */
    protected void lockWait(long milli)
    {
        lock.lock();
        try{
          condition.awaitNanos(TimeUnit.MILLISECONDS.toNanos(milli));
        }
        catch(InterruptedException exp)
        {
            exp.printStackTrace();
        }
        finally{
          lock.unlock();
        }
    }

    /**
     * Checks, in order, that the client app is installed, its service is bound, its server is
     * started and it returns valid TF info. On the first failure a message goes into errorMsg and
     * false is returned. Each step relies on the one before; for example, sv_isStarted needs the
     * bound proxy.
     */
    public boolean checkIsEnabled(OObject<String> errorMsg)
    {
        try {
            boolean exists = isExistsApp(this.context, "km.ssl");
            if(!exists)
            {
                errorMsg.set("请先安装无线安全客户端！");
                return false;
            }

            if(secVpnService == null)
            {
                checkServiceBind();
                lockWait(1000);
            }

            if(secVpnService == null)
            {
                errorMsg.set("连接无线安全客户端服务失败！");
                return false;
            }

            if(secVpnService.sv_isStarted() == false)
            {
                secVpnService.sv_start();
                lockWait(5 * 1000);
            }

            ICertService_TfInfo tfInfo = getTfInfo();
            if(tfInfo == null)
            {
                errorMsg.set("tfInfo empty!");
                return false;
            }

            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            errorMsg.set(e.getMessage());
            return false;
        }
    }

    /**
     * True when the package manager knows pkg; checkIsEnabled uses this to detect whether the
     * client app is installed.
     */
    public static boolean isExistsApp(Context context, String pkg){
        PackageInfo applicationInfo = getPackageInfo(context, pkg);
        return applicationInfo != null;
    }

    /**
     * Returns null instead of throwing when the package is not installed, because
     * NameNotFoundException is caught and ignored.
     */
    public static PackageInfo getPackageInfo(Context context, String pkg){
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }
}
