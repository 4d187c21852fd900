/*
 * Helpers that hand work to other apps and look up user data. They open a URL in an external
 * viewer, prefill the system contact-insert screen from a user model, check for an installed
 * package, and find the current user's account with code "YWDT". ywdtAccountIdMap caches that
 * account id per user id for as long as the process lives.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BingoUtil {
	
	protected static Map<String, String> ywdtAccountIdMap = new HashMap<String, String>();
	
	public static void openUrlWithOtherApp(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as no app able to handle the uri, ends in a long toast instead of
			// a crash.
			e.printStackTrace();
			
			Toast.makeText(context, UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.not_found_relative_app_open), Toast.LENGTH_LONG).show();;
		}
	}
	
	public static void openContactsInsert(Context context, DUserModel userModel){
		Intent it =  new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);  
        it.setType("vnd.android.cursor.dir/contact");  
        it.putExtra(ContactsContract.Intents.Insert.NAME, userModel.getName());
        it.putExtra(ContactsContract.Intents.Insert.COMPANY, userModel.getEFullName());
        it.putExtra(ContactsContract.Intents.Insert.PHONE, userModel.getMobile());
        
        List<EntityFieldModel> extraFieldList = DUserModel.getExtendFields();
        JSONObject values = userModel.flatProperties();
        if(extraFieldList != null && values != null) {
        	// count picks the extra. The first qualifying Telephone field fills SECONDARY_PHONE,
        	// the second fills TERTIARY_PHONE, and the loop then stops, so at most two extra
        	// numbers are added; "mobile" is excluded since it already fills PHONE.
        	int count = 0;
        	for(int i = 0; i <extraFieldList.size(); i++) {
        		EntityFieldModel model =  extraFieldList.get(i);
        		// A field that throws is skipped and the loop goes on.
        		try {
        			if("Telephone".equals(model.getFieldType())
        					&& !TextUtils.isEmpty(model.getName()) && values.has(model.getName()) 
        					&& !"mobile".equals(model.getName())) {
        				if(count == 0) {
        					it.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, values.get(model.getName()).toString());
        					count++;
        				} else if(count == 1){
        					it.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, values.get(model.getName()).toString());
        					break;
        				}
        			}
        		} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        
        context.startActivity(it);
	}
	
	public static boolean isAppInstalled(Context context, String packageName){
		// Membership is tested against the full installed package list, fetched again on each
		// call.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}
	
	public static String getYWDTAccountId() {
		// The auth API and login info must be present, since both are dereferenced here.
		String ywdtAccountId = ywdtAccountIdMap.get(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
		if(ywdtAccountId == null) {
			DAccountModel accountModel = DAccountModel.getByCode("YWDT");
			// A missing account is not cached, so later calls look it up again and return null
			// until it exists.
			if(accountModel != null) {
				ywdtAccountId = accountModel.getAccountId();
				ywdtAccountIdMap.put(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), ywdtAccountId);
			}
		}
		
		return ywdtAccountId;
	}
}
