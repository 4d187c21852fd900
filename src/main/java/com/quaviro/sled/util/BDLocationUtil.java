/*
 * Gets a single location fix from the Baidu location SDK and passes it to a callback.
 * obtainLocation wraps the work in an action. That action runs once fine and coarse location
 * permissions are granted, or at once when no activity is given. defaultOption supplies the client
 * settings.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.permissions.PermissionDetector;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.baidu.BaiduInit;

public class BDLocationUtil {
	
	static {
		// Runs before any method here, so the SDK is set up before a LocationClient is made.
		BaiduInit.checkBdSdkInit();
	}
	
	public static void obtainLocation(FragmentActivity context, final Method.Action2<Boolean, BDLocation> callback) {
		final Method.Action action = new Method.Action() {
			@Override
			public void invoke() {
				final LocationClient locClient = new LocationClient(BaseApplication.Instance);
				locClient.setLocOption(defaultOption());
				locClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						// One-shot: the listener detaches and stops the client on the first
						// result, and the callback's flag is always true.
						locClient.unRegisterLocationListener(this);
						locClient.stop();
						
						if(callback != null) {
							callback.invoke(true, location);
						}
					}
				});
				locClient.start();
			}
		};
		if(context != null) {
			new PermissionDetector(context).setSuccessCallback(new Method.Action() {
				@Override
				public void invoke() {
					action.invoke();
				}
			}).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		} else {
			// With a null activity no permission request is made.
			action.invoke();
		}
	}
	
	public static LocationClientOption defaultOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPriority(1);
		// 10000 is passed as-is as the request timeout.
		option.setTimeOut(10000);
		
		return option;
	}
}
