/*
 * Runs analytics work off the caller's thread. The static helpers pack a request into an Intent
 * and start this IntentService, which handles the intents one at a time on its single worker
 * thread. A write intent carries an event's fields as extras that handleEvent unpacks into an
 * Event for EventLogHelper.saveLog. A send intent triggers the upload of finished log files.
 * Because both go through the same worker, appends and uploads never overlap.
 */
package com.quaviro.sled.analytic;

import android.app.IntentService;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;

import java.util.Date;

public class EventIntentService extends IntentService
{

    private static final String ACTION_SENDLOG = "send_event_log";

    private static final String ACTION_WRITELOG = "save_event_log";

    public static void checkAndSendLog()
    {
        Intent intent = new Intent(BaseApplication.Instance, EventIntentService.class);
        intent.setAction(ACTION_SENDLOG);
        BaseApplication.Instance.startService(intent);
    }

    protected static void onEvent(String moduleCategory, String moduleName, String eventType, String eventEntry, String eventParams, String targetId, String targetName)
    {
        Intent intent = new Intent(BaseApplication.Instance, EventIntentService.class);
        intent.setAction(ACTION_WRITELOG);

        intent.putExtra("moduleCategory", moduleCategory);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("eventType", eventType);
        intent.putExtra("eventEntry", eventEntry);
        intent.putExtra("eventParams", eventParams);
        // The time is taken here, when the event is raised, not when the service later handles it,
        // so queued events keep their real order and time.
        intent.putExtra("eventTime", "" + new Date().getTime());
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetName", targetName);

        BaseApplication.Instance.startService(intent);
    }

    public EventIntentService()
    {
        super("EventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An IntentService can be restarted with a null intent, so null is ignored.
        if (intent != null)
        {
            if (ACTION_WRITELOG.equals(intent.getAction()))
            {
                handleEvent(intent);
            }
            else if (ACTION_SENDLOG.equals(intent.getAction()))
            {
                EventLogHelper.checkAndSendEventLog();
            }
        }
    }

    /**
     * Handle action in the provided background thread with the provided
     * parameters.
     */
    private void handleEvent(Intent intent)
    {
        // Extra keys must match those written in onEvent; a missing key leaves that field null.
        Event event = new Event();
        event.moduleCategory = intent.getStringExtra("moduleCategory");
        event.moduleName = intent.getStringExtra("moduleName");
        event.eventType = intent.getStringExtra("eventType");
        event.eventEntry = intent.getStringExtra("eventEntry");
        event.eventParams = intent.getStringExtra("eventParams");
        event.eventTime = intent.getStringExtra("eventTime");
        event.targetId = intent.getStringExtra("targetId");
        event.targetName = intent.getStringExtra("targetName");
        EventLogHelper.saveLog(event);
    }
}
