package com.quaviro.sled.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.RingSettingManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.ArrayUtils;

public class MessageNotificationManager
{
	private static final String ASSETS_RING_PATH = "notificationRings";
	
	private static MediaPlayer mediaPlayer = null;
	private static Vibrator vibrator = null;
	public static int NTF_ID = 100001;
	protected boolean isNeedClearNotification = false;

	protected Map<String,Integer> notifyIdGroupMap = new HashMap<String, Integer>();
	protected Map<String, List<String>> notifyIdCategoryMap = new HashMap<String, List<String>>();
	class NotificationInfo
	{
		protected PendingIntent handleIntent;
		protected String contentTitle;
		protected String contentText;
		protected int notifyId;
	}
	

	protected SharedPreferences unreadSp;
	
	public MessageNotificationManager()
	{
		unreadSp = BaseApplication.Instance.getSharedPreferences("MessageNotificationManager_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
	}
	
	public void pushNotification(Map<String,DMessageModel> notifyMsgMap, int ringLevel)
	{
		UITools.changeLocaleLanguage(BaseApplication.Instance);
		
		// 免打扰设置
		boolean isNoDisturb = false;
		if (UserSettingUtil.isNoDisturbing())
		{
			try
			{
				Date now = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dayNow = sdf.format(now);

				String startTime = UserSettingUtil.getNoDisturbingStartTime();
				String endTime = UserSettingUtil.getNoDisturbingEndTime();

				// Both bounds are built on today's date: start is padded with ":00" and end with
				// ":59", so an end of "08:00" covers the whole 08:00 minute.
				Date startDate = AppGlobal.sdf1.parse(dayNow + " " + startTime + ":00");
				Date endDate = AppGlobal.sdf1.parse(dayNow + " " + endTime + ":59");

				List<Date[]> ranges = new ArrayList<Date[]>();
				// When start is not before end, the quiet period crosses midnight, so it is split
				// into start..23:59:59 and 00:00:00..end of the same day.
				if (startDate.before(endDate))
				{
					ranges.add(new Date[] { startDate, endDate });
				}
				else
				{
					ranges.add(new Date[] { startDate, AppGlobal.sdf1.parse(dayNow + " 23:59:59") });
					ranges.add(new Date[] { AppGlobal.sdf1.parse(dayNow + " 00:00:00"), endDate });
				}

				for (Date[] r : ranges)
				{
					Date start = r[0];
					Date end = r[1];
					// Both bounds are exclusive, so a message arriving exactly on a boundary
					// instant is not muted. Any parse failure leaves isNoDisturb false.
					if(now.after(start) && now.before(end))
					{
						isNoDisturb = true;
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		Notification ntf = null;
		
		for (DMessageModel messageModel : notifyMsgMap.values())
		{
			boolean isShowNotification = true;
			// Offline messages are left to the push channel when it is active. The flag makes the
			// next shown notification clear the push channel's notifications first.
			if (CMBaseApplication.pushManager != null && CMBaseApplication.pushManager.isPushNotification() && messageModel.isOffLineMsg())
			{
				isShowNotification = false;
				isNeedClearNotification = true;
			}

			// 判断是否需要忽略pc在线消息
			if (!messageModel.isNotifyIgnorePcOnline() && UserSettingUtil.isPcOnline() && UserSettingUtil.isMuteWhenPcOnline())
			{
				isShowNotification = false;
			}

			if (isShowNotification)
			{
				NotificationInfo notificationInfo = getNotificationInfo(messageModel);
				// A null result (a call invitation while a call is ongoing) ends the whole batch,
				// so the remaining messages in the map are not shown.
				if(notificationInfo == null)
					return;
				ntf = showNotification(isNoDisturb, ringLevel, notificationInfo);
			}
		}
		// Vibration and the badge happen once per batch, not once per notification, and only if at
		// least one notification was shown.
		if (ntf != null)
		{
			// 震动提醒
			vibrate(isNoDisturb);
			// 显示和更新badge
			ShortcutBadger.applyCount(BaseApplication.Instance, ChatConversationManager.getInstance().getUnreadCount(), ntf);
		}
		LogPrint.debug("showNotification");
	}
	
	/**
	 * Builds the title, text and tap action for one message. It first tries a "groupBy" object
	 * inside the JSON content and falls back to conversation data if any step throws. The result
	 * is null only for call invitations while a call is active.
	 */
	protected NotificationInfo getNotificationInfo(DMessageModel messageModel)
	{
		NotificationInfo notificationInfo = null;
		try
		{
			JsonObject groupBy = new JsonParser().parse(messageModel.getContent()).getAsJsonObject().get("groupBy").getAsJsonObject();
			String id = groupBy.get("id").getAsString();
			if(TextUtils.isEmpty(id))
				throw new CustomException("notify id is empty!");
			
			// A sourceId groups several chat ids under one category, so
			// cancelNotificationByCategoryId can clear them all later. Each id is stored once per
			// category.
			if(groupBy.has("sourceId")) {
				// 如果有分组id需要自己记录分组id下的所有聊天id
				String categoryId = groupBy.get("sourceId").getAsString();
				List<String> chatIdList = notifyIdCategoryMap.get(categoryId);
				if(chatIdList == null)
				{
					chatIdList = new ArrayList<String>();
					notifyIdCategoryMap.put(categoryId, chatIdList);
				}
				
				if(!chatIdList.contains(id))
					chatIdList.add(id);
			}
			
			// The unread counter is stored per groupBy id and survives restarts. It counts
			// messages shown before this one, so the prefix appears from the third message onward,
			// e.g. a stored 2 gives an "item" prefix of 2.
			int unreadCount = unreadSp.getInt(id, 0);
			notificationInfo = new NotificationInfo();
			notificationInfo.notifyId = getNotifyId(id);
			notificationInfo.contentTitle = groupBy.get("title").getAsString();
			notificationInfo.contentText = groupBy.get("description").getAsString();			
			
			if(unreadCount > 1)
				notificationInfo.contentText = UITools.getString(R.string.item, unreadCount) + notificationInfo.contentText;
			
			// 判断@自己
			if(!TextUtils.isEmpty(messageModel.getAtUserIds()) && messageModel.getAtUserIds().contains(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
				notificationInfo.contentTitle = UITools.getLocaleTextResource(R.string.someone_at_me) + notificationInfo.contentTitle;
			// The counter is only written after the title and description were read, so a message
			// whose content fails to parse does not advance it.
			unreadSp.edit().putInt(id, unreadCount + 1).commit();
		}
		catch (Throwable e)
		{
			notificationInfo = null;
		}
		
		if(notificationInfo == null)
		{
			// 不限定为公众号的，统一以id作为分类，title作为群名，描述为内容摘要 
			notificationInfo = new NotificationInfo();
			notificationInfo.notifyId = getNotifyId(messageModel.getTalkWithId());
			String[] contentInfo = getContentInfo(messageModel);
			notificationInfo.contentTitle = contentInfo[0];
			notificationInfo.contentText = contentInfo[1];
		}

		PendingIntent handleIntent = null;
		// Types 15 and 22 are video and voice call invitations. Only cmd 0 gets the invite action;
		// other commands keep the default open-chat intent.
		if(messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_COMPLEX)
		{
			int invokeType = messageModel.getAppInvokeType();
			if(invokeType == 1)
				handleIntent = makeActionIntent(notificationInfo.notifyId, messageModel.getActionParam());
		}
		else if(messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_VIDEO_CALL)
		{
			// 视频通话邀请
			if(ChatRtcPlugin.isTalking())
				return null;
			
			VideoCallMessageContent messageContent = (VideoCallMessageContent)messageModel.getMessageContent();
			if(messageContent.getCmd() == 0)
			{
				String action = String.format("[ReceiveCallInviteMsg]\n"
						+ "inviteMsgId=%s\n", messageModel.getMsgId());
				handleIntent = makeActionIntent(notificationInfo.notifyId, action);
				notificationInfo.contentText = UITools.getString(R.string.inviting_you_to_join_video_conference);
			}
		}
		else if(messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_VOICE_CALL)
		{
			// 语音通话邀请
			if(ChatRtcPlugin.isTalking())
				return null;
			
			VoiceCallMessageContent messageContent = (VoiceCallMessageContent)messageModel.getMessageContent();
			if(messageContent.getCmd() == 0)
			{
				String action = String.format("[ReceiveCallInviteMsg]\n"
						+ "inviteMsgId=%s\n", messageModel.getMsgId());
				handleIntent = makeActionIntent(notificationInfo.notifyId, action);
				notificationInfo.contentText = UITools.getString(R.string.inviting_you_to_join_voice_conference);
			}
		}
		
		// Every notification gets a tap action; when no special action was made, tapping opens the
		// chat.
		if(handleIntent == null)
			handleIntent = makeOpenChatIntent(notificationInfo.notifyId, messageModel);
		notificationInfo.handleIntent = handleIntent;
		
		return notificationInfo;
	}
	
	/**
	 * Each chat id keeps the same notification id for the lifetime of this object, so a new
	 * message replaces that chat's previous notification. New ids come from the shared static
	 * counter starting at 100001.
	 */
	protected int getNotifyId(String chatId)
	{
		Integer notifyId = notifyIdGroupMap.get(chatId);
		if(notifyId == null)
		{
			notifyId = NTF_ID++;
			// The counter wraps to 100001 when it reaches Integer.MAX_VALUE. NTF_ID itself is not
			// reset, and already assigned ids may then be reused.
			if(notifyId == Integer.MAX_VALUE)
				notifyId = 100001;
			notifyIdGroupMap.put(chatId, notifyId);
		}
		
		return notifyId;
	}
	
	public boolean isPlaying()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			return  true;
		else 
			return false;
	}
	
	public void cancelNotification()
	{
		try
		{
			//隐藏所有通知
			NotificationManager ntfMgr = (NotificationManager) BaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only ids created by this instance are cancelled; the mappings and unread counters
			// are kept.
			for(Integer ntfId : notifyIdGroupMap.values())
			{
				ntfMgr.cancel(ntfId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void cancelNotification(String chatId)
	{
		try
		{
			unreadSp.edit().remove(chatId).commit();
			// If the chat has no id yet, this allocates one and cancels it, which has no visible
			// effect.
			int notifyId = getNotifyId(chatId);
			NotificationManager ntfMgr = (NotificationManager) BaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
			ntfMgr.cancel(notifyId);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public void cancelNotificationByCategoryId(String categoryId)
	{
		try
		{
			// Removes the unread counters, notifications and id mappings of every chat recorded
			// under the category, then forgets the category itself.
			List<String> chatIdList = notifyIdCategoryMap.get(categoryId);
			if(chatIdList == null)
				return;
			
			for(String chatId : chatIdList)
			{
				unreadSp.edit().remove(chatId).commit();
				int notifyId = getNotifyId(chatId);
				NotificationManager ntfMgr = (NotificationManager) BaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
				ntfMgr.cancel(notifyId);
				notifyIdGroupMap.remove(chatId);
			}
			
			notifyIdCategoryMap.remove(categoryId);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	// @建议 更改到消息对象，让每个对象自己处理自己
    private String[] getContentInfo(DMessageModel msg) {

        String contentTitle = msg.getTalkWithName();
        String contentText = null;


        contentText = msg.getKeyword();
        if (msg.isNeedReadReceipt()) {
            // The read-receipt label takes precedence over the delete-after-read label; either one
            // replaces the message keyword.
            contentText = "[" + com.quaviro.sled.atcompile.BaseApplication.Instance.getText(R.string.rec_receipt_message) + "]";
        } else if (msg.isDeleteAfterRead()) {
            contentText = "[" + BaseApplication.Instance.getText(R.string.delete_after_read_message) + "]";
        }
        if(msg.getMsgType() == BaseMessageModel.MSG_TYPE_BULLETIN)
        {
        	contentText = UITools.getLocaleTextResource(R.string.the_latest_notice) + ": " + contentText;
        }

        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(msg.getTalkWithId());
        if (chatConversationModel != null)
        {
            int unreadCount = chatConversationModel.getUnreadCount();
            if(unreadCount > 1)
                contentText = UITools.getString(R.string.item, chatConversationModel.getUnreadCount()) + contentText;

            if(chatConversationModel.hasAtTag())
                contentTitle = UITools.getLocaleTextResource(R.string.someone_at_me) + contentTitle;
        }

        return new String[]{contentTitle, contentText};
    }
	
	public static void vibrate(boolean isNoDisturbing)
	{
		try
		{
			if(vibrator == null)
				vibrator = (Vibrator) BaseApplication.Instance.getSystemService(Context.VIBRATOR_SERVICE);
			
			// The vibrator is looked up once and cached. Vibration needs both "not quiet hours"
			// and the user's vibrate setting.
			if (!isNoDisturbing && ModuleApiManager.getSettingApi().getVibrateState(BaseApplication.Instance))
			{
				long[] vibrate = new long[] { 100, 200, 100, 300 };
				// The pattern alternates off and on durations in milliseconds (100 off, 200 on,
				// 100 off, 300 on). A repeat index of -1 plays it once.
				vibrator.vibrate(vibrate, -1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void playMedia()
	{
		playMedia(null, -1);
	}
	
	/**
	 * Tries sources in order: the configured ring for ringLevel, then the user-chosen ringtone,
	 * and otherwise sets useNotificationSound. That last step fails on the no-argument overload
	 * because it passes null; the resulting exception is caught and only logged.
	 */
	public static void playMedia(final OObject<Boolean> useNotificationSound, int ringLevel)
	{
		try
		{
			if (ModuleApiManager.getSettingApi().getSoundState(BaseApplication.Instance))
			{
				Object ringResDataSource = findRingResDataSource(ringLevel);
				if(ringResDataSource != null)
				{
					if (mediaPlayer == null)
					{
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					}
					
					// The shared player is reset before each new data source because setDataSource
					// is only valid in the idle state.
					mediaPlayer.reset();
					if(ringResDataSource instanceof AssetFileDescriptor)
					{
						AssetFileDescriptor afd = (AssetFileDescriptor)ringResDataSource;
						try
						{
							mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						}
						finally
						{
							afd.close();
						}
					}
					else if(ringResDataSource instanceof Uri)
					{
						mediaPlayer.setDataSource(BaseApplication.Instance, (Uri)ringResDataSource);
					}
					else
						throw new IllegalArgumentException("unkonw ringResDataSource:" + ringResDataSource);
					
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
				else if(RingSettingManager.INSTANCE.getRingtone() != null){
					RingSettingManager.INSTANCE.playRing(BaseApplication.Instance);
				}
				else
				{
					useNotificationSound.set(true);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}
	
	
	
	
	public static Object findRingResDataSource(int ringLevel)
	{
		Object result = null;
		// Integer.MAX_VALUE selects the bundled raw resource regardless of configuration.
		if(ringLevel == Integer.MAX_VALUE)
		{
			result = Uri.parse("android.resource://" + BaseApplication.Instance.getPackageName() + "/" + R.raw._grade_notify);
		}
		else if(!ArrayUtil.isEmpty(ATCompileUtil.ATMessageCenter.NOTIFICATION_RING))
		{
			try 
			{
				String[] assetsRingFiles = BaseApplication.Instance.getResources().getAssets().list(ASSETS_RING_PATH);
				// 取第一个级别匹配的铃声配置
				for(HashMap<String, String> map : ATCompileUtil.ATMessageCenter.NOTIFICATION_RING)
				{
					// Only the first entry whose level matches is used. If its file is not in the
					// assets folder, the result stays null and later entries are not checked.
					if(ringLevel == Util.getInteger(map.get("level"), -1))
					{
						String file = map.get("file");
						if(ArrayUtils.contains(assetsRingFiles, file))
							result = BaseApplication.Instance.getAssets().openFd(ASSETS_RING_PATH + "/" + file);
						break;
					}
				}
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	protected PendingIntent makeActionIntent(int notifyId, String actionParams)
	{
		Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(BaseApplication.Instance);
		intent.putExtra("tabKey", MessageCenterFragment.class.getName());
		intent.putExtra("from_ntf", true);
		intent.putExtra("actionParams", actionParams);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// notifyId is used as the request code so each chat keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of that chat's earlier intent.
		return PendingIntent.getActivity(BaseApplication.Instance, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	protected PendingIntent makeOpenChatIntent(int notifyId, DMessageModel msgModel)
	{
		String action = String.format("[OpenChat]\n"
				+ "company=%s\n"
				+ "id=%s\n"
				+ "name=%s\n"
				+ "targetType=%s", 
				msgModel.getTalkWithCompany(), msgModel.getTalkWithId(), msgModel.getTalkWithName(), msgModel.getTalkWithType());
		
		return makeActionIntent(notifyId, action);
	}
	
	private Notification showNotification(boolean isNoDisturbing, int ringLevel, NotificationInfo notificationInfo)
	{
		OObject<Boolean> useNotificationSound = new OObject<Boolean>(false);
		
		// 播放提示音
		if(!isNoDisturbing && ModuleApiManager.getSettingApi().getSoundState(BaseApplication.Instance))
		{
			playMedia(useNotificationSound, ringLevel);
		}
		
		NotificationManager ntfMgr = (NotificationManager) BaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
		
		PendingIntent pendingIntent = notificationInfo.handleIntent;

		String contentTitle = ExpressionsFactory.getInstance().expressionsMultiLanguage(notificationInfo.contentTitle);
		String contentText = ExpressionsFactory.getInstance().expressionsMultiLanguage(notificationInfo.contentText);

		Notification ntf = BaseNotification.newNotificationCompatBuilder("Message", false)
				.setTicker(contentText)
				.setSmallIcon(R.drawable._app_icon_notification)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
				.setPriority(Notification.PRIORITY_HIGH)
				.build();
		
		ntf.defaults |= Notification.DEFAULT_LIGHTS;
		
		//默认清除通知
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;

		// The old notification for this id is cancelled before posting, so it is shown again as
		// new rather than being updated silently in place.
		ntfMgr.cancel(notificationInfo.notifyId);
		if(isNeedClearNotification)
		{
			// Runs only when the flag was set in pushNotification, which happens only if
			// pushManager is not null.
			CMBaseApplication.pushManager.clearNotification();
			isNeedClearNotification = false;
		}
		ntfMgr.notify(notificationInfo.notifyId, ntf);
		
		return ntf;
	}
}
