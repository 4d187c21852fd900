/*
 * Hosts the schedule screen: a search bar over two child fragments, a list and a calendar, each in
 * its own frame layout, with only one layout visible at a time. The children are attached only
 * after calendar read and write permission is requested. Outside a TabActivity this happens on
 * resume; inside one it happens when the tab is shown. While shown, the screen fetches a server
 * refresh interval and polls it, so the visible child reloads once its adapter's last request is
 * older than that interval. Changes to calendar events are debounced and passed to the visible
 * child's adapter, and search input goes to both children.
 */
package fragment;

import adapter.BaseModuleAdapter;

import android.Manifest;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.schedule.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.view.SearchBarView;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import module.ScheduleService;

public class ScheduleFragment extends ScheduleBaseFragment implements View.OnClickListener {
    private static final String TAG = "ScheduleFragment";
    protected ScheduleBaseFragment mListFragment;
    protected ScheduleBaseFragment mCalendarFragment;

    private SearchBarView mSearchView;
    private FrameLayout mListLayout;
    private FrameLayout mCalendarLayout;
    private View mScheduleModelSwitchView;
    private View scheduleHeadBar;
    View backView;
    /**
     * Static, so the flag is shared by every instance; onFragmentResume consumes it once.
     */
    public static boolean mNeedRefresh = false;
    public static boolean isSubmitNatural = false;
    public static boolean isSubmiting = false;
    /**
     * Refresh interval in seconds, taken from the server; it stays 0 until a successful reply
     * arrives, and polling does nothing while it is 0.
     */
    private int mRefreshTime = 0;

