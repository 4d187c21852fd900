/*
 * Shows an organization's card screen, driven by the "orgId" intent extra. onCreateView2 calls
 * initData, which loads the DOrganizationModel into organizationModel, and inflates the layout
 * only when that model exists; onViewCreated then runs setViews only if rootView is non-null.
 * initViews binds the views and builds the extension menu from XML config, initListeners wires the
 * click actions, and setViews fills the contact rows, the chat-only rows and the member count.
 * Every one of these reads the shared organizationModel, so they depend on initData having
 * succeeded.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bulletin.organization.OrgBulletinListFragment;
import com.quaviro.sled.contact.OnCallClickListener;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactServiceUamApi;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.quaviro.sled.view.extend.itemview.GotoItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Properties;

import org.dom4j.Element;

public class ContactOrganizationCardFragment extends CMBaseFragment {

	/**
	 * Message codes for mHandler: the cancel pair (0/1) and the follow pair (10/11) use different
	 * values so one switch can tell all four outcomes apart.
	 */
	private static final int CANCEL_ATTENTION_CODE_FAIL = 0;

	private static final int CANCEL_ATTENTION_CODE_SUCCESS = 1;

	private static final int ATTENTION_CODE_FAIL = 10;

	private static final int ATTENTION_CODE_SUCCESS = 11;
	protected TextView titleView;
	protected View backView;
	protected TextView nameView;
	protected ImageView photoView;
	
	protected View mobileEmailWrapperLayout;
	protected View mobileLayout;
	protected TextView mobileView;
	protected View emailLayout;
	protected TextView emailView;
	
	protected ProgressDialog progressDialog;
	
	protected View diskView;
	protected View chatView;
	
	protected TextView attentionTv;
	protected LinearLayout attentionLlyt;
	protected LinearLayout cooperationLlyt;
	
	protected View userCountLayout;
	protected TextView userCountTextView;
	protected TextView userCountView;
	protected View searchMessageLayout;
	protected View viewMessageResourceLayout;
	protected View noDisturbingLayout;
	protected SwitchView1 noDisturbingView;
	
	/**
	 * Written only by mHandler's success branches: true after a follow succeeds, false after a
	 * cancel succeeds.
	 */
	protected boolean isAttention = false;
	
	/**
	 * Loaded in initData and dereferenced without null checks by every listener and by setViews,
	 * so nothing else may run if initData returned false.
	 */
	protected DOrganizationModel organizationModel;
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the organization is missing, initData has already called finish, and returning null
		// means no layout is inflated.
		if (initData())
			return inflater.inflate(R.layout.contact_organization_card_activity, null);
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Guards setViews, which touches the bound views and would fail when onCreateView2
		// returned no view.
		if (rootView != null)
			setViews();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.title_view);
		backView =  findViewById(R.id.back_view);
		nameView = (TextView) findViewById(R.id.name_view);
		photoView = (ImageView) findViewById(R.id.photo_view);
		
		mobileEmailWrapperLayout = findViewById(R.id.mobile_email_wrapper_layout);
		mobileLayout = findViewById(R.id.mobile_layout);
		mobileView = (TextView) findViewById(R.id.mobile_view);
		emailLayout = findViewById(R.id.email_layout);
		emailView = (TextView) findViewById(R.id.email_view);
		
		diskView = findViewById(R.id.disk_view);
		chatView = findViewById(R.id.chat_view);
		
		attentionTv = (TextView) findViewById(R.id.attention_tv);
		attentionLlyt = (LinearLayout) findViewById(R.id.attention_llyt);
		cooperationLlyt = (LinearLayout) findViewById(R.id.cooperation_llyt);
		
		userCountLayout = findViewById(R.id.user_count_layout);
		userCountTextView = (TextView) findViewById(R.id.user_count_text_view);
		userCountView = (TextView) findViewById(R.id.user_count_view);
		searchMessageLayout = findViewById(R.id.search_message_layout);
		viewMessageResourceLayout = findViewById(R.id.view_message_resource_layout);
		
		noDisturbingLayout = findViewById(R.id.no_disturbing_layout);
		noDisturbingView = (SwitchView1) findViewById(R.id.no_disturbing_view);
		
		// The cooperation row is hidden here unconditionally, although its click listener is still
		// attached in initListeners.
		cooperationLlyt.setVisibility(View.GONE);
		// Automatic toggling is turned off; the listener in initListeners computes the new checked
		// state and sets it itself.
		noDisturbingView.setAutoForPerformClick(false);
		
		initExtendsView();
	}

	protected void initExtendsView() {
		final ViewGroup menuLayout = (ViewGroup) findViewById(R.id.extension_layout);
		// Clears old children first so that calling this method again does not stack a second
		// menu.
		menuLayout.removeAllViews();
		// XPath lookup of the child menu keyed "organizationcard"; when it is absent the menu gets
		// no configured items, but the bulletin entry below can still be added.
		Element node = (Element) XmlConfig.getConfig().selectSingleNode("Contact/Menu[@type='child' and @key='organizationcard']");
		EMenuView menuView = new EMenuView(getActivity());
		if (node != null) {
			// Pairs the flag !MICROBLOG_ENABLED with the key "BlogCard" by array index, and must
			// run before setMenuNode builds the items.
			menuView.excludeKeys(new boolean[]{!ATCompileUtil.MICROBLOG_ENABLED}, new String[]{"BlogCard"});
			menuView.setMenuNode(node);
			Properties properties = menuView.getDefaultParams();
			// Puts the organization id into the Properties object returned by getDefaultParams,
			// under the key "orgid".
			properties.setProperty("orgid", organizationModel.getOrgId());
		}
		// The announcement entry is appended only for users allowed to chat in this organization,
		// the same test setViews uses for the chat rows.
		if(isCanChat()){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			menuView.addView(createOrgBulletinView(), llp);
			ViewUtil.setItemStyle(menuView, ViewUtil.BG_RES);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuView.setImageCommonBg();
		menuLayout.addView(menuView, lp);
		// Hides the whole container when the menu ended up empty, e.g. no config node and chat not
		// allowed.
		menuLayout.setVisibility(menuView.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
	}

	protected View createOrgBulletinView() {
		// Builds the announcement row; tapping it opens OrgBulletinListFragment in
		// NormalFragmentActivity with the "orgId" extra.
		GotoItemView orgBulletinView = new GotoItemView(getActivity2());
		orgBulletinView.iconView.setImageResource(R.drawable.contact_card_ic_bulletin);
		orgBulletinView.titleView.setText(R.string.group_announcement);
		orgBulletinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), OrgBulletinListFragment.class);
				intent.putExtra("orgId", organizationModel.getOrgId());
				startActivity(intent);
			}
		});
		return orgBulletinView;
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The telephone value is read once, when the listener is created, and not re-read on each
		// click.
		mobileLayout.setOnClickListener(new OnCallClickListener(getActivity(), organizationModel.getTelephone()));
		chatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value 4 is the same type argument passed to the search, resources and avatar
				// calls for this organization.
				ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(),null,organizationModel.getOrgId(),organizationModel.getName(), 4);
			}
		});
		attentionLlyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog appears only when a network is available; otherwise a short
				// toast is shown (duration 0 is Toast.LENGTH_SHORT).
				if (NetworkUtil.checkNetwork(getActivity())) {
					initProgressDialog();
					new Thread(){
						@Override
						public void run() {
							super.run();
							
						}
					}.start();
				} else
					Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, 0).show();
			}
		});
		cooperationLlyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getMicroblogApi().tweetDprtMicroblog(getActivity(), organizationModel.getOrgId(), organizationModel.getName());
			}
		});
		
		userCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the whole organization model to the list screen under the extra key
				// "model".
				Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(activity);
				intent.putExtra("model", organizationModel);
				activity.startActivity(intent);
			}
		});
		searchMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(getBaseActivity(), 4, organizationModel.getOrgId(), organizationModel.getName());
				getBaseActivity().startActivity(intent);
			}
		});
		viewMessageResourceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ModuleApiManager.getMsgCenterApi().generaChatResourcesIntent(getContext(), 4, organizationModel.getOrgId());
				getContext().startActivity(intent);
			}
		});
		noDisturbingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the switch's current state, because auto
				// toggling was disabled in initViews.
				boolean checked = !noDisturbingView.isChecked();
				noDisturbingView.setChecked(checked, true);
				// Stores 1 when do-not-disturb is on and 0 when it is off; setViews reads the
				// value back with getMsgReceiveType() == 1.
				organizationModel.setMsgReceiveType(!checked ? 0 : 1);
				organizationModel.save();
				// A conversation may not exist yet for this organization, so its noNotify flag is
				// updated only when find returns one.
				DChatConversationModel chatConversation = ChatConversationManager.getInstance().find(organizationModel.getOrgId());
				if (chatConversation != null) {
					chatConversation.setNoNotify(checked);
					chatConversation.save();
				}
				// Broadcasts only after both local saves, so receivers read the updated values.
				DOrganizationModel.sendOrgChangedBroadcast(organizationModel.getOrgId());
				// Server update runs on the io scheduler with results on the main thread; success
				// is ignored, and on failure a toast is posted while the local switch and saved
				// models stay in their new state.
				ContactServiceUamApi.setOrganizationDisturbing(organizationModel.getOrgId(), checked)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new EmptyNextAction(), new Consumer<Throwable>() {
						@Override
						public void accept(Throwable t) throws Exception {
							CMBaseApplication.Instance.postToast(CustomException.formatMessage(t, UITools.getString(R.string.disturb_setting_fail)), Toast.LENGTH_SHORT);
						}
					});
			}
		});
	}
	/**
	 * Not cancelable by the user; only mHandler's four known codes dismiss it, so the field must
	 * be set before one of those messages arrives.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString2(R.string.pay_attention));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * fragment. Each known code dismisses progressDialog; success codes also flip isAttention and
	 * restyle the button: follow shows the cancel label in gray, cancel shows the follow label in
	 * white. Unknown codes are ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CANCEL_ATTENTION_CODE_FAIL:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.cancel_fail, 0).show();
				break;
			case CANCEL_ATTENTION_CODE_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.canceled, 0).show();
				isAttention = false;
				attentionTv.setText(getString2(R.string.attention_him));
				attentionTv.setTextColor(Color.WHITE);
				attentionLlyt.setBackgroundResource(R.drawable.single_item_click_cancel_bg);
				break;
				
			case ATTENTION_CODE_FAIL:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.focus_fail, 0).show();
				break;
			case ATTENTION_CODE_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.add_attention_success, 0).show();
				isAttention = true;
				
				attentionTv.setText(getString2(R.string.cancel_attention));
				attentionTv.setTextColor(Color.GRAY);
				attentionLlyt.setBackgroundResource(R.drawable.single_item_click_ok_bg);
				
				break;
			default:
				break;
			}
		}
	};
    
	protected boolean initData() {
        // The organization is looked up from the local model store by the intent's "orgId" extra.
        String orgId = getIntent().getStringExtra("orgId");
        organizationModel = DOrganizationModel.getById(orgId);
        if (organizationModel == null) {
        	// Uses the application context for the toast because the fragment is about to finish.
        	Toast.makeText(CMBaseApplication.Instance, getString2(R.string.department_not_exist), Toast.LENGTH_LONG).show();
			finish();
			return false;
        }
        return true;
	}
	
	/**
	 * Both the per-user permission and the compile-time message-center flag must be true; this
	 * assumes a logged-in user is available.
	 */
	protected boolean isCanChat() {
		DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
		return organizationModel.isChatEnableForUser(userModel) && ATCompileUtil.MESSAGE_CENTER_ENABLED;
	}
	protected void setViews() {
        
		// An empty number hides the row; "-1" shows the masked text and gets no copy-to-clipboard
		// listener, and any other value becomes copyable.
		if(TextUtils.isEmpty(organizationModel.getTelephone())) {
			mobileLayout.setVisibility(View.GONE);
		}else {
			mobileLayout.setVisibility(View.VISIBLE);
			if(organizationModel.getTelephone().equals("-1")) {//服务端回传的手机号为-1代表用户设置不公开
				mobileView.setText("********");
			} else {
				mobileView.setOnClickListener(ClipboardManagerUtil.createPhoneClicklistener(organizationModel.getTelephone(), getBaseActivity()));
			}
		}
		if(TextUtils.isEmpty(organizationModel.getEmail())) {
			this.emailLayout.setVisibility(View.GONE);
		}else {
			this.emailLayout.setVisibility(View.VISIBLE);
			emailView.setText(organizationModel.getEmail());
			emailView.setOnClickListener(ClipboardManagerUtil.createEmailClicklistener(emailView.getText().toString(), getBaseActivity()));
		}
		// The wrapper is shown if at least one of the two rows is visible, so a card with neither
		// phone nor email leaves no empty frame.
		mobileEmailWrapperLayout.setVisibility(mobileLayout.getVisibility() == View.VISIBLE || emailLayout.getVisibility() == View.VISIBLE
				? View.VISIBLE : View.GONE);
		// Chat, do-not-disturb, message search and chat resources all appear or disappear
		// together, based on the same permission check.
		if(isCanChat()) {
			chatView.setVisibility(View.VISIBLE);
			noDisturbingLayout.setVisibility(View.VISIBLE);
			// Initializes the switch from the stored value, passing false as the second argument,
			// where the click listener passes true.
			noDisturbingView.setChecked(organizationModel.getMsgReceiveType() == 1, false);
			searchMessageLayout.setVisibility(View.VISIBLE);
			viewMessageResourceLayout.setVisibility(View.VISIBLE);
		}else {
			chatView.setVisibility(View.GONE);
			noDisturbingLayout.setVisibility(View.GONE);
			searchMessageLayout.setVisibility(View.GONE);
			viewMessageResourceLayout.setVisibility(View.GONE);
		}
		nameView.setText(organizationModel.getName());
		// keep the masked text for a hidden number
		if (!"-1".equals(organizationModel.getTelephone())) {
			mobileView.setText(organizationModel.getTelephone());
		}
		// Loads the avatar using the same type 4, the org id and the name.
		ModuleApiManager.getContactApi().setAvatar(photoView,4,organizationModel.getOrgId(),organizationModel.getName());
		setUserCount();
		// Applies the shared item background to the three rows after their visibility has been
		// settled.
		ViewUtil.setItemStyle(new View[]{userCountLayout, searchMessageLayout, viewMessageResourceLayout}, ViewUtil.BG_RES);
	}

	protected void setUserCount() {
		// Runs the blocking count request on the io scheduler, then reads the cached count for
		// this org id; for example a count of 12 is formatted into the "people" string, while any
		// exception ends the stream with onError and shows the get_fail text instead.
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> subscriber) throws Exception {
				try {
					TotalCountView.requestOrgUserCountSync(organizationModel.getOrgId());
					subscriber.onNext(TotalCountView.getUserCount(organizationModel.getOrgId()));
					subscriber.onComplete();
				}catch (Throwable e){
					e.printStackTrace();
					subscriber.onError(e);
				}
			}}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer count) throws Exception {
						userCountView.setText(StringUtil.format(getString2(R.string.people), count));
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						userCountView.setText(UITools.getString(R.string.get_fail));
					}
				});
	}
}
