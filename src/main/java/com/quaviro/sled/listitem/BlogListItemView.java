/*
 * A blog list row that wraps an inner blog item view and adds forward, comment and praise
 * controls, a context menu, and click-through to the blog detail screen. setModel stores the blog
 * model, passes it to the inner view and sets the praise toggle, and every click handler reads
 * that stored model, so it must be set before the row is clicked. Toggling praise updates the
 * count text at once and calls praise(), which posts to the server on a background thread and then
 * redraws the count on the UI thread. favorite() follows the same thread-then-post pattern but
 * reports its result with a toast.
 */
package com.quaviro.sled.listitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.BlogDetailFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BlogItemViewOld;
import com.quaviro.sled.view.BlogTextView;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.PraiseView;
import com.quaviro.sled.webview.LoginCookiesManager;

import org.json.JSONObject;

public class BlogListItemView extends FrameLayout 
{

	public BlogItemViewOld blogItemView;
	public TextView commentCountView;
	public TextView forwardCountView;
	public TextView praiseCountView;
	public PraiseView praiseView;
	public View praiseLayout;
	public View commentLayout;
	public View forwardLayout;
	
	public BlogModelV1 model;
	
	/**
	 * Read once when the row is created; the context menu compares its user id with the blog's
	 * account id to decide whether to offer delete.
	 */
	protected LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
	
	public BlogListItemView(Context context) {
		super(context);
		initialize();
	}

