/*
 * Shows a list of check-ins filtered by a display type, chosen from an intent extra or a dropdown
 * popup, and hosts a nested list fragment that fetches the list, runs searches and caches the
 * first unfiltered page in per-login SharedPreferences. The constructor creates the list fragment
 * with ALL. onViewCreated then reads the intent into displayType, configures, loads and attaches
 * the list, and reloads it if a group id or a non-ALL type applies. Popup choices and searches set
 * loadFirst to true before loadData, so the next first-page load may come from the cache.
 * addForCache prepends a new check-in to the cached ALL and MY lists.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInListMainFragment extends CMBaseFragment {
    /**
     * Starts as ALL and is overwritten by initData from the intent before the list is configured.
     */
    protected DisplayType displayType = DisplayType.ALL;
    protected View backView;
    protected TextView titleView;
    protected View arrowView;
    protected View displayTypeLayout;
    protected View signInView;
    protected SignInListFragment signinListFragment;

    public SignInListMainFragment(){
        // Built here while displayType still holds its initializer, so the list fragment begins
        // with ALL until onViewCreated or the popup applies another type.
        signinListFragment = SignInListFragment.newInstance(displayType);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached to container here.
        return inflater.inflate(R.layout.signin_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first, because the branch below compares its result with ALL and
        // GROUP.
        initData();
        initListFragment();

        // A non-empty static fromGroupId forces GROUP mode. Removing the click listener and hiding
        // the arrow disable the type popup. setLoadFirst(false) makes the next first-page load
        // skip the cache, and initParams then adds groupId.
        if(!TextUtils.isEmpty(SignInMainFragment.fromGroupId)){
            displayType = DisplayType.GROUP;
            signinListFragment.setDisplayType(displayType);
            signinListFragment.setLoadFirst(false);
            displayTypeLayout.setOnClickListener(null);
            arrowView.setVisibility(View.INVISIBLE);
            titleView.setText(UITools.getLocaleTextResource(R.string.group_inside_signin));
        }else if(displayType != DisplayType.ALL) {
            laodDisplayType(displayType);
        }
    }

    private void initData() {
        // Extra codes differ from the enum's action numbers. 1 maps to PRIVATE (action 2), 2 to MY
        // (action 3) and 3 to GROUP (action 4). A missing extra reads as 0 and, like any other
        // value, falls to ALL.
        int type = getIntent().getIntExtra("displayType", 0);
        switch (type) {
            case 1:
                displayType = DisplayType.PRIVATE;
                break;
            case 2:
                displayType = DisplayType.MY;
                break;
            case 3:
                displayType = DisplayType.GROUP;
                break;
            default:
                displayType = DisplayType.ALL;
                break;
        }
    }

    /**
     * Repeats the popup's loadAction steps without dismissing. Setting loadFirst lets the cached
     * first page for the new type's key be returned.
     */
    private void laodDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        signinListFragment.setLoadFirst(true);
        signinListFragment.setDisplayType(displayType);
        titleView.setText(displayType.text);
        signinListFragment.loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        signInView = findViewById(R.id.signin_tv);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        arrowView = findViewById(R.id.arrow_view);
        displayTypeLayout = findViewById(R.id.display_type_layout);

        // "showSignIn" defaults to true. GONE removes the button from the layout instead of
        // leaving a blank space.
        signInView.setVisibility(getIntent().getBooleanExtra("showSignIn", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In group mode the group id goes in a one-element list under both "checkinGroup"
                // and "messageGroup", with talkWithType 2. The sign-in screen is told not to show
                // or jump to a list afterwards.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SignInMainFragment.class);
                if(!TextUtils.isEmpty(SignInMainFragment.fromGroupId)){
                    ArrayList<String> toGroup = new ArrayList<>();
                    toGroup.add(SignInMainFragment.fromGroupId);
                    intent.putExtra("checkinGroup", toGroup);
                    intent.putExtra("messageGroup", toGroup);
                    intent.putExtra("talkWithType", 2);
                }
                intent.putExtra("showList", false);
                intent.putExtra("gotoListAfterSendSuccess", false);
                // Reloads only on RESULT_OK. loadFirst is not reset, so if an earlier load already
                // used it up, this reload goes to the server.
                startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(getBaseActivity()) {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && signinListFragment != null)
                        {
                            signinListFragment.loadData();
                        }
                    }
                });
            }
        });

        displayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAccountTypePopupWindow returns one cached instance, so isShowing reflects the
                // popup actually on screen and a second tap closes it. The y offset places the
                // popup under the header. For example, a screen top of 100, a height of 56 and
                // paddingTop 8 give y = 148.
                PopupWindow popupWindow = getAccountTypePopupWindow();
                if(popupWindow.isShowing()){
                    getAccountTypePopupWindow().dismiss();
                }
                else {
                    int[] location = new int[2];
                    displayTypeLayout.getLocationOnScreen(location);
                    getAccountTypePopupWindow().showAtLocation(displayTypeLayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0
                            , location[1] + displayTypeLayout.getHeight() - displayTypeLayout.getPaddingTop());
                }
            }
        });

    }

    /**
     * All four types share one url, so only the "action" parameter from initParams tells them
     * apart.
     */
    protected void initListFragment()
    {
        signinListFragment.setting(displayType.url, "listCheckins");
        signinListFragment.loadData();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, signinListFragment);
        // commitAllowingStateLoss does not throw if the host's state was already saved, at the
        // cost of the transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    protected PopupWindow accountTypePopupWindow;
    /**
     * The popup and its listeners are built once. The background, focus and outside-touch settings
     * below are reapplied on every call. A background together with focusable and
     * outside-touchable lets a touch outside the popup dismiss it.
     */
    protected PopupWindow getAccountTypePopupWindow(){
        if(accountTypePopupWindow ==null){
            final View menuView = inflater.inflate(R.layout.signin_display_type_popup_window, null);
            accountTypePopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT){
                @Override
                public void showAtLocation(View parent, int gravity, int x, int y) {
                    super.showAtLocation(parent, gravity, x, y);
                    RotateAnimation animation = new RotateAnimation(
                            0, 180,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f );
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    arrowView.startAnimation(animation);
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    RotateAnimation animation = new RotateAnimation(
                            180, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f );
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    arrowView.startAnimation(animation);
                }
            };

            // The popup offers only ALL, PRIVATE and MY. GROUP can be reached only through the
            // intent extra or a group id.
            final Method.Action1<DisplayType> loadAction = new Method.Action1<DisplayType>() {
                @Override
                public void invoke(DisplayType displayType) {
                    SignInListMainFragment.this.displayType = displayType;
                    signinListFragment.setLoadFirst(true);
                    signinListFragment.setDisplayType(displayType);
                    titleView.setText(displayType.text);
                    signinListFragment.loadData();
                    accountTypePopupWindow.dismiss();
                }
            };

            menuView.findViewById(R.id.all_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.ALL);
                }
            });
            menuView.findViewById(R.id.private_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.PRIVATE);
                }
            });
            menuView.findViewById(R.id.my_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.MY);
                }
            });
        }

        accountTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        accountTypePopupWindow.setFocusable(true);
        accountTypePopupWindow.setOutsideTouchable(true);
        accountTypePopupWindow.setAnimationStyle(R.style.PopDown_Center);
        return accountTypePopupWindow;
    }

    /**
     * Each text is resolved once, when the enum class is initialized, and then stored.
     */
    public enum  DisplayType{
        ALL(UITools.getLocaleTextResource(R.string.blog_menu_all), "odata/listCheckins?&$format=json", 1),
        PRIVATE(UITools.getLocaleTextResource(R.string.private_signin), "odata/listCheckins?&$format=json", 2),
        MY(UITools.getLocaleTextResource(R.string.my_signin), "odata/listCheckins?&$format=json", 3),
        GROUP(UITools.getLocaleTextResource(R.string.group_signin), "odata/listCheckins?&$format=json", 4),
        ;
        protected String text;
        protected String url;
        /**
         * Sent as the "action" request parameter and appended to the cache key.
         */
        protected int action;
        DisplayType(String text, String url, int action){
            this.text = text;
            this.url = url;
            this.action = action;
        }

        // 返回SP 标识key
        public String getKey(){
            // For example, ALL gives "odata/listCheckins?&$format=json_1". Because all urls are
            // equal, only the action number separates the cache entries.
            return url + '_' + action;
        }
    }

    /**
     * Adds a cached first page, search and type-specific request parameters on top of the remote
     * check-in list.
     */
    public static class SignInListFragment extends RemoteSignInListFragment {

        public static String getSharedName(String uName) {
            // One preferences file per login id, so cached lists are never shared between
            // accounts.
            return "blog_cache_" + uName;
        }

        protected DisplayType displayType;
        protected Method.Action1<Integer> newCountListener;
        /**
         * While true, the next loadFirstData may return the cached list. That call clears it
         * whether or not the cache read succeeds.
         */
        protected boolean loadFirst = true;
        protected String searchValue;

        public static final String LAST_PUBLISH_TIME_KEY = "LastPublish";
        protected SharedPreferences cacheSP;
        protected String sharedName;

        public SignInListFragment() {
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            sharedName = getSharedName(loginInfo.getLoginId());
            // Mode 0 is MODE_PRIVATE. The file holds both the per-type lists and
            // LAST_PUBLISH_TIME_KEY.
            cacheSP = CMBaseApplication.Instance.getSharedPreferences(sharedName, 0);

            // searchBarView and searchButtonView come from the base class and must already exist
            // when this constructor runs.
            searchBarView.setOnKeySearch(new Method.Func<Boolean>() {
                @Override
                public Boolean invoke() {
                    search();
                    return true;
                }
            });

            searchButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
        }

        /**
         * Any query re-enables loadFirst, but a non-empty query makes loadFirstData bypass the
         * cache for both reading and writing. Clearing the text and searching again can therefore
         * show the cached list.
         */
        protected void search(){
            searchValue = searchBarView.getText().toString();
            setLoadFirst(true);
            loadData();
        }

        @Override
        protected void initParams(JSONObject param) throws JSONException {
            super.initParams(param);
            param.put("action", displayType.action);
            if(!TextUtils.isEmpty(searchValue)){
                param.put("search", searchValue);
            }
            if(displayType == DisplayType.GROUP){
                param.put("groupId", SignInMainFragment.fromGroupId);
            }
        }

        @Override
        protected List<DSignInModel> loadFirstData() throws Exception {
            // The search text is read again here, so typing without pressing search still affects
            // caching and the request.
            try {
                searchValue = searchBarView.getText().toString();
                String key = displayType.getKey();
                if(loadFirst && TextUtils.isEmpty(searchValue)) {
                    loadFirst = false;
                    // Any failure reading or checking the cache is printed and swallowed, and
                    // control falls through to the network load. The type check rejects cached
                    // lists whose first element is not a DSignInModel.
                    try {
                        List<DSignInModel> data = (List<DSignInModel>) SharedPreferencesManager.readCompositeObject(getActivity(), sharedName, key);
                        if(!(data.get(0) instanceof DSignInModel)){
                            throw new Exception("old data!");
                        }
                        if (data != null) {
                            return data;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only non-empty, unfiltered results are cached, so search results never overwrite
                // a type's cached first page.
                List<DSignInModel> data = super.loadFirstData();

                if (data.size() > 0 && TextUtils.isEmpty(searchValue)) {
                    SharedPreferencesManager.writeCompositeObject(getActivity(), sharedName, key, data);

                    // LastPublish is one value per login, shared by all types, and only ever
                    // increases. For example, with 1000 stored and a first item at 1500, 1500 is
                    // written. With a first item at 900, 1000 stays.
                    long lastSpPublish = cacheSP.getLong(LAST_PUBLISH_TIME_KEY, 0);
                    long lastDataPublish = data.get(0).getCheckinTime().getTime();
                    if (lastDataPublish > lastSpPublish) {
                        cacheSP.edit().putLong(LAST_PUBLISH_TIME_KEY, lastDataPublish).commit();
                    }
                }

                return data;
            }catch (Exception e){
                e.printStackTrace();
                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_LONG).show();
                    }
                });
                throw e;
            }
        }

        public void setLoadFirst(boolean value) {
            loadFirst = value;
        }

        public void setDisplayType(DisplayType displayType) {
            this.displayType = displayType;
            // Also updates the inherited url field, keeping it in step with the type.
            this.url = displayType.url;
        }

        public void setOnNewCountListener(Method.Action1<Integer> newCountListener) {
            this.newCountListener = newCountListener;
        }

        /**
         * The constructor sets up the cache and search listeners, and setDisplayType must follow
         * before any load, since initParams and loadFirstData read displayType.
         */
        public static final SignInListFragment newInstance(DisplayType displayType) {
            SignInListFragment f = new SignInListFragment();
            f.setDisplayType(displayType);
            return f;
        }
    }

    /**
     * Updates only the ALL and MY caches, inserting the new check-in at index 0. A type whose
     * cached list cannot be read or written raises an exception, which is printed, and that type
     * is skipped.
     */
    public static void addForCache(Context context, DSignInModel newSignInModel){
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        String sharedName = SignInListFragment.getSharedName(loginInfo.getLoginId());

        List<DisplayType> displayTypes = new ArrayList<>();
        displayTypes.add(DisplayType.ALL);
        displayTypes.add(DisplayType.MY);
        for (DisplayType displayType: displayTypes){
            try {
                String key = displayType.getKey();
                List<DSignInModel> data = (List<DSignInModel>) SharedPreferencesManager.readCompositeObject(context, sharedName, key);
                data.add(0, newSignInModel);
                SharedPreferencesManager.writeCompositeObject(context, sharedName, key, data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
