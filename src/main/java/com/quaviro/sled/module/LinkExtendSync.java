/*
 * Replaces the local LinkExtendModel table with the server's app-extend list, only for the LINK
 * service API type. sync fetches the JSON array synchronously, then opens one ActiveAndroid
 * transaction. Inside it, sync deletes all rows and saves each item tagged with its group's name
 * and, when present, an OpenApp appCode.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.model.LinkExtendModel;
import com.quaviro.sled.util.IniReader;
import com.quaviro.utils.LogPrint;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.extension.RxHelper;

public class LinkExtendSync {
	protected static final String TAG = LinkExtendSync.class.getName();
	
	public static boolean sync() throws Throwable {
		if (ATCompileUtil.ATApp.APP_SERVICE_API_TYPE != ATCompileUtil.AppServiceApiType.LINK)
			return true;
		LogPrint.error(TAG, "UPDATE_LINK_EXTEND");
		long starttime = System.currentTimeMillis();
		LogPrint.error(TAG, "HTTP_BEGIN:" + System.currentTimeMillis());
		// If this fetch throws, sync exits before the transaction starts, so existing rows are
		// kept.
		JsonArray results = RxHelper.getNextFirstResult(DcServiceApi.Instance.getAppExtendInfos()).getData();
		long endtime = System.currentTimeMillis();
		LogPrint.error(TAG, "HTTP_END:" + System.currentTimeMillis());
		LogPrint.error(TAG, "HTTP_TIME:" + (endtime-starttime));
		starttime = System.currentTimeMillis();
		LogPrint.error(TAG, "DB_BEGIN:" + System.currentTimeMillis());
		
		try {
			// An exception anywhere below, such as a missing "name" or "items" key, skips
			// setTransactionSuccessful, so the delete and the saves roll back.
			ActiveAndroid.beginTransaction();
			// Clearing first makes the table match the response exactly; an empty array leaves it
			// empty.
			new Delete().from(LinkExtendModel.class).execute();
			int cnt = results.size();
			for (int i=0; i<cnt; i++) {
				JsonObject jextend = results.get(i).getAsJsonObject();
				String name = jextend.get("name").getAsString();
				JsonArray jarr = jextend.get("items").getAsJsonArray();
				List<LinkExtendModel> items = 
						GsonFactory.createGsonBuilder().create().fromJson(jarr, new TypeToken<List<LinkExtendModel>>(){}.getType());
				for(LinkExtendModel item : items){
					// Groups A with 3 items and B with 2 yield 5 rows, 3 of them owned by A.
					item.setOwnerType(name);
					// An unreadable action-params string is caught here, so the item is still
					// saved, just without an appCode override.
					try {
						IniReader iniReader = new IniReader(item.getActionParams());
						for(Map.Entry<String, Properties> section : iniReader.getSections().entrySet()){
							// Only the OpenApp section counts; an empty or missing appCode leaves
							// the item's appCode unchanged.
							if("OpenApp".equals(section.getKey())){
								String appCode = section.getValue().getProperty("appCode");
								if(!TextUtils.isEmpty(appCode)){
									item.setAppCode(appCode);
								}
							}
						}
					}catch (Throwable e) {
					}
					item.save();
				}
			}
			
			ActiveAndroid.setTransactionSuccessful();
			endtime = System.currentTimeMillis();
			LogPrint.error(TAG, "DB_END:" + System.currentTimeMillis());
			LogPrint.error(TAG, "DB_TIME:" + (endtime-starttime));
		} finally {
			// Runs even on failure, committing only if the transaction was marked successful.
			ActiveAndroid.endTransaction();
		}
		return true;
	}
}
