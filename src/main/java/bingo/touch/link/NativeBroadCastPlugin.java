package bingo.touch.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.reflect.ClassesMatcher;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.webview.WebviewUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBroadCastPlugin extends CordovaPlugin {
	
	private CordovaWebView webView;
	protected BroadcastReceiver receiver;
	protected List<String> registedKeyList = new ArrayList<String>();
	
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    	super.initialize(cordova, webView);
    	this.webView = webView;
    	
        final IntentFilter filter = new IntentFilter("com.quaviro.action.BT_BROADCAST");
        
        receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					final String key = intent.getStringExtra("key");
                    
					// 只分发已注册的key，key即处理方法名
					synchronized (registedKeyList) {
						if(registedKeyList.contains(key))
							try{
								// The key is the method name; it must take (String, Intent), as
								// registerReceiver checked.
								Reflector.tryGet(NativeBroadCastPlugin.this, key + "({0},{1})", 
										new Object[] { key, intent },
										new Class<?>[] { String.class, Intent.class });
							}
							catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
        // Local broadcasts only, for the one action name in the filter.
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(receiver, filter);
    }
    
    @Override
    public void onDestroy() {
    	CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
    	super.onDestroy();
    }
    
    protected void link_unreadMessageChanged(String key, Intent intent) throws JSONException{
    	// 得到是哪个联系人的未读数发生变化
    	int talkWithType = intent.getIntExtra("talkWithType", -1);
    	String talkWithId = intent.getStringExtra("talkWithId");
    	JSONObject param = null;
    	// Without both a type and a non-empty id the page gets null, meaning no specific contact.
    	if(talkWithType != -1 && !TextUtils.isEmpty(talkWithId)){
    		param = new JSONObject();
        	param.put("accountType", talkWithType);
        	param.put("accountInstanceId", talkWithId);
    	}
    	callback(key, param);
    }
    
    protected void link_receiveMessage(String key, Intent intent){
    	callback(key, null);
    }
    
    /**
     * 视频播放状态变化
     * @param key
     * @param intent
     * @throws JSONException
     */
    protected void link_videoStateChanged(String key, Intent intent) throws JSONException{
    	boolean playWhenReady = intent.getBooleanExtra("playWhenReady", false);
    	// -1 stands for a missing extra.
    	int playbackState = intent.getIntExtra("playbackState", -1);
    	JSONObject param = new JSONObject();
    	param.put("playWhenReady", playWhenReady);
    	param.put("playbackState", playbackState);
    	callback(key, param);
    }
    
    protected void callback(String key, JSONObject param){
    	WebviewUtil.evaluateJavascript(webView,
    			StringUtil.format("nativeCallback(%s,%s);", JSONObject.quote(key), param == null ? "null" : JSONObject.quote(param.toString())));
    }
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try{
			Reflector.tryGet(this, action + "({0},{1})", new Object[]{args, callbackContext}, new Class<?>[]{JSONArray.class, CallbackContext.class});
		}
		catch(Exception e){
			e.printStackTrace();
			callbackContext.error(wrapException(e));
		}
		return true;
	}
	
	protected void registerReceiver(JSONArray args,final CallbackContext callbackContext) throws Exception{
        final String key = args.getString(0);
		Method method = null;
		try{
			// Checks the handler exists before the key is accepted, so unknown keys fail here
			// instead of on dispatch.
			method = Reflector.Cache.getMethod(getClass(), key, new ClassesMatcher(new Class<?>[] { String.class, Intent.class }));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(method == null)
			throw new Exception("the key is not exists!");
        
        synchronized (registedKeyList) {
        	// No duplicates are stored, so one remove clears a key.
        	if(!registedKeyList.contains(key))
        		registedKeyList.add(key);
		}
        
        callbackContext.success();
	}
	
	protected void removeReceiver(JSONArray args,final CallbackContext callbackContext) throws Exception{
        final String key = args.getString(0);
        
        synchronized (registedKeyList) {
        	if(registedKeyList.contains(key))
        		registedKeyList.remove(key);
		}
        
        callbackContext.success();
	}
	
	/**
	 * The callback is never answered here.
	 */
	protected void cleanReceiver(JSONArray args,final CallbackContext callbackContext) throws Exception{
        synchronized (registedKeyList) {
        	registedKeyList.clear();
		}
	}
	
	protected String wrapException(Exception e){
		String msg = e.getClass().getName();
		if(e.getMessage() != null)
			msg += ":" + e.getMessage();
		return msg;
	}
}
