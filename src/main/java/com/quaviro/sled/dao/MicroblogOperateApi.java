/*
 * Caches blog accounts (users and groups) as BlogAccountModel rows through ActiveAndroid queries,
 * and keeps per-account comment and mention counters in SharedPrefManager. Rows are found by
 * accountId plus accountType, by accountInstanceId, by accountName or by the isSelf flag, and
 * isSelf=1 rows are the ones the self queries and counter methods work on. The counter methods
 * build their preference key by concatenating accountId and accountType, so the key for id "42" of
 * type 1 is "421". The list queries catch any exception and return an empty list. Most single-row
 * lookups let exceptions propagate and return null when nothing matches.
 */
package com.quaviro.sled.dao;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 微博帐号的缓存管理类
 */
public class MicroblogOperateApi {
	private final static String TAG = "MicroblogOperateApi";

	//保存微博帐号
	public static void saveMicroblogAccount(BlogAccountModel blogAccountModel){
		// A null model is ignored. Otherwise an existing row with the same id and type is updated
		// in place instead of a duplicate being saved.
		if(blogAccountModel != null){
			// An account is keyed by the pair of account id and type, so the same id under two
			// types makes two rows.
			BlogAccountModel accountModel = new Select().from(BlogAccountModel.class).where("accountId=? and accountType=?",blogAccountModel.getAccountId(),blogAccountModel.getAccountType()).limit(1).executeSingle();
			if(null == accountModel){
				LogPrint.debug(blogAccountModel);
				blogAccountModel.save();
			}else{
				// Only accountName and isSelf are written on update, so the other fields of the
				// passed model keep their stored values.
				new Update(BlogAccountModel.class).set("accountName=? , isSelf=?",blogAccountModel.getAccountName(),blogAccountModel.getIsSelf()).where("accountId=? and accountType=?",blogAccountModel.getAccountId(),blogAccountModel.getAccountType()).execute();
				LogPrint.debug("update success " + blogAccountModel.getAccountName());
			}
		}
	}
	
	public static boolean isSlefAccountByAccountId(String accountId){
		// The argument is matched against accountInstanceId, and any row with it gives true
		// whatever its isSelf value.
		BlogAccountModel model = new Select().from(BlogAccountModel.class).where("accountInstanceId=?",accountId).executeSingle();
		return model != null;
	}
	
	//根据用户实例id获取微博id
	public static String getWbIdByContactId(String contactInstance){
		// A null instance id returns null without querying, and so does an instance id with no
		// row.
		if(contactInstance != null){
			BlogAccountModel blogAccountModel = new Select().from(BlogAccountModel.class).where("accountInstanceId=?",contactInstance).executeSingle();
			if(blogAccountModel != null){
				return blogAccountModel.getAccountId();
			}
		}
		return null;
	}
	
	//通过用户实例id去查找BlogAccountModel
	public static BlogAccountModel getBlogAccountModel(String blogAccountInstance){
		return new Select().from(BlogAccountModel.class).where("accountInstanceId=?",blogAccountInstance).executeSingle();
	}
	
	public static BlogAccountModel getBlogAccountModelByAccountId(String blogAccountId){
		// If several rows share the id under different types, one of them is returned.
		return new Select().from(BlogAccountModel.class).where("accountId=?",blogAccountId).executeSingle();
	}
	
