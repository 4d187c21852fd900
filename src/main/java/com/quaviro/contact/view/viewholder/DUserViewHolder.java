/*
 * Binds one contact user into a list row. setModel fills in the name, the organisation line, a
 * foreign-company tag, the work status and the avatar, and keeps the model that the click handlers
 * read later. Tapping the row or the card button opens the user's card. The call button opens an
 * ActionSheet built by getCallItems, and at the same time searchUser fetches the user again and
 * rebuilds that sheet from the fresh record. The disposable field is shared by searchUser and
 * disposeSearchUser, which cancels the fetch when an item is picked or the sheet is dismissed.
 */
package com.quaviro.contact.view.viewholder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactUserCardFragment;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DUserViewHolder extends RecyclerView.ViewHolder {

	protected ImageView photoView;
	protected TextView nameView;
	public TextView orgView;
	protected TextView typeIndicateView;
	protected TextView workStatusView;

	protected DUserModel model;
	protected ActionSheet actionSheet;
	protected View searchItemView;
	/**
	 * Subscription of the running searchUser fetch. It is set in onSubscribe and cancelled by
	 * disposeSearchUser, so a late result cannot reset a sheet the user has already acted on.
	 */
	protected Disposable disposable;
	
	/**
	 * Taken from itemView. The call actions cast it to BaseActivity, which is why the call button
	 * is shown only for that context type.
	 */
	protected Context context;
	
	public DUserViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}
	
	/**
	 * Inflates the row without a parent, so the root has no layout params; initialize then gives
	 * it match-parent width and wrap-content height.
	 */
	public DUserViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_user_list_item, null));
	}
	
	protected void initialize() {
		if (itemView.getLayoutParams() == null) {
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		photoView = (ImageView) itemView.findViewById(R.id.photo_view);
		typeIndicateView = (TextView) itemView.findViewById(R.id.type_indicate_view);
		nameView = (TextView) itemView.findViewById(R.id.name_view);
		orgView = (TextView) itemView.findViewById(R.id.org_view);
		workStatusView = (TextView) itemView.findViewById(R.id.work_status_view);
		searchItemView = itemView.findViewById(R.id.ll_search_item_view);

		// Row taps build the card intent directly, while the card button below goes through the
		// contact API.
		itemView.setOnClickListener(gotoCardClickListener);

		itemView.findViewById(R.id.fl_open_user_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getContactApi().startContactUserCardActivity(v.getContext(), model.getUserId());
			}
		});

		View openCallView = itemView.findViewById(R.id.fl_open_call_select);
		if (context instanceof BaseActivity) {
			openCallView.setVisibility(View.VISIBLE);
		} else {
			openCallView.setVisibility(View.GONE);
		}
		openCallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that come before setModel has bound a user.
				if (model == null){
					return;
				}
				// When the network state is UNABLE, only a toast is posted and no sheet opens.
				if (NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE) {
					BaseApplication.Instance.postToast(R.string.network_unavailable, Toast.LENGTH_SHORT);
					return;
				}
				// These first entries come from the bound model; searchUser may replace them once
				// fresh data arrives.
				final List<String> textList = getCallItems(model);

				final String[] texts = textList.toArray(new String[0]);

				// A new sheet is created for each tap. The field must be set before searchUser
				// runs, because searchUser returns early when actionSheet is null and its onNext
				// resets this same sheet.
				actionSheet = new ActionSheet(itemView.getContext());
				//即时搜索用户信息
				searchUser();

				actionSheet.show(texts, null, new Method.Action1<Integer>() {
					@Override
					public void invoke(Integer index) {
						actionSheet.hide();
						disposeSearchUser();
						// A pick is identified by comparing its text with the localized meeting
						// labels. Any other entry is a phone number and is handed to
						// ClipboardManagerUtil.
						if (texts[index].equals(UITools.getLocaleTextResource(R.string.voice_meeting))){
							ModuleApiManager.getMsgCenterApi().startVoiceCall(1, model.getUserId(), model.getName(), model.getECode(), (BaseActivity)context);
						} else if (texts[index].equals(UITools.getLocaleTextResource(R.string.video_meeting))){
							ModuleApiManager.getMsgCenterApi().startVideoCall(1, model.getUserId(), model.getName(), model.getECode(),(BaseActivity) context);
						} else {
							ClipboardManagerUtil.phoneClickEventCore(itemView, (BaseActivity) context, texts[index], model);
						}
					}
				}, new Method.Func<Boolean>() {
					@Override
					public Boolean invoke() {
						// On dismissal, cancels the pending fetch before returning true.
						disposeSearchUser();
						return true;
					}
				}, true);
			}
		});
	}

	@NonNull
	private List<String> getCallItems(DUserModel model) {
		final List<String> textList = new ArrayList<>();

		List<String> extraFieldList = DUserModel.getExtendFieldNames();

		if (model.getMobile() != null &&
				!TextUtils.isEmpty(model.getMobile().trim()) && !model.getMobile().contains("***")) {
			textList.add(model.getMobile());
		}

		if (extraFieldList.contains("mobile2")) {
			if (model.getMobile2() != null &&
					!TextUtils.isEmpty(model.getMobile2().trim()) && !model.getMobile2().contains("***")) {
				textList.add(model.getMobile2());
			}
		}

		if (extraFieldList.contains("mobile3")) {
			if (model.getMobile3() != null &&
					!TextUtils.isEmpty(model.getMobile3().trim()) && !model.getMobile3().contains("***")) {
				textList.add(model.getMobile3());
			}
		}

		if (model.getTelephone() != null &&
				!TextUtils.isEmpty(model.getTelephone().trim()) && !model.getTelephone().contains("***")) {
			textList.add(model.getTelephone());
		}

		if (extraFieldList.contains("homeTelephone")) {
			if (model.getHomeTelephone() != null &&
					!TextUtils.isEmpty(model.getHomeTelephone().trim()) && !model.getHomeTelephone().contains("***")) {
				textList.add(model.getHomeTelephone());
			}
		}
		// The meeting entries depend only on the chat plugin. With no usable numbers and the
		// plugin off, the list is empty.
		if (ModuleApiManager.getMsgCenterApi().isChatPluginEnable()) {
			textList.add(UITools.getLocaleTextResource(R.string.voice_meeting));
			textList.add(UITools.getLocaleTextResource(R.string.video_meeting));
		}
		return textList;
	}

	/**
	 * Shows or hides the ll_search_item_view container; does nothing when the layout lacks it.
	 */
	public void setOpenUserCardVisibility(int visibility) {
		if (searchItemView != null) {
			searchItemView.setVisibility(visibility);
		}
	}
	
	public void setModel(DUserModel model) {
		this.model = model;
		
		nameView.setText(model.getName());
		// This text is replaced below when orgName is non-empty, and the view is hidden otherwise.
		orgView.setText(model.getEName());
		String orgName;
		// Priority for the organisation line: a non-empty comment wins. Otherwise it is the org
		// name when the logged-in user shares the user's company code, and the company name when
		// not. Example: empty comment and a different company gives getEName().
		if (TextUtils.isEmpty(model.getComment())) {
			if(ModuleApiManager.getAuthApi().getLoginInfo().isSameCompany(model.getECode())){
				orgName = model.getOrgName();
			}else{
				orgName = model.getEName();
			}
		}
		else{
			orgName = model.getComment();
		}
		
		if(TextUtils.isEmpty(orgName)) {
			orgView.setVisibility(View.GONE);
		}
		else{
			orgView.setVisibility(View.VISIBLE);
			orgView.setText(orgName);
		}
		
		// The tag is hidden for the same company. For other users it gets foreign-company colours
		// and the text from getForeignCompanyMark.
		if(LoginInfo.isSameCompany(model.getECode(), model.getUserId())) {
			typeIndicateView.setVisibility(View.GONE);
		}
		else {
			typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_foreign_company_indicate_bg));
			typeIndicateView.setBackgroundResource(R.drawable.chatconversation_foreign_company_indicate_bg);
			typeIndicateView.setText(DUserModel.getForeignCompanyMark(model.getUserId()));
			typeIndicateView.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(model.getWorkStatus())) {
			workStatusView.setVisibility(View.GONE);
		}
		else{
			workStatusView.setVisibility(View.VISIBLE);
			workStatusView.setText(model.getWorkStatus());
		}
		
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_USER, model.getUserId(), model.getName());
	}

	public DUserModel getModel(){
		return model;
	}

	public View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the bound user's id under the "userId" extra to ContactUserCardFragment
			// hosted in NormalFragmentActivity.
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserCardFragment.class);
			intent.putExtra("userId", model.getUserId());
			context.startActivity(intent);
		}
	};

	/**
	 * Fetches the user by id on an IO thread, then on the main thread rebuilds the open sheet with
	 * actionSheet.reset. Any earlier fetch is disposed first, so only one result can reset the
	 * sheet. Errors and completion are ignored, so on failure the sheet keeps its first entries.
	 */
	private void searchUser(){

		if (model == null || actionSheet == null)
			return;

		disposeSearchUser();

		ContactHelper.rxGetUserById(model.getUserId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<DUserModel>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(final DUserModel model) {
						final List<String> textList = getCallItems(model);

						final String[] texts = textList.toArray(new String[0]);
						actionSheet.reset(texts, null, new Method.Action1<Integer>() {
							@Override
							public void invoke(Integer index) {
								actionSheet.hide();
								disposeSearchUser();
								if (texts[index].equals(UITools.getLocaleTextResource(R.string.voice_meeting))){
									ModuleApiManager.getMsgCenterApi().startVoiceCall(1, model.getUserId(), model.getName(), model.getECode(), (BaseActivity)context);
								} else if (texts[index].equals(UITools.getLocaleTextResource(R.string.video_meeting))){
									ModuleApiManager.getMsgCenterApi().startVideoCall(1, model.getUserId(), model.getName(), model.getECode(),(BaseActivity) context);
								} else {
									// Unlike the first sheet, a phone entry here dials directly
									// with ACTION_CALL, once CALL_PHONE is granted through
									// PermissionDetector.
									new PermissionDetector(context).setSuccessCallback(new Method.Action() {
										@Override
										public void invoke() {
											Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + texts[index]));
											context.startActivity(callIntent);
										}
									}).requestEach(Manifest.permission.CALL_PHONE);
								}
							}
						}, true);
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void disposeSearchUser(){
		// Cancels only a subscription that exists and is still live, so repeated calls have no
		// further effect.
		if (disposable != null && !disposable.isDisposed())
			disposable.dispose();
	}
}
