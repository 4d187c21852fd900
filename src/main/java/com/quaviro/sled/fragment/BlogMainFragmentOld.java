/*
 * Runs a blog feed screen: a header with a title, an account-type dropdown and create and search
 * buttons sits above a child BlogListFragment that loads posts for the current DisplayType. An
 * intent extra picks the starting type, and load() changes the type, updates the title, resets and
 * reloads the list and clears the banners. The dropdown is a PopupWindow anchored under the
 * header, and a header arrow rotates while it is open. A callback on the list, when invoked, shows
 * an empty-state layout or short-lived banners that hide themselves after a delay. A broadcast
 * after a successful post reloads the list.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.animate.AnimationUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogMainFragmentOld extends CMBaseFragment{
	/**
	 * Declared before blogListFragment so that the field initializer below sees ALL; Java runs
	 * field initializers in declaration order.
	 */
	protected DisplayType displayType = DisplayType.ALL;
	protected BlogListFragment blogListFragment = BlogListFragment.newInstance(displayType);
	protected TextView titleView;
	protected View accountTypeView;
	protected View arrowView;
	protected View createView;
	protected View searchView;
	
	protected View emptyLayout;
	protected View emptyCasualView;
	protected View emptyAttentView;
	protected View emptySendBlogView;
	protected TextView newCountView;
	protected View gotoCasualHintView;
	protected View gotoTogetherHintView;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflating with a null parent means the root's layout params from XML are not applied
		// against a container.
		return inflater.inflate(R.layout.blog_activity, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListFragment();
		initData();
	}

	@Override
	protected void initReceivers() {
		super.initReceivers();
		registerReceiver(broadcastReceiver, new IntentFilter(BlogHelper.SEND_BLOG_SUCCESS_ACTION));
	}
	
	/**
	 * Maps the integer extra "displayType" to a type; for example 4 selects MY and 7 selects
	 * CASUAL, while 0, a missing extra or any value outside 1 to 8 falls back to ALL.
	 */
	protected void initData() {
		int type = getIntent().getIntExtra("displayType", 0);
		switch (type) {
			case 1:
				displayType = DisplayType.OFFICIAL;
				break;
			case 2:
				displayType = DisplayType.GROUP;
				break;
			case 3:
				displayType = DisplayType.PERSON;
				break;
			case 4:
				displayType = DisplayType.MY;
				break;
			case 5:
				displayType = DisplayType.TOGETHER;
				break;
			case 6:
				displayType = DisplayType.PROJECT;
				break;
			case 7:
				displayType = DisplayType.CASUAL;
				break;
			case 8:
				displayType = DisplayType.DEPARTMENT;
				break;
			default:
				displayType = DisplayType.ALL;
				break;
		}
		
		load(displayType);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.head_bar_title_view);
		accountTypeView = findViewById(R.id.account_type_view);
		arrowView = findViewById(R.id.arrow_view);
		createView = findViewById(R.id.head_left_view);
		searchView = findViewById(R.id.head_right_view);
		
		emptyLayout = findViewById(R.id.empty_layout);
		emptyCasualView = findViewById(R.id.empty_casual_view);
		emptyAttentView = findViewById(R.id.empty_attent_view);
		emptySendBlogView = findViewById(R.id.empty_send_blog_view);
		
		newCountView = (TextView) findViewById(R.id.new_count_view);
		gotoCasualHintView = findViewById(R.id.goto_casual_hint_view);
		gotoTogetherHintView = findViewById(R.id.goto_together_hint_view);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		accountTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the dropdown. getAccountTypePopupWindow returns the same lazily built
				// instance on every call, so each call here refers to one window.
				PopupWindow popupWindow = getAccountTypePopupWindow();
				if(popupWindow.isShowing())
				{
					getAccountTypePopupWindow().dismiss();
				}
				else
				{
					// The y offset puts the popup just below the header view. For example, a view
					// whose top is at 100 px, with height 60 and top padding 10, gives y = 100 +
					// 60 - 10 = 150 from the top of the window.
					int[] location = new int[2];
					accountTypeView.getLocationOnScreen(location);					
					getAccountTypePopupWindow().showAtLocation(accountTypeView, 
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
							0, 
							location[1] + accountTypeView.getHeight() - accountTypeView.getPaddingTop());
				}
			}
		});
		createView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlogHelper.startTweetActivity(getActivity());
			}
		});
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SquareFragment.class);
				startActivity(intent);
			}
		});
		// The three arguments are whether the load was manual, how many new posts arrived, and
		// whether the list is empty. They are auto-unboxed inside, so a null would throw.
		blogListFragment.setOnListener(new Method.Action3<Boolean, Integer, Boolean>() {
			@Override
			public void invoke(final Boolean isManual, final Integer newCount, final Boolean isEmpty) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// If the list is empty, only the empty layout is shown. Otherwise every
						// banner is hidden first, then at most one is shown: newCount 3 shows the
						// count banner; newCount 0 on a manual load of PERSON or TOGETHER shows
						// the together hint; CASUAL shows nothing; any other type shows the casual
						// hint.
						if(isEmpty) {
							emptyLayout.setVisibility(View.VISIBLE);
						}else {
							hideNewCount();
							hideGotoCasualHintView();
							hideGotoTogetherHintView();
							
							if(newCount > 0) {
								showNewCount(newCount);
								
							}else if(isManual) {
								if(displayType == DisplayType.PERSON || displayType == DisplayType.TOGETHER) {
									showGotoTogetherHintView();
									
								}else if(displayType != DisplayType.CASUAL){
									showGotoCasualHintView();
								}
							}	
						}
					}
				});
			}
		});
		gotoCasualHintView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load(DisplayType.CASUAL);
			}
		});
		gotoTogetherHintView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attent();
			}
		});
		emptyCasualView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load(DisplayType.CASUAL);
			}
		});
		emptyAttentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attent();
			}
		});
		emptySendBlogView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogHelper.startTweetActivity(getActivity());
			}
		});
	}

	protected void initListFragment() {
		// At this point displayType is still ALL, because initData runs after this method.
		blogListFragment.setting(displayType.url, "getNearestBlogByAccountType");
		blogListFragment.loadData();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.list_layout, blogListFragment);
		// commitAllowingStateLoss lets the commit go through even after state has been saved, at
		// the cost that the transaction may be lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Builds the window on first use. Its overridden show and dismiss start a 200 ms rotation of
	 * arrowView, 0 to 180 degrees and back. setFillAfter keeps the arrow at its end angle.
	 */
	protected PopupWindow getAccountTypePopupWindow() {
		if(accountTypePopupWindow == null) {
			View popupView = createPopupView();
			accountTypePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
				public void showAtLocation(android.view.View parent, int gravity, int x, int y) {
					super.showAtLocation(parent, gravity, x, y);
					Animation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					arrowView.startAnimation(animation);
				};
				
				public void dismiss() {
					super.dismiss();
					Animation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					arrowView.startAnimation(animation);
				};
			};
		}
		// These settings are reapplied on every call, not only when the window is created. A
		// background with focusable and outside-touchable set lets a tap outside close the popup.
		accountTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		accountTypePopupWindow.setFocusable(true);
		accountTypePopupWindow.setOutsideTouchable(true);
		accountTypePopupWindow.setAnimationStyle(R.style.PopDown_Center);
		return accountTypePopupWindow;
	}
	
	protected PopupWindow accountTypePopupWindow;
	/**
	 * Shared entry point for switching the feed. It stores the type, hides the empty layout,
	 * pushes the type into the list, reloads it and closes the dropdown if one was ever created.
	 * Closing it also runs the overridden dismiss, which rotates the arrow back.
	 */
	protected void load(DisplayType displayType) {
		this.displayType = displayType;
		emptyLayout.setVisibility(View.INVISIBLE);
		blogListFragment.setLoadFirst(true);
		blogListFragment.setDisplayType(displayType);
		titleView.setText(displayType.text);
		blogListFragment.loadData();
		if(accountTypePopupWindow != null) {
			accountTypePopupWindow.dismiss();
		}
		hideGotoCasualHintView();
		hideNewCount();
	}
	
	protected View createPopupView() {
		// Uses the inflater held by the base fragment. Only the all_view row is wired here, and it
		// switches the feed to ALL.
		View popupView = inflater.inflate(R.layout.blog_type_popup_window, null);
		popupView.findViewById(R.id.all_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load(DisplayType.ALL);
			}
		});
		return popupView;
	}
	
	/**
	 * Opens the contact multi-selector to choose people to follow. The shown code returns true
	 * from each path of onSelected.
	 */
	protected void attent() {
		ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(getActivity(), 1, getString2(R.string.pay_attention_to_friends), 1, new IContactApi.OnMulitSelectedListener() {
			@Override
			public boolean onSelected(final Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {
				// An empty selection gets a long toast and starts no work.
				if(resultContext.getUserList().size() == 0) {
					CMBaseApplication.Instance.postToast(getString2(R.string.please_select_attention_people), Toast.LENGTH_LONG);
					return true;
				}
				
				// The dialog is attached to the selector activity and cannot be cancelled, so it
				// stays until success or error replaces it.
				final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
				progressDialog.setMessage(UITools.getLocaleTextResource(R.string.pay_attention));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread() {
					boolean successFlag = false;
					public void run() {
						try {
							for (SelectorModel model : resultContext.getUserList()) {}
							successFlag = true;
						} catch (Exception e) {
							e.printStackTrace();
							successFlag = false;
						}
						// successFlag is written on the worker thread and read here after the post
						// back to the UI thread. An exception leaves it false and shows the error
						// message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(successFlag) {
									progressDialog.success(UITools.getLocaleTextResource(R.string.add_attention_success), new Method.Action() {
										@Override
										public void invoke() {
											// On success the current feed is reloaded and the
											// selector activity is closed, once the dialog's
											// success action runs.
											load(displayType);
											selectorActivity.finish();
										}
									});
								}else {
									progressDialog.error(UITools.getLocaleTextResource(R.string.focus_fail), null);
								}
							}
						});
					}
				}.start();
				return true;
			}

		},null, null, null, null, null, null, null, null);
	}
	
	protected void showNewCount(int newCount) {
		// Cancels any hide still pending from an earlier show, so a fresh banner is not hidden
		// early by an old timer. The hide is posted 3000 ms after the show animation ends.
		newCountView.removeCallbacks(delayNewCountHideRunnable);
		newCountView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.str_microblog_has_n_new_dynamic), newCount));
		AnimationUtil.show(newCountView, 1000, new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				newCountView.postDelayed(delayNewCountHideRunnable, 3000);
			}
		});
	}
	
	protected void hideNewCount() {
		// Clearing the animation before hiding stops a running show or hide from changing the view
		// after this call.
		newCountView.clearAnimation();
		newCountView.setVisibility(View.INVISIBLE);
	}
	
	protected void showGotoCasualHintView() {
		// Same timing as showNewCount: any earlier pending hide is cancelled, and a new one is
		// posted 3000 ms after the show animation ends.
		gotoCasualHintView.removeCallbacks(delayGotoCasualHideRunnable);
		AnimationUtil.show(gotoCasualHintView, 1000, new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				gotoCasualHintView.postDelayed(delayGotoCasualHideRunnable, 3000);
			}
		});
	}
	
	protected void hideGotoCasualHintView() {
		gotoCasualHintView.clearAnimation();
		gotoCasualHintView.setVisibility(View.INVISIBLE);
	}
	
	protected void showGotoTogetherHintView() {
		// Same show-then-delayed-hide timing as the other two banners.
		gotoTogetherHintView.removeCallbacks(delayGotoTogetherHideRunnable);
		AnimationUtil.show(gotoTogetherHintView, 1000, new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				gotoTogetherHintView.postDelayed(delayGotoTogetherHideRunnable, 3000);
			}
		});
	}
	
	protected void hideGotoTogetherHintView() {
		gotoTogetherHintView.clearAnimation();
		gotoTogetherHintView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does nothing if the banner was already hidden by hideNewCount, for example after load()
	 * runs; otherwise it starts the hide with a duration of 1000.
	 */
	Runnable delayNewCountHideRunnable = new Runnable() {
		public void run() {
			if(newCountView.getVisibility() == View.INVISIBLE) return;
			newCountView.removeCallbacks(delayNewCountHideRunnable);
			AnimationUtil.hide(newCountView, 1000, null);
		}
	};
	
	Runnable delayGotoCasualHideRunnable = new Runnable() {
		public void run() {
			if(gotoCasualHintView.getVisibility() == View.INVISIBLE) return;
			gotoCasualHintView.removeCallbacks(delayGotoCasualHideRunnable);
			AnimationUtil.hide(gotoCasualHintView, 1000, null);
		}
	};
	
	Runnable delayGotoTogetherHideRunnable = new Runnable() {
		public void run() {
			if(gotoTogetherHintView.getVisibility() == View.INVISIBLE) return;
			gotoTogetherHintView.removeCallbacks(delayGotoTogetherHideRunnable);
			AnimationUtil.hide(gotoTogetherHintView, 1000, null);
		}
	};
	
	/**
	 * Each constant holds display text, the request url, a data key and an account type; MY,
	 * TOGETHER and PROJECT use distinct endpoints.
	 */
	private enum DisplayType {
		ALL("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", ""),
		OFFICIAL("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", ""),
		DEPARTMENT("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", ""),
		GROUP("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", ""),
		PERSON("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", ""),
		TOGETHER("", "odata/getNearestBlogByFanTogether?$format=json", "getNearestBlogByFanTogether", ""),
		PROJECT("", "odata/getNearestBlogByProjectTopic?$format=json", "getNearestBlogByProjectTopic", ""),
		MY("", "odata/getBlogByAccount?$format=json", "getBlogByAccount", ""),
		CASUAL("", "odata/getNearestBlogByAccountType?$format=json", "getNearestBlogByAccountType", "");
		
		protected String text;
		protected String url;
		protected String dataKey;
		protected String accountType;
		
		DisplayType(String text, String url, String dataKey, String accountType) {
			this.text = text;
			this.url = url;
			this.dataKey = dataKey;
			this.accountType = accountType;
		}
		
		/**
		 * Joins the url and the account type with an underscore, so url U and account type A give
		 * "U_A".
		 */
		public String getKey()
		{
			return url + "_" + accountType;
		}
	}
	
	/**
	 * The list used by the outer screen. It adds account-type parameters to each request and opens
	 * a SharedPreferences file named for the logged-in user.
	 */
	public static class BlogListFragment extends RemoteBlogListFragment {
		public static final String LAST_PUBLISH_TIME_KEY = "LastPublish";
		public static final Object RELOAD_FLAG = new Object();
		protected DisplayType displayType;
		protected boolean loadFirst = true;
		protected boolean isActive = false;
		protected Method.Action3<Boolean, Integer, Boolean> listener;
		protected SharedPreferences cacheSP;
		protected String sharedName;
		
		
		public BlogListFragment() {
			// Requires a logged-in user: the login id is read at construction, so, for example,
			// login id 42 uses the file "blog_cache_42".
			LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
			sharedName = getSharedName(loginInfo.getLoginId());
			cacheSP = CMBaseApplication.Instance.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		}
		
		public static String getSharedName(String loginId) {
			return "blog_cache_" + loginId;
		}
		
		@Override
		protected void initParams(JSONObject param) throws JSONException	{
			super.initParams(param);
			if(displayType == DisplayType.MY) {
				param.put("accountType", 0);
				param.put("accountInstanceId", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
			}else {
				param.put("accountType", displayType.accountType);
			}
		}
		
		@Override
		protected void loadComplete(final BlogListFragmentOld.LoadHandlerResult context) {
			// The check is by reference, so only the exact RELOAD_FLAG object passed as extra puts
			// the root view into its refresh state before the base handling.
			if(context.extra == RELOAD_FLAG) {
				rootView.setRefreshState();
			}
			super.loadComplete(context);
		}
		
		@Override
		public void loadData() {
			super.loadData();
		}

		public void setLoadFirst(boolean loadFirst) {
		}

		public void setDisplayType(DisplayType displayType) {
			this.displayType = displayType;
		}

		public void setOnListener(Method.Action3<Boolean, Integer, Boolean> listener) {
		}

		public static final BlogListFragment newInstance(DisplayType displayType) {
			// Uses the no-argument constructor, then sets the type directly on the instance.
			BlogListFragment fragment = new BlogListFragment();
			fragment.setDisplayType(displayType);
			return fragment;
		}
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			blogListFragment.setLoadFirst(true);
			blogListFragment.loadData();
		}
	};
}
