/*
 * A horizontal strip of disk sort options, shown in a RecyclerView, that highlights the current
 * option and reports choices. Disk2SortView inflates the layout, sets up a horizontal
 * LinearLayoutManager and forwards setDatas and setCurData to its inner adapter. The adapter holds
 * the option list and curSortModel, and it uses the outer listener, recyclerView and
 * linearLayoutManager. A tap, or a list that drops the current option, calls
 * SwitchViewTypeListener.switchViewType. Binding a row also scrolls the selected row toward the
 * centre of the display.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.util.UnitConverter;

import java.util.LinkedList;
import java.util.List;

/**
 * @desc 云盘排序
 */

public class Disk2SortView extends LinearLayout {

    private RecyclerView recyclerView;
    private View lineView;
    private LinearLayoutManager linearLayoutManager;
    private Disk2SortAdapter adapter;
    /**
     * Shared with the inner adapter, which calls it on taps and when setDatas drops the current
     * option.
     */
    private SwitchViewTypeListener listener;

    public Disk2SortView(Context context) {
        super(context);
        initView();
    }

    public Disk2SortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Disk2SortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SwitchViewTypeListener getListener() {
        return listener;
    }

    public void setListener(SwitchViewTypeListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.disk2_sort_view_layout, this);
        recyclerView = view.findViewById(R.id.rv_disk2_sort_view_layout);
        lineView = view.findViewById(R.id.line_disk2_sort_view_layout);
        // Horizontal and not reversed, so the first option sits at the left.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new Disk2SortAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setDatas(List<DiskSortNameModel.SortModel> datas) {
        adapter.setDatas(datas);
    }

    public void setCurData(DiskSortNameModel.SortModel data) {
        adapter.setCurSortModel(data);
    }


    /**
     * A non-static inner class, so it reads the outer listener, recyclerView, linearLayoutManager
     * and context.
     */
    public class Disk2SortAdapter extends RecyclerView.Adapter {

        private List<DiskSortNameModel.SortModel> sortModels = new LinkedList<>();
        /**
         * The selected option; while it is null, binding position 0 makes that row current.
         */
        private DiskSortNameModel.SortModel curSortModel;

        public void setDatas(List<DiskSortNameModel.SortModel> sortModels) {
            // List equals compares the elements in order, so an equal new list skips the clear,
            // the redraw and the listener call.
            if (this.sortModels.equals(sortModels)) {
                return;
            }
            this.sortModels.clear();

            if (sortModels != null) {
                this.sortModels.addAll(sortModels);
                // contains(null) finds no match in a list without nulls, so a missing selection
                // also goes down this path. Example: current "name", new list [time, size] gives a
                // null current, the listener receives "time", and binding later selects position
                // 0. An empty list produces no callback.
                if (!this.sortModels.contains(curSortModel)) {
                    curSortModel = null;
                    if (listener != null && !sortModels.isEmpty()){
                        listener.switchViewType(this, sortModels.get(0));
                    }
                }
            }

            notifyDataSetChanged();
        }

        public List<DiskSortNameModel.SortModel> getSortModels() {
            return sortModels;
        }

        /**
         * Replaces the list reference and triggers no redraw.
         */
        public void setSortModels(List<DiskSortNameModel.SortModel> sortModels) {
            this.sortModels = sortModels;
        }

        public DiskSortNameModel.SortModel getCurSortModel() {
            return curSortModel;
        }

        public void setCurSortModel(DiskSortNameModel.SortModel curSortModel) {
            // A model not in the list is ignored; a match is redrawn and scrolled to offset 0,
            // because no view is passed.
            if (sortModels != null && sortModels.contains(curSortModel)) {
                this.curSortModel = curSortModel;
                notifyDataSetChanged();
                scrollTo(sortModels.indexOf(curSortModel), null);
            }
        }

        /**
         * The display width is fetched once, on the first scrollTo, and then cached.
         */
        private int displayWidth;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout_* attributes are not
            // applied.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).
                    inflate(R.layout.category_recyclerview_item_layout, null)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            TextView nameView = holder.itemView.findViewById(R.id.tv_name_app_category_item);
            ViewGroup viewGroup = holder.itemView.findViewById(R.id.category_content_root);
            viewGroup.setBackgroundColor(Color.parseColor("#F8F8F8"));
            View lineView = holder.itemView.findViewById(R.id.view_line_app_category_item);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            final DiskSortNameModel.SortModel sortModel = this.sortModels.get(position);
            nameView.setText(sortModel.getName());
            // Binding has side effects: it can set curSortModel and it scrolls to the selected row
            // each time that row is bound.
            if ((curSortModel == null && position == 0) || sortModel.equals(curSortModel)) {
                curSortModel = sortModel;
                lineView.setVisibility(View.VISIBLE);
                lineView.setBackgroundColor(getContext().getResources().getColor(R.color.common_bg));
                nameView.setTextColor(getContext().getResources().getColor(R.color.common_bg));
                scrollTo(position, holder.itemView);
            } else {
                lineView.setVisibility(View.INVISIBLE);
                nameView.setTextColor(Color.parseColor("#808080"));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before curSortModel changes, so during the callback
                    // getCurSortModel still returns the old option.
                    if (listener != null){
                        listener.switchViewType(Disk2SortAdapter.this, sortModel);
                    }
                    curSortModel = sortModel;
                    notifyDataSetChanged();

                }
            });

        }

        /**
         * The offset centres the view. Example: with a display 1080 px wide and an item measuring
         * 200 px, the offset is (1080 - 200) / 2 = 440. measure(0, 0) uses UNSPECIFIED specs to
         * get the item's natural width. A null view or a zero width leaves the offset at 0, which
         * aligns the item to the start.
         */
        public void scrollTo(int position, View view) {
            if (this.displayWidth <= 0) {
                this.displayWidth = UnitConverter.getDisplayWidth(getContext());
            }
            int displayWidth = this.displayWidth;
            int offset = 0;
            if (displayWidth != 0) {
                if (view != null) {
                    view.measure(0, 0);
                    offset = (displayWidth - view.getMeasuredWidth()) / 2;
                }
            }
            recyclerView.scrollToPosition(position);
            linearLayoutManager.scrollToPositionWithOffset(position, offset);
        }

        @Override
        public int getItemCount() {
            return sortModels.size();
        }
    }

    /**
     * Receives the adapter and the chosen option, either after a tap or when setDatas drops the
     * current option, in which case the first new option is passed.
     */
    public interface SwitchViewTypeListener {
        void switchViewType(Disk2SortAdapter sortAdapter, DiskSortNameModel.SortModel model);
    }

    /**
     * The number of options shown, or 0 when no adapter exists.
     */
    public int size(){
        if (adapter != null){
            return adapter.getItemCount();
        }

        return 0;
    }

    /**
     * Returns the adapter's live list, not a copy, so changing it changes the strip's data without
     * a redraw.
     */
    public List<DiskSortNameModel.SortModel> getData(){
        if (adapter != null){
           return adapter.getSortModels();
        }

        return null;
    }

}
