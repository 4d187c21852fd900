/*
 * Renders one comment on a blog post as a list row. The constructor inflates the row layout into
 * this FrameLayout and caches its child views once. setModel then fills those views from a
 * BlogCommentModel, so a recycled row can be rebound by calling it again. The avatar is loaded
 * only when the comment has a user id; the name, formatted body and relative publish time are set
 * on every call.
 */
package com.quaviro.sled.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.view.BlogTextView;

import java.util.Date;

public class BlogCommentListItemView extends FrameLayout {

	protected ImageView photoView;
	protected TextView nameView;
	protected BlogTextView contentView;
	protected TextView publishTimeView;
	protected View commentView;
	
	protected BlogCommentModel model;
	
	public BlogCommentListItemView(Context context) {
		super(context);
		// Passing this as the root attaches the inflated layout directly, so the findViewById
		// calls below search its children.
		LayoutInflater.from(context)
		.inflate(R.layout.blog_comment_list_item_view, this);
		
		photoView = (ImageView)findViewById(R.id.photo_view);
		nameView = (TextView)findViewById(R.id.name_view);
		contentView = (BlogTextView)findViewById(R.id.content_view);
		publishTimeView = (TextView)findViewById(R.id.publish_time_view);
		commentView = findViewById(R.id.comment_view);
		
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// One listener instance is shared by the comment area and the body text, so both respond
		// to a tap in the same way.
		OnClickListener startDetailListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogAccountModel currBlogAccount = CommonStatic.currBlogAccount;
			}
		};
		commentView.setOnClickListener(startDetailListener);
		contentView.setOnClickListener(startDetailListener);
		contentView.setOnLongClickListener(null);
	}
	
	public void setModel(BlogCommentModel model) {
		this.model = model;
		// Photo loading is skipped when the user id is null or empty.
		if(!TextUtils.isEmpty(model.getUserId()))
			ModuleApiManager.getContactApi().setUserPhoto(photoView, model.getUserId());
		nameView.setText(model.getUserName());
		contentView.setBlogText(model.getContent());
		// The publish time is wrapped in a Date, so it is treated as epoch milliseconds.
		publishTimeView.setText(DateUtil.displayTimeNew(new Date(model.getPublishTime())));
	}
}
