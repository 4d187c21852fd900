/*
 * A selectable row that shows one share item. The constructor inflates share_select_item into this
 * FrameLayout and caches its child views. setBean copies a ShareItemBean's fields into the text
 * views and keeps the bean for getmBean. The selection state lives in the radio button: select
 * sets it and isSelect reads it.
 */
package com.quaviro.sdk.share.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaviro.sdk.share.R;
import com.quaviro.sdk.share.bean.ShareItemBean;

public class ShareContentSelectView extends FrameLayout{

	private TextView tvItemTitle;
	private TextView tvShareContent;
	private TextView tvShareDesc;
	private TextView tvShareUri;
	private FrameLayout flIcon;
	private RadioButton rbSelect;
	private ShareItemBean mBean;
	/**
	 * This is the constructor the framework calls when it inflates the view from XML. All cached
	 * child views are set when it returns.
	 */
	public ShareContentSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		// Inflating with this view as the root attaches the layout's children to it, which lets
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.share_select_item,this);

		tvItemTitle = (TextView)findViewById(R.id.tv_item_title);
		tvShareContent = (TextView)findViewById(R.id.tv_share_content);
		tvShareDesc = (TextView)findViewById(R.id.tv_share_desc);
		tvShareUri = (TextView)findViewById(R.id.tv_uri);
		flIcon = (FrameLayout)findViewById(R.id.fl_icon);
		rbSelect = (RadioButton) findViewById(R.id.rb_select);
	}

	public void setTitle(String title) {
		tvItemTitle.setText(title);
	}

	public String getTitle() {
		return tvItemTitle.getText().toString();
	}

	public void setContent(String content) {
		tvShareContent.setText(content);
	}

	public String getContent() {
		return tvShareContent.getText().toString();
	}

	public void setDesc(String desc) {
		tvShareDesc.setText(desc);
	}

	public String getDesc() {
		return tvShareDesc.getText().toString();
	}

	public void setUri(String uri) {
		tvShareUri.setText(uri);
	}

	public String getUri() {
		return tvShareUri.getText().toString();
	}

	public void setIcon(Drawable drawable) {
		// The icon is drawn as the background of the frame, not as a separate image view.
		flIcon.setBackgroundDrawable(drawable);
	}

	public void select(boolean select){
		rbSelect.setChecked(select);
	}

	public boolean isSelect(){
		return  rbSelect.isChecked();
	}


	/**
	 * Returns null until setBean has been called.
	 */
	public ShareItemBean getmBean() {
		return mBean;
	}

	/**
	 * Null fields in the bean are shown as empty strings. The bean itself is dereferenced, so it
	 * must not be null.
	 */
	public void setBean(ShareItemBean bean) {
		this.mBean = bean;
		setTitle(bean.getTitle() == null ? "" :bean.getTitle());
		setContent(bean.getTitle() == null ? "" :bean.getTitle());
		setDesc(bean.getDesc() == null ? "" :bean.getDesc());
		setUri(bean.getUri() != null ? bean.getUri() : "");
	}
}
