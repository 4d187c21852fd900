package com.quaviro.sled.SafeClient;

import android.app.Activity;
import android.app.Dialog;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialogSingle;
import com.quaviro.sled.view.ProgressDialog;
import com.qihoo360.replugin.RePlugin;

public final class SafeClientManager {
	public final static String TAG = "SafeClientManager";

	/**
	 * Static cache shared by every caller; setSafeClient can replace it. It stays null while the
	 * plugin yields no binder, because a generated AIDL asInterface returns null for a null
	 * binder, so later calls try the fetch again.
	 */
	private static ISafeClient safeClient;
	private static SafeClientManager safeClientManager = new SafeClientManager();
	private long connectTime = 10 * 1000L;
	private ProgressDialog progressDialog;
    private Dialog dialog;

	private SafeClientManager() {}

	public static SafeClientManager getSafeClientManager(){
		return safeClientManager;
	}

	/**
	 * 获取安全客户端
	 *
	 * @return 插件接口，无插件时返回模拟实现
	 */
	public static ISafeClient getSafeClient() {
		// Holding the class lock means concurrent first calls perform a single fetch and all see
		// the same cached client.
		synchronized (SafeClientManager.class) {
			if (safeClient == null && ModuleApiManager.getSafeClientApi().isUsedRePlugin()) {
				synchronized (SafeClientManager.class) {
					IBinder binder = RePlugin.fetchBinder("safe_client", "safeClientApi");
					safeClient = ISafeClient.Stub.asInterface(binder);
				}
			}
			LogPrint.debug(TAG, "safeClient:" + safeClient);
			if (safeClient != null) {
				return safeClient;
			} else {
				// Built fresh on every call and never cached, so a later call can still pick up
				// the real plugin once it becomes available.
				return new ISafeClient() {
	                @Override
	                public void startSafeClient(final int connectType, String newsUrl) throws RemoteException {
	                }

					public void registerReceiver() throws RemoteException {
					}

					@Override
					public IBinder asBinder() {
						return null;
					}

					@Override
					public void Logout() throws RemoteException {
					}

					@Override
					public void unregisterReceiver() throws RemoteException {
					}

					@Override
					public void checkEnable(int iD, String account, final ISafeClientCheckListener listener) throws RemoteException {
						// Reports enable=true with error code 0, so callers carry on as if the
						// check had passed.
						if(listener != null){
							listener.onReady(true, 0, null);
						}
					}

					@Override
					public String getHomePage() throws RemoteException {
						return null;
					}
				};
			}
		}
	}

	public static void setSafeClient(ISafeClient safeClient) {
		SafeClientManager.safeClient = safeClient;
	}

    public boolean isShowing(){
	    // True if either the progress dialog or the single-button dialog is currently visible.
	    if((progressDialog != null && progressDialog.isShowing()) || (dialog != null && dialog.isShowing()))
	        return true;

        return false;
    }

	public void showCommonDialogSingle(Activity activity, String msg){
		// An empty or null message shows nothing; for example, getMsg returns null for code 10087.
		if(TextUtils.isEmpty(msg))
			return;

		CommonDialogSingle commonDialogSingle = new CommonDialogSingle(activity);
		commonDialogSingle.showCommonDialog(UITools.getLocaleTextResource(R.string.reminder), msg, null);
		// Kept so that isShowing can tell that this dialog is up.
		dialog = commonDialogSingle.getDlg();
	}

	public void showProgressDialog(Activity activity){
		// Any visible earlier progress dialog is dismissed before the field is replaced, so at
		// most one is on screen.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.connect_safe_client_ing));
		progressDialog.show();
	}

	public void onProgressDialogResult(boolean success, String sucessMsg, final Method.Action action){
		// Does nothing if showProgressDialog was never called on this instance.
		if(progressDialog == null)
			return;

		// Chooses the localized success or fail label; the caller's action is wrapped and handed
		// to the dialog's completion callback.
		if(success){
			progressDialog.success(UITools.getLocaleTextResource(R.string.success), new Method.Action() {
				@Override
				public void invoke() {
					action.invoke();
				}
			});
		}else{
			progressDialog.error(UITools.getLocaleTextResource(R.string.fail), new Method.Action() {
				@Override
				public void invoke() {
					action.invoke();
				}
			});
		}
	}
}
