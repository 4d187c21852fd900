/*
 * Records analytics events in local files and uploads them in batches. onEvent goes through
 * EventIntentService, which calls saveLog to append one formatted CRLF-terminated line to the
 * current .tmp file. The current file name is kept in ACache so appends continue in the same file
 * across restarts. flushFiles closes a file by renaming it to .txt and choosing a new .tmp name;
 * checkAndSendEventLog flushes, then uploads and deletes every .txt file.
 */
package com.quaviro.sled.analytic;

import android.content.Context;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.analytic.v1.EventLogClientV1;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Date;

public class EventLogHelper
{
    private static final String filrDir = BaseApplication.Instance.getFilesDir().getPath();

    /**
     * Sets both the line format and the upload target for every file.
     */
    static IEventLogClient eventLogClient = new EventLogClientV1();

    private static String DeviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);

    private static String EVENT_LOG_SAVE_PATH;
    protected static final String EVENT_LOG_SAVE_PATH_CACHE_KEY = "EVENT_LOG_SAVE_PATH";

    static
    {
        EVENT_LOG_SAVE_PATH = ACache.get(com.quaviro.sled.BaseApplication.Instance).getAsString(EVENT_LOG_SAVE_PATH_CACHE_KEY);

        // A new name has the form deviceId_millis.tmp and is cached at once, so later starts keep
        // appending to it.
        if (EVENT_LOG_SAVE_PATH == null)
        {
            EVENT_LOG_SAVE_PATH = DeviceId + "_" + new Date().getTime() + ".tmp";
            ACache.get(com.quaviro.sled.BaseApplication.Instance).put(EVENT_LOG_SAVE_PATH_CACHE_KEY, EVENT_LOG_SAVE_PATH);
        }
    }

    public static void onEvent(Event.ModuleCategory moduleCategory, String moduleName, String eventType, String eventEntry, String targetId, String targetName)
    {
        onEvent(moduleCategory, moduleName, eventType, eventEntry, "", targetId, targetName);
    }

    public static void onEvent(Event.ModuleCategory moduleCategory, String moduleName, String eventType, String eventEntry, String eventParams, String targetId, String targetName)
    {
        onEvent(moduleCategory.value, moduleName, eventType, eventEntry, eventParams, targetId, targetName);
    }

    public static void onEvent(String moduleCategory, String moduleName, String eventType, String eventEntry, String eventParams, String targetId, String targetName)
    {
        // When the compile-time behaviour flag is off, events are dropped here and no service is
        // started.
        if (ATCompileUtil.ATGlobal.USER_BEHAVIOR_ENABLED)
        {
            EventIntentService.onEvent(moduleCategory, moduleName, eventType, eventEntry, eventParams, targetId, targetName);
        }
    }

    protected static void saveLog(Event event)
    {
        try
        {
            String eventLine = eventLogClient.toEventString(event);
            eventLine += "\r\n";
            LogPrint.debug(eventLine);

            // The size check runs before writing. If the current file is already over 200 KB, this
            // line goes to the new file instead.
            checkFileBranch();

            // openFileOutput writes under getFilesDir, the folder that filrDir points to, so the
            // checks below find this same file.
            FileOutputStream output = com.quaviro.sled.BaseApplication.Instance.openFileOutput(EVENT_LOG_SAVE_PATH, Context.MODE_APPEND);

            output.write(eventLine.getBytes());
            output.flush();
            output.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    protected static void checkFileBranch()
    {
        File file = new File(filrDir + File.separator + EVENT_LOG_SAVE_PATH);
        // 200 * 1024 = 204800 bytes. A file of exactly that size is kept; one byte more triggers
        // rotation.
        if (file.exists() && file.length() > 200 * 1024)
        {
            flushFiles();
        }
    }

    protected static void flushFiles()
    {
        File file = new File(filrDir + File.separator + EVENT_LOG_SAVE_PATH);
        if (file.exists())
        {
            // Renaming to .txt marks the file finished, so only such files are picked up for
            // sending, never the one still being written.
            file.renameTo(new File(file.getAbsolutePath().replace(".tmp", ".txt")));
            EVENT_LOG_SAVE_PATH = DeviceId + "_" + new Date().getTime() + ".tmp";
            ACache.get(com.quaviro.sled.BaseApplication.Instance).put(EVENT_LOG_SAVE_PATH_CACHE_KEY, EVENT_LOG_SAVE_PATH);

        }
    }

    protected static void checkAndSendEventLog()
    {
        // Flushing first makes the file currently being written part of this batch.
        flushFiles();

        // The parent of the current log path is filrDir, where all .tmp and .txt logs live.
        File logFolder = new File(filrDir + File.separator + EVENT_LOG_SAVE_PATH).getParentFile();

        File[] logFiles = logFolder.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                if (pathname.getName().endsWith(".txt"))
                {
                    return true;
                }
                return false;
            }
        });

        if (logFiles != null)
            for (File file : logFiles)
            {
                try
                {
                    // The file name is the upload key. The file is deleted only after putFile
                    // returns; if the upload fails, the file stays for the next send.
                    eventLogClient.putFile(file.getName(), file);

                    file.delete();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
    }
}
