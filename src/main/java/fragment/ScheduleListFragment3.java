package fragment;

import adapter.BaseModuleAdapter;
import adapter.ScheduleWaittingTodoAdapter3;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.AsyncHttpRequestClient;
import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.PullToRefreshLayout;
import com.quaviro.utils.LogPrint;

import entity.ModuleRequestType;

import interfaces.OnModuleRequestListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import utils.ScheduleDateUtil;

import view.CRMListPageListView;

/**
 * The list mode of the schedule screen: the marked, today's, overdue, coming and completed
 * schedules and tasks in sections (ScheduleWaittingTodoAdapter3). It also holds the request URLs
 * of the entity service (SPECIAL_URL webCommon) for the schedule entity "ExtendSchedule" and the
 * section title views that the adapter shows. Times in the filters are Unix seconds; rows carry
 * milliseconds.
 */
public class ScheduleListFragment3 extends ScheduleBaseFragment implements PullToRefreshLayout.OnRefreshingListener,
        OnModuleRequestListener {
    private static final String TAG = "ScheduleListFragment3";
    private static final String ENTITY_NAME = "ExtendSchedule";
    private static final String DELETE_ENTITY_URL = ATCompileUtil.SPECIAL_URL + "/webCommon/delete";

    private ScheduleWaittingTodoAdapter3 mAdapter;
    private CRMListPageListView mPullToRefreshView;
    private ListView mRealListView;
    private LogoLoaderView mLoadView;
    private String mKeyWord;
    private ModuleRequestType mCurRequestType = ModuleRequestType.COMMON;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_list_fragmen_layout_new, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.schedule_search_bar_root_view).setVisibility(View.GONE);
        mPullToRefreshView = (CRMListPageListView) findViewById(R.id.lv_schedule_list_page);
        mPullToRefreshView.setLabel(getClass().getSimpleName());
        mPullToRefreshView.setRefreshingListener(this);
        mRealListView = (ListView) mPullToRefreshView.getContentView();
        mLoadView = (LogoLoaderView) findViewById(R.id.eel_schedule_list_page);
        mLoadView.setStatus(LoaderView.Status.LOADING);

        mAdapter = new ScheduleWaittingTodoAdapter3(getBaseActivity());
        mAdapter.setSearchType(0);
        mAdapter.setModuleRequestType(ModuleRequestType.COMMON);
        mAdapter.setOnRequestListener(this);
        mAdapter.setIsAllList(false);
        mAdapter.setIsCalendarModel(false);
        mRealListView.setAdapter(mAdapter);
        // The list mode is the one shown first: it loads as it opens (the calendar mode loads when switched to).
        switchStatusChange(true);
    }

    @Override
    public BaseModuleAdapter getCurAdapter() {
        if (mAdapter != null) {
            mAdapter.setKeyWord(mKeyWord);
            mAdapter.setModuleRequestType(mCurRequestType);
        }
        return mAdapter;
    }

    @Override
    public void switchStatusChange(boolean switchToShow) {
        if (mPullToRefreshView == null)
            return;
        if (!switchToShow) {
            mRealListView.setSelection(0);
            mPullToRefreshView.refreshComplete();
            return;
        }
        getCurAdapter().getFirstPageAuto();
        showListView();
    }

    @Override
    public boolean onInputSearch(String word) {
        mKeyWord = TextUtils.isEmpty(word) ? null : word;
        mCurRequestType = mKeyWord == null ? ModuleRequestType.COMMON : ModuleRequestType.KEY_WORD;
        mAdapter.clearDataAndRequest();
        getCurAdapter().getFirstPage();
        showListView();
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onInputChanged(Editable s) {
        if (!TextUtils.isEmpty(s) || mKeyWord == null)
            return;
        onInputSearch(null);
    }

    /** The list or, while the adapter is empty, the loader. */
    public void showListView() {
        boolean empty = mAdapter.getCount() == 0;
        mLoadView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        mPullToRefreshView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onRequestStart(ModuleRequestType type, int searchType, JSONObject extraData) {
    }

    @Override
    public void onRequestSuccess(ModuleRequestType type, int searchType, JSONObject extraData) {
        showListView();
        mPullToRefreshView.updateRefreshTime();
    }

    @Override
    public void onRequestFail(ModuleRequestType type, int searchType, JSONObject extraData) {
        showListView();
        if (mLoadView.getVisibility() == View.VISIBLE)
            mLoadView.setStatus(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
    }

    @Override
    public void onRequestTost(ModuleRequestType type, int searchType, String message, JSONObject extraData) {
        BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestFinish(ModuleRequestType type, int searchType, JSONObject extraData) {
        mPullToRefreshView.refreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        getCurAdapter().getFirstPage();
    }

    @Override
    public void onLoad(PullToRefreshLayout view) {
        getCurAdapter().getNextPage();
    }

    // ---- section title views ----

    public static View createTodayTitleView(Context context, String todayCountStr, String switchStr) {
        return ScheduleCalendarFragment.createTodayTitleView(context, todayCountStr, switchStr);
    }

    public static View createTodayNoDataView(Context context, String startTextStr) {
        return ScheduleCalendarFragment.createTodayNoDataView(context, startTextStr);
    }

    public static View createTodayNoDataOnSearchView(Context context, String startTextStr) {
        return ScheduleCalendarFragment.createTodayNoDataOnSearchView(context, startTextStr);
    }

    public static View createTitleCountView(Context context, String title) {
        return ScheduleCalendarFragment.createTitleCountView(context, title);
    }

    /** The chosen day's title: its date and weekday, then the given title text. */
    public static View createOneDateTitleView(Context context, String title, Date date, String keyWord) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_title_layout, null);
        Date day = date == null ? new Date() : date;
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        ((TextView) view.findViewById(R.id.tv_today_week_schedule_list)).setText(
                ScheduleDateUtil.getDataStr(day.getTime(), "MM-dd") + " " + ScheduleDateUtil.getWeek(weekOfMondayFirst(c)));
        ((TextView) view.findViewById(R.id.tv_today_count_schedule_list)).setText(title == null ? "" : title);
        return view;
    }

    /** The chosen day's title with the number of its schedules. */
    public static View createOneDateTitleView(Context context, int count, Date date, String keyWord) {
        return createOneDateTitleView(context, UITools.getLocaleTextResource(R.string.schedule) + " (" + count + ")", date, keyWord);
    }

    public static View createSearchDateTitleView(Context context, int count) {
        return createTitleCountView(context, UITools.getLocaleTextResource(R.string.search) + " (" + count + ")");
    }

    /** Monday 1 … Sunday 7, as ScheduleDateUtil.getWeek takes it. */
    private static int weekOfMondayFirst(Calendar c) {
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;
        return week == 0 ? 7 : week;
    }

    // ---- request URLs ----

    private static HashMap<String, String> baseParams(String keyWord, int searchType, String orderBy) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", ENTITY_NAME);
        if (orderBy != null)
            params.put("orderBy", orderBy);
        if (!TextUtils.isEmpty(keyWord))
            params.put("keyWord", keyWord.trim());
        // A negative search type leaves the parameter out.
        if (searchType >= 0)
            params.put("searchType", String.valueOf(searchType));
        return params;
    }

    private static String listUrl(HashMap<String, String> params, int page, int pageSize) {
        params.put("pageSize", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        String url = AsyncHttpRequestClient.packGetUrl(ScheduleCalendarFragment.GET_SCHEDULE_URL, params);
        LogPrint.debug(TAG, "list url:" + url);
        return url;
    }

    /** Seconds of the first (start true) or last second of the given day. */
    private static long dayBound(Date date, boolean start) {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        c.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        c.set(Calendar.MINUTE, start ? 0 : 59);
        c.set(Calendar.SECOND, start ? 0 : 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    public static String getTodayScheduleUrl(String keyWord, int searchType, boolean needCurrentStatus) {
        return ScheduleCalendarFragment.getTodayScheduleUrl(keyWord, searchType, needCurrentStatus);
    }

    /** Marked rows, unfinished only when needCurrentStatus. */
    public static String getMarkedScheduleUrl(int page, int pageSize, String keyWord, int searchType, boolean needCurrentStatus) {
        HashMap<String, String> params = baseParams(keyWord, searchType, "startTime asc");
        params.put("marked", "1");
        if (needCurrentStatus)
            params.put("currentStatus", "0");
        return listUrl(params, page, pageSize);
    }

    /** Rows starting after today. */
    public static String getFollowUpScheduleUrl(int page, int pageSize, String keyWord, int searchType, boolean needCurrentStatus) {
        HashMap<String, String> params = baseParams(keyWord, searchType, "startTime asc");
        if (needCurrentStatus)
            params.put("currentStatus", "0");
        params.put("whereFilter", "UNIX_TIMESTAMP(startTime) > " + dayBound(new Date(), false));
        return listUrl(params, page, pageSize);
    }

    /** Rows that ended before today, newest first. */
    public static String getPostponeScheduleUrl(int page, int pageSize, String keyWord, int searchType, boolean needCurrentStatus) {
        HashMap<String, String> params = baseParams(keyWord, searchType, "startTime desc");
        if (needCurrentStatus)
            params.put("currentStatus", "0");
        params.put("whereFilter", "UNIX_TIMESTAMP(endTime) < " + dayBound(new Date(), true));
        return listUrl(params, page, pageSize);
    }

    public static String getAllScheduleUrl(int page, int pageSize, String keyWord) {
        HashMap<String, String> params = baseParams(null, 0, "startTime desc");
        params.put("keyWord", keyWord == null ? "" : keyWord);
        return listUrl(params, page, pageSize);
    }

    /** Finished rows (currentStatus 1). */
    public static String getCompleteScheduleUrl(int page, int pageSize, String keyWord, int searchType) {
        HashMap<String, String> params = baseParams(keyWord, searchType, "startTime desc");
        params.put("currentStatus", "1");
        return listUrl(params, page, pageSize);
    }

    /**
     * The rows that touch the given day: they start before its end and end at or after its start.
     * needCurrentStatus keeps unfinished rows only, withTasks adds the tasks to the schedules and
     * onlyComplete keeps finished rows only.
     */
    public static String getOneDaySchedule(int page, int pageSize, String keyWord, int searchType, boolean needCurrentStatus,
                                           boolean withTasks, boolean onlyComplete, Date date) {
        HashMap<String, String> params = baseParams(keyWord, searchType, "startTime asc");
        if (needCurrentStatus)
            params.put("currentStatus", "0");
        else if (onlyComplete)
            params.put("currentStatus", "1");
        if (!withTasks)
            params.put("type", String.valueOf(ScheduleWaittingTodoAdapter3.TYPE_SCHEDULE));
        params.put("whereFilter", "UNIX_TIMESTAMP(startTime) < " + dayBound(date, false)
                + " AND UNIX_TIMESTAMP(endTime) >= " + dayBound(date, true));
        return listUrl(params, page, pageSize);
    }

    public static String getUpdateEntityMarkedUrl(String id, boolean marked, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", ENTITY_NAME);
        params.put("id", id);
        params.put("type", String.valueOf(type));
        params.put("marked", marked ? "1" : "0");
        return AsyncHttpRequestClient.packGetUrl(ScheduleCalendarFragment.UPDATE_ENTITYURL, params);
    }

    /** Sets currentStatus (1 finished, 0 open). */
    public static String getUpdateEntityUrl(String id, int type, int currentStatus) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", ENTITY_NAME);
        params.put("id", id);
        params.put("type", String.valueOf(type));
        params.put("currentStatus", String.valueOf(currentStatus));
        return AsyncHttpRequestClient.packGetUrl(ScheduleCalendarFragment.UPDATE_ENTITYURL, params);
    }

    public static String getDeleteEntityUrl(String id, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", ENTITY_NAME);
        params.put("id", id);
        params.put("type", String.valueOf(type));
        return AsyncHttpRequestClient.packGetUrl(DELETE_ENTITY_URL, params);
    }
}
