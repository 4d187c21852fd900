/*
 * Asks the app API for the server-side records of every locally stored app and answers whether a
 * given app has an update or a downgrade. getInstance creates the single instance and starts a
 * private HandlerThread. That thread loads once right away, then wakes every ten minutes and loads
 * only while BaseActivity.isActive. resume adds an extra load when the last successful one is
 * older than that period. Each load replaces appModelList, which the query methods read; codes
 * passed to addIngore are skipped when matching. Versions are compared by the numeric versionNum
 * first and by dotted versionCode strings otherwise, and built-in versions from ATCompileUtil also
 * count as newer.
 */
package com.quaviro.sled.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.extension.RxHelper;

/**
 * 管理应用版本更新
 */
public class AppVersionChecker {
	/**
	 * Created lazily by getInstance, which also starts the worker thread, so the first call begins
	 * polling.
	 */
	private static AppVersionChecker instance;
	
	public static AppVersionChecker getInstance() {
		if(instance == null){
			instance = new AppVersionChecker();
			instance.start();
		}
		
		return instance;
	}
	
	protected List<AppModel> appModelList = new ArrayList<AppModel>();
	protected List<String> ingoreList = new ArrayList<String>();
	protected boolean isCancel;
	/**
	 * 1000 × 60 × 10 = 600000 ms; used both as the polling period and as the staleness limit in
	 * resume.
	 */
	protected static long interval = 1000 * 60 * 10;
	
	/**
	 * Set only after a successful load and 0 before one, so resume reloads until the first load
	 * succeeds; an empty local list leaves it unchanged.
	 */
	protected long lastLoadTime;
	protected Handler processHandler;
	protected Looper processLooper;
	/**
	 * Checks isCancel so a load already queued does nothing after stop.
	 */
	protected Runnable loadRunnable = new Runnable(){
		@Override
		public void run() {
			if(isCancel) return;
			load();
		}
	};
	
	/**
	 * Reposts itself after every run, even while the app is inactive, so the loop keeps its period
	 * until stop; only the load is skipped.
	 */
	protected Runnable loadLoopRunnable = new Runnable(){
		@Override
		public void run() {
			if(isCancel) return;
			if(BaseActivity.isActive)
				load();
			processHandler.postDelayed(loadLoopRunnable, interval);
		}
	};
	
	private void start(){
		HandlerThread processThread = new HandlerThread("AppVersionChecker");
		processThread.start();
		
		processLooper = processThread.getLooper();
		processHandler = new Handler(processLooper);

		processHandler.post(loadRunnable);
		processHandler.postDelayed(loadLoopRunnable, interval);
	}
	
	public void resume(){
		// Example: last load at t, now t+600001 ms, so a load is posted; at exactly t+600000 it is
		// not.
		if(System.currentTimeMillis() - lastLoadTime > interval) {
			processHandler.post(loadRunnable);
		}
	}
	