	public BlogListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * Called from both constructors; the layout is inflated into this FrameLayout itself, so the
	 * child views are found directly on this view.
	 */
	protected void initialize() {
		LayoutInflater.from(getContext())
		.inflate(R.layout.blog_list_item_view, this);
		
		blogItemView = (BlogItemViewOld)findViewById(R.id.blog_item_view);
		forwardLayout = findViewById(R.id.forward_layout);
		commentLayout = findViewById(R.id.comment_layout);
		forwardCountView = (TextView)findViewById(R.id.forward_count_view);
		commentCountView = (TextView)findViewById(R.id.comment_count_view);
		praiseLayout = findViewById(R.id.praise_layout);
		praiseView = (PraiseView)findViewById(R.id.praise_view);
		praiseCountView = (TextView)findViewById(R.id.praise_count_view);
		// Limits the content to 8 lines ending in an ellipsis, so long posts keep list rows a
		// bounded height.
		BlogTextView contentView = (BlogTextView)blogItemView.findViewById(R.id.content_view);
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		contentView.setMaxLines(8);
		
		forwardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForwardActivity();
			}
		});
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.getCommentCount() == 0) {
					BlogAccountModel currBlogAccount = CommonStatic.currBlogAccount;
				}
				else {
					// When the blog has comments, opens the detail screen with the model and an
					// extra gotoComment flag set to true.
					Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogDetailFragment.class);
					intent.putExtra("gotoComment", true);
					intent.putExtra("model", model);
					getContext().startActivity(intent);
				}
			}
		});
		praiseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the praise area toggles the PraiseView, which fires the
				// checked listener registered below.
				praiseView.checkChange();
			}
		});
		praiseView.setOnPraisCheckedListener(new Method.Action1<Boolean>() {
			@Override
			public void invoke(Boolean isChecked) {
				// Shows the expected count before the server answers; for example, with a model
				// count of 3, checking shows 4 and unchecking shows 2. A result of 0 or less shows
				// the label and a space with no number.
				int count = model.getPraiseCount() + (isChecked ? 1 : -1);
				praiseCountView.setText(UITools.getLocaleTextResource(R.string.praise) + " " + ((count > 0) ? count : "")); 
				praise(isChecked);
			}
		});
		// A tap on the row itself opens the blog detail screen.
		setOnClickListener(startDetailClickListener);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes taps on the content text on to the row's own click listener, so they also
				// open the detail screen.
				performClick();
			}
		});
		// Removes any long-click handlers the inner item view set on its content views.
		blogItemView.contentView.setOnLongClickListener(null);
		blogItemView.baseContentView.setOnLongClickListener(null);
		
		// Forward and comment are always offered; delete is added only for the signed-in user's
		// own blogs.
		setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(UITools.getLocaleTextResource(R.string.forward))
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startForwardActivity();
						return true;
					}
				});
				menu.add(R.string.published_comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startCommondActivity();
						return true;
					}
				});
				if(loginInfo.getUserId().equals(model.getAccountId()))
					menu.add(UITools.getLocaleTextResource(R.string.delete))
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							new CommonDialog((Activity)getContext())
							.showCommonDialog(UITools.getLocaleTextResource(R.string.reminder), UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic), new Method.Action1<String>() {
								@Override
								public void invoke(String t) {
								}
							});
							return true;
						}
					});
			}
		});
	}
	
	protected Method.Func1<String, Boolean> startCardCheck() {
		return null;
	}
	
	public void setModel(BlogModelV1 model) {
		this.model = model;
		blogItemView.setModel(model);
		praiseView.setChecked(model.isPraise());
	}
	
	/**
	 * Passes the model itself as the "model" extra, which the detail screen receives with the
	 * intent.
	 */
	protected OnClickListener startDetailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogDetailFragment.class);
			intent.putExtra("model", model);
			getContext().startActivity(intent);
		}
	};

	/**
	 * Opens a tapped link in an external viewer. String.valueOf turns a missing host into the text
	 * "null" rather than passing null to the check. Any failure, such as no app able to handle the
	 * link, is printed and ignored.
	 */
	protected Method.Action2<BlogTextView, String> startBrowserListener = new Method.Action2<BlogTextView, String>() {
		@Override
		public void invoke(BlogTextView textView, String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Extra request headers passed to the browser: the user's token, for the domains that need the sign-in
				Bundle headers = new Bundle();
				if (LoginCookiesManager.isInterceptUrl(String.valueOf(Uri.parse(url).getHost())))
					headers.putString("Authorization", "Bearer " + SharedPrefManager.getInstance(CMBaseApplication.Instance).getAccessToken().token);
				intent.putExtra("com.android.browser.headers", headers);
				getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void startForwardActivity() {
	}
	
	public void startCommondActivity(){
		BlogAccountModel currBlogAccount = CommonStatic.currBlogAccount;
	}
	
	/**
	 * Sends a favorite or cancel request for this blog on a new thread. successFlag starts false,
	 * so an exception anywhere in the request or parsing produces the failure toast; post() shows
	 * the toast on the UI thread.
	 */
	protected void favorite(final boolean isFavorite) {
		new Thread() {
			boolean successFlag;
			@Override
			public void run() {
				try {
					JSONObject params = new JSONObject();
					params.put("blogId", model.getBlogId());
					JSONObject data = HttpRequestClient.doRequest(isFavorite ? "odata/favorBlog?$format=json" : 
						"odata/cancelFavorBlog?$format=json", HttpRequest.HttpType.POST, params, null);
					if(isFavorite) {
						// The response holds a JSON string under a key named after the action; its
						// "s" field equals 1 on success.
						JSONObject result = new JSONObject(data.getString("favorBlog"));
						successFlag = (result.getInt("s") == 1);
					}
					else {
						JSONObject result = new JSONObject(data.getString("cancelFavorBlog"));
						successFlag = (result.getInt("s") == 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(new Runnable() {
					public void run() {
						if(isFavorite) {
							Toast.makeText(getContext(), successFlag ? UITools.getLocaleTextResource(R.string.favorite_success) : UITools.getLocaleTextResource(R.string.collect_fail), Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(getContext(), successFlag ? UITools.getLocaleTextResource(R.string.canceled) : UITools.getLocaleTextResource(R.string.cancel_fail), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Sends a praise or cancel request on a new thread and, only on success, changes the model's
	 * count by one. The UI-thread redraw then replaces the early text from the checked listener.
	 * For example, with a count of 3, checking shows 4 at once; on success the model becomes 4 and
	 * 4 stays, and on failure the text goes back to 3.
	 */
	protected void praise(final boolean isPraised) {
		new Thread() {
			boolean successFlag;
			@Override
			public void run() {
				try {
					JSONObject params = new JSONObject();
					params.put("blogId", model.getBlogId());
					JSONObject data = HttpRequestClient.doRequest(isPraised ? "odata/praiseBlog?$format=json" : 
						"odata/cancelBlogPraise?$format=json", HttpRequest.HttpType.POST, params, null);
					if(isPraised) {
						JSONObject result = new JSONObject(data.getString("praiseBlog"));
						successFlag = (result.getInt("s") == 1);
					}
					else {
						JSONObject result = new JSONObject(data.getString("cancelBlogPraise"));
						successFlag = (result.getInt("s") == 1);
					}
					// The model count is changed on the worker thread, before the redraw is
					// posted, so the posted Runnable reads the new value.
					if (successFlag)
						model.setPraiseCount(model.getPraiseCount() + (isPraised ? 1 : -1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(new Runnable() {
					public void run() {
						praiseCountView.setText(UITools.getLocaleTextResource(R.string.praise) + " " + ((model.getPraiseCount() > 0) ? model.getPraiseCount() : "")); 
					}
				});
			}
		}.start();
	}
}
