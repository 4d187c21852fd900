/*
 * Row holder for a date separator. The constructor casts the inflated root to TextView, so the
 * layout root must be one. setDate stores the date, shows the row, and hides it if formatting
 * throws ParseException.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

public class ChatMessageDateViewHolder extends RecyclerView.ViewHolder {

    protected TextView textView;
    protected Date date;

    public ChatMessageDateViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.chat_msg_date_view, null));
        textView = (TextView)itemView;
    }

    public void setDate(Date date){
        this.date = date;
        // Visibility is reset to visible first because a reused row may still be hidden from an
        // earlier failure.
        itemView.setVisibility(View.VISIBLE);
        try {
            textView.setText(DateUtil.getDateContent(date.getTime(), true));
        } catch (ParseException e) {
            e.printStackTrace();
            itemView.setVisibility(View.GONE);
        }
    }

}
