/*
 * Shows location-share members in a centered popup, laid out as a grid of avatars with names. Each
 * call to show builds a new CenterPopupWindow from the given list and displays it over the parent
 * view. The outer class keeps only the Context it needs to build that popup.
 */
package com.quaviro.sled.LocationShare;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.List;

public class LocationShareMemberView{

    /**
     * Set once by initPopupWindow and used by show to build each popup.
     */
    private Context mContext;

    public LocationShareMemberView(Context context) {
        initPopupWindow(context);
    }


    private void initPopupWindow(Context context) {
        mContext = context;
    }

    public void show(View parent, List<DUserModel> locationPostions) {
        TextView textView = new TextView(mContext);
        textView.setText("test");
        // A fresh popup is made on every call, and no reference is kept, so this class cannot
        // dismiss it later.
        CenterPopupWindow bottomPopupWindow = new CenterPopupWindow(mContext, locationPostions);
        bottomPopupWindow.show(parent);

    }

    private class CenterPopupWindow extends PopupWindow {

        /**
         * Held by reference, and onBindViewHolder reads items from it by position.
         */
        List<DUserModel> locationPostions;
        private Context mContext;
        public CenterPopupWindow(Context context, List<DUserModel> locationPostions) {
            super(context);
            this.locationPostions = locationPostions;
            init(context);
        }

        private void init(Context context) {
            mContext = context;
            //获取布局
            View mView = LayoutInflater.from(mContext).inflate(R.layout.location_share_center_popup_window_layout, null);
            setContentView(mView);
            //设置宽高
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable, together with the background set below, lets a touch outside the
            // popup or the Back key dismiss it.
            setFocusable(true);
            // Color 0 is fully transparent, so only the inflated layout is visible.
            ColorDrawable dw = new ColorDrawable(0);
            //设置窗口背景
            setBackgroundDrawable(dw);

            // The list size is read once at build time. Later changes to the list are not
            // reflected in the column count or getItemCount, and an empty list still gives
            // GridLayoutManager one column.
            int count = locationPostions.size();

            RecyclerView recyclerView = mView.findViewById(R.id.rv);
            // The column count is the member count limited to 1..4. For example, 2 members give 2
            // columns, and 7 members give 4 columns across two rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, Math.max(1, Math.min(count, 4)));
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Inflating with a null parent means the layout params on the item's root
                    // element are not applied.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.location_share_member_item_layout, null);
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ImageView viewBg = holder.itemView.findViewById(R.id.iv_location_share_center_list_view_icon_bg);
                    TextView textView = holder.itemView.findViewById(R.id.tv_location_share_center_list_view_icon_bg);
                    DUserModel userModel = locationPostions.get(position);
                    // The contact module loads the avatar into the image from the user id and
                    // name.
                    ModuleApiManager.getContactApi().setAvatar(viewBg, 1, userModel.getUserId(), userModel.getName());
                    textView.setText(userModel.getName());
                }

                @Override
                public int getItemCount() {
                    return count;
                }
            });
        }

        public void show(View parent) {
            // Centered over the parent's window with no offset.
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

        public void backgroundAlpha(float bgAlpha) {

        }
    }


}
