/*
 * RecyclerView row for one message search result: setModel fills the avatar, sender name, send
 * date and a content line, and a tap opens the chat for that conversation, pointed at the tapped
 * message. The click handler reads the model field, so setModel must have run before the row can
 * be tapped. The Context constructor inflates the row layout itself and passes it to the View
 * constructor.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.fragment.ChatFragment;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;

public class SearchMessageViewHolder extends RecyclerView.ViewHolder {
	protected DMessageModel model;
	protected Context context;

	protected ImageView photoView;
	protected TextView nameView, dateView, contentView;
	
	public SearchMessageViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		
		initialize();
	}
	
	public SearchMessageViewHolder(Context context) {
		// Inflated without a parent, so itemView has no layout params until initialize adds them.
		this(LayoutInflater.from(context).inflate(R.layout.search_message_item_view, null));
	}
	
	protected void initialize() {
		// Rows without params get full width and content height; rows inflated with a parent keep
		// their own.
		if(itemView.getLayoutParams() == null)
			itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		photoView = itemView.findViewById(R.id.photo_view);
		nameView = itemView.findViewById(R.id.name_view);
		contentView = itemView.findViewById(R.id.content_view);
		dateView = itemView.findViewById(R.id.date_view);
		
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The message is loaded again by id and sent as "toMsg", while the conversation
				// type, id and name come from the bound model.
				DMessageModel msgModel = DMessageModel.getById(model.getMsgId());
				Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class
						, ChatFragment.class);
				intent.putExtra("talkWithType", model.getTalkWithType());
				intent.putExtra("talkWithId", model.getTalkWithId());
				intent.putExtra("talkWithName", model.getTalkWithName());
				intent.putExtra("toMsg", msgModel);
				context.startActivity(intent);
			};
		});
	}

	public DMessageModel getModel() {
		return model;
	}

	public void setModel(DMessageModel model) {
		this.model = model;
		ModuleApiManager.getContactApi().setAvatar(photoView, model.getFromType(), model.getFromId(), model.getFromName());
		nameView.setText(model.getFromName());
		dateView.setText(DateUtil.getDateContent(model.getSendTime()));

		// Defaults to the matched keyword; the two cases below replace it.
		String content = model.getKeyword();
		// A receipt-required message not yet played shows a bracketed receipt label, with the
		// keyword appended only when the logged-in user sent it, e.g. "[label]hello" for the
		// sender and "[label]" for anyone else. This check is made first, so it wins when
		// delete-after-read also holds.
		if (model.isNeedReadReceipt() && !model.isPlayed()) {
			content = "[" + BaseApplication.Instance.getText(R.string.rec_receipt_message).toString() + "]";
			if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(model.getFromId())) {
				content = content + model.getMessageContent().getMsgKeyword();
			}
		} else if (model.isDeleteAfterRead()) {
			// Same label-plus-keyword rule, for delete-after-read messages.
			content = "[" + BaseApplication.Instance.getText(R.string.delete_after_read_message).toString() + "]";
			if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(model.getFromId())) {
				content = content + model.getMessageContent().getMsgKeyword();
			}
		}
		contentView.setText(content);
	}
}
