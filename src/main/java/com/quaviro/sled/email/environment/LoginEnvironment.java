/*
 * Keeps one shared mail session: the IMAP Store, the logged-in account, in-memory message lists
 * per folder, their last-update times and a contact list. Callers pick a list by a folder name
 * string (dataSrc). getEmail, setEmail, setOneEmailToList, emailContain and the update-time
 * methods all map the same folder names onto the same fields, and an unknown name falls through to
 * the other list. Credentials are filled lazily by getCurrentLoginUser. getStore logs in on
 * demand, and getIMAPFolder then resolves and opens folders from that store. Timestamps persist in
 * SharedPreferences files named per folder, with one key per user.
 */
package com.quaviro.sled.email.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.email.entity.Contact;
import com.quaviro.sled.email.utils.ConnUtil;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * 登录环境
 *
 */
public class LoginEnvironment {
	private static final String TAG = "LoginEnvironment";
	/**
	 * Created lazily by getInstance and cleared by reset; every caller that goes through
	 * getInstance shares the lists and credentials held here.
	 */
	private static LoginEnvironment instance = null;
	/**
	 * Set through Init, setStore, or the lazy login in getStore; null means no connection has been
	 * set up yet.
	 */
	public Store 	store;
	public int emailTotalCount = 0;// 收件箱的总条数

	/**
	 * These lists are handed out by reference from getEmail and replaced wholesale by setEmail, so
	 * callers edit this state directly.
	 */
	private ArrayList<EmailMessageModel> inbox = new ArrayList<>();// 收件箱列表
	private ArrayList<EmailMessageModel> send = new ArrayList<>();  // 已发送列表
	private ArrayList<EmailMessageModel> draft = new ArrayList<>(); // 草稿箱列表
	private ArrayList<EmailMessageModel> deleted = new ArrayList<>(); // 已删除列表
	private ArrayList<EmailMessageModel> unread = new ArrayList<>(); // 未读列表
	private ArrayList<EmailMessageModel> startMark = new ArrayList<>(); // 标星列表
	private ArrayList<EmailMessageModel> spam = new ArrayList<>(); // 垃圾列表
	private ArrayList<EmailMessageModel> other = new ArrayList<>(); // 其他列表
	private String currentLoginUser = null; // 当前用户邮箱 账号
	private String lastLoginUser = null;
	private String currentLoginPassword = null; // 当前用户邮箱 密码

	/**
	 * getLastUpdateTime reads SharedPreferences rather than these fields and refreshes the
	 * matching field on every call.
	 */
	private Date inboxLastUpdateTime; // 收件箱最后更新时间
	private Date sendLastUpdateTime; // 已发送最后更新时间
	private Date draftLastUpdateTime;//草稿箱最后更新时间
	private Date deletedLastUpdateTime;//已删除最后更新时间
	private Date unreadLastUpdateTime;//未读邮件最后更新时间
	private Date startMarkLastUpdateTime;//标星邮件最后更新时间
	private Date spamLastUpdateTime;//垃圾邮件最后更新时间
	private Date otherLastUpdateTime;//其他邮件最后更新时间
	
	private List<Contact> contactList=new ArrayList<>();//联系人列表
	
	
	/**
	 * Not synchronized; the first caller builds the instance with empty lists and null
	 * credentials.
	 */
	public static LoginEnvironment getInstance() {
		if (instance == null) {
			instance = new LoginEnvironment();
		}
		return instance;
	}
	/**
	 * Only the static reference is dropped; code still holding the old object keeps its lists, and
	 * the next getInstance builds a fresh one.
	 */
	public void reset(){
		instance=null;		
	}
	/**
	 * Keeps the store even if reading the count below fails. A null store is ignored, and the
	 * previous store stays in place.
	 */
	public void Init(Store s) {
		if (s == null) {
			return;
		}
		this.store = s;
		IMAPFolder folder = null;

		try {
			// The cast assumes an IMAP store. A failure here or while opening lands in the catch
			// and leaves emailTotalCount at its previous value; the folder is left open.
			folder = (IMAPFolder) s.getFolder("INBOX");
			if (!folder.isOpen()) {
				folder.open(Folder.READ_ONLY);
			}
			emailTotalCount = folder.getMessageCount(); // 收件箱的总条数
		} catch (Exception e) {
			LogPrint.debug("dev", "登录环境初始化异常");
		}
	}

