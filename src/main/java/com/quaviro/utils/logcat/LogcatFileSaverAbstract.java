/*
 * Writes every line reported by the shared LogcatProcessor to a file that a subclass supplies
 * through getLogFile. start registers the listener and stop unregisters it; the listener opens an
 * append stream on first use and reopens it when the file changes or disappears.
 */
package com.quaviro.utils.logcat;

import com.quaviro.utils.LogPrint;
import com.quaviro.utils.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class LogcatFileSaverAbstract {

	public void start() {
		LogcatProcessor.getInstance(). addOnNewLineListener(onNewLineListener);
	}

	public void stop() {
		LogcatProcessor.getInstance().removeOnNewLineListener(onNewLineListener);
	}

	private File logFile;
	private FileOutputStream logFileOut;
	private Method.Action1<String> onNewLineListener = line -> {
		try {
			// getLogFile is compared by reference, so a new File object on each call reopens the
			// stream for every line; each reopen first writes a blank CRLF line.
			if (logFile == null || logFileOut == null || logFile != getLogFile() || !logFile.exists()) {
				logFile = getLogFile();
				LogPrint.debug("LogcatFileSaver", "logFile:" + logFile.getAbsolutePath());
				if (!logFile.exists() && !logFile.createNewFile()) {
					throw new Exception("logFile create fail!");
				}
				if (logFileOut != null) {
					try {
						logFileOut.close();
					} catch ( IOException e1 ) {
					}
					logFileOut = null;
				}
				logFileOut = new FileOutputStream(logFile, true);
				logFileOut.write("\r\n".getBytes());
			}
			logFileOut.write((line + "\r\n").getBytes());
		} catch ( Exception e ) {
			// On any failure the stream is closed and cleared, so the next line reopens it.
			if (logFileOut != null) {
				try {
					logFileOut.close();
				} catch ( IOException e1 ) {
				}
				logFileOut = null;
			}
		}
	};

	public abstract File getLogFile();

}
