/*
 * Hosts the group list in a child fragment and adds a menu for starting or joining a group chat.
 * The intent supplies a model and an isThirdGroup flag. The flag hides the menu button and is
 * passed on to the list fragment. The menu toggles a sliding sheet with two entries. Create opens
 * a contact multi-selector whose callback calls createGroup, which posts the chosen members on a
 * background thread and opens the new group's chat on success. Join offers either an
 * existing-group screen or a password dialog.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.Model;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FriendCompanyModel;
import com.quaviro.sled.module.IContactApi.MulitSelectedResultContext;
import com.quaviro.sled.module.IContactApi.OnMulitSelectedListener;
import com.quaviro.sled.module.IContactApi.SelectorParamContext;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method.Action;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ActionSheetLayout;
import com.quaviro.sled.view.ContactGroupJoinPwdDialog;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupMainFragment extends CMBaseFragment{
	/**
	 * Read from the intent in initData; when true the menu button is hidden and the list fragment
	 * is told it shows third-party groups.
	 */
	protected boolean isThirdGroup;
	/**
	 * Taken from the intent's "model" extra; it is forwarded to the join screen only when it is a
	 * FriendCompanyModel.
	 */
	protected Model model;
	protected View backView;
	protected View optionView;
	protected ActionSheetLayout actionSheetLayout;
	protected View groupNewView;
	protected View groupJoinView;
	ContactGroupListFragment groupListFragment;
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fills model and isThirdGroup from the intent before the layout is inflated and returned.
		initData();
		return inflater.inflate(R.layout.contact2_group_main_activity, null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		optionView = findViewById(R.id.option_view);
		optionView.setVisibility(isThirdGroup? View.GONE : View.VISIBLE);
		actionSheetLayout = (ActionSheetLayout)findViewById(R.id.action_sheet_layout);
		groupNewView = findViewById(R.id.group_new_view);
		groupJoinView = findViewById(R.id.group_join_view);
		
		// This build flag overrides the isThirdGroup choice; INVISIBLE hides the button but keeps
		// its space in the layout.
		if (ATCompileUtil.IS_GZMTR_EXTERNAL) {
			optionView.setVisibility(View.INVISIBLE);
		}
		
		// The list fragment is declared in the inflated layout, so it is looked up by container id
		// rather than added here.
		groupListFragment = (ContactGroupListFragment) getChildFragmentManager().findFragmentById(R.id.main_framelayout);
		groupListFragment.setThirdGroup(isThirdGroup);
	}
	protected void initData() {
	
		model = (Model)getIntent().getSerializableExtra("model");
		isThirdGroup = getIntent().getBooleanExtra("isThirdGroup", false);
	}
	@Override
	public boolean onBackPressedIntercept() {
		// Returning true consumes the back press, so back first closes an open sheet and only a
		// second press leaves the screen.
		if(actionSheetLayout.isShow()){
			actionSheetLayout.hide();
			return true;
		}
		return false;
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		optionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(actionSheetLayout.isShow()){
					actionSheetLayout.hide();
				}else{
					actionSheetLayout.show();
				}
			}
		});
		groupNewView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择群成员
				SelectorParamContext selectorParamContext = new SelectorParamContext();
				// Configures the multi-selector used to pick the new group's members.
				selectorParamContext.setTitle(getString2(R.string.create_group));
				selectorParamContext.setDataType(1);
				selectorParamContext.setCheckVisible(false);
				selectorParamContext.setSearchScope(1);
				Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(),
						selectorParamContext, new OnMulitSelectedListener() {
							
							@Override
							public boolean onSelected(Activity activity, MulitSelectedResultContext resultContext) {
								// Returning true after starting creation; createGroup itself
								// finishes the selector activity once the group exists.
								createGroup(activity, resultContext);
								return true;
							}
							
							@Override
							public boolean onSelectBefore(int selectedCount, Object model) {
								// Only an unchecked item being ticked is tested against the member
								// limit. E.g. with a limit of 50 and 50 selected, maxPass toasts
								// and returns false, so this returns true; unticking is never
								// tested.
								if(Reflector.get(model, "isChecked").equals(false))
									return !maxPass(selectedCount);
								return false;
							}
						});
				startActivity(intent);
				// The sheet is closed as soon as the selector starts.
				actionSheetLayout.hide();
			}
		});
		//加入群聊
		groupJoinView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ActionSheet actionSheet = new ActionSheet(getActivity2());
				// texts and actions are filled in parallel, so index i in the sheet runs
				// actions.get(i); both lists must stay in the same order.
				final List<String> texts = new ArrayList<String>();
				final List<Action> actions = new ArrayList<Action>();
				texts.add(UITools.getString(R.string.select_exist_group));
				actions.add(new Action() {
					@Override
					public void invoke() {
						Intent intent = NormalFragmentActivity.makeIntent(getActivity(),
								ContactGroupJoinFragment.class);
						// The null check is covered by instanceof, which is false for null.
						if(model != null && model instanceof FriendCompanyModel){
							FriendCompanyModel company = (FriendCompanyModel)model;
							intent.putExtra("model", company);
						}
						startActivity(intent);
					}
				});
				texts.add(UITools.getString(R.string.password_into_groups));
				actions.add(new Action() {
					@Override
					public void invoke() {
						ContactGroupJoinPwdDialog.show(getActivity2(),null);
					}
				});
				actionSheet.show(texts.toArray(new String[0]), new Action1<Integer>() {
					@Override
					public void invoke(Integer i) {
						actions.get(i).invoke();
						actionSheet.hide();
					}
				});
				// The menu sheet is closed at once while the second ActionSheet handles the
				// choice.
				actionSheetLayout.hide();
			}
		});
		
	}
	/**
	 * Runs while the selector activity is still open, so dialogs attach to that activity and it is
	 * finished only on success.
	 */
	protected void createGroup(final Activity selectorActivity, final MulitSelectedResultContext resultContext) {
		try {
			DUserModel loginUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
			final ArrayList<SelectorModel> selectedList = resultContext.getUserList();
			// Drops any entry equal to one built from the login user, so selecting yourself does
			// not count as a member.
			selectedList.remove(new SelectorModel(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel()));
			if (selectedList.size() == 0) {
				BaseApplication.Instance.postToast(R.string.contact_group_create_please_select, Toast.LENGTH_LONG);
				return;
			}
			// The login user is put back at index 0. E.g. a selection of [A, me, B] becomes [A,
			// B], then [me, A, B].
			selectedList.add(0, new SelectorModel(loginUser));
			final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
			progressDialog.setMessage(getString2(R.string.data_posting));
			// Not cancelable, so the user cannot dismiss it while the request is pending.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The create request runs off the UI thread; the dialog reports either the result or
			// the error.
			new Thread() {
				public void run() {
					try {
						final DGroupModel groupModel = ContactBusiness.createGroup(selectedList);
						progressDialog.success(getString2(R.string.create_success), new Action() {
							@Override
							public void invoke() {
								selectorActivity.finish();
								ModuleApiManager.getMsgCenterApi().goToActivityChat(getBaseActivity(), null,
										groupModel.getGroupId(), groupModel.getName(),2);
							}
						});
					} catch (Throwable e) {
						e.printStackTrace();
						// Shows the error's formatted message, falling back to the generic
						// handle_fail text.
						progressDialog.error(CustomException.formatMessage(e, getString2(R.string.handle_fail)), null);
					}
				}
			}.start();
		} catch (Exception ex) {
			// Failures before the thread starts, such as reading login info, are only printed; no
			// dialog has been shown by then.
			ex.printStackTrace();
		}
	}
	/**
	 * Returns false, after a toast, once selectedCount reaches the limit; a limit of zero or less
	 * disables the check.
	 */
	protected boolean maxPass(int selectedCount) {
		if (ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT > 0
				&& selectedCount >= ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT) {
			Toast.makeText(getActivity(),
					StringUtil.format(getString2(R.string.maximum_number_of_groups), ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
