/*
 * Shows a control message as one line of keyword text, and hides the whole item when the keyword
 * is empty. Tapping the text reads action_param from the message's raw JSON content. It passes
 * that value to the discovery module's invoke, together with the message id and the conversation's
 * company, type, id and name as string parameters. Menu mode and select mode are both turned off
 * for these items.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ControlMessageViewHolder extends MessageViewHolder {
	protected TextView textView;

	public ControlMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
		super(itemView, adapter);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_content_control, null);
		textView = (TextView)view.findViewById(R.id.text_view);
		addContentViewToLayout(view);
		
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure, such as content that is not JSON or has no action_param, is printed
				// and the tap does nothing.
				try {
					String actionParam = new JSONObject(msgEntity.getContent()).getString("action_param");
					
					Map<String, String> params = new HashMap<>();
					params.put("msgId", msgEntity.getMsgId());
					params.put("talkWithCompany", msgEntity.getTalkWithCompany());
					// talkWithType is turned into a string because the parameter map holds only
					// strings.
					params.put("talkWithType", msgEntity.getTalkWithType() + "");
					params.put("talkWithId", msgEntity.getTalkWithId());
					params.put("talkWithName", msgEntity.getTalkWithName());
					ModuleApiManager.getDiscoveryApi().invoke(context, actionParam, params );
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		// The item is hidden rather than removed; a later bind with a non-empty keyword makes it
		// visible again.
		if(TextUtils.isEmpty(msgEntity.getKeyword()))
			itemView.setVisibility(View.GONE);
		else {
			itemView.setVisibility(View.VISIBLE);
			textView.setText(msgEntity.getKeyword());
		}
	}
	
	@Override
	protected boolean canOpenMenuMode() {
		return false;
	}
	
	@Override
	protected boolean canOpenSelectMode() {
		return false;
	}
}
