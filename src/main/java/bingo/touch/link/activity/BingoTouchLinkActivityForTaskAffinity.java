/*
 * Activity that labels its task with a title and cached icon from its launch intent, and keeps an
 * id the manager matches so it can reuse a running instance. Each instance registers with
 * BingoTouchLinkActivityManager at the end of onCreate and is unregistered when it finishes or is
 * destroyed. The manager can also end an instance through forceRelease.
 */
package bingo.touch.link.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import bingo.link.appcontainer.activity.LinkAppActivity;

import com.quaviro.sled.CMBaseApplication;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.util.UUID;

public class BingoTouchLinkActivityForTaskAffinity extends LinkAppActivity
{
    /**
     * Id the manager compares when picking a class; a random UUID when the intent brings none, so
     * such an instance matches only a caller that later passes that UUID.
     */
    protected String taskAffinityId;
    /**
     * Set by forceRelease so finish() skips unregistering while the manager is already removing
     * this instance.
     */
    protected boolean isForceRelease = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        taskAffinityId = intent.getStringExtra("taskAffinityId");
            //没有传入id时创建一个新的id
        if (TextUtils.isEmpty(taskAffinityId))
            taskAffinityId = UUID.randomUUID().toString();

        String appTitle = intent.getStringExtra("appTitle");
        String appIconUri = intent.getStringExtra("appIconUri");
        Bitmap appIcon = null;
        if(!TextUtils.isEmpty(appIconUri)) {
            // Only an icon already in the loader's file cache is used; otherwise the task keeps
            // just the title.
            File appIconFile = BGImageLoader.getInstance().getFile(appIconUri);
            if(appIconFile.exists())
                appIcon = BGImageLoader.getInstance().loadImageSync(appIconUri);
        }
        // Without a title the task description is left unchanged, even when an icon was loaded.
        if(!TextUtils.isEmpty(appTitle))
        {
            ActivityManager.TaskDescription td;
            if(appIcon == null)
                td = new ActivityManager.TaskDescription(appTitle);
            else
                td = new ActivityManager.TaskDescription(appTitle, appIcon);
            setTaskDescription(td);
        }

        BingoTouchLinkActivityManager.getInstance().onActivityCreate(this);
    }

    @Override
    public void finish()
    {
        // super.finish() runs first so isFinishing() is true when releaseActivity sees this
        // instance; the manager then only unregisters it instead of calling forceRelease again.
        super.finish();
        // On a forced release the manager's loop is already removing this entry; calling
        // releaseActivity again from inside that loop would remove the entry twice and make the
        // outer ArrayList iterator throw ConcurrentModificationException.
        if(!isForceRelease) {
            BingoTouchLinkActivityManager.getInstance().releaseActivity(this);
            CMBaseApplication.Instance.broughtToFront();
        }
    }

    /**
     * One that the system destroys without finish(), as on rotation, leaves the manager's list too.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BingoTouchLinkActivityManager.getInstance().releaseActivity(this);
    }

    //强制释放
    public void forceRelease()
    {
        isForceRelease = true;
        finish();
    }

    public String getTaskAffinityId()
    {
        return taskAffinityId;
    }
}
