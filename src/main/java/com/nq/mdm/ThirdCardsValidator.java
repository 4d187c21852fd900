/*
 * Checks whether the device-management app is installed, binds to its compliance service over
 * AIDL, and asks it for a compliance flag. On a pass it runs the caller's callback. On a fail it
 * only acts when no login password is saved: it then logs out and shows a blocking dialog. The one
 * shared instance keeps the bound service and the pending callback. Binding is asynchronous, so
 * the first check runs from onServiceConnected, and later calls query the already bound service
 * directly.
 */
package com.nq.mdm;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.app.PackageUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ViewUtil;
import com.nq.mdm.aidl.ICardComplianceService;

public class ThirdCardsValidator {
	private static final String MDM_PACKAGE_NAME = "com.nq.mdm";
	
	private static ThirdCardsValidator instance;
	
	/**
	 * Created on the first call and reused afterwards, so the bound service and listener survive
	 * between checks.
	 */
	public static ThirdCardsValidator getInstance() {
		if(instance == null)
			instance = new ThirdCardsValidator();
		
		return instance;
	}
	
	public boolean isExists(){
		return PackageUtil.isExistsApp(BaseApplication.Instance, "com.nq.mdm");
	}
	
	public void validator(){
		validator(null);
	}
	
	/**
	 * The listener is stored before binding so that onServiceConnected can use it later; a second
	 * call before the connection arrives replaces the first listener.
	 */
	public void validator(Method.Action onReadyListener){
		//已存在则准备验证
		if(!isExists()){
			// When the app is missing but a login password is saved, the method returns silently
			// and the listener is never invoked.
			if(TextUtils.isEmpty(SharedPrefManager.getInstance(BaseApplication.Instance).getLoginPwd()))
				logoutAndshowErrorDialog("按照规定，您需要先安装移动终端管理后方可使用。");
			
			return;
		}
		
		this.onReadyListener = onReadyListener;
		
		if(iCardComplianceService == null){
			Intent intent = new Intent("com.nq.mdm.aidl.ICardCompliance").setPackage(MDM_PACKAGE_NAME);
			BaseApplication.Instance.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}else{
			validatorOnReady();
		}
	}
	
	/**
	 * Clearing the reference on disconnect makes the next validator call bind again instead of
	 * using a dead binder.
	 */
	private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	iCardComplianceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	try{
        		iCardComplianceService = ICardComplianceService.Stub.asInterface(service);
        		
        		validatorOnReady();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    };
    
    protected Method.Action onReadyListener;
    protected ICardComplianceService iCardComplianceService;
    
    /**
     * Expects iCardComplianceService to be set; any failure, including a remote exception, is
     * printed and swallowed, so neither the listener nor the dialog runs.
     */
    public void validatorOnReady(){
		try{
			boolean result = iCardComplianceService.get3CardCompliance();
			LogPrint.debug("4374三卡验证结果:"+result);
			
			if(result){
				if(onReadyListener != null)
					onReadyListener.invoke();
			}else{
				if(TextUtils.isEmpty(SharedPrefManager.getInstance(BaseApplication.Instance).getLoginPwd()))
					logoutAndshowErrorDialog("暂时无法使用，应用即将退出，请打开【移动终端管理】应用，待右上角提示合规后，再使用渝警通！");
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
    }
    
    /**
     * Blocks the calling thread for 10 seconds before each query and recurses on failure; with
     * retryCount 2 it makes up to three queries over about 30 seconds before the dialog path. A
     * pass does nothing further.
     */
    public void retryValidator(final int retryCount){
    	try{
    		Thread.sleep(10000);
    		
			boolean result = iCardComplianceService.get3CardCompliance();
			LogPrint.debug("4374三卡验证结果:"+result);
			
			if(result){
				//pass
			}else{
				if(retryCount > 0)
					retryValidator(retryCount - 1);
				else{
					if(TextUtils.isEmpty(SharedPrefManager.getInstance(BaseApplication.Instance).getLoginPwd()))
						logoutAndshowErrorDialog("检测到您的设备存在违规使用情况，应用即将退出，请确保您的手机，加密卡，SIM卡均登记为您本人！");
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
    }
    
    public static void logoutAndshowErrorDialog(final String errorMsg){
    	// Posted to the UI handler because the dialog must be built on the main thread, whatever
    	// thread reported the failure.
    	BaseApplication.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Method.Func1<Context, AlertDialog> dialogCreator = new Method.Func1<Context, AlertDialog>() {
					@Override
					public AlertDialog invoke(final Context context) {
						View contentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog2, null);
						View btnCentre = contentView.findViewById(R.id.btn_cancel);

						// Hides the cancel and centre buttons, leaving OK as the only button.
						btnCentre.setVisibility(View.GONE);
						contentView.findViewById(R.id.btn_centre).setVisibility(View.GONE);
						TextView titleTV = (TextView) contentView.findViewById(R.id.title_name);
						titleTV.setText(UITools.getLocaleTextResource(R.string.reminder));
						final TextView msgTV = (TextView) contentView.findViewById(R.id.text_view);
						msgTV.setVisibility(View.VISIBLE);
						msgTV.setText(errorMsg);
						// Not cancelable, so the back key cannot dismiss it.
						final AlertDialog dialog = new AlertDialog.Builder(context)
								.setCancelable(false)
								.setView(contentView)
								.create();

						// OK finishes every activity before dismissing the dialog.
						contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityManager.finishAllActivity();
								dialog.dismiss();
							}
						});
						// A 5000 ms long press on the message closes the dialog without finishing
						// any activity.
						ViewUtil.setLongClick(msgTV, 5 * 1000, new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								dialog.dismiss();
								return true;
							}
						});
						return dialog;
					}
				};

				final IAuthApi authApi = ModuleApiManager.getAuthApi();
				// When logged in, the auth module shows the dialog before logout; otherwise it is
				// shown on the current activity.
				if(authApi.isLogin()){
					authApi.showLoginAlertDialog(dialogCreator);
					authApi.logout();
				}else{
					dialogCreator.invoke(CMBaseApplication.currentActivity).show();
				}
			}
		});
    }
}
