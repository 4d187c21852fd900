package com.quaviro.sled.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.TabItemFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen of tabs: a bar of menu items at the bottom, and above it the fragment of the chosen
 * tab (the others stay added but hidden). Fragments shown in a tab run in CMBaseFragment's TAB
 * mode, so this screen tells them when they come into view and leave it. A tab's menu item shows
 * the notify text that its fragment class has (setMenuNotifyStatic), for example an unread count.
 */
public class TabActivity extends CMBaseActivity {

    /**
     * A tab's own menu item, where its fragment draws one (TabItemFragment.createTabMenuItemView).
     */
    public interface IMenuItemView {
        View getView();
        void setChecked(boolean checked);
        void setNotify(String notify);
    }

    /** The tab screen that is open, or null. */
    public static TabActivity instance;

    protected static final Map<String, String> menuNotifies = new HashMap<>();

    protected List<Tab> tabs = new ArrayList<>();
    protected int currentIndex = -1;
    protected ViewGroup menuLayout;

    protected class Tab {
        public String key;
        public Fragment fragment;
        public IMenuItemView menuItemView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.tab_activity);
    }

    @Override
    protected void initViews() {
        super.initViews();
        menuLayout = findViewById(R.id.tab_menu_layout);
    }

    /**
     * Adds a tab; its fragment is created lazily, when the tab is first chosen.
     */
    protected void addTab(final String key, String text, int iconId, Fragment fragment) {
        final Tab tab = new Tab();
        tab.key = key;
        tab.fragment = fragment;
        if (fragment instanceof CMBaseFragment)
            ((CMBaseFragment) fragment).setMode(CMBaseFragment.Mode.TAB);
        if (fragment instanceof TabItemFragment) {
            ((TabItemFragment) fragment).setTabKey(key);
            tab.menuItemView = ((TabItemFragment) fragment).createTabMenuItemView(this, getLayoutInflater());
        }
        if (tab.menuItemView == null)
            tab.menuItemView = new DefaultMenuItemView(this, text, iconId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        menuLayout.addView(tab.menuItemView.getView(), lp);
        tab.menuItemView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tabs.indexOf(tab);
                if (index == currentIndex) {
                    if (tab.fragment instanceof TabItemFragment)
                        ((TabItemFragment) tab.fragment).onTouchInTab();
                } else {
                    selectTab(index);
                }
            }
        });
        tabs.add(tab);

        fragment.setUserVisibleHint(false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.tab_content_layout, fragment, key)
                .hide(fragment)
                .commitNowAllowingStateLoss();
        refreshMenuNotify(tab);
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size() || index == currentIndex)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            Tab old = tabs.get(currentIndex);
            old.menuItemView.setChecked(false);
            ft.hide(old.fragment);
            onTabDetach(old.fragment);
        }
        currentIndex = index;
        Tab tab = tabs.get(index);
        tab.menuItemView.setChecked(true);
        ft.show(tab.fragment).commitNowAllowingStateLoss();
        // A fragment that was shown before resumes here; one shown for the first time builds its
        // views and resumes when it becomes visible.
        onTabAttach(tab.fragment);
        tab.fragment.setUserVisibleHint(true);
    }

    /** The tab whose key or fragment class is key, or -1. */
    public int indexOfTab(String key) {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab.key.equalsIgnoreCase(key) || tab.fragment.getClass().getName().equals(key))
                return i;
        }
        return -1;
    }

    protected void onTabAttach(Fragment fragment) {
        if (fragment instanceof com.quaviro.sled.fragment.BaseFragment)
            ((com.quaviro.sled.fragment.BaseFragment) fragment).onTabAttach();
    }

    protected void onTabDetach(Fragment fragment) {
        if (fragment instanceof com.quaviro.sled.fragment.BaseFragment)
            ((com.quaviro.sled.fragment.BaseFragment) fragment).onTabDetach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        if (currentIndex >= 0)
            onTabAttach(tabs.get(currentIndex).fragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentIndex >= 0)
            onTabDetach(tabs.get(currentIndex).fragment);
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void setTabVisibility(boolean visible) {
        menuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void refreshMenuNotify(Tab tab) {
        tab.menuItemView.setNotify(menuNotifies.get(tab.fragment.getClass().getName()));
    }

    protected void refreshMenuNotify() {
        for (Tab tab : tabs) {
            refreshMenuNotify(tab);
        }
    }

    public static void setMenuNotifyStatic(Class<?> fragmentClass, String notify) {
        setMenuNotifyStatic(fragmentClass.getName(), notify);
    }

    public static void setMenuNotifyStatic(String fragmentClassName, String notify) {
        menuNotifies.put(fragmentClassName, notify);
        updateTabBadge(null);
    }

    public static String getMenuNotifyStatic(Class<?> fragmentClass) {
        return menuNotifies.get(fragmentClass.getName());
    }

    /**
     * Repaints the menu items' notify texts (tabKey names the tab that changed; every tab is
     * repainted).
     */
    public static void updateTabBadge(String tabKey) {
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null)
                    instance.refreshMenuNotify();
            }
        });
    }

    /** How far a view over the tab content must stay above the bottom, to leave the menu bar free. */
    public static int getMaskViewMarginBottom() {
        if (instance == null || instance.menuLayout.getVisibility() != View.VISIBLE)
            return 0;
        return instance.menuLayout.getHeight();
    }

    /**
     * Icon, text and a notify bubble; the chosen tab is drawn in the theme colour.
     */
    protected static class DefaultMenuItemView implements IMenuItemView {
        protected View view;
        protected ImageView iconView;
        protected TextView textView;
        protected TextView notifyView;

        public DefaultMenuItemView(Context context, String text, int iconId) {
            view = View.inflate(context, R.layout.tab_menu_item, null);
            iconView = view.findViewById(R.id.tab_menu_icon);
            textView = view.findViewById(R.id.tab_menu_text);
            notifyView = view.findViewById(R.id.tab_menu_notify);
            textView.setText(text);
            if (iconId != 0)
                iconView.setImageResource(iconId);
            setChecked(false);
            setNotify(null);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void setChecked(boolean checked) {
            textView.setTextColor(checked ? ATCompileUtil.ATColor.COMMON_BG : 0xFF888888);
            iconView.setAlpha(checked ? 1f : 0.5f);
        }

        @Override
        public void setNotify(String notify) {
            notifyView.setText(notify);
            notifyView.setVisibility(TextUtils.isEmpty(notify) ? View.GONE : View.VISIBLE);
        }
    }
}
