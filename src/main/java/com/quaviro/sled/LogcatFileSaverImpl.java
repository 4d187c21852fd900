/*
 * Supplies the current day's log file to the logcat saver base class, under external storage in a
 * folder named after the current process. One shared instance keeps the file and the end-of-day
 * time. getLogFile reuses the file until that time passes, then deletes all but the ten newest
 * files and switches to a new yyyy-MM-dd.log name.
 */
package com.quaviro.sled;

import android.content.Context;
import android.os.Environment;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.utils.logcat.LogcatFileSaverAbstract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class LogcatFileSaverImpl extends LogcatFileSaverAbstract {

	private static LogcatFileSaverImpl instance;
	protected Context context;
	protected long milliSecondsEndToday;
	protected File logFile;
	
	public static LogcatFileSaverImpl getInstance(Context context) {
		if (instance == null)
			instance = new LogcatFileSaverImpl(context);
		return instance;
	}

	private LogcatFileSaverImpl(Context context) {
		// Keeps the application context so that the shared instance does not hold on to the
		// caller.
		this.context = context.getApplicationContext();
	}
	
	protected void createTestFiles() {
		try {
			Date dateNow = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateNow);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < 15; i++) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				File logFile = new File(getRootPath() + "/" + sdf.format(cal.getTime()) + ".log");
				logFile.createNewFile();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public File getLogFile() {
		if (logFile == null || System.currentTimeMillis() > milliSecondsEndToday) {
			File[] logFiles = getLogFilesByOrder();
			// Names are yyyy-MM-dd.log, so name order is date order; with 13 files, the first 3
			// (the oldest) are deleted.
			if (logFiles.length > 10) {
				File[] forDelete = Arrays.copyOfRange(logFiles, 0, logFiles.length - 10);
				for (File file : forDelete) {
					file.delete();
				}
			}
			Date dateNow = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateNow);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			// Adding one second to 23:59:59 lands at the next midnight, so the first call after it
			// picks the new date's file.
			milliSecondsEndToday = cal.getTime().getTime() + 1000;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			logFile = new File(getRootPath() + "/" + sdf.format(dateNow) + ".log");
		}
		return logFile;
	}

	public static File[] getLogFilesByOrder() {
		File logsDir = new File(getRootPath());
		File[] logFiles = logsDir.listFiles();
		if (logFiles == null)
			return new File[0];
		Arrays.sort(logFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return logFiles;
	}

	public static String getRootPath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY + "/logs/"
				+ Util.getCurProcessName(CMBaseApplication.Instance);
		// Makes sure the folder exists each time a path is built.
		FileUtil.checkDir(new File(path));
		return path;
	}
}
