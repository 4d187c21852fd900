/*
 * Shows the activity hub for one blog account: counters for mentions, comments and drafts, plus
 * entries that open other microblog screens through the module API. onCreateView2 reads the
 * account and display options from the intent, and onResume stops with a toast when no account
 * model was passed. Otherwise refreshUI draws the counters from shared preferences and local
 * drafts, and on its first run it starts a background request. When that request succeeds it
 * stores account and unread data, broadcasts the raw result locally and calls refreshUI again on
 * the UI thread. When the account belongs to someone else, the items only the owner can use are
 * hidden and the list of the user's other accounts is not built.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.dao.DraftOperateApi;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AccountView;
import com.quaviro.sled.view.ViewUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的动态中心
 */
public class MyDynamicFragment extends CMBaseFragment implements View.OnClickListener {
	private TextView accountNameTv,myAccountTv,
		linkNumTv,commentNumTv,
		draftsNumTv;
	private ImageView backImg;
	private LinearLayout projectLlyt,dynamicLlyt,linkLlyt,
		commentLlyt,accountLlyt,draftsLlyt;
	
	private SharedPrefManager spm;
	private String userId,name;
	private BlogAccountModel model;
	private boolean otherAccount;
	private int accountType;
	/**
	 * Set when the first background request starts and never cleared here, so each fragment
	 * instance sends at most one request.
	 */
	private boolean isRequest=false;
	private static final int REFRESH_REQUEST_CODE=0x62;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent=getIntent();
		otherAccount=intent.getBooleanExtra("otherAccount", false);
		model=(BlogAccountModel)intent.getSerializableExtra("model");
		// Defaults to -1 when the extra is absent; it is only passed on to the microblog card
		// screen.
		accountType=intent.getIntExtra("account_type", -1);
		name=intent.getStringExtra("name");
		View view=inflater.inflate(R.layout.activity_mydynamic_layout, null);
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spm=SharedPrefManager.getInstance(getActivity());
		// The logged-in user's id, used for the drafts count and the list of the user's other
		// accounts.
		userId=ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		backImg=(ImageView)findViewById(R.id.back_img);
		accountNameTv=(TextView)findViewById(R.id.head_bar_title_view);
		myAccountTv=(TextView)findViewById(R.id.my_accounts_tv);
		linkNumTv=(TextView)findViewById(R.id.link_num_tv);
		commentNumTv=(TextView)findViewById(R.id.comment_num_tv);
		draftsNumTv=(TextView)findViewById(R.id.drafts_num_tv);
		
