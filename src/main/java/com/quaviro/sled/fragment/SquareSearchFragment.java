/*
 * Drives a search screen that looks up projects, topics and user accounts matching the text typed
 * into the search box. Each non-empty edit clears the result sections, stores the keyword and
 * calls loadSearch. loadSearch runs SquareData.squareSearch on a new thread and posts the result
 * back to the UI thread. There the three result lists are replaced, and uiSynchronous rebuilds the
 * topic, project and user rows, capping each section and adding a "more" control that opens
 * SquareSearchListFragment. A popup built on first use picks the category id sent by later
 * searches, and searchSerial lets only the newest search reach the screen.
 */
package com.quaviro.sled.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.SquareData;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.SquareSearchModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.MicroblogPhotoUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchFragment extends CMBaseFragment {
	
	private ImageView chooseConditions; // 选择条件
	private TextView chooseConditionsTitle; // 选择标题
	private EditText searchBarTextboxView; // 搜索
	private ImageView searchBarDelView; // 删除
	private LinearLayout relatedUser; // 相关用户
	private LinearLayout relatedPre; // 相关项目
	private LinearLayout relatedMicroblog;//相关微博 
	private LinearLayout relatedTip; // 相关话题
	private LinearLayout memberSearchPre; // 相关项目查询到的数据
	private LinearLayout memberSearchTip; // 相关话题查询到的数据
	private LinearLayout memberSearchMem; // 相关用户查询到的数据
	private LinearLayout memberSearchMicroblog;//相关微博查询到的数据
	private LinearLayout searchMorePre; // 查询更多相关的项目
	private LinearLayout searchMoreTip;// 查询更多相关的话题
	private LinearLayout searchClassify; // 选择allView全部
	private ImageView searchRight;// 查看更多的用户图像类型的按钮跳转
	/**
	 * Rotated 180 degrees when the category popup opens and back to 0 when it closes; the
	 * animations are set up in getAccountTypePopupWindow.
	 */
	private ImageView arrowView;
	private TextView miSearchClose; // 关闭按钮
	
	/**最后一次更新的where查询值*/
	private String lastWhereValue = null;

	/**最近一次查询的序号*/
	private int searchSerial = 0;

	/**正在刷新 的ProgressDialog对象*/
	private ProgressDialog progressDialog = null;
	/**项目实体集合*/
	private List<BlogProjectTopicModel> topicmodel = new ArrayList<BlogProjectTopicModel>();
	/**话题实体集合*/
	private List<BlogProjectTopicModel> topic = new ArrayList<BlogProjectTopicModel>();

	/**用户账号实体集合*/
	private List<BlogAccountModel> accounts = new ArrayList<BlogAccountModel>();

	/**当前分类编号*/
	private int classifyId = 0;


	/**
	 * Overwritten on the search worker thread with the logged-in user's blog account each time
	 * loadSearch runs; the comment and forwarding handlers read it on the UI thread.
	 */
	private BlogAccountModel accountModel = null;

	/**打开微博详情*/
	private View.OnClickListener linearBlogClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The cast unboxes the view tag, so any view given this listener needs an Integer tag;
			// the detail screen is then opened with no extras.
			int type = (Integer)v.getTag();
			Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogDetailFragment.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener mCommentsClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int type = (Integer)v.getTag();
			BlogAccountModel accountModel = SquareSearchFragment.this.accountModel;

		}
	};

	private View.OnClickListener mForwardingClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int type = (Integer)v.getTag();

			BlogAccountModel accountModel = SquareSearchFragment.this.accountModel;

		}
	};


	/**相关话题数据点击*/
	private View.OnClickListener linearTopicClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag is the row's index into topic, set in uiSynchronous; it matches the list
			// because rows are removed on each new keyword before topic is refilled.
			int position = (Integer) v.getTag();
			Intent topicListIntent =  NormalFragmentActivity.makeIntent(getActivity(),BlogTopicListFragment.class);
			topicListIntent.putExtra("topicTitle", topic.get(position).getTitle());
			startActivity(topicListIntent);
		}
	};

	/**相关话题查询更多*/
	private View.OnClickListener moreTipClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The type extra follows Classify's ids: 2 for topics here, 1 for projects and 3 for
			// users in the two handlers below; the title extra carries the last non-empty keyword.
			Intent topicListIntent =  NormalFragmentActivity.makeIntent(getActivity(),SquareSearchListFragment.class);
			topicListIntent.putExtra("title", lastWhereValue);
			topicListIntent.putExtra("type", 2);
			startActivity(topicListIntent);
		}
	};

	/**相关项目查询更多*/
	private View.OnClickListener moreProjectClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent topicListIntent =  NormalFragmentActivity.makeIntent(getActivity(),SquareSearchListFragment.class);
			topicListIntent.putExtra("title", lastWhereValue);
			topicListIntent.putExtra("type", 1);
			startActivity(topicListIntent);
		}
	};
	
	/**相关用户查询更多*/
	private View.OnClickListener moreMemClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent topicListIntent =  NormalFragmentActivity.makeIntent(getActivity(),SquareSearchListFragment.class);
			topicListIntent.putExtra("title", lastWhereValue);
			topicListIntent.putExtra("type", 3);
			startActivity(topicListIntent);
		}
	};

	//选择条件
	public enum Classify{
		/**所有*/

		ALL(UITools.getLocaleTextResource(R.string.blog_menu_all), 0),
		/**
		 * The second argument is the category id sent to SquareData.squareSearch and tested in
		 * loadSearch, where 1, 2 and 3 warn on an empty project, topic or user list; ALL (0) and
		 * RELEVANT_NEWS (4) fall to the default case.
		 */
		RELEVANT_USER(UITools.getLocaleTextResource(R.string.str_microblog_search_user), 3),
		RELEVANT_TOPICS(UITools.getLocaleTextResource(R.string.str_microblog_search_topic), 2),
		RELEVANT_PROJECT(UITools.getLocaleTextResource(R.string.str_microblog_search_project), 1),
		RELEVANT_NEWS(UITools.getLocaleTextResource(R.string.str_microblog_search_dynamic),4);

		/**
		 * The label is resolved once, when the enum class is first initialized, so a later locale
		 * change does not update it.
		 */
		protected String text;
		protected int classifyId;
		Classify(String text, int classifyId){
			this.text = text;
			this.classifyId = classifyId;
		}
	}

	/**账号列表数据点击*/
	private View.OnClickListener linearAccountClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Position is the index tag set in uiSynchronousMembers; the account's name and id are
			// passed to the microblog module together with -1.
			int position = (Integer) v.getTag();
			ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(getActivity(), accounts.get(position).getAccountName(),
					accounts.get(position).getAccountId(), -1);
		}
	};

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so no container layout params are applied to the root and the
		// view is not attached here.
		View view = inflater.inflate(
				R.layout.activity_microblog_square_search, null);


		return view;
	}

	@Override
	protected void initListeners() {
		super.initListeners();

	}

	@Override
	protected void initViews() {
		super.initViews();


		// All lookups run on rootView, so the layout needs each of these ids; a missing id gives
		// null, which the listener calls below dereference for miSearchClose, searchBarDelView,
		// searchBarTextboxView and searchClassify.
		chooseConditions = (ImageView) rootView
				.findViewById(R.id.choose_conditions);
		chooseConditionsTitle = (TextView) rootView
				.findViewById(R.id.choose_conditions_title);
		searchBarTextboxView = (EditText) rootView
				.findViewById(R.id.search_bar_textbox_view);
		searchBarDelView = (ImageView) rootView
				.findViewById(R.id.search_bar_del_view);
		relatedUser = (LinearLayout) rootView.findViewById(R.id.related_user);
		relatedPre = (LinearLayout) rootView.findViewById(R.id.related_pre);
		relatedMicroblog = (LinearLayout) rootView.findViewById(R.id.related_microblog);

		relatedTip = (LinearLayout) rootView.findViewById(R.id.related_tip);
		memberSearchPre = (LinearLayout) rootView
				.findViewById(R.id.member_search_pre);
		memberSearchTip = (LinearLayout) rootView
				.findViewById(R.id.member_search_tip);
		memberSearchMem = (LinearLayout) rootView
				.findViewById(R.id.member_search_mem);
		
		memberSearchMicroblog = (LinearLayout) rootView
				.findViewById(R.id.member_search_microblog);
		
		searchMorePre = (LinearLayout) rootView
				.findViewById(R.id.search_more_pre);
		searchMoreTip = (LinearLayout) rootView
				.findViewById(R.id.search_more_tip);
		searchClassify = (LinearLayout) rootView
				.findViewById(R.id.search_classify);
		searchRight = (ImageView) rootView.findViewById(R.id.search_right);
		arrowView = (ImageView) rootView.findViewById(R.id.arrow_view);
		miSearchClose = (TextView) rootView.findViewById(R.id.mi_search_close);
		miSearchClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//点击删除搜索框中的内容
		searchBarDelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the delete icon but
				// starts no search, leaving earlier results on screen.
				searchBarTextboxView.setText("");
			}
		});

		//搜索框中的文本变化时触发
		searchBarTextboxView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs for every edit, including programmatic ones such as the delete button's
				// setText.
				searchBarDelView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
				final String newWhereValue = s.toString();
				// An empty keyword only logs; the result sections keep whatever the previous
				// search showed.
				if(newWhereValue.equals("")||newWhereValue.equals(null)){
					System.out.println("newWhereValue===" + newWhereValue);
				}else{
					// Hiding the sections and removing their rows first matters because
					// uiSynchronous only appends rows; without this a second search would stack
					// its rows under the first.
					relatedUser.setVisibility(View.GONE);
					relatedPre.setVisibility(View.GONE);
					relatedMicroblog.setVisibility(View.GONE);
					relatedTip.setVisibility(View.GONE);
					memberSearchPre.removeAllViews();
					memberSearchTip.removeAllViews();
					memberSearchMem.removeAllViews();
					memberSearchMicroblog.removeAllViews();
					// lastWhereValue must be set before loadSearch, since the worker thread reads
					// the field itself when it runs.
					lastWhereValue = newWhereValue;
					loadSearch();
				}
			}
		});

		//搜索分类选择
		searchClassify.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				PopupWindow popupWindow = getAccountTypePopupWindow();
				// getAccountTypePopupWindow builds the popup once and returns the same instance
				// afterwards, so the repeated calls here all refer to one window.
				if(popupWindow.isShowing()){
					getAccountTypePopupWindow().dismiss();
				}else{
					/***************获取控件在屏幕上的位置（x,y）******************/
					int[] location = new int[2];
					searchClassify.getLocationOnScreen(location);
					// The popup sits 20 px from the left, with its top at the bottom of
					// searchClassify minus its top padding; for example location[1] = 300, height
					// 120 and paddingTop 10 give y = 410.
					getAccountTypePopupWindow().showAtLocation(searchClassify, Gravity.LEFT | Gravity.TOP, 20, location[1] + searchClassify.getHeight() - searchClassify.getPaddingTop());
				}
			}
		});
	}

	/**查询微博*/
	private void loadSearch(){
		// Every non-empty keystroke starts its own dialog and its own thread. Only the result of
		// the latest search is applied.
		final int serial = ++searchSerial;
		showLoader();
		new Thread(){

			@Override
			public void run() {

				// Both lookups run off the UI thread, and squareSearch uses the keyword and
				// classifyId as they are when this thread runs.
				accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
				final SquareSearchModel squareSearch = SquareData.squareSearch(lastWhereValue, classifyId);

				//UI线程刷新
				runOnUiThread(new Runnable() {
					public void run() {
						// searchSerial is only written and read on the UI thread, so this check
						// needs no lock. Example: typing two characters quickly gives serials 1
						// and 2; when the first result arrives searchSerial is already 2, so it is
						// dropped before the dialog or any list is touched.
						if(serial != searchSerial){
							return;
						}
						hideLoader();
						// A null result counts as a failed load: only a toast is shown and the
						// three lists keep their previous contents.
						if(squareSearch == null){
							Toast.makeText(getActivity(),UITools.getLocaleTextResource(R.string.load_failed), Toast.LENGTH_SHORT).show();
							return;
						}
						// The lists are replaced, not merged, and the three getters must return
						// non-null lists, since addAll is called on them directly.
						topicmodel.clear();
						topicmodel.addAll(squareSearch.getProjectModel());
						topic.clear();
						topic.addAll(squareSearch.getTopicModel());

						accounts.clear();
						accounts.addAll(squareSearch.getAccountModel());
						// Only the chosen category is checked for an empty result; with ALL or
						// RELEVANT_NEWS no empty-result toast appears.
						switch (classifyId) {
						case 1:
							if(topicmodel.size()==0){
								Toast.makeText(getActivity(),UITools.getLocaleTextResource(R.string.no_related_content),Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							if(topic.size()==0){
								Toast.makeText(getActivity(),UITools.getLocaleTextResource(R.string.no_related_content),Toast.LENGTH_SHORT).show();
							}
							break;
						case 3:
							if(accounts.size()==0){
								Toast.makeText(getActivity(),UITools.getLocaleTextResource(R.string.no_related_content),Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}

						// Rows are built from the refreshed lists, which the click handlers later
						// index with each row's tag.
						uiSynchronous();

					}
				});
			}}.start();
	}

	/**同步UI*/
	private void uiSynchronous(){
		// Each section is laid out by its size: 0 hides it, 1 gives a single row, 2 gives a top
		// and a bottom row, and 3 or more add the "more" link and cap the rows.
		switch (topic.size()) {
			case 0:
				relatedTip.setVisibility(View.GONE);
				break;
			case 1:
				relatedTip.setVisibility(View.VISIBLE);
				searchMoreTip.setVisibility(View.GONE);
				View view = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
				LinearLayout itemSearch = (LinearLayout) view
						.findViewById(R.id.item_search);
				// A lone topic row uses the same bottom background as the second of two rows.
				itemSearch.setBackgroundResource(R.drawable.mb_btn_search_down);


				TextView itemTitle = (TextView) view
						.findViewById(R.id.item_title);
				itemTitle.setText(topic.get(0).getTitle());
				//记录位置，点击进入的时候用到
				view.setTag(0);
				view.setOnClickListener(linearTopicClick);
				memberSearchTip.addView(view);
				break;
			case 2:
				relatedTip.setVisibility(View.VISIBLE);
				searchMoreTip.setVisibility(View.GONE);
				for (int i = 0; i < topic.size(); i++) {
					View viewTwo = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
					LinearLayout itemSearchTwo = (LinearLayout) viewTwo
							.findViewById(R.id.item_search);
					if (i == 0) {
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_up);
					}else{
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_down);
					}

					TextView itemTitleTwo = (TextView) viewTwo
							.findViewById(R.id.item_title);
					itemTitleTwo.setText(topic.get(i).getTitle());
					viewTwo.setTag(i);
					viewTwo.setOnClickListener(linearTopicClick);
					memberSearchTip.addView(viewTwo);
				}
				break;
			default:
				relatedTip.setVisibility(View.VISIBLE);
				searchMoreTip.setVisibility(View.VISIBLE);
				searchMoreTip.setOnClickListener(moreTipClick);
				for (int k = 0; k < topic.size(); k++) {
					View viewTwo = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
					LinearLayout itemSearchTwo = (LinearLayout) viewTwo
							.findViewById(R.id.item_search);
					if (k == 0) {
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_up);
					} else {
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_middle);
					}
					TextView itemTitleTwo = (TextView) viewTwo
							.findViewById(R.id.item_title);
					itemTitleTwo.setText(topic.get(k).getTitle());
					viewTwo.setTag(k);
					viewTwo.setOnClickListener(linearTopicClick);
					// The check comes after the row is built but before it is added, so at most
					// five rows (k = 0 to 4) appear; with 8 topics the view for k = 5 is inflated
					// and then dropped.
					if (k > 4) {
						break;
					}
					memberSearchTip.addView(viewTwo);
				}
				break;
		}

		// Projects follow the same size rules as topics, with a separate single-row background.
		switch (topicmodel.size()) {
			case 0:
				relatedPre.setVisibility(View.GONE);
				break;
			case 1:
				relatedPre.setVisibility(View.VISIBLE);
				searchMorePre.setVisibility(View.GONE);
				View view = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
				LinearLayout itemSearch = (LinearLayout) view
						.findViewById(R.id.item_search);
				itemSearch.setBackgroundResource(R.drawable.mb_btn_tip_search_single);


				TextView itemTitle = (TextView) view
						.findViewById(R.id.item_title);
				itemTitle.setText(topicmodel.get(0).getTitle());
				//记录位置，点击进入的时候用到
				itemSearch.setTag(0);
				memberSearchPre.addView(view);
				break;
			case 2:
				relatedPre.setVisibility(View.VISIBLE);
				searchMorePre.setVisibility(View.GONE);
				for (int i = 0; i < topicmodel.size(); i++) {
					View viewTwo = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
					LinearLayout itemSearchTwo = (LinearLayout) viewTwo
							.findViewById(R.id.item_search);
					if (i == 0) {
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_up);
					} else {
						itemSearchTwo.setBackgroundResource(R.drawable.mb_btn_search_down);
					}

					TextView itemTitleTwo = (TextView) viewTwo
							.findViewById(R.id.item_title);
					itemTitleTwo.setText(topicmodel.get(i).getTitle());
					itemSearchTwo.setTag(i);
					memberSearchPre.addView(viewTwo);
				}
				break;
			default:
				relatedPre.setVisibility(View.VISIBLE);
				searchMorePre.setVisibility(View.VISIBLE);
				searchMorePre.setOnClickListener(moreProjectClick);
				for (int k = 0; k < topicmodel.size(); k++) {
					View viewTwo = getActivity().getLayoutInflater().inflate(R.layout.item_search_up, null, false);
					LinearLayout itemSearchTwo = (LinearLayout) viewTwo
							.findViewById(R.id.item_search);
					if (k == 0) {
						itemSearchTwo
								.setBackgroundResource(R.drawable.mb_btn_search_up);
					} else {
						itemSearchTwo
								.setBackgroundResource(R.drawable.mb_btn_search_middle);
					}
					TextView itemTitleTwo = (TextView) viewTwo
							.findViewById(R.id.item_title);
					itemTitleTwo.setText(topicmodel.get(k).getTitle());
					itemSearchTwo.setTag(k);
					// Same cap as topics: rows for k = 0 to 4, so at most five.
					if (k>4) {
						break;
					}
					memberSearchPre.addView(viewTwo);
				}
				break;
		}
		// User rows are built after topics and projects; the microblog section adds no rows.
		uiSynchronousMembers();
		uiSynchronousMicroblog();

	}

	/**微博搜索结果暂不展示*/
	private void uiSynchronousMicroblog() {
	}

	/**同步用户数据UI*/
	private void uiSynchronousMembers() {
		// Zero accounts hides the user section; otherwise the "more" arrow appears only when there
		// are more than four accounts.
		if(accounts.size()==0){
			relatedUser.setVisibility(View.GONE);
		}else{
			if(accounts.size()<=4){
				searchRight.setVisibility(View.GONE);
			}else{
				searchRight.setVisibility(View.VISIBLE);
				searchRight.setOnClickListener(moreMemClick);
			}
			relatedUser.setVisibility(View.VISIBLE);
			for(int j = 0;j <accounts.size();j++){
				View viewTwo = getActivity().getLayoutInflater().inflate(R.layout.item_search_user, null, false);
				ImageView image = (ImageView) viewTwo.findViewById(R.id.user_image);
				MicroblogPhotoUtil.setMicroblogPhoto(accounts.get(j), image);
				TextView itemTitleTwo = (TextView) viewTwo
						.findViewById(R.id.item_name);
				itemTitleTwo.setText(accounts.get(j).getAccountName());
				viewTwo.setTag(j);
				viewTwo.setOnClickListener(linearAccountClick);
				// Only indices 0 to 3 are added, so at most four avatars show; with 6 accounts
				// rows 0 to 3 appear and searchRight opens the full list, and with exactly 5 four
				// rows show and the arrow is visible.
				if(j>3){
					break;
				}
				memberSearchMem.addView(viewTwo);
			}

		}
	}


	private void showLoader() {
		// The dialog is indeterminate and cancelable, so Back can close it while the thread keeps
		// running; each call overwrites the field, leaving any earlier dialog unreferenced here.
		progressDialog = ProgressDialog.show(getActivity(), null, getString2(R.string.being_loading_data), true, true);
		progressDialog.show();
	}

	private void hideLoader() {
		// Guards a call made before any dialog has been created.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	/**
	 * Created on first use by getAccountTypePopupWindow and reused for every later open.
	 */
	protected PopupWindow accountTypePopupWindow;

	protected PopupWindow getAccountTypePopupWindow() {
		// The window, its arrow animations and the category click handlers are built only on the
		// first call.
		if (accountTypePopupWindow == null) {
			View popupView = inflater.inflate(R.layout.blog_search_popup_window, null);

			accountTypePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT){
				@Override
				public void showAtLocation(View parent, int gravity, int x, int y) {
					super.showAtLocation(parent, gravity, x, y);
					// Rotates around the arrow's centre; setFillAfter keeps the final angle, so
					// the arrow stays flipped while the popup is open and returns to 0 when
					// dismiss runs.
					Animation animation = new RotateAnimation(0f, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					arrowView.startAnimation(animation);
				}
				@Override
				public void dismiss() {
					super.dismiss();
					Animation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					arrowView.startAnimation(animation);
				}
			};

			final Method.Action1<Classify> loadAction = new Method.Action1<Classify>(){

				@Override
				public void invoke(final Classify classify) {
					// Only the stored id changes and no search starts, so the new category takes
					// effect at the next edit of the search text.
					classifyId = classify.classifyId;
					// For ALL the icon is shown; any other category hides it and shows the
					// category's label instead.
					if(classify.classifyId  == 0){
						chooseConditionsTitle.setVisibility(View.GONE);
						chooseConditions.setVisibility(View.VISIBLE);
					}else{
						chooseConditionsTitle.setVisibility(View.VISIBLE);
						chooseConditionsTitle.setText(classify.text);
						chooseConditions.setVisibility(View.GONE);
					}

					accountTypePopupWindow.dismiss();
				}
			};

			popupView.findViewById(R.id.all_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAction.invoke(Classify.ALL);
				}
			});

			popupView.findViewById(R.id.relevant_user_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAction.invoke(Classify.RELEVANT_USER);
				}
			});

			popupView.findViewById(R.id.related_topics_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAction.invoke(Classify.RELEVANT_TOPICS);
				}
			});

			popupView.findViewById(R.id.related_project_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAction.invoke(Classify.RELEVANT_PROJECT);
				}
			});

			popupView.findViewById(R.id.related_news_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAction.invoke(Classify.RELEVANT_NEWS);
				}
			});

		}
		// Applied on every call, including calls that return an already-built window.
		accountTypePopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		accountTypePopupWindow.setFocusable(true);
		accountTypePopupWindow.setOutsideTouchable(true); //此行代码代码实现点击界面之外其它地方popupwindow消失
		accountTypePopupWindow.setAnimationStyle(R.style.PopDown_Center);
		return accountTypePopupWindow;
	}

}
