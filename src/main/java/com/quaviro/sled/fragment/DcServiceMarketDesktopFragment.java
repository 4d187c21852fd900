/*
 * Runs the service market desktop: a grid of favorited services, a list of further services
 * beneath it, and a search bar wired to DcServiceMarketDesktopSearchFragment. The grid and the
 * list are filled when the view is created and refilled whenever the ServiceModel content changes.
 * On each resume, a guide overlay is scheduled for a user who has not yet dismissed it, tracked
 * per user id in its own preferences file. A pause cancels the pending show and dismisses any
 * visible guide. Starting a drag switches to edit mode, and recommended favorites cannot be
 * deleted.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.TargetScrollToTopActivity;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.DcServiceMarketDesktopGridView;
import com.quaviro.sled.view.DragGridView;
import com.quaviro.sled.view.SearchBarCenterView;
import com.quaviro.sled.view.ServiceListItemView;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;

import java.util.List;

public class DcServiceMarketDesktopFragment extends TabItemFragment {
    protected TextView modeTextView;
    protected SearchBarCenterView searchBarView;
    protected DcServiceMarketDesktopGridView serviceGridView;
    protected ViewGroup moreListView;
    protected View moreListLayout;
    protected ViewGroup searchListView;
    protected View backView;
    protected boolean isEdit;
    protected View deskMainLayout;
    /**
     * Created on first use by getGuideSharedPreferences; read it through that method rather than
     * through the field.
     */
    protected SharedPreferences guideSharedPreferences;
    protected Guide guide;
    /**
     * Kept so that onFragmentPause can remove it if the delayed show has not run yet; it is
     * replaced with a new Runnable on each resume where the guide is still due.
     */
    protected Runnable showGuide = null;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_service_market_desktop_fragment,null);
        return rootView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Fills the grid and the more list, then starts in normal mode.
        serviceGridView.bindList();
        loadMoreList();
        changeEditMode(false);
    }

    protected SharedPreferences getGuideSharedPreferences(){
        if(guideSharedPreferences == null){
            guideSharedPreferences = CMBaseApplication.Instance.getSharedPreferences("ServiceMarketGuide", Context.MODE_PRIVATE);
        }
        return guideSharedPreferences;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        SharedPreferences sp = getGuideSharedPreferences();
        // The flag key is the logged-in user id with a default of false, so each user is offered
        // the guide until its onDismiss stores true for that id.
        if(!sp.getBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false)){
            showGuide = new Runnable() {
                @Override
                public void run() {
                    // guide is never set back to null, so this fragment instance builds and shows
                    // the overlay at most once, even across several resumes.
                    if(guide == null){
                        //新建组建
                        GuideBuilder builder = new GuideBuilder()
                                .setTargetView(getBaseActivity().rootView)
                                .setAlpha(150)
                                .setHighTargetCorner(20)
                                .setHighTargetPadding(10)
                                .setOverlayTarget(true)
                                .setOutsideTouchable(false);
                        builder.addComponent(new DcServiceMarketDesktopGuideComponent());

                        builder.setOnVisibilityChangedListener(
                                new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        //引导完毕
                                        SharedPreferences sp = getGuideSharedPreferences();
                                        // commit writes synchronously, so the flag is stored
                                        // before onDismiss returns.
                                        sp.edit()
                                                .putBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true)
                                                .commit();
                                    }
                                });
                        //创建并显示引导层
                        guide = builder.createGuide();
                        guide.setShouldCheckLocInWindow(false);
                        guide.show(getBaseActivity());
                    }

                }
            };

            // The show waits 500 ms after resume, and a pause within that time cancels it.
            rootView.postDelayed(showGuide, 500);
        }

        // Recomputed on every resume from the current SystemConfigModel setting and the more
        // list's visibility.
        setMoreListLayoutVisible();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Cancels a show still waiting on its delay and closes an overlay that is already on
        // screen.
        if(showGuide != null){
            rootView.removeCallbacks(showGuide);
        }
        if(guide != null){
            guide.dismiss();
        }
    }


    @Override
    protected void initReceivers() {
        super.initReceivers();
        Uri uri = ContentProvider.createUri(ServiceModel.class, null);
        // Any ServiceModel change rebinds the grid and reloads the more list on the UI handler's
        // thread. notifyForDescendants is true, so changes under that URI count too.
        registerContentObserver(uri, true, new ContentObserver(BaseApplication.uiHandler) {

            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                serviceGridView.bindList();
                loadMoreList();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        modeTextView = (TextView) findViewById(R.id.mode_text_view);
        searchBarView = (SearchBarCenterView) findViewById(R.id.search_bar_view);
        // The scan and voice buttons are hidden, leaving the bar with only its search entry.
        searchBarView.setScanVisible(false);
        searchBarView.setVoiceVisible(false);
        deskMainLayout = findViewById(R.id.desk_main_layout);
        searchListView = (ViewGroup) findViewById(R.id.search_list_view);
        serviceGridView = (DcServiceMarketDesktopGridView) findViewById(R.id.service_grid_view);
        moreListLayout = findViewById(R.id.more_list_layout);
        moreListView = (ViewGroup) findViewById(R.id.more_list_view);
        searchBarView.setHint(getString2(R.string.search_app));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        TargetScrollToTopActivity.initWithSearchBar(getBaseActivity(),
                DcServiceMarketDesktopSearchFragment.class, searchBarView);

        modeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditMode(!isEdit);
            }
        });

        serviceGridView.setOnListener(serviceGridView.new ServiceGridViewListener() {
            @Override
            protected void dragBegin(DragGridView.ItemMeta selectedMeta) {
                super.dragBegin(selectedMeta);
                // Starting a drag also switches the fragment into edit mode, so dragging is a
                // second way into editing besides the mode label.
                changeEditMode(true);
            }

            @Override
            protected void onItemDelete(final ServiceModel serviceModel) {
                // Services with recommend equal to 1 stay favorited: a short toast explains why,
                // and nothing changes locally or remotely.
                if (serviceModel.getRecommend() == 1){
                    BaseApplication.Instance.postToast(
                            R.string.recommend_collect_service_not_removed,
                            Toast.LENGTH_SHORT);
                    return;
                }

                // Unfavorites locally first, so the rebind at the end already leaves the item out.
                // The server call runs on its own thread, and a failure there is only printed.
                ServiceModel.unFavorite(serviceModel.getId());

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            //远端取消收藏
                            ModuleApiManager.getDiscoveryApi()
                                    .favoriteServiceRemote(serviceModel.getId(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();

                serviceGridView.bindList();
            }
        });
    }

    /**
     * An empty result hides the list with GONE; otherwise the list is rebuilt and shown. The outer
     * layout is rechecked afterwards because its visibility depends on the list's.
     */
    protected void loadMoreList(){
        List<ServiceModel> list = ServiceModel.getMoreListQuery().execute();
        if(list.isEmpty()){
            moreListView.setVisibility(View.GONE);
        }
        else {
            fillViewsToLinearLayout(list, moreListView);
            moreListView.setVisibility(View.VISIBLE);
        }
        setMoreListLayoutVisible();
    }

    /**
     * An empty result only clears the list; a non-empty one is rebuilt by fillViewsToLinearLayout,
     * which clears the list as well.
     */
    protected void loadSearchList(String searchKey){
        List<ServiceModel> list = ServiceModel.search(searchKey);
        if(list.isEmpty()){
            searchListView.removeAllViews();
        }
        else {
            fillViewsToLinearLayout(list, searchListView);
        }
    }

    /**
     * Clears parentView, then adds one ServiceListItemView per service with a divider between
     * neighbours and none after the last. Three services give five children: item, divider, item,
     * divider, item.
     */
    protected void fillViewsToLinearLayout(List<ServiceModel> serviceList, ViewGroup parentView){
        parentView.removeAllViews();
        int len = serviceList.size();
        for(int i = 0; i < len; i++){
            ServiceModel serviceModel = serviceList.get(i);
            ServiceListItemView serviceListItemView = new ServiceListItemView(getBaseActivity());
            serviceListItemView.setModel(serviceModel);
            parentView.addView(serviceListItemView);
            if(i != len - 1){
                View splitView = new View(getBaseActivity());
                splitView.setBackgroundColor(getResources2().getColor(R.color.split_line_color));
                // Each divider is one pixel high and full width, inset 10 dp from the left after
                // conversion to pixels for the current screen.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llp.leftMargin = UnitConverter.dip2px(getBaseActivity(), 10);
                parentView.addView(splitView, llp);
            }
        }
    }

    /**
     * Pushes the mode to the grid and the label. While editing the label reads complete; otherwise
     * it is preset to manage and hidden with INVISIBLE, which keeps its space in the layout.
     */
    protected void changeEditMode(boolean isEdit){
        this.isEdit = isEdit;
        serviceGridView.changeEditMode(isEdit);
        if(isEdit){
            modeTextView.setVisibility(View.VISIBLE);
            modeTextView.setText(getString2(R.string.complete));
        }
        else{
            modeTextView.setVisibility(View.INVISIBLE);
            modeTextView.setText(getString2(R.string.manage));
        }
    }

    /**
     * The outer section shows only when the app-recommend setting is on and the more list itself
     * is visible; for example, with the setting on but an empty list it becomes GONE.
     */
    protected void setMoreListLayoutVisible(){
        boolean isVisible = SystemConfigModel.isShowAppRecommend()
                && moreListView.getVisibility() == View.VISIBLE;
        moreListLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
