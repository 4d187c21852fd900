/*
 * Shows a titled list of blog posts that mention or comment on an account, chosen by the intent's
 * "interface_str" extra. onViewCreated reads the intent, then builds and loads a nested list
 * fragment, then starts a background thread that marks comment notifications as read. Outcomes are
 * posted to mHandler, which also handles delete results by dismissing the progress dialog and, on
 * success, reloading the list. Leaving by the back image or by the back key both set RESULT_OK.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.listitem.BlogListItemView;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogAboutMeFragment extends CMBaseFragment implements View.OnClickListener {
	private static final int SET_MENTION_READ_SUCCESS = 1;// 提到我的微博设置已读成功
	private static final int SET_COMMENT_READ_SUCCESS = 2;// 评论我的微博设置已读成功
	private static final int DELETE_COMMENT_FAIL = 10; // 评论被删除失败
	private static final int DELETE_COMMENT_SUCCESS = 11;

	private TextView titleTv;
	private ImageView backImg;
	private String title;
	private String url;
	private String interfaceStr;
	private SharedPrefManager spf;
	private boolean isComment;
	protected ProgressDialog progressDialog;
	protected RemoteBlogListFragmentForThis blogListFragment;
	private BlogAccountModel curAccountModel;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_about_me_blog_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: initLayout sets isComment, url and curAccountModel, and both
		// initListFragment and setHasReadThread read them.
		spf = SharedPrefManager.getInstance(getActivity().getApplicationContext());
		initLayout();
		initListFragment();
		setHasReadThread();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleTv = (TextView) findViewById(R.id.head_bar_title_view);
		backImg = (ImageView) findViewById(R.id.back_img);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
	}

	private void initLayout() {
		// Requires the "interface_str" extra, since equals is called on it directly. Any value
		// other than the two names leaves isComment at its default false, so the page is handled
		// like a mention list.
		Intent intent = getIntent();
		curAccountModel = (BlogAccountModel) intent.getSerializableExtra("model");
		interfaceStr = intent.getStringExtra("interface_str");
		title = intent.getStringExtra("title");
		titleTv.setText(title);
		// For example, "getCommentMeBlogByAccount" gives
		// "odata/getCommentMeBlogByAccount?$format=json".
		url = "odata/" + interfaceStr + "?$format=json";
		if (interfaceStr.equals("getMentionMeBlogByAccount")) {
			isComment = false;
		} else if (interfaceStr.equals("getCommentMeBlogByAccount")) {
			isComment = true;
		}
	}

	/**
	 * Must run before a DELETE_COMMENT_* message arrives, because mHandler dismisses this dialog
	 * without a null check.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString2(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	// 初始化列表
	protected void initListFragment() {
		// The list is configured and told to load before it is placed into list_layout. Only
		// comment lists pass the extra "srcBlog" and "commentBlog" arguments to setting.
		blogListFragment = new RemoteBlogListFragmentForThis();
		blogListFragment.setIsComment(isComment);
		blogListFragment.setBlogAccountModel(curAccountModel);
		if (isComment == true) {
			blogListFragment.setting(url, interfaceStr, "srcBlog", "commentBlog");
		} else {
			blogListFragment.setting(url, interfaceStr);
		}
		blogListFragment.loadData();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.list_layout, blogListFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.back_img) {
			// Gives the same RESULT_OK as onBackPressedIntercept, so both ways of leaving report
			// the same result.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
	 * and the thread in setHasReadThread posts to it. Both read-success cases do nothing. A
	 * successful delete reloads the list before showing the toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_MENTION_READ_SUCCESS:
				break;
			case SET_COMMENT_READ_SUCCESS:

				break;
			case DELETE_COMMENT_FAIL:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
				break;
			case DELETE_COMMENT_SUCCESS:
				progressDialog.dismiss();
				blogListFragment.loadData();
				Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only comment lists ask the server to mark items read; for mention lists the thread does
	 * nothing. A false result or any exception sends no message, and exceptions are only printed.
	 */
	protected void setHasReadThread() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					if (isComment) {
						boolean result = BlogHelper.setCommentMeBlogRead(curAccountModel);
						if (result) {
							mHandler.sendEmptyMessage(SET_COMMENT_READ_SUCCESS);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public boolean onBackPressedIntercept() {
		setResult(Activity.RESULT_OK);
		return super.onBackPressedIntercept();
	}

	/**
	 * Adds the account type to every request. For comment lists it routes item clicks to
	 * onItemClickListener instead of opening details. setIsComment and setBlogAccountModel must be
	 * called before loading, because initParams dereferences curAccountModel.
	 */
	public static class RemoteBlogListFragmentForThis extends RemoteBlogListFragment {
		boolean isComment;
		protected Method.Action1<BlogModelV1> onItemClickListener;
		BlogAccountModel curAccountModel;

		public void setIsComment(boolean isComment) {
			this.isComment = isComment;
		}

		public void setBlogAccountModel(BlogAccountModel curAccountModel) {
			this.curAccountModel = curAccountModel;
		}

		@Override
		protected void initParams(JSONObject param) throws JSONException {
			super.initParams(param);
			param.put("accountType", curAccountModel.getAccountType());
		}

		@Override
		protected BlogListItemView createItemView() {
			final BlogListItemView itemView = super.createItemView();
			// In comment mode the item menu is hidden. If no listener is set, clicks on the item
			// or on its baseBlogLayout do nothing.
			if (isComment) {
				itemView.findViewById(R.id.menu_layout).setVisibility(View.GONE);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							// itemView.model is read at click time, so the click uses the model
							// the view holds when tapped, not the one it held when it was created.
							onItemClickListener.invoke(itemView.model);
						}
					}
				});
				itemView.blogItemView.baseBlogLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.invoke(itemView.model);
						}
					}
				});
			} else {
				// Both the whole item and its baseBlogLayout open BlogDetailFragment, so a click
				// on either one gives the same result.
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogDetailFragment.class);
						intent.putExtra("model", itemView.model);
						startActivity(intent);
					}
				});

				// Like the item click above, this puts the model in the intent.
				itemView.blogItemView.baseBlogLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogDetailFragment.class);
						intent.putExtra("model", itemView.model);
						startActivity(intent);
					}
				});
			}
			return itemView;
		}

		public void setOnItemClickListener(Method.Action1<BlogModelV1> listener) {
			onItemClickListener = listener;
		}
	}
}