    /**
     * Set once both children are attached; every later permission request returns early.
     */
    protected boolean isInited = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return inflater.inflate(R.layout.schedule_fragment_layout, null);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Tab mode shows the head bar by default, but a "headBarLayout" boolean extra overrides
        // this in either direction.
        headBarLayout.setVisibility(mode == Mode.TAB ? View.VISIBLE : View.GONE);
        if (getIntent() != null && getIntent().hasExtra("headBarLayout")) {
            if (getIntent().getBooleanExtra("headBarLayout", false)) {
                headBarLayout.setVisibility(View.VISIBLE);
            } else {
                headBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.btn_back);
        scheduleHeadBar = findViewById(R.id.schedule_head_bar);
        mSearchView = (SearchBarView) findViewById(R.id.search_bar_view_schedule_list);
        mSearchView.setSearchBtnViewable(true);

        mScheduleModelSwitchView = findViewById(R.id.iv_schedule_model_switch_root);
        mScheduleModelSwitchView.setOnClickListener(this);

        mListLayout = (FrameLayout) findViewById(R.id.fl_schedule_list_model);
        mCalendarLayout = (FrameLayout) findViewById(R.id.fl_schedule_calendar_model);
        // The list layout starts visible, so getCurFragment returns the list child until the
        // switch is pressed.
        mListLayout.setVisibility(View.VISIBLE);
        mCalendarLayout.setVisibility(View.GONE);

        // The children are only created here; they are attached to their layouts in the permission
        // callbacks.
        mListFragment = new ScheduleListFragment3();
        mCalendarFragment = new ScheduleCalendarFragment();
        // INVISIBLE rather than GONE keeps the button's space in tab mode.
        backView.setVisibility(mode == Mode.TAB ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.iv_schedule_model_switch_root) {
            // The icon shows the mode the next press switches to. The hidden child is told false
            // and the shown child true.
            if (mCalendarLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.iv_switch_model)).setImageResource(R.drawable.schedule_calendar);
                mCalendarLayout.setVisibility(View.GONE);
                mCalendarFragment.switchStatusChange(false);
                mListLayout.setVisibility(View.VISIBLE);
                mListFragment.switchStatusChange(true);

            } else {
                ((ImageView) findViewById(R.id.iv_switch_model)).setImageResource(R.drawable.schedule_list);
                mCalendarLayout.setVisibility(View.VISIBLE);
                mCalendarFragment.switchStatusChange(true);
                mListLayout.setVisibility(View.GONE);
                mListFragment.switchStatusChange(false);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The flag is cleared before refreshing, so each setting triggers one refresh.
        if (mNeedRefresh) {
            mNeedRefresh = false;
            switchStatusChange(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(getActivity() instanceof TabActivity)) {
            initWithPermission();
        }
    }

    protected PermissionDetector permissionDetector;

    /**
     * The detector is built once and reused. Each call until isInited is set asks for both
     * permissions again.
     */
    protected void initWithPermission() {
        if (isInited)
            return;
        if (permissionDetector == null) {
            permissionDetector = new PermissionDetector(ScheduleFragment.this)
                    .setSuccessCallback(new Method.Action() {
                        @Override
                        public void invoke() {
                            // Checked again inside the callback, because the callback can run
                            // after an earlier request has already attached the children.
                            if (isInited)
                                return;

                            replaceFrameLayout(R.id.fl_schedule_list_model, mListFragment);
                            replaceFrameLayout(R.id.fl_schedule_calendar_model, mCalendarFragment);
                            // Observes Events and its descendant URIs; the observer is registered
                            // only on this success path.
                            getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mContentObserver);
                            isInited = true;
                        }
                    }).setFailCallback(new Method.Action() {
                        @Override
                        public void invoke() {
                            // Inside a TabActivity the children are attached even without
                            // permission, but no calendar observer is registered. In tab mode
                            // outside a TabActivity nothing happens, so the request is repeated on
                            // the next resume.
                            if (getActivity() instanceof TabActivity) {
                                if (isInited)
                                    return;
                                replaceFrameLayout(R.id.fl_schedule_list_model, mListFragment);
                                replaceFrameLayout(R.id.fl_schedule_calendar_model, mCalendarFragment);
                                isInited = true;
                            } else if (mode != Mode.TAB) {
                                finish();
                            }
                        }
                    });
        }
        permissionDetector.requestEach(new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        });
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        // Unregistering is tried even when the observer was never registered, for example after a
        // denied permission. Any throwable is caught so super.onDestroy still runs.
        try {
            getContentResolver().unregisterContentObserver(mContentObserver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isSubmitNatural = false;
        isSubmiting = false;
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // An empty listener makes the head bar clickable, so taps on it are consumed instead of
        // reaching views beneath.
        scheduleHeadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mSearchView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searhWord) {
                // The search goes to both children whether or not they are visible, their results
                // are ignored, and the search is always reported as handled.
                if (mCalendarFragment != null)
                    mCalendarFragment.onInputSearch(searhWord);
                if (mListFragment != null) {
                    mListFragment.onInputSearch(searhWord);
                }
                return true;
            }
        });

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text edit is passed to both children, in the same order as search.
                if (mCalendarFragment != null)
                    mCalendarFragment.onInputChanged(s);
                if (mListFragment != null) {
                    mListFragment.onInputChanged(s);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void switchStatusChange(boolean isShow) {
        if (isShow) {
            // Inside a TabActivity, onResume does not request permission, so it is requested here
            // when the tab is shown.
            if (getActivity() instanceof TabActivity) {
                initWithPermission();
            }
            // The interval request runs in parallel with the poll; until it succeeds, mRefreshTime
            // keeps its earlier value or 0.
            getRefreshTime();
            waitToRefresh();
            BaseFragment fragment = getCurFragment();
            if (fragment != null) {
                fragment.switchStatusChange(isShow);
            }
        } else {
            // Hiding stops the poll and clears isSubmitNatural, but the children are not told they
            // are hidden.
            if (mSubscription != null && !mSubscription.isDisposed()) {
                mSubscription.dispose();
            }
            isSubmitNatural = false;
        }


    }

    /**
     * Gson target for the refresh-interval reply: "data" is the interval in seconds and "success"
     * controls whether it is used.
     */
    private class RefreshTimeEntity {
        private int data;
        private boolean success;

        public int getData() {
            return data;
        }

        public void setData(int data) {
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    private void getRefreshTime() {

        Observer<JsonObject> observer = new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug("private");
            }

            @Override
            public void onComplete() {
                LogPrint.debug("private");
            }

            // Delivered on the main thread, so mRefreshTime is written on the same thread the poll
            // reads it on.
            @Override
            public void onNext(JsonObject jsonObject) {
                LogPrint.debug("private");
                if (jsonObject == null)
                    return;
                RefreshTimeEntity refreshTimeEntity = GsonFactory.getGson().fromJson(jsonObject, RefreshTimeEntity.class);
                // A reply that is not successful, like an error, leaves the previous interval
                // unchanged.
                if (refreshTimeEntity.isSuccess()) {
                    mRefreshTime = refreshTimeEntity.getData();
                }
            }
        };
        ScheduleService.Instance.getScheduleRefreshTime().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Disposable mSubscription;

    // Checks every 20 seconds whether the server-given refresh interval has passed since the last request.
    private void waitToRefresh() {
        // Any earlier poll is disposed first, so repeated showing never leaves two timers running.
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        // The first tick comes 20 seconds after subscribing, not at once.
        Observable.interval(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy, switchStatusChange(false) and the next
                        // waitToRefresh call can stop this timer.
                        mSubscription = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug(TAG, "e");
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug(TAG, "onCompleted");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        long lastRefreshTime = getLastRefreshTime();
                        LogPrint.debug(TAG, "lastRefreshTime:" + lastRefreshTime);
                        // A value of 0 or less means there is no visible adapter yet, or it has
                        // not recorded a request.
                        if (lastRefreshTime <= 0) return;

                        LogPrint.debug(TAG, "mRefreshTime:" + mRefreshTime);
                        if (mRefreshTime <= 0) return;

                        long nowTime = new Date().getTime();
                        LogPrint.debug(TAG, "nowTime-lastRefreshTime:" + (nowTime - lastRefreshTime) / 1000);
                        // Seconds are turned into milliseconds. For example, with mRefreshTime 300
                        // a refresh starts once more than 300000 ms have passed since the last
                        // request. Because checks run every 20 seconds, it may start up to 20
                        // seconds late.
                        if ( (nowTime - lastRefreshTime) > mRefreshTime * 1000) {
                            LogPrint.debug(TAG, "getCurFragment().switchStatusChange(true)");
                            getCurFragment().switchStatusChange(true);
                        }
                    }
                });
    }

    @Override
    public BaseModuleAdapter getCurAdapter() {
        ScheduleBaseFragment curFragment = getCurFragment();
        if (curFragment != null) {
            return curFragment.getCurAdapter();
        }
        return null;
    }

    private long getLastRefreshTime() {
        BaseModuleAdapter adapter = getCurAdapter();
        if (adapter != null) {
            return adapter.getMarkLastRequestTime();
        }
        return 0;
    }

    /**
     * Runs on mHandle and passes the change to the adapter of the visible child only.
     */
    Runnable onNaturalScheduleChangeRunnable = new Runnable() {
        @Override
        public void run() {
            getCurFragment().getCurAdapter().onNaturalScheduleChange();
        }
    };

    /**
     * Created when the fragment is constructed, so it uses that thread's looper. The observer's
     * onChange runs on this handler.
     */
    Handler mHandle = new Handler();
    private ContentObserver mContentObserver = new ContentObserver(mHandle) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Debounce: each change cancels the pending run and schedules a new one 100 ms later.
            // For example, changes at 0, 50 and 120 ms give a single run at 220 ms.
            mHandle.removeCallbacks(onNaturalScheduleChangeRunnable);
            mHandle.postDelayed(onNaturalScheduleChangeRunnable, 100);
        }
    };

    /**
     * Returns null before initViews has run; after that it returns the calendar child when its
     * layout is visible, and the list child otherwise.
     */
    private ScheduleBaseFragment getCurFragment() {
        if (mCalendarLayout == null || mCalendarLayout == null)
            return null;
        if (mCalendarLayout.getVisibility() == View.VISIBLE) {
            return mCalendarFragment;
        } else {
            return mListFragment;
        }
    }

}
