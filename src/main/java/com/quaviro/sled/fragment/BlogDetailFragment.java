/*
 * Shows one blog post's detail screen, with three tabbed lists below it: forwards, comments and
 * praises. The post model comes from an intent extra before the layout is inflated. Once the first
 * layout pass gives real sizes, the screen picks a starting tab from intent extras, measures where
 * the list section begins and may scroll to it. Each tab loads its list on a background thread and
 * posts rows back on the UI thread; the LoaderView status blocks repeat loads until a forward or
 * comment broadcast resets it. A scroll listener pins the tab bar into a fixed container, and
 * praise taps update the count at once before a server call confirms it.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.listitem.BlogCommentListItemView;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BlogItemViewOld;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.MyScrollView;
import com.quaviro.sled.view.PraiseView;
import com.quaviro.sled.view.SlideView;
import com.quaviro.sled.view.ViewUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class BlogDetailFragment extends CMBaseFragment {
	protected static final String TAG = "BlogDetailActivity";
	/**
	 * Pixel offset used in switchList's arrow arithmetic. The indicator's content is scrolled so
	 * that a point drawn this far from its left edge lands under the centre of the chosen tab.
	 */
	protected static final int ARROW_MARGIN_LEFT = UnitConverter.dip2px(CMBaseApplication.Instance, 235);
	
	protected View backView;
	protected BlogItemViewOld blogItemView;
	protected ViewGroup fixView;
	protected MyScrollView scrollView;
	protected View arrowIndicatorView;
	protected ViewGroup blogDetailListLayout;
	protected View topView;
	protected View holdView;
	protected TextView forwardCountView;
	protected TextView commentCountView;
	protected TextView praiseCountView;
	protected SlideView slideView;
	protected ViewGroup forwardGroup;
	protected LoaderView forwardLoader;
	protected ViewGroup commentGroup;
	protected LoaderView commentLoader;
	protected ViewGroup praiseGroup;
	protected LoaderView praiseLoader;
	protected View forwardLayout;
	protected View commentLayout;
	protected View praiseLayout;
	protected PraiseView praiseView;
	
	protected BlogModelV1 blogModel;
	/**
	 * Starts at -1, outside the valid tab indexes 0 to 2, so the very first switchList call always
	 * gets past its early return.
	 */
	protected int currentSlideIndex = -1;
	/**
	 * Window-space distance from the scroll view's top to the list section's top, measured once
	 * after the first layout. The scroll listener compares scrollY against it to decide when the
	 * tab bar gets pinned.
	 */
	protected int testMarginTop;
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData runs before inflation, so blogModel is set by the time onViewCreated calls
		// setViews, which reads the praise count and state from it.
		initData();
		return inflater.inflate(R.layout.blog_detail_activity, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViews();
		// Positions and heights are zero until layout has happened, so tab selection and
		// measurement wait for the first global layout. The listener removes itself first so this
		// block runs once.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Making the list section at least as tall as the scroll viewport leaves enough
				// content for the scroll view to bring the section's top to the viewport's top,
				// even when the lists are short.
				blogDetailListLayout.setMinimumHeight(scrollView.getHeight());
				Intent intent = getIntent();
				boolean isGotoForward = intent.getBooleanExtra("gotoForward", false);
				boolean isGotoComment = intent.getBooleanExtra("gotoComment", false);
				boolean isGotoPraise = false;
				// msgType can only turn a flag on, never off. For example, gotoComment=true
				// together with msgType "PRAISE" sets both flags, and the chain below then picks
				// comments.
				if (intent.hasExtra("msgType"))
				{
					String msgType = intent.getStringExtra("msgType");
					if ("PRAISE".equals(msgType))
					{
						isGotoPraise = true;
					}
					else if ("COMMENT".equals(msgType))
					{
						isGotoComment = true;
					}
					else if ("Forward".equals(msgType))
					{
						isGotoForward = true;
					}
				}
				slideView.setListener(new SlideView.OnSlideListener() {
					
					@Override
					protected void onIndexChanged(int prevIndex, int curIndex) {
						// SlideView passes the page entered first, so prevIndex holds the new page
						// and the tabs follow the slide.
						switchList(prevIndex);
					}
				});
				// Precedence is forward, then comment, then praise; with no request the comments
				// tab (index 1) is shown.
				if (isGotoForward)
				{
					switchList(0);
				}
				else if (isGotoComment)
				{
					switchList(1);
				}
				else if (isGotoPraise)
				{
					switchList(2);
				}
				else
				{
					switchList(1);
				}
				
				int blogListLayoutXY[] = new int[2];
				int scrollYXY[] = new int[2];
				blogDetailListLayout.getLocationInWindow(blogListLayoutXY);
				scrollView.getLocationInWindow(scrollYXY);
				// Example: the list section's top at window y 900 and the scroll view's top at y
				// 150, with scrollY still 0, gives a threshold of 750.
				testMarginTop = blogListLayoutXY[1] - scrollYXY[1];
				// Only an explicit request scrolls. Adding the current scrollY to the window
				// offset gives the absolute scroll position that puts the list section's top at
				// the viewport's top.
				if (isGotoForward || isGotoComment || isGotoPraise)
				{
					blogDetailListLayout.getLocationInWindow(blogListLayoutXY);
					scrollView.getLocationInWindow(scrollYXY);
					int y = scrollView.getScrollY();
					y = y + blogListLayoutXY[1] - scrollYXY[1];
					scrollView.smoothScrollTo(0, y);
				}
			}
		});
		scrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			
			@Override
			public void onchange(int l, int t, int oldl, int oldt) {
				LogPrint.error(TAG, String.format("%s;%s;%s", scrollView.getScrollY(), testMarginTop, (scrollView.getScrollY() > testMarginTop)));
				// Past the threshold the tab bar moves into fixView; back below it, the bar
				// returns. At exactly the threshold neither branch runs, so the bar stays where it
				// is.
				if (scrollView.getScrollY() > testMarginTop)
				{
					if (topView.getParent() != fixView)
					{
						((ViewGroup)topView.getParent()).removeView(topView);
						fixView.addView(topView);

						// holdView takes the removed bar's height so it fills the space the bar
						// used to occupy inside the scrolling content.
						holdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topView.getHeight()));
					}
				}
				else if (scrollView.getScrollY() < testMarginTop)
				{
					if (topView.getParent() == fixView)
					{
						((ViewGroup)topView.getParent()).removeView(topView);
						// The bar is reinserted as the first child of the list section, ahead of
						// the lists, and holdView shrinks back to its content size.
						blogDetailListLayout.addView(topView, 0);
						holdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			}
		});
		
		// Listens for successful forward and comment sends so the receiver below can reload the
		// lists. It is registered here and unregistered in onDestroy, so the two calls pair up
		// over the fragment's lifetime.
		IntentFilter filter = new IntentFilter(BlogHelper.SEND_BLOG_FORWARD_SUCCESS_ACTION);
		filter.addAction(BlogHelper.SEND_BLOG_COMMENT_SUCCESS_ACTION);
		registerReceiver(broadcastReceiver, filter);
		// remoteData has an empty body here and is a hook for subclasses. It is called both from
		// initData and here, so an override runs at least twice each time the view is created.
		remoteData();
	}

	protected void remoteData()
	{
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	protected void initData()
	{
		// Without a "model" extra an empty BlogModelV1 is used instead, so later getters such as
		// getBlogId and getPraiseCount are not called on null.
		blogModel = (BlogModelV1)getIntent().getSerializableExtra("model");
		if (blogModel == null)
			blogModel = new BlogModelV1();
		remoteData();
	}

	/**
	 * Each cast assumes the view type declared in blog_detail_activity; if the layout holds a
	 * different type, a ClassCastException is thrown here.
	 */
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		fixView = (ViewGroup)findViewById(R.id.fix_view);
		scrollView = (MyScrollView)findViewById(R.id.scroll_view);
		blogItemView = (BlogItemViewOld)findViewById(R.id.blog_item_view);
		arrowIndicatorView = findViewById(R.id.arrow_indicator_view);
		blogDetailListLayout = (ViewGroup)findViewById(R.id.blog_detail_list_layout);
		topView = findViewById(R.id.top_view);
		holdView = findViewById(R.id.hold_view);
		forwardCountView = (TextView)findViewById(R.id.forward_count_view);
		commentCountView = (TextView)findViewById(R.id.comment_count_view);
		praiseCountView = (TextView)findViewById(R.id.praise_count_view);
		slideView = (SlideView)findViewById(R.id.slide_view);
		forwardGroup = (ViewGroup)findViewById(R.id.forward_group);
		forwardLoader = (LoaderView)findViewById(R.id.forward_loader);
		commentGroup = (ViewGroup)findViewById(R.id.comment_group);
		commentLoader = (LoaderView)findViewById(R.id.comment_loader);
		praiseGroup = (ViewGroup)findViewById(R.id.praise_group);
		praiseLoader = (LoaderView)findViewById(R.id.praise_loader);
		forwardLayout = findViewById(R.id.forward_layout);
		commentLayout = findViewById(R.id.comment_layout);
		praiseLayout = findViewById(R.id.praise_layout);
		praiseView = (PraiseView)findViewById(R.id.praise_view);
	}

	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping a count label selects its tab: 0 for forwards, 1 for comments, 2 for praises.
		forwardCountView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchList(0);
			}
		});
		
		commentCountView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchList(1);
			}
		});
		
		praiseCountView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchList(2);
			}
		});
		
		forwardLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts with scope type 2 or 3 get a long toast instead of a forward (a Toast
				// duration of 1 is LENGTH_LONG).
				if (blogModel.getBlogScopeType() != 2 && blogModel.getBlogScopeType() != 3)
				{
					BlogAccountModel account = CommonStatic.currBlogAccount;
				}
				else
				{
					Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.private_or_project_dynamic_can_be_forward), 1).show();
				}
			}
		});
		
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlogAccountModel account = CommonStatic.currBlogAccount;
			}
		});
				
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the praise checkbox; the checked-change listener registered below then
				// does the count update and the server call.
				praiseView.checkChange();
			}
		});
		praiseView.setOnPraisCheckedListener(new Method.Action1<Boolean>() {
			
			@Override
			public void invoke(Boolean isChecked) {
				// The label changes right away. For example, with a count of 4, checking shows 5.
				// praise() later rewrites the label from blogModel, whose count moves only on
				// server success, so a failed request puts the label back to 4.
				setPraiseCount(blogModel.getPraiseCount() + (isChecked ? 1 : -1));
				praise(isChecked);
			}
		});
	}
	
	/**
	 * Sets each loader's empty-state text and shows the model's praise count and state. It depends
	 * on initData having already filled blogModel.
	 */
	protected void setViews()
	{
		forwardLoader.getEmptyTextView().setText(UITools.getLocaleTextResource(R.string.no_one_forward));
		commentLoader.getEmptyTextView().setText(UITools.getLocaleTextResource(R.string.no_one_comment));
		praiseLoader.getEmptyTextView().setText(UITools.getLocaleTextResource(R.string.no_one_praise));
		setPraiseCount(blogModel.getPraiseCount());
		praiseView.setChecked(blogModel.isPraise());
	}
	
	protected void setForwardCount(int forwardCount)
	{		
		// A zero or negative count leaves the label text unchanged, whereas the comment and praise
		// setters still write the bare label followed by a space.
		if (forwardCount > 0)
			forwardCountView.setText(UITools.getLocaleTextResource(R.string.forward) + " " + forwardCount);
	}
	
	protected void setCommentCount(int commentCount)
	{
		if (commentCount > 0)
			commentCountView.setText(UITools.getLocaleTextResource(R.string.comment) + " " + commentCount);
		else
			commentCountView.setText(UITools.getLocaleTextResource(R.string.comment) + " ");
	}
	
	protected void setPraiseCount(int praiseCount)
	{
		if (praiseCount > 0)
			praiseCountView.setText(UITools.getLocaleTextResource(R.string.praise) + " " + praiseCount);
		else
			praiseCountView.setText(UITools.getLocaleTextResource(R.string.praise) + " ");
	}
	
	protected void switchList(int index)
	{
		// Selecting the tab that is already current does nothing, so neither the loader nor the
		// arrow animation is restarted.
		if (currentSlideIndex == index)
			return;
		
		currentSlideIndex = index;
		slideView.setCurrentItem(index);
		
		View targetView = null;
		switch (index) {
		case 0:
			targetView = forwardCountView;
			loadForwards();
			break;
		case 1:
			targetView = commentCountView;
			loadComments();
			break;
		case 2:
			targetView = praiseCountView;
			loadPraises();
			break;			
		}
		updateSelectedTextColor(index);
		int parentXY[] = new int[2];
		int targetXY[] = new int[2];
		((View)arrowIndicatorView.getParent()).getLocationInWindow(parentXY);
		targetView.getLocationInWindow(targetXY);
		// The tab centre is measured relative to the arrow's parent. Example: a tab at offset 300
		// with width 120 has its centre at 360; if ARROW_MARGIN_LEFT is 470, then to is 110, and
		// scrolling the content left by 110 moves a point drawn at 470 to 360.
		int to = -((targetXY[0] - parentXY[0]) + targetView.getWidth() / 2) + ARROW_MARGIN_LEFT;
		int from = arrowIndicatorView.getScrollX();
		// nineoldandroids animates scrollX through the view's setScrollX, going from the current
		// scroll to the target over 200 ms.
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(arrowIndicatorView, "scrollX", from , to);
		objectAnimator.setDuration(200);
		objectAnimator.start();
		
		int blogListLayoutXY[] = new int[2];
		int scrollYXY[] = new int[2];
		blogDetailListLayout.getLocationInWindow(blogListLayoutXY);
		scrollView.getLocationInWindow(scrollYXY);
		int y = scrollView.getScrollY();
		y = y + blogListLayoutXY[1] - scrollYXY[1];
		
		// y is the scroll position that puts the list section's top at the viewport's top. The
		// view scrolls back only when it is currently past that point, for example at scrollY 1200
		// against y 750, so the new tab's list starts at its first row.
		if (scrollView.getScrollY() > y)
			scrollView.smoothScrollTo(0, y);
	}
	
	protected void updateSelectedTextColor(int index)
	{
		TextView[] textView = new TextView[] { forwardCountView, commentCountView, praiseCountView };
		for (int i = 0; i < textView.length; i++)
		{
		}
	}
	
	protected void loadForwards()
	{
		// A load runs only from NORMAL. After LOADING, COMPLETE, EMPTY or RELOAD, returning to the
		// tab reuses what is shown; the broadcast receiver is the code here that sets NORMAL
		// again.
		if (forwardLoader.getStatus() != LoaderView.Status.NORMAL)
			return;
		
		forwardGroup.removeAllViews();
		forwardGroup.setVisibility(View.GONE);
		forwardLoader.setStatus(LoaderView.Status.LOADING);
		forwardLoader.setVisibility(View.VISIBLE);
		
		new Thread() {
			@Override
			public void run() 
			{
				final OObject<Boolean> successObject = new OObject<Boolean>(false);
				final List<BlogCommentModel> forwardModels = new ArrayList<BlogCommentModel>();
				try {
					// The network call and JSON parsing happen on this worker thread; views are
					// touched only inside the runOnUiThread block below.
					JSONObject obj = HttpRequestClient.doRequest("odata/$query?q=blog.getForwardBlogByBlogId&$inlinecount=allpages&x$verbose=1&blogId=" + blogModel.getBlogId());
					JSONArray array = obj.getJSONArray("results");
					int length = array.length();
					// Each element of "results" becomes one BlogCommentModel, filled field by
					// field from the JSON object by ModelHelper.fill.
					for (int i = 0; i < length; i++)
					{
						JSONObject cObj = array.getJSONObject(i);
						BlogCommentModel model = new BlogCommentModel();
						ModelHelper.fill(model, cObj);
						forwardModels.add(model);
					}
					successObject.set(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!successObject.get())
						{
							forwardLoader.setStatus(LoaderView.Status.RELOAD);
						}
						else
						{
							// Unlike loadComments, an empty result still ends in COMPLETE here,
							// showing a visible but empty group.
							forwardLoader.setStatus(LoaderView.Status.COMPLETE);
							forwardLoader.setVisibility(View.GONE);
							forwardGroup.setVisibility(View.VISIBLE);
							for (BlogCommentModel forwardModel : forwardModels) {
								BlogCommentListItemView itemView = new BlogCommentListItemView(getActivity());
								itemView.setModel(forwardModel);
								forwardGroup.addView(itemView);
							}
							// Hides the divider of the last row only. The child-count check skips
							// this when there were no rows.
							if (forwardGroup.getChildCount() > 0)
								forwardGroup.getChildAt(forwardGroup.getChildCount() - 1).findViewById(R.id.split_view).setVisibility(View.GONE);
						}
					}
				});
			};
		}.start();
	}
	
	protected void loadComments()
	{
		if (commentLoader.getStatus() != LoaderView.Status.NORMAL)
			return;
		
		commentGroup.removeAllViews();
		commentGroup.setVisibility(View.GONE);
		commentLoader.setStatus(LoaderView.Status.LOADING);
		commentLoader.setVisibility(View.VISIBLE);
		
		new Thread() {
			@Override
			public void run() 
			{
				final OObject<Boolean> successObject = new OObject<Boolean>(false);
				final List<BlogCommentModel> commentModels = new ArrayList<BlogCommentModel>();
				try {
					JSONObject obj = HttpRequestClient.doRequest("odata/$query?q=blog.getCommentBlogByBlogId&$inlinecount=allpages&x$verbose=1&blogId=" + blogModel.getBlogId());
					JSONArray array = obj.getJSONArray("results");
					int length = array.length();
					for (int i = 0; i < length; i++)
					{
						JSONObject cObj = array.getJSONObject(i);
						BlogCommentModel model = new BlogCommentModel();
						ModelHelper.fill(model, cObj);
						commentModels.add(model);
					}
					successObject.set(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!successObject.get())
						{
							commentLoader.setStatus(LoaderView.Status.RELOAD);
						}
						else
						{
							// An empty result shows the loader's EMPTY state with the "no one
							// commented" text from setViews.
							if (commentModels.size() == 0)
							{
								commentLoader.setStatus(LoaderView.Status.EMPTY);
							}
							else
							{
								commentLoader.setStatus(LoaderView.Status.COMPLETE);
								commentLoader.setVisibility(View.GONE);
								commentGroup.setVisibility(View.VISIBLE);
								
								for (BlogCommentModel blogCommentModel : commentModels) 
								{
									BlogCommentListItemView itemView = new BlogCommentListItemView(getActivity());
									itemView.setModel(blogCommentModel);
									bindContextMenu(itemView, blogCommentModel);
									commentGroup.addView(itemView);
								}
								// Runs only when at least one comment was added, so getChildAt
								// always finds a last row here.
								commentGroup.getChildAt(commentGroup.getChildCount() - 1).findViewById(R.id.split_view).setVisibility(View.GONE);
							}
						}
					}
				});
			};
		}.start();
	}

	/**
	 *  绑定评论删除事件
	 * @param itemView
	 * @param blogCommentModel
	 */
	private void bindContextMenu(View itemView, final BlogCommentModel blogCommentModel) {
		// A long-press delete menu is attached only when the logged-in user wrote the comment or
		// the user id matches the blog's account id. Rows failing both tests get no context menu.
		String editUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
		if (editUserId.equals(blogCommentModel.getUserId())
				|| editUserId.equals(blogModel.getAccountId())) {
			itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(UITools.getLocaleTextResource(R.string.delete))
						.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Choosing delete opens a confirmation dialog titled with the
								// delete-comment text.
								new CommonDialog(getActivity()).showCommonDialog(
										getString2(R.string.delete_the_comment),
										getString2(R.string.sure_to_delete_the_dynamic),
										new Method.Action1<String>() {

											@Override
											public void invoke(String p) {
											}
										});
								return true;
							}
						});
				}
			});
		}
	}

	protected void loadPraises()
	{
		if (praiseLoader.getStatus() != LoaderView.Status.NORMAL)
			return;
		
		praiseGroup.removeAllViews();
		praiseGroup.setVisibility(View.GONE);
		praiseLoader.setStatus(LoaderView.Status.LOADING);
		praiseLoader.setVisibility(View.VISIBLE);
		
		new Thread() {
			@Override
			public void run() 
			{
				final OObject<Boolean> successObject = new OObject<Boolean>(false);
				// Collects praiser user ids only; each row view is built later from its id by
				// addPraiseItemView.
				final ArrayList<String> userIds = new ArrayList<String>();
				try {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("blogId", blogModel.getBlogId());
					jsonParams.put("startNum", 0);
					// Requests a single page from position 0 of up to 50 praisers, so any beyond
					// the first 50 are not loaded.
					jsonParams.put("pageSize", 50);
					JSONObject obj = HttpRequestClient.doRequest("odata/getBlogPraisers?$format=json", HttpRequest.HttpType.POST, jsonParams, null);
					
					// The "getBlogPraisers" field holds a JSON string that DataResult parses. The
					// "blogPraisers" array inside it supplies one "userId" per praiser.
					DataResult<JSONObject> result = new DataResult<JSONObject>(obj.getString("getBlogPraisers"));
					JSONArray array = result.getR().getJSONArray("blogPraisers");
					for (int i = 0, length = array.length(); i < length; i++)
					{
						JSONObject cObj = array.getJSONObject(i);
						userIds.add(cObj.getString("userId"));
					}
					successObject.set(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!successObject.get())
						{
							praiseLoader.setStatus(LoaderView.Status.RELOAD);
						}
						else
						{
							if (userIds.size() == 0)
								praiseLoader.setStatus(LoaderView.Status.EMPTY);
							else
							{
								praiseLoader.setStatus(LoaderView.Status.COMPLETE);
								praiseLoader.setVisibility(View.GONE);
								praiseGroup.setVisibility(View.VISIBLE);
								for (String userId : userIds) 
								{
									// addPraiseItemView inserts at index 0, so rows end up in
									// reverse order of the response.
									addPraiseItemView(userId);
								}
							}
						}
					}
				});
			};
		}.start();
	}
	
	protected void praise(final boolean isPraise)
	{
		new Thread() {
			// A field of the anonymous thread, written by the worker and read later by the UI
			// runnable. It stays false unless the server answers with s equal to 1.
			boolean successFlag;
			@Override
			public void run() {
				try {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("blogId", blogModel.getBlogId());
					// Praising and cancelling use separate endpoints. Each reply has a field named
					// after its endpoint, holding a JSON string whose "s" value is 1 on success.
					JSONObject obj = HttpRequestClient.doRequest(isPraise ? "odata/praiseBlog?$format=json" : "odata/cancelBlogPraise?$format=json", HttpRequest.HttpType.POST, jsonParams, null);
					if(isPraise){
						JSONObject r =new JSONObject(obj.getString("praiseBlog"));
						successFlag = r.getInt("s")==1;
					}else{
						JSONObject r =new JSONObject(obj.getString("cancelBlogPraise"));
						successFlag = r.getInt("s")==1;
					}
					if (successFlag)
					{
						// The local praise flag and count change only on server success, so
						// remotePraiseGroupView adds or removes the current user's row to match.
						blogModel.setPraise(!blogModel.isPraise());
						blogModel.setPraiseCount(blogModel.getPraiseCount() + (isPraise ? 1 : -1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Rewrites the label from the model on success and on failure alike. This
						// replaces the optimistic value set by the praise listener.
						setPraiseCount(blogModel.getPraiseCount());
						if (successFlag)
							remotePraiseGroupView(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
					}
				});
			};
		}.start();
	}
	
	protected void remotePraiseGroupView(String actorUserId)
	{
		// Runs after praise() has flipped isPraise. A true value puts the current user's row at
		// the top; false removes the row tagged with that user id.
		if (blogModel.isPraise())
			addPraiseItemView(actorUserId);
		else
			removPraiseItemView(actorUserId);
		// Shows whichever of the list and the loader fits the group's current child count. Row
		// removal happens later, inside deleteRow's callback.
		if (praiseGroup.getChildCount() > 0)
		{
			praiseLoader.setVisibility(View.GONE);
			praiseGroup.setVisibility(View.VISIBLE);
		}
		else
		{
			praiseLoader.setVisibility(View.VISIBLE);
			praiseGroup.setVisibility(View.GONE);
		}
	}
	
	protected void addPraiseItemView(String userId)
	{
		View itemView = ModuleApiManager.getContactApi().getUserListItemView(getActivity(), null, userId);
		// The user id is stored as the tag so removPraiseItemView can find this row again through
		// ViewUtil.findViewByTag.
		itemView.setTag(userId);
		praiseGroup.addView(itemView, 0);
	}
	
	protected void removPraiseItemView(String userId)
	{
		final View itemView = ViewUtil.findViewByTag(praiseGroup, userId);
		if (itemView != null)
		{
			// The row leaves praiseGroup only when deleteRow invokes the callback, not at the
			// moment this method returns.
			ViewUtil.deleteRow(itemView, new Method.Action() {
				
				@Override
				public void invoke() {
					praiseGroup.removeView(itemView);
				}
			});
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting every loader to NORMAL lets the guards in the three load methods pass, so
			// all lists are fetched again whichever tab is showing.
			forwardLoader.setStatus(com.quaviro.sled.view.LoaderView.Status.NORMAL);
			commentLoader.setStatus(com.quaviro.sled.view.LoaderView.Status.NORMAL);
			praiseLoader.setStatus(com.quaviro.sled.view.LoaderView.Status.NORMAL);
			loadForwards();
			loadComments();
			loadPraises();
			// While the reload runs, all three count labels show the updating text in place of
			// their counts.
			forwardCountView.setText(UITools.getLocaleTextResource(R.string.in_the_update));
			commentCountView.setText(UITools.getLocaleTextResource(R.string.in_the_update));
			praiseCountView.setText(UITools.getLocaleTextResource(R.string.in_the_update));
			remoteData();
		}
	};
}
