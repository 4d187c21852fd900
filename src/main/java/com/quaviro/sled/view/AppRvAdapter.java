/*
 * Shows ServiceModel items as cells of a four-column grid, optionally paged: each adapter shows
 * page mPage of MAX_COUNT items. setData and setOppositeData each rebuild mData from the raw list,
 * leaving out every item whose id is in the opposite list. getItemCount pads the count to fill the
 * last row and sets mFillingViewCount, which onBindViewHolder then reads. When mIsShowAdd is set,
 * the first padding cell becomes an entry that opens more items. onStartEditMode and
 * onFinishEditMode toggle a per-item badge; getDirection decides whether a badge click goes to the
 * listener's onAdd or onRemove.
 */
package com.quaviro.sled.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.action.OnEditModeEventListener;
import com.quaviro.sled.action.OnEditModeListener;
import com.quaviro.sled.home.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppRvAdapter extends RecyclerView.Adapter<AppRvAdapter.GridViewHolder> implements OnEditModeEventListener{
	public static final int DIRECTION_ADD = 0;
	public static final int DIRECTION_DEL = 1;
	private OnItemClickListener mItemClickListener;
    private static final String TAG = "AppAdapter";
	/**
	 * Cells per row; used only for the padding calculation.
	 */
	private static final int mNumColumns = 4;
	/**
	 * Static, so setMaxCount on any instance changes the page size of every AppRvAdapter; 0
	 * disables paging.
	 */
	private static int MAX_COUNT = 0; //每页数量
	private List<ServiceModel> mRawData;	//全部数据
	private List<ServiceModel> mOppositeData;	//相对数据，用于做加、减比较
	private List<ServiceModel> mData;
	private OnEditModeListener<ServiceModel> mEditModeListener;
	private int mPage = 0;
	private boolean mIsShowAdd = false;
	private boolean mEditEnable = false;
	private boolean isEditModel = false;
	/**
	 * Set as a side effect of getItemCount and read by onBindViewHolder.
	 */
	private int mFillingViewCount = 0;
	/**
	 * Reverses the result of getDirection for DIRECTION_DEL.
	 */
	private int mDirection = DIRECTION_ADD;
	
	
	public AppRvAdapter (int mPage){
		this.mPage = mPage;
	}
	
	public AppRvAdapter (int mPage, boolean mIsShowAdd){
		this.mPage = mPage;
		this.mIsShowAdd = mIsShowAdd;
	}
	
	public AppRvAdapter (boolean mIsShowAdd, boolean mEditEnable, int mDirection){
		this.mIsShowAdd = mIsShowAdd;
		this.mEditEnable = mEditEnable;
		this.mDirection = mDirection;
	}
	
	public void setMaxCount(int count){
		MAX_COUNT = count;
	}
	
	public void setData(List<ServiceModel> list){
		//filter list and set mRawData.
		mRawData = list;
		filterData();
	}
	
	/**
	 * Returns the filtered list itself, creating an empty one if needed; filterData clears and
	 * refills this same list.
	 */
	public List<ServiceModel> getData(){
		if(mData == null)
			mData = new ArrayList<ServiceModel>();
		return mData;
	}
	
	public void setOppositeData(List<ServiceModel> data){
		//mData holds the mRawData items whose id does not exist in data.
		this.mOppositeData = data;
		filterData();
	}

	/**
	 * Example: raw ids A, B, C with opposite ids B give mData A, C. The matching is a nested scan,
	 * so the cost grows with raw size times opposite size.
	 */
	private void filterData(){
		Log.i(TAG, "#filterData mData = " + mData);
		if(mData == null)
			mData = new ArrayList<ServiceModel>();
		else
			mData.clear();
		Log.i(TAG, "#filterData rawData.sie = " + (mRawData == null ? null : mRawData.size()) + " and oppo.sie = " + (mOppositeData == null ? null : mOppositeData.size()));
		// With no raw data, mData is left empty and no change is notified.
		if(mRawData == null)
			return;
		if(mOppositeData == null || mOppositeData.isEmpty()){
			if(mRawData != null)
				mData.addAll(mRawData);
			notifyDataSetChanged();

		}else{
			for(ServiceModel data : mRawData){
				boolean isExsit = false;
				for(ServiceModel oppData : mOppositeData){
					if(oppData.getId().equals(data.getId())){
						isExsit = true;
						break;
					}
				}
				if (!isExsit)
					mData.add(data);
			}
			notifyDataSetChanged();
			
			Log.i(TAG, "#filterData mData.sie = " + (mData != null ? mData.size() : null));
			if(mData == null)
				return;
			int index = 0;
			for (ServiceModel data : mData){
				Log.i(TAG, "#filterData mData[" + index + "] = " + data.getName());
				index ++;
			}
		}
		
	}
	
	public List<ServiceModel> getOppositeData(){
		return mOppositeData;
	}
	
	/**
	 * isExist is true when the model's id is not found in mOppositeData, or when the model or that
	 * list is null. With DIRECTION_ADD the result is true only for an id found there; with
	 * DIRECTION_DEL it is true otherwise.
	 */
	private boolean getDirection(ServiceModel serviceModel){
		boolean isExist = true;
		if(serviceModel == null || mOppositeData == null){
			isExist = true;
		}else{
			for(ServiceModel oppData : mOppositeData){
				if(serviceModel.getId().equals(oppData.getId())){
					isExist = false;
					break;
				}
			}
			
		}
		return mDirection == DIRECTION_ADD ? !isExist : isExist;
	}
	
	public int getFillingViewCount(){
		return mFillingViewCount;
	}

    @Override
    public AppRvAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.app_item_view, null);
        return new GridViewHolder(v);
    }


    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        ServiceModel model;
        // Example: MAX_COUNT 8, mPage 2 and position 3 read mData index 19.
        int index = (MAX_COUNT == 0 ? position : mPage * MAX_COUNT + position);	//分页中每页所显示的index
        holder.mDelView.setVisibility(isEditModel ? View.VISIBLE : View.GONE);
        holder.mNewView.setVisibility(View.GONE);
        // getItemCount() is evaluated first (left to right), so mFillingViewCount is current.
        // Example: 6 items give 8 cells with 2 padding; positions 6 and 7 are padding, and
        // position 6 is the more-items entry when mIsShowAdd is set.
        if(position > (getItemCount() - 1 - mFillingViewCount)){
            Log.i(TAG, "#getView position = " + position + " and mFillingViewCount = " + mFillingViewCount + " and getItemCount() = " + getItemCount());
            //填充位置的view
            if(position == getItemCount() - mFillingViewCount && mIsShowAdd){
                holder.mNameView.setText(R.string.app_item_more);
                holder.mIconView.setImageResource(R.drawable.home_applet_more_ic);
                Log.i(TAG, "#getView position = " + position + " 更多 and drawable.id = " + R.drawable.dc_start_service_more);
                // A placeholder model with fixed name and action is set as the tag, so click
                // handlers get a model for this cell.
                model = new ServiceModel();
                model.setName("添加");
                model.setActionParams("[OpenBuiltIn]\nkey=Applet");
                holder.itemView.setTag(model);
            }else{
                // Recycled holders may still show an old item, so other padding cells are cleared
                // and get the default icon and a null tag.
                holder.mNameView.setText(null);
                holder.mIconView.setImageBitmap(null);
                holder.mIconView.setImageResource(0);
                holder.itemView.setTag(null);

                holder.mIconView.setImageResource(R.drawable.applet_default_icon);
            }
            // Padding cells never show the edit badge, even in edit mode.
            holder.mDelView.setVisibility(View.GONE);
        }else{
            model = mData.get(index);
            holder.mNameView.setText(model.getName());

            // The default icon stays until the ImageLoader replaces it, so a recycled cell does
            // not flash its previous icon.
            holder.mIconView.setImageResource(R.drawable.ic_service_default);
            String iconUrl = HttpRequestClient.getHomeAppUrl(model.getIcon());
            Log.i(TAG, "#getView icon.url = " + iconUrl);
            ImageLoader.getInstance().displayImage(iconUrl, holder.mIconView);
            holder.itemView.setTag(model);
            //判断是否是新应用、热门应用
            if (model.isNew() || model.isHot()){
                if(model.isNew()){
                    holder.mNewView.setImageResource(R.drawable.applet_new_icon);
                }
                if(model.isHot()){
                    // Set after the new icon, so an item that is both new and hot shows the hot
                    // badge.
                    holder.mNewView.setImageResource(R.drawable.app_hot);
                }
                holder.mNewView.setVisibility(View.VISIBLE);
            } else {
                holder.mNewView.setVisibility(View.GONE);
            }
            Log.i(TAG, "#getView index = " + index + " and name = " + model.getName() + " and isNew = " + model.isNew() + " and newView.visibily = " + holder.mNewView.getVisibility());
            if(isEditModel){
                //编辑模式
                //添加、删除标识
                boolean isAdd = getDirection(model);
                // The badge background changes only while editing; outside edit mode the badge is
                // hidden.
                holder.mDelView.setBackgroundResource(isAdd ? R.drawable.app_add_ic : R.drawable.app_del_ic);		//del标识标识有添加、删除标识
            }
            // The click listener reads the model from the badge's tag, not from the bound
            // position.
            if(holder.mDelView.getVisibility() == View.VISIBLE && model != null){
                holder.mDelView.setTag(model);

                holder.mDelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "#getViewView.OnClickListener#onClick=" + mEditModeListener);
                        if(mEditModeListener != null){
                            Object model = v.getTag();
                            if(!(model instanceof ServiceModel))
                                return;
                            ServiceModel serviceModel = (ServiceModel)model;
                            // The direction is read again at click time, so it follows the current
                            // opposite list.
                            boolean isAdd = getDirection(serviceModel);
                            if(isAdd)
                                mEditModeListener.onAdd(v, position, serviceModel);
                            else
                                mEditModeListener.onRemove(v, position, serviceModel);
                        }
                    }
                });
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // Reports the position captured when the cell was bound.
                    mItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// Example: MAX_COUNT 8, mPage 1 and 11 items give min(8, 3) = 3, padded to 4. Exactly 8
		// items with mIsShowAdd set give 8 + 4 = 12. No items with mIsShowAdd set give 4 cells;
		// without it, 0.
		int count = 0;
		if(MAX_COUNT == 0){
			count = mData == null ? 0 : mData.size();
		}else{
			int startIndex = mPage * MAX_COUNT;
			count = Math.min(MAX_COUNT, (mData == null ? 0 : mData.size()) - startIndex);
		}
		//计算mFillingViewCount，补满最后一行；显示添加且count能被mNumColumns整除时填充一整行
		mFillingViewCount = (count % mNumColumns == 0 ? 0 : mNumColumns - count % mNumColumns);
		if(mIsShowAdd && mFillingViewCount == 0)
			mFillingViewCount = mNumColumns;
		count = count + mFillingViewCount;
		Log.i(TAG, "#getCount count = " + count + " and fillCount = " + mFillingViewCount + " and showAdd = " + mIsShowAdd + " and mData.size = " + (mData != null ? mData.size() : 0));
		return count;
	}
    //RecyclerViewHolder
	public class GridViewHolder extends RecyclerView.ViewHolder{
        private TextView mNameView;
        private ImageView mIconView;
        private ImageView mDelView;
        private ImageView mNewView;

        public GridViewHolder (View itemView){
            super(itemView);
            mNameView = (TextView)itemView.findViewById(R.id.name);
            mIconView = (ImageView)itemView.findViewById(R.id.img);
            mDelView = (ImageView)itemView.findViewById(R.id.app_item_view_del);
            mNewView = (ImageView)itemView.findViewById(R.id.app_item_view_new);
        }

    }
	@Override
	public void onStartEditMode() {
		isEditModel = true;
		notifyDataSetChanged();
	}
	
	@Override
	public void onFinishEditMode() {
		// Rebinds every cell so the badges are hidden.
		isEditModel = false;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEditingMode() {
		return isEditModel;
	}
	
	public void setEditModeListener(OnEditModeListener<ServiceModel> listener){
		// Receives onAdd or onRemove from badge clicks; a null listener ignores those clicks.
		mEditModeListener = listener;
	}

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
