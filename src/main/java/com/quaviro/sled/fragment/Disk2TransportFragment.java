/*
 * Hosts two pages, a download list and an upload list, under a two-tab header whose highlighted
 * label and indicator follow the pager. initViews builds the tab views through an IndicatorView
 * adapter, which collects each tab's TextView into tabTextViews. Tab clicks move both the
 * indicator and the pager, and page changes move the indicator and recolour the labels. The pages
 * come from a fixed array fed to a FragmentPagerAdapter, so tab position and page index match.
 * Shortly after setup the pager jumps to the page named by the intent's "index" extra, and the
 * back view leaves through onBackPressed.
 */
package com.quaviro.sled.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Disk2TransportFragment extends CMBaseFragment {

    protected IndicatorView tabsView;
    /**
     * Filled by the tab adapter's getView, one entry per created tab, and indexed by page position
     * when recolouring. It is cleared first in initViews so repeated setup does not stack stale
     * entries.
     */
    protected List<TextView> tabTextViews = new ArrayList<>();
    protected ViewPager viewPager;
    protected Fragment[] fragmentList;
    protected View backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disk2_transport_fragment, null);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        tabsView = (IndicatorView) findViewById(R.id.tabs_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabTextViews.clear();
        tabsView.setAdapter(new IndicatorView.Adapter() {
            // A tab height of 44 dip and an indicator line height of 2 dip, converted to pixels
            // once when the adapter is created.
            int tabsHeight = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 44);
            int lineHeight = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 2);

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(Color.WHITE);
                // One params object, MATCH_PARENT width by tab height with weight 1, is shared by
                // the container and the label.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabsHeight);
                llp.weight = 1;
                linearLayout.setLayoutParams(llp);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(llp);
                tv.setGravity(Gravity.CENTER);
                Resources resource = getActivity().getResources();
                tv.setTextColor(0xFF808080);
                tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, resource
                        .getDimensionPixelSize(R.dimen.li_name_size));
                // Positions 0 and 1 label the download and upload tabs, in the same order as
                // fragmentList. Any other position leaves the label empty, though getCount only
                // reports two tabs.
                switch (position) {
                    case 0:
                        tv.setText(getString2(R.string.download_list));
                        break;
                    case 1:
                        tv.setText(getString2(R.string.upload_list));
                        break;
                }
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Moves the indicator at once and scrolls the pager smoothly;
                        // onPageSelected then recolours the labels.
                        tabsView.setIndex(position);
                        viewPager.setCurrentItem(position, true);
                    }
                });
                linearLayout.addView(tv, llp);

                View view = new View(getActivity());
                // A blank strip under the label, the same height as the indicator bar.
                linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));

                tabTextViews.add(tv);

                return linearLayout;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public View getIndicatorView() {
                // A full-height frame whose only child is a bar of line height in
                // R.color.common_bg, pinned to the bottom and centred horizontally.
                RelativeLayout indicatorView = new RelativeLayout(getActivity());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, tabsHeight);
                View view = new View(getActivity());
                view.setBackgroundColor(getResources2().getColor(
                        R.color.common_bg));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                        RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.TRUE);
                indicatorView.addView(view, rlp);
                indicatorView.setLayoutParams(lp);
                return indicatorView;
            }
        });
        // Starts with the first tab highlighted. This relies on setAdapter having already built
        // the tab views, since tabTextViews is only filled in getView.
        tabTextViews.get(0).setTextColor(getResources2().getColor(R.color.common_bg));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabsView.setIndex(position);
                // Every label is first reset to grey 0xFF808080 and then the selected one is
                // coloured, so exactly one label is highlighted.
                for (TextView textView : tabTextViews) {
                    textView.setTextColor(0xFF808080);
                }
                tabTextViews.get(position).setTextColor(getResources2().getColor(R.color.common_bg));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fragmentList = new Fragment[] { new Disk2DownloadListFragment(), new Disk2UploadListFragment() };

        // getItem returns the prebuilt instances, so each position always maps to the same
        // fragment object for this adapter.
        viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList[position];
            }

            @Override
            public int getCount() {
                return fragmentList.length;
            }
        });
        // Deferred 20 ms after setup. An index of 0 or a missing extra keeps the default first
        // page, while a positive index such as 1 switches to the upload list without smooth
        // scrolling.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = getIntent().getIntExtra("index", 0);
                if (index > 0) {
                    viewPager.setCurrentItem(index);
                }
            }
        }, 20);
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
    }
}
