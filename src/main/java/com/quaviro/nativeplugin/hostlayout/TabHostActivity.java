/*
 * Hosts several fragments in a ViewPager with a row of text tabs, built from the "tabs" intent
 * extra. onCreate inflates the layout and calls initTabs. initTabs builds fragmentList through
 * EngineFragmentFactory and then sets up the pager adapter and the tab menu, which both read that
 * list. Selecting a page or clicking a tab recolors the tabs, red for the current one and black
 * for the rest. Results of requests the activity started itself are forwarded to the fragment
 * currently shown.
 */
package com.quaviro.nativeplugin.hostlayout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以Tab切换多个Fragment的宿主Activity
 */
public class TabHostActivity extends FragmentActivity {

    protected ViewGroup menuLayout;
    protected ViewPager viewPager;
    protected FragmentPagerAdapter adapter;
    /**
     * The list order is both the page order and the tab order, and tab clicks find their page with
     * indexOf.
     */
    protected List<TabFragmentEntity> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status bar color needs API 21 and the flag that lets the window draw the
        // system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window   = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x40000000);
        }
        setContentView(R.layout.tab_host_activity);
        viewPager   = findViewById(R.id.view_pager);
        menuLayout  = findViewById(R.id.menu_layout);
        // initTabs uses viewPager and menuLayout, so it runs only after both are found.
        initTabs();
    }

    protected void initTabs() {
        // Clearing first keeps a repeated call from appending more entries to fragmentList.
        fragmentList.clear();
        // Each map supplies tabKey, tabText and the EntryInfo from which the engine fragment for
        // that tab is created.
        ArrayList<Map<String, Object>> tabs = (ArrayList) getIntent().getSerializableExtra("tabs");
        for (Map<String, Object> tab: tabs) {
            String key = (String) tab.get("tabKey");
            String tabText = (String) tab.get("tabText");
            EntryInfo entryInfo = (EntryInfo) tab.get("entryInfo");
            fragmentList.add(
                new TabFragmentEntity(
                        key,
                        tabText,
                        (Fragment) EngineFragmentFactory.getInstance().create(entryInfo)
                )
            );
        }
        // 初始化ViewPager
        initViewPager();
        // 初始化TabMenu
        initTabMenus();
    }

    protected void initViewPager() {
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // The adapter is kept in a field because onActivityResult uses its item ids to rebuild the
        // shown fragment's tag.
        viewPager.setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position).getFragment();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Swiping changes the page without a tab click, so the tabs are recolored here as
                // well.
                resetMenuState();
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void initTabMenus() {
        // A width of 0 with weight 1 and a height of -1 (match parent) gives each tab an equal
        // share of the row.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -1);
        llp.weight = 1;
        for (TabFragmentEntity tabFragmentEntity: fragmentList) {
            View itemView = this.getLayoutInflater().inflate(R.layout.tab_host_menu_item, null);
            TextView textView = itemView.findViewById(R.id.text_view);
            textView.setText(tabFragmentEntity.getName());
            menuLayout.addView(itemView, llp);

            // 设置事件监听
            itemView.setOnClickListener(view -> {
                // The page index is looked up at click time, so it follows the entity's current
                // place in fragmentList.
                int pos = fragmentList.indexOf(tabFragmentEntity);
                viewPager.setCurrentItem(pos);
                resetMenuState();
            });
            tabFragmentEntity.setMenuView(itemView);
        }
        // Colors the initial selection, which is the pager's current item (position 0 on a fresh
        // pager).
        resetMenuState();
    }

    protected void resetMenuState() {
        // Needs a non-empty fragmentList and a menuView on every entry, so it must run only after
        // initTabMenus has attached the views.
        TabFragmentEntity current = fragmentList.get(viewPager.getCurrentItem());
        for (TabFragmentEntity tabFragmentEntity: fragmentList) {
            TextView textView = tabFragmentEntity.menuView.findViewById(R.id.text_view);
            // 选中 红色
            if (tabFragmentEntity == current) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests a fragment started itself carry a code above 16 bits and were already delivered
        // by super.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // item id, and getItemId defaults to the position. For example, page 2 gives a tag ending
        // in ":2".
        int position = viewPager.getCurrentItem();
        Fragment shown = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + adapter.getItemId(position));
        if (shown == null) {
            // Before the adapter has added the fragment, the tag lookup finds nothing, so the
            // entity's own fragment instance receives the result.
            shown = fragmentList.get(position).fragment;
        }
        shown.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pairs a tab's key and label with its fragment, and with its tab view once initTabMenus has
     * run.
     */
    protected class TabFragmentEntity {

        protected String key;
        protected String name;
        protected Fragment fragment;
        protected View menuView;

        public TabFragmentEntity(String key, String name, Fragment fragment) {
            this.key = key;
            this.name = name;
            this.fragment = fragment;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public View getMenuView() {
            return menuView;
        }

        public void setMenuView(View menuView) {
            this.menuView = menuView;
        }
    }
}
