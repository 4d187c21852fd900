/*
 * Reads the top-level folders of a connected IMAP Store and keeps, per account, the names the user
 * created rather than the server defaults. loadFolderList lists the root's children, takes the
 * server host from a folder URL and strips the matching FolderConstants list through
 * getCreateByUserFolders. It then saves the rest through EmailSharedPrefManager.
 * loadFolderListAsync runs the same work on an RxJava IO thread.
 */
package com.quaviro.sled.email.utils;

import android.text.TextUtils;

import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Store;

public class FolderHelper {
	private static final String TAG = "FolderHelper";

	/**
	 * Logs a folder's names, URL, message counts and IMAP attributes; with recurse true it walks
	 * child folders, adding four spaces of indent per level.
	 */
	public static void dumpFolder(Folder folder, boolean recurse, String tab)
			throws Exception {
		LogPrint.debug(TAG, "=========================================");
		LogPrint.debug(TAG, tab + "Name:      " + folder.getName());
		LogPrint.debug(TAG, tab + "Full Name: " + folder.getFullName());
		LogPrint.debug(TAG, tab + "URL:       " + folder.getURLName());

		boolean verbose = true;
		if (verbose) {
			if (!folder.isSubscribed()) {
				LogPrint.debug(TAG, tab + "Not Subscribed");
			}

			if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
				if (folder.hasNewMessages())
					LogPrint.debug(TAG, tab + "Has New Messages");
				LogPrint.debug(TAG, tab + "Total Messages:  "
						+ folder.getMessageCount());
				LogPrint.debug(TAG, tab + "New Messages:    "
						+ folder.getNewMessageCount());
				LogPrint.debug(TAG, tab + "Unread Messages: "
						+ folder.getUnreadMessageCount());
			}
			if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) {
				LogPrint.debug(TAG, tab + "Is Directory");
			}

			if (folder instanceof IMAPFolder) {
				IMAPFolder f = (IMAPFolder) folder;
				String[] attrs = f.getAttributes();
				if (attrs != null && attrs.length > 0) {
					LogPrint.debug(TAG, tab + "IMAP Attributes:");
					for (int i = 0; i < attrs.length; i++)
						LogPrint.debug(TAG, tab + "    " + attrs[i]);
				}
			}
		}

		if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) {
			if (recurse) {
				Folder[] f = folder.list();
				for (int i = 0; i < f.length; i++)
					dumpFolder(f[i], recurse, tab + "    ");
			}
		}
	}

	/**
	 * 异步加载文件夹列表
	 *
	 * @param store
	 */
	public static void loadFolderListAsync(final Store store,
			final String user) {
		if (store == null || TextUtils.isEmpty(user)) {
			return;
		}
		// Nothing is emitted, and the subscriber ignores results; the only effect is
		// loadFolderList running on Schedulers.io().
		Observable
				.create(new ObservableOnSubscribe<Object>() {

					@Override
					public void subscribe(
							ObservableEmitter<Object> emitter)
							throws Exception {
						try {
							loadFolderList(store, user);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe();
	}

	/**
	 * 加载邮件文件夹列表
	 *
	 * @param emailSepStore
	 * @param emailAddress
	 */
	public static void loadFolderList(final Store emailSepStore,
			String emailAddress) {
		if (emailSepStore == null || TextUtils.isEmpty(emailAddress)) {
			return;
		}
		try {
			Folder rootFolder = emailSepStore.getDefaultFolder();
			if ((rootFolder.getType() & Folder.HOLDS_FOLDERS) == 0) {
				return;
			}
			// list() on the root returns only direct children, so nested folders are not
			// collected.
			Folder[] fs = rootFolder.list();

			if (fs == null || fs.length <= 0) {
				return;
			}
			List<String> allFolders = new ArrayList<String>();
			String emailType = null;
			for (Folder folder : fs) {
				// All folders share the store's URL host, so the last one's host names the server,
				// for example mail1.vendor.example.
				emailType = folder.getURLName().getHost();
				allFolders.add(folder.getFullName());
				LogPrint.debug(TAG, folder.getFullName());
			}
			List<String> createByUserFolders = getCreateByUserFolders(emailType,
					allFolders);
			// A null result, such as for an unknown host, is ignored and keeps the old saved
			// value; an empty result removes the account's entry.
			EmailSharedPrefManager
					.saveCreateByUserFolder(emailAddress, createByUserFolders);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据邮箱服务器类型从所有邮箱文件夹中筛选出用户自己创建的文件夹
	 */
	public static List<String> getCreateByUserFolders(String mailHost,
			List<String> allFolders) {
		// Removes default names from the caller's list in place and returns that same list. For
		// example, [INBOX, 草稿, Projects] with host mail1.vendor.example becomes [Projects]; any
		// other host gives null.
		if (allFolders == null || allFolders.isEmpty()
				|| TextUtils.isEmpty(mailHost)) {
			return null;
		}
		if ("mail1.vendor.example".equals(mailHost)) {
			allFolders.removeAll(FolderConstants.getLanveVanDefaultFolders());
		} else if ("mail.customer-c.example".equals(mailHost)) {
			allFolders.removeAll(FolderConstants.getYueXiuDefaultFolders());
		} else {
			return null;
		}
		return allFolders;
	}
}
