/*
 * Finds IMAP and SMTP server addresses for a mail account and opens an IMAP Store with JavaMail.
 * The one-argument login asks getIMAPHost and getIMAPPort for the server. Both read the saved
 * EmailServerConfig and, when none exists and LoginEnvironment has no store yet, first fetch one
 * from the server API and save it. login then connects, loads the folder list through FolderHelper
 * and keeps the Store in a static field shared by getStore and setStore. isNetworkAvailable is a
 * separate check of the device's network state.
 */
package com.quaviro.sled.email.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.newcode.http.EmailHttpServiceApi;
import com.quaviro.sled.model.EmailServerConfig;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

public class ConnUtil {
	private static final String TAG = "ConnUtil";
	/**
	 * Written by the synchronized login and by setStore; the four-argument login returns its own
	 * Store without touching this field.
	 */
	private static Store store = null;// 记录是否邮箱已经登录的
	/**
	 * Set only inside login(user, password) and always reset in its finally block, even when
	 * connecting fails.
	 */
	private static boolean isLogining = false;// 记录是否在登陆中

	/**
	 * Synchronized on the class, so two callers cannot run this login at once. Host and port are
	 * resolved first, which can include a blocking config request, and the static store is
	 * replaced only when connecting succeeds.
	 */
	public synchronized static Store login(String user, String password)
			throws Exception {
		try {
			isLogining = true;
			store = ConnUtil.login(ConnUtil.getIMAPHost(user),
					ConnUtil.getIMAPPort(), user, password);
			return store;
		} catch (Exception e) {
			throw e;
		} finally {
			isLogining = false;
			// 结束邮箱登录
			LogPrint.debug("Session.connect",
					"end " + DateUtil.dateToString(new Date()));
		}
	}
	/**
	 *             邮箱登陆入口，返回store
	 */
	public static Store login(final String host, final String port,
			final String user, final String password) throws Exception {
		// Any host starting with pop3, in any letter case, is refused: a toast is posted on the
		// current activity's UI thread and a plain Exception is thrown before any Properties are
		// built.
		if (host.toLowerCase().startsWith("pop3")) {
			// 如果是pop3的服务器，则当前直接选择不支持
			CMBaseActivity.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(CMBaseActivity.currentActivity,
							"暂时不支持pop3协议，请与邮件服务提供商联系！", Toast.LENGTH_SHORT).show();
				}
			});

			throw  new Exception();
		}
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", "imap");
		props.setProperty("mail.imap.host", host);
		props.setProperty("mail.imap.port", port);

		// Port 143, the standard plain IMAP port, connects without SSL; every other port,
		// including the default 25 from getIMAPPort, gets the SSL settings below.
		if (!"143".equals(port)) {
			MailSSLSocketFactory sf = null;
			try {
				sf = new MailSSLSocketFactory();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			sf.setTrustAllHosts(false);

			props.put("mail.imap.ssl.socketFactory", sf);
			props.put("mail.imap.ssl.enable", "true");
			// With trust-all off and identity checking on, the server certificate must be valid
			// and match the host name.
			props.setProperty("mail.imap.ssl.checkserveridentity", "true");
			// Without fallback, a failed SSL handshake ends the connect instead of retrying on a
			// plain socket.
			props.setProperty("mail.imap.socketFactory.fallback", "false");
			props.setProperty("mail.imap.auth.login.disable", "true");
			props.setProperty("mail.imap.starttls.enable", "true");
			props.setProperty("mail.imap.socketFactory.port", port);
		}

		Session session = Session.getInstance(props);

		Store store = session.getStore("imap");
		LogPrint.debug("Session.connect",
				"start " + DateUtil.dateToString(new Date()));
		// Blocks on network I/O and throws on bad credentials or an unreachable server, so on
		// Android this must run off the main thread.
		store.connect(user, password);
		LogPrint.debug("Session.connect",
				"end " + DateUtil.dateToString(new Date()));
		
		// Runs synchronously before returning, so every successful login refreshes the saved
		// user-created folder list; its errors are caught inside FolderHelper and do not fail the
		// login.
		FolderHelper.loadFolderList(store, user);
		return store;
	}
	/**
	 *             
	 * 根据邮箱账号获取邮箱服务器，默认使用服务器端配置
	 */
	public static String getIMAPHost(String user) {
		return getIMAPHost(true, user);
	}
	/**
	 *             
	 * 据邮箱账号获取邮箱服务器
	 * 
	 * @param userServiceConfig
	 *            是否使用服务器端的配置
	 */
	public static String getIMAPHost(boolean userServiceConfig, String user){
		// Lookup order: the saved config. Otherwise, only when userServiceConfig is true and no
		// store is logged in yet, the config is requested from the server, and the result replaces
		// the saved one and is marked enabled. A failed request is only logged and leaves config
		// null.
		EmailServerConfig config = EmailServerConfig.getConfig();
		// 如果本地没有配置信息，则先从服务端获取配置
		if(userServiceConfig && config == null && LoginEnvironment.getInstance().store == null){
			try {
				config = EmailHttpServiceApi.getEnterpriseEmailServer();

				if(config != null){
					EmailServerConfig.clean();
					config.isEnabled = true;
					config.save();
				}
			} catch (Exception e) {
				LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
				e.printStackTrace();
			}
		}

		// A configured receiveHost wins over the domain table below only when userServiceConfig is
		// true; with false the table is tried first.
		if(userServiceConfig && config != null && !TextUtils.isEmpty(config.receiveHost))
			// 存在配置，则优先使用配置服务器
			return config.receiveHost;

		// A new, empty config lets the final branch read receiveHost without a null check.
		if(config == null){
			config = new EmailServerConfig();
		}
		    if(user.contains("@customer-a.example"))
	        {
	            return "mail.customer-a.example";
	        }
	       else if (user.contains("@gz") && !user.contains("@customer-b.example")) {

			return "imap.gz.chinamobile.com";

		}

		else if (user.contains("@139")) {
			return "imap.139.com";
		}

		else if (user.toLowerCase().contains("@qq")) {
			return "imap.qq.com";
		}

		else if (user.contains("@163")) {
			return "imap.163.com";
		}

		else if (user.contains("@vendor.example") || user.contains("@customer-b.example")) {
			return "mail1.vendor.example";
		} else if (user.contains("@sina.com")) {
			return "imap.sina.com";
		} else if (user.contains("@gmail.com")) {
			return "imap.gmail.com";
		} else if (user.contains("@263")) {
			return "imap.263.net";
		}

		else {
			return config.receiveHost;
		}
	}

	/**
	 *             获取imap端口
	 */
	public static String getIMAPPort(){
		// Uses the same fetch as getIMAPHost, but always allows it, and the result does not depend
		// on the account.
		EmailServerConfig config = EmailServerConfig.getConfig();
		// 如果本地没有配置信息，则先从服务端获取配置
		if(config == null && LoginEnvironment.getInstance().store == null){
			try {
				config = EmailHttpServiceApi.getEnterpriseEmailServer();

				if(config != null){
					EmailServerConfig.clean();
					config.isEnabled = true;
					config.save();
				}
			} catch (Exception e) {
				LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
				e.printStackTrace();
			}
		}

		if(config != null && !TextUtils.isEmpty(config.receivePort))
			return config.receivePort;//优先使用服务器端配置

		// Returned when no config port is available; since it is not 143, login then enables SSL
		// on it.
		return "25";
	}

	/**
	 *             根据邮箱账号获取邮件发送服务器，默认使用服务器端配置
	 */
	public static String getSMTPHost(String user) {
		return getSMTPHost(true, user);
	}
	/**
	 *             
	 * 
	 * 获取邮箱发送服务器服务器
	 * @param userServiceConfig
	 *            是否使用服务器端的配置
	 */
	public static String getSMTPHost(boolean userServiceConfig, String user){
		// A non-empty sendHost is used whenever a config exists, with no userServiceConfig check,
		// so it wins even when false is passed.
		EmailServerConfig config = EmailServerConfig.getConfig();
		// 如果本地没有配置信息，则先从服务端获取配置
		if(userServiceConfig && config == null && LoginEnvironment.getInstance().store == null){
			try {
				config = EmailHttpServiceApi.getEnterpriseEmailServer();

				if(config != null){
					EmailServerConfig.clean();
					config.isEnabled = true;
					config.save();
				}
			} catch (Exception e) {
				LogPrint.debug("ConnUti", "获取邮件服务器配置信息异常1");
				e.printStackTrace();
			}
		}

		if(config != null){
			if(!TextUtils.isEmpty(config.sendHost)){
				return config.sendHost;//优先使用服务器端配置
			}else if(!TextUtils.isEmpty(config.emailName) && config.emailName.contains(".")){
				String eName = null;
				try {
					eName = config.emailName.substring(config.emailName.indexOf(".") + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(eName) && user.contains(eName) && !TextUtils.isEmpty(config.sendHost)){
					return config.sendHost;
				}
			}
		}



        // The same substring table as getIMAPHost, with SMTP host names; an unmatched domain
        // yields an empty string, not a config value.
        if(user.contains("@customer-a.example"))
        {
            return  "mail.customer-a.example";
        }

        else if (user.contains("@gz") && !user.contains("@customer-b.example")) {
			return "smtp.chinamobile.com";
		}

		else if (user.contains("@139")) {
			return "smtp.139.com";
		}
		else if (user.toLowerCase().contains("@qq")) {
			return "smtp.qq.com";
		}
		else if (user.contains("@163")) {
			return "smtp.163.com";
		}
		else if (user.contains("@vendor.example") || user.contains("@customer-b.example")) {
			return "mail1.vendor.example";
		} else if (user.contains("@sina.com")) {
			return "smtp.sina.com";
		} else if (user.contains("@gmail.com")) {
			return "smtp.gmail.com";
		} else if (user.contains("@263")) {
			return "smtp.263.net";
		} else {
			return "";
		}
	} // end get SMTP HOST


	 /** 
     * 检测当前网络是否可用 
     *  
     * @param context 
     * @return  ture连接可用 
     */  
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
		// an empty list gives false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static Store getStore() {
		return store;
	}

	/**
	 * Lets other code replace or clear the shared Store outside the synchronized login.
	 */
	public static void setStore(Store store) {
		ConnUtil.store = store;
	}
}
