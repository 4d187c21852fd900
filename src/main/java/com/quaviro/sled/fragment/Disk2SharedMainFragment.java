package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The disk's shares: "my shares" and "shared with me", each a tab of its own, as far as the user's
 * share rights (the cached ClientMenuShareModel) allow; with no rights cached, both tabs show.
 */
public class Disk2SharedMainFragment extends CMBaseFragment {
    protected View backView;
    protected final List<TextView> tabViews = new ArrayList<>();
    protected final List<Fragment> fragments = new ArrayList<>();
    protected ViewPager viewPager;

    /** The share rights last fetched for the logged-in user; null when none were stored or reading fails. */
    public static ClientMenuShareModel loadClientMenuShareModelCache() {
        try {
            return (ClientMenuShareModel) SharedPreferencesManager.readCompositeObject(BaseApplication.Instance, "ClientMenuShareModel", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveClientMenuShareModelCache(ClientMenuShareModel data) {
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance, "ClientMenuShareModel", ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), data);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_shared_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TextView byMeView = (TextView) findViewById(R.id.shared_by_me_tab_view);
        TextView toMeView = (TextView) findViewById(R.id.shared_to_me_tab_view);

        ClientMenuShareModel rights = loadClientMenuShareModelCache();
        tabViews.clear();
        fragments.clear();
        if (rights == null || rights.isMyShareAble()) {
            tabViews.add(byMeView);
            fragments.add(new Disk2SharedByMeFragment());
        } else {
            byMeView.setVisibility(View.GONE);
        }
        if (rights == null || rights.isShareToMeAble()) {
            tabViews.add(toMeView);
            fragments.add(new Disk2SharedToMeFragment());
        } else {
            toMeView.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        selectTab(0);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < tabViews.size(); i++) {
            final int position = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, true);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    protected void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++)
            tabViews.get(i).setSelected(i == position);
    }
}
