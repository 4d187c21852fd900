/*
 * Adapts a list of location-share participants for a RecyclerView. Each row shows an avatar over a
 * white-tinted circle, and a click passes the row position and its item to the listener. An empty
 * list still yields one row with both images hidden, which serves as a placeholder.
 */
package com.quaviro.sled.LocationShare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.LinkedList;
import java.util.List;

public class ShareLocationPeopleAdapter extends RecyclerView.Adapter{
    /**
     * Replaced by the constructor argument and held by reference. A null list would make size()
     * throw.
     */
    private List<LocationPostion> mLocationPostions = new LinkedList<>();
    private Context mContext;
    private Method.Action2<Integer, LocationPostion> mOnItemClickListener;

    /**
     * The caller's list is kept as is, so its later changes appear once RecyclerView is told to
     * rebind.
     */
    public ShareLocationPeopleAdapter(Context context, List<LocationPostion> locationPostions, Method.Action2<Integer, LocationPostion> onItemClickListener) {
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        mLocationPostions = locationPostions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.real_time_location_share_list_view_item_layout, null);
        return new RecyclerView.ViewHolder(view) {

        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView viewBg = holder.itemView.findViewById(R.id.iv_location_share_list_view_icon_bg);
        ImageView view = holder.itemView.findViewById(R.id.iv_location_share_list_view_icon);
        // getItemCount reports one row for an empty list, so this return is what stops get(0) from
        // throwing.
        if (mLocationPostions.size() <= 0) {
            viewBg.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            return;
        }
        // Visibility is reset because views are recycled, and a holder hidden as the placeholder
        // may later be bound to a real item.
        viewBg.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        LocationPostion locationPostion = mLocationPostions.get(position);
        try {
            // The circle is tinted white with SRC_IN. A failure here is only printed, and the
            // avatar is still set.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.circle_dot_shape);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            viewBg.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ModuleApiManager.getContactApi().setAvatar(view, 1, locationPostion.getUserId(), locationPostion.getUserName());
        // The listener receives the position as it was at bind time, and it is checked for null at
        // click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.invoke(position, locationPostion);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, an empty list gives 1 placeholder row and 3 positions give 3 rows.
        return mLocationPostions.size() <= 0 ? 1 : mLocationPostions.size();
    }
}
