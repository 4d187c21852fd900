/*
 * Base activity for the subclasses in this package and beyond: it records itself as the current
 * activity, applies UITools' locale change, keeps a count of started activities that it broadcasts
 * locally, and checks the signing certificate on create. It tracks receivers and content observers
 * registered through it so onDestroy can release whatever is still registered. Resume, back-press
 * and activity-result events are passed depth-first through the fragment tree via
 * doFragmentIntercept. The pause time saved in shared preferences decides on the next resume
 * whether onFromHome or onResumeWithoutFromHome runs, and result handlers recognise their own
 * request code from their hash.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.PackageSignature;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.plugin.PermissionsUtil;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    protected LayoutInflater inflater;
    /**
     * Created lazily by getActivityResultHandlers; every entry is offered each result in
     * onActivityResult and decides itself whether the request code is its own.
     */
    protected ArrayList<Method.Action3<Integer, Integer, Intent>> activityResultHandlers;

    /**
     * Local-broadcast receivers registered through this activity, kept so onDestroy can unregister
     * any still registered; created lazily.
     */
    protected List<BroadcastReceiver> localBroadcastReceiverList;
    /**
     * Receivers registered through the overridden registerReceiver methods, tracked for the same
     * cleanup in onDestroy.
     */
    protected List<BroadcastReceiver> broadcastReceiverList;
    /**
     * Observers keyed by the hash of their URI, so at most one observer per URI hash; created
     * lazily.
     */
    protected Map<Integer, ContentObserver> contentObserverMap;

    /**
     * Read once by reflection from FragmentActivity; stays null if the field can't be read, and
     * onCreate then leaves the saved state untouched.
     */
    protected static String FRAGMENTS_TAG;
    static {
        try {
            FRAGMENTS_TAG = (String)Reflector.Cache.getField(FragmentActivity.class, "FRAGMENTS_TAG").get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** 由于 Fragment会自己重建，为了忽略位置，就需要把它时，否则Fragment会重叠 */
        if(savedInstanceState != null && !TextUtils.isEmpty(FRAGMENTS_TAG)) {
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        // Done before super.onCreate so anything that runs during creation already sees this
        // activity as current and the locale change in place.
        obtainActive(this);
        UITools.changeLocaleLanguage(this);
        UITools.changeLocaleLanguage(BaseApplication.Instance);

        super.onCreate(savedInstanceState);
        // Paired with ActivityManager.remove at the start of onDestroy.
        ActivityManager.add(this);

        // inflater is set only here, so setContentView(int) must not be called before
        // BaseActivity.onCreate has reached this point.
        inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Runs on every creation; on a certificate mismatch it schedules finish() on this
        // activity.
        validSignature(this);
    }

    /**
     * Shared by all instances: true between onResume and onPause of whichever BaseActivity ran
     * last.
     */
    public static boolean isActive = false;
    public static BaseActivity currentActivity = null;
    /**
     * Initialised when the class loads, so BaseApplication.Instance must already be set by then;
     * holds lastActiveTime for every subclass.
     */
    public static SharedPreferences SP = BaseApplication.Instance.getSharedPreferences("CMBaseActivity", Context.MODE_PRIVATE);

    /**
     * Updates both this class's and the application's current activity; called from onCreate and
     * again on every onResume, so returning to an older screen makes it current again.
     */
    public static void obtainActive(BaseActivity activity) {
        currentActivity = activity;
        BaseApplication.currentActivity = activity;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's layout_ attributes are not applied, then routed
        // to the View overload so the same hooks run.
        setContentView(inflater.inflate(layoutResID, null));
    }

    /**
     * Hook for subclasses to wrap or replace the content view; whatever it returns becomes
     * rootView and is what gets attached.
     */
    protected View beforeSetContentView(View view) { return  view; }

    public View rootView;

    @Override
    public void setContentView(View view) {
        // The view is attached before initViews and initListeners so subclasses can look up child
        // views there; the status bar tint comes last.
        super.setContentView(rootView = beforeSetContentView(view));

        initViews();
        initListeners();

        initTintStatusBar(ATCompileUtil.ATColor.COMMON_BG);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams va) {
        super.setContentView(rootView = beforeSetContentView(view), va);

        initViews();
        initListeners();

        initTintStatusBar(ATCompileUtil.ATColor.COMMON_BG);
    }

    protected void initTintStatusBar(int color) {
        // Compile-time switch; when off, the window is not changed.
        if(!ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED) return;

        try {
            // setStatusBarColor exists only from API 21 and takes effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence the flag first.
            if(Build.VERSION.SDK_INT >= 21) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Makes sure the app's sdcard directory exists each time a screen resumes.
        String path = AppGlobal.sdcardDir;
        File file = new File(path);
        if (!file.exists())
            file.mkdir();
        isActive = true;
        obtainActive(this);

        super.onResume();

        // Written by onPause of any BaseActivity, so switching screens within a second is an
        // ordinary resume. Example: pause at 10,000 ms and resume at 11,500 ms gives 1,500 > 1000,
        // so onFromHome runs; 0 means no pause was ever recorded.
        long lastTime = SP.getLong("lastActiveTime", 0);

        if (lastTime != 0 && System.currentTimeMillis() - lastTime > 1000) {
            onFromHome();
        } else {
            onResumeWithoutFromHome();
        }

        // Runs on every resume, but only on API 17 and later.
        checkRePluginInited();
    }

    protected void checkRePluginInited() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            PermissionsUtil.checkRePluginInited(this, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActive = false;

        // commit() writes synchronously, so the time is stored before this method returns.
        SP.edit().putLong("lastActiveTime", System.currentTimeMillis()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the decrement in onStop, so the count follows started-but-not-stopped
        // screens.
        increaseActiveActivityNumber();
    }

    @Override
    protected void onStop() {
        super.onStop();

        reduceActiveActivityNumber();
    }

    /**
     * Count of started-but-not-stopped activities across all subclasses; touched only from
     * lifecycle callbacks.
     */
    public static int activeActivityNumber = 0;

    public static final String ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED = "com.quaviro.action.ACTIVE_ACTIVITY_NUMBER_CHANGED_ACTION";
    public static final String ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM = "num";

    /**
     * Increments, then broadcasts the new total under key num. Example: A starts (1), B starts
     * before A stops (2), A stops (1); 0 after a stop means no BaseActivity is started.
     */
    public static void increaseActiveActivityNumber() {
        activeActivityNumber++;
        Intent intent = new Intent(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED);
        intent.putExtra(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM, activeActivityNumber);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Decrements and broadcasts the same action, so listeners see changes in both directions.
     */
    public static void reduceActiveActivityNumber() {
        activeActivityNumber--;
        Intent intent = new Intent(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED);
        intent.putExtra(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM, activeActivityNumber);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Tells every BaseFragment in the tree, nested ones included, that more than a second passed
     * since the last pause; returning false keeps the walk going to all fragments.
     */
    protected void onFromHome() {
        doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment)fragment;
                    f.onFromHomeFromActivity();
                }
                return false;
            }
        });
    }

    /**
     * Same full-tree walk as onFromHome, for a resume within a second of the last pause or with no
     * recorded pause.
     */
    protected void onResumeWithoutFromHome() {
        doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment)fragment;
                    f.onResumeWithoutFromHome();
                }
                return false;
            }
        });
    }

    @Override
    public ContentResolver getContentResolver() {
        return super.getContentResolver();
    }

    /**
     * Lazily created so activities that never register receivers allocate nothing.
     */
    public List<BroadcastReceiver> getLocalBroadcastReceiverList() {
        if(localBroadcastReceiverList == null) {
            localBroadcastReceiverList = new ArrayList<>();
        }

        return localBroadcastReceiverList;
    }

    public List<BroadcastReceiver> getBroadcastReceiverList() {
        if(broadcastReceiverList == null) {
            broadcastReceiverList = new ArrayList<>();
        }
        return broadcastReceiverList;
    }

    public Map<Integer, ContentObserver> getContentObserverMap() {
        if(contentObserverMap == null) {
            contentObserverMap = new HashMap<>();
        }

        return contentObserverMap;
    }

    /**
     * The list check only prevents duplicate entries; registration with the application is
     * repeated on every call.
     */
    public void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        List<BroadcastReceiver> receiverList = getLocalBroadcastReceiverList();
        if(!receiverList.contains(receiver)) {
            receiverList.add(receiver);
        }

        BaseApplication.Instance.registerLocalBroadcastReceiver(receiver, intentFilter);
    }

    /**
     * Tracked receivers are unregistered and dropped from the list; untracked ones are still
     * passed to the application, with any exception logged instead of thrown.
     */
    public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        if(localBroadcastReceiverList != null && localBroadcastReceiverList.contains(receiver)) {
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
            localBroadcastReceiverList.remove(receiver);
        }
        else {
            try {
                BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Recorded before delegating so onDestroy can unregister it if the subclass does not.
        List<BroadcastReceiver> receiverList = getBroadcastReceiverList();
        if(!receiverList.contains(receiver)) {
            receiverList.add(receiver);
        }

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        List<BroadcastReceiver> receiverList = getBroadcastReceiverList();
        if(!receiverList.contains(receiver)) {
            receiverList.add(receiver);
        }

        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException for a receiver that isn't registered; the
        // untracked path catches and logs it, while the tracked path lets it propagate.
        if(broadcastReceiverList != null && broadcastReceiverList.contains(receiver)) {
            super.unregisterReceiver(receiver);
            broadcastReceiverList.remove(receiver);
        }
        else {
            try {
                super.unregisterReceiver(receiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is uri.hashCode(), so a second call for an equal URI returns early, and the new
     * observer is neither stored nor registered.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Map<Integer, ContentObserver> observerMap = getContentObserverMap();
        if(observerMap.containsKey(uri.hashCode())) return;
        observerMap.put(uri.hashCode(), observer);
        getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
    }

    @Override
    public void onBackPressed() {
        // true from the intercept means the press is already handled.
        if(onBackPressedIntercept()) return;

        super.onBackPressed();
    }

    /**
     * 返回true表示截获不返回
     * @return
     */
    protected boolean onBackPressedIntercept() {
        // Fragments get the first chance, parents before their children, and the first one
        // returning true stops the walk.
        if(doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment)fragment;
                    return f.onBackPressedIntercept();
                }
                return false;
            }
        }))  return true;

        // With a back stack, super.onBackPressed pops the top entry; returning true keeps
        // onBackPressed from calling super a second time.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)  {
            super.onBackPressed();
            return true;
        }

        return false;
    }

    protected boolean doFragmentIntercept(Method.Func1<Fragment, Boolean> action) {
        FragmentManager fm = getSupportFragmentManager();
        return doFragmentIntercept(fm.getFragments(), action);
    }

    /**
     * Depth-first: each fragment is offered the action before its children, and true from any node
     * ends the whole walk. A fragment that throws is logged and skipped along with its children,
     * and the walk moves on to the next sibling.
     */
    protected boolean doFragmentIntercept(List<Fragment> fragments, Method.Func1<Fragment, Boolean> action) {
        if(fragments == null) return false;

        for (Fragment f : fragments) {
            if(f == null) continue;

            try {
                if(action.invoke(f)) return true;

                FragmentManager fm = f.getChildFragmentManager();
                List<Fragment> childFragments = fm.getFragments();
                if(doFragmentIntercept(childFragments, action)) return true;
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Everything still registered is released before super.onDestroy.
        ActivityManager.remove(this);
        if(localBroadcastReceiverList != null) {
            for (BroadcastReceiver receiver : localBroadcastReceiverList) {
                BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
            }
            localBroadcastReceiverList.clear();
        }
        if(broadcastReceiverList != null) {
            for (BroadcastReceiver receiver : broadcastReceiverList) {
                // super.unregisterReceiver bypasses this class's override, which would remove from
                // the list being iterated and throw ConcurrentModificationException.
                super.unregisterReceiver(receiver);
            }
            broadcastReceiverList.clear();
        }
        if(contentObserverMap != null) {
            for (ContentObserver contentObserver : contentObserverMap.values()) {
                getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            }
            contentObserverMap.clear();
        }
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    protected void initViews() {

    }

    protected void initListeners() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(activityResultHandlers != null) {
            // Iterates a snapshot because a matching handler removes itself from the list during
            // invoke; iterating the list itself would fail mid-loop.
            Object[] actionArray = activityResultHandlers.toArray();
            int len = actionArray.length;
            for(int i = 0; i < len; i++) {
                Method.Action3<Integer, Integer, Intent> action = (Method.Action3<Integer, Integer, Intent>) actionArray[i];
                action.invoke(requestCode, resultCode, data);
            }
        }

        // Every fragment in the tree, nested ones included, also receives the result, since
        // returning false keeps the walk going.
        doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return false;
            }
        });
    }

    public void startActivityForResult(Intent intent, ActivityResultActionStatic action) {
        // -100 is used when no handler is given; after masking it becomes 65436.
        int rc = -100;
        if(action != null) {
            addActivityResultHandler(action);
            rc = action.hashCode();
        }

        // FragmentActivity accepts request codes only in the lower 16 bits, so the hash is cut to
        // 0..65535. Example: hashCode 0x12345678 becomes 0x5678 (22136), the same value
        // ActivityResultActionStatic.invoke compares against.
        rc = rc & 0x0000FFFF;

        startActivityForResult(intent, rc);
    }

    /**
     * Claims a result only when the request code equals its own hash masked to 16 bits, then runs
     * once and unregisters from the given activity. Being static, it can be built outside an
     * activity instance.
     */
    public abstract static class ActivityResultActionStatic implements Method.Action3<Integer, Integer, Intent> {

        protected BaseActivity baseActivity;

        public ActivityResultActionStatic(BaseActivity activity) {
            this.baseActivity = activity;
        }

        @Override
        public void invoke(Integer requestCode, Integer resultCode, Intent data) {
            if((hashCode() & 0x0000FFFF) == requestCode) {
                run(requestCode, resultCode, data);
                baseActivity.removeActivityResultHandler(this);
            }
        }

        public abstract void run(Integer requestCode, Integer resultCode, Intent data);
    }

    /**
     * Inner variant that binds to the enclosing activity automatically.
     */
    public abstract class ActivityResultAction extends ActivityResultActionStatic {

        public ActivityResultAction() {
            super(BaseActivity.this);
        }
    }

    public void addActivityResultHandler(Method.Action3<Integer, Integer, Intent> action) {
        getActivityResultHandlers().add(action);
    }

    public void removeActivityResultHandler(Method.Action3<Integer, Integer, Intent> action) {
        getActivityResultHandlers().remove(action);
    }

    protected ArrayList<Method.Action3<Integer, Integer, Intent>> getActivityResultHandlers() {
        if(activityResultHandlers == null) {
            activityResultHandlers = new ArrayList<>();
        }
        return activityResultHandlers;
    }

    protected static void validSignature(Activity activity) {
        // Checked only when the build flag is on and only in the main process, whose name equals
        // the package name.
        if(ATCompileUtil.ATGlobal.IS_VALID_KEY_STORE && AppGlobal.packageName.equals(Util.getCurProcessName(activity))) {
            PackageSignature.SignatureInfo info = PackageSignature.getSignatureInfo(activity);
            if (info == null) return;

            // Written with colons; stripped and lower-cased below so it compares against
            // getShaHex.
            String linkShaFinger = "64:E4:D5:6C:D8:D4:2D:1A:FA:20:3D:00:6A:1E:D5:66:B3:81:6F:A5";
            linkShaFinger = linkShaFinger.replace(":", "").toLowerCase();
            if (!info.getShaHex().equals(linkShaFinger)) {
                // On a mismatch, shows the localized message formatted with
                // ATCompileUtil.APP_UPGRADE, then a background thread waits 5 seconds so the toast
                // can be read before the activity finishes.
                Toast.makeText(activity, StringUtil.format(
                        UITools.getLocaleTextResource(R.string.download_genuine_apk),
                        ATCompileUtil.APP_UPGRADE
                ), Toast.LENGTH_LONG).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                    }
                }).start();
            }
        }
    }
}
