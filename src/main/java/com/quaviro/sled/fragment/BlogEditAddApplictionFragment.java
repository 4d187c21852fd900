/*
 * Hosts two child fragments, one for mobile applications and one for PC, under a two-tab
 * IndicatorView. initViews builds the SelectAppTabAdapter. onViewCreated creates both children and
 * selects tab 0, and the index-changed listener swaps which child is shown in content_layout. Each
 * child is added on its first selection and afterwards only hidden or shown, so both keep their
 * state while the host lives. The back view delegates to onBackPressed, and destroying the
 * fragment hides the soft keyboard.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.blog.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class BlogEditAddApplictionFragment extends CMBaseFragment{
    protected View backView;
    protected IndicatorView tabsView;
    protected SelectAppTabAdapter tabAdapter;
    protected BlogEditAddPCApplictionFragment pcFragment;
    protected BlogEditAddMobileApplictionFragment mobileFragment;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_edit_add_appliction_fragment_layout,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both children must exist before onIndexChange(0), because the index-changed listener
        // hands them to the fragment transaction. tabAdapter itself was already created in
        // initViews.
        pcFragment = new BlogEditAddPCApplictionFragment();
        mobileFragment = new BlogEditAddMobileApplictionFragment();
        // onIndexChange reads tabTextViews.get(0), so the adapter's getView must already have
        // produced the first tab.
        tabAdapter.onIndexChange(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView =  findViewById(R.id.back_view);
        tabsView = (IndicatorView) findViewById(R.id.tabs_view);
        tabsView.setAdapter(tabAdapter = new SelectAppTabAdapter());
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
        tabsView.setOnIndexChangedListener(new IndicatorView.OnIndexChangedListener() {
            @Override
            public void onChanged(IndicatorView view, int index) {
                Fragment switchFragment;
                // Index 0 is the mobile tab, the first name in the adapter; every other index
                // selects the PC fragment.
                if(index == 0){
                    switchFragment = mobileFragment;
                }else{
                    switchFragment = pcFragment;
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The first visit adds the fragment and later visits only toggle visibility, so
                // each child keeps its state; on the first add the other fragment is hidden.
                if(switchFragment.isAdded()){
                    ft.hide(mobileFragment);
                    ft.hide(pcFragment);
                    ft.show(switchFragment);
                }else{
                    if(mobileFragment.isAdded()) ft.hide(mobileFragment);
                    if(pcFragment.isAdded()) ft.hide(pcFragment);
                    ft.add(R.id.content_layout,switchFragment);
                }
                ft.commitAllowingStateLoss();
            }
        });

    }
    /**
     * Builds each tab as a TextView and the indicator as a thin bar. Unselected tabs use
     * normalColor and the current tab uses white.
     */
    private class SelectAppTabAdapter extends IndicatorView.Adapter{
        final int normalColor = 0xFFA3C1E3;
        final int selectedColor = 0xFFFFFFFF;
        /**
         * Sizes are converted from dp when the adapter is constructed, which needs getActivity():
         * a 44 dp tab height and a 40 by 1 dp indicator line.
         */
        int tabsHeight = (int)UnitConverter.applyDimension(getActivity(),TypedValue.COMPLEX_UNIT_DIP, 44);
        int lineWidth = (int)UnitConverter.applyDimension(getActivity(),TypedValue.COMPLEX_UNIT_DIP, 40);
        int lineHeight = (int)UnitConverter.applyDimension(getActivity(),TypedValue.COMPLEX_UNIT_DIP, 1);
        List<String> tabNames = new ArrayList<>();
        final List<TextView> tabTextViews = new ArrayList<>();

        public SelectAppTabAdapter(){
            tabNames.clear();
            tabTextViews.clear();
            tabNames.add("手机端");
            tabNames.add("PC端");
        }

        /**
         * A null array throws, while an empty one leaves zero tabs. Cached TextViews are dropped
         * too, since getView rebuilds them after notifyDataSetChanged.
         */
        public void setTabNames(String ... names){
            if(names == null)
                throw new RuntimeException("names can not empty");
            tabNames.clear();
            tabTextViews.clear();
            for (int i = 0;i<names.length;i++){
                tabNames.add(names[i]);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabNames.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call makes a new TextView and appends it to
            // tabTextViews, which onIndexChange later recolors. Tabs are wrap-content wide with 15
            // dp side margins.
            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,tabsHeight);
            llp.leftMargin = llp.rightMargin = UnitConverter.dip2px(getContext(),15);
            tv.setLayoutParams(llp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(normalColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            tv.setText(tabNames.get(position));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndexChange(position);
                }
            });
            tabTextViews.add(tv);
            return tv;
        }
        /**
         * Resets every cached tab to normalColor, then colors the chosen tab and moves the
         * IndicatorView. position must be a valid index into tabTextViews.
         */
        public void onIndexChange(int position){
            for (TextView view : tabTextViews){
                view.setTextColor(normalColor);

            }
            tabTextViews.get(position).setTextColor(selectedColor);
            tabsView.setIndex(position);
        }

        @Override
        public View getIndicatorView() {
            // A full-width container as tall as the tabs, holding the line centered horizontally
            // and 7 dp above its bottom edge.
            RelativeLayout indicatorView = new RelativeLayout(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,tabsHeight);
            View view = new View(getActivity());
            view.setBackgroundColor(selectedColor);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lineWidth,lineHeight);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            rlp.bottomMargin = UnitConverter.dip2px(getContext(),7);
            indicatorView.addView(view,rlp);
            indicatorView.setLayoutParams(lp);
            return indicatorView;
        }
    }

}