	/**
	 * 获取数据库中邮件的未读数目
	 * 
	 * @return
	 */
	public int getEmailUnReadCount() {
		// Reads the field directly, so unlike getCurrentLoginUser there is no fallback to saved
		// credentials; before a user is set the count is 0.
		if (TextUtils.isEmpty(this.currentLoginUser)) {
			return 0;
		}
		From select = null;
		String emailAccount = this.currentLoginUser;
		List<EmailMessageModel> emailMessageModels = null;
		// groupBy UID counts each message once even if the local table holds several rows for it;
		// e.g. three unread rows for UID 7 and one for UID 9 give 2.
		select = new Select().from(EmailMessageModel.class).where("emailAccount=?", emailAccount).and("isNew=?", 1)
				.and("emailBox=?", "收件箱").groupBy("UID").orderBy("sentdata DESC");
		emailMessageModels = select.execute();
		// Rows may be stored under either the 收件箱 label or the server name INBOX, so the second
		// query runs only when the first finds nothing.
		if (emailMessageModels == null || emailMessageModels.isEmpty()) {
			select = new Select().from(EmailMessageModel.class).where("emailAccount=?", emailAccount).and("isNew=?", 1)
					.and("emailBox=?", "INBOX").groupBy("UID").orderBy("sentdata DESC");
			emailMessageModels = select.execute();
		}
		return emailMessageModels != null ? emailMessageModels.size() : 0;
	}

	/**
	 * 登录账号表示
	 * 
	 * @param user
	 */
	public void setcurrentLoginUser(String user) {
		LogPrint.debug(TAG, "setcurrentLoginUser:" + user);
		currentLoginUser = user;

	}



	/**
	 * 登录密码
	 * 
	 * @param password
	 */
	public void setcurrentLoginPassword(String password) {
		LogPrint.debug(TAG, "setcurrentLoginPassword");
		currentLoginPassword = password;
	}

	public String getCurrentLoginUser() {
		LogPrint.debug(TAG, "currentLoginUser:" + currentLoginUser);
		// Fills user and password together, from the saved EmailAccount if there is one, otherwise
		// from the auth module's login info. An empty string is not null, so it is returned as is.
		if(currentLoginUser == null){
			EmailAccount account = EmailAccount.getLoginAccount();
			if(null != account){
				currentLoginUser = account.userName;
				currentLoginPassword = account.passWord;
			}else{
				currentLoginUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEmail();
				currentLoginPassword = ModuleApiManager.getAuthApi().getLoginInfo().getPassWord();
			}
		}
		return currentLoginUser;
	}

	public String getCurrentLoginPassword() {
		LogPrint.debug(TAG, "getCurrentLoginPassword");

		return currentLoginPassword;
	}

	public String getLastLoginUser() {
		return lastLoginUser;
	}
	public void setLastLoginUser(String user) {
		this.lastLoginUser=user;
	}

	/**
	 * 获的登录中的邮件列表
	 * 
	 * @return
	 */
	public ArrayList<EmailMessageModel> getEmail(String dataSrc) {
		// Returns the live list, not a copy. A name that matches no branch, including INBOX,
		// yields the other list.
		ArrayList<EmailMessageModel> dateList = new ArrayList<EmailMessageModel>();
		if (dataSrc.equals("垃圾邮件")){
			dateList = spam;
		}
		else if (dataSrc.equals("已删除"))
			dateList = deleted;
		else if (dataSrc.equals("已发送"))
			dateList = send;
		else if (dataSrc.equals("收件箱")) {
			dateList = inbox;
		}
		else if (dataSrc.equals("未读邮件"))
			dateList = unread;
		else if (dataSrc.equals("标星邮件"))
			dateList = startMark;
		else if (dataSrc.equals("草稿箱"))
			dateList = draft;
		else
			dateList = other;
		return dateList;
	}

