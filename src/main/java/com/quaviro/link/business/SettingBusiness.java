/*
 * Carries out settings actions: sending feedback, changing the password, clearing caches and
 * updating the user profile. clearSystemCache wipes image caches, app directories, shared
 * preferences and web storage. It also logs out, resets config and chat state, and queues a
 * video-cache clear on the UI thread. changePersonInfo uploads a new avatar first so its URL is on
 * the model before the user is posted, and saves locally only after the server accepts.
 */
package com.quaviro.link.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import bingo.link.appcontainer.AppContainerApi;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DEmptyAvatarModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.PictureActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

import org.json.JSONObject;

public class SettingBusiness {

	/**
	 * 提交反馈意见
	 * @param user
	 * @param content
	 * @throws Exception
	 */
	public static void sendAdvice(String user, String content) throws Exception{
		
		String url = "odata/Feedback?$format=json";

		JSONObject data = new JSONObject();
		// fbType, fbSource and fbStatus are fixed values; only the content, user and time vary.
		data.put("fbType", 1);
		data.put("fbSource", "BingoLink");
		data.put("fbInfo", content);
		data.put("fbStatus", 1);
		data.put("createdBy", user);
		data.put("createdDate", DateUtil.getCurrentTime());
		// The JSON is sent as text after StrChange, so the escaped slashes org.json writes go out
		// as plain slashes.
		content = StrChange(data.toString());
		LogPrint.debug("MyTest", "content:" + content);

		HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, content, null);
	}
	
	public static String StrChange(String str){//字符替换
		// The literal "\\\\" is two backslashes, replaced by one, and "\\/" is a backslash plus
		// slash, replaced by a slash; for example a\/b becomes a/b.
		return str.replace("\\\\", "\\").replace("\\/", "/");
	}
	
	/**
	 * 修改密码
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws Exception
	 */
	public static JSONObject changePassword(String oldPassword, String newPassword) throws Exception{
		// A null reply is returned as null; otherwise the resetpassword field is parsed from its
		// string form into the returned object.
		JSONObject result = HttpRequestClient.updatePwdPost(oldPassword, newPassword);
		if(result != null)
			result = new JSONObject(result.getString("resetpassword"));
		return result;
	}
	
	/**
	 * 清除缓存
	 * @param appCash
	 * @param systemCaches
	 * @param disk
	 */
	public static int  clearCacheData(Context context, boolean appCash, boolean systemCaches, boolean disk) {
		boolean conversationRet = true;
		if(appCash) {
			// Only the stored AppModel rows are removed for the app-cache option.
			AppModel.deleteData();
		}
		boolean appRet = true;
		boolean ret = true;
		if(systemCaches) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache(); 
			DataCleanManagerUtil.cleanExternalCache(context);
			DataCleanManagerUtil.cleanInternalCache(context);
			// With both systemCaches and disk set, the preview directory is cleared twice.
			DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getImageDirectory()));
			DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getTempDirectory()));
			DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getDiskPreviewDir()));
		}
		if (disk) {
			DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getDiskPreviewDir()));
		}
		if(conversationRet && appRet && ret) return 1;
		else return 0;
	}

	public static void clearAppModelInto() {
		AppModel.deleteData();
	}

	/**
	 * 系统缓存：ImageLoader：图像缓存，发送图片,头像。清空数据库缓存
	 */
	public static void clearSystemCache(Context context) {
		// The DEmptyAvatarModel table is emptied before the image caches are cleared.
		new Delete().from(DEmptyAvatarModel.class).execute();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearDiskCache();

		//外部缓存
		DataCleanManagerUtil.cleanExternalCache(context);
		//内部缓存
		DataCleanManagerUtil.cleanInternalCache(context);
		//拍照临时目录
		DataCleanManagerUtil.deleteFilesByDirectory(new File(new File(PictureActionSheet.TEMP_CAMERA_SAVE_PATH).getParent()));
		//图片目录
		DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getImageDirectory()));
		//临时目录
		DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getTempDirectory()));
		//外部预览文件
		DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getDiskPreviewDir()));
		//外部应用根文件夹下所有文件
		File sdcardRootFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY);
		// The whole app root folder on external storage is deleted and then recreated empty, so
		// later writes still find the directory.
		FileUtil.deleteFolder(sdcardRootFile);
		sdcardRootFile.mkdir();
		//清除SP缓存
		SharedPreferencesManager.clearCache(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());

		// Logout and both resets share one try: a failure is logged and the remaining cache
		// clearing still runs, but a throw from logout skips the resets after it.
		try
		{
			//退出登录
			HttpRequestClient.logout();

			//重置配置文件
			SystemConfigModel.reset();
			//重置ChatConversationManager
			ChatConversationManager.getInstance().reset();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		// The video-cache clear is posted to the UI handler, so it runs later and may finish after
		// this method returns.
		BaseApplication.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					GSYVideoManager.instance().clearAllDefaultCache(BaseApplication.Instance);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		AppContainerApi.clearCache();
		clearWebCache(context);
	}

	private static void clearWebCache(Context context){
		// The CookieSyncManager instance is created before CookieManager is used, and the pre-21
		// branch below syncs through it.
		CookieSyncManager.createInstance(context.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// On API 21 and above, cookies are removed and then flushed to storage; older releases
		// remove them and sync through CookieSyncManager.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.removeSessionCookies(null);
			cookieManager.removeAllCookie();
			cookieManager.flush();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeSessionCookies(null);
			}
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}

		// Deletes all Web Storage data, which cookie removal does not cover.
		WebStorage.getInstance().deleteAllData();
	}

	/**
	 * 清除外部磁盘预览缓存
	 */
	public static void clearDiskCache() {
		DataCleanManagerUtil.deleteFilesByDirectory(new File(DirectoryUtil.getDiskPreviewDir()));
	}

	/** 更改用户信息 */
	public static void changePersonInfo(Bitmap headImage, DUserModel dUserModel, JSONObject extendChangedData) throws Exception {
		// The avatar is optional; when present, it is uploaded first so the new URL is sent with
		// postUser.
		if(headImage != null){
			byte[] imgs = GraphicsHelper.bitmap2Bytes(headImage);
			try {
				String url = HttpRequestClient.uploadFile(imgs);
				if (TextUtils.isEmpty(url)) {
					throw new Exception("photo filepath empty when after submit!");
				}
				dUserModel.setAvatar(url);
				ModuleApiManager.getContactApi().removeImageCache(1, dUserModel.getUserId());
			}catch (Exception e) {
				e.printStackTrace();
				// Any upload failure, including an empty URL, becomes a CustomException with a
				// localized message; the original is only logged.
				throw new CustomException(UITools.getLocaleTextResource(R.string.modify_head_portrait_failure));
			}
		}
		boolean isSucc = ModuleApiManager.getContactApi().postUser(dUserModel, extendChangedData);
		// When postUser fails, nothing is merged or saved locally.
		if(!isSucc) throw new Exception("post user fail!");
		if(extendChangedData != null) {
			JSONObject oldExtend = dUserModel.getExtraData();
			// Changed extended fields are merged into the model together with its previous extra
			// data, only after the server has accepted the update.
			ModelHelper.fill(dUserModel, extendChangedData, oldExtend);
		}
		dUserModel.save();
	}
	
}
