/*
 * Builds a RecyclerView row for a load failure: it inflates the error layout and writes the given
 * message after a fixed prefix.
 */
package com.quaviro.sled.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.common.R;

public class ErrorViewHolder extends RecyclerView.ViewHolder {
    public ErrorViewHolder(Context context, String strErrorMsg) {
        super(LayoutInflater.from(context).inflate(R.layout.error_view_holder, null));
        // A null parent during inflation leaves no layout params, so the row is given full width
        // and content height here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView txtError = itemView.findViewById(R.id.error_msg_view);
        txtError.setText("加载出错：" + strErrorMsg);
    }
}