	/**
	 * 设置服务器最后一次请求数据的时间
	 * 
	 * @param dataSrc
	 */
	public void setLastSearchInServerTime(Context context, String username, String dataSrc, String time) {
		// A null or empty username falls back to the current user field, so reads and writes
		// resolve to the same key.
		if (username == null || username.equals("")) {
			username = currentLoginUser;
		}
		// Each folder has its own preferences file, and each user has a key inside it, so accounts
		// do not overwrite each other's times.
		SharedPreferences sharedPrefs = context.getSharedPreferences(dataSrc + "lastSearchInServerTime",
				Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putString(username + "lastSearchInServerTime", time);
		editor.commit();
	}
	
	/**
	 * 获取服务器的最后一次请求数据的时间
	 * 
	 * @param dataSrc
	 */
	public String getLastSearchInServerTime(Context context, String username, String dataSrc) {
		if (username == null || username.equals("")) {
			username = currentLoginUser;
		}
		SharedPreferences sharedPrefs = context.getSharedPreferences(dataSrc + "lastSearchInServerTime",
				Context.MODE_PRIVATE);
		// With nothing stored yet, the default is the present time formatted by Date.toString.
		return sharedPrefs.getString(username + "lastSearchInServerTime", new Date().toString());
	}

	/**
	 * 设置邮件列表
	 * 
	 * @param dataSrc
	 */
	public void setEmail(String dataSrc, ArrayList<EmailMessageModel> emailArrayList) {
		// Stores the caller's list itself; later changes the caller makes to emailArrayList show
		// up here.
		if (dataSrc.equals("垃圾邮件"))
			spam = emailArrayList;
		else if (dataSrc.equals("已删除"))
			deleted = emailArrayList;
		else if (dataSrc.equals("已发送"))
			send = emailArrayList;
		else if (dataSrc.equals("收件箱"))
			inbox = emailArrayList;
		else if (dataSrc.equals("未读邮件"))
			unread = emailArrayList;
		else if (dataSrc.equals("标星邮件"))
			startMark = emailArrayList;
		else if (dataSrc.equals("草稿箱"))
			draft = emailArrayList;
		else
			other = emailArrayList;
	}
	
	/**
	 * 增加验证 是否已经出现在内存中  
	 * @param dataSrc
	 * @param emailMessageModel
	 * @return
	 */
	public boolean emailContain(String dataSrc, EmailMessageModel emailMessageModel) {
		// Finds the first entry with the same UID. If the entry is current, it returns true; if it
		// is stale, it removes the entry and returns false so the caller adds the new copy. E.g.
		// an inbox entry UID 42 with isNews true and an incoming UID 42 with isNews false: the old
		// entry is removed and false is returned.
		boolean isContain = false;
		ArrayList<EmailMessageModel> dateList = getEmail(dataSrc);
		for (int i = 0; i < dateList.size(); i++) {
			EmailMessageModel temp = dateList.get(i);
			long UID = temp.getUID();
			if (UID == emailMessageModel.getUID()) {
				isContain = true;
				// Outside drafts, a matching read/unread flag means nothing changed. Drafts are
				// always replaced, because their content can change under the same UID.
				if(!dataSrc.equals("草稿箱") && temp.isNews() == emailMessageModel.isNews()){					
					break;
				}
				dateList.remove(temp);
				isContain = false;
				break;
			}
		}
		return isContain;
	}
	
	/**
	 * 验证是否在列表里<br>
	 * true表示已经在列表 false 表示不在列表里
	 * 
	 */
	public boolean emailContainByUID(String dataSrc, long UID) {
		// Unlike emailContain, this ignores the read flag. A draft match is still removed and
		// reported as absent, so drafts get reloaded.
		boolean isContain = false;
		ArrayList<EmailMessageModel> dateList = getEmail(dataSrc);
		for (int i = 0; i < dateList.size(); i++) {
			EmailMessageModel temp = dateList.get(i);
			long emailUID = temp.getUID();
			if (emailUID == UID) {
				isContain = true;
				if(dataSrc.equals("草稿箱")){
					isContain = false;
					dateList.remove(temp);
					break;
				}
				break;
			}
		}
		return isContain;
	}
	/**
	 * 往邮件列表添加邮件
	 * 
	 * @param dataSrc
	 *            源
	 * @param emailMessageModel
	 *            邮件实体
	 * @param isCheck
	 *            true 表示添加前先检查是否已在列表中
	 */
	public void setOneEmailToList(String dataSrc, EmailMessageModel emailMessageModel, boolean isCheck) {
		// Stays false, so every branch below appends at the end of its list.
		boolean isOneToTal = false;// true表示添加到列表第一条
		boolean isContain = false;
		// With isCheck false the message is added even when its UID is already listed, so the list
		// can hold duplicates.
		if(isCheck == true){
			isContain = emailContain(dataSrc, emailMessageModel);
		}
		
		// Uses the same name-to-list mapping as getEmail, including the fall-through to other.
		if (dataSrc.equals("垃圾邮件")) {
			if (!isContain) {
				if (isOneToTal) {
					spam.add(0, emailMessageModel);
				} else {
					spam.add(emailMessageModel);
				}
			}
		} else if (dataSrc.equals("已删除")) {
			if (!isContain) {
				if (isOneToTal) {
					deleted.add(0, emailMessageModel);
				} else {
					deleted.add(emailMessageModel);
				}
			}
		} else if (dataSrc.equals("已发送")) {
			if (!isContain) {

				if (isOneToTal) {
					send.add(0, emailMessageModel);
				} else {
					send.add(emailMessageModel);
				}

			}
		} else if (dataSrc.equals("收件箱")) {
			if (!isContain) {

				if (isOneToTal) {
					inbox.add(0, emailMessageModel);
				} else {
					inbox.add(emailMessageModel);
				}

			}
		} else if (dataSrc.equals("未读邮件")) {
			if (!isContain) {

				if (isOneToTal) {
					unread.add(0, emailMessageModel);
				} else {
					unread.add(emailMessageModel);
				}

			}
		} else if (dataSrc.equals("标星邮件")) {
			if (!isContain) {

				if (isOneToTal) {
					startMark.add(0, emailMessageModel);
				} else {
					startMark.add(emailMessageModel);
				}

			}
		} else if (dataSrc.equals("草稿箱")) {
			
			if (!isContain) {
				if (isOneToTal) {
					draft.add(0, emailMessageModel);
				} else {
					draft.add(emailMessageModel);
				}
			}
			
		} else {
			if (!isContain) {

				if (isOneToTal) {
					other.add(0, emailMessageModel);
				} else {
					other.add(emailMessageModel);
				}

			}
		}
	}

	/**
	 * 邮件列表的最后一次更新时间
	 * 
	 * @param dataSrc
	 * @return
	 */
	public Date getLastUpdateTime(Context mCxt, String dataSrc) {
		SharedPreferences sharedPrefs=mCxt.getSharedPreferences(dataSrc+"lastUpdateTime",
				Context.MODE_PRIVATE);
		// The key is built from the current user field. The stored string comes from Date.toString
		// in setLastUpdateTime and is parsed back with the Date(String) constructor.
		String time = sharedPrefs.getString(currentLoginUser+"lastUpdateTime", new Date().toString());
		if (dataSrc.equals("垃圾邮件"))
			return spamLastUpdateTime = new Date(time);
		else if (dataSrc.equals("已删除"))
			return deletedLastUpdateTime = new Date(time);
		else if (dataSrc.equals("已发送"))
			return sendLastUpdateTime = new Date(time);
		else if (dataSrc.equals("收件箱"))
			return inboxLastUpdateTime = new Date(time);
		else if (dataSrc.equals("未读邮件"))
			return unreadLastUpdateTime = new Date(time);
		else if (dataSrc.equals("标星邮件"))
			return startMarkLastUpdateTime = new Date(time);
		else if (dataSrc.equals("草稿箱"))
			return draftLastUpdateTime = new Date(time);
		return otherLastUpdateTime = new Date(time);
	}

	/**
	 * 设置邮件列表的最后一次更新时间
	 * 
	 * @param dataSrc
	 * @param date
	 */
	public void setLastUpdateTime(Context mCxt, String dataSrc, Date date) {
		SharedPreferences sharedPrefs = mCxt.getSharedPreferences(dataSrc+"lastUpdateTime",
				Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		// commit writes synchronously, so a getLastUpdateTime call right after this sees the new
		// value.
		editor.putString(currentLoginUser+"lastUpdateTime", date.toString());
		editor.commit();
		if (dataSrc.equals("垃圾邮件"))
			spamLastUpdateTime = date;
		else if (dataSrc.equals("已删除"))
			deletedLastUpdateTime = date;
		else if (dataSrc.equals("已发送"))
			sendLastUpdateTime = date;
		else if (dataSrc.equals("收件箱")||"INBOX".equals(dataSrc))
			inboxLastUpdateTime = date;
		else if (dataSrc.equals("未读邮件"))
			unreadLastUpdateTime = date;
		else if (dataSrc.equals("标星邮件"))
			startMarkLastUpdateTime = date;
		else if (dataSrc.equals("草稿箱"))
			draftLastUpdateTime = date;
		else
			otherLastUpdateTime = date;
	}


	/**
	 * 获取文件夹
	 * 
	 * @param store
	 * @param dataSrc
	 *            目录
	 * @param openType
	 *            打开类型
	 * @return
	 */
	public IMAPFolder getIMAPFolder(Store store, String dataSrc, int openType) {
		if (store == null) {
			return null;
		}
		IMAPFolder imapFolder = null;
		try {
			//未读邮件和收件箱都对应INBOX文件夹
			String folderName = dataSrc;
			// Unread mail is a view over the inbox, so 未读邮件, 收件箱 and INBOX all resolve to the
			// server folder INBOX; any other name is used as the server folder name.
			if(folderName.equals("未读邮件")||folderName.equals("收件箱")||"INBOX".equals(dataSrc)){
				folderName = "INBOX";
			}
			// Reconnects a dropped store before looking up the folder. A connection failure is
			// caught below and yields null.
			if (!store.isConnected()) {
				store.connect();
			}
			// The cast requires an IMAPStore; any other Store type throws into the catch, and the
			// method returns null.
			imapFolder = (IMAPFolder) ((IMAPStore) store).getFolder(folderName);

		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.debug("dev", "获取文件夹失败");
		}
		if (imapFolder == null) {
			return null;
		}
		// An open failure is only printed, so a caller can receive a folder that is not open and
		// should check isOpen.
		if (!imapFolder.isOpen()) {
			try {
				imapFolder.open(openType);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return imapFolder;
	}

	/**
	 * 获取文件夹
	 * 
	 * @param dataSrc
	 *            目录
	 * @param openType
	 *            打开类型
	 * @return
	 */
	public IMAPFolder getIMAPFolder(String dataSrc, int openType) {
		// Uses the shared store field, which may still be null; in that case this returns null
		// without trying to log in.
		return getIMAPFolder(store, dataSrc, openType);
	}
	
	
	/**
	 * 获取store
	 * @return
	 */
	public Store getStore() {
		// Logs in only when no store is held. A failed login leaves the field null, so the next
		// call tries again.
		if (store == null) {
			try {
				// Each credential comes from the auth module when no current user is set. Once a
				// user is set, the stored password is used, even if it is null.
				store = ConnUtil.login(
						currentLoginUser == null ? ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEmail() : currentLoginUser,
						currentLoginUser == null ? ModuleApiManager.getAuthApi().getLoginInfo().getPassWord() : currentLoginPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return store;
	}

	public List<Contact> getContactList() {
		return contactList;
	}
	
	/**
	 * 判断是否在联系人中
	 * @param contact
	 * @return
	 */
	public boolean isInContact(Contact contact,boolean isReceivedEmail){
		
		try{
			// Matches on email address only; the first entry with that address decides the result.
			for (int i = 0; i < contactList.size(); i++) {
				Contact con= contactList.get(i);
				if(con.getEmail().equals(contact.getEmail())){
					if(isReceivedEmail){
						// For a received email the incoming contact replaces the stored one when
						// its update time is later. The stale entry is removed, and false tells
						// the caller to add the fresh contact.
						Date contactUpdateTime= AppGlobal.sdf1.parse(contact.getUpdatetime());
						Date contactUpdateTimeInList = AppGlobal.sdf1.parse(contactList.get(i).getUpdatetime());
						if(contactUpdateTime.getTime() > contactUpdateTimeInList.getTime()){
							contactList.remove(i);
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}catch(Exception ex){
			// A parse failure, a null email or a null update time all end here and report the
			// contact as absent.
			return false;
		}
	}
	
	/**
	 * Replaces the store without closing the previous one.
	 */
	public void setStore(Store store) {
		this.store = store;
	}
}
