/*
 * Hosts three swipeable pages (to-do, the user's own items and completed items) under a tab strip
 * whose indicator bar and highlighted label follow the ViewPager. The pager adapter builds each
 * page lazily and caches it in listViews, so the same instance is re-added whenever the pager
 * instantiates that position again. The first page is a container that receives a child
 * TWTodoListFragment after its first layout; the other two are refresh lists that
 * tryLoadCurrentView loads on demand, recording each in loadedMap. Any of the five teamwork
 * broadcasts empties loadedMap, so the current list reloads at once and each other list reloads
 * when next selected.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.IndicatorView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.TWDidListView;
import com.quaviro.sled.view.TWSelfListView;
import com.quaviro.sled.view.TWTodoListView;

import java.util.ArrayList;
import java.util.List;

public class TWMainFragment extends CMBaseFragment {
    protected View backView;
    protected View searchView;
    protected IndicatorView tabsView;
    protected ViewPager listViewPager;
    protected TWTodoListView todoListView;
    protected TWSelfListView selfListView;
    protected TWDidListView didListView;
    /**
     * Labels collected from the tab adapter's getView and recolored on page change; cleared in
     * initViews before the adapter is set, and the first tab's label is read from it right after
     * setAdapter.
     */
    protected List<TextView> tabTextViews = new ArrayList<TextView>();
    /**
     * Page views cached by pager position: 0 is the to-do container, 1 the self list and 2 the did
     * list; the pager's getCount is this array's length.
     */
    protected View[] listViews = new View[3];
    
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tw_main_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Create, save-draft, delete-draft, submit-next and read broadcasts all have the same
        // effect here: every loaded list is marked stale.
        IntentFilter intentFilter = new IntentFilter(TeamWorkUtil.CREATE_ACTION);
        intentFilter.addAction(TeamWorkUtil.SAVE_DRAFT_ACTION);
        intentFilter.addAction(TeamWorkUtil.DELETE_DRAFT_ACTION);
        intentFilter.addAction(TeamWorkUtil.SUBMIT_NEXT_ACTION);
        intentFilter.addAction(TeamWorkUtil.READED_ACTION);
        registerReceiver(dataChangedReceiver, intentFilter);
    }
    
    /**
     * Used as a set of the refresh lists already loaded; tryLoadCurrentView checks it so each page
     * loads once until a broadcast clears it.
     */
    protected List<View> loadedMap = new ArrayList<View>();
    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(rootView == null)
                return;
            // Clearing before the load forces the visible list to reload now, and every other list
            // to reload the next time it is selected.
            loadedMap.clear();
            tryLoadCurrentView();
        }
    };
    
    protected String deleteTodoId;
    protected int deleteTodoType;
    @Override
    public void onDestroy() {
        // Paired with the registration in onViewCreated.
        unregisterReceiver(dataChangedReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        searchView = findViewById(R.id.search_view);
        tabsView = (IndicatorView) findViewById(R.id.tabs_view);
        listViewPager = (ViewPager) findViewById(R.id.list_viewpager);
        tabTextViews.clear();
        
        tabsView.setAdapter(new IndicatorView.Adapter() {
            // Pixel sizes computed once when the adapter is created from 44 dp (tab height), 40 dp
            // (indicator width) and 3 dp (indicator thickness), truncated to int.
            int tabsHeight = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 44);
            int lineWidth = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 40);
            int lineHeight = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 3);
            @Override
            public int getCount() {
                // Fixed at three to match the pager's three pages.
                return 3;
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
                // Each tab is a vertical column: the centered label with weight 1, then a blank
                // strip lineHeight tall beneath it, the same thickness as the indicator bar.
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabsHeight);
                llp.weight = 1;
                linearLayout.setLayoutParams(llp);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(llp);
                tv.setGravity(Gravity.CENTER);
                Resources resource = getActivity().getResources();
                tv.setTextColor(resource.getColor(R.color.li_name_color));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimensionPixelSize(R.dimen.li_name_size));
                // Label order matches the pager's page order, so a tab's position is also its page
                // index.
                switch(position) {
                case 0:
                    tv.setText(UITools.getLocaleTextResource(R.string.gtasks));
                    break;
                case 1:
                    tv.setText(UITools.getLocaleTextResource(R.string.mine));
                    break;
                case 2: 
                    tv.setText(UITools.getLocaleTextResource(R.string.have_do));
                    break;
                }
                // Tapping a label moves the indicator and scrolls the pager; onPageSelected then
                // recolors the labels and loads the page.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabsView.setIndex(position);
                        listViewPager.setCurrentItem(position, true);
                    }
                });
                linearLayout.addView(tv, llp);
                View view = new View(getActivity());
                linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
                tabTextViews.add(tv);
                return linearLayout;
            }
            
            @Override
            public View getIndicatorView() {
                // The indicator is a full-width overlay as tall as a tab, with a lineWidth by
                // lineHeight bar centered along its bottom in the highlight color.
                RelativeLayout indicatorView = new RelativeLayout(getActivity());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsHeight);
                View view = new View(getActivity());
                view.setBackgroundColor(getResources().getColor(R.color.common_bg));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                indicatorView.addView(view, rlp);
                indicatorView.setLayoutParams(lp);
                return indicatorView;
            }
        });
        // The first tab starts highlighted here because onPageSelected is not called for the
        // pager's initial page, and the listener is only attached afterwards.
        tabTextViews.get(0).setTextColor(getResources2().getColor(R.color.common_bg));
        listViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabsView.setIndex(position);
                // Every label returns to dark grey before the selected one takes the same color
                // the indicator bar uses.
                for(TextView childView : tabTextViews) {
                    childView.setTextColor(0xff333333);
                }
                tabTextViews.get(position).setTextColor(getResources2().getColor(R.color.common_bg));
                // Loading is tied to selection, so pages 1 and 2 fetch nothing until they are
                // first shown.
                tryLoadCurrentView();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        listViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return listViews.length;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page built earlier is reused: destroyItem only detaches it from the container,
                // and the same instance with its loaded rows is added back here.
                View view = listViews[position];
                if(view == null) {
                    switch(position) {
                        case 0:
                            view = createTodoList();
                            break;
                        case 1:
                            view = createSelfList();
                            break;
                        case 2:
                            view = createDidList();
                            break;
                    }
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    listViews[position] = view;
                }
                container.addView(view);
                return view;
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages act as their own keys, since instantiateItem returns the view itself.
                return view == object;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }
        });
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
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Although bound as searchView, this control starts TWCreateFragment inside a
                // NormalFragmentActivity.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), TWCreateFragment.class);
                startActivity(intent);
            }
        });
    }

    protected void tryLoadCurrentView() {
        // the first tab hosts a fragment rather than a refreshable list
        if(listViewPager.getCurrentItem() == 0)
            return;
        // The cast holds for pages 1 and 2, which are refresh list views; a null entry means that
        // page has not been built yet, and it is skipped without being marked as loaded.
        PageRefreshListView listView = (PageRefreshListView) listViews[listViewPager.getCurrentItem()];
        if(listView == null)
            return;
        // Marked before loading, so a later broadcast-free reselect of the same page does not
        // start a second load.
        if(!loadedMap.contains(listView)) {
            loadedMap.add(listView);
            listView.loadData();
        }
    }
    
    protected View createTodoList() {
        // The container takes the web_view id so the child fragment transaction can find it by
        // that id.
        final FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(R.id.web_view);
        
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the child fragment is added only once; waiting
                // for a layout pass means the container is already attached under this fragment's
                // view when replace looks up R.id.web_view.
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The hosting activity's unread task id list is handed to the to-do fragment; it
                // is null when the intent has no such extra.
                List<String> unReadTaskIdList = getIntent().getStringArrayListExtra("unReadTaskIdList");
                TWTodoListFragment fragment = new TWTodoListFragment();
                fragment.setUnReadTaskIdList(unReadTaskIdList);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.web_view, fragment);
                // commitAllowingStateLoss lets the commit go through even if this layout pass
                // comes after the state was saved, at the cost of the transaction possibly not
                // being restored.
                ft.commitAllowingStateLoss();
            }
        });
        
        return frameLayout;
    }
    
    /**
     * The self and did lists are also kept in fields, and they load only through
     * tryLoadCurrentView.
     */
    protected View createSelfList() {
        selfListView = new TWSelfListView(getActivity());
        return selfListView;
    }
    
    protected View createDidList() {
        didListView = new TWDidListView(getActivity());
        return didListView;
    }

}
