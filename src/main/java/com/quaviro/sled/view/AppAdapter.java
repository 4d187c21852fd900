/*
 * Adapts a list of service items to a four-column grid, with optional paging and an optional
 * trailing add tile. setData and setOppositeData each rebuild the shown list: raw items whose id
 * appears in the opposite list are dropped. getCount pads that list to a full row, and getView
 * draws real items, the add tile or blank fillers from the padded positions. Edit mode is switched
 * through the OnEditModeEventListener callbacks and shows a badge on each item; a badge click
 * reaches the OnEditModeListener as an add or a remove, depending on the direction and the
 * opposite list.
 */
package com.quaviro.sled.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.action.OnEditModeEventListener;
import com.quaviro.sled.action.OnEditModeListener;
import com.quaviro.sled.home.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter implements OnEditModeEventListener {
    private static final String TAG = "AppAdapter";
    /**
     * Column count used to pad the last row; getCount rounds item counts up to a multiple of this.
     */
    private static final int mNumColumns = 4;
    public static final int DIRECTION_ADD = 0;
    public static final int DIRECTION_DEL = 1;
    /**
     * Page size, where zero means no paging and every item is shown. It is static, so setMaxCount
     * on any instance changes paging for all AppAdapter instances.
     */
    private static int MAX_COUNT = 0;

    private int mPage = 0;
    private boolean mIsShowAdd = false;
    private boolean mEditEnable = false;
    private boolean isEditModel = false;
    /**
     * Number of trailing padding cells. Each getCount call recomputes it as a side effect, and
     * getItem and getView read it right after calling getCount.
     */
    private int mFillingViewCount = 0;
    private List<ServiceModel> mData;
    /**
     * DIRECTION_ADD or DIRECTION_DEL; getDirection uses it to decide whether an item's edit badge
     * means add or remove.
     */
    private int mDirection = 0;
    private List<ServiceModel> mRawData;
    /**
     * Ids in this list are excluded from mData and also steer getDirection.
     */
    private List<ServiceModel> mOppositeData;
    private OnEditModeListener<ServiceModel> mEditModeListener;

    public void setMaxCount(int count) {
        this.MAX_COUNT = count;
    }

    public AppAdapter(int page) {
        this.mPage = page;
    }

    public AppAdapter(int page, boolean isShowAdd) {
        this.mPage = page;
        this.mIsShowAdd = isShowAdd;
    }

    public AppAdapter(boolean isShowAdd, boolean editEnable, int direction) {
        this.mIsShowAdd = isShowAdd;
        this.mEditEnable = editEnable;
        this.mDirection = direction;
    }

    public void setData(List<ServiceModel> data) {
        this.mRawData = data;
        filterData();
    }

    /**
     * Returns the live list that getView reads, creating an empty one first so callers never
     * receive null.
     */
    public List<ServiceModel> getData() {
        if(mData == null)
            mData = new ArrayList<>();
        return mData;
    }

    public void setOppositeData(List<ServiceModel> data) {
        this.mOppositeData = data;
        filterData();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.i(TAG, "#filterData notifyDataSetChanged getCount = " + getCount() + " and Thread.name = " + Thread.currentThread().getName());
    }

    /**
     * Rebuilds mData in place, so the list object handed out by getData stays the same across
     * calls. With no raw data the list is left empty, and with a null or empty opposite list every
     * raw item is copied. Otherwise each raw item is kept unless some opposite item has an equal
     * id: raw ids A,B,C against opposite id B give A,C. Only this filtering branch calls
     * notifyDataSetChanged; the other paths do not.
     */
    private void filterData() {
        Log.i(TAG, "#filterData mData = " + mData);
        if(mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        Log.i(TAG, "#filterData rawData.sie = " + (mRawData == null ? null : mRawData.size()) + " and oppo.sie = " + (mOppositeData == null ? null : mOppositeData.size()));
        if(mRawData == null)
            return;
        if(mOppositeData == null || mOppositeData.isEmpty()) {
            if(mRawData != null)
                mData.addAll(mRawData);
        } else {
            for (ServiceModel rawData : mRawData) {
                boolean isExited = false;
                for (ServiceModel oppoData : mOppositeData) {
                    if(oppoData.getId().equals(rawData.getId())) {
                        isExited = true;
                        break;
                    }
                }
                if(!isExited)
                    mData.add(rawData);
            }
            notifyDataSetChanged();
            Log.i(TAG, "#filterData mData.sie = " + (mData == null ? null : mData.size()));
            if(mData != null) {
                int i = 0;
                for (ServiceModel data : mData) {
                    Log.i(TAG, "#filterData mData[" + i + "] = " + data.getName());
                    i++;
                }
            }
        }
    }

    public List<ServiceModel> getOppositeData() {
        return mOppositeData;
    }

    // true when the item is not in the opposite list, inverted for DIRECTION_ADD
    private boolean getDirection(ServiceModel model) {
        boolean direction = true;
        if(model != null && mOppositeData != null) {
            for (ServiceModel oppoDatum : mOppositeData) {
                if(model.getId().equals(oppoDatum.getId())) {
                    direction = false;
                    break;
                }
            }
        }
        if(mDirection == DIRECTION_ADD) {
            direction = !direction;
        }
        return direction;
    }

    public int getFillingViewCount() {
        return mFillingViewCount;
    }

    @Override
    public int getCount() {
        // Without paging the count is the whole list. With paging it is the items from
        // page*MAX_COUNT on, capped at MAX_COUNT: with MAX_COUNT 8, page 1 and 11 items, min(8, 3)
        // gives 3, padded to 4.
        int count = MAX_COUNT == 0 ? (mData == null ? 0 : mData.size()) : Math.min(MAX_COUNT, (mData == null ? 0 : mData.size()) - (mPage * MAX_COUNT));
        // Padding fills the last row: 6 items give remainder 2 and filler 2, so the count is 8. If
        // the add tile is wanted and the row is already full, a whole extra row is added, so 8
        // items give 12; otherwise the add tile takes the first filler cell.
        int less = count % mNumColumns;
        mFillingViewCount = less == 0 ? 0 : mNumColumns - less;
        if(mIsShowAdd && mFillingViewCount == 0) {
            mFillingViewCount = mNumColumns;
        }
        count += mFillingViewCount;
        Log.i(TAG, "#getCount count = " + count + " and fillCount = " + mFillingViewCount + " and showAdd = " + mIsShowAdd);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // getCount is evaluated before mFillingViewCount is read, so the padding compared here is
        // fresh. Any position in the padding returns null.
        if(position > getCount() - (mFillingViewCount + 1)) {     //-角标在填充区
            return null;
        }
        return MAX_COUNT == 0 ? (mData == null  ? null : mData.get(position)) : (mData == null ? null : mData.get(mPage * MAX_COUNT + position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Maps the grid position to an index into mData, offset by the start of the current page
        // when paging.
        final int index = MAX_COUNT == 0 ? position : mPage * MAX_COUNT + position;
        if(view == null) {
            view = View.inflate(parent.getContext(), R.layout.app_item_view, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.name);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        ImageView delView =   (ImageView) view.findViewById(R.id.app_item_view_del);
        // The badge shows in edit mode; the padding branch hides it again.
        delView.setVisibility(this.isEditModel ? View.VISIBLE : View.GONE);
        final ImageView newView = (ImageView) view.findViewById(R.id.app_item_view_new);
        newView.setVisibility(View.GONE);
        // Positions after the last real item belong to the padding.
        if (position > getCount() - 1 - mFillingViewCount) {
            Log.i(TAG, "#getView position = " + position);
            // With mIsShowAdd, the first padding cell becomes the add tile. Its tag is a
            // ServiceModel built here with its own action params, so anything reading the tag gets
            // an item it can act on like a normal entry.
            if(position == getCount() - mFillingViewCount && mIsShowAdd) {
                textView.setText(R.string.app_item_more);
                Picasso.with(parent.getContext()).load(R.drawable.home_applet_more_ic).placeholder(R.drawable.ic_service_default).into(imageView);
                Log.i(TAG, "#getView position = " + position + " 更多 and drawable.id = " + R.drawable.dc_start_service_more);
                ServiceModel model = new ServiceModel();
                model.setName("添加");
                model.setActionParams("[OpenBuiltIn]\nkey=Applet");
                view.setTag(model);
            } else {
                // The other padding cells are cleared, because a recycled view may still carry a
                // previous item's text, icon and tag.
                textView.setText(null);
                imageView.setImageBitmap(null);
                imageView.setImageResource(0);
                view.setTag(null);
                imageView.setImageResource(R.drawable.applet_default_icon);
            }
            delView.setVisibility(View.GONE);
        } else {
            ServiceModel data = mData.get(index);
            textView.setText(data.getName());
            ImageLoader.getInstance().displayImage(HttpRequestClient.getHomeAppUrl(data.getIcon()), imageView);
            view.setTag(data);
            if(data.isNew() || data.isHot()){
                if(data.isNew()) {
                    newView.setImageResource(R.drawable.applet_new_icon);
                }
                // This check runs after the new check, so an item that is both new and hot shows
                // the hot badge.
                if(data.isHot()) {
                    newView.setImageResource(R.drawable.app_hot);
                }
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }
            Log.i(TAG, "#getView index = " + index + " and name = " + data.getName() + " and isNew = " + data.isNew() + " and newView.visibily = " + newView.getVisibility());
            if(isEditModel) {
                // The badge icon is the add icon when getDirection is true and the remove icon
                // otherwise.
                boolean direction = getDirection(data);
                Picasso.with(parent.getContext()).load(direction ? R.drawable.app_add_ic : R.drawable.app_del_ic).into(delView);
            }
            // The listener is bound only while the badge is visible, which here means edit mode.
            // The model is stored on the badge, and the click reads it from there.
            if(delView.getVisibility() == View.VISIBLE && data != null) {
                delView.setTag(data);
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "#getViewView.OnClickListener#onClick=" + mEditModeListener);
                        if(mEditModeListener != null) {
                            Object data = v.getTag();
                            if(!(data instanceof ServiceModel))
                                return ;
                            ServiceModel model = (ServiceModel) data;
                            // Direction is recomputed at click time against the current opposite
                            // list. True calls onAdd and false calls onRemove; both receive the
                            // position given to getView.
                            boolean direction = getDirection(model);

                            if(direction) {
                                mEditModeListener.onAdd(v, position, model);
                            } else {
                                mEditModeListener.onRemove(v, position, model);
                            }
                        }
                    }
                });
            }

        }
        return view;
    }

    @Override
    public void onStartEditMode() {
        // Redraws every visible cell so the badges appear at once; onFinishEditMode hides them the
        // same way.
        this.isEditModel = true;
        notifyDataSetChanged();
    }

    @Override
    public void onFinishEditMode() {
        this.isEditModel = false;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEditingMode() {
        return this.isEditModel;
    }

    public void setEditModeListener(OnEditModeListener<ServiceModel> editModeListener) {
        this.mEditModeListener = editModeListener;
    }
}