	//查找所有微博帐号(用户或群组)
	public static List<BlogAccountModel> getAllMicroblogAccount(){
		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		// Any query failure is swallowed, leaving the empty list created above as the result.
		try {
			microblogAccounts = new Select().from(BlogAccountModel.class).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
	}
	
	public static void updateBlogAccountModel(String blogAccountId){
		// Clears isSelf on every row with this accountId, whatever its type.
		new Update(BlogAccountModel.class).set("isSelf=?",0).where("accountId=?", blogAccountId).execute();
	}
	
	//查找帐号名不等于name的所有微博帐号
	public static List<BlogAccountModel> getAllMicroblogAccount(String userId, String name){
		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		try {
			// Rows whose accountName is NULL are not returned, since SQL's != never matches NULL.
			microblogAccounts = new Select().from(BlogAccountModel.class).where("accountName!=?",name).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
	}
	
	public static BlogAccountModel getBlogAccountModelByGroupId(String groupId) {
		// Group accounts are those stored with accountType 1.
		return new Select().from(BlogAccountModel.class).where("accountId=? and accountType=?",groupId,1).executeSingle();
	}

	public static void deleteSelfMicroblogAccount(Context context, String userid){
		// A null or empty userid does nothing. The counters are cleared first, while the self rows
		// still exist to supply their keys, because after the delete those rows can no longer be
		// found.
		if(userid != null && !userid.equals("")){
			clearSettingsDynamicNum(context);
			// Deletes self rows except those whose accountId equals userid and those with
			// accountType 0. The counters above were cleared for all self rows, including the ones
			// kept here.
			new Delete().from(BlogAccountModel.class).where("isSelf=1 and accountId!=? and accountType!=?",userid,0).execute();
		}
	}

    //返回除userId外的所有自己的微博帐号
    public static List<BlogAccountModel> getOtherSelfMicroblogAccount(String userId){
		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		try {
			// Uses the same filter as the delete in deleteSelfMicroblogAccount, so it lists
			// exactly the rows that method would remove.
			microblogAccounts = new Select().from(BlogAccountModel.class).where("isSelf=1 and accountId!=? and accountType!=?",userId,0).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
	}
    
    //根据用户id缓存的微博用户 
  	public static BlogAccountModel getMicroblogAccountByUserId(String contactId){
  		// On an exception the fresh empty model is returned. Otherwise the query result is
  		// returned, which is null when no row matches.
  		BlogAccountModel microblogAccount = new BlogAccountModel();
		try {
			microblogAccount = new Select().from(BlogAccountModel.class).where("accountInstanceId=?",contactId).executeSingle();
		} catch (Exception e) {
		}
		return microblogAccount;
	}
    
  	/**
  	 * 判断微博用户中有没有自己，由于可能存在其他同事，从而微博上面   可能存在其他群组也是同一个用户，因此此方法的调用需要谨慎
  	 */
    public static boolean isSelfMicroblogAccount(String userId){
  		try {
			// Any exception reads as false.
			BlogAccountModel microblogAccount = new Select().from(BlogAccountModel.class).where("accountInstanceId=? and isSelf=?",userId,1).executeSingle();
			if(null != microblogAccount){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
  	
  	//查找所有微博帐号(自己)
  	public static List<BlogAccountModel> getSelfMicroblogAccount(){
  		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		try {
			microblogAccounts = new Select().from(BlogAccountModel.class).where("isSelf=?",1).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
  	}
  	
    //根据用户名获取缓存中的微博帐号
  	public static List<BlogAccountModel> getMicroblogAccountByUserName(String microblogName){
  		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		try {
			// Matches the exact name, and several accounts may share it, so a list is returned.
			microblogAccounts = new Select().from(BlogAccountModel.class).where("accountName=?",microblogName).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
	}
  	
	// 通过userId和accountType得到用户
	public static BlogAccountModel getCurrentMicroblogAccount(String userId, String name, int accountType) {
        return new Select().from(BlogAccountModel.class).where("accountId=? and accountType=?",userId,accountType).executeSingle();
	}

	//通过accountType筛选微博帐号
	public static List<BlogAccountModel> getPrivateMicroblogAccount(int accountType){
		List<BlogAccountModel> microblogAccounts = new ArrayList<BlogAccountModel>();
		try {
			// Returns every account of the given type, own or not.
			microblogAccounts = new Select().from(BlogAccountModel.class).where("accountType=?",accountType).execute();
		} catch (Exception e) {
		}
		return microblogAccounts;
	}
	
	
	public static int getBlogAccountAcount() {
		// Counts all cached rows, own and others.
		return new Select().from(BlogAccountModel.class).count();
	}
	
	//如果存在微博用户数据，返回true
	public static boolean isHasBlogAccountData(String userId) {
		// Any row with the instance id counts, regardless of its type or isSelf.
		int count = new Select().from(BlogAccountModel.class).where("accountInstanceId=?",userId).count();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	//获取设置动态的总数(分别统计自己帐号下面动态总数)
	public static int getSettingsDynamicNum(Context context) {
		SharedPrefManager wsp = SharedPrefManager.getInstance(context);
		int settingsDynamicNum = 0;
		List<BlogAccountModel> selfBlogAccount = MicroblogOperateApi.getSelfMicroblogAccount();
		// Sums comment and mention counters over every isSelf=1 account. For example, two own
		// accounts with 2 comments and 1 mention, and 0 comments and 4 mentions, give 7. With no
		// own accounts the result is 0.
		if(selfBlogAccount.size() > 0){
			for(int i =0; i<selfBlogAccount.size(); i++){
				BlogAccountModel blogAccount = selfBlogAccount.get(i);
				// The key is accountId followed by accountType, the same key that
				// clearSettingsDynamicNum and setUnGroupDynamic write.
				settingsDynamicNum+=wsp.getDynamicCommentNum(blogAccount.getAccountId()+blogAccount.getAccountType());
				settingsDynamicNum += wsp.getDynamicMentionNum(blogAccount.getAccountId()+blogAccount.getAccountType());
			}
		}
		return settingsDynamicNum;
	}

	//消除设置动态数量(消除自己帐号下面的)
	public static void clearSettingsDynamicNum(Context context) {
		SharedPrefManager wsp = SharedPrefManager.getInstance(context);
		List<BlogAccountModel> selfBlogAccount = MicroblogOperateApi.getSelfMicroblogAccount();
		if(selfBlogAccount.size() > 0){
			for(int i =0; i<selfBlogAccount.size(); i++){
				BlogAccountModel blogAccount = selfBlogAccount.get(i);
				// Resets both counters to 0 rather than removing their keys.
				wsp.setDynamicCommentNum(blogAccount.getAccountId()+blogAccount.getAccountType(), 0);
				wsp.setDynamicMentionNum(blogAccount.getAccountId()+blogAccount.getAccountType(),0);
			}
		}
	}
	
	/**
	 * 清零群组微博帐号的动态数量，并更新该帐号的isSelf标记
	 */
	public static void setUnGroupDynamic(Context context, String groupId){
		BlogAccountModel modelByGroup = MicroblogOperateApi.getBlogAccountModelByGroupId(groupId);
		// A groupId with no type-1 row leaves the counters and flags untouched.
		if(null != modelByGroup){
			SharedPrefManager sp = SharedPrefManager.getInstance(context);
			sp.setDynamicCommentNum(modelByGroup.getAccountId()+modelByGroup.getAccountType(),0);
			sp.setDynamicMentionNum(modelByGroup.getAccountId()+modelByGroup.getAccountType(),0);
			// Passes the plain account id, since the update matches on accountId.
			MicroblogOperateApi.updateBlogAccountModel(modelByGroup.getAccountId());
		}
	}
	
	//获取这个微博帐号产生的所有动态
	public static int getDynamicNum(Context context, String blogAccountId){
		SharedPrefManager sp = SharedPrefManager.getInstance(context);
		// The argument is used as the preference key unchanged. Callers pass accountId followed by
		// accountType to read the counters the other methods write.
		int commentCount = sp.getDynamicCommentNum(blogAccountId);
		int mentionCount = sp.getDynamicMentionNum(blogAccountId);
		return commentCount + mentionCount;
	}
	
	
}