	public void load(){
		try {
			List<AppModel> dbList = AppModel.getList();
			// Parallel lists: index i of both holds the eCode and code of the same stored app.
			List<String> eCodeList = new ArrayList<String>();
			List<String> appCodeList = new ArrayList<String>();
			
			// With no stored apps nothing is queried and the cached list is emptied.
			if(dbList.isEmpty()) {
				appModelList.clear();
				return;
			}
			
			for(AppModel am : dbList) {
				eCodeList.add(am.geteCode());
				appCodeList.add(am.getCode());
			}
			
			appModelList = RxHelper.getNextFirstResult(ModuleApiManager.getAppApi().getApps(eCodeList, appCodeList)).getData();
			lastLoadTime = System.currentTimeMillis();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	
	/**
	 * Each cached server app counts at most once: either it is newer than the local copy, or the
	 * local copy is older than the built-in version for that code.
	 */
	public int getNewAppNum() {
		int newNum = 0;
		
		for(AppModel am : appModelList) {
			//先和本地对比是否有新版本
			AppModel localAppModel = AppModel.getByCode(am.getCode());
			// Version codes are compared part by part as numbers, falling back to string order.
			if(am != null && localAppModel != null && am.getVersionCode() != null && compareAppVersion(am.getVersionCode(), localAppModel.getVersionCode())) {
				newNum++;
			} else {//再和内置版本对比是否有新版本
				for(HashMap<String, String> map : ATCompileUtil.ATApp.BUILT_IN_APPS) {
					String appCode = map.get("appCode");
					String builtinVersion = map.get("builtinVersion");
					
					// Plain case-insensitive string order, so built-in "10.0" is not newer than
					// local "9.0" because '1' sorts before '9'.
					if(localAppModel != null && builtinVersion != null &&
							localAppModel.getCode().equals(appCode) && builtinVersion.compareToIgnoreCase(localAppModel.getVersionCode()) > 0) {
						newNum++;
						break;
					}
				}
			}
		}
		
		return newNum;
	}
	
	/**
	 * Linear search of the last loaded list; null when the code isn't cached.
	 */
	public AppModel getAppModelByCode(String appCode) {
		for(AppModel am : appModelList){
			if(appCode.equals(am.getCode()))
				return am;
		}
		
		return null;
	}
	
	//根据包名获取应用信息
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		
		return pkgInfo;
	}
	
	/**
	 * 判断应用是否有更新
	 * @param checkModel
	 */
	public boolean checkHasNews(AppModel checkModel) {
		LogPrint.debug("AppVersionChecker", String.format("check app : code:%s , versionNum:%s , versionCode:%s", 
				checkModel.getCode(), checkModel.getVersionNum(), checkModel.getVersionCode()));
		
		//是否检查原生应用的版本
		if(!ATCompileUtil.ATApp.IS_CHECK_NATIVE_APP_VERSION && checkModel.getAppFrameworkType() == 1) {
			return false;
		}
		
		//对于原生应用，需要重新获取版本号
		if(checkModel.getAppFrameworkType() == 1 || 
				checkModel.getAppFrameworkType() == 7) {
			PackageInfo pkgInfo = getPackageInfo(BaseApplication.Instance, checkModel.getCorrelateAppCode());
			if(pkgInfo != null) {
				// Writes the installed versionCode into the caller's model, so the comparison uses
				// the installed build; with the package missing the stored value stays.
				checkModel.setVersionNum(pkgInfo.versionCode);
			}
		}
		
		AppModel appModel = null;
		String builtInVersionCode = null;
		
		for(AppModel am : appModelList){
			LogPrint.debug("AppVersionChecker", String.format("online app : code:%s , versionNum:%s , versionCode:%s", 
					am.getCode(), am.getVersionNum(), am.getVersionCode()));
			
			// The last matching entry wins; an ignored code leaves appModel null.
			if(am.getCode().equals(checkModel.getCode()) && !ingoreList.contains(checkModel.getCode())){
				appModel = am;
			}
		}
		
		for(HashMap<String, String> map : ATCompileUtil.ATApp.BUILT_IN_APPS) {
			String appCode = map.get("appCode");
			String builtinVersion = map.get("builtinVersion");
			
			if(checkModel.getCode().equals(appCode)){
				builtInVersionCode = builtinVersion;
			}
		}
		
		// With no server record the answer is false even if a built-in version is newer.
		if(appModel == null){
			return false;
		}
		
		//注意：客户端的版本可能比服务端的高
		return compareAppVersion(appModel, checkModel) ||
				(builtInVersionCode != null && builtInVersionCode.compareToIgnoreCase(checkModel.getVersionCode()) > 0);
	}
	
	/**
	 * 判断服务端应用版本是新版本(true) / 老版本(false)
	 * @param appModel  包含服务端版本信息
	 * @param checkModel 客户端安装包中版本信息
	 */
	public static boolean compareAppVersion(AppModel appModel, AppModel checkModel) {
		String versionCode = appModel.getVersionCode();
		Integer versionNum = appModel.getVersionNum();

		// Numbers decide when the server has one, and a client without one counts as older: server
		// 12 vs client 11 is true, 12 vs 12 false.
		if (versionNum != null) {
			if (checkModel.getVersionNum() == null) {
				return true;
			}

			return appModel.getVersionNum() > checkModel.getVersionNum();
		} else {
			if(checkModel.getAppFrameworkType() == 1) {
				// For framework type 1 any difference counts as newer, even a lower server
				// versionCode.
				return !versionCode.equals(checkModel.getVersionCode());
			}
			
			return (versionCode != null && compareAppVersion(versionCode, checkModel.getVersionCode()));
		}
	}
	
	//比较版本号  version1 > version2（true）的结果
	public static boolean compareAppVersion(String version1, String version2){
		try {
			// All "v" letters are removed: "V1.2.10" vs "1.2.9" gives [1,2,10] and [1,2,9], and 10
			// > 9 returns true.
			String[] va1 = version1.toLowerCase().replace("v", "").split("\\.");
			String[] va2 = version2.toLowerCase().replace("v", "").split("\\.");
			
			int version1Int;
			int version2Int;
			// Only version1's parts are walked: "1.2" vs "1.2.1" returns false, while "1.2.1" vs
			// "1.2" indexes past va2, throws, and falls to string order, as does any non-numeric
			// part.
			for (int i = 0; i < va1.length; ++i) {
				version1Int = Integer.parseInt(va1[i]);
				version2Int = Integer.parseInt(va2[i]);
				
				if (version1Int > version2Int) {
					return true;
				}
				
				if (version1Int < version2Int) {
					return false;
				}
			}

			return false;
		} catch (Throwable e) {
			//出现异常则降级为compareToIgnoreCase来判断
			e.printStackTrace();
			return version1.compareToIgnoreCase(version2) > 0;
		}
	}
	
	/**
	 * 判断应用是否降级
	 * @param checkModel
	 */
	public boolean checkIsDownGrade(AppModel checkModel) {
		if(!ATCompileUtil.ATApp.IS_ENABLE_APP_DOWN_GRADE) {
			return false;
		}
		
		//对于原生应用，需要重新获取版本号
		if(checkModel.getAppFrameworkType() == 1 || 
				checkModel.getAppFrameworkType() == 7) {
			PackageInfo pkgInfo = getPackageInfo(BaseApplication.Instance, checkModel.getCorrelateAppCode());
			if(pkgInfo != null) {
				checkModel.setVersionNum(pkgInfo.versionCode);
			}
		}
		
		AppModel appModel = null;
		
		for(AppModel am : appModelList){
			if(am.getCode().equals(checkModel.getCode()) && !ingoreList.contains(checkModel.getCode())){
				appModel = am;
			}
		}
		
		if(appModel == null){
			return false;
		}
		
		// Example: server 5 and installed 7 report a downgrade; without both numbers none is
		// reported.
		if(appModel.getVersionNum() != null && checkModel.getVersionNum() != null) {
			return appModel.getVersionNum() < checkModel.getVersionNum();
		}
		
		return false;
	}
	
	public void addIngore(String appCode){
		ingoreList.add(appCode);
	}
	
	public void stop(){
		// The flag is set first so runnables still queued return at once; quitting the looper ends
		// the worker thread.
		isCancel = true;
		processLooper.quit();
	}
}
