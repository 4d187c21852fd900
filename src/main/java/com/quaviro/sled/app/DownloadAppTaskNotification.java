/*
 * Posts one summary notification for background downloads with the number of apps downloading and
 * the current speed. Each refresh builds a new notification and posts it under NTF_ID, replacing
 * the previous one, and cancel removes it by the same id. Tapping it opens the download management
 * screen.
 */
package com.quaviro.sled.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.fragment.AppDownloadManageFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.UITools;

/**
 * 当下载任务在后台时，用于提示当前下载进度
 *
 */
public class DownloadAppTaskNotification {
	/**
	 * Shared by refresh and cancel; they must use the same id for cancel to remove what refresh
	 * posted.
	 */
	public static final int NTF_ID = 100021;
	
	protected static DownloadAppTaskNotification instance;
	
	public static DownloadAppTaskNotification getInstance(Context context){
		if(instance == null)
			instance = new DownloadAppTaskNotification(context.getApplicationContext());
		return instance;
	}
	
	protected Context context;
	protected Notification ntf; 
	protected RemoteViews remoteViews; 
	
	public DownloadAppTaskNotification(Context context){
		this.context = context;
	}
	
	/**
	 * speech is a byte count per second, formatted by FileUtil.getFileSize with "/s" appended;
	 * downloadCount fills the localized count text.
	 */
	public void refresh(int downloadCount, long speech){
		String downloadCountString = String.format(UITools.getLocaleTextResource(R.string.n_applications_are_downloading), downloadCount);
		String speechString = String.format(UITools.getLocaleTextResource(R.string.download_speed), FileUtil.getFileSize(speech) + "/s");
		refresh(downloadCountString, speechString);
	}
	
	public void cancel(){
		NotificationManager ntfMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ntfMgr.cancel(NTF_ID);
	}
	
	public void refresh(String downloadCountString, String speechString){
		NotificationManager ntfMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//点击后打开应用管理
		Intent intent = NormalFragmentActivity.makeIntent(context, AppDownloadManageFragment.class);
		// Brings an existing manager screen forward instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
        // A new notification is built on every refresh and posted under the same id.
        // Android 12 and later refuse a pending intent that doesn't say whether it is mutable.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        Notification ntf = BaseNotification.newNotificationCompatBuilder()
    			.setTicker(downloadCountString)
    			.setSmallIcon(R.drawable._app_icon_notification)
    			.setWhen(System.currentTimeMillis())
    			.setContentTitle(downloadCountString)
    			.setContentText(speechString)
    			.setContentIntent(pIntent)
    			.build();
        // Auto-cancel closes it on tap; alert-once keeps each refresh from sounding again.
        ntf.flags |= Notification.FLAG_AUTO_CANCEL;
        ntf.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        ntfMgr.notify(NTF_ID, ntf);
	}
}
