/*
 * Reads and writes per-user settings kept in UserSettingModel as string values keyed by a setting
 * type and a key, with booleans stored as "1" or "0". Setters that go through setValue save
 * locally first and then push the value to the server on an io thread. syncUserSetting pulls the
 * server's settings for each known type and overwrites the matching local rows. The PC-online flag
 * lives only in a static field, and the developer-mode flag only in local storage.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.LogPrint;

import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResultWithD;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.UserSettingModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettingUtil {
    public static final String NO_DISTURBING = "NoDisturbing";
    public static final String CHAT_BACKGROUD_IMAGE = "ChatBackgroudImage";
	public static final String FACE = "face";//人脸识别类型
	public static final String FACE_REGISTER_STATUS = "registerStatus";//注册状态
	public static final String FACE_LOGIN_ABLE_STATUS = "loginableStatus";//登录是否可用
    
    public static boolean isMute() {
    	// Only the exact string "1" counts as true; a missing value falls back to "0", so mute is
    	// off by default.
    	return UserSettingModel.getValue(NO_DISTURBING, "mute", "0").equals("1");
    }
    public static void setMute(boolean mute) {
    	setValue(NO_DISTURBING, "mute", mute ? "1" : "0");
    }
    
    public static boolean isVibrate() {
    	// Unlike the other flags, vibrate defaults to "1", so it is on until a value is stored.
    	return UserSettingModel.getValue(NO_DISTURBING, "vibrate", "1").equals("1");
    }
    public static void setVibrate(boolean vibrate) {
    	setValue(NO_DISTURBING, "vibrate", vibrate ? "1" : "0");
    }
    
    /**
     * Kept in memory only: it starts as false in each new process, and this class neither saves
     * nor sends it.
     */
    static protected boolean isPcOnline = false;
    /** 查看PC是否在线 */
    public static boolean isPcOnline() {
    	return isPcOnline;
    }
    public static void setPcOnline(boolean isPcOnline) {
    	UserSettingUtil.isPcOnline = isPcOnline;
    }
    /** PC在线时禁止移动端消息提醒 */
    public static boolean isMuteWhenPcOnline() {
    	return UserSettingModel.getValue(NO_DISTURBING, "muteWhenPcOnline", "0").equals("1");
    }
    /**
     * The caller's observer receives the server reply; the local value has already been written
     * before that request is made.
     */
    public static void setMuteWhenPcOnline(boolean muteWhenPcOnline, Observer<DataResultWithD<Object>> observer) {
    	setValue(NO_DISTURBING, "muteWhenPcOnline", muteWhenPcOnline ? "1" : "0", observer);
    }
    
    /** 是否开启免打扰 */
    public static boolean isNoDisturbing() {
    	return UserSettingModel.getValue(NO_DISTURBING, "Enable", "0").equals("1");
    }
    public static void setNoDisturbing(boolean Enable) {
    	setValue(NO_DISTURBING, "Enable", Enable ? "1" : "0");
    }
    
    /** 免打扰起始时间 */
    public static String getNoDisturbingStartTime() {
    	// Times are kept as text; the defaults give a window from 23:00 to 08:00.
    	return UserSettingModel.getValue(NO_DISTURBING, "StartTime", "23:00");
    }
    public static void setNoDisturbingStartTime(String startTime) {
    	setValue(NO_DISTURBING, "StartTime", startTime);
    }
    
    /** 免打扰结束时间 */
    public static String getNoDisturbingEndTime() {
    	return UserSettingModel.getValue(NO_DISTURBING, "EndTime", "08:00");
    }
    public static void setNoDisturbingEndTime(String endTime) {
    	setValue(NO_DISTURBING, "EndTime", endTime);
    }
    
    /** 开发者模式，只保存在本地 */
    public static boolean isDevelopMode() {
        return UserSettingModel.getValue("DevelopMode", "Enable", "0").equals("1");
    }
    /**
     * Bypasses setValue, so this call stores the flag locally without sending it to the server.
     */
    public static void setDevelopMode(boolean isDevelopMode) {
        UserSettingModel.setValue("DevelopMode", "Enable", isDevelopMode ? "1" : "0");
    }
    
    public static String getChatBackgroudImage(String friendNumId) {
    	// Stored per friend id with a null default, so this returns null when no background was
    	// chosen.
    	return UserSettingModel.getValue(CHAT_BACKGROUD_IMAGE, friendNumId, null);
    }
    public static void setChatBackgroudImage(String friendNumId, String fileId) {
    	setValue(CHAT_BACKGROUD_IMAGE, friendNumId, fileId);
    }
    
    public static void setValue(String settType, String key, String value) {
    	setValue(settType, key, value, null);
    }
    
    public static void setValue(String settType, String key, String value, final Observer<DataResultWithD<Object>> observer) {
    	// The local write happens first and is not undone if the server call below fails.
    	UserSettingModel.setValue(settType, key, value);
    	
    	Observable<DataResultWithD<Object>> observable = CommonService.Instance.setUserSetts(settType, key, value)
    			.subscribeOn(Schedulers.io());
    	
    	// With no observer, a subscriber that only logs is attached so the request still runs,
    	// since an Observable does nothing until subscribed.
    	if(observer != null) {
    		observable.subscribe(observer);
    	}else {
    		observable.subscribe(new Observer<DataResultWithD<Object>>() {
				@Override
				public void onSubscribe(Disposable d) {
					
				}
				@Override
				public void onNext(DataResultWithD<Object> objectDataResultWithD) {
					LogPrint.debug("");
				}
				@Override
				public void onError(Throwable e) {
					LogPrint.debug("");
				}
				@Override
				public void onComplete() {
				}
			});
    	}
    }
    
    /** 从服务器同步用户设置 */
    public static boolean syncUserSetting() {
        // Each type is synced in its own statement, so a failure in one does not skip the others;
        // the result is true only if all three succeed.
        boolean b1 = syncUserSetting(NO_DISTURBING);
        boolean b2 = syncUserSetting(CHAT_BACKGROUD_IMAGE);
        boolean b3 = syncUserSetting(FACE);
        return b1 && b2 && b3;
    }
    
    public static boolean syncUserSetting(String requestDataKey) {
        try {
            // The request hands back its JSON reply directly, so this method returns only after
            // the server has answered.
            JSONObject root = HttpRequestClient.doRequest("odata/getUserSetts?$format=json&settType=" + requestDataKey, HttpRequest.HttpType.GET, null, null);
            // The reply's getUserSetts field holds a string wrapped into a DataResult; a failed
            // result becomes an exception carrying its message, and any exception makes the method
            // return false.
            DataResult<String> userSettResult = new DataResult<String>(root.getString("getUserSetts"));
            if(!userSettResult.isS()) {
                throw new Exception(userSettResult.getM());
            }
            
            // The result payload is itself a JSON array string, with one object per setting.
            JSONArray userSetts = new JSONArray(userSettResult.getR());
            int count = userSetts.length();
            for(int i=0;i<count;i++){
                JSONObject jsonObj = userSetts.getJSONObject(i);
                String dataType = jsonObj.getString("dataType");
                String dataKey = jsonObj.getString("dataKey");
                // Existing rows are matched by dataType and dataKey and overwritten, so repeated
                // syncs update them instead of adding new ones.
                UserSettingModel userSettingModel = UserSettingModel.get(dataType, dataKey);
                if(userSettingModel == null) {
                    userSettingModel = new UserSettingModel();
                }
                userSettingModel.loadFromJSONObject(jsonObj);
                userSettingModel.save();
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
