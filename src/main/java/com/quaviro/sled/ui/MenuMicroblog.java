/*
 * Hosts a blog list fragment for one conversation target, choosing the remote query from the
 * target type. Callers pass the type and id through initData or setUserId, which behave the same:
 * each ignores a null id, stores the values and puts a new list fragment in place of the one in
 * list_layout. The layout is inflated in the constructor so that list_layout exists before any
 * fragment is placed.
 */
package com.quaviro.sled.ui;

import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.IMicroblogApi;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.HashMap;

public class MenuMicroblog extends RelativeLayout{
	
	private CMBaseActivity mActivity;
	
	private String talkWithId;
	private int targetType;

	public MenuMicroblog(CMBaseActivity activity) {
		super(activity);
		mActivity = activity;
		initView();
	}
	
	private void initView()
	{
		mActivity.getLayoutInflater().inflate(R.layout.ui_menu_microblog, this);
	}
	
	public void initData(int targetType, String talkWithId)
	{
		if(talkWithId==null) return;
		// A repeated id is ignored, so the fragment is not rebuilt; a call with the same id but a
		// different type also keeps the old type.
		if(this.talkWithId != null
				&& this.talkWithId.equals(talkWithId)) return;
		this.talkWithId = talkWithId;
		this.targetType = targetType;
		initListFragment();
	}
	
	public void setUserId(int targetType, String talkWithId)
	{
		if(talkWithId==null) return;
		if(this.talkWithId != null
				&& this.talkWithId.equals(talkWithId)) return;
		this.talkWithId = talkWithId;
		this.targetType = targetType;
		initListFragment();
	}
	
	private void initListFragment()
	{
		HashMap<String, String> args = new HashMap<>();
		String remoteActionName = "/odata/getBlogByAccount?$format=json";
        String jsonObjectName = "getBlogByAccount";
		// Type 1 queries by account with accountType 0. Type 5 uses accountType 3 and the account
		// id looked up for talkWithId, or an empty id when none is found. Type 2 switches to the
		// group blog endpoint. Any other type sends no arguments to the default endpoint.
		if(targetType == 1){
            args.put("accountType", String.valueOf(0));
            args.put("accountInstanceId", talkWithId);
        }else if(targetType == 5){
            args.put("accountType", String.valueOf(3));
            DAccountModel account = DAccountModel.getById(talkWithId);
            args.put("accountInstanceId", account==null ? "" : account.getAccountId());
        }else if(targetType == 2){
            args.put("groupId", talkWithId);
            remoteActionName = "/odata/getGroupInternalBlog?$format=json";
            jsonObjectName = "getGroupInternalBlog";
        }
		IMicroblogApi.ABlogListFragment list = ModuleApiManager.getMicroblogApi().createBlogListFragment(remoteActionName, jsonObjectName, null, args, null);
        list.loadData();
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.list_layout, list);
		// Allows the commit even after the activity has saved its state, in which case this
		// replacement can be lost on restore.
		ft.commitAllowingStateLoss();
	}
	
}
