/*
 * Drives the schedule list screen as a list adapter in two modes: a sectioned to-do view built
 * from marked, today, postponed, follow-up and completed sections, and a single flat list used for
 * all-schedule search and for one calendar day. Loads start in getFirstPage or getNextPage and
 * pass through getListBefore, which fetches the login user's roles once. They then run AsyncTasks
 * or RxJava streams that call the blocking get*List methods off the main thread. Each load is
 * stamped with a request time and each stage checks isLastRequestTime, so results of a superseded
 * load are dropped; onTaskPost gathers per-section finish and success flags and reports to the
 * request listener once all five sections have finished. Server rows are merged with
 * phone-calendar events tagged by naturalScheduleId and placed after marker strings that getView
 * turns into section headers, and row actions call the server and then refresh the affected
 * sections.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bingo.touch.link.schedule.EventEntity;
import bingo.touch.link.schedule.SchedulePluginImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.AsyncHttpRequestClient;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;

import entity.ModuleRequestType;

import fragment.ScheduleDetailsFragment;
import fragment.ScheduleFragment;
import fragment.ScheduleListFragment3;

import interfaces.OnListTypeSwitchListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ScheduleDateUtil;

import view.CRMListPageListView;
import view.SlideItemView;

/**
 * Sections are kept in separate lists but exposed to the ListView as one sequence; getCount and
 * getItem concatenate them in a fixed order, and the loaders edit the lists inside
 * synchronized(this) because background threads fill them while the main thread reads them.
 */
public class ScheduleWaittingTodoAdapter3 extends BaseModuleAdapter {
    private static final String TAG = "ScheduleWaittingTodoAdapter2New";

    /**
     * Marker strings stored in the section lists in place of rows; getView matches them with
     * equals to pick the header or placeholder view to build, so they must stay distinct from each
     * other and from real header text.
     */
    private static final String ALL_TITLE_STR = "all_title_title";
    private static final String TODAY_TITLE_STR = "title_title_title";
    private static final String FOLLOW_UP_TITLE_STR = "follow_up_title_str";
    private static final String POSTPONE_TITLE_STR = "postpone_title_str";
    private static final String COMPLETE_TITLE_STR = "complete_title_str";
    private static final String MARKED_TITLE_STR = "marked_title_str";
    /**
     * Not final: the constructor fills it with the localized no-related-content text, and that
     * text doubles as the marker for the empty-search row. Being static, each new adapter
     * overwrites it for all instances.
     */
    private static String TITLE_STR_NO_DATA_ON_SEARCH_STR;
    /**
     * Marker for the no-data row, which getView turns into a view with create-schedule and
     * create-task buttons.
     */
    private static final String TITLE_STR_TODAY_NO_DATA = "TITLE_STR_TODAY_NO_DATA";
    /**
     * Key present only on rows merged from the phone calendar; a non-empty value marks a row as a
     * phone event in removal, sorting, display, opening and deleting.
     */
    private static final String NATURAL_SCHEDULE_ID = "naturalScheduleId";
    /**
     * Static, so the chosen day is shared by every instance and by the static
     * startCreateSchedulePage; calendar-model loads read it to build one-day requests and to test
     * phone events against that day.
     */
    private static Date mScheduleDate;
    /**
     * Flat list used when mIsAllList is set: a header marker, then rows or a no-data marker, or
     * the header plus pullUpView after resetCalendarList.
     */
    private LinkedList<Object> mAllScheduleList = new LinkedList<Object>();
    /**
     * Sectioned-mode lists; each starts with its header marker when it has rows, and getItem walks
     * them in the order marked, today, postponed, follow-up, completed, which differs from the
     * declaration order here.
     */
    private LinkedList<Object> mMarkedList = new LinkedList<Object>();
    private LinkedList<Object> mTodayList = new LinkedList<Object>();
    private LinkedList<Object> mFollowUpList = new LinkedList<Object>();
    private LinkedList<Object> mPostponeList = new LinkedList<Object>();
    private LinkedList<Object> mCompleteList = new LinkedList<Object>();
    /**
     * Last page loaded per pageable section; startGetNextPage requests the page after these, and
     * the loaders raise them only after a load-more returned a full page of ten.
     */
    private int mCurPageForAll = 0;
    private int mCurPageForFollowUp = 0;
    private int mCurPageForPostpone = 0;
    private int mCurPageForComplete = 0;
    /**
     * Totals taken from the server's count field (today's is derived from list size instead),
     * shown in section headers and used by onFirstPageResponse to choose which section pages next.
     */
    private int mAllScheduleCount = 0;
    private int mTodayCount = 0;
    private int mMarkedCount = 0;
    private int mFollowUpCount = 0;
    private int mPostponeCount = 0;
    private int mCompleteCount = 0;
    /**
     * Set when a section's task posts; onTaskPost waits until all five are true. clearData lowers
     * them all, while startGetFirstPage lowers four and sets completed to true because the first
     * load does not request that section.
     */
    private boolean mGetTodayFinish = true;
    private boolean mGetMarkedFinish = true;
    private boolean mGetFollowUpFinish = true;
    private boolean mGetPostponeFinish = true;
    private boolean mGetCompleteFinish = true;
    /**
     * Outcome of each section's latest load; onTaskPost reports success only when the marked,
     * today, follow-up and postponed flags are all true.
     */
    private boolean mGetTodaySuccess = true;
    private boolean mGetMarkedSuccess = true;
    private boolean mGetFollowUpSuccess = true;
    private boolean mGetPostponeSuccess = true;
    private boolean mGetCompleteSuccess = true;
    /**
     * Taken from the isAuthority field of the latest paged or one-day response and passed to
     * initConvertView for each row, so the last loader to parse a response sets it for every
     * section.
     */
    protected boolean mIsAuthority = true;
    /**
     * Selects flat mode: counting, lookup, clearing and paging all branch on it, and setIsAllList
     * also writes it into mExtraData, which the listener callbacks receive.
     */
    private boolean mIsAllList = false;
    /**
     * Passed negated as the last argument of each sectioned URL builder; when true, mark and
     * status updates patch the row in place instead of reloading sections.
     */
    private boolean mIsMultipleList = false;
    /**
     * Calendar model: flat mode restricted to mScheduleDate, loaded through startGetOneDate and
     * offering no further pages.
     */
    private boolean mIsCalendarModel = false;
    /**
     * Loader per section; the start methods refuse to launch while the previous one is unfinished,
     * and clearRequest cancels and drops those of the current mode.
     */
    private AsyncTask<Long, Integer, Boolean> mGetAllScheduleTask;
    private AsyncTask<Long, Integer, Boolean> mGetTodayTask;
    private AsyncTask<Long, Integer, Boolean> mGetMarkedTask;
    private AsyncTask<Long, Integer, Boolean> mGetFollowUpTask;
    private AsyncTask<Long, Integer, Boolean> mGetPostponeTask;
    private AsyncTask<Long, Integer, Boolean> mGetCompleteTask;
    /**
     * Raised by onFirstPageResponse when a section has more than ten rows. While set, countNow
     * hides the sections after it and load-more pages that section first; getPostponeScheduleList
     * lowers the postponed flag once nearly all rows are loaded.
     */
    private boolean mNeedRefreshFollowUpList = false;
    private boolean mNeedRefreshPostponeList = false;
    /**
     * Set when the other four sections hold fewer than ten rows and completed tasks exist;
     * load-more then pages the completed section.
     */
    private boolean mNeedCompleteList = false;
    /**
     * Set once the user-info call reports success; later loads then skip that call in
     * getListBefore.
     */
    private boolean mHasGetUserInfo = false;
    /**
     * Login user-info endpoint; its role list decides mIsAdmin.
     */
    private String LOGIN_USER_INFO_URL = ATCompileUtil.SPECIAL_URL + "/extendCommon/getLoginUserInfo";
    /**
     * True when any role name equals the localized admin string; admins skip the status rule on
     * delete.
     */
    private boolean mIsAdmin = false;
    /**
     * Guards getListBefore against a second user-info call while one is running; a call arriving
     * meanwhile returns without running its action.
     */
    private boolean mIsGetingUserInfo = false;
    /**
     * Last confirm dialog shown; getFirstPageAuto dismisses it before reloading.
     */
    private CommonDialog2 mCommonDialog2;
    /**
     * Progress dialog of the latest mark, status or delete call; getFirstPageAuto skips reloading
     * while it shows, and the result handlers report success or error on it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Key written into mExtraData when flat mode is chosen.
     */
    public static final String IS_ALL_LIST = "is_all_list";

    /**
     * Values of a row's type field: 0 opens the schedule page and shows a calendar icon, 1 opens
     * the task page and shows a status icon that toggles completion.
     */
    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_WORKTASK = 1;


    /**
     * Tags a loader's result so onTaskPost and the refresh streams know which section's flags and
     * list it concerns.
     */
    private enum ScheduleTaskType {
        MARKED, TODAY, FOLLOW, POST_PONE, ALL, COMPLETE
    }

    /**
     * Handle of the latest refreshData stream; disposed before a new refresh subscribes, so an
     * older refresh stops delivering its result.
     */
    private Disposable mSubscription;

    /**
     * Sets the entity name used by the base adapter and creates the pull-up footer, already in its
     * loading state, that resetCalendarList appends to the flat list.
     */
    public ScheduleWaittingTodoAdapter3(Context context) {
        super(context);
        TITLE_STR_NO_DATA_ON_SEARCH_STR = UITools.getLocaleTextResource(R.string.no_related_content);
        mEntityName = "ExtendSchedule";
        pullUpView = new CRMListPageListView.MyPullUpView(mContext);
        pullUpView.loading();
    }

    /**
     * Told which list type to switch to when the switch control on the top header is tapped: 1
     * from flat mode, 0 from sectioned mode.
     */
    protected OnListTypeSwitchListener mOnListTypeSwitchListener;

    public OnListTypeSwitchListener getOnListTypeSwitchListener() {
        return mOnListTypeSwitchListener;
    }

    public void setOnListTypeSwitchListener(OnListTypeSwitchListener onListTypeSwitchListener) {
        this.mOnListTypeSwitchListener = onListTypeSwitchListener;
    }

    /**
     * Cancels loaders and zeroes the request stamp before clearing, so late results are not
     * written into the emptied lists.
     */
    @Override
    public void clearDataAndRequest() {
        clearRequest();
        clearData();
    }

