/*
 * Hosts the attendance list screen: a title bar with back and sign-in buttons, a popup for
 * choosing which records to list, and a nested list fragment that fetches the chosen kind of
 * records. The display type comes from the intent's displayType extra, or is forced to GROUP when
 * AttendanceFragment.fromGroupId is set. It is then pushed into the nested fragment. Choosing a
 * type in the popup sets it on the list fragment, updates the title and calls loadData, which
 * discards any load still running. addForCache is a static helper that prepends a new record to
 * the cached list kept in shared preferences for the logged-in user.
 */
package com.quaviro.sled.attendence.view;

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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAttendanceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListMainFragment extends CMBaseFragment {
    /**
     * Starts as ALL; initData and the popup replace it.
     */
    protected DisplayType displayType = DisplayType.ALL;
    protected AttendanceListFragment signinListFragment;
    protected View backView;
    protected View signInView;
    protected TextView titleView;
    protected View arrowView;
    protected PopupWindow accountTypePopupWindow;
    protected View displayTypeLayout;

    /**
     * Each type carries its localized title, a url string that setDisplayType copies into the list
     * fragment, and the action number sent as the action parameter.
     */
    public enum DisplayType {
        ALL(UITools.getLocaleTextResource(R.string.blog_menu_all), "all_attendance_record", 1),
        PRIVATE(UITools.getLocaleTextResource(R.string.private_signin), "private_attendance_record", 2),//私有
        MY(UITools.getLocaleTextResource(R.string.my_signin), "my_attendance_record", 3),//我的
        GROUP(UITools.getLocaleTextResource(R.string.group_signin), "group_attendance_record", 4);//群组

        protected String text;
        protected String url;
        protected int action;

        private DisplayType(String text, String url, int action) {
            this.text = text;
            this.url = url;
            this.action = action;
        }

        /**
         * For example, ALL gives all_attendance_record_1; addForCache uses this as the cache key.
         */
        public String getKey() {
            return url + "_" + action;
        }
    }

    /**
     * Created with the ALL type; onViewCreated sets the real type afterwards.
     */
    public AttendanceListMainFragment() {
        signinListFragment = AttendanceListFragment.newInstance(displayType);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attendance_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initListFragment();
        // When the screen is opened from a group, the list is locked to GROUP: the selector's
        // click handler is removed and its arrow hidden, so the popup can no longer switch away.
        if (!TextUtils.isEmpty(AttendanceFragment.fromGroupId)) {
            displayType = DisplayType.GROUP;
            signinListFragment.setDisplayType(displayType);
            signinListFragment.setLoadFirst(false);
            displayTypeLayout.setOnClickListener(null);
            arrowView.setVisibility(View.INVISIBLE);
            titleView.setText(UITools.getLocaleTextResource(R.string.group_inside_signin));
        } else {
            // A type other than ALL from the intent triggers a second loadData with that type and
            // its title; ALL leaves the title untouched.
            if (displayType != DisplayType.ALL) {
                laodDisplayType(displayType);
            }
        }
    }

    private void initData() {
        // Intent values map 1 to PRIVATE, 2 to MY and 3 to GROUP; anything else, including a
        // missing extra, gives ALL. These values differ from the action numbers: extra 1 yields
        // PRIVATE, whose action is 2.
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
     * Takes the same steps as the popup's loadAction, except for dismissing the popup.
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
        // The sign-in button shows unless the showSignIn extra is false.
        signInView.setVisibility(getIntent().getBooleanExtra("showSignIn", true) ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceListMainFragment.this.finish();
            }
        });
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in screen without its list. Inside a group, the group id is
                // passed as a one-element list for both checkinGroup and messageGroup, with
                // talkWithType 2.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AttendanceFragment.class);
                if(!TextUtils.isEmpty(AttendanceFragment.fromGroupId)) {
                    ArrayList<String> targetGroup = new ArrayList<>();
                    targetGroup.add(AttendanceFragment.fromGroupId);
                    intent.putExtra("checkinGroup", targetGroup);
                    intent.putExtra("messageGroup", targetGroup);
                    intent.putExtra("talkWithType", 2);
                }
                intent.putExtra("showList", false);
                startActivity(intent);
            }
        });
        displayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow popupWindow = getAccountTypePopupWindow();
                if (popupWindow.isShowing()) {
                    getAccountTypePopupWindow().dismiss();
                } else {
                    // The popup's top goes at the selector's bottom edge minus its top padding.
                    // For example, a selector at y 100 that is 60 high with 10 top padding puts
                    // the popup at y 150.
                    int[] location = new int[2];
                    displayTypeLayout.getLocationOnScreen(location);
                    getAccountTypePopupWindow().showAtLocation(displayTypeLayout, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                            location[1] + displayTypeLayout.getHeight() - displayTypeLayout.getPaddingTop());
                }
            }
        });
    }

    protected void initListFragment() {
        // loadData runs before the transaction below is committed; a list fragment that has no
        // activity yet defers the load to its onCreateView.
        signinListFragment.setting(displayType.url, "listCheckins");
        signinListFragment.loadData();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.list_layout, signinListFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected PopupWindow getAccountTypePopupWindow() {

        // Built once and then reused. show and dismiss are overridden so the arrow turns 180
        // degrees over 200 ms on open and back on close, and fillAfter holds the final angle.
        if (accountTypePopupWindow == null) {
            View popupView = inflater.inflate(R.layout.signin_display_type_popup_window, null);
            accountTypePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

                @Override
                public void showAtLocation(View parent, int gravity, int x, int y) {
                    super.showAtLocation(parent, gravity, x, y);
                    Animation anim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(200);
                    anim.setFillAfter(true);
                    arrowView.startAnimation(anim);
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    Animation anim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(200);
                    anim.setFillAfter(true);
                    arrowView.startAnimation(anim);
                }
            };

            // Shared by the menu entries: it switches the type, sets the title, reloads and closes
            // the popup. The popup offers only ALL, PRIVATE and MY; GROUP comes only through
            // fromGroupId or the intent.
            final Method.Action1<DisplayType> loadAction = new Method.Action1<DisplayType>() {
                @Override
                public void invoke(DisplayType displayType) {
                    AttendanceListMainFragment.this.displayType = displayType;
                    signinListFragment.setLoadFirst(true);
                    signinListFragment.setDisplayType(displayType);
                    titleView.setText(displayType.text);
                    signinListFragment.loadData();
                    accountTypePopupWindow.dismiss();
                }
            };
            popupView.findViewById(R.id.all_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.ALL);
                }
            });
            popupView.findViewById(R.id.private_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.PRIVATE);
                }
            });
            popupView.findViewById(R.id.my_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAction.invoke(DisplayType.MY);
                }
            });
        }
        // These settings are reapplied on every call, not only when the popup is created.
        accountTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        accountTypePopupWindow.setFocusable(true);
        accountTypePopupWindow.setOutsideTouchable(true);
        accountTypePopupWindow.setAnimationStyle(R.style.PopDown_Center);
        return accountTypePopupWindow;
    }

    /**
     * Prepends a new record to the cached ALL list in the logged-in user's preferences file, keyed
     * by DisplayType.getKey. Any failure is printed and leaves that key unwritten; this includes a
     * null cached list, which makes add throw.
     */
    public static void addForCache(Context context, DAttendanceModel newSignInModel) {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        String sharedName = AttendanceListFragment.getSharedName(loginInfo.getLoginId());
        List<DisplayType> allDisplayType = new ArrayList<>();
        allDisplayType.add(DisplayType.ALL);
        for (DisplayType displayType : allDisplayType) {
            try {
                String key = displayType.getKey();
                List<DAttendanceModel> cacheSignInList = (List<DAttendanceModel>) SharedPreferencesManager.readCompositeObject(context, sharedName, key);
                cacheSignInList.add(0, newSignInModel);
                SharedPreferencesManager.writeCompositeObject(context, sharedName, key, cacheSignInList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Concrete list fragment that adds search text, a display type and a per-user preferences file
     * to its parent's loading.
     */
    public static class AttendanceListFragment extends RemoteAttendanceListFragment {
        protected String searchValue;
        protected DisplayType displayType;
        protected SharedPreferences cacheSP;
        protected String sharedName;
        protected boolean loadFirst = true;
        protected Method.Action1<Integer> newCountListener;
        public static final String LAST_PUBLISH_TIME_KEY = "LastPublish";

        /**
         * Runs after the base constructor has inflated searchBarView and searchButtonView, so
         * their listeners can be set here. The keyboard search action and the button both run
         * search.
         */
        public AttendanceListFragment() {
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            this.sharedName = getSharedName(loginInfo.getLoginId());
            this.cacheSP = CMBaseApplication.Instance.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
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
         * For example, login id 42 gives blog_cache_42; addForCache reads the same name.
         */
        public static String getSharedName(String loginid) {
            return "blog_cache_" + loginid;
        }

        /**
         * Reloads with the current search text. loadData bumps the generation, so the results of
         * an earlier search still loading are dropped.
         */
        protected void search() {
            searchValue = searchBarView.getText().toString();
            setLoadFirst(true);
            loadData();
        }

        @Override
        protected void initParams(JSONObject params) throws JSONException {
            super.initParams(params);
            params.put("action", this.displayType.action);
            if (!TextUtils.isEmpty(this.searchValue)) {
                params.put("search", searchValue);
            }
            if (this.displayType == DisplayType.GROUP) {
                params.put("groupId", AttendanceFragment.fromGroupId);
            }
        }

        @Override
        protected List<DAttendanceModel> loadFirstData() throws Exception {
            try {
                // The search text is read again, so a pull-to-refresh uses whatever is typed now.
                this.searchValue = searchBarView.getText().toString();
                this.displayType.getKey();
                List<DAttendanceModel> signInModels = super.loadFirstData();
                // LastPublish only moves forward and is updated only from unfiltered results. With
                // 1000 stored, a first row at 1200 writes 1200 and one at 900 leaves 1000; a
                // missing value reads as 0.
                if (signInModels.size() > 0 && TextUtils.isEmpty(searchValue)) {
                    long lastSpPublish = cacheSP.getLong(LAST_PUBLISH_TIME_KEY, 0);
                    long lastDataPublish = signInModels.get(0).getCheckinTime();
                    if (lastDataPublish > lastSpPublish) {
                        cacheSP.edit().putLong(LAST_PUBLISH_TIME_KEY, lastDataPublish).commit();
                    }
                }
                return signInModels;
            } catch (Exception ex) {
                ex.printStackTrace();
                // The error toast is posted to the UI handler, then the exception is rethrown so
                // load gets no result and the loader shows RELOAD.
                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_LONG).show();
                    }
                });
                throw ex;
            }
        }

        public void setLoadFirst(boolean value) {
            this.loadFirst = value;
        }

        public void setDisplayType(DisplayType displayType) {
            this.displayType = displayType;
            // Also sets the inherited url to the type's url string.
            this.url = displayType.url;
        }

        public void setOnNewCountListener(Method.Action1<Integer> newCountListener) {
            this.newCountListener = newCountListener;
        }

        public final static AttendanceListFragment newInstance(DisplayType displayType) {
            AttendanceListFragment fragment = new AttendanceListFragment();
            fragment.setDisplayType(displayType);
            return fragment;
        }
    }
}
