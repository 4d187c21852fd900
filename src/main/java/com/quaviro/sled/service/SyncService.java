package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.quaviro.sled.fragment.SyncFragmentNew;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the user's data again on a worker thread: contacts, groups, orgs, service accounts,
 * apps and microblog labels, each kind only where its switch (SharedPrefManager) is on. The sync
 * screen binds to it for progress (SyncFragmentNew's codes); after a language change it is
 * started with SYNC_CHANGE_LANGUAGE, and then fetches every kind, since names come in the
 * language.
 */
public class SyncService extends Service {
    public static final String SYNC_SERVICE_ACTION = "syncServiceAction";
    public static final String SYNC_CHANGE_LANGUAGE = "syncChangeLanguage";
    public static final AtomicBoolean mIsRunning = new AtomicBoolean(false);

    protected Handler handler;
    protected Thread syncThread;

    public class SyncBind extends Binder {
        public void setHandler(Handler handler) {
            SyncService.this.handler = handler;
        }

        public void startSync() {
            SyncService.this.startSync(false);
        }

        public void stopSync() {
            SyncService.this.stopSync();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SyncBind();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && SYNC_CHANGE_LANGUAGE.equals(intent.getStringExtra(SYNC_SERVICE_ACTION)))
            startSync(true);
        return START_NOT_STICKY;
    }

    protected synchronized void startSync(boolean all) {
        if (!mIsRunning.compareAndSet(false, true))
            return;
        final List<Method.Action> tasks = makeTasks(all);
        post(SyncFragmentNew.SYNC_ING_DATA_CODE, 0, 0);
        syncThread = new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < tasks.size(); i++) {
                        if (isInterrupted())
                            return;
                        tasks.get(i).invoke();
                        post(SyncFragmentNew.SYNC_DATA_PROGRESS_CODE, i + 1, tasks.size());
                    }
                    post(SyncFragmentNew.SYNC_DATA_SUCCESS_CODE_TOAST, 0, 0);
                    post(SyncFragmentNew.SYNC_DATA_SUCCESS_CODE, 0, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (!isInterrupted())
                        post(SyncFragmentNew.SYNC_DATA_FAIL_CODE_TOAST, 0, 0);
                } finally {
                    if (syncThread == this) {
                        mIsRunning.set(false);
                        stopSelf();
                    }
                }
            }
        };
        syncThread.start();
    }

    protected synchronized void stopSync() {
        if (syncThread != null)
            syncThread.interrupt();
        syncThread = null;
        mIsRunning.set(false);
        post(SyncFragmentNew.CANCEL_SYNC_DATA_CODE, 0, 0);
        stopSelf();
    }

    protected List<Method.Action> makeTasks(boolean all) {
        SharedPrefManager spm = SharedPrefManager.getInstance(this);
        List<Method.Action> tasks = new ArrayList<>();
        if (all || spm.getUserData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getContactApi().syncUserData(); } });
        if (all || spm.getGroupData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getContactApi().syncGroupData(true); } });
        if (all || spm.getOrgData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getContactApi().syncOrganizationData(true); } });
        if (all || spm.getServiceData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getContactApi().syncAccountData(true); } });
        if (all || spm.getAppData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getDiscoveryApi().syncLinkExtend(); } });
        if (all || spm.getBlogData())
            tasks.add(new SyncAction() { protected void sync() throws Throwable { ModuleApiManager.getMicroblogApi().syncBlogLabels(true); } });
        return tasks;
    }

    protected void post(int what, int arg1, int arg2) {
        Handler h = handler;
        if (h != null)
            h.sendMessage(h.obtainMessage(what, arg1, arg2));
    }

    /** A sync step; its failure ends the run. */
    protected abstract static class SyncAction implements Method.Action {
        @Override
        public void invoke() {
            try {
                sync();
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        protected abstract void sync() throws Throwable;
    }
}