    /**
     * Only the AsyncTask loaders of the current mode are cancelled; the one-date zip and the
     * refreshData stream are not touched here.
     */
    @Override
    public void clearRequest() {
        // Locks mTodayList, the same monitor onTaskPost takes, so cancelling and nulling task
        // fields cannot interleave with a post that is counting finished sections.
        synchronized (mTodayList) {
            mLastRequestTime = 0;
            if (mIsAllList) {
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetAllScheduleTask))
                    mGetAllScheduleTask.cancel(true);
                mGetAllScheduleTask = null;
            } else {
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetMarkedTask))
                    mGetMarkedTask.cancel(true);
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetTodayTask))
                    mGetTodayTask.cancel(true);
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetFollowUpTask))
                    mGetFollowUpTask.cancel(true);
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetPostponeTask))
                    mGetPostponeTask.cancel(true);
                if (AsyncHttpRequestClient.isAsyncTaskRunning(mGetCompleteTask))
                    mGetCompleteTask.cancel(true);
                mGetMarkedTask = null;
                mGetTodayTask = null;
                mGetFollowUpTask = null;
                mGetPostponeTask = null;
                mGetCompleteTask = null;
                LogPrint.debug(TAG, "clearRequest");
            }
        }
    }

    /**
     * In sectioned mode every finish and success flag is lowered, so onTaskPost stays silent until
     * a new first-page load restarts the sections; in flat mode only the flat list, its page and
     * its total are reset.
     */
    @Override
    public synchronized void clearData() {
        synchronized (mTodayList) {
            mLastRequestTime = 0;
            if (mIsAllList) {
                mAllScheduleList.clear();
                mCurPageForAll = 0;
                mAllScheduleCount = 0;
            } else {
                mMarkedList.clear();
                mTodayList.clear();
                mFollowUpList.clear();
                mPostponeList.clear();
                mCompleteList.clear();
                mCurPageForFollowUp = 0;
                mCurPageForPostpone = 0;
                mCurPageForComplete = 0;
                mMarkedCount = 0;
                mTodayCount = 0;
                mFollowUpCount = 0;
                mPostponeCount = 0;
                mCompleteCount = 0;
                mGetMarkedFinish = false;
                mGetTodayFinish = false;
                mGetFollowUpFinish = false;
                mGetPostponeFinish = false;
                mGetCompleteFinish = false;
                mGetMarkedSuccess = false;
                mGetTodaySuccess = false;
                mGetFollowUpSuccess = false;
                mGetPostponeSuccess = false;
                mGetCompleteSuccess = false;
            }
        }
    }

    public Date getScheduleDate() {
        return mScheduleDate;
    }

    /**
     * Writes the shared static date; later calendar loads, phone-event day tests and the
     * create-schedule form read it.
     */
    public void setScheduleDate(Date scheduleDate) {
        mScheduleDate = scheduleDate;
    }

    public boolean isCalendarModel() {
        return mIsCalendarModel;
    }

    public void setIsCalendarModel(boolean isCalendarModel) {
        this.mIsCalendarModel = isCalendarModel;
    }

    public boolean IsAllList() {
        return mIsAllList;
    }

    /**
     * Choosing flat mode replaces mExtraData with {is_all_list: true}; choosing sectioned mode
     * leaves whatever mExtraData already held.
     */
    public void setIsAllList(boolean isAllList) {
        if (isAllList) {
            try {
                mExtraData = new JSONObject();
                mExtraData.put(IS_ALL_LIST, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mIsAllList = isAllList;
    }

    /**
     * Same as the one-argument form, except mExtraData is written only when extra is also true.
     */
    public void setIsAllList(boolean isAllList, boolean extra) {
        if (isAllList) {
            if (extra) {
                try {
                    mExtraData = new JSONObject();
                    mExtraData.put(IS_ALL_LIST, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mIsAllList = isAllList;
    }

    /**
     * Count last reported to the ListView by getCount's own notify.
     */
    private int mToldCount;

    /**
     * The sections are filled on background threads and the list is told in onPostExecute; a
     * count read on the main thread in between is told at once, as a ListView refuses a count it
     * was not told of.
     */
    @Override
    public int getCount() {
        int count = countNow();
        // The comparison keeps getCount from notifying on every call; off the main thread the
        // count is returned without notifying. super is called so the override's today-marker
        // insertion does not run inside a count.
        if (count != mToldCount && Looper.myLooper() == Looper.getMainLooper()) {
            mToldCount = count;
            super.notifyDataSetChanged();
        }
        return count;
    }

    /**
     * Hidden tail sections follow getItem's order: with mNeedRefreshPostponeList the count stops
     * after postponed, so marked 3 + today 4 + postponed 6 gives 13 and follow-up and completed
     * rows are not shown; with only mNeedRefreshFollowUpList it stops after follow-up, hiding
     * completed.
     */
    private synchronized int countNow() {
        if (mIsAllList) {
            return mAllScheduleList.size();
        } else if (mNeedRefreshPostponeList) {
            return mMarkedList.size() + mTodayList.size() + mPostponeList.size();
        } else if (mNeedRefreshFollowUpList) {
            return mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size();
        } else {
            return mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size() + mCompleteList.size();
        }
    }

    /**
     * Maps a flat position onto the section lists by subtracting the sizes of earlier sections.
     * With marked 3, today 4, postponed 2 and follow-up 5, position 8 lands in postponed at index
     * 8 - 7 = 1 and position 10 in follow-up at index 10 - 9 = 1.
     */
    @Override
    public synchronized Object getItem(int position) {
        Object object = null;
        if (mIsAllList) {
            object = mAllScheduleList.get(position);

            return object;
        } else {
            // A position greater than the combined size yields null, which getView turns into an
            // empty View; a position equal to it falls through every branch and also yields null.
            if (position > mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size() + mCompleteList.size()) {
                return null;
            } else {
                if (position < mMarkedList.size()) {
                    object = mMarkedList.get(position);
                } else if (position < mMarkedList.size() + mTodayList.size()) {
                    position -= mMarkedList.size();
                    object = mTodayList.get(position);
                } else if (position < mMarkedList.size() + mTodayList.size() + mPostponeList.size()) {
                    position -= (mTodayList.size() + mMarkedList.size());
                    object = mPostponeList.get(position);
                } else if (position < mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size()) {
                    position -= (mTodayList.size() + mPostponeList.size() + mMarkedList.size());
                    object = mFollowUpList.get(position);
                } else if (position < mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size() + mCompleteList.size()) {
                    position -= (mTodayList.size() + mFollowUpList.size() + mPostponeList.size() + mMarkedList.size());
                    object = mCompleteList.get(position);
                }
            }
        }

        return object;
    }

    /**
     * Puts the flat list into its loading look: header marker, then the pull-up view, which
     * getView returns as is.
     */
    public synchronized void resetCalendarList() {
        mAllScheduleList.clear();
        mAllScheduleCount = 0;
        mAllScheduleList.add(ALL_TITLE_STR);
        mAllScheduleList.add(pullUpView);
    }

    /**
     * Same position walk as getItem but returning the section kind; flat mode always gives ALL,
     * and positions greater than the combined size of the first four sections throw a
     * RuntimeException.
     */
    protected synchronized ScheduleTaskType getScheduleType(int position) {
        if (mIsAllList) {
            return ScheduleTaskType.ALL;
        } else {
            if (position > mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size()) {
                throw new RuntimeException("ScheduleWaittingTodoAdapter2New:getItem(" + position + "out of bound");
            } else {
                ScheduleTaskType taskType = null;
                if (position < mMarkedList.size()) {
                    taskType = ScheduleTaskType.MARKED;
                } else if (position < mMarkedList.size() + mTodayList.size()) {
                    taskType = ScheduleTaskType.TODAY;
                } else if (position < mMarkedList.size() + mTodayList.size() + mPostponeList.size()) {
                    taskType = ScheduleTaskType.POST_PONE;
                } else if (position < mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size()) {
                    taskType = ScheduleTaskType.FOLLOW;
                }
                return taskType;
            }
        }

    }

    /**
     * Before every notify, an empty today section, or one holding only a single marker, is
     * replaced by its header and the no-data marker, so sectioned mode does not show a bare or
     * missing today section. It also runs in flat mode, where countNow ignores the today list.
     */
    @Override
    public synchronized void notifyDataSetChanged() {
        if (mTodayList.isEmpty() || (mTodayList.size() == 1 && mTodayList.get(0) instanceof String)) {
            mTodayList.clear();
            mTodayList.add(TODAY_TITLE_STR);
            mTodayList.add(TITLE_STR_TODAY_NO_DATA);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Removes one row and decrements its section's counter, so the header total drops at once. In
     * flat mode, when only the header is left, a no-data marker is appended: the today one for
     * COMMON requests, the search one for KEY_WORD.
     */
    public synchronized Object removeItem(int position) {
        Object object = null;
        if (mIsAllList) {
            mAllScheduleCount--;
            object = mAllScheduleList.remove(position);
            if (mAllScheduleList.size() == 1 && mAllScheduleList.get(0) instanceof String) {
                if (mModuleRequestType == ModuleRequestType.COMMON) {
                    mAllScheduleList.add(TITLE_STR_TODAY_NO_DATA);
                } else if (mModuleRequestType == ModuleRequestType.KEY_WORD) {
                    mAllScheduleList.add(TITLE_STR_NO_DATA_ON_SEARCH_STR);
                }
            }

        } else {
            if (position < mMarkedList.size()) {
                object = mMarkedList.remove(position);
                mMarkedCount--;
            } else if (position < mMarkedList.size() + mTodayList.size()) {
                position -= mMarkedList.size();
                object = mTodayList.remove(position);
                mTodayCount--;
            } else if (position < mMarkedList.size() + mTodayList.size() + mPostponeList.size()) {
                position -= (mTodayList.size() + mMarkedList.size());
                object = mPostponeList.remove(position);
                mPostponeCount--;
            } else if (position < mMarkedList.size() + mTodayList.size() + mFollowUpList.size() + mPostponeList.size()) {
                position -= (mTodayList.size() + mPostponeList.size() + mMarkedList.size());
                object = mFollowUpList.remove(position);
                mFollowUpCount--;
            }
        }
        return object;
    }

    /**
     * Loads every marked row in one request (page 1, size Integer.MAX_VALUE) on the calling
     * thread. A stale or null response or an exception returns false; a response whose success is
     * false returns true and leaves the list as it was.
     */
    private boolean getMarkedScheduleList(long _requestTime, boolean isRefresh) {
        if (!isLastRequestTime(_requestTime)) {
            return false;
        }
        boolean result = true;
        try {
            String url = ScheduleListFragment3.getMarkedScheduleUrl(1, Integer.MAX_VALUE, mKeyWord, mSearchType, !mIsMultipleList);

            JSONObject response = HttpRequestClient.doRequest(url);
            // The request blocks, so the stamp is checked again after it returns; a newer load may
            // have restamped in the meantime.
            if (!isLastRequestTime(_requestTime)) {
                return false;
            }
            LogPrint.debug(TAG, "getTodayScheduleList:d->" + response);
            if (response == null) {
                return false;
            }
            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                return result;
            }

            JSONArray todayArrays = JsonUtil.getJSONArray(response, "data");
            // mMarkedCount is the server total, which the marked header shows.
            mMarkedCount = JsonUtil.getInteger(response, "count");
            LogPrint.debug(TAG, "todayArrays:length->" + todayArrays.length());
            LogPrint.debug(TAG, "mTodayCount->" + mMarkedCount);
            // The list is rebuilt under the adapter's monitor, so getItem and countNow on the main
            // thread see either the old or the new contents, not a half-filled list.
            synchronized (this) {
                mMarkedList.clear();

                if (todayArrays.length() > 0) {
                    // The header marker goes in only when rows exist, so an empty marked section
                    // takes no rows.
                    mMarkedList.add(MARKED_TITLE_STR);
                    for (int i = 0; i < todayArrays.length(); i++) {
                        JSONObject todayObj = todayArrays.getJSONObject(i);
                        // Rows are tagged _isTodayList_ = true, like the today rows and the merged
                        // phone events.
                        todayObj.put("_isTodayList_", true);
                        mMarkedList.add(todayObj);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        LogPrint.debug(TAG, "getTodayScheduleList->result:" + result);
        return result;
    }

    /**
     * Builds the today section from the server rows plus phone-calendar events touching today,
     * then adds the header and sorts; mTodayCount becomes the row count instead of a server total.
     */
    private boolean getTodayScheduleList(long _requestTime, boolean isRefresh) {
        if (!isLastRequestTime(_requestTime)) {
            return false;
        }
        boolean result = true;
        try {
            String url = ScheduleListFragment3.getTodayScheduleUrl(mKeyWord, mSearchType, !mIsMultipleList);

            JSONObject response = HttpRequestClient.doRequest(url);
            if (!isLastRequestTime(_requestTime)) {
                return false;
            }
            LogPrint.debug(TAG, "getTodayScheduleList:d->" + response);
            if (response == null) {
                return false;
            }
            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                return result;
            }

            JSONArray todayArrays = JsonUtil.getJSONArray(response, "data");
            LogPrint.debug(TAG, "todayArrays:length->" + todayArrays.length());
            LogPrint.debug(TAG, "mTodayCount->" + mTodayCount);
            synchronized (this) {
                mTodayList.clear();

                if (todayArrays.length() > 0) {
                    for (int i = 0; i < todayArrays.length(); i++) {
                        JSONObject todayObj = todayArrays.getJSONObject(i);
                        todayObj.put("_isTodayList_", true);
                        mTodayList.add(todayObj);
                    }

                }
                // One reference time for the whole merge, so every event is tested against the
                // same day.
                Date curDate = new Date();

                // Merge events from the phone calendar that touch today
                SchedulePluginImpl.queryScheduleAll((Activity) mContext, new Method.Action1<List<JSONObject>>() {
                    @Override
                    public void invoke(List<JSONObject> p) {
                        // The callback rechecks the stamp so an old load does not merge events
                        // into a list a newer load owns.
                        if (!isLastRequestTime(_requestTime)) {
                            return;
                        }

                        LogPrint.debug("");
                        if (p == null || p.isEmpty()) {
                            return;
                        }
                        // Drops phone events merged earlier (rows with a naturalScheduleId) before
                        // re-adding, so repeated merges do not duplicate them.
                        removeNativeSchedule(mTodayList);

                        for (int i = 0; i < p.size(); i++) {
                            try {
                                JSONObject nativeCalendarObject = p.get(i);
                                String title = nativeCalendarObject.optString("name");
                                // With a keyword, events whose non-empty title lacks it are
                                // skipped; untitled events pass the filter.
                                if (!TextUtils.isEmpty(mKeyWord)) {
                                    if (!TextUtils.isEmpty(title)) {
                                        if (!title.contains(mKeyWord)) {
                                            continue;
                                        }
                                    }
                                }
                                // Events carrying a non-empty string id are skipped; only those
                                // without one are merged here.
                                Object obj = nativeCalendarObject.has("id") ? nativeCalendarObject.get("id") : null;
                                if (obj != null && (obj instanceof String) && !TextUtils.isEmpty((String) obj)) {
                                    continue;
                                }
                                long startTime = nativeCalendarObject.optLong("startTime");
                                long endTime = nativeCalendarObject.optLong("endTime");
                                // Events with neither time set are skipped. An accepted event gets
                                // display strings in the adapter's date format and type 0, so
                                // initConvertView and the type checks treat it as a schedule.
                                if (startTime > 0 || endTime > 0) {
                                    Date startTimeDate = new Date(startTime);
                                    Date endTimeDate = new Date(endTime);
                                    nativeCalendarObject.put("_isTodayList_", true);
                                    nativeCalendarObject.put("startTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(startTimeDate));
                                    nativeCalendarObject.put("endTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(endTimeDate));
                                    nativeCalendarObject.put("type", 0);
                                    // Kept when ScheduleDateUtil places its start or its end in
                                    // today, or when it starts before today and ends after it,
                                    // covering multi-day events that span the day.
                                    if (ScheduleDateUtil.isInToday(startTimeDate, curDate) || ScheduleDateUtil.isInToday(endTimeDate, curDate)) {
                                        mTodayList.add(nativeCalendarObject);
                                    } else if (ScheduleDateUtil.isBeforeToday(startTimeDate, curDate) && ScheduleDateUtil.isInToday(endTimeDate, curDate)) {
                                        mTodayList.add(nativeCalendarObject);
                                    } else if (ScheduleDateUtil.isBeforeToday(startTimeDate, curDate) && ScheduleDateUtil.isAfterToday(endTimeDate, curDate)) {
                                        mTodayList.add(nativeCalendarObject);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        LogPrint.debug("");
                    }
                });

                // Counted before the header is inserted, so the count is rows only: 3 server rows
                // plus 2 phone events give mTodayCount 5 and a list of 6 entries.
                mTodayCount = mTodayList != null ? mTodayList.size() : 0;
                // contains keeps a second header out when one is already in the list.
                if (mTodayList.size() > 0 && !mTodayList.contains(TODAY_TITLE_STR)) {
                    mTodayList.addFirst(TODAY_TITLE_STR);
                }
                // Sorting runs with the header already in place; the comparator treats any String
                // as equal to everything.
                sortSchedule(mTodayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        LogPrint.debug(TAG, "getTodayScheduleList->result:" + result);

        return result;
    }

    /**
     * Loads one page of follow-up rows: page 1 rebuilds the section and merges phone events lying
     * after today, later pages append. A stale, null or unsuccessful response returns false before
     * sorting; a parsed page or an exception reaches the sort at the end.
     */
    private boolean getFollowUpSchedultList(int page, int pageSize, long _requestTime, boolean isRefresh) {
        if (!isLastRequestTime(_requestTime)) {
            return false;
        }
        boolean isSuccess = true;
        String url = ScheduleListFragment3.getFollowUpScheduleUrl(page, pageSize, mKeyWord, mSearchType, !mIsMultipleList);
        LogPrint.debug(TAG, "getFollowUpSchedultList:url->" + url + "\tpage:" + page);
        try {
            JSONObject response = HttpRequestClient.doRequest(url);
            if (!isLastRequestTime(_requestTime)) {
                return false;
            }
            LogPrint.debug(TAG, "getFollowUpSchedultList:" + response);
            if (response == null) {
                LogPrint.debug(TAG, "d==null");
                return false;
            }
            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                return false;
            }

            // isAuthority is shared by all sections, so the follow-up response may overwrite a
            // value set by another loader.
            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray followUpArray = JsonUtil.getJSONArray(response, "data");
            mFollowUpCount = JsonUtil.getInteger(response, "count");
            LogPrint.debug(TAG, "getFollowUpSchedultList.length:" + followUpArray.length());
            LogPrint.debug(TAG, "getFollowUpSchedultList:" + mFollowUpCount);
            int addCount = 0;
            synchronized (this) {
                // Page 1 replaces the section; refreshes also take this path, asking for page 1
                // with a larger page size.
                if (page == 1) {
                    mFollowUpList.clear();
                    if (followUpArray != null && followUpArray.length() > 0) {
                        mFollowUpList.add(FOLLOW_UP_TITLE_STR);
                        addCount = addList(mFollowUpList, followUpArray, "id");
                    }
                    // On page 1 addCount ends as the number of server rows in the response.
                    addCount = followUpArray.length();
                    Date curDate = new Date();
                    // Merge events from the phone calendar that lie after today
                    SchedulePluginImpl.queryScheduleAll((Activity) mContext, new Method.Action1<List<JSONObject>>() {
                        @Override
                        public void invoke(List<JSONObject> p) {
                            LogPrint.debug("");
                            if (!isLastRequestTime(_requestTime)) {
                                return;
                            }
                            if (p == null || p.isEmpty()) {
                                return;
                            }
                            removeNativeSchedule(mFollowUpList);

                            int addCount = 0;
                            for (int i = 0; i < p.size(); i++) {
                                try {
                                    JSONObject nativeCalendarObject = p.get(i);
                                    String title = nativeCalendarObject.optString("name");
                                    if (!TextUtils.isEmpty(mKeyWord)) {
                                        if (!TextUtils.isEmpty(title)) {
                                            if (!title.contains(mKeyWord)) {
                                                continue;
                                            }
                                        }
                                    }
                                    Object obj = nativeCalendarObject.has("id") ? nativeCalendarObject.get("id") : null;
                                    if (obj != null && (obj instanceof String) && !TextUtils.isEmpty((String) obj)) {
                                        continue;
                                    }
                                    long startTime = nativeCalendarObject.optLong("startTime");
                                    long endTime = nativeCalendarObject.optLong("endTime");
                                    if (startTime > 0 || endTime > 0) {
                                        Date startTimeDate = new Date(startTime);
                                        Date endTimeDate = new Date(endTime);
                                        nativeCalendarObject.put("_isTodayList_", true);
                                        nativeCalendarObject.put("startTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(startTimeDate));
                                        nativeCalendarObject.put("endTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(endTimeDate));
                                        nativeCalendarObject.put("type", 0);
                                        // Unlike the today merge, both start and end must lie
                                        // after today, so an event starting today goes only to the
                                        // today section.
                                        if (ScheduleDateUtil.isAfterToday(startTimeDate, curDate) && ScheduleDateUtil.isAfterToday(endTimeDate, curDate)) {
                                            mFollowUpList.add(nativeCalendarObject);
                                            addCount++;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Merged phone events raise the server total, so the follow-up header
                            // counts them.
                            mFollowUpCount += addCount;
                        }
                    }, new Method.Action1<JSONObject>() {
                        @Override
                        public void invoke(JSONObject p) {
                            LogPrint.debug("");
                        }
                    });

                    // Adds the header when only phone events filled the section, since the server
                    // branch adds it only when the server returned rows.
                    if (mFollowUpList.size() >= 1 && !mFollowUpList.contains(FOLLOW_UP_TITLE_STR)) {
                        mFollowUpList.addFirst(FOLLOW_UP_TITLE_STR);
                    }
                } else if (page > 1) {
                    if (followUpArray.length() <= 0) {
                        addCount = 0;
                    } else if (followUpArray.length() > 0) {
                        addCount = addList(mFollowUpList, followUpArray, "id");
                    }
                }
            }
            // A user load-more that added nothing means the last page was reached, so the listener
            // gets IS_LAST_PAGE; refreshes are excluded because they always request page 1.
            if ((!isRefresh && page > 1) && addCount <= 0) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onRequestTost(mModuleRequestType, mSearchType, IS_LAST_PAGE, mExtraData);
                }
            }
            // The page counter falls back to 1 and advances only when a load-more filled a page of
            // ten: page 3 bringing 10 rows sets it to 3, page 3 bringing 4 leaves it at 1.
            mCurPageForFollowUp = 1;
            if ((!isRefresh && page > 1) && addCount >= 10) {
                mCurPageForFollowUp = page;
            }
            LogPrint.debug(TAG, "addCount:" + addCount);
            LogPrint.debug(TAG, "mPostponeList.size:" + mFollowUpList.size());
        } catch (Exception e) {
            isSuccess = false;
        }

        sortSchedule(mFollowUpList);
        return isSuccess;
    }

    /**
     * Loads one page of postponed rows under the same page and last-page rules as follow-up,
     * without merging phone events. Stale, null and unsuccessful responses all return true, and an
     * exception keeps the value already in isSuccess, so only a false success field read from the
     * server's response can make this return false.
     */
    private boolean getPostponeScheduleList(int page, int pageSize, final long _requestTime, boolean isRefresh) {
        if (!isLastRequestTime(_requestTime)) {
            return false;
        }
        boolean isSuccess = true;
        String url = ScheduleListFragment3.getPostponeScheduleUrl(page, pageSize, mKeyWord, mSearchType, !mIsMultipleList);
        LogPrint.debug(TAG, "getPostponeScheduleList:url->" + url);

        LogPrint.debug(TAG, "getPostponeScheduleList page:" + page);
        try {
            JSONObject response = HttpRequestClient.doRequest(url);
            if (!isLastRequestTime(_requestTime)) {
                return true;
            }
            LogPrint.debug(TAG, "getPostponeScheduleList:" + response);
            if (response == null) {
                LogPrint.debug(TAG, "d==null");
                return true;
            }
            isSuccess = JsonUtil.getBoolean(response, "success");
            if (!isSuccess) {
                return true;
            }

            // The server total is kept in mPostponeCount for the header and for the end-of-paging
            // test below.
            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray postponeArray = JsonUtil.getJSONArray(response, "data");
            mPostponeCount = JsonUtil.getInteger(response, "count");
            LogPrint.debug(TAG, "getPostponeScheduleList.length:" + mPostponeCount);
            int addCount = 0;
            synchronized (this) {
                if (page == 1) {
                    mPostponeList.clear();

                    if (postponeArray.length() > 0) {
                        mPostponeList.add(POSTPONE_TITLE_STR);
                        addCount = addList(mPostponeList, postponeArray, "id");
                    }

                } else {
                    if (postponeArray.length() <= 0) {
                        addCount = 0;
                    } else if (postponeArray.length() > 0) {
                        addCount = addList(mPostponeList, postponeArray, "id");
                    }
                }
            }
            if ((!isRefresh && page > 1 && addCount <= 0)) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onRequestTost(mModuleRequestType, mSearchType, IS_LAST_PAGE, mExtraData);
                }
            }
            mCurPageForPostpone = 1;
            if ((!isRefresh && page > 1) && addCount >= 10) {
                mCurPageForPostpone = page;
            }

            // Ends postponed-first paging once the list, header included, reaches the server count
            // less one: with a count of 25, a list of 24 or more entries lowers the flag, and
            // countNow then shows the later sections again.
            if (mNeedRefreshPostponeList && addCount > 0 && mPostponeList.size() >= mPostponeCount - 1) {
                mNeedRefreshPostponeList = false;
            }
            LogPrint.debug(TAG, "addCount:" + addCount);
            LogPrint.debug(TAG, "mPostponeList.size:" + mPostponeList.size());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isSuccess;
    }

    /**
     * Loads the flat list: the one-day list for mScheduleDate in calendar model, otherwise the
     * all-schedule list. Page 1 rebuilds it with header, rows or a no-data marker, and merged
     * phone events; later pages append.
     */
    private boolean getAllScheduleList(int page, int pageSize, final long requestTime, boolean isRefresh) {
        if (!isLastRequestTime(requestTime)) {
            return false;
        }
        String url;
        if (mIsCalendarModel) { // 根据时间取
            url = ScheduleListFragment3.getOneDaySchedule(page, pageSize, mKeyWord, 0, false, false, false, mScheduleDate);
        } else {

            url = ScheduleListFragment3.getAllScheduleUrl(page, pageSize, mKeyWord);
        }
        boolean isSuccess = true;
        LogPrint.debug(TAG, "getAllScheduleList:page->" + page);
        LogPrint.debug(TAG, "getAllScheduleList:url->" + url);


        try {
            JSONObject response = HttpRequestClient.doRequest(url);
            // A stale result returns true without touching the list.
            if (!isLastRequestTime(requestTime)) {
                return true;
            }
            LogPrint.debug(TAG, "requestAllList:" + response);

            if (response == null) {
                isSuccess = false;
                return isSuccess;
            }
            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                isSuccess = false;
                return isSuccess;
            }

            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray allScheduleArray = JsonUtil.getJSONArray(response, "data");
            mAllScheduleCount = JsonUtil.getInteger(response, "count");
            LogPrint.debug(TAG, "allScheduleArray.length:" + allScheduleArray.length());
            LogPrint.debug(TAG, "mAllScheduleCount:" + mAllScheduleCount);
            int addCount = 0;
            // 如果是第一页刷新
            synchronized (this) {
                // Page 1 also resets mCurPageForAll to 1, so a refresh restarts paging from the
                // first page.
                if (page == 1) {
                    mCurPageForAll = 1;
                    mAllScheduleList.clear();
                    mAllScheduleList.add(ALL_TITLE_STR);

                    if (allScheduleArray != null && allScheduleArray.length() > 0) {
                        addCount = addList(mAllScheduleList, allScheduleArray, "id");
                    } else {
                        // The today no-data marker is added only for COMMON requests; a KEY_WORD
                        // search with no server rows keeps just the header here.
                        if (mModuleRequestType == ModuleRequestType.COMMON) {
                            mAllScheduleList.add(TITLE_STR_TODAY_NO_DATA);
                        }
                    }

                    SchedulePluginImpl.queryScheduleAll((Activity) mContext, new Method.Action1<List<JSONObject>>() {
                        @Override
                        public void invoke(List<JSONObject> p) {
                            LogPrint.debug("");
                            if (!isLastRequestTime(requestTime)) {
                                return;
                            }
                            if (p == null || p.isEmpty()) {
                                return;
                            }
                            // Phone events from an earlier merge are removed first; the loop below
                            // then skips events already present by naturalScheduleId.
                            removeNativeSchedule(mAllScheduleList);

                            int addCount = 0;
                            for (int i = 0; i < p.size(); i++) {
                                boolean flog = true;
                                JSONObject jsonObject = p.get(i);
                                String title = jsonObject.optString("name");
                                String id = jsonObject.optString(NATURAL_SCHEDULE_ID);
                                // flog starts true for each event; it is lowered when a listed row
                                // has the same naturalScheduleId, or when a keyword is set and the
                                // event's title lacks it, and the event is added only while it
                                // stays true.
                                if (mAllScheduleList.size() > 0) {
                                    for (int j = 0; j < mAllScheduleList.size(); j++) {
                                        Object object = mAllScheduleList.get(j);
                                        if (object instanceof JSONObject) {
                                            JSONObject srcObject = (JSONObject) object;
                                            String srcId = srcObject.optString(NATURAL_SCHEDULE_ID);
                                            if (id != null && srcId != null && id.equals(srcId)) {
                                                flog = false;
                                                break;
                                            }
                                        }
                                        if (title != null && !TextUtils.isEmpty(mKeyWord)) {
                                            if (!title.contains(mKeyWord)) {
                                                flog = false;

                                            }
                                        }
                                    }
                                    if (flog) {
                                        mAllScheduleList.add(jsonObject);
                                        addCount++;
                                    }

                                } else {
                                    if (title != null && !TextUtils.isEmpty(mKeyWord)) {
                                        if (title.contains(mKeyWord)) {
                                            mAllScheduleList.add(jsonObject);
                                            addCount++;
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(mKeyWord)) {
                                            mAllScheduleList.add(jsonObject);
                                            addCount++;
                                        }
                                    }
                                }

                            }
                            // Added events raise the total that the search header shows.
                            mAllScheduleCount += addCount;
                        }
                    }, new Method.Action1<JSONObject>() {
                        @Override
                        public void invoke(JSONObject p) {
                            LogPrint.debug("");
                        }
                    });
                    // A KEY_WORD search gets the no-search marker only if the list ended up with
                    // no entries at all.
                    if (mModuleRequestType == ModuleRequestType.KEY_WORD) {
                        if (mAllScheduleList.isEmpty()) {
                            mAllScheduleList.add(TITLE_STR_NO_DATA_ON_SEARCH_STR);
                        }
                    }
                } // 如果第一页没有数据 添加标题

                else if (mAllScheduleList.size() <= 0 && (allScheduleArray != null && allScheduleArray.length() > 0)) {
                    // A later page arriving into an empty list gets the header first, so rows do
                    // not appear without one.
                    mAllScheduleList.add(ALL_TITLE_STR);
                    addCount = addList(mAllScheduleList, allScheduleArray, "id");
                } else if (allScheduleArray != null && allScheduleArray.length() > 0) {
                    addCount = addList(mAllScheduleList, allScheduleArray, "id");
                }
            }

            if ((!isRefresh && page > 1) && addCount <= 0) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onRequestTost(mModuleRequestType, mSearchType, IS_LAST_PAGE, mExtraData);
                }
            }

            // Unlike follow-up, mCurPageForAll keeps its value unless a load-more filled a page of
            // ten, in which case it advances to that page.
            if ((!isRefresh && page > 1) && addCount >= 10) {
                mCurPageForAll = page;
            }
            LogPrint.debug(TAG, "addCount:" + addCount);
            LogPrint.debug(TAG, "mAllScheduleList.size:" + mAllScheduleList.size());
        } catch (Exception e) {
            // On an exception, an empty list is given the header and the today no-data marker so
            // the screen is not blank; a non-empty list is kept as it was.
            isSuccess = false;
            synchronized (this) {
                if (mAllScheduleList.isEmpty()) {
                    mAllScheduleList.clear();
                    mAllScheduleList.add(ALL_TITLE_STR);
                    mAllScheduleList.add(TITLE_STR_TODAY_NO_DATA);
                }
            }
        }
        sortSchedule(mAllScheduleList);

        return isSuccess;
    }

    /**
     * Loads one page of completed rows. Page 1 copies rows directly instead of through addList, so
     * addCount stays 0 and the paging rules below apply only to later pages; with no rows a
     * KEY_WORD search shows the header and the no-search marker.
     */
    private boolean getCompleteScheduleList(int page, int pageSize, long _requestTime) {
        if (!isLastRequestTime(_requestTime)) {
            return false;
        }
        boolean isSuccess = true;
        String url = ScheduleListFragment3.getCompleteScheduleUrl(page, pageSize, mKeyWord, mSearchType);
        LogPrint.debug(TAG, "getCompleteScheduleList:url->" + url);

        LogPrint.debug(TAG, "getCompleteScheduleList page:" + page);
        try {
            JSONObject response = HttpRequestClient.doRequest(url);
            if (!isLastRequestTime(_requestTime)) {
                return false;
            }
            LogPrint.debug(TAG, "getCompleteScheduleList:" + response);
            if (response == null) {
                LogPrint.debug(TAG, "d==null");
                // Null and unsuccessful responses return true, as in the postponed loader.
                return true;
            }
            isSuccess = JsonUtil.getBoolean(response, "success");
            if (!isSuccess) {
                return true;
            }

            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray completeArray = JsonUtil.getJSONArray(response, "data");
            mCompleteCount = JsonUtil.getInteger(response, "count");
            LogPrint.debug(TAG, "getCompleteScheduleList.length:" + mCompleteCount);
            int addCount = 0;
            synchronized (this) {
                if (page == 1) {
                    mCompleteList.clear();

                    if (completeArray.length() <= 0) {
                        if (mModuleRequestType == ModuleRequestType.KEY_WORD) {
                            mCompleteList.add(COMPLETE_TITLE_STR);
                            mCompleteList.add(TITLE_STR_NO_DATA_ON_SEARCH_STR);
                        }
                    } else {
                        mCompleteList.add(COMPLETE_TITLE_STR);
                        for (int i = 0; i < completeArray.length(); i++) {
                            JSONObject object = completeArray.getJSONObject(i);
                            mCompleteList.add(object);
                        }
                        // Page 1 with rows sets the page counter to 1, so the next load-more asks
                        // for page 2.
                        mCurPageForComplete = 1;
                    }
                } else {
                    if (completeArray.length() <= 0) {
                        addCount = 0;
                    } else if (completeArray.length() > 0) {
                        addCount = addList(mCompleteList, completeArray, "id");
                    }
                }
            }
            // This loader runs only from startCompleteScheduleTask, which takes no refresh
            // callback, so there is no isRefresh test.
            if (page > 1 && addCount <= 0) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onRequestTost(mModuleRequestType, mSearchType, IS_LAST_PAGE, mExtraData);
                }
            }
            if (page > 1 && addCount >= 10) {
                mCurPageForComplete = page;
            }
            LogPrint.debug(TAG, "addCount:" + addCount);
            LogPrint.debug(TAG, "mCompleteList.size:" + mCompleteList.size());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isSuccess;
    }

    /**
     * Plain load without a refresh callback, so the loader runs with isRefresh false.
     */
    private void startGetMarkedScheduleTask(final long requestTime) {
        startGetMarkedScheduleTask(requestTime, null);
    }

    /**
     * Runs getMarkedScheduleList on mTaskExecutor. A call while the previous task is unfinished is
     * dropped and that earlier task carries the load. With a refreshCallback the load counts as a
     * refresh, and the callback receives {success: result} before onTaskPost.
     */
    private void startGetMarkedScheduleTask(final long requestTime, final Method.Action1<JSONObject> refreshCallback) {
        if (mGetMarkedTask != null && mGetMarkedTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetTodayScheduleTask is running");
            return;
        }
        // Reached only with a finished task, so cancel has no running work to stop before the
        // field is replaced.
        if (mGetMarkedTask != null) {
            mGetMarkedTask.cancel(true);
        }
        mGetMarkedTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onPreExecute->" + DateUtil.dateToString(new Date()));
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                // The stamp is kept on the task so onPostExecute can hand it to onTaskPost, which
                // ignores stale posts.
                _requestTime = params[0];
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:doInBackground->" + DateUtil.dateToString(new Date()));
                boolean isSuccess = getMarkedScheduleList(_requestTime, refreshCallback != null);
                LogPrint.debug(TAG, "getTodayScheduleTask:isSuccess->" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onPostExecute->" + DateUtil.dateToString(new Date()));
                if (refreshCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", s);
                        refreshCallback.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marked loads always post page 1, which lets onTaskPost run onFirstPageResponse
                // when this is the last section to finish.
                onTaskPost(s, ScheduleTaskType.MARKED, 1, _requestTime);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onCancelled->" + DateUtil.dateToString(new Date()));
                super.onCancelled();
            }

        };
        mGetMarkedTask.executeOnExecutor(mTaskExecutor, requestTime);
    }

    private void startGetTodayScheduleTask(final long requestTime) {
        startGetTodayScheduleTask(requestTime, null);
    }

    /**
     * Same pattern as the marked loader, running getTodayScheduleList.
     */
    private void startGetTodayScheduleTask(final long requestTime, final Method.Action1<JSONObject> refreshCallback) {
        if (mGetTodayTask != null && mGetTodayTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetTodayScheduleTask is running");
            return;
        }
        if (mGetTodayTask != null) {
            mGetTodayTask.cancel(true);
        }
        mGetTodayTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onPreExecute->" + DateUtil.dateToString(new Date()));
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                _requestTime = params[0];
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:doInBackground->" + DateUtil.dateToString(new Date()));
                boolean isSuccess = getTodayScheduleList(_requestTime, refreshCallback != null);
                LogPrint.debug(TAG, "getTodayScheduleTask:isSuccess->" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onPostExecute->" + DateUtil.dateToString(new Date()));
                if (refreshCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", s);
                        refreshCallback.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                onTaskPost(s, ScheduleTaskType.TODAY, 1, _requestTime);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "mGetTodayScheduleTask getFirstPage:onCancelled->" + DateUtil.dateToString(new Date()));
                super.onCancelled();
            }

        };
        mGetTodayTask.executeOnExecutor(mTaskExecutor, requestTime);
    }

    private void startGetFollowUpSchedultTask(final int page, final int pageSize, final long requestTime) {
        startGetFollowUpSchedultTask(page, pageSize, requestTime, null);
    }

    /**
     * Same pattern, with page and page size passed through to getFollowUpSchedultList; onTaskPost
     * receives the real page, so only a first-page finish triggers onFirstPageResponse.
     */
    private void startGetFollowUpSchedultTask(final int page, final int pageSize, final long requestTime, final Method.Action1<JSONObject> refreshCallback) {
        if (mGetFollowUpTask != null && mGetFollowUpTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetFollowScheduleTask is running");
            return;
        }
        if (mGetFollowUpTask != null) {
            mGetFollowUpTask.cancel(true);
        }
        mGetFollowUpTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "mGetFollowScheduleTask:onPreExecute->" + DateUtil.dateToString(new Date()));

                LogPrint.debug(TAG, "mGetFollowScheduleTask:page->" + page);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                _requestTime = params[0];
                LogPrint.debug(TAG, "mGetFollowScheduleTask:doInBackground->" + DateUtil.dateToString(new Date()));
                boolean isSuccess = getFollowUpSchedultList(page, pageSize, _requestTime, refreshCallback != null);
                LogPrint.debug(TAG, "getFollowUpSchedultTask:isSuccess->" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                LogPrint.debug(TAG, "mGetFollowScheduleTask:onPostExecute->" + DateUtil.dateToString(new Date()));
                if (refreshCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", s);
                        refreshCallback.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onTaskPost(s, ScheduleTaskType.FOLLOW, page, _requestTime);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "mGetFollowScheduleTask:onCancelled->" + DateUtil.dateToString(new Date()));
                super.onCancelled();
            }

        };
        mGetFollowUpTask.executeOnExecutor(mTaskExecutor, requestTime);
    }

    private void startGetPostponeScheduleTask(final int page, final int pageSize, final long requestTime) {
        startGetPostponeScheduleTask(page, pageSize, requestTime, null);
    }

    /**
     * Same pattern as the follow-up loader, for the postponed section.
     */
    private void startGetPostponeScheduleTask(final int page, final int pageSize, final long requestTime, final Method.Action1<JSONObject> refreshCallback) {
        if (mGetPostponeTask != null && mGetPostponeTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetPostponeScheduleTask is running");
            return;
        }
        if (mGetPostponeTask != null) {
            mGetPostponeTask.cancel(true);
        }
        mGetPostponeTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "mGetPostponeScheduleTask:onPreExecute->" + DateUtil.dateToString(new Date()));
                LogPrint.debug(TAG, "mGetPostponeScheduleTask:page->" + page);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                _requestTime = params[0];
                LogPrint.debug(TAG, "mGetPostponeScheduleTask:doInBackground->" + DateUtil.dateToString(new Date()));
                boolean isSuccess = getPostponeScheduleList(page, pageSize, _requestTime, refreshCallback != null);
                LogPrint.debug(TAG, "getPostponeScheduleTask:isSuccess->" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                LogPrint.debug(TAG, "mGetPostponeScheduleTask:onPostExecute->" + DateUtil.dateToString(new Date()));
                if (refreshCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", s);
                        refreshCallback.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // With multiple lists and the follow-up flag up, the postponed first page is
                // emptied again right after it loads and its page counter reset to 0, before
                // onTaskPost runs.
                synchronized (ScheduleWaittingTodoAdapter3.this) {
                    if (mIsMultipleList && mNeedRefreshFollowUpList && page == 1) {
                        mCurPageForPostpone = 0;
                        mPostponeList.clear();
                    }
                }


                onTaskPost(s, ScheduleTaskType.POST_PONE, page, _requestTime);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "mGetPostponeScheduleTask:onCancelled->" + DateUtil.dateToString(new Date()));
                super.onCancelled();
            }

        };
        mGetPostponeTask.executeOnExecutor(mTaskExecutor, requestTime);
    }

    /**
     * Completed loader: no refresh callback and no cancel step, only the unfinished-task check.
     */
    private void startCompleteScheduleTask(final int page, final int pageSize, final long requestTime) {
        if (mGetCompleteTask != null && mGetCompleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetCompleteTask is running");
            return;
        }
        mGetCompleteTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "mGetCompleteTask:onPreExecute->" + DateUtil.dateToString(new Date()));
                LogPrint.debug(TAG, "mGetCompleteTask:page->" + page);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                _requestTime = params[0];
                LogPrint.debug(TAG, "mGetCompleteTask:doInBackground->" + DateUtil.dateToString(new Date()));
                boolean isSuccess = getCompleteScheduleList(page, pageSize, _requestTime);
                LogPrint.debug(TAG, "mGetCompleteTask:isSuccess->" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                LogPrint.debug(TAG, "mGetCompleteTask:onPostExecute->" + DateUtil.dateToString(new Date()));
                onTaskPost(s, ScheduleTaskType.COMPLETE, page, _requestTime);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "mGetCompleteTask:onCancelled->" + DateUtil.dateToString(new Date()));
                super.onCancelled();
            }

        };
        mGetCompleteTask.executeOnExecutor(mTaskExecutor, requestTime);

    }

    /**
     * Flat-mode loader without a refresh callback.
     */
    private void startGetAllScheduleTask(final int page, final int pageSize, final long requestTime) {
        startGetAllScheduleTask(page, pageSize, requestTime, null);
    }

    /**
     * Calendar-model load: fetches the day's open items and its completed tasks in parallel on io
     * threads, zips them into one list and swaps it into mAllScheduleList on the main thread.
     * action, if given, runs when the result or an error arrives, before the stale check.
     */
    private void startGetOneDate(final long requestTime, final Method.Action action) {
        if (!isLastRequestTime(requestTime)) {
            return;
        }
        // Each observable emits once and does not complete; zip pairs the first emission of each,
        // so one combined list is produced.
        Observable markTask = Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                emitter.onNext(startGetOneDateMarkTask(requestTime));
            }
        }).subscribeOn(Schedulers.io());

        Observable completeTask = Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                emitter.onNext(startGetOneDateCompleteTask(requestTime));
            }
        }).subscribeOn(Schedulers.io());
        // Disposes a previous one-date load so its result is not delivered after this one starts.
        if (getOnDateSubscription != null && !getOnDateSubscription.isDisposed()) {
            getOnDateSubscription.dispose();
        }
        Observable.zip(markTask, completeTask, new BiFunction<List<Object>, List<Object>, List<Object>>() {
            @Override
            public List<Object> apply(List<Object> markedItems, List<Object> completedItems) throws Exception {
                // Open items come before completed ones; each part already carries its own header
                // string.
                ArrayList<Object> arrayList = new ArrayList<Object>();
                arrayList.addAll(markedItems);
                arrayList.addAll(completedItems);
                return arrayList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        getOnDateSubscription = d;
                    }

                    @Override
                    public void onNext(List<Object> o) {
                        // The action runs before the stale check, so a progress dialog waiting on
                        // it is closed even when the result is dropped.
                        if (action != null) {
                            action.invoke();
                        }
                        if (!isLastRequestTime(requestTime)) {
                            return;
                        }
                        // The combined list replaces the flat list as is, since its headers are
                        // already inside.
                        synchronized (ScheduleWaittingTodoAdapter3.this) {
                            mAllScheduleList.clear();
                            mAllScheduleList.addAll(o);
                        }
                        if (mOnRequestListener != null) {
                            mOnRequestListener.onRequestSuccess(mModuleRequestType, mSearchType, mExtraData);
                            mOnRequestListener.onRequestFinish(mModuleRequestType, mSearchType, mExtraData);
                        }
                        // Calls the base notify directly, skipping this class's override and its
                        // today no-data insertion.
                        ScheduleWaittingTodoAdapter3.super.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                        if (action != null) {
                            action.invoke();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the open part of one day: server rows for mScheduleDate minus finished tasks and
     * keyword misses, plus phone events touching that day, headed by the localized to-do label
     * with the count. It runs on an io thread; an exception ends with whatever was collected.
     */
    private List<Object> startGetOneDateMarkTask(final long requestTime) {
        if (!isLastRequestTime(requestTime)) {
            return new ArrayList<Object>();
        }
        LinkedList<Object> markeds = new LinkedList<Object>();
        try {
            String url = ScheduleListFragment3.getOneDaySchedule(1, Integer.MAX_VALUE, mKeyWord, -1, false, true, false, mScheduleDate);
            JSONObject response = HttpRequestClient.doRequest(url);
            LogPrint.debug(TAG, "requestAllList:" + response);

            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                return markeds;
            }
            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray allScheduleArray = JsonUtil.getJSONArray(response, "data");
            LogPrint.debug(TAG, "allScheduleArray.length:" + allScheduleArray.length());
            LogPrint.debug(TAG, "mAllScheduleCount:" + mAllScheduleCount);
            if (allScheduleArray != null && allScheduleArray.length() > 0) {
                // Rows go into a local list, not the adapter's, so nothing is visible until onNext
                // swaps the result in.
                addList(markeds, allScheduleArray, "id");
            }

            // Drop completed tasks and entries not matching the keyword
            Iterator<Object> iterator = markeds.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    String title = jsonObject.optString("name");
                    // A row with type 1 and currentStatus 1 is removed either way; the keyword
                    // test applies only when both keyword and title are non-empty.
                    if (!TextUtils.isEmpty(mKeyWord) && !TextUtils.isEmpty(title)) {
                        if (jsonObject.optInt("type") == 1 && jsonObject.optInt("currentStatus") == 1) {
                            iterator.remove();
                        } else if (!title.contains(mKeyWord)) {
                            iterator.remove();
                        }
                    } else {
                        if (jsonObject.optInt("type") == 1 && jsonObject.optInt("currentStatus") == 1) {
                            iterator.remove();
                        }
                    }
                }
            }

            SchedulePluginImpl.queryScheduleAll((Activity) mContext, new Method.Action1<List<JSONObject>>() {
                @Override
                public void invoke(List<JSONObject> p) {
                    LogPrint.debug("");
                    if (!isLastRequestTime(requestTime)) {
                        return;
                    }
                    if (p == null || p.isEmpty()) {
                        return;
                    }
                    removeNativeSchedule(markeds);
                    for (int i = 0; i < p.size(); i++) {
                        try {
                            JSONObject nativeCalendarObject = p.get(i);
                            String title = nativeCalendarObject.optString("name");
                            if (!TextUtils.isEmpty(mKeyWord)) {
                                if (!TextUtils.isEmpty(title)) {
                                    if (!title.contains(mKeyWord)) {
                                        continue;
                                    }
                                }
                            }

                            Object obj = nativeCalendarObject.has("id") ? nativeCalendarObject.get("id") : null;
                            if (obj != null && (obj instanceof String) && !TextUtils.isEmpty((String) obj)) {
                                continue;
                            }
                            long startTime = nativeCalendarObject.optLong("startTime");
                            long endTime = nativeCalendarObject.optLong("endTime");
                            // Needs a start time and a chosen day, so events with only an end time
                            // are skipped, and events are tested against mScheduleDate rather than
                            // the current day.
                            if (startTime > 0 && mScheduleDate != null) {
                                Date startTimeDate = new Date(startTime);
                                Date endTimeDate = new Date(endTime);
                                nativeCalendarObject.put("startTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(startTimeDate));
                                nativeCalendarObject.put("endTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(endTimeDate));
                                nativeCalendarObject.put("type", 0);
                                if (ScheduleDateUtil.isInToday(startTimeDate, mScheduleDate) || ScheduleDateUtil.isInToday(endTimeDate, mScheduleDate)) {
                                    markeds.add(nativeCalendarObject);
                                } else if (ScheduleDateUtil.isBeforeToday(startTimeDate, mScheduleDate) && ScheduleDateUtil.isInToday(endTimeDate, mScheduleDate)) {
                                    markeds.add(nativeCalendarObject);
                                } else if (ScheduleDateUtil.isBeforeToday(startTimeDate, mScheduleDate) && ScheduleDateUtil.isAfterToday(endTimeDate, mScheduleDate)) {
                                    markeds.add(nativeCalendarObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject p) {
                    LogPrint.debug("");
                }
            });
            // The header is computed after the merge, so 4 entries give the to-do label followed
            // by " (4)".
            if (!markeds.isEmpty()) {
                markeds.addFirst(UITools.getLocaleTextResource(R.string.gtasks) + " (" + markeds.size() + ")");
            }
            sortSchedule(markeds);
            LogPrint.debug(TAG, "mAllScheduleList.size:" + mAllScheduleList.size());

        } catch (Exception e) {
            LogPrint.debug("");
        }
        return markeds;
    }

    /**
     * Removes merged phone-calendar rows, recognised by a non-empty naturalScheduleId, collecting
     * them first so the list is not changed while being walked. It is synchronized on the adapter
     * like the loaders' list edits.
     */
    private synchronized void removeNativeSchedule(List<Object> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<JSONObject> removeList = new ArrayList<JSONObject>();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                if (json.has(NATURAL_SCHEDULE_ID)) {
                    if (!TextUtils.isEmpty(json.optString(NATURAL_SCHEDULE_ID))) {
                        removeList.add(json);
                    }
                }
            }
        }
        // removeAll matches with equals, which JSONObject does not override, so exactly these
        // instances are removed.
        list.removeAll(removeList);
    }

    /**
     * Orders rows with marked ones first, then by startTime and endTime, but only for pairs where
     * at least one row carries a naturalScheduleId; pairs of server rows compare equal and keep
     * their server order, as Collections.sort is stable.
     */
    private synchronized void sortSchedule(List<Object> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                try {
                    // Header markers compare equal to everything.
                    if (o1 instanceof String || o2 instanceof String) {
                        return 0;
                    }
                    if (o1 instanceof JSONObject && o2 instanceof JSONObject) {
                        JSONObject j1 = (JSONObject) o1;
                        JSONObject j2 = (JSONObject) o2;
                        if (!j1.has(NATURAL_SCHEDULE_ID) && !j2.has(NATURAL_SCHEDULE_ID)) {
                            return 0;
                        } else {
                            // getLong on j1 throws when startTime or endTime is missing; the catch
                            // below then makes the pair compare equal.
                            long startTime1 = j1.getLong("startTime");
                            long endTime1 = j1.getLong("endTime");
                            long startTime2 = j2.optLong("startTime");
                            long endTime2 = j2.optLong("endTime");
                            if (j1.optBoolean("marked") && j2.optBoolean("marked")) {
                                return 0;
                            } else if (j1.optBoolean("marked")) {
                                return -1;
                            } else if (j2.optBoolean("marked")) {
                                return 1;
                            } else if (startTime1 > 0 && startTime2 <= 0) {
                                return -1;
                            } else if (startTime1 > startTime2) {
                                return 1;
                            } else if (startTime1 < startTime2) {
                                return -1;
                            } else if (startTime1 == startTime2) {
                                if (endTime1 > endTime2) {
                                    return 1;
                                } else if (endTime1 < endTime2) {
                                    return -1;
                                } else {
                                    return 0;
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogPrint.debug(TAG, "return 0");
                return 0;
            }
        });
    }

    /**
     * Builds the completed part of one day from a second one-day request, dropping schedules (type
     * 0) and tasks with currentStatus 0 and, with a keyword, titles that lack it. The header is
     * the localized completed label formatted with the count, and this part is not sorted.
     */
    private List<Object> startGetOneDateCompleteTask(final long requestTime) {
        LinkedList<Object> completes = new LinkedList<Object>();
        try {
            String url = ScheduleListFragment3.getOneDaySchedule(1, Integer.MAX_VALUE, mKeyWord, -1, false, true, true, mScheduleDate);
            JSONObject response = HttpRequestClient.doRequest(url);
            LogPrint.debug(TAG, "requestAllList:" + response);

            boolean success = JsonUtil.getBoolean(response, "success");
            if (!success) {
                return completes;
            }
            mIsAuthority = JsonUtil.getBoolean(response, "isAuthority");
            JSONArray allScheduleArray = JsonUtil.getJSONArray(response, "data");
            LogPrint.debug(TAG, "allScheduleArray.length:" + allScheduleArray.length());
            LogPrint.debug(TAG, "mAllScheduleCount:" + mAllScheduleCount);
            if (allScheduleArray != null && allScheduleArray.length() > 0) {
                addList(completes, allScheduleArray, "id");
            }

            // Keep only completed tasks that match the keyword
            Iterator<Object> iterator = completes.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    String title = jsonObject.optString("name");
                    if (!TextUtils.isEmpty(mKeyWord) && !TextUtils.isEmpty(title)) {
                        if (jsonObject.optInt("type") == 1 && jsonObject.optInt("currentStatus") == 0) {
                            iterator.remove();
                        } else if (jsonObject.optInt("type") == 0) {
                            iterator.remove();
                        } else if (!title.contains(mKeyWord)) {
                            iterator.remove();
                        }
                    } else {
                        if (jsonObject.optInt("type") == 0) {
                            iterator.remove();
                        } else if (jsonObject.optInt("type") == 1 && jsonObject.optInt("currentStatus") == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
            if (!completes.isEmpty()) {
                completes.addFirst(String.format(UITools.getLocaleTextResource(R.string.completed_n_result), completes.size()));
            }

            LogPrint.debug(TAG, "mAllScheduleList.size:" + mAllScheduleList.size());

        } catch (Exception e) {
            LogPrint.debug("");
        }
        return completes;
    }

    /**
     * Runs getAllScheduleList on mTaskExecutor and reports the outcome itself instead of through
     * onTaskPost, as flat mode has a single section.
     */
    private void startGetAllScheduleTask(final int page, final int pageSize, final long requestTime, final Method.Action1<JSONObject> refreshCallback) {
        // A call while the previous task is unfinished is dropped; there is no cancel step here.
        if (mGetAllScheduleTask != null && mGetAllScheduleTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogPrint.debug(TAG, "mGetAllScheduleTask is running");
            return;
        }
        mGetAllScheduleTask = new AsyncTask<Long, Integer, Boolean>() {
            private long _requestTime;

            @Override
            protected void onPreExecute() {
                LogPrint.debug(TAG, "onPreExecute:" + DateUtil.dateToString(new Date()));
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Long... params) {
                _requestTime = params[0];
                LogPrint.debug(TAG, "doInBackground:" + DateUtil.dateToString(new Date()));
                Boolean isSuccess = getAllScheduleList(page, pageSize, _requestTime, refreshCallback != null);
                LogPrint.debug(TAG, "startGetAllScheduleTask isSuccess:" + isSuccess);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                LogPrint.debug(TAG, "onPostExecute:" + DateUtil.dateToString(new Date()));
                // Listener calls are skipped for a stale task, but the notify at the end runs
                // either way.
                if (isSuccess) {
                    if (mOnRequestListener != null)
                        if (isLastRequestTime(_requestTime))
                            mOnRequestListener.onRequestSuccess(mModuleRequestType, mSearchType, mExtraData);
                } else {
                    // A failed first calendar page resets the list to header plus a no-data marker
                    // chosen by request type and zeroes the total.
                    synchronized (ScheduleWaittingTodoAdapter3.this) {
                        if (mIsCalendarModel && page == 1) {
                            mAllScheduleList.clear();
                            mAllScheduleCount = 0;
                            mAllScheduleList.add(ALL_TITLE_STR);
                            if (ModuleRequestType.KEY_WORD == mModuleRequestType) {
                                mAllScheduleList.add(TITLE_STR_NO_DATA_ON_SEARCH_STR);
                            } else {
                                mAllScheduleList.add(TITLE_STR_TODAY_NO_DATA);
                            }
                        }
                    }
                    if (mOnRequestListener != null)
                        if (isLastRequestTime(_requestTime))
                            mOnRequestListener.onRequestFail(mModuleRequestType, mSearchType, mExtraData);
                }
                // onRequestFinish follows success or fail, again only for the current stamp.
                if (mOnRequestListener != null)
                    if (isLastRequestTime(_requestTime))
                        mOnRequestListener.onRequestFinish(mModuleRequestType, mSearchType, mExtraData);
                // The refresh callback receives {success: isSuccess} after the listener calls.
                if (refreshCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", isSuccess);
                        refreshCallback.invoke(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                notifyDataSetChanged();
                super.onPostExecute(isSuccess);
            }

            @Override
            protected void onCancelled() {
                LogPrint.debug(TAG, "onCancelled");
                super.onCancelled();
            }

        };
        mGetAllScheduleTask.executeOnExecutor(mTaskExecutor, requestTime);
    }

    /**
     * Gathers sectioned-mode results: records the section's finish and success flags, and once all
     * five sections have finished it clears the task fields, fills an empty today section, runs
     * onFirstPageResponse for page 1, tells the listener success or failure and then finish, and
     * notifies.
     */
    private synchronized void onTaskPost(boolean isSuccess, ScheduleTaskType type, int page, long requestTime) {
        // Nested under mTodayList so it excludes clearRequest and clearData, which take that lock.
        synchronized (mTodayList) {
            // A stale post changes no flags, so a superseded load cannot complete the count for a
            // newer one.
            if (!isLastRequestTime(requestTime)) {
                return;
            }

            LogPrint.debug(TAG, "type:" + type.name() + "\tisSuccess:" + isSuccess);
            if (type == ScheduleTaskType.MARKED) {
                mGetMarkedFinish = true;
                mGetMarkedSuccess = isSuccess;
            }
            else if (type == ScheduleTaskType.POST_PONE) {
                mGetPostponeFinish = true;
                mGetPostponeSuccess = isSuccess;
            } else if (type == ScheduleTaskType.FOLLOW) {
                mGetFollowUpFinish = true;
                mGetFollowUpSuccess = isSuccess;

            } else if (type == ScheduleTaskType.TODAY) {
                mGetTodayFinish = true;
                mGetTodaySuccess = isSuccess;
            } else if (type == ScheduleTaskType.COMPLETE) {
                mGetCompleteFinish = true;
                mGetCompleteSuccess = isSuccess;
            }

            // Load-more pre-sets the flags of the sections it does not request, so the single task
            // it starts completes this test.
            if (mGetMarkedFinish && mGetTodayFinish && mGetFollowUpFinish && mGetPostponeFinish && mGetCompleteFinish) {
                LogPrint.debug(TAG, "任务完成：" + DateUtil.dateToString(new Date()));
                mGetMarkedTask = null;
                mGetTodayTask = null;
                mGetFollowUpTask = null;
                mGetPostponeTask = null;
                mGetCompleteTask = null;
                // Only a fully empty today list is filled here; the notify override handles a
                // header-only list.
                if (mTodayList.isEmpty()) {
                    mTodayList.add(TODAY_TITLE_STR);
                    mTodayList.add(TITLE_STR_TODAY_NO_DATA);
                }

                // mGetCompleteSuccess is not part of this test, so a completed-section failure
                // still reports success.
                if (mGetMarkedSuccess && mGetTodaySuccess && mGetFollowUpSuccess && mGetPostponeSuccess) {
                    // page is that of the last task to post; in a first-page load all tasks post
                    // page 1.
                    if (page == 1) {
                        onFirstPageResponse();
                    }
                    if (mOnRequestListener != null)
                        mOnRequestListener.onRequestSuccess(mModuleRequestType, mSearchType, mExtraData);
                } else {
                    if (mOnRequestListener != null)
                        mOnRequestListener.onRequestFail(mModuleRequestType, mSearchType, mExtraData);
                }
                if (mOnRequestListener != null)
                    mOnRequestListener.onRequestFinish(mModuleRequestType, mSearchType, mExtraData);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Decides what load-more pages next, from the server totals of the first load.
     */
    private void onFirstPageResponse() {
        LogPrint.debug(TAG, "onFirstPageResponse");
        // Example: marked 2, today 3, follow-up 1, postponed 2 total 8, under ten, so with any
        // completed tasks the completed section is paged. With 4 + 3 + 15 + 2 the completed rows
        // are dropped and the follow-up flag is raised because 15 > 10.
        if (mMarkedCount + mTodayCount + mFollowUpCount + mPostponeCount < 10 && mCompleteCount >= 1) {
            mNeedCompleteList = true;
        } else {
            // Outside the completed-paging case the completed list is emptied, so it is not shown
            // under the other sections.
            mCompleteList.clear();
            mNeedCompleteList = false;
            if (mFollowUpCount > 10) {
                mNeedRefreshFollowUpList = true;
            }
            if (mPostponeCount > 10) {
                mNeedRefreshPostponeList = true;
            }
        }
    }

    /**
     * Entry for automatic reloads: closes an open confirm dialog, and does not reload while a
     * progress dialog shows, so an in-flight mark, status or delete call finishes first.
     */
    @Override
    public void getFirstPageAuto() {
        if (mCommonDialog2 != null && mCommonDialog2.isShowing()) {
            mCommonDialog2.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        getFirstPage();
    }

    /**
     * The real load starts from getListBefore's action, after the login user info is known or its
     * call has ended.
     */
    @Override
    public void getFirstPage() {
        getListBefore(new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject p) {
                startGetFirstPage();
            }
        });
        // mMarkLastRequestTime is stamped when the call is made, independent of when the load
        // starts.
        mMarkLastRequestTime = new Date().getTime();
    }

    /**
     * Subscription of the latest one-date load; startGetOneDate disposes it before starting
     * another.
     */
    Disposable getOnDateSubscription;

    /**
     * Runs action once the login user info is known. The first call fetches it and, in its
     * background step, also submits the phone's natural schedules; the action then runs in
     * finally, whether the fetch succeeded or not.
     */
    private void getListBefore(final Method.Action1 action) {
        if (mHasGetUserInfo) {
            action.invoke(null);
            return;
        }

        // A call arriving while the fetch runs returns without running its action.
        if (mIsGetingUserInfo) {
            return;
        }
        AsyncHttpRequestClient.runNetAsyncTask(LOGIN_USER_INFO_URL, null, new AsyncHttpRequestClient.OnBackgroundListener() {
            @Override
            public void doInBackground(Object... params) {
                // The submit needs an Activity, so mContext is cast.
                if (null != mContext) {
                    ModuleApiManager.getScheduleApi().submitNaturalSchedules((Activity) mContext);
                }
            }

            @Override
            public void onPreExecute(String url, JSONObject extraData) {
                mIsGetingUserInfo = true;
            }

            @Override
            public void onPostExecute(String url, JSONObject resultObject, JSONObject extraData) {
                LogPrint.debug(TAG, "LOGIN_USER_INFO_URL:" + resultObject);
                try {
                    if (resultObject == null) {
                        return;
                    }
                    boolean success = JsonUtil.getBoolean(resultObject, "success");
                    if (!success) {
                        return;
                    }
                    // Set as soon as success is true, before data and roles are read, so later
                    // calls skip the fetch even when those are missing.
                    mHasGetUserInfo = true;
                    JSONObject dataObj = JsonUtil.getJSONObject(resultObject, "data");
                    if (dataObj == null) {
                        return;
                    }
                    JSONArray rolesArrays = JsonUtil.getJSONArray(dataObj, "roles");
                    if (rolesArrays == null) {
                        return;
                    }
                    for (int i = 0; i < rolesArrays.length(); i++) {
                        JSONObject rolesObj = rolesArrays.getJSONObject(i);
                        // Each role name is compared with the localized admin string.
                        if (UITools.getLocaleTextResource(R.string.admin).equals(JsonUtil.getString(rolesObj, "name"))) {
                            mIsAdmin = true;
                        }
                    }
                    LogPrint.debug(TAG, "LOGIN_USER_INFO_URL:" + ("mIsAdmin->" + mIsAdmin));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared before the action runs, so a load started from the action can pass
                    // through getListBefore again.
                    mIsGetingUserInfo = false;
                    action.invoke(resultObject);
                }
            }
        });
    }

    /**
     * Cancels running tasks, then stamps a new request time, so any late results are rejected. The
     * completed section starts as finished, because the first load does not request it.
     */
    private void startGetFirstPage() {
        // Locks mTaskExecutor, the same object startGetNextPage locks, so two loads cannot
        // interleave their cancelling and restamping.
        synchronized (mTaskExecutor) {
            clearRequest();
            mLastRequestTime = new Date().getTime();

            // Flat mode issues one load: the one-day zip in calendar model, otherwise page 1 of
            // ten rows.
            if (mIsAllList) {
                if (mIsCalendarModel) {
                    startGetOneDate(mLastRequestTime, null);
                } else
                    startGetAllScheduleTask(1, 10, mLastRequestTime);
            } else {

                LogPrint.debug(TAG, "getFirstPage:mLastRequestTime->" + mLastRequestTime);
                LogPrint.debug(TAG, "getFirstPage:mKeyWord->" + mKeyWord);
                LogPrint.debug(TAG, "getFirstPage:mSearchType->" + mSearchType);
                LogPrint.debug(TAG, "getFirstPage:mModuleRequestType->" + mModuleRequestType);
                mGetMarkedFinish = false;
                mGetTodayFinish = false;
                mGetFollowUpFinish = false;
                mGetPostponeFinish = false;
                // The completed section is marked finished and successful up front; all section
                // page counters restart at 0.
                mGetCompleteFinish = true;
                mGetMarkedSuccess = false;
                mGetTodaySuccess = false;
                mGetFollowUpSuccess = false;
                mGetPostponeSuccess = false;
                mGetCompleteSuccess = true;
                mCurPageForFollowUp = 0;
                mCurPageForPostpone = 0;
                mCurPageForComplete = 0;

                // Four loaders start in parallel on mTaskExecutor, each posting to onTaskPost;
                // follow-up and postponed ask for page 1 with ten rows.
                startGetMarkedScheduleTask(mLastRequestTime);
                startGetTodayScheduleTask(mLastRequestTime);
                startGetFollowUpSchedultTask(1, 10, mLastRequestTime);
                startGetPostponeScheduleTask(1, 10, mLastRequestTime);
            }
        }
    }

    /**
     * Load-more entry. Calendar model has a single page, so it shows the last-page toast and
     * finishes the request, both only when a listener is set.
     */
    @Override
    public void getNextPage() {
        if (isCalendarModel()) {
            if (mOnRequestListener != null) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.it_already_the_last_page), 0);
                mOnRequestListener.onRequestFinish(mModuleRequestType, mSearchType, mExtraData);
            }
            return;
        }
        mMarkLastRequestTime = new Date().getTime();
        getListBefore(new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject p) {
                startGetNextPage();
            }
        });
    }

    /**
     * Pages one section at a time: the flat list in flat mode, otherwise follow-up, postponed or
     * completed according to onFirstPageResponse's flags, with postponed as the default.
     */
    private void startGetNextPage() {
        synchronized (mTaskExecutor) {
            LogPrint.debug(TAG, "getNextPage");


            clearRequest();
            mLastRequestTime = new Date().getTime();
            // Flat mode asks for the page after mCurPageForAll.
            if (mIsAllList) {
                startGetAllScheduleTask(mCurPageForAll + 1, 10, mLastRequestTime);
            } else if (mNeedRefreshFollowUpList) {
                // Only the follow-up flags are lowered, so onTaskPost completes as soon as that
                // one task posts; the branches below do the same for their section.
                mGetMarkedFinish = true;
                mGetTodayFinish = true;
                mGetFollowUpFinish = false;
                mGetPostponeFinish = true;
                mGetCompleteFinish = true;
                mGetMarkedSuccess = true;
                mGetTodaySuccess = true;
                mGetFollowUpSuccess = false;
                mGetPostponeSuccess = true;
                mGetCompleteSuccess = true;
                startGetFollowUpSchedultTask(mCurPageForFollowUp + 1, 10, mLastRequestTime);

            } else if (mNeedRefreshPostponeList) {
                mGetMarkedFinish = true;
                mGetTodayFinish = true;
                mGetFollowUpFinish = true;
                mGetPostponeFinish = false;
                mGetCompleteFinish = true;
                mGetMarkedSuccess = true;
                mGetTodaySuccess = true;
                mGetFollowUpSuccess = true;
                mGetPostponeSuccess = false;
                mGetCompleteSuccess = true;
                startGetPostponeScheduleTask(mCurPageForPostpone + 1, 10, mLastRequestTime);

            } else if (mNeedCompleteList) {
                mGetMarkedFinish = true;
                mGetTodayFinish = true;
                mGetFollowUpFinish = true;
                mGetPostponeFinish = true;
                mGetCompleteFinish = false;
                mGetTodaySuccess = true;
                mGetMarkedSuccess = true;
                mGetFollowUpSuccess = true;
                mGetPostponeSuccess = true;
                mGetCompleteSuccess = false;
                startCompleteScheduleTask(mCurPageForComplete + 1, 10, mLastRequestTime);
            } else {
                mGetMarkedFinish = true;
                mGetTodayFinish = true;
                mGetFollowUpFinish = true;
                mGetPostponeFinish = false;
                mGetCompleteFinish = true;
                mGetMarkedSuccess = true;
                mGetTodaySuccess = true;
                mGetFollowUpSuccess = true;
                mGetPostponeSuccess = false;
                mGetCompleteSuccess = true;
                startGetPostponeScheduleTask(mCurPageForPostpone + 1, 10, mLastRequestTime);
            }
        }
    }

    /**
     * Wraps one section's reload as an Observable on an io thread. A disabled type emits an entity
     * with success true without calling the server; enabled pageable sections reload page 1 with a
     * page size covering every row already shown.
     */
    private Observable createRefreshObservable(final ScheduleTaskType taskType, final boolean enable) {
        return Observable.create(new ObservableOnSubscribe<ResponseEntity>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseEntity> emitter) throws Exception {
                ResponseEntity entity = new ResponseEntity();
                if (taskType == ScheduleTaskType.MARKED) {
                    if (enable) {
                        // mLastRequestTime is read when the observable runs, so the loader's stamp
                        // checks pass unless a new load restamps during the request.
                        entity.success = getMarkedScheduleList(mLastRequestTime, true);
                    }
                    entity.type = ScheduleTaskType.MARKED;
                } else if (taskType == ScheduleTaskType.TODAY) {
                    if (enable) {
                        entity.success = getTodayScheduleList(mLastRequestTime, true);
                    }
                    entity.type = ScheduleTaskType.TODAY;
                } else if (taskType == ScheduleTaskType.FOLLOW) {
                    if (enable) {
                        // The page size is rounded up to whole pages: 23 loaded rows give
                        // ceil(2.3) = 3, so one page-1 request asks for 30 rows.
                        int page = (int) Math.ceil(getRealScheduleCount(ScheduleTaskType.FOLLOW) / 10f);
                        entity.success = getFollowUpSchedultList(1, page * 10, mLastRequestTime, true);
                    }
                    entity.type = ScheduleTaskType.FOLLOW;
                } else if (taskType == ScheduleTaskType.POST_PONE) {
                    if (enable) {
                        int page = (int) Math.ceil(getRealScheduleCount(ScheduleTaskType.POST_PONE) / 10f);
                        entity.success = getPostponeScheduleList(1, page * 10, mLastRequestTime, true);
                    }
                    entity.type = ScheduleTaskType.POST_PONE;
                } else if (taskType == ScheduleTaskType.ALL) {
                    if (enable) {
                        int page = (int) Math.ceil(getRealScheduleCount(ScheduleTaskType.ALL) / 10f);
                        entity.success = getAllScheduleList(1, page * 10, mLastRequestTime, true);
                    }
                    entity.type = ScheduleTaskType.ALL;
                }
                emitter.onNext(entity);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Refreshes the four sectioned lists; the flat list is not reloaded.
     */
    private void refreshData(Method.Action1<Boolean> refreshCallBack) {
        refreshData(refreshCallBack, ScheduleTaskType.MARKED, ScheduleTaskType.TODAY, ScheduleTaskType.FOLLOW, ScheduleTaskType.POST_PONE);
    }

    /**
     * Reloads the given sections in parallel and calls refreshCallBack once, on the main thread,
     * with true only when each enabled section succeeded.
     */
    private void refreshData(final Method.Action1<Boolean> refreshCallBack, ScheduleTaskType... types) {
        // A previous refresh still running is disposed, so only this one reports.
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        boolean enableMarked = false;
        boolean enableToday = false;
        boolean enableFollow = false;
        boolean enablepostPone = false;
        boolean enableAll = false;
        for (int i = 0; i < types.length && types != null; i++) {
            ScheduleTaskType taskType = types[i];
            if (taskType == ScheduleTaskType.MARKED) {
                enableMarked = true;
            } else if (taskType == ScheduleTaskType.TODAY) {
                enableToday = true;
            } else if (taskType == ScheduleTaskType.FOLLOW) {
                enableFollow = true;
            } else if (taskType == ScheduleTaskType.POST_PONE) {
                enablepostPone = true;
            } else if (taskType == ScheduleTaskType.ALL) {
                enableAll = true;
            }
        }
        Observable<ResponseEntity> observableMarked = createRefreshObservable(ScheduleTaskType.MARKED, enableMarked);
        Observable<ResponseEntity> observableToday = createRefreshObservable(ScheduleTaskType.TODAY, enableToday);
        Observable<ResponseEntity> observableFollowUp = createRefreshObservable(ScheduleTaskType.FOLLOW, enableFollow);
        Observable<ResponseEntity> observablePostpone = createRefreshObservable(ScheduleTaskType.POST_PONE, enablepostPone);
        Observable<ResponseEntity> observableAll = createRefreshObservable(ScheduleTaskType.ALL, enableAll);
        ArrayList<Observable<ResponseEntity>> observables = new ArrayList<>();
        observables.add(observableMarked);
        observables.add(observableToday);
        observables.add(observableFollowUp);
        observables.add(observablePostpone);
        observables.add(observableAll);
        // Five observables are merged whether enabled or not, so the callback fires when the
        // counter reaches five.
        final AtomicBoolean atomicBoolean = new AtomicBoolean(true);
        final AtomicInteger atomicInteger = new AtomicInteger(0);
        LogPrint.debug(TAG, "time:" + new Date());
        Observable.merge(observables).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mSubscription = d;
                    }

                    @Override
                    public void onNext(ResponseEntity s) {
                        // Disabled entities carry success true, so they leave the AND unchanged.
                        atomicBoolean.set(atomicBoolean.get() & s.success);
                        atomicInteger.set(atomicInteger.get() + 1);
                        LogPrint.debug(TAG, "s.type:" + s.type + "\ttime:" + new Date());
                        LogPrint.debug(TAG, "atomicInteger.get():" + atomicInteger.get());
                        // All five observables have reported
                        if (atomicInteger.get() == 5) {
                            // Runs on the main thread because of observeOn, so callers can touch
                            // the adapter and dialogs here.
                            refreshCallBack.invoke(atomicBoolean.get());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Counts a section's rows as the entries from its first JSONObject to the end, which skips
     * leading header markers: a header followed by 12 rows gives 13 - 1 = 12.
     */
    private synchronized int getRealScheduleCount(ScheduleTaskType type) {
        int count = 0;
        LinkedList list = null;
        switch (type) {
            case MARKED:
                list = mMarkedList;
            case TODAY:
                list = mTodayList;
                break;
            case FOLLOW:
                list = mFollowUpList;
                break;
            case POST_PONE:
                list = mPostponeList;
                break;
            case ALL:
                list = mAllScheduleList;
                break;
        }
        if (list == null || list.isEmpty()) {

        } else {
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof JSONObject) {
                    count = (list.size() - i);
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Builds each row view fresh: convertView is overwritten for headers and replaced by a new
     * SlideItemView for rows, so recycled views are not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // null from getItem becomes an empty View rather than a crash.
        if (obj == null) {
            return new View(mContext);
        }

        // The pull-up footer is stored in the list as a View and returned unchanged.
        if (obj instanceof View) {
            return (View) obj;
        }

        if (obj instanceof String) {
            String titleStr = null;
            String titleStr2 = null;
            String info = null;
            // Top header for both modes. The calendar and search headers take mAllScheduleCount;
            // the sectioned header shows the underway label with mTodayCount. leftStr is computed
            // in flat mode too but only the today header uses it.
            if (TODAY_TITLE_STR.equals(obj) || ALL_TITLE_STR.equals(obj)) {
                String leftStr = null;
                if (mIsAllList) {
                    titleStr = UITools.getLocaleTextResource(R.string.search_n_result);
                    leftStr = StringUtil.format(titleStr, "" + mAllScheduleCount);
                    titleStr2 = "";
                } else {
                    titleStr = UITools.getLocaleTextResource(R.string.underway);
                    leftStr = StringUtil.format(titleStr, "" + mTodayCount);
                    titleStr2 = "";
                }
                if (mIsCalendarModel) {
                    convertView = ScheduleListFragment3.createOneDateTitleView(mContext, mAllScheduleCount, mScheduleDate, mKeyWord);
                } else {
                    if (mIsAllList) { // 搜索日程
                        convertView = ScheduleListFragment3.createSearchDateTitleView(mContext, mAllScheduleCount);
                    } else { // 进行中的日程
                        convertView = ScheduleListFragment3.createTodayTitleView(mContext, leftStr, titleStr2);
                    }
                }
                // Header layouts differ, so the switch control is looked up by two ids; a tap asks
                // for type 1 from flat mode and 0 from sectioned mode.
                View switchTextView = convertView.findViewById(R.id.tv_today_switch_schedule_list);
                if (switchTextView == null) {
                    switchTextView = convertView.findViewById(R.id.iv_filter_page_result_close);
                }
                if (switchTextView != null) {
                    switchTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogPrint.debug(TAG, "tv_today_switch_schedule_list:" + mOnListTypeSwitchListener);
                            if (mOnListTypeSwitchListener != null) {
                                if (mIsAllList) {
                                    mOnListTypeSwitchListener.onListTypeSwitch(1);
                                } else {
                                    mOnListTypeSwitchListener.onListTypeSwitch(0);
                                }
                            }
                        }
                    });
                }


            } else if (FOLLOW_UP_TITLE_STR.equals(obj)) {
                // Each section header formats its localized label with the section's server total.
                titleStr = UITools.getLocaleTextResource(R.string.follow_up);
                titleStr = StringUtil.format(titleStr, "" + mFollowUpCount);
                titleStr2 = "";

                convertView = ScheduleListFragment3.createTitleCountView(mContext, titleStr);
            } else if (POSTPONE_TITLE_STR.equals(obj)) {
                titleStr = UITools.getLocaleTextResource(R.string.postpone_n_result);
                titleStr = StringUtil.format(titleStr, "" + mPostponeCount);
                titleStr2 = "";

                convertView = ScheduleListFragment3.createTitleCountView(mContext, titleStr);
            } else if (COMPLETE_TITLE_STR.equals(obj)) {
                titleStr = UITools.getLocaleTextResource(R.string.completed_n_result);
                titleStr = StringUtil.format(titleStr, "" + mCompleteCount);
                titleStr2 = "";

                convertView = ScheduleListFragment3.createTitleCountView(mContext, titleStr);
            } else if (MARKED_TITLE_STR.equals(obj)) {
                titleStr = UITools.getLocaleTextResource(R.string.marked_n_result);
                titleStr = StringUtil.format(titleStr, "" + mMarkedCount);
                titleStr2 = "";

                convertView = ScheduleListFragment3.createTitleCountView(mContext, titleStr);
            } else if (TITLE_STR_TODAY_NO_DATA.equals(obj)) {
                // The hint text is set only in flat mode; in sectioned mode the no-data view gets
                // null info. The two buttons open the create forms, the schedule one with
                // mScheduleDate.
                if (mIsAllList) {
                    titleStr = UITools.getLocaleTextResource(R.string.no_schedule_tasks_click_to);
                    info = StringUtil.format(titleStr, "");
                }
                convertView = ScheduleListFragment3.createTodayNoDataView(mContext, info);
                convertView.findViewById(R.id.tv_create_scheledu_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCreateSchedulePage(mContext, mScheduleDate);
                    }
                });
                convertView.findViewById(R.id.tv_work_task_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCreateWorkTaskPage();
                    }
                });
            } else if (TITLE_STR_NO_DATA_ON_SEARCH_STR.equals(obj)) {
                info = TITLE_STR_NO_DATA_ON_SEARCH_STR;
                convertView = ScheduleListFragment3.createTodayNoDataOnSearchView(mContext, info);

            } else {

                // Any other string is a ready-made header, such as the one-date to-do and
                // completed labels; calendar model renders it with the day and keyword.
                if (isCalendarModel()) {
                    convertView = ScheduleListFragment3.createOneDateTitleView(mContext, (String) obj, mScheduleDate, mKeyWord);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_title_item_layout, null);
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_today_count_schedule_title_item);
                    tvTitle.setText((String) obj);
                }
            }
        } else if (obj instanceof JSONObject) {
            final JSONObject scheduleObj = (JSONObject) obj;
            SlideItemView slideItemView = null;
            {
                // Each row gets a new SlideItemView with swipe drafting turned off.
                slideItemView = createConvertView();
                slideItemView.setCanDraft(false);
                convertView = slideItemView;
            }
            final ViewHolder holder = getViewHodler(convertView);

            slideItemView.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startHomePage(scheduleObj);
                }
            });
            // Only tasks (type 1) get a status-icon click that toggles completion; schedules have
            // it cleared.
            int type = JsonUtil.getInteger(scheduleObj, "type");
            if (type == 0) {
                holder.ivStatusIcon.setOnClickListener(null);
            } else if (type == 1) {
                holder.ivStatusIcon.setOnClickListener(getClickToUpdateEntityListener(scheduleObj));
            }
            // Delete is offered from the long-press menu and from the swipe button with the same
            // rule: once user info is loaded, a non-admin may delete only rows whose status is 0,
            // 3 or 6; admins, and everyone before user info is loaded, go straight to deleteItem.
            slideItemView.findViewById(R.id.root_schecule_view).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int status = JsonUtil.getInteger(scheduleObj, "status");
                            if (mHasGetUserInfo && !mIsAdmin && status != 0 && status != 3 && status != 6) {
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.the_state_not_allowed_to_delete), 0);
                            } else {
                                deleteItem(scheduleObj, status, type);
                            }
                            return true;
                        }
                    });
                }
            });
            slideItemView.setOnDeleteListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = JsonUtil.getInteger(scheduleObj, "status");
                    if (mHasGetUserInfo && !mIsAdmin && status != 0 && status != 3 && status != 6) {
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.the_state_not_allowed_to_delete), 0);
                    } else {
                        deleteItem(scheduleObj, status, type);
                    }
                }
            });
            // The star sends the negation of the row's current marked value to the server.
            holder.IvMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMarkedEntity(scheduleObj, JsonUtil.getString(scheduleObj, "id"), !JsonUtil.getBoolean(scheduleObj, "marked"), type);
                }
            });

            slideItemView.setLongClickable(false);
            // Positions are stored in view tags keyed by item ids.
            convertView.setTag(R.id.iv_status_schedule_item, position);

            slideItemView.findViewById(R.id.root_schecule_view).setOnClickListener(getClickToHomePageListener(scheduleObj));

            holder.ivStatusIcon.setTag(R.id.tv_name_schedule_item, position);

            // initConvertView resets the dividers first; the lines below then adjust them for the
            // last and first rows.
            initConvertView(mIsAuthority, scheduleObj, holder);

            // The last row shows the full-width divider instead of the indented one; position 0
            // shows neither.
            if (position == getCount() - 1) {
                holder.lineMatch.setVisibility(View.VISIBLE);
                holder.lineAlign.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.lineMatch.setVisibility(View.GONE);
                holder.lineAlign.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Asks to set currentStatus to 1 when it is 0 and back to 0 when it is 1; any other status
     * does nothing.
     */
    protected View.OnClickListener getClickToUpdateEntityListener(final JSONObject jsonObject) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonObject != null) {
                    JSONObject jsonObj = jsonObject;
                    int currentStatus = JsonUtil.getInteger(jsonObj, "currentStatus");
                    if (currentStatus == 0) {
                        int status = JsonUtil.getInteger(jsonObj, "status");
                        String id = JsonUtil.getString(jsonObj, "id");
                        int type = JsonUtil.getInteger(jsonObj, "type");
                        showUpdateEntityDialog(jsonObject, id, type, 1);
                    } else if (currentStatus == 1) {
                        String id = JsonUtil.getString(jsonObj, "id");
                        int type = JsonUtil.getInteger(jsonObj, "type");
                        showUpdateEntityDialog(jsonObject, id, type, 0);
                    }
                }

            }
        };
    }

    /**
     * @param jsonObject
     * @param id
     * @param type
     * @param setToCurrentStatus 1 完成 0 待办
     */
    private void showUpdateEntityDialog(JSONObject jsonObject, final String id, final int type, int setToCurrentStatus) {
        // Nothing is shown for an empty id or an empty name, since the message is built from the
        // name.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (jsonObject == null && !(jsonObject instanceof JSONObject)) {
            return;
        }
        final JSONObject jsonObj = jsonObject;
        final int finalSetToCurrentStatus = setToCurrentStatus;
        final String name = JsonUtil.getString(jsonObj, "name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only the positive button runs the update; any button dismisses the dialog.
        CommonDialog2.OnButtonItemClickListener clickListener = new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    updateEntity(jsonObject, id, type, finalSetToCurrentStatus);
                }
                dialog.dismiss();
            }
        };
        String str = "";
        if (setToCurrentStatus == 1) {
            str = UITools.getLocaleTextResource(R.string.sure_to_complete_the_schedule);
        } else {
            str = UITools.getLocaleTextResource(R.string.restore_to_the_to_do);
        }
        str = StringUtil.format(str, name);
        // Kept in mCommonDialog2 so getFirstPageAuto can dismiss it.
        mCommonDialog2 = new CommonDialog2.Builder(mContext).setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                .setTitle(UITools.getLocaleTextResource(R.string.reminder)).setOnClickListener(clickListener)
                .setMessage(str).create();
        mCommonDialog2.show();
    }


    /**
     * Sends the mark change, then updates the display: calendar model reloads the day, sectioned
     * single-list mode reloads the four sections through refreshData, and other modes flip the
     * row's marked field in place.
     */
    private void updateMarkedEntity(final JSONObject jsonObject, final String id, final boolean marked, final int type) {
        LogPrint.debug(TAG, "updateEntity position:");
        LogPrint.debug(TAG, "updateEntity id:" + id);
        AsyncHttpRequestClient.runNetAsyncTask(ScheduleListFragment3.getUpdateEntityMarkedUrl(id, marked, type), null,
                new AsyncHttpRequestClient.OnBackgroundListener() {

                    @Override
                    public void doInBackground(Object... params) {
                    }

                    @Override
                    public void onPreExecute(String url, JSONObject extraData) {
                        LogPrint.debug(TAG, "updateEntity onPreExecute");
                        // A dialog already showing is reused, so repeated taps do not stack
                        // dialogs.
                        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                            mProgressDialog = new ProgressDialog(mContext);
                            mProgressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                        }
                    }

                    @Override
                    public void onPostExecute(String url, JSONObject resultObject, JSONObject extraData) {
                        LogPrint.debug(TAG, "updateEntity onPostExecute");

                        // A null result means the call failed; the error is shown only if the
                        // dialog is still up.
                        if (resultObject == null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.error(UITools.getLocaleTextResource(R.string.handle_fail), null);
                            }
                        } else {
                            boolean isSuccess = JsonUtil.getBoolean(resultObject, "success");
                            if (isSuccess) {
                                if (jsonObject == null || !(jsonObject instanceof JSONObject))
                                    return;
                                try {
                                    JSONObject updateObj = jsonObject;
                                    // A fresh stamp is taken for the day reload, which also makes
                                    // any older load stale.
                                    if (isCalendarModel()) {

                                        startGetOneDate(mLastRequestTime = new Date().getTime(), new Method.Action() {
                                            @Override
                                            public void invoke() {
                                                mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                                notifyDataSetChanged();
                                            }
                                        });


                                    } else if (!mIsAllList && !mIsMultipleList) {
                                        // Marking and unmarking both run the same full refresh,
                                        // since either one moves the row into or out of the marked
                                        // section.
                                        if (marked) {
                                            refreshData(new Method.Action1<Boolean>() {
                                                @Override
                                                public void invoke(Boolean p) {
                                                    notifyDataSetChanged();
                                                    mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                                }
                                            });
                                        } else {
                                            refreshData(new Method.Action1<Boolean>() {
                                                @Override
                                                public void invoke(Boolean p) {
                                                    notifyDataSetChanged();
                                                    mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                                }
                                            });
                                        }


                                    } else {
                                        // In-place update: the row object is the one held in the
                                        // list, so writing marked changes what the next getView
                                        // draws.
                                        updateObj.put("marked", marked);
                                        mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                        notifyDataSetChanged();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            } else {
                                // A server message replaces the generic failure text when present.
                                String errorMsg = JsonUtil.getString(resultObject, "msg");
                                mProgressDialog.error(TextUtils.isEmpty(errorMsg) ? UITools.getLocaleTextResource(R.string.handle_fail) : errorMsg, null);
                            }
                        }
                    }
                });
    }


    /**
     * Stores the listener in mClickToHomePageListener as well as returning it; each call replaces
     * the stored one.
     */
    protected View.OnClickListener getClickToHomePageListener(final JSONObject jsonObject) {
        mClickToHomePageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomePage(jsonObject);
            }
        };


        return mClickToHomePageListener;
    }

    /**
     * Phone-calendar rows open a detail screen built from their own fields; server rows open the
     * schedule or task page by type with the id as parameter, and other type values open nothing.
     */
    protected void startHomePage(final JSONObject jsonObject) {
        if (jsonObject != null) {

            JSONObject scheduleObj = jsonObject;

            // The detail screen receives all-day flag, title and start and end times packed into
            // an EventEntity.
            if (!TextUtils.isEmpty(scheduleObj.optString(NATURAL_SCHEDULE_ID))) {
                Intent intent = NormalFragmentActivity.makeIntent(mContext, ScheduleDetailsFragment.class);
                EventEntity eventEntity = new EventEntity();
                eventEntity.setAllDay(scheduleObj.optBoolean("isAllDay"));
                eventEntity.setTitle(scheduleObj.optString("name"));
                eventEntity.setDtstart(scheduleObj.optLong("startTime"));
                eventEntity.setDtend(scheduleObj.optLong("endTime"));
                intent.putExtra("data", eventEntity);
                mContext.startActivity(intent);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", JsonUtil.getString(jsonObject, "id"));

                int type = JsonUtil.getInteger(jsonObject, "type");

                // type 0 - 日程 1- 任务
                // 启动的页面不同
                if (type == TYPE_SCHEDULE) {
                    ModuleApiManager.getAppApi().startBingoTouchApp(mContext, null,
                            "crm", "LinkOl\\Modular\\other\\scheduleHome.html", params);
                } else if (type == TYPE_WORKTASK) {
                    ModuleApiManager.getAppApi().startBingoTouchApp(mContext, null,
                            "crm", "LinkOl\\Modular\\other\\taskHome.html", params);

                }
            }
        }

    }

    /**
     * Wraps a freshly inflated row layout in a SlideItemView.
     */
    protected SlideItemView createConvertView() {
        View converView = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout2, null);

        SlideItemView slideItemView = new SlideItemView(mContext);
        slideItemView.setItemView(converView);
        return slideItemView;
    }

    /**
     * Fills a row: dividers reset, then star, name and time for server rows or a fixed
     * from-mobile-calendar line for phone rows, then the type label and the status icon.
     */
    protected void initConvertView(boolean mIsAuthority, JSONObject scheduleObj, ViewHolder holder) {

        holder.lineMatch.setVisibility(View.GONE);
        holder.lineAlign.setVisibility(View.VISIBLE);

        boolean marked = JsonUtil.getBoolean(scheduleObj, "marked");

        // 日历中的日程
        if (!TextUtils.isEmpty(scheduleObj.optString(NATURAL_SCHEDULE_ID))) {
            // Phone rows cannot be marked, so the star is hidden but keeps its space.
            holder.IvMark.setVisibility(View.INVISIBLE);
            String name = scheduleObj.optString("name");
            if (TextUtils.isEmpty(name)) {
                holder.tvName.setText(UITools.getLocaleTextResource(R.string.no_title_bracket));
            } else
                holder.tvName.setText(name);
            holder.tvTime.setText(UITools.getLocaleTextResource(R.string.from_mobile_calendar));
        } else {
            holder.IvMark.setVisibility(View.VISIBLE);
            if (marked) {
                holder.IvMark.setImageResource(R.drawable.contact_ic_favorite_hp);
            } else {
                holder.IvMark.setImageResource(R.drawable.contact_ic_favorite_hn);
            }

            // 设置值
            holder.tvName
                    .setText(JsonUtil.getString(scheduleObj, scheduleObj == null ? "name" : scheduleObj.has("nameDisplayValue") ? "nameDisplayValue" : "name"));
            // 设置钟点显示值

            setScheduleTime(scheduleObj, holder);

        }
        // A display value wins over the raw field when present, for the type label as for the
        // name.
        holder.tvType.setText(JsonUtil.getString(scheduleObj, scheduleObj == null ? "scheduleType" : scheduleObj.has("scheduleTypeDisplayValue") ? "scheduleTypeDisplayValue" : "scheduleType"));
        int type = JsonUtil.getInteger(scheduleObj, "type");
        // Tasks show an unchecked or checked icon from currentStatus; schedules show a calendar
        // icon.
        if (type == 0) {
            holder.ivStatusIcon.setBackgroundResource(R.drawable.schedule_calendar_for_list);
        } else if (type == 1) {
            // 根据状态
            int currentStatus = JsonUtil.getInteger(scheduleObj, "currentStatus");
            if (currentStatus == 0) {
                holder.ivStatusIcon.setBackgroundResource(R.drawable.unselected_schedule);
            } else {
                holder.ivStatusIcon.setBackgroundResource(R.drawable.selected_schedule);
            }
        }
    }

    /**
     * Writes the time line from the display strings, using the raw times only to decide the
     * same-day and current-year forms.
     */
    private void setScheduleTime(JSONObject scheduleObj, ViewHolder holder) {
        boolean isAllDay = JsonUtil.getBoolean(scheduleObj, "isAllDay");
        int type = JsonUtil.getInteger(scheduleObj, "type");
        String startTimeStr = JsonUtil.getString(scheduleObj, "startTimeDisplayValue");
        String endTimeStr = JsonUtil.getString(scheduleObj, "endTimeDisplayValue");
        long startTime = 0;
        long endTime = 0;
        // Raw times may arrive as strings, longs or ints, so each form is tried in turn, leaving 0
        // if all fail.
        try {
            startTime = Long.parseLong(JsonUtil.getString(scheduleObj, "startTime"));
        } catch (Exception e) {
            try {
                startTime = JsonUtil.getLong(scheduleObj, "startTime");
            } catch (Exception e1) {
                try {
                    startTime = (long) JsonUtil.getInteger(scheduleObj, "startTime");
                } catch (Exception e2) {

                }
            }
        }
        try {
            endTime = Long.parseLong(JsonUtil.getString(scheduleObj, "endTime"));
        } catch (Exception e) {
            try {
                endTime = JsonUtil.getLong(scheduleObj, "endTime");
            } catch (Exception e1) {
                try {
                    endTime = (long) JsonUtil.getInteger(scheduleObj, "endTime");
                } catch (Exception e2) {

                }
            }
        }
        // A task missing one or both display times shows only the side it has, as start-of or
        // end-of text, or hides the line when both are missing.
        if (type == 1 && (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr))) {
            if (TextUtils.isEmpty(startTimeStr) && TextUtils.isEmpty(endTimeStr)) {
                holder.tvTime.setText("");
                holder.tvTime.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(startTimeStr)) {
                String endOf = UITools.getLocaleTextResource(R.string.end_of);
                String endOf1 = StringUtil.format(endOf, ScheduleDateUtil.getDataStr(endTime, "MM-dd HH:mm"));
                holder.tvTime.setText(endOf1);
            } else if (TextUtils.isEmpty(endTimeStr)) {
                String startOf = UITools.getLocaleTextResource(R.string.start_of);
                String startOf1 = StringUtil.format(startOf, ScheduleDateUtil.getDataStr(startTime, "MM-dd HH:mm"));
                holder.tvTime.setText(startOf1);
            }
        } else {
            holder.tvTime.setVisibility(View.VISIBLE);
            String startTimeYMD = "";
            String startTimeMD = "";
            String startTimeMDH = "";
            // The display strings are cut at their first dash and first space; for a value shaped
            // year-month-day hour:minute, YMD is the date before the space, MD drops the year and
            // MDH keeps month through minute.
            if (!TextUtils.isEmpty(startTimeStr)) {
                startTimeYMD = startTimeStr.substring(0, startTimeStr.indexOf(" "));
                startTimeMD = startTimeStr.substring(startTimeStr.indexOf("-") + 1, startTimeStr.indexOf(" "));
                startTimeMDH = startTimeStr.substring(startTimeStr.indexOf("-") + 1);
            }
            String endTimeHM = "";
            String endTimeMD = "";
            String endTimeMDH = "";
            if (!TextUtils.isEmpty(endTimeStr)) {
                endTimeHM = endTimeStr.substring(endTimeStr.indexOf(" ") + 1);
                endTimeMD = endTimeStr.substring(endTimeStr.indexOf("-") + 1, endTimeStr.indexOf(" "));
                endTimeMDH = endTimeStr.substring(endTimeStr.indexOf("-") + 1);
            }
            // Within the current year the year is dropped: an all-day item shows its date, a timed
            // one its start and then the end time alone on the same day, or the end date and time
            // otherwise.
            if (ScheduleDateUtil.isInTheYear(startTime) && ScheduleDateUtil.isInTheYear(endTime)) {
                if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                    if (isAllDay) {
                        if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                            String allStr = UITools.getLocaleTextResource(R.string.all_day1);
                            allStr = StringUtil.format(allStr, startTimeMD);
                            holder.tvTime.setText(allStr);
                        } else {
                            String allStr2 = UITools.getLocaleTextResource(R.string.all_day2);
                            allStr2 = StringUtil.format(allStr2, startTimeMD, endTimeMD);
                            holder.tvTime.setText(allStr2);
                        }
                    } else {
                        if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                            holder.tvTime.setText(startTimeMDH + "~" + endTimeHM);
                        } else {
                            holder.tvTime.setText(startTimeMDH + "~" + endTimeMDH);
                        }
                    }


                } else {
                    if (isAllDay) {
                        if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                            String str1 = UITools.getLocaleTextResource(R.string.all_day1);
                            str1 = StringUtil.format(str1, startTimeMD);
                            holder.tvTime.setText(str1);
                        } else {
                            String str = UITools.getLocaleTextResource(R.string.all_day2);
                            str = StringUtil.format(str, startTimeMD, endTimeMD);
                            holder.tvTime.setText(str);
                        }
                    } else {
                        if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                            holder.tvTime.setText(startTimeMDH + "~" + endTimeHM);
                        } else {
                            holder.tvTime.setText(startTimeMDH + "~" + endTimeMDH);
                        }
                    }
                }
            } else {
                // Outside the current year, timed items show the full start string; all-day items
                // show the start date with its year.
                if (ScheduleDateUtil.isTheSameDay(startTime, endTime)) {
                    if (isAllDay) {
                        String str = UITools.getLocaleTextResource(R.string.all_day1);
                        str = StringUtil.format(str, startTimeYMD);
                        holder.tvTime.setText(str);

                    } else
                        holder.tvTime.setText(startTimeStr + "~" + endTimeHM);
                } else {
                    if (isAllDay) {
                        String str = UITools.getLocaleTextResource(R.string.all_day1);
                        str = StringUtil.format(str, startTimeYMD);
                        holder.tvTime.setText(str);

                    } else
                        holder.tvTime.setText(startTimeStr + "~" + endTimeStr);
                }
            }
        }
    }

    /**
     * Looks up the row's child views on each call; no holder is cached on the view.
     */
    protected ViewHolder getViewHodler(View rootView) {
        if (rootView == null) {
            throw new NullPointerException(" getView error HodlerrootView==null");
        }

        ViewHolder holder = new ViewHolder();
        holder.ivStatusIcon = (ImageView) rootView.findViewById(R.id.iv_status_schedule_item);
        holder.IvMark = (ImageView) rootView.findViewById(R.id.iv_mark_star);
        holder.tvName = (TextView) rootView.findViewById(R.id.tv_name_schedule_item);
        holder.tvTime = (TextView) rootView.findViewById(R.id.tv_time_schedule_item);
        holder.tvType = (TextView) rootView.findViewById(R.id.tv_type_schedule_item);
        holder.lineAlign = (View) rootView.findViewById(R.id.line2_alignRight_schedule_item);
        holder.lineMatch = (View) rootView.findViewById(R.id.line1_match_parent_schedule_item);

        return holder;
    }

    /**
     * Child views of one row, filled by getViewHodler.
     */
    protected class ViewHolder {
        ImageView ivStatusIcon;
        TextView tvName;
        ImageView IvMark;
        TextView tvTime;
        TextView tvType;
        View lineAlign;
        View lineMatch;
    }

    /**
     * Asks for confirmation before deleting; rows without a name get no dialog.
     */
    protected void deleteItem(final JSONObject jsonObject, final int status, final int type) {
        if (jsonObject == null) return;
        final JSONObject jsonObj = jsonObject;
        final String name = JsonUtil.getString(jsonObj, "name");
        if (TextUtils.isEmpty(name))
            return;
        CommonDialog2.OnButtonItemClickListener clickListener = new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteEntity(jsonObject, status, type);
                }
                dialog.dismiss();
            }
        };
        // The noun is chosen by type, 0 as schedule and anything else as task, and lower-cased to
        // fit the sentence.
        String str = (type == 0
                ? UITools.getLocaleTextResource(R.string.schedule)
                : UITools.getLocaleTextResource(R.string.mission)).toLowerCase();
        str = StringUtil.format(UITools.getLocaleTextResource(R.string.sure_to_delete_the_schedule), str, name);
        mCommonDialog2 = new CommonDialog2.Builder(mContext).setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                .setTitle(UITools.getLocaleTextResource(R.string.reminder)).setOnClickListener(clickListener)
                .setMessage(str).create();
        mCommonDialog2.show();
    }

    /**
     * Phone-calendar rows are removed through the calendar plugin by their natural id and do not
     * reach the server; server rows go to deleteItemReal.
     */
    private void deleteEntity(final JSONObject jsonObject, final int status, final int type) {
        LogPrint.debug(TAG, "deleteEntity:position->");

        if (jsonObject == null) {
            return;
        }
        JSONObject scheduleObj = jsonObject;

        String naturalScheduleId = scheduleObj.optString(NATURAL_SCHEDULE_ID);
        try {
            if (!TextUtils.isEmpty(naturalScheduleId)) {
                JSONObject deletejsonObject = new JSONObject();
                deletejsonObject.put("naturalId", naturalScheduleId);
                SchedulePluginImpl.deleteScheduleByNaturalId((Activity) mContext, deletejsonObject, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        LogPrint.debug("");
                    }
                }, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        LogPrint.debug("");
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A server row with no id is left alone.
        final String id = JsonUtil.getString(scheduleObj, "id");
        if (TextUtils.isEmpty(id))
            return;
        deleteItemReal(jsonObject, id, type);
    }

    /**
     * Deletes on the server, then refreshes the sections; the success dialog's action then removes
     * the matching phone-calendar copy by schedule id.
     */
    private void deleteItemReal(JSONObject jsonObject, final String id, final int type) {
        AsyncHttpRequestClient.runNetAsyncTask(ScheduleListFragment3.getDeleteEntityUrl(id, type), null,
                new AsyncHttpRequestClient.OnBackgroundListener() {

                    @Override
                    public void doInBackground(Object... params) {
                    }

                    @Override
                    public void onPreExecute(String url, JSONObject extraData) {
                        // The progress dialog is created before the call so the result handler can
                        // report on it.
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        LogPrint.debug(TAG, "deleteEntity: onPreExecute->" + url);
                    }

                    @Override
                    public void onPostExecute(String url, JSONObject resultObject, JSONObject extraData) {
                        LogPrint.debug(TAG, "deleteEntity: onPostExecute->" + resultObject);
                        LogPrint.debug(TAG, "deleteEntity onPostExecute");
                        if (resultObject == null) {
                            mProgressDialog.error(UITools.getLocaleTextResource(R.string.delete_fail), null);
                        } else {
                            boolean isSuccess = JsonUtil.getBoolean(resultObject, "success");
                            if (isSuccess) {
                                // The default refresh covers the four sectioned lists.
                                refreshData(new Method.Action1<Boolean>() {
                                    @Override
                                    public void invoke(Boolean p) {
                                        notifyDataSetChanged();
                                        mProgressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), new Method.Action() {
                                            @Override
                                            public void invoke() {
                                                deleteScheduleInMobile(id);
                                            }
                                        });
                                    }
                                });
                            } else {
                                String msg = JsonUtil.getString(resultObject, "msg");
                                mProgressDialog.error(msg == null ? UITools.getLocaleTextResource(R.string.delete_fail) : msg, null);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the calendar plugin to delete the phone copy keyed by the server id; errors are only
     * printed.
     */
    private void deleteScheduleInMobile(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("scheduleId", id);
            SchedulePluginImpl.deleteScheduleCore((Activity) mContext, jsonObject, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes a task's completion state on the server, then updates like updateMarkedEntity: day
     * reload in calendar model, section refresh in sectioned single-list mode, in-place edit
     * otherwise.
     */
    private void updateEntity(final JSONObject jsonObject, final String id, final int type, final int setToCurrentStatus) {
        LogPrint.debug(TAG, "updateEntity position:");
        LogPrint.debug(TAG, "updateEntity id:" + id);
        AsyncHttpRequestClient.runNetAsyncTask(ScheduleListFragment3.getUpdateEntityUrl(id, type, setToCurrentStatus), null,
                new AsyncHttpRequestClient.OnBackgroundListener() {

                    @Override
                    public void doInBackground(Object... params) {
                    }

                    @Override
                    public void onPreExecute(String url, JSONObject extraData) {
                        LogPrint.debug(TAG, "updateEntity onPreExecute");
                        // Unlike the mark update, a new progress dialog is created on each call.
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String url, JSONObject resultObject, JSONObject extraData) {
                        LogPrint.debug(TAG, "updateEntity onPostExecute");

                        if (resultObject == null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.error(UITools.getLocaleTextResource(R.string.handle_fail), null);
                            }
                        } else {
                            boolean isSuccess = JsonUtil.getBoolean(resultObject, "success");
                            if (isSuccess) {
                                if (jsonObject == null || !(jsonObject instanceof JSONObject))
                                    return;
                                JSONObject updateObj = jsonObject;
                                if (isCalendarModel()) {

                                    startGetOneDate(mLastRequestTime = new Date().getTime(), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                        }
                                    });


                                } else if (!mIsAllList && !mIsMultipleList) {
                                    refreshData(new Method.Action1<Boolean>() {
                                        @Override
                                        public void invoke(Boolean p) {
                                            notifyDataSetChanged();
                                            mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                        }
                                    });


                                } else {
                                    // The in-place edit writes the requested currentStatus and
                                    // sets both display values to the localized complete label.
                                    try {
                                        updateObj.put("currentStatus", setToCurrentStatus);
                                        updateObj.put("currentStatusDisplayValue", UITools.getLocaleTextResource(R.string.complete));
                                        updateObj.put("statusDisplayValue", UITools.getLocaleTextResource(R.string.complete));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mProgressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                                    notifyDataSetChanged();
                                }
                            } else {
                                String errorMsg = JsonUtil.getString(resultObject, "msg");
                                mProgressDialog.error(TextUtils.isEmpty(errorMsg) ? UITools.getLocaleTextResource(R.string.handle_fail) : errorMsg, null);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the quick form for a new schedule after raising ScheduleFragment.mNeedRefresh.
     * oCalData is added only when the shared mScheduleDate is set, formatted from the date
     * argument.
     */
    public static void startCreateSchedulePage(Context mContext, Date date) {
        ScheduleFragment.mNeedRefresh = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", "ExtendSchedule");
        params.put("closePage", "1");
        if (mScheduleDate != null) {
            params.put("oCalData", DateUtil.dateToStr(date));
        }
        ModuleApiManager.getAppApi().startBingoTouchApp(mContext, null, "crm", "LinkOl/Modular/quick/quickForm.html", params);
    }

    /**
     * Opens the same quick form for a work task, without a date.
     */
    private void startCreateWorkTaskPage() {
        ScheduleFragment.mNeedRefresh = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityName", "ExtendWorktask");
        params.put("closePage", "1");
        ModuleApiManager.getAppApi().startBingoTouchApp(mContext, null, "crm", "LinkOl/Modular/quick/quickForm.html", params);

    }

    /**
     * Returns a sample row parsed from a fixed literal, with its id replaced by a random UUID plus
     * a suffix so each call gives a distinct id.
     */
    private JSONObject getTestJson() {
        String jsonStr = "{\n" +
                "            \"id\": \"442e4755-5d59-422f-bb36-d7fef603e7e6\",\n" +
                "                \"name\": \"发表个动态 ，分享下工作中的新鲜事。\",\n" +
                "                \"scheduleType\": \"工作日程\",\n" +
                "                \"isAllDay\": false,\n" +
                "                \"startTime\": 1454400288000,\n" +
                "                \"endTime\": 1454428799000,\n" +
                "                \"firstRemind\": -1,\n" +
                "                \"secondRemind\": -1,\n" +
                "                \"responsiblePersonId\": \"a0f961ff-fcfd-4d68-b0fb-2243ccc10a56\",\n" +
                "                \"orgId\": \"381124b6-c641-11e5-92e5-02004c4f4f50\",\n" +
                "                \"status\": 0,\n" +
                "                \"isDeleted\": \"0\",\n" +
                "                \"createdBy\": \"a0f961ff-fcfd-4d68-b0fb-2243ccc10a56\",\n" +
                "                \"createdTime\": 1454400287000,\n" +
                "                \"modifiedBy\": \"a0f961ff-fcfd-4d68-b0fb-2243ccc10a56\",\n" +
                "                \"modifiedTime\": 1454400287000,\n" +
                "                \"eCode\": \"ceshi123\",\n" +
                "                \"currentStatus\": 0,\n" +
                "                \"currentStatusDisplayValue\": \"待办\",\n" +
                "                \"createdTimeDisplayValue\": \"2016-02-02 16:04\",\n" +
                "                \"firstRemindDisplayValue\": \"无\",\n" +
                "                \"startTimeDisplayValue\": \"2016-02-02 16:04\",\n" +
                "                \"secondRemindDisplayValue\": \"无\",\n" +
                "                \"orgIdDisplayValue\": \"IT管理部\",\n" +
                "                \"endTimeDisplayValue\": \"2016-02-02 23:59\",\n" +
                "                \"modifiedTimeDisplayValue\": \"2016-02-02 16:04\",\n" +
                "                \"modifiedByDisplayValue\": \"task02\",\n" +
                "                \"statusDisplayValue\": \"录入完毕\",\n" +
                "                \"createdByDisplayValue\": \"task02\",\n" +
                "                \"isAllDayDisplayValue\": \"否\",\n" +
                "                \"responsiblePersonIdDisplayValue\": \"task02\"\n" +
                "        }";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            jsonObject.put("id", UUID.randomUUID() + "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Footer view placed last in the flat list by resetCalendarList.
     */
    CRMListPageListView.MyPullUpView pullUpView;

    /**
     * Phone-calendar changes reload through getFirstPageAuto, so no reload happens while a
     * progress dialog shows.
     */
    @Override
    public void onNaturalScheduleChange() {
        getFirstPageAuto();
    }

    /**
     * Result of one refresh observable; success starts true so disabled sections count as
     * successful.
     */
    private class ResponseEntity {
        public ScheduleTaskType type;
        public boolean success = true;
    }

    /**
     * Last listener made by getClickToHomePageListener.
     */
    protected View.OnClickListener mClickToHomePageListener;
}
