/*
 * Gives the web page GPS positions as a Cordova plugin, dispatching each action name by reflection
 * to a method of the same name. initialize gets the LocationManager and opens the location
 * settings if GPS is off. checkRegistListener keeps a single GPS listener, which stores each fix
 * in lastLocation and pushes it to the page once requestLocationUpdates has set triggerJs.
 * getLastLocation answers once, either from a known fix or by polling lastLocation for up to 10
 * seconds. The listener, the polling thread and the action methods all share lastLocation.
 */
package bingo.touch.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.webview.WebviewUtil;

import java.lang.reflect.InvocationTargetException;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位用插件
 */
public class LocationPlugin extends CordovaPlugin {
	
	/**
	 * Kept for evaluating JavaScript in triggerJs.
	 */
	protected CordovaWebView webView;
	protected CallbackContext callbackContext;
	
	protected LocationListener locationListener;
	/**
	 * Set in initialize; the action methods and onDestroy need initialize to have run.
	 */
	protected LocationManager lm;
	
	/**
	 * Passed straight to requestLocationUpdates; both stay 0 until requestLocationUpdates sets
	 * them, so getLastLocation alone registers with 0, 0.
	 */
	protected long minTime = 0;
	protected float minDistance = 0;
	/**
	 * False until the requestLocationUpdates action sets it; nothing shown resets it.
	 */
	protected boolean triggerJs;
	protected Location lastLocation;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.webView = webView;
		
		lm = (LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则打开定位设置页
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// lm is already set, so later actions still run even though initialize stops here.
			BaseApplication.Instance.postToast("请开启GPS定位...",Toast.LENGTH_SHORT);
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			cordova.getActivity().startActivity(intent);
			return;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(locationListener != null){
			// Unregisters so the listener gets no fixes after the plugin is gone.
			lm.removeUpdates(locationListener);
		}
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		
		Activity activity = cordova.getActivity();
		try{
			// The action name is used as a method name: "foo" runs foo(JSONArray, CallbackContext)
			// on this object. An exception thrown inside that method shows a toast and is passed
			// to the callback as an error.
			Reflector.tryGet(this, action + "({0},{1})", new Object[]{args, callbackContext}, new Class<?>[]{JSONArray.class, CallbackContext.class});
		}
		catch(InvocationTargetException e){
			e.printStackTrace();
			Toast.makeText(activity, e.getTargetException().getMessage(), Toast.LENGTH_SHORT).show();
			callbackContext.error(wrapException(e.getTargetException()));
		}
		catch(Exception e){
			e.printStackTrace();
			callbackContext.error(wrapException(e));
		}
		return true;
	}
	
	/**
	 * Same format as the message sent to the page: class name, then ":message" if not null.
	 */
	protected String wrapException(Throwable e){
		String msg = e.getClass().getName();
		if(e.getMessage() != null)
			msg += ":" + e.getMessage();
		return msg;
	}
	
	/**
	 * 注册定位回调
	 * @param args
	 * @param callbackContext
	 * @throws Exception
	 */
	protected void requestLocationUpdates(JSONArray args, final CallbackContext callbackContext) throws Exception{
		// args [5000, 10] register with minTime 5000 ms and minDistance 10 m; a missing or
		// non-numeric entry throws, which execute reports as an error.
		minTime = args.getInt(0);
		minDistance = args.getInt(1);
		// Re-registering is what makes the new thresholds take effect.
		checkRegistListener();
		triggerJs = true;
		callbackContext.success();
		// A fix already in hand is pushed at once, after success, so the page need not wait for
		// the next update.
		if(lastLocation != null)
			triggerJs(lastLocation);
	}
	
	/**
	 * 查询最后一次定位记录，没有记录时最多等待10秒
	 * @param args
	 * @param callbackContext
	 * @throws Exception
	 */
	protected void getLastLocation(JSONArray args,final CallbackContext callbackContext) throws Exception{
		
		// The best enabled provider is used only to read a last known fix; live updates always
		// come from GPS.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String bestProvider = lm.getBestProvider(criteria, true);
		// This overwrites any fix the listener stored earlier; a null result sends control to the
		// waiting thread below.
		lastLocation = bestProvider == null ? null : lm.getLastKnownLocation(bestProvider);
        
        // 重新注册定位监听器
        checkRegistListener();
        
        // Sends {longitude, latitude, altitude} as the one-time success result.
        final Method.Action1E<Location> callSuccess = new Method.Action1E<Location>(){

			@Override
			public void invoke(Location location) throws Exception {
				// 通过回调把经纬度信息回传给h5页面
				JSONObject param = new JSONObject();
				param.put("longitude", location.getLongitude());
				param.put("latitude", location.getLatitude());
				param.put("altitude", location.getAltitude());
				callbackContext.success(param);
			}
        	
        };
        
        if(lastLocation != null){
        	callSuccess.invoke(lastLocation);
        }
        else{
            // Polls on a separate thread every 200 ms for up to 10000 ms (about 50 checks),
            // relying on the listener to fill lastLocation.
            new Thread(){
    			@Override
    			public void run() {
    				super.run();
    				try{
    					final long currTime = System.currentTimeMillis();
    					while(lastLocation == null && System.currentTimeMillis() - currTime < 10000)
    						SystemClock.sleep(200);
    					// Ends with either the fix or the "fail!" error.
    					if(lastLocation != null)
    						callSuccess.invoke(lastLocation);
    					else
    						callbackContext.error("fail!");
    				}
    				catch(Throwable e){
    					e.printStackTrace();
    				}
    			}
            }.start();
        }
	}
	
	/**
	 * 调用js接口定位变化
	 */
	protected void triggerJs(Location location){
		try{
			// 通过回调把经纬度信息回传给h5页面
			JSONObject param = new JSONObject();
			param.put("longitude", location.getLongitude());
			param.put("latitude", location.getLatitude());
			param.put("altitude", location.getAltitude());
			// quote turns the JSON text into a JS string literal, so the page's onLocationChanged
			// gets a string, e.g. onLocationChanged("{\"longitude\":...}").
			WebviewUtil.evaluateJavascript(webView,StringUtil.format("onLocationChanged(%s);", JSONObject.quote(param.toString())));
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查注册监听器
	 */
	protected synchronized void checkRegistListener(){
        // Removing the old listener first, inside a synchronized method, keeps just one
        // registration at a time.
        if(locationListener != null)
        	lm.removeUpdates(locationListener);
        locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(Location location) {
				// A null fix is ignored, so lastLocation keeps its previous value.
				if(location == null)
					return;
				
				lastLocation = location;
				
				if(triggerJs)
					triggerJs(lastLocation);
			}
		};
		// Registers on GPS regardless of the provider getLastLocation picked.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
	}
}
