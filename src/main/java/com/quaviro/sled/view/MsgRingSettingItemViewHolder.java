package com.quaviro.sled.view;

import android.content.Context;
import android.media.Ringtone;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.settings.R;

/**
 * Row of the message ring list: the ring's title, and a mark on the picked one. A row with no
 * ring stands for the system's notification sound.
 */
public class MsgRingSettingItemViewHolder extends RecyclerView.ViewHolder {
    public Uri uri;
    private Ringtone model;
    public final TextView titleView;
    public final View selectedView;

    public MsgRingSettingItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.msg_ring_setting_item_view_holder, null));
        titleView = itemView.findViewById(R.id.title_view);
        selectedView = itemView.findViewById(R.id.selected_view);
    }

    public Ringtone getModel() {
        return model;
    }

    public void setModel(Ringtone model) {
        this.model = model;
        titleView.setText(model == null ? itemView.getContext().getString(R.string.msg_ring_setting_default)
                : model.getTitle(itemView.getContext()));
    }
}
