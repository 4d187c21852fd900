/*
 * Shows every favorited service in a draggable grid and lets the user remove favorites. loadData
 * queries ServiceModel, sorts the rows and binds them to the grid. It runs once when the view is
 * created and again whenever the content observer sees a ServiceModel change, so edits made
 * elsewhere appear without extra calls. Deleting an item unfavorites it locally, tells the server
 * on a background thread and reloads the grid at once. isEdit, the grid mode and the mode label
 * are kept in step by changeEditMode.
 */
package com.quaviro.sled.fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.DcServiceMarketDesktopGridView;
import com.quaviro.sled.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class DcServiceMarketDesktopForAllFragment extends TabItemFragment {
    protected TextView modeTextView;
    protected DcServiceMarketDesktopGridView serviceGridView;
    protected View backView;
    /**
     * Current edit state; written only by changeEditMode, so it matches the grid and the label.
     */
    protected boolean isEdit;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_service_market_desktop_for_all_fragment,null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid starts filled and in normal, non-edit mode.
        loadData();
        changeEditMode(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }


    @Override
    protected void initReceivers() {
        super.initReceivers();
        // The observer runs on the UI handler, so onChange and the reload it starts happen on that
        // handler's thread rather than on the thread that changed the data. notifyForDescendants
        // is true, so URIs beneath the ServiceModel URI also trigger it.
        Uri uri = ContentProvider.createUri(ServiceModel.class, null);
        registerContentObserver(uri, true, new ContentObserver(BaseApplication.uiHandler) {

            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        modeTextView = (TextView) findViewById(R.id.mode_text_view);
        serviceGridView = (DcServiceMarketDesktopGridView) findViewById(R.id.service_grid_view);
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

        modeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode between editing and normal.
                changeEditMode(!isEdit);
            }
        });

        serviceGridView.setOnListener(serviceGridView.new ServiceGridViewListener() {
            @Override
            protected void dragBegin(DragGridView.ItemMeta selectedMeta) {
                super.dragBegin(selectedMeta);
            }

            @Override
            protected void onItemDelete(final ServiceModel serviceModel) {
                // The local unfavorite happens first, on the calling thread, so the reload at the
                // end already leaves the item out while the server call runs without blocking the
                // UI.
                ServiceModel.unFavorite(serviceModel.getId());

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            //远端取消收藏
                            ModuleApiManager.getDiscoveryApi()
                                    .favoriteServiceRemote(serviceModel.getId(), false);
                        } catch (Exception e) {
                            // A failed server call is only printed; the local unfavorite stays in
                            // place.
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();

                loadData();
            }
        });
    }

    /**
     * Rows sort by localOrder ascending, then by orderNo ascending, then by newest modifiedTime.
     * For example, two items that both have localOrder 0 and orderNo 2 show the more recently
     * modified one first. The rows are copied into a List<Object>, the type handed to bindList.
     */
    protected void loadData(){
        List<Object> dataList = new ArrayList<Object>();
        List<ServiceModel> favList = ServiceModel.getDefaultQuery()
                .orderBy("localOrder asc,orderNo asc," +
                        "modifiedTime desc").execute();
        dataList.addAll(favList);
        serviceGridView.bindList(dataList);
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
}
