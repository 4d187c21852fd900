/*
 * RecyclerView holder for one read-receipt row, showing the user's avatar, name and, if the
 * message was read, the read time. Clicking the row opens that user's contact card through the
 * contact module API. The click listener reads the model field, so setModel must have run before
 * the row can be clicked.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;

import java.text.ParseException;

public class RecReceiptMessageViewHolder extends RecyclerView.ViewHolder {
	protected Context context;
	protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected DReadReceiptMessage model;
    
	public RecReceiptMessageViewHolder(Context context) {
		// The layout is inflated with a null parent, so it has no layout params. initialize then
		// supplies full width and wrapped height.
		this(LayoutInflater.from(context).inflate(R.layout.rec_receipt_message_item_view, null));
	}
	
	public RecReceiptMessageViewHolder(View itemView){
		super(itemView);
		context = itemView.getContext();
		initialize();
	}
	
	protected void initialize(){
		if(itemView.getLayoutParams() == null)
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		photoView = (ImageView) itemView.findViewById(R.id.photo_view);
		nameView = (TextView) itemView.findViewById(R.id.name_view);
		dateView = (TextView) itemView.findViewById(R.id.date_view);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModuleApiManager.getContactApi().startContactUserCardActivity(context, model.getUserId());
			}
		});
	}

	public DReadReceiptMessage getModel() {
		return model;
	}

	public void setModel(DReadReceiptMessage model) {
		this.model = model;
		ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getUserId(), model.getUserName());
		nameView.setText(model.getUserName());
		
		DUserModel.getUserById(model.getUserId());
		// The date shows only when the message is marked read and has a read time. Otherwise it is
		// hidden, so a recycled row never keeps an earlier user's date.
		if(model.isReaded() && model.getReadTime() != null){
			try {
				// Visibility is set again before the text because a recycled holder may have been
				// hidden for a previous model.
				dateView.setVisibility(View.VISIBLE);
				dateView.setText(DateUtil.getDateContent(model.getReadTime(), true));
			} catch (ParseException e) {
				// If DateUtil cannot parse the read time, the date is hidden rather than showing
				// stale text.
				e.printStackTrace();
				dateView.setVisibility(View.GONE);
			}
		}else{
			dateView.setVisibility(View.GONE);
		}
	}
}
