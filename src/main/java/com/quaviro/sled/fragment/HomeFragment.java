/*
 * Builds the home screen: a cycling banner, a rotating notice line, to-do and to-read counters,
 * and a grid of favorite apps, each filled by a background load that runs on an RxJava io thread
 * and delivers on the main thread. loadAddData starts all of these loads on every fragment resume
 * and on pull-to-refresh. The results land in fields that the shared MyHandler reads to advance
 * the banner and the notice on repeating timers. The app bar offset listener switches the toolbar
 * title and background, and allows refresh only while the header is fully expanded. onCreate binds
 * a polling service that onDestroy unbinds; onStart and onStop register and unregister with
 * EventBus, and onStart also checks for another installed package and, if found, offers to
 * uninstall it.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.action.HomeAction;
import com.quaviro.sled.action.ScheduleAction;
import com.quaviro.sled.action.ScheduleLocalStore;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.RecommendBean;
import com.quaviro.sled.bean.WfTaskBean;
import com.quaviro.sled.home.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.server.PollingService;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.utils.PermissionUtil;
import com.quaviro.sled.view.AppRvAdapter;
import com.quaviro.sled.view.BannerPagerAdapter;
import com.quaviro.sled.view.CustomSwipeRefreshLayout;
import com.quaviro.sled.view.DividerGridItemDecoration;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanvevan.ui.IconTextVerticalView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends CMBaseFragment implements View.OnClickListener {

    protected View headBarVisitView;

    /**
     * Pull-to-refresh container; it is enabled only while the app bar offset is exactly 0, and its
     * spinner is stopped by handler message 1, not by the loads finishing.
     */
    private CustomSwipeRefreshLayout mReflreshView;

    private RecyclerView mAppsGV;

    private HorizontalInfiniteCycleViewPager mHorizontalInfiniteCycleViewPager;

    private IconTextVerticalView mTodoView;
    private IconTextVerticalView mDoneView;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private NestedScrollView mNestedScrollView;
    private NestedScrollView mScrollView;
    private TextView mTitleTV;
    private LinearLayout signInView;
    private LinearLayout moreNoticeView;

    /**
     * Filled in after layout by the posted runnable and 0 until then; with 0, Math.abs(i) < 0 is
     * false, so the title shows and the toolbar keeps the common background.
     */
    private int mToolbarHeight;

    private final String POPMENU = "popmenu";

    private TextSwitcher mTextSwitcher;
    private AppRvAdapter mAppAdapter;
    /**
     * Written on an io thread inside loadNotice and read on the main thread by MyHandler and by
     * the notice click listener; null until the first load returns a list.
     */
    private List<RecommendBean> mNoticeList = null;

    /**
     * Position in mNoticeList of the title now on screen; loadNotice resets it to 0 and MyHandler
     * advances it modulo the list size.
     */
    private int mCurrentNoticeIndex = 0;

    /**
     * Kept in a field so that loadBanner can attach the same listener to each replacement adapter;
     * a null item is ignored, and otherwise the detail page opens with the item id as NBizFormID
     * and a fixed PublishColumnID of "1".
     */
    private BannerPagerAdapter.OnItemClickListener<RecommendBean> mBannerItemClickListener = new BannerPagerAdapter.OnItemClickListener<RecommendBean>() {
        @Override
        public void onClick(View itemView, int position, RecommendBean action) {
            Log.i(TAG, "#onCreate$BannerPagerAdapter.OnItemClickListener#onClick action = " + (action == null ? null : action.getAttachURL()));
            if (action != null) {
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("NBizFormID", action.getId());
                urlParams.put("PublishColumnID", "1");
                ModuleApiManager.getDiscoveryApi().startHomeApp(getActivity(), "com.quaviro.index", "html/news_or_notice_details.html", urlParams);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindPollingServer calls getActivity(), so it needs the fragment to be attached, which
        // holds by onCreate.
        bindPollingServer();
    }

    /**
     * Holds the most recent uninstall prompt so that uninstallOldVerion can dismiss a showing one
     * before it builds another, which keeps prompts from stacking on repeated onStart calls.
     */
    private AlertDialog dialog = null;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home2, container, false);
        mReflreshView = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.fragment_home_reflesh);
        mReflreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the spinner, restarts every load, and after 2000 ms handler message 1
                // hides the spinner, whether or not the loads have finished.
                mReflreshView.setRefreshing(true);
                loadAddData();
                mHandler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        signInView = rootView.findViewById(R.id.head_bar_menu_visit);
        moreNoticeView = rootView.findViewById(R.id.home_load_more_notice);

        mTitleTV = rootView.findViewById(R.id.fragment_home_title);
        mToolbar = rootView.findViewById(R.id.fragment_home_toolbar);
        //设置标题背景为通用背景色
        mToolbar.setBackgroundColor(ATCompileUtil.ATColor.COMMON_BG);

        // Posting defers the read until after layout, when getMeasuredHeight returns a real value
        // rather than 0.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbarHeight = mToolbar.getMeasuredHeight();
                Log.i(TAG, "#onCreate$Runnable#run toolbar.height = " + mToolbarHeight);
            }
        });

        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        mAppBarLayout.setExpanded(true);
        if (null != mAppBarLayout) {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The offset i is 0 when expanded and grows more negative as the header
                    // collapses; with a 150 px toolbar, i = -100 gives flag true (title hidden,
                    // toolbar transparent), and i = -200 gives flag false (title shown, common
                    // background).
                    boolean flag = Math.abs(i) < mToolbarHeight;
                    Log.i(TAG, "#onCreateView2 scrollY = " + i + " and flag = " + flag);
                    mTitleTV.setVisibility(flag ? View.GONE : View.VISIBLE);

                    //header收起的距离小于标题栏高度时标题栏透明，否则使用通用背景色
                    if (flag) {
                        mToolbar.setBackgroundResource(R.color.transparent);
                    } else {
                        mToolbar.setBackgroundColor(ATCompileUtil.ATColor.COMMON_BG);
                    }
                    //当header没有完全恢复时不能刷新
                    mReflreshView.setEnabled(i == 0);
                }
            });
        }

        // The pager starts with an empty adapter; loadBanner later swaps in a filled one.
        mBannerAdapter = new BannerPagerAdapter();
        mBannerAdapter.setOnItemClickListener(mBannerItemClickListener);
        mHorizontalInfiniteCycleViewPager = (HorizontalInfiniteCycleViewPager) rootView.findViewById(R.id.hicvp);
        // 不显示左右两边的预览页面
        mHorizontalInfiniteCycleViewPager.setPageMargin(0);

        mHorizontalInfiniteCycleViewPager.setAdapter(mBannerAdapter);

        mTodoView = (IconTextVerticalView) rootView.findViewById(R.id.home_item_todo);
        mTodoView.setOnClickListener(this);

        mDoneView = (IconTextVerticalView) rootView.findViewById(R.id.home_item_beendone);
        mDoneView.setOnClickListener(this);

        mAppsGV = rootView.findViewById(R.id.apps_view);
        // Four columns; apps flow left to right and then wrap to the next row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mAppsGV.setLayoutManager(gridLayoutManager);
        DividerGridItemDecoration build = new DividerGridItemDecoration.Builder(getActivity())
                .setHorizontalSpan(R.dimen.item_decoration_size)
                .setVerticalSpan(R.dimen.item_decoration_size)
                .setColorResource(R.color.item_decoration_color)
                .setShowLastLine(true)
                .build();
        mAppsGV.addItemDecoration(build);
        Log.i(TAG, "");

        mAppAdapter = new AppRvAdapter(0, true);
        mAppAdapter.setMaxCount(0);

        // Data reaches this adapter from myApps and from onServiceRefleshEvent.
        mAppsGV.setAdapter(mAppAdapter);
        mAppAdapter.setOnItemClickListener(new AppRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Each cell's view carries its ServiceModel as the tag; a click on a view with any
                // other tag does nothing.
                Object tag = view.getTag();
                if (tag != null & tag instanceof ServiceModel) {
                    ServiceModel item = (ServiceModel) tag;
                    ModuleApiManager.getDiscoveryApi().startService(getContext(), item);

                    Log.i(TAG, "#onCreate$AdapterView.OnItemClickListener#onItemClick actionParems = " + (item == null ? null : item.getActionParams()));
                }
            }
        });

        mTextSwitcher = (TextSwitcher) rootView.findViewById(R.id.fragment_notice_ts);
        // Each TextView the switcher creates gets its own click listener, which reads
        // mCurrentNoticeIndex at click time, so a tap opens whichever notice is showing at that
        // moment.
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(12);

                textView.setTextColor(getResources2().getColor(R.color.home_notice_text_color));
                textView.setMaxLines(2);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(lp);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no notices loaded there is nothing to open, so the tap shows a
                        // network-problem toast.
                        if (mNoticeList == null || mNoticeList.size() == 0) {
                            Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The index stays within bounds because every path that changes it reduces
                        // it modulo the list size or resets it to 0.
                        RecommendBean recommendBean = mNoticeList.get(mCurrentNoticeIndex);

                        String url = recommendBean.getPreviewUrl();

                        // A preview URL takes precedence; if an access token is stored, it is
                        // appended as an extra "&accessToken=" query parameter before the webview
                        // opens.
                        if (!TextUtils.isEmpty(url)) {
                            SharedPrefManager.LinkToken accessToken = SharedPrefManager.getInstance(CMBaseApplication.Instance).getAccessToken();
                            if (accessToken != null) url += "&accessToken=" + accessToken.token;
                            Intent intent = LinkWebviewActivity.createIntent(getContext(), title, url, false);
                            startActivity(intent);
                        } else {
                            // Otherwise the attachment path is joined to the server prefix, and
                            // backslashes become forward slashes, so a path "a\b.pdf" becomes
                            // "a/b.pdf".
                            String attachUrl = ATCompileUtil.HOME_SERVER_IMG_URL + recommendBean.getAttachURL();
                            attachUrl = attachUrl.replace("\\", "/");
                            //是PDF文件
                            if (attachUrl.endsWith(".pdf")) {
                                // URLs ending in ".pdf" open in FileBrowseFragment inside
                                // NormalFragmentActivity, with the attachment name and full URL
                                // passed as the "name" and "uri" extras; any other URL opens in
                                // the webview with no title.
                                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), FileBrowseFragment.class);
                                intent.putExtra("name", recommendBean.getAttachName());
                                intent.putExtra("uri", attachUrl);
                                startActivity(intent);
                            } else {
                                Intent intent = LinkWebviewActivity.createIntent(getActivity(), null, attachUrl, false);
                                startActivity(intent);
                            }

                        }
                    }
                });
                return textView;
            }
        });

        return rootView;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in flow through the module API, passing no extra arguments.
                ModuleApiManager.getSignInApi().startSignIn(getActivity(), null, false, null, null);
            }
        });

        moreNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full news and notice list page from the same home app that the banner
                // details use.
                ModuleApiManager.getDiscoveryApi().startHomeApp(getActivity(), "com.quaviro.index", "html/news_and_notice_list.html", null);
            }
        });
    }

    /**
     * Loads each time the page comes into view: on the screen's resume, or as a main-screen tab,
     * when the tab shows (its views are made then).
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Every resume reloads all home data, so returning to the screen refreshes the counters,
        // banner, notices and apps.
        loadAddData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册到eventbus
        EventBus.getDefault().register(this);

        // Runs on every start, so the uninstall prompt reappears each time the screen starts while
        // that package is still installed.
        uninstallOldVerion();
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so favorite-list events reach
        // this fragment only while it is started.
        super.onStop();

        // 从eventbus注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing every pending message stops the banner, notice and refresh-spinner timers, so
        // no queued message touches views after they are destroyed; this runs before super tears
        // the views down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unbinds only once and only while attached; nulling the field keeps a second onDestroy
        // from unbinding again.
        if (mConnection != null && getActivity() != null) {
            getActivity().unbindService(mConnection);
            mConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        Object tag = v.getTag();

        Log.i(TAG, "#onClick tag = " + tag + " and tag instanceof String = " + (tag == null ? null : (tag instanceof String)));

        // The to-do and done views are dispatched by their tag; only tags that begin with
        // "[OpenApp]" are passed to startService, and a view with no tag does nothing.
        if (tag != null) {
            String action = (String) tag;
            if (action.startsWith("[OpenApp]")) {
                startService(action, null);
            }
        }
    }

    /**
     * The four loads run independently and can finish in any order; each one updates only its own
     * part of the screen.
     */
    private void loadAddData() {
        loadBanner();
        loadNotice(1);
        taskTodo(1);
        myApps();

        Log.i(TAG, "#loadAddData start = ");
        // The schedule check is posted 500 ms after the loads start, and it runs on the main
        // thread because it asks for permissions through the activity.
        mAppsGV.postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果没有启用日程，不进行后续步骤
                ScheduleLocalStore scheduleLocalStore = new ScheduleLocalStore();
                // When schedule sync is disabled in the local settings, the permission request and
                // the sync are both skipped.
                if (!scheduleLocalStore.isScheduleSettingEnable(getActivity())) {
                    Log.i(TAG, "日程已禁用");
                    return;
                }

                PermissionUtil permissionUtil = new PermissionUtil();
                String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
                // Requests both read and write calendar permissions; once they are granted,
                // syncExchangeSchedule runs on a new thread to keep it off the main thread, and a
                // denial does nothing.
                permissionUtil.checkPermission(getActivity(), permissions, new PermissionUtil.CheckPermissionCallback() {
                    @Override
                    public void onGranted() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ScheduleAction.getInstance().syncExchangeSchedule(getContext());
                            }
                        }).start();
                    }

                    @Override
                    public void onDenied() {
                    }
                }, "日程未同步，请允许读写日历权限");
            }
        }, 500);

    }

    /**
     * Fetches news(1) on an io thread; a null result goes to onError, which does nothing, so the
     * banner keeps its previous data.
     */
    private void loadBanner() {
        Observable
                .create(new ObservableOnSubscribe<List<RecommendBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<RecommendBean>> observableEmitter) throws Exception {
                        HomeAction action = new HomeAction();
                        List<RecommendBean> beans = action.news(1);
                        Log.i(TAG, "#loadBanner banner = " + (beans == null ? null : new Gson().toJson(beans)));
                        if (beans != null) {
                            observableEmitter.onNext(beans);
                            observableEmitter.onComplete();
                        } else {
                            observableEmitter.onError(null);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RecommendBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<RecommendBean> beans) {
                        // A fresh adapter with the same click listener is set on the pager;
                        // removing any pending autoplay message before posting a new one keeps a
                        // single timer chain even when refreshes come quickly.
                        if (mBannerAdapter != null) {
                            mBannerAdapter.setData(beans);

                            PagerAdapter adapter = mHorizontalInfiniteCycleViewPager.getAdapter();
                            Log.i(TAG, "$MyAsyncTask#onPostExecute adapter = " + adapter + " and adapter.getCount() != beans.size() = " + (adapter != null && adapter.getCount() != beans.size()) + " and adapter.getCount() = " + (adapter == null ? null : adapter.getCount()) + " and beans.size() = " + beans.size());

                            //重新设置数据源
                            mBannerAdapter = new BannerPagerAdapter();
                            mBannerAdapter.setData(beans);
                            mBannerAdapter.setOnItemClickListener(mBannerItemClickListener);
                            mHorizontalInfiniteCycleViewPager.setAdapter(mBannerAdapter);

                            // 开始计时间
                            mHandler.removeMessages(MyHandler.MSG_BANNER_AUTO_PLAY);
                            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_BANNER_AUTO_PLAY, BANNBER_TIME_GAP);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 获取公告
    private void loadNotice(final int tryLimit) {
        // tryLimit counts the retries still allowed: a call with 1 that fails schedules one retry
        // after 500 ms with 0, and that retry does not try again.
        Observable
                .create(new ObservableOnSubscribe<List<RecommendBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<RecommendBean>> observableEmitter) throws Exception {
                        HomeAction action = new HomeAction();
                        // The field is replaced directly on the io thread, so MyHandler and the
                        // click listener see the new list as soon as this returns.
                        mNoticeList = action.news(2);
                        if (mNoticeList != null) {
                            observableEmitter.onNext(mNoticeList);
                            observableEmitter.onComplete();
                        } else {
                            observableEmitter.onError(null);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RecommendBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<RecommendBean> noticeBeans) {

                        // 显示第一条公告，索引与之保持一致
                        mCurrentNoticeIndex = 0;
                        // An empty list leaves the previous text on screen, and the handler's
                        // rotation then stops at its size check.
                        if (!noticeBeans.isEmpty()) {
                            mTextSwitcher.setCurrentText(noticeBeans.get(0).getTitle());
                        }

                        // 开始发送消息
                        mHandler.removeMessages(MyHandler.NOTICE_MESSAGE);
                        // Removing the pending message first leaves only one notice rotation chain
                        // running after a reload.
                        mHandler.sendEmptyMessageDelayed(MyHandler.NOTICE_MESSAGE, NOTICE_TIME_GAP);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (tryLimit > 0) {
                            // onError runs on the main thread because of observeOn, so this
                            // Handler posts the retry back to the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadNotice(0);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //我的应用
    private void myApps() {
        // Reads the favorite list on an io thread, sorts it, and hands it to the grid; a null list
        // goes to onError, which does nothing, so the grid keeps its previous items.
        Observable
                .create(new ObservableOnSubscribe<List<ServiceModel>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ServiceModel>> observableEmitter) throws Exception {
                        List<ServiceModel> myApps = ServiceModel.getFavoriteList();
                        if (myApps != null) {
                            //按照本地顺序排序
                            Collections.sort(myApps, new Comparator<ServiceModel>() {
                                @Override
                                public int compare(ServiceModel lhs, ServiceModel rhs) {
                                    // Sorts ascending by local order; for example, orders 3, 1, 2
                                    // come out as 1, 2, 3.
                                    return lhs.getLocalOrder() - rhs.getLocalOrder();
                                }
                            });

                            observableEmitter.onNext(myApps);
                            observableEmitter.onComplete();
                        } else {
                            observableEmitter.onError(null);
                        }

                        // Runs on the io thread after the list has been emitted or the error
                        // raised, so the sync is requested whether or not a local list was found.
                        ModuleApiManager.getDiscoveryApi().syncFavoritedService();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServiceModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<ServiceModel> favorite) {
                        mAppAdapter.setData(favorite);
                        mAppAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 待办信息
    private void taskTodo(final int tryLimit) {
        // Uses the same single-retry scheme as loadNotice, but a null result raises a real
        // Throwable instead of null.
        Observable.create(new ObservableOnSubscribe<WfTaskBean>() {
            @Override
            public void subscribe(ObservableEmitter<WfTaskBean> observableEmitter) throws Exception {
                HomeAction action = new HomeAction();
                WfTaskBean wfTaskBean = action.wfTask();
                if (wfTaskBean != null) {
                    observableEmitter.onNext(wfTaskBean);
                    observableEmitter.onComplete();
                } else {
                    observableEmitter.onError(new Throwable("未知错误"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WfTaskBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(WfTaskBean wfTaskBean) {
                        if (wfTaskBean != null) {
                            // The to-do count goes on the to-do view's badge and the to-read count
                            // on the done view's badge.
                            mTodoView.setSubscriptText(wfTaskBean.getToDoNum());
                            mDoneView.setSubscriptText(wfTaskBean.getToReadNum());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (tryLimit > 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    taskTodo(0);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void notify(final String type) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> observableEmitter) throws Exception {

                HomeAction action = new HomeAction();

                Integer count = action.wfNotify(type);

                if (count != null) {
                    observableEmitter.onNext(count);
                }
                observableEmitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Integer count) {
                        if (count > 0) {
                            "list".equals(type);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }


    /**
     * Every exception from invoke is printed and swallowed, so a bad action string cannot crash
     * the click handler.
     */
    private void startService(String action, Map<String, String> urlParams) {
        try {
            ModuleApiManager.getDiscoveryApi().invoke(getContext(), action, urlParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives favorite lists posted on EventBus, delivered on the main thread only between
     * onStart and onStop; a null list, or an event before the adapter exists, is ignored, and
     * unlike myApps this path does not sort the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceRefleshEvent(List<ServiceModel> favorite) {
        if (mAppAdapter != null && favorite != null) {
            mAppAdapter.setData(favorite);
            mAppAdapter.notifyDataSetChanged();
        }
    }


    /**
     * One handler serves three message kinds: 1 stops the refresh spinner, 2 advances the banner,
     * and 3 rotates the notice; kinds 2 and 3 repost themselves, so each keeps running until it is
     * removed or hits an early return.
     */
    private class MyHandler extends Handler {
        public static final int MSG_BANNER_AUTO_PLAY = 2;
        public static final int NOTICE_MESSAGE = 3;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                mReflreshView.setRefreshing(false);
            } else if (msg.what == MSG_BANNER_AUTO_PLAY) {
                // With no adapter or an empty adapter the method returns without reposting, which
                // ends the autoplay chain until loadBanner starts it again.
                if (mHorizontalInfiniteCycleViewPager.getAdapter() == null) return;
                int count = mHorizontalInfiniteCycleViewPager.getAdapter().getCount();
                if (count == 0) return;
                int currentItemIndex = mHorizontalInfiniteCycleViewPager.getCurrentItem();
                // The next page is the current index modulo count plus one; with count 3, current
                // 2 gives 3, and current 5 gives 5 % 3 + 1 = 3.
                int index = currentItemIndex % count + 1;

                Log.i(TAG, "$MyHandler#handleMessage count = " + count + " and currentItemIndex = " + currentItemIndex + " and index = " + index + " and c = " + mHorizontalInfiniteCycleViewPager.getChildCount());
                mHorizontalInfiniteCycleViewPager.setCurrentItem(index);

                // 开始计时间
                sendEmptyMessageDelayed(MSG_BANNER_AUTO_PLAY, BANNBER_TIME_GAP);
            } else if (msg.what == NOTICE_MESSAGE) {

                // An empty or missing list returns without reposting, which ends the rotation
                // until the next successful loadNotice restarts it.
                if (mNoticeList == null || mNoticeList.size() == 0) return;

                // Wraps to the start; with 4 notices and index 3, the pre-increment gives 4, and 4
                // % 4 = 0.
                mCurrentNoticeIndex = (++mCurrentNoticeIndex) % mNoticeList.size();

                mTextSwitcher.setText(mNoticeList.get(mCurrentNoticeIndex).getTitle());

                // 重复计时间
                sendEmptyMessageDelayed(NOTICE_MESSAGE, NOTICE_TIME_GAP);
            }
        }
    }

    private static final String TAG = "HomeFragment";
    /**
     * Created during field initialization with the no-argument Handler constructor, so it uses the
     * looper of the thread that constructs the fragment.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * The notice line changes every 3 seconds and the banner every 8 seconds.
     */
    private static final int NOTICE_TIME_GAP = 3000;
    private static final int BANNBER_TIME_GAP = 8000;

    private BannerPagerAdapter mBannerAdapter;

    /**
     * 绑定服务
     */
    ServiceConnection mConnection;

    /**
     * BIND_AUTO_CREATE starts PollingService if it is not already running; the connection
     * callbacks only log, and the field is kept so onDestroy can unbind.
     */
    private void bindPollingServer() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, getClass().getName() + "#onServiceConnected 绑定服务成功");
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Log.i(TAG, getClass().getName() + "#onServiceConnected 解除绑定服务成功");
            }
        };
        getActivity().bindService(new Intent(getActivity(), PollingService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 卸载旧版本
     */
    private void uninstallOldVerion() {
        // Dismisses a prompt that is still showing from an earlier onStart before checking again.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        String packageName = "com.quaviro.link";
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // A NameNotFoundException means the package is not installed; applicationInfo then
            // stays null and no prompt is built.
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != applicationInfo) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            View customeView = View.inflate(getContext(), R.layout.warming_alert, null);
            customeView.findViewById(R.id.waring_alert_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "点击卸载", Toast.LENGTH_SHORT).show();
                    // A "package:" URI with ACTION_DELETE asks the system to uninstall that
                    // package; NEW_TASK lets the activity start in its own task.
                    Uri packageUri = Uri.fromParts("package", packageName, null);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    uninstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // No type has been set on the intent at this point, so getType() returns null
                    // and only the data URI takes effect.
                    uninstallIntent.setDataAndType(packageUri, uninstallIntent.getType());
                    startActivity(uninstallIntent);
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
            customeView.findViewById(R.id.waring_alert_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
            // The inflated warning view, with its OK and cancel buttons, is used as the dialog's
            // custom title; both buttons close the dialog through the dialog field.
            dialogBuilder.setCustomTitle(customeView);
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

}
