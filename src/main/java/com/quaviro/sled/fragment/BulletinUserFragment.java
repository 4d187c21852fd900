/*
 * Lets the user choose who receives a bulletin: ATTENT, ALL, OWNORG, or a SELECTED set of users,
 * groups and organizations picked in the contact selector. The previous choice arrives as intent
 * extras and is read in initData before the layout is inflated. OK returns the three lists,
 * secretRange and text with RESULT_OK. The radio handler, the contact row handler and
 * setContactChanged all modify this shared state, so order matters: setContactChanged(false)
 * clears the lists before the OWNORG case refills them.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ContactCheckItem;
import com.quaviro.sled.view.ContactCheckedGroup;

import java.util.ArrayList;
import java.util.List;

public class BulletinUserFragment extends CMBaseFragment{
	private View backView;
	private View okView;
	private ContactCheckedGroup checkedGroup;
	private View contactLlyt;
	protected TextView nameView;
	protected TextView rangeView;
	
	protected ArrayList<SelectorModel> selectedUser;
	protected ArrayList<String> selectedGroup;
	protected ArrayList<String> selectedOrganization;
	protected SecretRange secretRange;
	protected String text;
	
	/**
	 * Set to true only when the caller passed a selectedUser extra.
	 */
	protected boolean hasExtra = false;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		return inflater.inflate(R.layout.leader_bulletin_user_activity, null);
	}
	
	protected void initData(){
		Intent intent = getIntent();
		selectedUser = new ArrayList<SelectorModel>();
		if(intent.hasExtra("selectedUser")){
			hasExtra = true;
			// Users arrive as DUserModel and are wrapped in SelectorModel, the type the contact
			// selector takes.
			ArrayList<DUserModel> users = (ArrayList<DUserModel>)intent.getSerializableExtra("selectedUser");
			for (DUserModel userModel : users) {
				selectedUser.add(new SelectorModel(userModel));
			}
		}
		if(intent.hasExtra("selectedGroup")){
			selectedGroup = intent.getStringArrayListExtra("selectedGroup");
		}
		else{
			selectedGroup = new ArrayList<String>();
		}
		if(intent.hasExtra("selectedOrganization"))
			selectedOrganization = intent.getStringArrayListExtra("selectedOrganization");
		else
			selectedOrganization = new ArrayList<String>();
		if(intent.hasExtra("secretRange"))
			secretRange = (SecretRange) intent.getSerializableExtra("secretRange");
		else
			secretRange = SecretRange.ATTENT;
		if(intent.hasExtra("text")){
			text = intent.getStringExtra("text");
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		okView = findViewById(R.id.ok_view);
		checkedGroup = (ContactCheckedGroup) findViewById(R.id.checked_group);
		contactLlyt = findViewById(R.id.contact_llyt);
		nameView = (TextView) findViewById(R.id.text_view);
		rangeView = (TextView) findViewById(R.id.range_view);
		
		// The previous choice is restored only when its display text is non-blank. Radio positions
		// are 0 ATTENT, 1 ALL and 2 OWNORG. SELECTED has no radio item, so it shows the saved text
		// in the highlight colour.
		if(!StringUtil.isNullOrWhiteSpace(text)){
			if (secretRange == SecretRange.ATTENT) {
				checkedGroup.setCheckedItem(0);
			}else if(secretRange == SecretRange.ALL) {
				checkedGroup.setCheckedItem(1);
			}else if(secretRange == SecretRange.OWNORG) {
				checkedGroup.setCheckedItem(2);
			}else {
				checkedGroup.setNoneChecked();
				// Passing true only recolours the views, so the restored lists stay intact.
				setContactChanged(true);
				rangeView.setText(text);
			}
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SELECTED can be empty: with no users, groups or organizations, OK is
				// refused.
				if(secretRange == SecretRange.SELECTED && selectedUser.size() == 0 && selectedGroup.size() == 0 && selectedOrganization.size() == 0){
					Toast.makeText(getActivity(), getString2(R.string.select_receive_object), Toast.LENGTH_SHORT).show();
					return ;
				}
				Intent intent = new Intent();
				intent.putExtra("selectedUser", selectedUser);
				intent.putExtra("selectedGroup", selectedGroup);
				intent.putExtra("selectedOrganization", selectedOrganization);
				intent.putExtra("secretRange", secretRange);
				intent.putExtra("text", text);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		checkedGroup.setOnItemCheckedLitenner(new ContactCheckedGroup.OnItemCheckedLitenner() {
			@Override
			public void onItemChecked(ContactCheckItem checkItem, int postion, boolean checked) {
				// Every radio check first clears all three lists and resets the colours.
				setContactChanged(false);
				// A position outside 0 to 2 keeps the previous range, but the lists are still
				// cleared.
				switch(postion){
					case 1 : 
						secretRange = SecretRange.ALL;
						break;
					case 2 : 
						secretRange = SecretRange.OWNORG;
						selectedUser.clear();
						selectedGroup.clear();
						selectedOrganization.clear();
						// OWNORG replaces the selection with the logged-in user's organization id,
						// so the returned organization list carries the department.
						selectedOrganization.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
						break;
					case 0 :
						secretRange = SecretRange.ATTENT;
						break;
				}
				// The returned text becomes the range label, not a list of names.
				text = secretRange.getText();
			}
		});
		contactLlyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContactChanged(true);
				// The lists are cleared only when switching into SELECTED. If it is already
				// selected, the current picks are passed to the selector as its starting
				// selection.
				if(secretRange != SecretRange.SELECTED){
					secretRange = SecretRange.SELECTED;
					checkedGroup.setNoneChecked();
					selectedUser.clear();
					selectedGroup.clear();
					selectedOrganization.clear();
				}
				
				IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
				paramContext.setTitle(getString2(R.string.send_range));
				paramContext.setDataType(5);
				paramContext.setGroupDataMode(0);
				paramContext.setOnlySelfEnterpriseUser(true);
				
				// The user list is passed only when non-empty, while the group and organization
				// lists are always passed, even when empty.
				if(selectedUser != null && selectedUser.size() > 0){
					paramContext.setUserSelectedList(selectedUser);
				}
				paramContext.setGroupSelectedList(selectedGroup);
				paramContext.setOrganizationSelectedList(selectedOrganization);
				Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);
				startActivityForResult(intent, getBaseActivity().new ActivityResultAction(){
					@Override
					public void run(Integer requestCode, Integer resultCode, Intent data) {
						if(resultCode == Activity.RESULT_OK){
							// A result replaces all three lists wholesale. Users are kept as full
							// models, groups and organizations as ids, and all three extras are
							// read from the reply.
							selectedUser.clear();
							List<SelectorModel> userList = (List<SelectorModel>) data.getSerializableExtra("user");
							for (SelectorModel selectorModel : userList) {
								selectedUser.add(selectorModel);
							}
							selectedGroup.clear();
							List<SelectorModel> groupList = (List<SelectorModel>) data.getSerializableExtra("group");
							for (SelectorModel selectorModel : groupList) {
								selectedGroup.add(selectorModel.getId());
							}
							selectedOrganization.clear();
							List<SelectorModel> organizationList = (List<SelectorModel>) data.getSerializableExtra("organization");
							for (SelectorModel selectorModel : organizationList) {
								selectedOrganization.add(selectorModel.getId());
							}
							displaySendToView();
						}
					}
				});
			}
		});
	}
	
	/**
	 * true highlights the name and range views and leaves the lists alone. false restores black,
	 * shows no_choice and clears all three lists.
	 */
	private void setContactChanged(boolean hasSelected){
		if(hasSelected){
			nameView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
			rangeView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
		}
		else{
			nameView.setTextColor(Color.BLACK);
			rangeView.setTextColor(Color.BLACK);
			rangeView.setText(getString2(R.string.no_choice));
			selectedUser.clear();
			selectedGroup.clear();
			selectedOrganization.clear();
		}
	}
	
	/**
	 * Joins users by model name and groups and organizations by name looked up from their ids. For
	 * example, user A plus group G gives "A,G", which is also what OK returns as text.
	 */
	protected void displaySendToView(){
		ArrayList<String> names = new ArrayList<String>();
		if(selectedUser != null){
			for (SelectorModel userModel : selectedUser) {
				names.add(userModel.getName());
			}
		}
		if(selectedGroup != null) {
			for (String id : selectedGroup) {
				DGroupModel groupModel = DGroupModel.getById(id);
				names.add(groupModel.getName());
			}
		}
		if(selectedOrganization != null){
			for (String id : selectedOrganization) {
				DOrganizationModel organizationModel = DOrganizationModel.getById(id);
				names.add(organizationModel.getName());
			}
		}
		text = ArrayUtil.join(names, ",");
		rangeView.setText(text);
	}
	
	/**
	 * Each range has a label and an int value that differ from both declaration order and radio
	 * position: ALL is 0, ATTENT 1, SELECTED 2 and OWNORG 3. The labels are resolved once, when
	 * the enum class initializes.
	 */
	public enum SecretRange{
		ATTENT(UITools.getLocaleTextResource(R.string.focus_on_user), 1),
		SELECTED(UITools.getLocaleTextResource(R.string.contact_text), 2),
		ALL(UITools.getLocaleTextResource(R.string.all_the_users), 0),
		OWNORG(UITools.getLocaleTextResource(R.string.this_department_user), 3);
		
		protected String text;
		protected int value;
		SecretRange(String text, int value){
			this.text = text;
			this.value = value;
		}
		public String getText() {
			return text;
		}
		public int getValue() {
			return value;
		}
	}
}
