/*
 * Runs the logcat command on one background thread and hands each output line to every registered
 * listener. getInstance creates the single shared processor on first call, and listeners live in a
 * copy-on-write list so they can be added or removed while the thread iterates over it. start
 * creates the thread once, and stop only sets a flag that the read loop checks. When the process
 * output ends, the thread logs the error stream, destroys the process, waits three seconds and
 * runs the command again.
 */
package com.quaviro.utils.logcat;

import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.Method;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通过读取日志行来执行操作。
 */
public class LogcatProcessor {
    public static final String[] LOGCAT_CMD = new String[] { "logcat" };
    private static final int BUFFER_SIZE = 1024;
    private static LogcatProcessor instance;

    private CopyOnWriteArrayList<Method.Action1<String>> onNewLineListeners = new CopyOnWriteArrayList<>();

    private LogcatProcessor() {
    }

    public static LogcatProcessor getInstance() {
        if (instance == null) {
            instance = new LogcatProcessor();
        }
        return instance;
    }

    public void addOnNewLineListener(Method.Action1<String> onNewLineListener) {
        // Duplicates are ignored, so a listener added twice is still invoked once per line and a
        // single remove clears it.
        if (onNewLineListeners.contains(onNewLineListener)) {
            return;
        }
        this.onNewLineListeners.add(onNewLineListener);
    }

    public void removeOnNewLineListener(Method.Action1<String> onNewLineListener) {
        this.onNewLineListeners.remove(onNewLineListener);
    }

    public synchronized void start() {

        if (logcatProcessorThread != null) {
            return;
        }

        logcatProcessorThread = new LogcatProcessorThread() {
            @Override
            public void onNewLine(String line) {
                // Each listener runs inside its own try, so a throwing listener neither skips the
                // rest nor ends the reader thread.
                for (Method.Action1<String> onNewLineListener : onNewLineListeners) {
                    try {
                        onNewLineListener.invoke(line);
                    } catch ( Throwable e ) {
                    }
                }
            }
        };
        logcatProcessorThread.start();

    }

    public synchronized void stop() {
        if (logcatProcessorThread == null) {
            return;
        }
        logcatProcessorThread.isStop = true;
    }

    private LogcatProcessorThread logcatProcessorThread;

    protected abstract class LogcatProcessorThread extends Thread {

        protected Process mLogcatProc = null;
        boolean isStop = false;

        public LogcatProcessorThread() {
        }

        @Override
        public void run() {
            while (!isStop) {
                BufferedReader reader = null;
                try {
                    mLogcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
                } catch ( IOException e ) {
                    LogPrint.error("Can't start " + LOGCAT_CMD[0]);
                    e.printStackTrace();
                    // If the command cannot be started, the thread returns at once instead of
                    // retrying.
                    return;
                }

                try {
                    reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()), BUFFER_SIZE);
                    String line;
                    // isStop is checked only after a line is read, so a readLine that is waiting
                    // for output delays stopping until the next line arrives.
                    while ((line = reader.readLine()) != null && !isStop) {
                        onNewLine(line);
                    }
                    try {
                        // The error output is logged only once standard output has ended.
                        LogPrint.error(InputStreamUtil.readToEnd(mLogcatProc.getErrorStream()));
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                } catch ( Throwable e ) {
                    LogPrint.error(e.getClass().getSimpleName() + ":" + e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch ( IOException e ) {
                        }
                    }
                    // Destroying the process and sleeping 3000 ms happen on every pass, so an
                    // exiting logcat is restarted at most once every three seconds.
                    stopCatter();
                    try {
                        Thread.sleep(3000);
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 新行的回调。
         *
         * @param line 接收的行。
         */
        public abstract void onNewLine(String line);

        /**
         * 停止捕获。
         */
        public void stopCatter() {
            if (mLogcatProc == null) {
                return;
            }
            mLogcatProc.destroy();
            mLogcatProc = null;
        }

    }

}