		projectLlyt=(LinearLayout)findViewById(R.id.project_llyt);
		dynamicLlyt=(LinearLayout)findViewById(R.id.dynamic_llyt);
		linkLlyt=(LinearLayout)findViewById(R.id.link_llyt);
		commentLlyt=(LinearLayout)findViewById(R.id.comment_llyt);
		draftsLlyt=(LinearLayout)findViewById(R.id.drafts_llyt);
		accountLlyt=(LinearLayout)findViewById(R.id.other_accounts_llyt);
		accountNameTv.setText(name+"");
		//如果是其它账号，则隐藏仅本人可用的项
		if(otherAccount){
			myAccountTv.setVisibility(View.GONE);
			accountLlyt.setVisibility(View.GONE);
			projectLlyt.setVisibility(View.GONE);
			draftsLlyt.setVisibility(View.GONE);
		}
		// Row styling is applied to all five rows, including any hidden above.
		View[] views={projectLlyt,dynamicLlyt,linkLlyt,commentLlyt,draftsLlyt};
		ViewUtil.setItemStyle(views);
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
		dynamicLlyt.setOnClickListener(this);
		linkLlyt.setOnClickListener(this);
		commentLlyt.setOnClickListener(this);
		draftsLlyt.setOnClickListener(this);
		projectLlyt.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without an account model there is nothing to key the counters on, so the screen stays
		// without counters.
		if(model == null){
			Toast.makeText(getActivity(), R.string.no_personal_dynamic_account, Toast.LENGTH_LONG).show();
			return ;
		}
		refreshUI();
	}
	/**
	 * 设置动态中心里各个提示数字
	 * @param tv 要设置数字的控件
	 * @param count 需要设置的数字
	 */
	private void setNumTip(TextView tv,int count){
		// Example: 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
		// INVISIBLE keeps its space so the row layout does not shift.
		if(count>0){
			if(count >= 100)
				tv.setText("99+");
			else
				tv.setText(count+"");
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.INVISIBLE);
		}
	}
	
	private void refreshUI(){
		// Stops the refreshUI call made when the request finishes from starting another request,
		// which would otherwise repeat without end.
		if(!isRequest){
			isRequest=true;
			loadData();
		}
		// The preference key joins the account id and the account type, the same way for both
		// counters.
		int mentionNum=spm.getDynamicMentionNum(model.getAccountId()+model.getAccountType());
		int commentNum=spm.getDynamicCommentNum(model.getAccountId()+model.getAccountType());
		int draftsNum=DraftOperateApi.getDraftsCount(userId);
		
		setNumTip(linkNumTv, mentionNum);
		setNumTip(commentNumTv, commentNum);
		setNumTip(draftsNumTv, draftsNum);
		//本人账号时加载我的其他账号列表
		if(!otherAccount)
			initAccountLlyt();
	}
	
	private void loadData(){
		new Thread(){
			public void run() {
				try {
					// Saved before the request so a reply that arrives after logout or an account
					// switch is dropped further down.
					String requestLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getLoginId();
					long lastPublishTime = System.currentTimeMillis();
					JSONObject data = new JSONObject();
					// Three actions, "1", "2" and "3", go out in one batch; only the second
					// carries a parameter, the current time as a string.
					JSONArray actions = new JSONArray();
					{
						JSONObject action = new JSONObject();
						action.put("action", "1");	
						actions.put(action);
					}
					{
						JSONObject action = new JSONObject();
						JSONObject param = new JSONObject();
						param.put("lastQueryTime", ""+lastPublishTime);
						action.put("action", "2");	
						action.put("param", param);
						actions.put(action);
					}
					{
						JSONObject action = new JSONObject();
						action.put("action", "3");	
						actions.put(action);
					}
					// The action array is sent as its JSON string, not as a nested array.
					data.put("actions", actions.toString());
					JSONObject result = HttpRequestClient.doRequest("odata/periodicExecute?$format=json", HttpRequest.HttpType.POST, data, null);
					LoginInfo nowLoginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
					if(nowLoginInfo == null || !requestLoginId.equals(nowLoginInfo.getLoginId()))
						return ;
					// The reply's periodicExecute value is itself a JSON array string. Entry 0 is
					// saved as account data, entry 2 as unread data, and the whole array is
					// forwarded in the broadcast.
					JSONArray resutltJsonArray = new JSONArray(result.getString("periodicExecute"));
					final String resultStr = resutltJsonArray.toString();
					// 更新微博账号最新动态的数据
					JSONObject blogAccountJson = resutltJsonArray.getJSONObject(0);
					ModuleApiManager.getMicroblogApi().saveBlogAccountModelData(getActivity(), blogAccountJson);
					
					JSONObject jsonObject = resutltJsonArray.getJSONObject(2);
					ModuleApiManager.getMicroblogApi().saveMicroblogNotReadData(getActivity(), jsonObject);

					Intent intent = new Intent("ACTION_TIME_INTERVAL_HTTPREQUEST");
					intent.putExtra("result", resultStr);
					CMBaseApplication.Instance.sendLocalBroadcast(intent);
					
					// Counters are view updates, so they are posted to the UI thread; isRequest is
					// already true, so this refresh starts no new request.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUI();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void initAccountLlyt(){
		List<BlogAccountModel> mData = MicroblogOperateApi.getOtherSelfMicroblogAccount(userId);
		accountLlyt.removeAllViews();
		// With no other accounts the "my other accounts" label is hidden; nothing here shows it
		// again.
		if(mData.size()>0){
			for (int i = 0; i < mData.size(); i++) {
				BlogAccountModel model=mData.get(i);
				AccountView view=new AccountView(getActivity(), getActivity(), model, mData.size(), i);
				accountLlyt.addView(view);
			}	
		}else{
			//当没有其它账号时，不显示“我的其他账号”
			myAccountTv.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public void onClick(View v) {	
		int viewId=v.getId();
		if(viewId==R.id.back_img){
			// Reports RESULT_OK on leaving so the calling screen can refresh.
			setResult(Activity.RESULT_OK);
			finish();
		}else if(viewId==R.id.dynamic_llyt){
			ModuleApiManager.getMicroblogApi().startMicroblogCardActivity(getActivity(), name, model, accountType);
			
		}else if(viewId==R.id.link_llyt){
			String title=getText(R.string.mydynamic_activity_link_me_textview).toString();
			// The same screen serves mentions and comments; the query name passed here picks which
			// one it shows.
			ModuleApiManager.getMicroblogApi().startBlogAboutMeActivity(getActivity(), model, "getMentionMeBlogByAccount", title);
		}else if(viewId==R.id.comment_llyt){
			String title=getText(R.string.comment).toString();
			ModuleApiManager.getMicroblogApi().startBlogAboutMeActivity(getActivity(), model, "getCommentMeBlogByAccount", title);
		}else if(viewId==R.id.drafts_llyt){
			ModuleApiManager.getMicroblogApi().goMicroblogMyDraftsActivity(getActivity());
		}else if(viewId==R.id.project_llyt){
			ModuleApiManager.getMicroblogApi().goMicroblogProjectTopicListActivity(getActivity(), UITools.getLocaleTextResource(R.string.my_project), 0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A redraw happens only when a screen started with REFRESH_REQUEST_CODE returns RESULT_OK.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REFRESH_REQUEST_CODE:
				refreshUI();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onBackPressedIntercept() {
		// The system back key acts like the back button, setting RESULT_OK and finishing, while
		// the return value comes from the base class.
		setResult(Activity.RESULT_OK);
		finish();
		return super.onBackPressedIntercept();
	}
}
