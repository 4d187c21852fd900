/*
 * Shows saved short videos in a grid that ends with an extra "add" tile, and lets the user pick a
 * video or remove videos in an edit mode. initData builds the list from ShortVideoModel.getList,
 * drops and deletes entries whose local file is gone, then appends the addObj sentinel. The
 * adapter built in onViewCreated draws the sentinel as the add tile and each other entry as a
 * VideoGridItemView, and records every item view it creates so taps can switch the active one.
 * startEditMode, editCancel and editComplete change the shared data list and isEditMode, then
 * refresh the adapter, so they need onViewCreated to have run first.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.ShortVideoModel;
import com.quaviro.sled.view.GridViewWithHeaderAndFooter;
import com.quaviro.sled.view.VideoGridItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoGridFragment extends CMBaseFragment {

    protected GridViewWithHeaderAndFooter gridView;
    protected BaseAdapter adapter;

    /**
     * Model entries plus, outside edit mode, the addObj sentinel; the adapter reads this list
     * directly, so each change must be followed by notifyDataSetChanged.
     */
    protected List<Object> data;
    protected boolean isEditMode;
    /**
     * Models tapped away during edit mode; they leave data at once, but delete() is only called on
     * them in editComplete.
     */
    protected List<ShortVideoModel> removeList = new ArrayList<ShortVideoModel>();
    // Placeholder entry for the "add" tile at the end of the grid
    protected Object addObj = new Object();
    /**
     * Every item view the adapter has created; recycled views are rebound rather than added again,
     * so this holds views, not positions.
     */
    protected List<VideoGridItemView> videoViewList = new ArrayList<VideoGridItemView>();
    protected VideoGridFragmentListener listener;

    public VideoGridFragment() {
        // Runs before any data is loaded by onViewCreated.
        ShortVideoModel.cleanOld();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_grid_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        gridView = (GridViewWithHeaderAndFooter)rootView.findViewById(R.id.grid_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // A tap on the empty root area calls cancel on each created item view.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(VideoGridItemView tmpView : videoViewList){
                    tmpView.cancel();
                }
            }
        });
    }

    /**
     * The last tapped item view; a second tap on the same view reports its path to the listener.
     */
    protected VideoGridItemView activedItemView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        data = initData();
        // Views from an earlier view hierarchy would otherwise stay in the list after the
        // fragment's view is recreated.
        videoViewList.clear();
        gridView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two types keep the grid from handing an add-tile view to a video position, which
                // the cast further down relies on.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = getItem(position);
                // Identity check: the sentinel is the only entry that is not a model.
                if(obj == addObj)
                    return 1;
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(getItemViewType(position) == 1) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.video_grid_item_add, null);

                        final View borderView = convertView.findViewById(R.id.border_view);
                        borderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed first so the height is set once; setLayoutParams causes
                                // another layout pass that would fire this again.
                                borderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // Keep the tile at a 4:3 aspect ratio
                                ViewGroup.LayoutParams vlp = borderView.getLayoutParams();
                                // Integer division runs first: a width of 200 gives 50*3 = 150,
                                // and 202 also gives 150.
                                vlp.height = borderView.getWidth()/4*3;
                                borderView.setLayoutParams(vlp);
                            }
                        });

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null)
                                    listener.onAddItemClick();
                            }
                        });
                    }
                    return convertView;
                }

                // The add tile has already returned above, so this position holds a model.
                final ShortVideoModel videoModel = (ShortVideoModel)data.get(position);
                if(convertView == null){
                    VideoGridItemView itemView = new VideoGridItemView(getActivity());
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView = itemView;
                    videoViewList.add(itemView);
                }

                VideoGridItemView itemView = (VideoGridItemView)convertView;
                itemView.setLocalPath(videoModel.getLocalPath());
                itemView.setEditMode(isEditMode);
                // Set on every bind so the handler captures the model now shown in this recycled
                // view.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isEditMode){
                            // The model is hidden now but only deleted if editComplete runs;
                            // editCancel brings it back.
                            removeList.add(videoModel);
                            data.remove(videoModel);
                            adapter.notifyDataSetChanged();
                        } else {
                            // First tap marks the view active and the rest inactive; a second tap
                            // on the same view selects it.
                            if(activedItemView == v){
                                if(listener != null)
                                    listener.onSelected(activedItemView.getLocalPath());
                            } else {
                                activedItemView = (VideoGridItemView) v;
                                for(VideoGridItemView tmpView : videoViewList){
                                    if(tmpView == activedItemView)
                                        tmpView.active();
                                    else
                                        tmpView.deactive();
                                }
                            }
                        }
                    }
                });

                return convertView;
            }
        });
    }

    protected List<Object> initData(){
        List<Object> data = new ArrayList<>();
        List<ShortVideoModel> modelList = ShortVideoModel.getList();
        // Removing through the iterator lets missing-file entries be dropped while looping, after
        // their model is deleted.
        for(Iterator<ShortVideoModel> iterator = modelList.iterator(); iterator.hasNext();){
            ShortVideoModel videoModel = iterator.next();
            File f = new File(videoModel.getLocalPath());
            if(!f.exists()) {
                videoModel.delete();
                iterator.remove();
            }
        }
        data.addAll(modelList);
        // Appended last so the add tile is always the final grid cell.
        data.add(addObj);
        return data;
    }

    public void setOnVideoGridFragmentListener(VideoGridFragmentListener onAddItemClickListener){
        this.listener = onAddItemClickListener;
    }
    public static interface VideoGridFragmentListener {
        abstract void onAddItemClick();
        abstract void onSelected(String videoPath);
    }

    public void startEditMode(){
        // Starts a fresh removal batch; editComplete leaves the list as it was, so it is cleared
        // here.
        removeList.clear();
        this.isEditMode = true;
        // The add tile is hidden while editing.
        data.remove(addObj);
        adapter.notifyDataSetChanged();
    }

    public void editCancel(){
        this.isEditMode = false;
        // Rebuilding from the stored list restores models tapped away in edit mode, because none
        // were deleted, and the add tile too.
        data = initData();
        adapter.notifyDataSetChanged();
    }

    public void editComplete(){
        for (ShortVideoModel m : removeList) m.delete();
        this.isEditMode = false;
        // Guards against appending the sentinel twice if it is already present.
        if(data.indexOf(addObj) == -1)
            data.add(addObj);
        adapter.notifyDataSetChanged();
    }
}
