/*
 * Shows schedules in a pull-to-refresh list with a calendar as its header, and reloads the list
 * for the date tapped in the calendar, for a submitted or cleared keyword, or when the fragment is
 * shown again. A single adapter holds the data, and getCurAdapter copies the fragment's keyword,
 * search type and request type into it each time it is fetched. The adapter reports back through
 * the request callbacks, which act only when the report's is_all_list flag, request type and
 * search type still match the fragment's current state. Static helpers build GET URLs for schedule
 * lists and status updates and inflate the title and empty-state views.
 */
package fragment;

import adapter.BaseModuleAdapter;
import adapter.ScheduleWaittingTodoAdapter3;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.AsyncHttpRequestClient;
import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.PullToRefreshLayout;
import com.quaviro.sled.view.SearchBarView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import entity.ModuleRequestType;

import interfaces.OnListTypeSwitchListener;
import interfaces.OnModuleRequestListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import utils.ScheduleDateUtil;

import view.CRMListPageListView;

public class ScheduleCalendarFragment extends ScheduleBaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshingListener,
        OnModuleRequestListener {

    private static final String TAG = "ScheduleCalendarFragment";

    /**
     * List endpoint shared by every schedule URL builder below; the entityName, filter, ordering
     * and paging parameters choose which schedules come back.
     */
    public static final String GET_SCHEDULE_URL = ATCompileUtil.SPECIAL_URL + "/webCommon/getList";

    /**
     * Endpoint used by getUpdateEntityUrl to change a schedule's status.
     */
    public static final String UPDATE_ENTITYURL = ATCompileUtil.SPECIAL_URL + "/webCommon/updateEntity";
    protected LayoutInflater mLayoutInflater;

    /**
     * Sent as pageSize by the paged builders (follow-up, postponed, all, completed, all-waiting);
     * the today URL has no paging and asks for the whole day at once.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Mirrors the adapter's list type as set by mListTypeSwitchListener; each request callback
     * compares it with the response's is_all_list flag and ignores responses that differ.
     */
    private boolean mIsAllList = true;

    /**
     * Switched to KEY_WORD by onInputSearch and back to COMMON by onInputChanged; compared with
     * the request type each callback receives.
     */
    private ModuleRequestType mCurRequestType = ModuleRequestType.COMMON;
    /**
     * Pushed into the adapter by getCurAdapter and compared with the searchType each callback
     * receives; nothing in this class sets it to anything but 0.
     */
    private int mSearchType = 0;

    /**
     * Last submitted keyword; onInputSearch compares against it to decide whether existing data
     * must be cleared.
     */
    private String mKeyWord;

    private ListView mRealListView;
    private ScheduleWaittingTodoAdapter3 mCommonAdapter;

    protected View mScheduleListLayout;

    protected View mScheduleModelSwitchView;

    private SearchBarView mSearchView;

    /**
     * Wrapper that owns the real ListView and the pull-down refresh and pull-up load gestures; a
     * null value tells switchStatusChange the views are not built yet.
     */
    private CRMListPageListView mPullToRefreshView;

    /**
     * Loader shown in place of the list while it is empty; it shows the loading, empty and failed
     * states.
     */
    private LogoLoaderView mLoadView;

    private CaldroidFragment mCaldroidFragment;
    private FrameLayout mCaldroidRootView;


    /**
     * Inflates with a null parent, so the root's layout parameters from the XML are not applied
     * here; the inflater is kept for later use.
     */
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;
        LogPrint.debug(TAG, "onCreateView2");
        return inflater.inflate(R.layout.schedule_list_fragmen_layout_new, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        LogPrint.debug(TAG, "initViews");

        mScheduleListLayout = findViewById(R.id.ll_schedule_list_model);
        mScheduleModelSwitchView = findViewById(R.id.tv_schedule_model_switch);
        mScheduleModelSwitchView.setOnClickListener(this);

        mSearchView = (SearchBarView) findViewById(R.id.search_bar_view_schedule_list);
        mSearchView.setSearchBtnViewable(true);

        mPullToRefreshView = (CRMListPageListView) findViewById(R.id.lv_schedule_list_page);
        mPullToRefreshView.setLabel(getClass().getSimpleName());
        mPullToRefreshView.setRefreshingListener(this);
        mRealListView = (ListView) mPullToRefreshView.getContentView();

        mLoadView = (LogoLoaderView) findViewById(R.id.eel_schedule_list_page);
        mLoadView.setStatus(LoaderView.Status.LOADING);

        // The adapter must exist before initCaldroidView and before getCurAdapter, which
        // dereferences mCommonAdapter without a null check.
        initAdapter();
        // Adds the calendar header before setAdapter below; older platform versions of ListView
        // accept header views only before an adapter is set.
        initCaldroidView();

        mRealListView.setAdapter(getCurAdapter());

        // 把搜索框也去掉
        findViewById(R.id.schedule_search_bar_root_view).setVisibility(View.GONE);
    }

    /**
     * Hosts the calendar fragment in a FrameLayout built in code and given the id
     * calendar_fragment_id, so replaceFrameLayout can place the fragment by that id, then adds the
     * frame as the list's first header so the calendar scrolls with the schedules.
     */
    private void initCaldroidView() {
        mCaldroidRootView = new FrameLayout(getBaseActivity());
        mCaldroidRootView.setId(R.id.calendar_fragment_id);

        mCaldroidFragment = new ScheduleCaldroidFragment();

        mCaldroidFragment.setWeekLength(1);
        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // The calendar takes a 1-based month while Calendar.MONTH is 0-based, so a Calendar.MONTH
        // of 2 is passed as month 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        // With swiping off, the calendar does not page between months by swipe gestures.
        args.putBoolean("enableSwipe", false);
        args.putBoolean("squareTextViewCell", false);
        args.putBoolean("sixWeeksInCalendar", false);
        mCaldroidFragment.setArguments(args);
        // Marks today as the selected range, from today to today, matching the adapter's initial
        // schedule date set in initAdapter.
        mCaldroidFragment.setSelectedDates(new Date(), new Date());
        replaceFrameLayout(R.id.calendar_fragment_id, mCaldroidFragment);
        mRealListView.addHeaderView(mCaldroidRootView);

        mCaldroidFragment.refreshView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Submitting always reports the search as handled and starts nothing here; the reload on a
        // cleared field comes from afterTextChanged below.
        mSearchView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searhWord) {
                return true;
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s);
            }
        });

        mCaldroidRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogPrint.debug(TAG, "mCaldroidRootView onClick");
            }
        });
        // Anonymous listener that turns calendar taps and month changes into a reload of the list
        // for one date.
        mCaldroidFragment.setCaldroidListener(new CaldroidListener() {

            // Set per listener instance; the first onSelectDate call after the listener is
            // attached only redraws the calendar and does not load data.
            private boolean isFirst = true;

            @Override
            public void onSelectDate(Date date, View view) {
                LogPrint.debug(TAG, "isFirst->" + isFirst);
                // Whichever callback arrives first, including one forwarded from onChangeMonth, is
                // consumed here, so the list keeps the date set in initAdapter until the next
                // selection.
                if (isFirst) {
                    isFirst = false;
                    mCaldroidFragment.refreshView();
                    return;
                }
                mCaldroidFragment.getSelectedDates();
                ScheduleWaittingTodoAdapter3 adapter = (ScheduleWaittingTodoAdapter3) getCurAdapter();
                LogPrint.debug(TAG, "onSelectDate->" + DateUtil.dateToString(date));
                // Narrows the selection to the single tapped date so only that cell is highlighted
                // after the redraw.
                mCaldroidFragment.setSelectedDates(date, date);
                mCaldroidFragment.refreshView();
                if (adapter != null) {
                    // The date is handed to the adapter before the data is cleared and
                    // getFirstPage is called, so the new first page is asked for with the tapped
                    // date.
                    adapter.setScheduleDate(date);
                    adapter.clearDataAndRequest();
                    adapter.resetCalendarList();
                    adapter.notifyDataSetChanged();
                    adapter.getFirstPage();
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;
                mCaldroidFragment.refreshView();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, 1);
                Date date = calendar.getTime();
                onSelectDate(date, null);
                LogPrint.debug(TAG, "onChangeMonth->" + text);
            }
        });

    }

    @Override
    public boolean onInputSearch(final String searhWord) {
        if (!TextUtils.isEmpty(searhWord) && mCurRequestType == ModuleRequestType.COMMON) {
            mCurRequestType = ModuleRequestType.KEY_WORD;
        }

        // Data is kept when the same keyword is submitted again or the keyword is empty; only the
        // request state is reset further down.
        if (!TextUtils.isEmpty(searhWord)) {
            if (!searhWord.equals(mKeyWord)) {
                mCommonAdapter.clearDataAndRequest();
            }
        }
        mKeyWord = searhWord;
        mCommonAdapter.setKeyWord(searhWord);

        // getCurAdapter is what copies mKeyWord, mSearchType and mCurRequestType into the adapter,
        // so it must run after mKeyWord is assigned above.
        ScheduleWaittingTodoAdapter3 adapter = (ScheduleWaittingTodoAdapter3) getCurAdapter();
        adapter.getCount();
        ((ScheduleWaittingTodoAdapter3) getCurAdapter()).resetCalendarList();
        adapter.clearRequest();
        adapter.getFirstPage();

        // Shows either the list or the loader according to how many items the adapter holds at
        // this moment.
        showListView();

        adapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public void onInputChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            return;
        }
        mCommonAdapter.clearDataAndRequest();
        mCommonAdapter.setKeyWord(null);


        mKeyWord = null;
        mSearchType = 0;
        mCurRequestType = ModuleRequestType.COMMON;

        ScheduleWaittingTodoAdapter3 adapter = (ScheduleWaittingTodoAdapter3) getCurAdapter();
        // 切回到最上面
        mRealListView.smoothScrollToPosition(0);
        adapter.clearRequest();
        adapter.resetCalendarList();
        adapter.notifyDataSetChanged();

        adapter.getFirstPage();
        showListView();
    }

    /**
     * Creates the single adapter used by this fragment in calendar mode, with no keyword, search
     * type 0, COMMON requests, the all list, and today as its schedule date; the fragment receives
     * its request callbacks and list-type changes.
     */
    private void initAdapter() {
        mCommonAdapter = new ScheduleWaittingTodoAdapter3(getBaseActivity());
        mCommonAdapter.setSearchType(0);
        mCommonAdapter.setKeyWord(null);
        mCommonAdapter.setModuleRequestType(ModuleRequestType.COMMON);
        mCommonAdapter.setOnRequestListener(this);
        mCommonAdapter.setOnListTypeSwitchListener(mListTypeSwitchListener);
        mCommonAdapter.setIsAllList(true, true);
        mCommonAdapter.setIsCalendarModel(true);
        mCommonAdapter.setScheduleDate(new Date());
    }

    // 重新获取数据并刷新
    @Override
    public void switchStatusChange(boolean switchToShow) {
        LogPrint.debug(TAG, "switchStatusChange:" + switchToShow);
        // Null until initViews has run, so calls before the views exist are ignored.
        if (mPullToRefreshView == null) {
            return;
        }

        if (!switchToShow) {
            mRealListView.setSelection(0);
            mPullToRefreshView.refreshComplete();
            return;
        } else {
            ScheduleWaittingTodoAdapter3 adapter = (ScheduleWaittingTodoAdapter3) getCurAdapter();
            if (adapter.getCount() > 0) {
                mRealListView.setSelection(0);
                mPullToRefreshView.refreshComplete();
                mPullToRefreshView.autoRefreshing();
            }

            adapter.getFirstPageAuto();
            showListView();
        }
    }




    /**
     * With items, the list is made VISIBLE and the loader INVISIBLE; with none, the reverse, and
     * the loader is put into its loading state. INVISIBLE keeps each view's place in the layout.
     */
    public void showListView() {
        ScheduleWaittingTodoAdapter3 adapter = (ScheduleWaittingTodoAdapter3) getCurAdapter();
        if (adapter.getCount() > 0) {
            if (mLoadView.getVisibility() != View.INVISIBLE) {
                mLoadView.setVisibility(View.INVISIBLE);
            }
            if (mPullToRefreshView.getVisibility() != View.VISIBLE) {
                mPullToRefreshView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLoadView.getVisibility() != View.VISIBLE) {
                mLoadView.setVisibility(View.VISIBLE);
            }
            if (mPullToRefreshView.getVisibility() != View.INVISIBLE) {
                mPullToRefreshView.setVisibility(View.INVISIBLE);
            }
        }

        if (mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.setStatus(LoaderView.Status.LOADING);
        }
    }

    /**
     * 展示错误视图
     *
     * @param type 0:当没有数据时，1：当出错时
     */
    public void showErrorOrEmptyView(int type) {
        showListView();
        if (mLoadView.getVisibility() == View.GONE)
            return;
        if (type == 0) {
            if (mKeyWord != null && !"".equals(mKeyWord)) {
                String str = UITools.getLocaleTextResource(R.string.no_related_content);
                mLoadView.setStatus(LoaderView.Status.EMPTY, str);
            } else {
                mLoadView.setStatus(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
            }
        } else {
            mLoadView.setStatus(LoaderView.Status.EMPTY, UITools
                    .getLocaleTextResource(R.string.load_failed_please_click_retry));
        }

        // A tap on the loader retries by calling onRefresh, which requests the first page; taps
        // while the loader already shows LOADING are ignored so a request in progress is not
        // repeated.
        mLoadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLoadView.getStatus() == LoaderView.Status.LOADING) {
                    return;
                }
                LogPrint.debug(TAG, "mLogoLoadView.setOnClickListener");
                mLoadView.setStatus(LoaderView.Status.LOADING);
                onRefresh(mPullToRefreshView);
            }
        });
    }


    @Override
    public BaseModuleAdapter getCurAdapter() {
        LogPrint.debug(TAG, "getCurAdapter:mSearchType->" + mSearchType);
        LogPrint.debug(TAG, "getCurAdapter:mCurRequestType->" + mCurRequestType);
        BaseModuleAdapter baseAdapter = mCommonAdapter;

        mCommonAdapter.setKeyWord(mKeyWord);
        mCommonAdapter.setSearchType(mSearchType);
        mCommonAdapter.setModuleRequestType(mCurRequestType);


        return baseAdapter;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRequestStart(ModuleRequestType requestType, int searchType, JSONObject jsonObject) {

        LogPrint.debug(TAG, "onRequestStart:type->" + requestType + "\tsearchType->" + searchType);
        boolean isAllList = false;
        if (jsonObject != null) {
            isAllList = JsonUtil.getBoolean(jsonObject, "is_all_list");
        }
        if (isAllList != mIsAllList || mCurRequestType != requestType) {
            return;
        }

        if (mSearchType != searchType) {
            return;
        }
    }

    @Override
    public void onRequestFinish(ModuleRequestType requestType, int searchType, JSONObject jsonObject) {

        LogPrint.debug(TAG, "onRequestStart:type->" + requestType + "\tsearchType->" + searchType);
        boolean isAllList = false;
        if (jsonObject != null) {
            isAllList = JsonUtil.getBoolean(jsonObject, "is_all_list");
        }
        if (isAllList != mIsAllList || mCurRequestType != requestType) {
            return;
        }

        if (mSearchType != searchType) {
            return;
        }
        showErrorOrEmptyView(0);
        if (mPullToRefreshView != null) {
            mPullToRefreshView.refreshComplete();
        }
    }

    @Override
    public void onRequestTost(ModuleRequestType moduleType, int searchType, String errorMsg, JSONObject jsonObject) {
        LogPrint.debug(TAG, "onRequestTost:type->" + moduleType + "\tsearchType->" + searchType);
        boolean isAllList = false;
        if (jsonObject != null) {
            isAllList = JsonUtil.getBoolean(jsonObject, "is_all_list");
        }
        if (isAllList != mIsAllList || mCurRequestType != moduleType) {
            return;
        }

        if (mSearchType != searchType) {
            return;
        }
        BaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestFail(ModuleRequestType requestType, int searchType, JSONObject jsonObject) {

        LogPrint.debug(TAG, "onRequestFail:type->" + requestType + "\tsearchType->" + searchType);

        boolean isAllList = false;
        if (jsonObject != null) {
            isAllList = JsonUtil.getBoolean(jsonObject, "is_all_list");
        }
        if (isAllList != mIsAllList || mCurRequestType != requestType) {
            return;
        }

        if (mSearchType != searchType) {
            return;
        }
        showErrorOrEmptyView(1);
    }

    @Override
    public void onRequestSuccess(ModuleRequestType requestType, int searchType, JSONObject jsonObject) {
        LogPrint.debug(TAG, "onRequestSuccess:type->" + requestType + "\tsearchType->" + searchType);
        boolean isAllList = false;
        if (jsonObject != null) {
            isAllList = JsonUtil.getBoolean(jsonObject, "is_all_list");
        }
        if (isAllList == mIsAllList && mCurRequestType == requestType && mSearchType == searchType) {
            showErrorOrEmptyView(0);
        }

        if (mPullToRefreshView != null) {
            mPullToRefreshView.updateRefreshTime();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        LogPrint.debug(TAG, "onRefresh");
        getCurAdapter().getFirstPage();
    }

    @Override
    public void onLoad(PullToRefreshLayout view) {
        LogPrint.debug(TAG, "onLoad");
        getCurAdapter().getNextPage();
    }

    /**
     * Tracks the adapter's list type: 0 sets the all list, 1 sets the other list, and any other
     * value leaves mIsAllList unchanged.
     */
    private OnListTypeSwitchListener mListTypeSwitchListener = new OnListTypeSwitchListener() {

        @Override
        public void onListTypeSwitch(int type) {
            switch (type) {
                case 0:
                    mIsAllList = true;
                    break;
                case 1:
                    mIsAllList = false;
                    break;
            }
        }
    };

    /**
     * 新版日程的TitleView 今日日程 >
     */

    public static View createTodayTitleView(Context context, String todayCountStr, String switchStr) {
        // Inflated with no parent; the two texts are set only when non-empty, so an empty argument
        // leaves the layout's own text in place.
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_title_layout, null);
        if (!TextUtils.isEmpty(todayCountStr)) {
            TextView todayCountView = (TextView) view.findViewById(R.id.tv_today_count_schedule_list);
            todayCountView.setText(todayCountStr);
        }

        if (!TextUtils.isEmpty(switchStr)) {
            TextView switchView = (TextView) view.findViewById(R.id.tv_today_switch_schedule_list);
            switchView.setText(switchStr);
        }

        TextView timeView = (TextView) view.findViewById(R.id.tv_today_week_schedule_list);

        timeView.setText(getDateStr());

        return view;
    }

    /**
     * Formats today as zero-padded month and day plus a weekday, such as "03-05" followed by the
     * weekday text. When the locale's week starts on Sunday, DAY_OF_WEEK is shifted so Monday is 1
     * and Sunday, which becomes 0, is set to 7; other locales pass the raw DAY_OF_WEEK value with
     * Sunday as 1.
     */
    private static String getDateStr() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        String month = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(mCalendar.get(Calendar.DATE));
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        if (mCalendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            week -= 1;
            if (week == 0) {
                week = 7;
            }
        }
        return month + "-" + day + " " + ScheduleDateUtil.getWeek(week);
    }

    /**
     * Same layout as createTodayNoDataView, but tv_end_text is hidden, so only the start text is
     * shown.
     */
    public static View createTodayNoDataOnSearchView(Context context, String startTextStr) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_item_for_today_no_data, null);
        view.findViewById(R.id.tv_end_text).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(startTextStr)) {
            TextView todayCountView = (TextView) view.findViewById(R.id.tv_start_text);
            todayCountView.setText(startTextStr);
        }

        return view;
    }

    public static View createTodayNoDataView(Context context, String startTextStr) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_item_for_today_no_data, null);
        if (!TextUtils.isEmpty(startTextStr)) {
            TextView todayCountView = (TextView) view.findViewById(R.id.tv_start_text);
            todayCountView.setText(startTextStr);
        }

        return view;
    }

    public static View createTitleCountView(Context context, String title) {
        View titleView = LayoutInflater.from(context).inflate(R.layout.schedule_title_item_layout, null);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_today_count_schedule_title_item);
        tvTitle.setText(title);
        return titleView;
    }

    /**
     * Builds a GET URL that sets the given schedule's currentStatus to "1", the value
     * getCompleteScheduleUrl uses to list completed schedules.
     */
    public static String getUpdateEntityUrl(String id) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("currentStatus", "1");
        params.put("entityName", "ExtendSchedule");
        params.put("id", id);
        url = AsyncHttpRequestClient.packGetUrl(UPDATE_ENTITYURL,
                params
        );

        LogPrint.debug(TAG, "getUpdateEntityUrl url:" + url);
        LogPrint.debug(TAG, "getUpdateEntityUrl params:" + params);
        return url;

    }


    /**
     * 获取今日日程的Url
     *
     * @param keyWord
     * @param searchType
     * @param needCurrentStatus 是否需要currentStatus，true：仅展示未完成日程；false：忽略该参数，展示所有日程（包含完成和未完成）
     * @return
     */
    public static String getTodayScheduleUrl(String keyWord, int searchType, boolean needCurrentStatus) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");
        params.put("orderBy", "startTime asc");

        if (needCurrentStatus) {
            params.put("currentStatus", "0");
        }
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord.trim());
        }
        params.put("searchType",
                String.valueOf(searchType));

        // Calendar.getInstance carries the current milliseconds, which setting hours, minutes and
        // seconds leaves in place; dividing by 1000 drops them, giving whole Unix seconds.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        long timeOfEnd = c.getTimeInMillis() / 1000;

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);


        long timeOfStart = c.getTimeInMillis() / 1000;

        LogPrint.debug(TAG, "getTodayScheduleUrl timeOfEnd:" + timeOfEnd);
        LogPrint.debug(TAG, "getTodayScheduleUrl timeOfStart" + timeOfStart);

        // Selects schedules that overlap today: starting before 23:59:59 and ending at or after
        // 00:00:00, so one running from yesterday into today is included.
        params.put("whereFilter", "UNIX_TIMESTAMP(startTime) < " + timeOfEnd + " AND UNIX_TIMESTAMP(endTime) >= " + timeOfStart);

        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getTodayScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getTodayScheduleUrl params:" + params);
        return url;
    }


    /**
     * 获取今日之后的日程的Url
     *
     * @param keyWord
     * @param searchType
     * @param needCurrentStatus 是否需要currentStatus，true：仅展示未完成日程；false：忽略该参数，展示所有日程（包含完成和未完成）
     * @return
     */
    public static String getFollowUpScheduleUrl(int page, String keyWord, int searchType, boolean needCurrentStatus) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");
        params.put("orderBy", "startTime asc");
        if (needCurrentStatus) {
            params.put("currentStatus", "0");
        }
        if (!TextUtils.isEmpty(keyWord)) {
            // The keyword is sent as given here, without the trim the other builders apply.
            params.put("keyWord", keyWord);
        }
        params.put("searchType",
                String.valueOf(searchType));


        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        long timeOfEnd = c.getTimeInMillis() / 1000;

        LogPrint.debug(TAG, "getFollowUpScheduleUrl timeOfEnd:" + timeOfEnd);

        // Only schedules starting after 23:59:59 today, that is, from tomorrow on, ordered from
        // the earliest.
        params.put("whereFilter", "UNIX_TIMESTAMP(startTime) > " + timeOfEnd);


        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("page", String.valueOf(page));
        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getFollowUpScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getFollowUpScheduleUrl params:" + params);
        return url;
    }

    /**
     * 获取过期的日程的Url
     *
     * @param keyWord
     * @param searchType
     * @param needCurrentStatus 是否需要currentStatus，true：仅展示未完成日程；false：忽略该参数，展示所有日程（包含完成和未完成）
     * @return
     */
    public static String getPostponeScheduleUrl(int page, String keyWord, int searchType, boolean needCurrentStatus) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");
        if (needCurrentStatus) {
            params.put("currentStatus", "0");
        }

        params.put("orderBy", "startTime desc");
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord.trim());
        }
        params.put("searchType",
                String.valueOf(searchType));


        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);


        // Today at 00:00:00 in seconds; schedules that ended before it, so ones ending yesterday
        // or earlier, are listed newest first.
        long timeOfEnd = c.getTimeInMillis() / 1000;

        LogPrint.debug(TAG, "getPostponeScheduleUrl timeOfEnd:" + timeOfEnd);

        params.put("whereFilter", "UNIX_TIMESTAMP(endTime) < " + timeOfEnd);


        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("page", String.valueOf(page));
        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getPostponeScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getPostponeScheduleUrl params:" + params);
        return url;

    }

    /**
     * 获取全部日程的Url
     *
     * @param keyWord
     * @return
     */
    public static String getAllScheduleUrl(int page, String keyWord) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");

        params.put("searchType", "0");

        params.put("orderBy", "startTime desc");

        params.put("keyWord", keyWord == null ? "" : keyWord);
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("page", String.valueOf(page));


        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getAllScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getAllScheduleUrl params:" + params);
        return url;

    }

    /**
     * 获取已完成日程的Url
     *
     * @param keyWord
     * @param searchType
     * @return
     */
    public static String getCompleteScheduleUrl(int page, String keyWord, int searchType) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");

        params.put("currentStatus", "1");

        params.put("orderBy", "startTime desc");

        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord.trim());
        }

        params.put("searchType",
                String.valueOf(searchType));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("page", String.valueOf(page));


        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getCompleteScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getCompleteScheduleUrl params:" + params);
        return url;

    }

    /**
     * 获取全部未完成日程Url
     *
     * @param keyWord
     * @param searchType
     * @return
     */
    public static String getAllWaittingScheduleUrl(int page, String keyWord, int searchType) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("entityName", "ExtendSchedule");

        params.put("currentStatus", "0");

        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord.trim());
        }

        params.put("searchType",
                String.valueOf(searchType));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("page", String.valueOf(page));

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        long timeOfEnd = c.getTimeInMillis() / 1000;

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);


        long timeOfStart = c.getTimeInMillis() / 1000;


        url = AsyncHttpRequestClient.packGetUrl(GET_SCHEDULE_URL,
                params
        );

        LogPrint.debug(TAG, "getAllWaittingScheduleUrl url:" + url);
        LogPrint.debug(TAG, "getAllWaittingScheduleUrl params:" + params);
        return url;

    }

    /**
     * Calendar fragment whose date grid is built by MyCaldroidGridAdapter for the month and year
     * requested, passing along the fragment's own calendar data and extraData.
     */
    public static class ScheduleCaldroidFragment extends CaldroidFragment {


        private Context context;

        @Override
        public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
            return new MyCaldroidGridAdapter(getContext(), month, year,
                    getCaldroidData(), extraData);
        }


    }

}
