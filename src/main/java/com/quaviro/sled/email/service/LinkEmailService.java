package com.quaviro.sled.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.utils.LogPrint;

import javax.mail.Folder;

/**
 * Checks the signed-in mailbox's inbox for unread mail in the background and announces the
 * count with ACTION_UNREAD_COUNT (local broadcast, extra "count").
 */
public class LinkEmailService extends Service {
	public static final String ACTION_UNREAD_COUNT = "com.quaviro.sled.email.UNREAD_COUNT";
	private Thread checkThread;

	public static void startService(Context context) {
		context.startService(new Intent(context, LinkEmailService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, LinkEmailService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (checkThread == null || !checkThread.isAlive()) {
			checkThread = new Thread(new Runnable() {
				@Override
				public void run() {
					checkUnread();
				}
			});
			checkThread.start();
		}
		return START_NOT_STICKY;
	}

	private void checkUnread() {
		try {
			LoginEnvironment environment = LoginEnvironment.getInstance();
			if (environment.getCurrentLoginUser() == null)
				return;
			Folder inbox = environment.getIMAPFolder(environment.getStore(), "INBOX", Folder.READ_ONLY);
			if (inbox == null)
				return;
			Intent intent = new Intent(ACTION_UNREAD_COUNT);
			intent.putExtra("count", inbox.getUnreadMessageCount());
			inbox.close(false);
			BaseApplication.Instance.sendLocalBroadcast(intent);
		} catch (Exception e) {
			LogPrint.debug("LinkEmailService", "check unread mail failed: " + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
