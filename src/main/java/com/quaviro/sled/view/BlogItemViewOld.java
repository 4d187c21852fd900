/*
 * Builds one blog list item: it inflates a fixed layout, then setModel fills in the author name,
 * publish time and rich content from a BlogModelV1. An embedded base post is shown only when the
 * model carries one. setModel keeps that base post in a field, and the base layout's click handler
 * later wraps it in a new BlogModelV1 and opens the blog detail screen. Disk and video links
 * inside either content view open a remote-file screen through listener fields attached during
 * initialize.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.BlogDetailFragment;
import com.quaviro.sled.fragment.RemoteFileOpenFragment;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.json.JSONObject;

public class BlogItemViewOld extends FrameLayout{
	/**
	 * Converts 75 dp to pixels once, when the class is first loaded, using the display metrics
	 * reachable from CMBaseApplication.Instance rather than this view's own context.
	 */
	protected static final int IMAGE_SIZE =  (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75);
	
	public ImageView photoView;
	public TextView nameView;
	public TextView publishTimeView;
	public BlogTextView contentView;
	public TextView locationView;
	public ViewGroup resLayout;
	public View blogFromLayout;
	public TextView blogFromHint;
	public TextView blogFromView;
	public View baseBlogLayout;
	public ImageView basePhotoView;
	public BlogTextView baseContentView;
 		
	private Method.Func1<String, Boolean> func;
	/**
	 * Set on every setModel call, including to null, and read only when the base layout is tapped,
	 * so a tap always opens the post bound most recently.
	 */
	private BlogModelV1.BaseBlogModel baseBlog;
	
	public BlogItemViewOld(Context context) {
		super(context);
		initialize();
	}
	
	public BlogItemViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		// Passing this as the root attaches the inflated children directly to this FrameLayout,
		// which is why the findViewById calls below can locate them.
		LayoutInflater.from(getContext()).inflate(R.layout.blog_item_view_old, this);
		photoView = (ImageView)findViewById(R.id.photo_view);
		nameView = (TextView)findViewById(R.id.name_view);
		publishTimeView = (TextView)findViewById(R.id.publish_time_view);
		contentView = (BlogTextView)findViewById(R.id.content_view);
		locationView = (TextView)findViewById(R.id.location_view);
		resLayout = (ViewGroup)findViewById(R.id.res_layout);
		blogFromLayout = findViewById(R.id.blog_from_layout);
		blogFromHint = (TextView)findViewById(R.id.blog_from_hint);
		blogFromView = (TextView)findViewById(R.id.blog_from_view);
		baseBlogLayout = findViewById(R.id.base_blog_layout);
		basePhotoView = (ImageView)findViewById(R.id.base_photo_view);
		baseContentView = (BlogTextView)findViewById(R.id.base_content_view);
		
		OnClickListener startCardListener = new OnClickListener() {
			public void onClick(View v) {
			}
		};
		photoView.setOnClickListener(startCardListener);
		nameView.setOnClickListener(startCardListener);
		
		// Tapping the embedded base post opens its blog detail screen in a new activity started
		// from this view's context.
		baseBlogLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogDetailFragment.class);
				// Wraps the nested base post in a fresh BlogModelV1 so the intent extra carries
				// the same model type that setModel accepts.
				BlogModelV1 baseModel = new BlogModelV1();
				baseModel.setBlogInfo(baseBlog);
				intent.putExtra("model", baseModel);
				getContext().startActivity(intent);
			}
		});
		
		baseContentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sends taps on the base text through the layout's handler, so both open the same
				// detail screen without duplicating the intent code.
				baseBlogLayout.performClick();
			}
		});
		
		locationView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// The listener fields are assigned by field initializers, which run before the constructor
		// body calls initialize, so the values attached here are already non-null.
		contentView.setOnDiskListener(onDiskListener);
		contentView.setOnVideoListener(onVideoListener);
		baseContentView.setOnDiskListener(onDiskListener);
		baseContentView.setOnVideoListener(onVideoListener);
	}
	
	protected Method.Action2<BlogTextView, String> onDiskListener = new Method.Action2<BlogTextView, String>() {
		// The string is parsed as JSON and must contain diskUrl, name and size; a parse failure or
		// a missing key throws, is caught and printed, and then nothing opens.
		public void invoke(BlogTextView view, String url) {
			try{
				JSONObject jsonObject = new JSONObject(url);
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), RemoteFileOpenFragment.class);
				intent.putExtra("url", jsonObject.getString("diskUrl"));
				intent.putExtra("fileName", jsonObject.getString("name"));
				intent.putExtra("size", jsonObject.getLong("size"));
				getContext().startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	protected Method.Action2<BlogTextView, String> onAudioListener = new Method.Action2<BlogTextView, String>() {
		public void invoke(BlogTextView view, String url) {
			Intent intent = NormalFragmentActivity.makeIntent(getContext(), RemoteFileOpenFragment.class);
			intent.putExtra("url", url);
			getContext().startActivity(intent);
		}
	};
	
	protected Method.Action2<BlogTextView, String> onVideoListener = new Method.Action2<BlogTextView, String>() {
		// Unlike the disk listener, this passes the raw string through as the url extra with no
		// parsing.
		public void invoke(BlogTextView view, String url) {
			Intent intent = NormalFragmentActivity.makeIntent(getContext(), RemoteFileOpenFragment.class);
			intent.putExtra("url", url);
			getContext().startActivity(intent);
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setModel(BlogModelV1 model){
		this.setModel(model, null);
	}
	
	/**
	 * When the model has no base post, both base views are hidden and the base text from an
	 * earlier binding is left in place unseen. Otherwise the text is built as the account name, a
	 * colon and the content, so account "A" with content "hi" becomes "A: hi".
	 */
	public void setModel(BlogModelV1 model, Method.Func1<String, Boolean> func){
		this.func = func;
		nameView.setText(model.getAccountName());
		// java.util.Date(long) treats getPublishTime() as milliseconds since the epoch.
		publishTimeView.setText(com.quaviro.sled.util.DateUtil.displayTimeNew(new java.util.Date(model.getPublishTime())));
		contentView.setText(contentView.initSpannableStringBuilder(model.getContent()));
		BlogModelV1.BaseBlogModel base = model.getBaseBlog();
		baseBlog = base;
		baseBlogLayout.setVisibility(base == null ? GONE : VISIBLE);
		baseContentView.setVisibility(base == null ? GONE : VISIBLE);
		if (base != null)
			baseContentView.setText(baseContentView.initSpannableStringBuilder(base.getAccountName() + ": " + base.getContent()));
	}
	
	protected void initResLayout(){
	}
	
	public static class ReloadImageLoadingListener extends EmptyImageLoadingListener{
		String lastImageUri;

		public ReloadImageLoadingListener(String uri) {
		}

		public void onLoadingStarted(final String imageUri, View view) {}

		public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {}

		public void onLoadingFailed(final String imageUri, final View view, FailReason failReason) {}
	}
}
