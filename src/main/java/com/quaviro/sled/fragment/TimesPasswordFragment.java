/*
 * A password screen with two tabs: change password and reset password. The intent flag
 * is_first_forward chooses the starting tab: when it is true the reset page opens first, otherwise
 * the change page. The tabs are built from the ViewPager, and each tab takes its title from the
 * adapter.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.activity.ForgetPasswordFragment;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.utils.SimpleFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class TimesPasswordFragment extends CMBaseFragment implements View.OnClickListener {

    private static final int PASSWORD_TYPE_CHANGE = 0;  //修改密码
    private static final int PASSWORD_TYPE_RESET = 1;  //重置密码

    /**
     * Also used as the ViewPager page index, so 0 and 1 must match the order in which pages are
     * added in setupViewPager.
     */
    private int mType = PASSWORD_TYPE_CHANGE ;

    private TabLayout mTabs;
    private ViewPager mViewpager;

    private SimpleFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as false, so the change-password page opens.
        boolean isFirstForward = getIntent().getBooleanExtra("is_first_forward", false);
        mType = isFirstForward ? PASSWORD_TYPE_RESET : PASSWORD_TYPE_CHANGE;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_times_password,container,false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTabs = (TabLayout) findViewById(R.id.fragment_times_password_tabs);
        mViewpager = (ViewPager) findViewById(R.id.fragment_times_password_viewpager);

        // The adapter and starting page are set only when the layout contains the pager.
        if(mViewpager!=null){
            setupViewPager();

            mViewpager.setAdapter(mAdapter);
            mViewpager.setCurrentItem(mType);
            // A limit of 2 covers both pages, so neither fragment is destroyed when the user swaps
            // tabs.
            mViewpager.setOffscreenPageLimit(2);
        }
        // Builds one tab for each adapter page, titled from the strings passed to addFragment.
        mTabs.setupWithViewPager(mViewpager);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.back_img == id) {
            finish();
        }
    }

    private void setupViewPager() {
        // The order matters: index 0 is change, index 1 is reset, which matches the PASSWORD_TYPE
        // constants.
        mAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new ChangePwdFragment(), "修改密码");
        mAdapter.addFragment(new ForgetPasswordFragment(), "重置密码");
    }
}
