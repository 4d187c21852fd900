/*
 * Defines a fixed catalogue of built-in apps and how each kind is launched. getBuildInModels
 * builds a static list once, on its first call: two HTML5-style entries and a mail entry for one
 * project, and two installed-package entries for another. It numbers the entries by position and
 * returns a new list each time, so callers cannot add, remove or reorder entries in the cached
 * one. Each subclass implements startApp: installed packages open through the package manager's
 * launch intent, bundled entries open through AppContainerApi, and the mail entry opens through
 * ModuleApiManager. isBuildInApp matches apps by code, and isExistsApp checks whether an app is
 * present according to its framework type.
 */
package com.quaviro.link.moel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import bingo.link.appcontainer.AppContainerApi;
import bingo.touch.link.BTSharedPreferences;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.app.PackageUtil;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public abstract class BuildInAppModel extends AppModel{
	private static final long serialVersionUID = -4897925363032241756L;

	protected ATCompileUtil.ATProject project;
	
	protected static List<BuildInAppModel> buildInModels;
	
	public BuildInAppModel(){
		// The version code starts empty and stays that way unless it is set later; GzEmailAppModel
		// never sets it, so that entry keeps "".
		setVersionCode("");
	}
	
	public ATCompileUtil.ATProject getProject() {
		return project;
	}

	public void setProject(ATCompileUtil.ATProject project) {
		this.project = project;
	}

	public static List<BuildInAppModel> getBuildInModels() {

		// Built only on the first call; every later call reuses the same cached entries.
		if (buildInModels == null) {
			buildInModels = new ArrayList<BuildInAppModel>();
			
			BingoTouchAppModel bingoTouchAppModel = new BingoTouchAppModel();

			bingoTouchAppModel.setProject(ATCompileUtil.ATProject.GUIZHOU);
			bingoTouchAppModel.setAppId("guizhou:bingotouch.gmuip.oa");
			bingoTouchAppModel.setAppFrameworkType(2);
			bingoTouchAppModel.setCode("bingotouch.gmuip.oa");
			bingoTouchAppModel.setName("OA");
			bingoTouchAppModel.setVersionName("V0.9.2");
			bingoTouchAppModel.setVersionCode("V0.9.2");
			bingoTouchAppModel.setAppUrl("modules/DB_portallist.html");
			bingoTouchAppModel.setDownloadUrl("raw://_guizhou_app_oa");
			bingoTouchAppModel.setIcon("drawable://_guizhou_ic_app_oa_2");

			buildInModels.add(bingoTouchAppModel);

			// Its constructor already sets the id, code, name and icon, so only the project is
			// assigned here.
			GzEmailAppModel gzEmailAppModel = new GzEmailAppModel();
			gzEmailAppModel.setProject(ATCompileUtil.ATProject.GUIZHOU);
			buildInModels.add(gzEmailAppModel);

			// Reassigning the variable is harmless because the earlier instance is already in the
			// list; this entry gets framework type 2 from its constructor rather than from an
			// explicit call.
			bingoTouchAppModel = new BingoTouchAppModel();

			bingoTouchAppModel.setProject(ATCompileUtil.ATProject.GUIZHOU);
			bingoTouchAppModel.setAppId("guizhou:bingotouch.gmuip.notice");
			bingoTouchAppModel.setCode("bingotouch.gmuip.notice");
			bingoTouchAppModel.setName(UITools
					.getLocaleTextResource(R.string.notice));
			bingoTouchAppModel.setVersionName("V0.9.1");
			bingoTouchAppModel.setVersionCode("V0.9.1");
			bingoTouchAppModel.setAppUrl("Index.html");
			bingoTouchAppModel.setDownloadUrl("raw://_guizhou_app_notice");
			bingoTouchAppModel.setIcon("drawable://_guizhou_ic_app_notice_2");

			buildInModels.add(bingoTouchAppModel);

			// For these entries the code is an Android package name, which startApp and
			// getIconDrawable use to look up the package.
			AndroidAppModel androidAppModel = new AndroidAppModel();

			androidAppModel.setProject(ATCompileUtil.ATProject.ZGF);
			androidAppModel.setVersionCode("V1.0.0");
			androidAppModel.setCode("com.android.email");
			androidAppModel.setName(UITools
					.getLocaleTextResource(R.string.mail));

			buildInModels.add(androidAppModel);

			androidAppModel = new AndroidAppModel();

			androidAppModel.setProject(ATCompileUtil.ATProject.ZGF);
			androidAppModel.setVersionCode("V1.0.0");
			androidAppModel.setCode("com.android.calendar");
			androidAppModel.setName(UITools
					.getLocaleTextResource(R.string.schedule));

			buildInModels.add(androidAppModel);

			int len = buildInModels.size();
			// Order matches list position: OA 0, Guizhou mail 1, notice 2, email 3, calendar 4.
			for (int i = 0; i < len; i++) {
				BuildInAppModel buildInAppModel = buildInModels.get(i);
				buildInAppModel.setOrder(i);
			}
		}
		// Returns a copy, but the elements in it are the same shared model objects.
		return new ArrayList<BuildInAppModel>(buildInModels);
	}
	
	public static boolean isBuildInApp(AppModel app){
		// Both app and its code must be non-null, because equals is called on app's code.
		for(BuildInAppModel buildIn : getBuildInModels()){
			if(app.getCode().equals(buildIn.getCode()))
				return true;
		}
		return false;
	}
	
	public abstract void startApp();
	
	public static boolean isExistsApp(Context context, AppModel app){
		boolean checkExist = false;
		// types 1 and 7 are installed packages, type 2 is an HTML5 app
		switch (app.getAppFrameworkType()) {
		// Any other framework type falls through the switch and reports false; types 1 and 7 check
		// the correlate code, not the app's own code.
		case 7:
		case 1:
			checkExist = PackageUtil.isExistsApp(context, app.getCorrelateAppCode());
			break;
		case 2:
			checkExist = BTSharedPreferences.checkExistApp(context, app.getCode());
			break;
		}
		return checkExist;
	}
	
	public static class AndroidAppModel extends BuildInAppModel{

		public AndroidAppModel() {
			setAppFrameworkType(1);
		}
		@Override
		public void startApp() {
			// The launch intent is null when the package is missing or has no launchable activity,
			// and that case shows the toast instead.
			Intent intent = CMBaseApplication.Instance.getPackageManager(). getLaunchIntentForPackage(getCode());
            if (intent == null) {
                Toast.makeText(CMBaseApplication.Instance, UITools.getLocaleTextResource(R.string.not_relative_app), Toast.LENGTH_LONG).show();  
            } else {  
            	// The launch needs a current activity to be set.
            	CMBaseActivity.currentActivity.startActivity(intent);
            }
		}
		
		public Drawable getIconDrawable(){
            try {
            	PackageManager packageManager = CMBaseActivity.currentActivity.getPackageManager();
				// If the package is not installed, the lookup throws; the exception is printed and
				// the method returns null.
				PackageInfo packageInfo = packageManager.getPackageInfo(getCode(), PackageManager. GET_ACTIVITIES);
				return packageInfo.applicationInfo.loadIcon(packageManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public static class BingoTouchAppModel extends BuildInAppModel{
		
		protected boolean installing = false;

		public BingoTouchAppModel() {
			setAppFrameworkType(2);
		}
		
		@Override
		public void startApp() {
			// Passes this model as the start parameters, so the container opens it using this
			// entry's own fields.
			AppContainerApi.startApp(CMBaseActivity.currentActivity,
					new IAppApi.StartAppParamsContext().setAppModel(this), null);
		}
	}
	
	public static class GzEmailAppModel extends BuildInAppModel{

		public GzEmailAppModel() {
			setAppId("guizhou:com.quaviro.sled.email");
			setCode("com.quaviro.sled.email");
			setName(UITools.getLocaleTextResource(R.string.mail));
			setIcon("drawable://_guizhou_ic_app_email_2");
		}
		@Override
		public void startApp() {
			ModuleApiManager.getEmailApi().startGzEMail(CMBaseActivity.currentActivity);
		}
		
	}
	
}
