package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quaviro.sled.action.OnEditModeEventListener;
import com.quaviro.sled.action.OnEditModeListener;
import com.quaviro.sled.dao.ServerOrderComparator;
import com.quaviro.sled.home.R;
import com.quaviro.sled.model.ServiceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanvevan.ui.LineGridView;

/**
 * Shows one titled category of service models in a grid. Its children are looked up in
 * onFinishInflate, so it must come from a layout holding the title and grid ids; until inflation
 * finishes, every setter only stores its value.
 */
public class CategoryModelItemView extends LinearLayout implements
        OnEditModeEventListener {
    private static final String TAG = "CategoryModelItemView";
    private List<ServiceModel> mData;
    private List<ServiceModel> mFilterData;
    private String mTitleText;

    private TextView mTitleTV;
    private LineGridView mGridView;

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnEditModeListener<ServiceModel> mEditModeListener;
    private AppAdapter mAdapter;

    @RequiresApi(api = 11)
    public CategoryModelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CategoryModelItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryModelItemView(Context context) {
        super(context);
    }

    /**
     * Listeners, filter list and title set before inflation are applied here, because the grid and
     * adapter don't exist before this point.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleTV = (TextView) findViewById(R.id.app_category_model_itemview_title);
        mGridView = (LineGridView) findViewById(R.id.app_category_model_itemview_grid);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        // A long press on any item only asks the edit-mode listener to start editing, and
        // returning true consumes the press so no click follows it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(mEditModeListener != null)
                    mEditModeListener.onStartEditMode();
                return true;
            }
        });

        // The adapter is built here, so setData calls made before inflation leave the stored list
        // unused until setData is called again.
        mAdapter = new AppAdapter(false, true, 1);
        mAdapter.setEditModeListener(mEditModeListener);
        mAdapter.setOppositeData(mFilterData);
        mGridView.setAdapter(mAdapter);

        if(!TextUtils.isEmpty(mTitleText)) {
            mTitleTV.setText(mTitleText);
        }
    }

    public void setTtitle(String title){
        mTitleText = title;
        if(mTitleTV != null)
            mTitleTV.setText(mTitleText);
    }

    /**
     * Sorts the caller's list in place with ServerOrderComparator, so the caller sees the new
     * order too. A null list skips the sort and is still handed to the adapter.
     */
    public void setData(List<ServiceModel> data){
        mData = data;

        if(mData != null)
            Collections.sort(mData, new ServerOrderComparator());

        if(mAdapter != null){
            mAdapter.setData(mData);
        }
    }

    /**
     * Hides the whole view when the adapter holds no items, so an empty category takes no space;
     * it does nothing before inflation.
     */
    public void reflesh(){
        if(mAdapter != null){
            List<ServiceModel> models = mAdapter.getData();
            mAdapter.notifyDataSetChanged();
            this.setVisibility(models == null || models.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void setFilterData(List<ServiceModel> data){
        mFilterData = data;
        if(mAdapter != null)
            mAdapter.setOppositeData(mFilterData);
    }

    public void setEditModeListener(OnEditModeListener<ServiceModel> listener){
        mEditModeListener = listener;
        if(mAdapter != null)
            mAdapter.setEditModeListener(mEditModeListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mOnItemClickListener = listener;
        if(mGridView != null)
            mGridView.setOnItemClickListener(mOnItemClickListener);
    }

    // No item is matched against the filter list, so every item is kept
    private List<ServiceModel> filter(List<ServiceModel> datas) {
        if(mFilterData == null || mFilterData.isEmpty() || datas == null || datas.isEmpty())
            return datas;

        List<ServiceModel> result = new ArrayList<>();
        for (ServiceModel d : datas) {
            boolean isExist = false;
            if(!isExist)
                result.add(d);
        }

        return result;
    }

    /**
     * Edit-mode calls are passed on to the adapter; before inflation they are ignored and
     * isEditingMode reports false.
     */
    @Override
    public void onStartEditMode() {
        if(mAdapter == null)return;
        mAdapter.onStartEditMode();
    }

    @Override
    public void onFinishEditMode() {
        if(mAdapter == null)return;
        mAdapter.onFinishEditMode();
    }

    @Override
    public boolean isEditingMode() {
        if(mAdapter == null)return false;
        return mAdapter.isEditingMode();
    }
}
