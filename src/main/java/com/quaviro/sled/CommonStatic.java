/*
 * Holds app-wide constants and a little shared mutable state: account-type and chat-target-type
 * codes with a small table that converts between them, disk, file-type and request codes,
 * broadcast action strings, and image-loader option builders. Many action strings, CHAT_AT_ALL and
 * ROUND_SIZE are computed in static initializers. Those initializers run when the class is
 * initialized, which happens on a method call or a read of a non-constant field. At that moment
 * they read CMBaseApplication.Instance, BaseApplication.Instance, AppGlobal.packageName and the
 * UITools string lookup. If either Instance is still null, initialization throws and the class
 * stays unusable; a null packageName instead yields action strings that begin with "null".
 */
package com.quaviro.sled;

import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DictModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.extension.UserPhotoAutoFillBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonStatic {
	/**
	 * Lazily filled list of (chat-target type, account type) pairs, read only through
	 * getContactTypeMap so the converters never see it null.
	 */
	protected static List<Pair<Integer, Integer>> CONTACT_TYPE_MAP;

	/**
	 * Scans the pairs in order and returns the account type of the first pair whose chat-target
	 * type matches. pair.first is unboxed for the == against an int, so values are compared, not
	 * references. Example: TALK_WITH_TYPE_ORG 4 gives ACCOUNT_TYPE_ORG 2. Codes not in the table,
	 * such as TALK_WITH_TYPE_ENTERPRISE 101, fall through to 0, which is ACCOUNT_TYPE_USER.
	 */
	public static int talkWithTypeToAccountType(int talkWithType) {
		for(Pair<Integer, Integer> pair: getContactTypeMap()) {
			if(pair.first == talkWithType)
				return pair.second;
		}
		return 0;
	}

	/**
	 * Reverse lookup over the same pairs: an account type goes in and a chat-target type comes
	 * out. Example: ACCOUNT_TYPE_PUBLIC 3 gives TALK_WITH_TYPE_PUBLIC 5; an unknown account type
	 * returns 1, the single-chat code TALK_WITH_TYPE_USER.
	 */
	public static int accountTypeToTalkWithType(int accountType) {
		for(Pair<Integer, Integer> pair: getContactTypeMap()) {
			if(pair.second == accountType)
				return pair.first;
		}
		return 1;
	}

	/**
	 * Builds the four pairs on the first call and returns the same list afterwards. The
	 * TALK_WITH_TYPE_* and ACCOUNT_TYPE_* values are compile-time constants, so referring to them
	 * before their declarations below is fine. A pair added here is handled by both converters; if
	 * two pairs share a value, the earlier one wins.
	 */
	protected static List<Pair<Integer, Integer>> getContactTypeMap() {
		if(CONTACT_TYPE_MAP == null) {
			CONTACT_TYPE_MAP = new ArrayList<Pair<Integer, Integer>>();
			CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_USER, ACCOUNT_TYPE_USER));
			CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_GROUP, ACCOUNT_TYPE_GROUP));
			CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_ORG, ACCOUNT_TYPE_ORG));
			CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_PUBLIC, ACCOUNT_TYPE_PUBLIC));
		}
		return CONTACT_TYPE_MAP;
	}

	/**
	 * Account type 0 is also the fallback that talkWithTypeToAccountType returns for unmapped
	 * chat-target types.
	 */
	public static final int ACCOUNT_TYPE_USER = 0;

	/**
	 * 本地通迅录群组成员
	 */
	public static final int ACCOUNT_TYPE_GROUP = 1;

	/**
	 * 本地通迅录企业同事成员
	 */
	public static final int ACCOUNT_TYPE_ORG = 2;

	/**
	 * 公众号
	 */
	public static final int ACCOUNT_TYPE_PUBLIC = 3;
	
	public static final String ACTION_TIME_INTERVAL_HTTPREQUEST = "ACTION_TIME_INTERVAL_HTTPREQUEST";
	/**
	 * 聊天对象类型：单聊
	 */
	public static final int TALK_WITH_TYPE_USER = 1;

	/**
	 * 聊天对象类型：群聊
	 */
	public static final int TALK_WITH_TYPE_GROUP = 2;

	/**
	 * 聊天对象类型：组织架构
	 */
	public static final int TALK_WITH_TYPE_ORG = 4;

	/**
	 * 聊天对象类型：公众号
	 */
	public static final int TALK_WITH_TYPE_PUBLIC = 5;

	/**
	 * 聊天对象类型：企业号
	 */
	public static final int TALK_WITH_TYPE_COMPANY = 5;

	/**
	 * 聊天对象类型：企业号
	 */
	public static final int TALK_WITH_TYPE_ENTERPRISE = 101;

	public static long first = 0;

	public static final String DISK_TARGET_TYPE_USER = "user";

	public static final String DISK_TARGET_TYPE_GROUP = "group";

	public static final int DISK_DEPARTMENT_TYPE = 1;

	public static final int DISK_DOCUMENT_TYPE = 0;

	public static final int DISK_GOUP_TYPE = 2;

	public static final int DISK_SHARE_TYPE = 3;

	public static final int DISK_SAVE_LOCAL_TYPE = 0;

	public static final int DISK_SAVE_NET_TYPE = 1;

	public static final int DISK_SAVE_ID_TYPE = 2;

	public static final int DISK_OPERATE_BROWSE_TYPE = 0;

	public static final int DISK_OPERATE_SEND_MSG_TYPE = 1;

	public static final int DISK_OPERATE_SAVE_TYPE = 2;

	public static final int DISK_OPERATE_LOOK_TYPE = 3;

	public static final int DISK_OPERATE_CHOICE_TYPE = 4;

	public static final int DISK_OPERATE_UPLOAD_TYPE = 5;
	
	public static final int IMAGE_DEFINITION_ORIGINAL = 0;
	
	public static final int IMAGE_DEFINITION_HIGH = 1;
	
	public static final int IMAGE_DEFINITION_STANDARD = 2;

	/**
	 * The default shares the value 1 with IMAGE_DEFINITION_HIGH, so a comparison against either
	 * constant treats them alike.
	 */
	public static final int IMAGE_DEFINITION_DEFAULT = 1;

	public static final String BROWSE_LOCAL_TYPE = "local";
	
	public static final String BROWSE_DISK_TYPE = "disk";
	
	public static final String BUSINESS_MAP_APP_CODE = "BusinessMap";
	
	/**
	 * Shared mutable state that stays null until other code assigns it; readers must handle null.
	 */
	public static BlogAccountModel currBlogAccount = null;
	
	/**
	 * Shared mutable state that stays null until other code assigns it; readers must handle null.
	 */
	public static JSONObject currUserJson = null;

	/**
	 * Resolved once, when the class is initialized, so it keeps the text the resource lookup
	 * returned at that moment; getChatAtAll below repeats the lookup on each call and follows
	 * later changes in that result.
	 */
	public static final String CHAT_AT_ALL = UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.all_member);
	
	public static String getChatAtAll() {
	    return UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.all_member);
    }

	public static final String UNKONW_ECODE = "sole.com";
	
	/**
	 * Reads the DISK_GROUP_ID entry from DictModel and falls back to a fixed id when the value is
	 * null, empty, or the literal text "null". Any other value is returned unchanged.
	 */
	public static String getDiskPublicGroupId() {
		String diskGroupId = DictModel.getValue("DISK_GROUP_ID");
		if(TextUtils.isEmpty(diskGroupId) || "null".equals(diskGroupId)) {
			diskGroupId = "a40de9d9-64d1-4e07-8866-f6dd265bdc5b";
		}
		return diskGroupId;
	}

	/**
	 * Builds a fresh options object on each call, with memory and disk caching on and a
	 * RoundedBitmapDisplayer that rounds corners by roundSize pixels.
	 */
	public static DisplayImageOptions genDisplayImageOptions(int roundSize)
	{
		return new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(roundSize))
			.build();
	}

	/**
	 * Uses the same caching as genDisplayImageOptions, but the displayer depends on the build-time
	 * ATCompileUtil setting: AUTO_FILL selects UserPhotoAutoFillBitmapDisplayer, and every other
	 * mode selects RoundedBitmapDisplayer, both given roundSize.
	 */
	public static DisplayImageOptions genUserPhotoDisplayImageOptions(int roundSize)
	{
		BitmapDisplayer displayer;
		if(ATCompileUtil.ATContact.USER_PHOTO_STRETCH_MODE == ATCompileUtil.UserPhotoStretchMode.AUTO_FILL)
			displayer = new UserPhotoAutoFillBitmapDisplayer(roundSize);
		else
			displayer = new RoundedBitmapDisplayer(roundSize);
		return new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(displayer)
				.build();
	}
	/*
	 * DISK 业务
	 * */
	public static final int OPERATE_BROWSE_DISK_FILE = 6;
	public static final int OPERATE_EDIT_DISK_FILE = 7;
	public static final int OPERATE_MOVE_DISK_FILE = 8;
	/**
	 * These OPERATE_* codes share values with the DISK_OPERATE_* codes above (1, 3, 4 and 5), so
	 * the two sets cannot be told apart if they are mixed in one variable or switch.
	 */
	public static final int OPERATE_UPLOAD_CHOOSE_LOCAL_FILE = 1; // 选择本地文件上传到云盘
	public static final int OPERATE_EAMIL_CHOOSE_LOCAL_FILE = 0; // 选择本地文件发送邮件
	public static final int OPERATE_SAVE_LOCAL_FILE = 5; // 保存附件到本地
	public static final int OPERATE_SEND_CHOOSE_LOCAL_FILE = 3; // 选择本地文件发送消息
	public static final int OPERATE_SEND_CHOOSE_DISK_FILE = 4; // 选择文档中心文件发送消息

	/**
	 * 文件类型：IM文件
	 */
	public static final int FILE_TYPE_IM_FILE = 0;

	/**
	 * 文件类型：IM语音
	 */
	public static final int FILE_TYPE_IM_VOICE = 1;

	/**
	 * 文件类型：IM视频
	 */
	public static final int FILE_TYPE_IM_VIDEO = 2;

	/**
	 * 文件类型：IM音频
	 */
	public static final int FILE_TYPE_IM_AUDIO = 3;

	/**
	 * 文件类型：IM原图
	 */
	public static final int FILE_TYPE_IM_ORIG_IMG = 4;

	/**
	 * 文件类型：IM缩略图
	 */
	public static final int FILE_TYPE_IM_THUMBNAIL_IMG = 5;

	/**
	 * 文件类型：微博文件
	 */
	public static final int FILE_TYPE_WB_FILE = 6;

	/**
	 * 文件类型：微博语音
	 */
	public static final int FILE_TYPE_WB_VOICE = 7;

	/**
	 * 文件类型：微博音频
	 */
	public static final int FILE_TYPE_WB_AUDIO = 8;

	/**
	 * 文件类型：微博视频
	 */
	public static final int FILE_TYPE_WB_VIDEO = 9;

	/**
	 * 文件类型：微博原图
	 */
	public static final int FILE_TYPE_WB_ORIG_IMG = 10;

	/**
	 * 文件类型：微博缩略图
	 */
	public static final int FILE_TYPE_WB_THUMBNAIL_IMG = 11;

	/**
	 * This is the same string as the platform's connectivity-change broadcast, so a receiver
	 * registered with it gets Android's network state changes.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * The AppGlobal.packageName prefix is read once at class initialization; later changes to that
	 * field do not alter this string.
	 */
	public static final String ACTION_TEXT_CHANGED = AppGlobal.packageName + ".action_text_changed";
	public static final String ACTION_BT_BROADCAST = "com.quaviro.action.BT_BROADCAST";
	public static final String ACTION_CHANGE_PASSWORD_UNBIND_TOAST = "action_change_password_unbind_toast";
	public static final String ACTION_OTHER_DEVICE_BIND_TOAST = "action_other_device_bind_toast";
	public static final String ACTION_FORBID_LOAD_TOAST = "action_forbid_load_toast";
	public static final String ACTION_DEVICE_LOST_TOAST = "action_device_lost_toast";
	public static final String ACTION_UNBIND_TOAST = "action_unbind_toast";
	/**
	 * Built from CMBaseApplication.Instance.getPackageName() during class initialization; a null
	 * Instance makes the whole class fail to initialize.
	 */
	public static final String ACTION_MESSAGE_SEND_RESULT = CMBaseApplication.Instance.getPackageName()
			+ ".action.ACTION_MESSAGE_SEND_RESULT";
	public static final String ACTION_MESSAGE_CENTER_UPDATE = CMBaseApplication.Instance.getPackageName()
			+ ".action.MESSAGE_CENTER_UPDATE";
	public static final String ACTION_CONTACT_DATA_CHANGED = CMBaseApplication.Instance.getPackageName()
			+ ".action.CONTACT_DATA_CHANGED";
	/**
	 * The suffix is joined without a dot, so a package name "a.b" gives "a.bapns.connect.changed";
	 * senders and receivers must both use this constant rather than rebuilding the string.
	 */
	public static final String ACTION_APNS_CONNECT_CHANGED = AppGlobal.packageName + "apns.connect.changed";
	public static final String ACTION_APNS_SEND_MSG = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_SEND_MSG";
	public static final String ACTION_APNS_STOP_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_STOP_SERVICE";
	public static final String ACTION_APNS_START_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_START_SERVICE";
	public static final String ACTION_APNS_HEARTBEAT_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_HEARTBEAT_SERVICE";
	public static final String ACTION_APNS_KEEP_ALIVE_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_KEEP_ALIVE_SERVICE";
	public static final String ACTION_APNS_RECONNECT_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_RECONNECT_SERVICE";
	public static final String ACTION_APNS_SEND_RPNTF_SERVICE = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_SEND_RPNTF_SERVICE";
	public static final String ACTION_APNS_EMB_CONFIG_CHANGED = CMBaseApplication.Instance.getPackageName()
			+ ".action.APNS_EMB_CONFIG_CHANGED";
	public static final String ACTION_CHAT_TARGET_OFF_LINE = CMBaseApplication.Instance.getPackageName()
			+ ".action.CHAT_TARGET_OFF_LINE";
	public static final String ACTION_LOGIN_SUCCESS = AppGlobal.packageName + ".action.login_success";
	public static final String ACTION_LOGOUT = AppGlobal.packageName + ".action.logout";
	public static final String ACTION_UPDATE_TOKEN = AppGlobal.packageName + ".action.update_token_success";
	public static final String ACTION_INVOKE_TIMER_TASK = AppGlobal.packageName + ".action.invoke_timer_task";
	public static final String ACTION_SINGLE_DEVICE = AppGlobal.packageName + ".action.single_device";
	public static final String ACTION_BULLETIN_ADD = AppGlobal.packageName + ".action.bulletin_add";
	public static final String ACTION_LOCATION_SHARE_STATE_CHANGE = AppGlobal.packageName + ".location.share_state_change";
	public static final String ACTION_BULLETIN_DELETE = AppGlobal.packageName + ".action.bulletin_delete";
	public static final String ACTION_BULLETIN_READED = AppGlobal.packageName + ".action.bulletin_readed";
	public static final String ACTION_DELETED_MSG = AppGlobal.packageName + ".action.deleted_msg";
	public static final String ACTION_DELETE_AFTER_READ_MESSAGE_READED = AppGlobal.packageName + ".action.delete_after_read_message_readed";

	/**
	 * Unlike most actions here, this one has no package prefix, so its value does not depend on
	 * the package name.
	 */
	public static final String ACTION_USER_CONTEXT_CHANGE = "action_user_context_change";

	public static final String ACTION_REFRESH_ONE_MSG = AppGlobal.packageName + ".action.refresh_one_msg";
	public static final String ACTION_SEND_MSG_RESPONSE = AppGlobal.packageName
			+ ".com.apns.processor.SEND_MSG_RESPONSE";
	public static final String ACTION_RECEIVE_ONE_MSG = AppGlobal.packageName + ".com.apns.processor.RECEIVE_ONE_MSG";
	public static final String ACTION_SEND_MSG = AppGlobal.packageName + ".com.apns.processor.SEND_MSG";
	/**
	 * Reads BaseApplication.Instance rather than CMBaseApplication.Instance, so that field must
	 * also be set before this class initializes.
	 */
	public static final String ACTION_MESSAGE_READED = BaseApplication.Instance.getPackageName()
			+ ".action.MESSAGE_READED";
	public static final String ACTION_RECEIVE_ONE_BLOG_MSG = AppGlobal.packageName
			+ ".com.apns.processor.RECEIVE_ONE_BLOG_MSG";
	public static final String ACTION_READED_BLOG_MSG = AppGlobal.packageName
			+ ".com.apns.processor.ACTION_READED_BLOG_MSG";
	public static final String ACTION_PC_ONLINE_CHANGED = AppGlobal.packageName + ".action.ACTION_PC_ONLINE_CHANGED";
	public static final String ACTION_CANCEL_MESSAGE = AppGlobal.packageName + ".action.CANCEL_MESSAGE";
	public static final String ACTION_CANCEL_DOWNLOAD_AND_RETRY = AppGlobal.packageName
			+ ".action.ACTION_CANCEL_DOWNLOAD_AND_RETRY";
	public static final String ACTION_MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE = AppGlobal.packageName
			+ ".action.MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE";
	public static final String ACTION_CHAT_ACTION_TIP_CHANGED = AppGlobal.packageName
			+ ".action.ACTION_CHAT_ACTION_TIP_CHANGED";
	public static final String ACTION_GROUP_SILENT_STATUS_CHANGE = AppGlobal.packageName
			+ "action.ACTION_GROUP_SILENT_STATUS_CHANGE";

	/**
	 * Converts 300 dip to pixels once at class initialization, using CMBaseApplication.Instance,
	 * and the cast drops any fraction. The field is not final, so any code may reassign it and all
	 * later readers see the new value.
	 */
	public static int ROUND_SIZE = (int) UnitConverter.applyDimension(CMBaseApplication.Instance,
			TypedValue.COMPLEX_UNIT_DIP, 300);

	/**
	 * Request codes 0 to 10 are all distinct, so a single result handler can tell them apart; a
	 * new code needs an unused value.
	 */
	public static final int REQUEST_CODE_GET_PIC = 0;

	public static final int REQUEST_CODE_GET_TOPIC = 1;

	public static final int REQUEST_CODE_TAKE_PHOTO = 2;

	public static final int REQUEST_CODE_GET_PROJECT = 3;

	public static final int REQUEST_CODE_BROWSER_PIC = 4;

	public static final int REQUEST_CODE_GET_LOCATON = 5;// 获取地理位置

	public static final int REQUEST_CODE_SELECT_USER = 6;

	public static final int REQUEST_CODE_GET_AT_TARGET = 7;

	public static final int REQUEST_CODE_SELECT_DISK_URL = 8;

	public static final int REQUEST_CODE_SELECT_LOCAL_FILE = 9;

	public static final int REQUEST_CODE_GET_LONG_WB = 10;

	public static final String ACTION_MICROBLOG_TWEET = "com.quaviro.sled.intent.action.MicroblogEditActivity";

	public static final String WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION = AppGlobal.packageName
			+ ".WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION";
	public static final String WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG = AppGlobal.packageName
			+ ".WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG";

	public static final String ACTION_DISK_SORT_NAME = BaseApplication.Instance.getPackageName()
			+ ".action.disk_sort_name";

	public static final String ACTION_INVOKE_ACTION_PARAMS = AppGlobal.packageName + ".action.INVOKE_ACTION_PARAMS";

	public static final String ACTION_DISK_URL_CHANGED = AppGlobal.packageName + ".action.ACTION_DISK_URL_CHANGED";

	public static final String ACTION_MSG_REEDIT = AppGlobal.packageName + ".action.ACTION_MSG_REEDIT";

	public static final String ACTION_RTC_SESSION_REJOIN_CHANGED = AppGlobal.packageName + ".action.ACTION_RTC_SESSION_REJOIN_CHANGED";
	
	/**
	 * Shared flag that starts false; any code may set or read it.
	 */
	public static boolean isRequestEnterpriseChanging = false;
}
