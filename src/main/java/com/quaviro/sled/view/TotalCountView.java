/*
 * A grey strip with one centered line of text, plus static helpers that add count markers to mixed
 * list data and keep per-organization user counts in local preferences. The list helpers scan a
 * List<Object> for model instances, count them and append a TotalCount marker at the end.
 * Rendering code can turn that marker into a strip view, and handleSplitLineView hides the divider
 * of the row just before it. User counts and the time of their last request are stored per login
 * id in two preference files, keyed by organization id, where ROOT_ORG_ID stands for the whole
 * enterprise and -1 means unknown. The request methods reuse a count that is recent enough and
 * otherwise fetch it again, save the time and the count, and for the enterprise total also post a
 * UserTotalCount on the common event bus.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TotalCountView extends FrameLayout {

    /**
     * The only child view, created in initViews, so every constructor has to call initViews before
     * the view is used.
     */
    private TextView countView;

    /**
     * Suffix of the preferences file that holds cached user counts. The full file name is the
     * current login id followed by this suffix, so each account keeps its own cache.
     */
    private static String SP_NAME = "UserTotalCount";

    /**
     * Suffix of the companion preferences file that holds, per organization id, the time in
     * milliseconds of the last successful count request.
     */
    private static String SP_NAME_REQUEST_TIME = "UserTotalCount_R_T";

    /**
     * Preference key for the whole-enterprise user count, stored in the same file as counts keyed
     * by real organization ids.
     */
    public static String ROOT_ORG_ID = "root_org_id";

    public TotalCountView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TotalCountView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public TotalCountView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        countView = new TextView(getContext());
        countView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        countView.setHeight(UnitConverter.dip2px(50));
        countView.setTextColor(Color.parseColor("#A6A6A6"));
        countView.setGravity(Gravity.CENTER_HORIZONTAL);
        countView.setPadding(0, UnitConverter.dip2px(12), 0, 0);
        addView(countView);

    }

    private void setCount(int type, int count) {
    }

    public void setUserCount(int count) {
        setCount(0, count);
    }

    public void setAccountCount(int count) {
        setCount(3, count);
    }

    public void setGroupCount(int count) {
        setCount(3, count);
    }

    /**
     * Marker object placed in mixed List<Object> data after a section, so list code can recognise
     * it with instanceof, as handleSplitLineView does. The subclasses only tell the sections
     * apart.
     */
    public static class TotalCount {

        public TotalCount(int count) {
            this.count = count;
        }

        private int count;

        public int getCount() {
            return count;
        }

        public void increment() {
            ++count;
        }
    }

    public static class GroupTotalCount extends TotalCountView.TotalCount {

        public GroupTotalCount(int count) {
            super(count);
        }
    }

    /**
     * Also used as the event posted on the common event bus when a fresh enterprise total arrives.
     */
    public static class UserTotalCount extends TotalCountView.TotalCount {
        public UserTotalCount(int count) {
            super(count);
        }
    }

    public static class SubscriptionTotalCount extends TotalCountView.TotalCount {

        public SubscriptionTotalCount(int count) {
            super(count);
        }
    }

    // ----------------------- 订阅号 ------------------------
    public static void handleAccountCount(List<Object> targetDatas, List<DAccountModel> fromDatas, String searchTest) {
        // With a search text the results are copied as they are and no marker is added. With no
        // search text and nothing to add, the target is left untouched. The search branch
        // tolerates null lists, but the path below assumes targetDatas is non-null.
        if (!TextUtils.isEmpty(searchTest)) {
            if (targetDatas != null && fromDatas != null) {
                targetDatas.addAll(fromDatas);
            }

            return;
        } else if (fromDatas == null || fromDatas.isEmpty()) {
            return;
        }

        int count = 0;

        // The list is typed DAccountModel, so the instanceof test only drops null elements. For
        // example, three accounts are copied over and followed by SubscriptionTotalCount(3).
        for (int i = 0; i < fromDatas.size(); i++) {
            if (fromDatas.get(i) instanceof DAccountModel) {
                count++;
            }
        }

        targetDatas.addAll(fromDatas);

        if (count > 0) {
            TotalCountView.SubscriptionTotalCount subscriptionTotalCount = new TotalCountView.SubscriptionTotalCount(count);
            targetDatas.add(subscriptionTotalCount);
        }

    }

    /**
     * Recounts accounts already in the list. Every existing TotalCount marker of any subclass is
     * removed first, so repeated calls do not stack markers. For example, [acc, acc,
     * GroupTotalCount(5)] becomes [acc, acc, SubscriptionTotalCount(2)]. Nothing changes while a
     * search text is set.
     */
    public static void handleAccountCount(List<Object> targetDatas, String searchTest) {
        if (!TextUtils.isEmpty(searchTest)) {
            return;
        } else if (targetDatas == null || targetDatas.isEmpty()) {
            return;
        }

        int count = 0;
        List<TotalCountView.TotalCount> removes = new ArrayList<>();
        for (int i = 0; i < targetDatas.size(); i++) {
            if (targetDatas.get(i) instanceof DAccountModel) {
                count++;
            } else if (targetDatas.get(i) instanceof TotalCountView.TotalCount) {
                removes.add((TotalCountView.TotalCount) targetDatas.get(i));
            }
        }

        // TotalCount does not override equals, so removeAll drops exactly the collected marker
        // instances.
        if (!removes.isEmpty()) {
            targetDatas.removeAll(removes);
        }

        if (count > 0) {
            TotalCountView.SubscriptionTotalCount subscriptionTotalCount = new TotalCountView.SubscriptionTotalCount(count);
            targetDatas.add(subscriptionTotalCount);
        }

    }

    /**
     * Wraps a subscription marker in a newly created strip view that carries its count.
     */
    public static View createAccountItemView(Context context, TotalCountView.SubscriptionTotalCount totalCount) {
        TotalCountView totalCountView = new TotalCountView(context);
        totalCountView.setCount(3, totalCount.getCount());
        return totalCountView;
    }

    // --------------------------群-------------------------------------

    public static void handleGroupTotalCount(List<Object> targetDatas, String searchText) {
        // Appends a GroupTotalCount for the DGroupModel entries, but only with no search text and
        // a non-empty list. Existing markers are not removed, so each call on the same list
        // appends another one.
        if (!TextUtils.isEmpty(searchText)) {
            return;
        } else if (targetDatas == null || targetDatas.isEmpty()) {
            return;
        }

        int count = 0;

        for (int i = 0; i < targetDatas.size(); i++) {
            if (targetDatas.get(i) instanceof DGroupModel) {
                count++;
            }
        }

        if (count > 0) {
            TotalCountView.GroupTotalCount totalCount = new TotalCountView.GroupTotalCount(count);
            targetDatas.add(totalCount);
        }

    }

    /**
     * Reuses the strip view it is given rather than creating one, and returns that same instance.
     */
    public static View handleGroupTotalView(TotalCountView totalView, TotalCountView.GroupTotalCount totalCount) {
        totalView.setCount(1, totalCount.getCount());
        return totalView;
    }

    /**
     * Same as the overload above, but always builds a new strip view from the context.
     */
    public static View handleGroupTotalView(Context context, TotalCountView.GroupTotalCount totalCount) {
        TotalCountView totalCountView = new TotalCountView(context);
        totalCountView.setCount(1, totalCount.getCount());
        return totalCountView;
    }

    /**
     * Unlike handleGroupTotalCount, this counts organizations as well as groups. It returns the
     * very list it received, mutated, and returns a null or empty list as it is. For example,
     * [org, group, user] gains GroupTotalCount(2).
     */
    public static List<Object> handleGroupCount(List<Object> datas, String searchText) {
        if (datas == null || datas.isEmpty()) {
            return datas;
        } else if (!TextUtils.isEmpty(searchText)) {
            return datas;
        }

        TotalCount count = new GroupTotalCount(0);

        for (int i = 0; i < datas.size(); i++) {
            if ((datas.get(i) instanceof DOrganizationModel) || (datas.get(i) instanceof DGroupModel)) {
                count.increment();
            }
        }

        if (count.getCount() > 0) {
            datas.add(count);
        }

        return datas;
    }

    // ----------------------------人-------------------------------------

    public static int getContactMainUserCount(List<Object> datas) {
        // Total shown on the main contacts page: the cached enterprise count plus the distinct
        // users in datas who belong to another enterprise. A null or empty list returns the cached
        // count unchanged, which may be -1.
        int allUserCount = getUserCount(ROOT_ORG_ID);

        if (datas == null || datas.isEmpty()) {
            return allUserCount;
        }

        List<String> friendIds = new ArrayList<>();
        // Enterprise code of the logged-in user. A listed user counts as extra when this code is
        // empty or differs from the user's own code, because users sharing it are already in the
        // enterprise total.
        String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        for (Object obj: datas) {
            if (!(obj instanceof DUserModel)) {
                continue;
            }

            DUserModel userModel = (DUserModel) obj;

            boolean isAdd = false;
            if (TextUtils.isEmpty(eCode)) {
                isAdd = true;
            } else if (!eCode.equals(userModel.getECode())) {
                isAdd = true;
            }

            if (isAdd) {
                // Users with empty ids are skipped, and the contains check counts each id once.
                // For example, a cached total of 120, user A from another enterprise listed twice
                // and user B from the same enterprise give 121.
                if (!TextUtils.isEmpty(userModel.getUserId())) {
                    if (!friendIds.contains(userModel.getUserId())) {
                        friendIds.add(userModel.getUserId());
                    }
                }
            }
        }

        // An unknown enterprise total stays -1 rather than becoming just the count of extra users.
        if (allUserCount == -1) {
            return -1;
        } else {
            return allUserCount + friendIds.size();
        }
    }


    /**
     * Enterprise info request. Both root request methods parse the first element of its result
     * array as a DEnterpriseModel.
     */
    private static Observable<DataResult<JsonArray>> requestAllUserObservable() {
        return ContactService.Instance.enterpriseInfo(null, true);
    }

    public static void requestAllUserCountAsync() {
        // Skips the network when a count is cached and was requested within the last hour. A
        // missing timestamp reads as -1, so now minus -1 always exceeds the window and a request
        // is made.
        if ((getUserCount(ROOT_ORG_ID) != -1) && (System.currentTimeMillis() - getRequestUserCountTime(ROOT_ORG_ID) <= 60*60*1000)) {
            return;
        }

        // subscribeOn puts the request on an I/O thread and observeOn delivers the callbacks on
        // the main thread, so the event below is posted from the main thread.
        requestAllUserObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<DataResult<JsonArray>>() {
                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onNext(DataResult<JsonArray> objectDataResult) {
                        try {
                            // A failed result changes nothing. A parse problem, such as an empty
                            // array making get(0) throw, is caught and printed, and the cache is
                            // left as it was.
                            if (objectDataResult.isS()) {
                                DEnterpriseModel enterpriseModel = new Gson().fromJson(objectDataResult.getR().get(0), DEnterpriseModel.class);

                                int oldCount = getUserCount(ROOT_ORG_ID);
                                int newCount = enterpriseModel.getUserCount();
                                // When the enterprise total changed, all stored request times are
                                // wiped, so each organization's cached count is fetched again on
                                // its next request. This has to run before the save below, or the
                                // fresh root timestamp would be wiped too.
                                if ((oldCount != -1) && (oldCount != newCount)) {
                                    clearRequestUserCountTime();
                                }

                                saveRequestUserCountTime(ROOT_ORG_ID, System.currentTimeMillis());
                                saveUserCount(ROOT_ORG_ID, newCount);

                                // Posted on every successful response, even when the count did not
                                // change.
                                CommonEventBus.getInstance().getEventBus().post(new UserTotalCount(enterpriseModel.getUserCount()));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same as the async variant but with a five-minute window. It adds no schedulers, so callbacks
     * arrive on whatever thread the service observable emits on.
     */
    public static void requestAllUserCountSync() {
        if ((getUserCount(ROOT_ORG_ID) != -1) && (System.currentTimeMillis() - getRequestUserCountTime(ROOT_ORG_ID) <= 5*60*1000)) {
            return;
        }

        requestAllUserObservable()
                .subscribe(new DisposableObserver<DataResult<JsonArray>>() {
                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onNext(DataResult<JsonArray> objectDataResult) {
                        try {
                            if (objectDataResult.isS()) {
                                DEnterpriseModel enterpriseModel = new Gson().fromJson(objectDataResult.getR().get(0), DEnterpriseModel.class);

                                int oldCount = getUserCount(ROOT_ORG_ID);
                                int newCount = enterpriseModel.getUserCount();
                                if ((oldCount != -1) && (oldCount != newCount)) {
                                    clearRequestUserCountTime();
                                }

                                saveRequestUserCountTime(ROOT_ORG_ID, System.currentTimeMillis());
                                saveUserCount(ROOT_ORG_ID, newCount);

                                CommonEventBus.getInstance().getEventBus().post(new UserTotalCount(enterpriseModel.getUserCount()));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Refreshes one organization's cached count under its own id, with the same five-minute rule,
     * and ignores empty ids. Unlike the enterprise path, it neither clears other timestamps nor
     * posts an event.
     */
    public static void requestOrgUserCountSync(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }

        if ((getUserCount(orgId) != -1) && (System.currentTimeMillis() - getRequestUserCountTime(orgId) <= 5*60*1000)) {
            return;
        }

        final String finalOrgId = orgId;
        ContactService.Instance.getOrgById(orgId, true)
                .subscribe(new DisposableObserver<DataResult<DOrganizationModel>>() {
                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onNext(DataResult<DOrganizationModel> jsonObjectDataResult) {
                        try {
                            if (jsonObjectDataResult.isS()) {
                                DOrganizationModel organizationModel = jsonObjectDataResult.getR();

                                // The request time is written before the count, and each write is
                                // committed synchronously with commit().
                                saveRequestUserCountTime(finalOrgId, System.currentTimeMillis());
                                saveUserCount(finalOrgId, organizationModel.getUserCount());
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 判断分割线隐藏
     * @param view
     * @param datas
     * @param position
     */
    public static void handleSplitLineView(View view, List<Object> datas, int position) {
        // Hides the row's divider when the next entry is a count marker, so no line sits directly
        // above the grey strip. For example, with [g1, g2, GroupTotalCount], position 1 hides it
        // and position 2 shows it. Rows without a split_line_view are left alone.
        if (view == null || datas == null || datas.isEmpty()) {
            return;
        }
        View splitLineView = view.findViewById(R.id.split_line_view);

        if (splitLineView == null) {
            return;
        }

        if ((position < datas.size()) &&
                (position + 1 < datas.size()) &&
                (datas.get(position + 1) instanceof TotalCountView.TotalCount)) {
            splitLineView.setVisibility(View.GONE);
        } else {
            splitLineView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores -1 for one organization, which the freshness checks treat as expired.
     */
    public static void clearRequestUserCountTime(String orgId) {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
        sp.edit().putLong(orgId, -1).commit();
    }

    public static void saveRequestUserCountTime(String orgId, long requestTime) {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
        sp.edit().putLong(orgId, requestTime).commit();
    }

    public static void clearRequestUserCountTime() {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
        // Removes every stored timestamp for the current login, forcing all counts to be requested
        // again. The cached counts themselves stay in their own file.
        sp.edit().clear().commit();
    }

    public static long getRequestUserCountTime(String orgId) {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
        return sp.getLong(orgId, -1);
    }

    public static void saveUserCount(String orgId, int count) {
        // Writes are dropped for an empty id or when no one is logged in, since the file name is
        // built from the login id.
        if (TextUtils.isEmpty(orgId) || !ModuleApiManager.getAuthApi().isLogin()) {
            return;
        }

        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(orgId, count).commit();
    }

    public static int getUserCount(String orgId) {
        // Returns -1, meaning unknown, for an empty id, when logged out, or when nothing has been
        // stored.
        if (TextUtils.isEmpty(orgId) || !ModuleApiManager.getAuthApi().isLogin()) {
            return -1;
        }

        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + TotalCountView.SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(orgId, -1);
    }

    public static int getUserCount(String orgId, List<Object> datas) {
        int count;

        // An empty organization id falls back to the enterprise-wide root entry.
        count = getUserCount(TextUtils.isEmpty(orgId) ? ROOT_ORG_ID : orgId);

        return count;
    }
}
