/*
 * Hosts the disk tab's top bar and its drop-down "more" panel of actions (create folder, upload
 * image, upload file, trash), and wires those actions to pickers, upload, folder creation and the
 * trash screen. Each time the shown child fragment changes, changeCurrentFragment resets the
 * OptionEntityManager flags and rebuilds them from that fragment's upload permission and
 * directory. It then hides the more icon when no action is left. The panel, the fragment's mask,
 * the activity's main-menu mask and the icon's rotation are animated together with the shared
 * animDura duration. A chain of one-time guide overlays is driven through the static flags in
 * DiskSerializeUtil and through event-bus subscriptions, which are active only between
 * onCreateView2 and onDestroy.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.DiskGuideComponent.Disk2ItemViewComponent;
import com.quaviro.sled.DiskGuideComponent.OptionMoreViewComponent;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.CreateDirBottomDialogManager;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.MaskView;
import com.quaviro.sled.view.NoPermissionUseDiskView;
import com.blog.www.guideview.GuideBuilder;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class Disk2MainTabFragment extends Disk2MainFragment {
	protected View option2BarLayout;
	protected View option2BackView;
	protected View option2MoreView;
    protected ViewGroup option2Layout;
	protected View option2MoreViewLeft;
	protected View option2MoreViewRight;
    protected MaskView mMaskView;
    /**
     * Looked up in the host activity rather than in this fragment, so it is null when the
     * activity's layout has no such view; every use below checks for null first.
     */
    protected MaskView mainMenuMaskView;//主页的
    /**
     * Last non-empty directory reported by a file-list fragment in changeCurrentFragment;
     * permission events in onPersonalPermissionsChange are applied only when their directory
     * equals this value.
     */
    protected String currentDirectory;
	/**
	 * Only onActivityResult checks this code; addPic and addFile use the callback form of
	 * startActivityForResult and do not go through it.
	 */
	protected int ADD_FILE_REQUEST_CODE = 101;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration here is paired with the unregister in onDestroy, so the @Subscribe handlers
		// below receive events only while the view exists.
		CommonEventBus.getInstance().registerEventBus(this);
		return inflater.inflate(R.layout.disk2_main_tab_fragment, null);
	}

	@Override
	public void onDestroy() {
		CommonEventBus.getInstance().unregisterEventBus(this);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mainMenuMaskView = getActivity().findViewById(R.id.main_menu_mask_view);
		mMaskView = (MaskView) findViewById(R.id.mask_view);

		// When the activity provides its own mask, the fragment's mask layout keeps its left, top
		// and right padding and takes its bottom padding from TabActivity, so the two masks line
		// up.
		if(mainMenuMaskView!=null){
		    View maskLayout = findViewById(R.id.mask_layout);
		    maskLayout.setPadding(maskLayout.getPaddingLeft(), maskLayout.getPaddingTop(), maskLayout.getPaddingRight(), TabActivity.getMaskViewMarginBottom());
        }
		option2BarLayout = findViewById(R.id.option2_bar_layout);
		option2BackView = findViewById(R.id.option2_back_view);
		option2BackView.setVisibility(View.GONE);

		option2MoreView = findViewById(R.id.option2_more_view);
        option2Layout = (ViewGroup) findViewById(R.id.option2_layout);
		option2BarLayout.setVisibility(View.VISIBLE);
		//设置默认操作
		mOptionEntityManager = new OptionEntityManager();

		initOptionMoreLayout();

		option2MoreViewLeft = findViewById(R.id.option2_more_view_left);
		option2MoreViewRight = findViewById(R.id.option2_more_view_right);

		// Initial icon layout per mode; in TAB mode changeCurrentFragment later switches the back
		// and left-more icons per child fragment, while other modes keep this setting.
		if (mode == CMBaseFragment.Mode.TAB) {
			option2MoreViewLeft.setVisibility(View.VISIBLE);
			option2MoreViewRight.setVisibility(View.GONE);
		} else { // 非标签页模式时只显示右侧的更多图标
			option2MoreViewLeft.setVisibility(View.GONE);
			option2MoreViewRight.setVisibility(View.VISIBLE);
			option2BackView.setVisibility(View.VISIBLE);//显示返回
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
	}

	@Override
	protected void setHasPermissionToUseDiskView(boolean hasPermission, boolean inDisk, NoPermissionUseDiskView diskView) {
		super.setHasPermissionToUseDiskView(hasPermission, inDisk, diskView);
		// The superclass call runs even for a null view; only setData is skipped.
		if(diskView==null)return;
		diskView.setData(hasPermission, inDisk);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// A tap on the dimmed area closes the panel, but only when it is currently visible.
		mMaskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option2Layout.getVisibility() == View.VISIBLE) {
					hideOption2Layout();
				}
			}
		});
		// Mirrors the fragment mask onto the activity's main-menu mask, so both dim and clear
		// together when the panel opens or closes.
		mMaskView.setOnMaskListener(new MaskView.MaskListener() {
			@Override
			public void onShow() {
				if(mainMenuMaskView!=null) mainMenuMaskView.show();
			}

			@Override
			public void onShow(View cover) {

			}

			@Override
			public void onHide() {
				if(mainMenuMaskView!=null) mainMenuMaskView.hide();
			}

			@Override
			public void onHide(View cover) {

			}
		});
		option2BackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回键点击同时关闭顶部弹窗
				if(hideMarkView()){
					return;
				}
				Disk2MainTabFragment.this.onBackPressed();
			}
		});
		option2MoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOption2Layout();
			}
		});
		option2MoreViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NormalFragmentActivity.makeIntent(getContext(), Disk2MoreFragment.class));
			}
		});
		option2MoreViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both more icons share the left icon's click behaviour, so either one opens the
				// same Disk2MoreFragment screen.
				option2MoreViewLeft.performClick();
			}
		});
	}

	/**
	 * Returns true only when the panel was visible and a hide animation was started.
	 */
	private boolean hideMarkView() {
		boolean hasHide = false;
		if(option2Layout.getVisibility()==View.VISIBLE){
			hasHide = true;
			hideOption2Layout();
		}
		return hasHide;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with data is handled; the picked Uri is turned into a local
		// path and uploaded as a one-element array into the current full path.
		if (requestCode == ADD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			Uri result = data.getData();
			if (result != null) {
				String filePath = UriUtil.getPath(getActivity(), result);
				Disk2Util.upload(getActivity(), new String[]{filePath}, getFullPath());
			}
		}
	}

	@Override
	protected void switchViewType(DiskSortNameModel.SortModel sortModel) {
		// A null sort model returns before the superclass call, so no view switch happens at all.
		if(sortModel==null)return;
		int viewType = sortModel.getType();
		super.switchViewType(sortModel);
		// For the organization view type, every data load of departFragment clears the cached org
		// permissions and fetches them again.
		if(viewType == DiskSortNameModel.STATIC_TYPE_ORG){
			departFragment.setOnLoadListener(onOrgListFragmentLoadListener);
		}
	}

	Disk2OrgFileListFragment.OnLoadListener onOrgListFragmentLoadListener = new Disk2OrgFileListFragment.OnLoadListener() {
		@Override
		public void onLoadData() {
			// The map is cleared first so entries from an earlier load do not survive into the new
			// lookup.
			orgPermissionMap.clear();
			checkOrgPermission();
		}
	};
	//是否有权限
	protected HashMap<String, Boolean> orgPermissionMap = new HashMap<>();
	protected void startTransport() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2TransportFragment.class);
		startActivity(intent);
	}

	protected void startShare() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2SharedMainFragment.class);
		startActivity(intent);
	}

	protected void startTrash() {
		// The trash screen gets the root directory of the active root list; for a public list it
		// also gets the sort model's class id, or null when there is no sort model.
		String rootPath = getRootPath();
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2TrashListFragment.class);
		intent.putExtra("directory", rootPath);
		if(currentFragment instanceof Disk2PublicFileListFragment){
			intent.putExtra("intent_class_id_flag", ((Disk2PublicFileListFragment) currentFragment).getSortModel()!=null
					? ((Disk2PublicFileListFragment) currentFragment).getSortModel().getClassId():null);
		}
		startActivity(intent);
	}


	@Override
	protected void changeCurrentFragment(Fragment f) {
		super.changeCurrentFragment(f);
		// Icon switching applies only in TAB mode; the flag reset further down runs in every mode.
		if (f != null && mode == CMBaseFragment.Mode.TAB) {
			// Matches on simple class name, so only a fragment whose class is named exactly
			// Disk2FileListFragment shows back and hides the left more icon; every other class
			// goes to the else branch.
			if (f.getClass().getSimpleName().equals(Disk2FileListFragment.class.getSimpleName())) {
				option2BackView.setVisibility(View.VISIBLE);
				option2MoreViewLeft.setVisibility(View.GONE);

			}else{
				option2BackView.setVisibility(View.GONE);
				option2MoreViewLeft.setVisibility(View.VISIBLE);
				// For org lists: another organization's list hides both icons; the own org list
				// shows the more icon when no org subdirectory fragment is open or f is already a
				// child fragment, and otherwise hides both.
				if(f instanceof Disk2OrgFileListFragment){
					if(f instanceof Disk2OtherOrgFileListFragment){
						option2BackView.setVisibility(View.GONE);
						option2MoreViewLeft.setVisibility(View.GONE);
					}else if(getSubDirFragmentCount(Disk2OrgFileListFragment.class)<1||getChildFragmentManager().getFragments().contains(f)){
						option2BackView.setVisibility(View.GONE);
						option2MoreViewLeft.setVisibility(View.VISIBLE);
					}else{
						option2BackView.setVisibility(View.GONE);
						option2MoreViewLeft.setVisibility(View.GONE);
					}
				}else if(f instanceof Disk2TeamFileListFragment){
					option2BackView.setVisibility(View.GONE);
					option2MoreViewLeft.setVisibility(View.GONE);
				}else if(f instanceof Disk2OpenFileListFragment){
					Disk2OpenFileListFragment openFileListFragment = ((Disk2OpenFileListFragment) f);
					if(openFileListFragment.getTitle()!=null){
						option2BackView.setVisibility(View.GONE);
						option2MoreViewLeft.setVisibility(View.GONE);
					}
				}
			}
		}

		if(f instanceof Disk2OrgFileListFragment){
			Disk2OrgFileListFragment disk2OrgFileListFragment = (Disk2OrgFileListFragment) f;
			if(disk2OrgFileListFragment.getModel()!=null){
				// Runs when the org list has loaded its disk models and overrides the action flags
				// with the permissions of the first model.
				disk2OrgFileListFragment.setOnInitDiskModelListener(new Method.Action1<List<DiskModel>>() {
					@Override
					public void invoke(List<DiskModel> diskModels) {
						// Results that arrive after the user has moved to another fragment are
						// dropped.
						if(!disk2OrgFileListFragment.equals(currentFragment)){
							return;
						}
						if(diskModels!=null&&!diskModels.isEmpty()){
							// For another organization's list, only a first model that is the org
							// root may set the permissions.
							if(disk2OrgFileListFragment instanceof Disk2OtherOrgFileListFragment&&!diskModels.get(0).isOrgRoot()){
								return;
							}
							// Posted to the view's message queue so the flags and visibility are
							// applied on the UI thread; the first model's upload flag drives both
							// the upload and the create-folder actions.
							option2MoreView.post(new Runnable() {
								@Override
								public void run() {
									mOptionEntityManager.setUploadAble(diskModels.get(0).isUploadAble());
									mOptionEntityManager.setHasCreateDir(diskModels.get(0).isUploadAble());
									disk2OrgFileListFragment.setIsUploadAble(diskModels.get(0).isUploadAble());
									disk2OrgFileListFragment.setEditable(diskModels.get(0).isEditable());
									option2MoreView.clearAnimation();
									//权限不足
									if(mOptionEntityManager.getVisibleAction()==null||mOptionEntityManager.getVisibleAction().isEmpty()){
										option2MoreView.setVisibility(View.INVISIBLE);
									}else{
										option2MoreView.setVisibility(View.VISIBLE);
										initOptionMoreLayout();
										showOptionMoreView();
									}
								}
							});
						}
					}
				});
			}
		}

		// Resets the manager to nothing allowed; the steps below switch on again only what the
		// current fragment permits. With hideView false, setHideAllOption records the flag without
		// touching the icon.
		mOptionEntityManager.hasChange = true;
		mOptionEntityManager.setHideAllOption(true, false);
		mOptionEntityManager.hasTrashView = false;
		mOptionEntityManager.hasOrders = false;
		mOptionEntityManager.setUploadAble(false);
		mOptionEntityManager.hasCreateDir = false;
		// Team lists and plain file lists copy the same upload flag into both upload and
		// create-folder; the team check comes first because it is the more specific case.
		if(currentFragment instanceof Disk2TeamFileListFragment){
			mOptionEntityManager.setUploadAble(((Disk2FileListFragment)currentFragment).isUploadAble());
			mOptionEntityManager.setHasCreateDir(((Disk2FileListFragment)currentFragment).isUploadAble());
		}else if(currentFragment instanceof Disk2FileListFragment){
			mOptionEntityManager.setUploadAble(((Disk2FileListFragment) currentFragment).isUploadAble());
			mOptionEntityManager.setHasCreateDir(((Disk2FileListFragment) currentFragment).isUploadAble());
		}
		// A non-empty directory means the list is below the root: it is remembered for permission
		// events and the trash action is offered. An empty directory leaves currentDirectory as it
		// was and offers no trash.
		if(f instanceof Disk2FileListFragment){
			Disk2FileListFragment disk2FileListFragment = (Disk2FileListFragment) f;
			String dir = disk2FileListFragment.getCurrentDirectory();
			mOptionEntityManager.hasOrders = disk2FileListFragment.isOrderable();
			if(!TextUtils.isEmpty(dir)){
				//不在根目录
				currentDirectory = dir;
				mOptionEntityManager.hasTrashView = true;
			}
			// Starts the background org lookup; it does nothing unless the current fragment is an
			// org list.
			checkOrgPermission();
		}
		option2MoreView.clearAnimation();
		//权限不足
		if(mOptionEntityManager.getVisibleAction()==null||mOptionEntityManager.getVisibleAction().isEmpty()){
			option2MoreView.setVisibility(View.INVISIBLE);
		}else{
			option2MoreView.setVisibility(View.VISIBLE);
			showOptionMoreView();
		}
	}

	protected void checkOrgPermission(){
		// Resolves the org id on the calling thread, then calls Disk2Util.getOrgInfo on a new
		// thread and returns at once; any failure is printed and otherwise ignored.
		try{
			final String finalOrgId = checkOrgPermissionFromMap();
			// Without an org id (for example when the current fragment is not an org list), no
			// thread is started.
			if(TextUtils.isEmpty(finalOrgId))return;
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						DiskModel diskModel = Disk2Util.getOrgInfo(finalOrgId);
						boolean uploadFileAble = diskModel.isUploadAble();
						boolean isAdmin = diskModel.isAdmin();
						// Stores upload permission under the org id; the admin flag goes under the
						// fixed key "isAdmin", so it always holds the value of the most recently
						// fetched org.
						orgPermissionMap.put(finalOrgId, uploadFileAble);
						orgPermissionMap.put("isAdmin" , isAdmin);
						// After the fetch, control returns to the UI thread to resolve the org id
						// again.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkOrgPermissionFromMap();
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}.start();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns the org id of the current org list: the model's id, or the logged-in user's own org
	 * id when the list has no model; null for other fragments or on any exception.
	 */
	protected String checkOrgPermissionFromMap() {
		try{
			if(!(currentFragment instanceof Disk2OrgFileListFragment)) return null;
			Disk2OrgFileListFragment orgFileListFragment = (Disk2OrgFileListFragment)currentFragment;
			String orgId = null;
			if(currentFragment instanceof Disk2OrgFileListFragment){
                DOrganizationModel orgModel = (orgFileListFragment).getModel();
                if(orgModel == null){
                    //说明是自己的公司
                    orgId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId();
                }else{
                    orgId = orgModel.getOrgId();
                }
			}
			return orgId;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void setBarLayout(boolean isMain) {
		super.setBarLayout(isMain);
	}
	/* *
     * 切换更多面板显示状态
     */
    protected void toggleOption2Layout() {
		// Decided by visibility; since hiding sets INVISIBLE only when its animation ends, a tap
		// during the hide animation still sees VISIBLE and starts another hide.
		if (option2Layout.getVisibility() == View.VISIBLE) {
			hideOption2Layout();
		} else {
			showOption2Layout();
		}
	}
	/**
	 * 显示更多面板
	 */
	protected void showOption2Layout() {
		// Rows are rebuilt on every show, so the panel reflects the permissions at the moment it
		// opens.
		initOptionMoreLayout();
		option2Layout.clearAnimation();
		// Mask and panel use the same animDura, so the fade and the slide run in step.
		mMaskView.setDurationMillis(animDura);
		option2Layout.setVisibility(View.VISIBLE);
		Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.bar_show_from_topright_to_bottomleft);
		an.setDuration(animDura);
		an.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
			}
		});
		mMaskView.show();
		changeMainMenuMaskView(true);
		option2Layout.startAnimation(an);
		// false means the panel is opening, which rotates the more icon from 0 to 45 degrees.
		startMoreOperationBtnAmin(false);
	}

    /**
	 * 隐藏更多面板
     */
    protected void hideOption2Layout(){
        option2Layout.clearAnimation();
        mMaskView.setDurationMillis(animDura);
        Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.bar_hide_from_bottomleft_to_topright);
        an.setDuration(animDura);
        an.setAnimationListener(new EmptyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The panel stays drawn while it slides out and becomes INVISIBLE only after the
                // animation ends.
                option2Layout.setVisibility(View.INVISIBLE);
            }
        });
        mMaskView.hide();
		changeMainMenuMaskView(false);
        option2Layout.startAnimation(an);
		startMoreOperationBtnAmin(true);
    }

	/**
	 * show true means the panel is closing and rotates the icon back from 45 to 0 degrees;
	 * fillAfter keeps the final angle, and the pivot is the icon's center.
	 */
	private void startMoreOperationBtnAmin(boolean show) {
		option2MoreView.clearAnimation();
		if(show){
			Animation animation = new RotateAnimation(45.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(animDura);
			animation.setFillAfter(true);
			option2MoreView.startAnimation(animation);
		}else{
			Animation animation = new RotateAnimation(0.0f, 45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(animDura);
			animation.setFillAfter(true);
			option2MoreView.startAnimation(animation);
		}
	}


    protected String getRootPath(){
        // Uses lastRootFragment: for an org list it prefers the fragment tagged "orgRoot" in the
        // same manager and falls back to the list itself; for a team list it uses the "teamRoot"
        // fragment only when that is a file list. Every other case returns null.
        String result = null;
        if(lastRootFragment instanceof Disk2OrgFileListFragment){
			Fragment fragment = lastRootFragment.getFragmentManager().findFragmentByTag("orgRoot");
			Disk2OrgFileListFragment currOrgFileListFragment = fragment instanceof Disk2OrgFileListFragment ? (Disk2OrgFileListFragment) fragment
					: (Disk2OrgFileListFragment) lastRootFragment;
			result = currOrgFileListFragment.getCurrentDirectory();
        }else if(lastRootFragment instanceof Disk2FileListFragment){
            Disk2FileListFragment fileListFragment = (Disk2FileListFragment)lastRootFragment;
            result = fileListFragment.getCurrentDirectory();
        }else if(lastRootFragment instanceof Disk2TeamListFragment){
            Disk2TeamListFragment teamListFragment = (Disk2TeamListFragment) lastRootFragment;
            Fragment fragment = teamListFragment.getFragmentManager().findFragmentByTag("teamRoot");
            if(fragment instanceof Disk2FileListFragment){
                Disk2FileListFragment fileListFragment = (Disk2FileListFragment)fragment;
                result = fileListFragment.getCurrentDirectory();
            }
        }
        return result;
    }


	/**
	 * Holds the flags that decide which panel actions exist; getVisibleAction turns them into the
	 * sorted row list, and changeCurrentFragment, initOptionMoreLayout and the org listener
	 * rewrite the flags.
	 */
	private class OptionEntityManager {
		private boolean hideAllOption = false;//隐藏所有操作弹窗，也就是不显示更多按钮
		/**
		 * Starts true, but changeCurrentFragment sets it false before the panel is first filled
		 * from a fragment.
		 */
		private boolean isUploadAble = true;
		private boolean hasChange = false;
		private boolean hasTrashView;
		private boolean hasSharedView = false;
		private boolean hasCreateDir = false;
		private boolean hasOrders = false;


		public boolean isHideAllOption() {
			return hideAllOption;
		}

		public void setHideAllOption(boolean hideAllOption, boolean hideView) {
			this.hideAllOption = hideAllOption;
			// The icon is changed only when both hideAllOption and hideView are true; in that case
			// it is set INVISIBLE.
			if(hideAllOption&&option2MoreView!=null&&hideView){
				option2MoreView.setVisibility(hideAllOption ? View.INVISIBLE : View.VISIBLE);
				if(option2MoreView.getVisibility()==View.VISIBLE){
					showOptionMoreView();
				}
			}
		}

		public boolean isUploadAble() {
			return isUploadAble;
		}

		public void setUploadAble(boolean uploadAble) {
			isUploadAble = uploadAble;
		}

		public boolean isHasChange() {
			return hasChange;
		}

		public void setHasChange(boolean hasChange) {
			this.hasChange = hasChange;
		}

		public boolean isHasTrashView() {
			return hasTrashView;
		}

		public void setHasTrashView(boolean hasTrashView) {
			this.hasTrashView = hasTrashView;
		}

		public boolean isHasCreateDir() {
			return hasCreateDir;
		}

		public void setHasCreateDir(boolean hasCreateDir) {
			this.hasCreateDir = hasCreateDir;
		}

		public boolean isHasSharedView() {
			return hasSharedView;
		}

		public void refreshWithCache() {
			// Reads the cached share menu model; with no cache the shared flag keeps its previous
			// value.
			ClientMenuShareModel clientMenuShareModel = Disk2SharedMainFragment.loadClientMenuShareModelCache();
			if(clientMenuShareModel!=null){
				mOptionEntityManager.hasSharedView = clientMenuShareModel.isMyShareAble() || clientMenuShareModel.isShareToMeAble();
			}
		}
		public void setHasSharedView(boolean hasSharedView) {
			this.hasSharedView = hasSharedView;
		}

		public boolean isHasOrders() {
			return hasOrders;
		}

		public void setHasOrders(boolean hasOrders) {
			this.hasOrders = hasOrders;
		}

		//获取所有的功能列表
		List<OptionEntity> getAllAction() {
			refreshWithCache();
			// Returns all three creation actions in fixed order, whatever the flags are; trash is
			// never included.
			List<OptionEntity> optionEntities = new ArrayList<>();
			optionEntities.add(createDirEntity);
			optionEntities.add(uploadImageEntity);
			optionEntities.add(uploadFileEntity);
			return optionEntities;
		}

		//获取能显示在列表中的功能列表
		List<OptionEntity> getVisibleAction() {
			refreshWithCache();
			// Example: upload allowed, no folder creation and trash on gives image (1), file (2)
			// and trash (3) after sorting; with every flag off the list is empty, which callers
			// treat as no permission.
			List<OptionEntity> optionEntities = new ArrayList<>();
			if (isUploadAble) {
				optionEntities.add(uploadImageEntity);
				optionEntities.add(uploadFileEntity);
			}
			if (hasCreateDir) {
				optionEntities.add(createDirEntity);
			}
			if (hasTrashView) {
				optionEntities.add(trashEntity);
			}
			Collections.sort(optionEntities, new Comparator<OptionEntity>() {
				@Override
				public int compare(OptionEntity lhs, OptionEntity rhs) {
					// Subtraction cannot overflow here because all orders are between 0 and 3.
					return lhs.order - rhs.order;  //升序
				}
			});
			return optionEntities;
		}

		//创建文件夹
		OptionEntity createDirEntity = new OptionEntity(UITools.getLocaleTextResource(R.string.create_folder),0 , R.drawable.disk2_add_ic_create_dir, new Method.Action() {

			@Override
			public void invoke() {
				showCreateDirDialog();
			}
		});
		OptionEntity uploadImageEntity = new OptionEntity(UITools.getLocaleTextResource(R.string.upload_image),1, R.drawable.disk2_add_ic_pic, new Method.Action() {

			@Override
			public void invoke() {
				addPic();
			}
		});
		OptionEntity uploadFileEntity = new OptionEntity(UITools.getLocaleTextResource(R.string.upload_file), 2, R.drawable.disk2_add_ic_file, new Method.Action() {
			@Override
			public void invoke() {
				addFile();
			}
		});
		/**
		 * Opens the trash screen through startTrash, using the root path and class id of the
		 * current lists.
		 */
		OptionEntity trashEntity = new OptionEntity(UITools.getLocaleTextResource(R.string.controls_trash), 3, R.drawable.app_trash_bg_n, new Method.Action() {
			@Override
			public void invoke() {
				startTrash();
			}
		});
	}

	/**
	 * One panel row: label, sort position, icon resource and the action run when it is tapped.
	 */
	private class OptionEntity {
    	public String name;
		public int order;
		public int iconResId;
		public Method.Action action;

		public OptionEntity(String name, int order, int resId, Method.Action action) {
			this.iconResId = resId;
			this.name = name;
			this.action = action;
			this.order = order;
		}

		public String getName() {
			return name;
		}

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}
	}
	/**
	 * Created in initViews; all methods that read it depend on initViews having run first.
	 */
	protected OptionEntityManager mOptionEntityManager;

	private void initOptionMoreLayout() {
		// Clears the old rows first, so repeated calls do not stack duplicates.
		option2Layout.removeAllViews();

		// Syncs the upload and create-folder flags from the current file list before the rows are
		// built.
		if (currentFragment instanceof Disk2TeamFileListFragment) {
			mOptionEntityManager.setUploadAble(((Disk2FileListFragment)currentFragment).isUploadAble());
			mOptionEntityManager.setHasCreateDir(((Disk2FileListFragment)currentFragment).isUploadAble());
		}else if(currentFragment instanceof Disk2FileListFragment){
			mOptionEntityManager.setUploadAble(((Disk2FileListFragment) currentFragment).isUploadAble());
			mOptionEntityManager.setHasCreateDir(((Disk2FileListFragment) currentFragment).isUploadAble());
		}

		List<OptionEntity> optionEntities = mOptionEntityManager.getVisibleAction();
		for (int i = 0; i < optionEntities.size(); i++) {
			OptionEntity optionEntity = optionEntities.get(i);
			View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.disk_option_more_item_layout, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name_disk_option_item);
			ImageView iconView = view.findViewById(R.id.tv_icon_disk_option_item);
			iconView.setImageResource(optionEntity.getIconResId());
			tvName.setText(optionEntity.getName());
			if (optionEntities.size() == 0) {
				view.setBackgroundResource(R.drawable.default_selector);
			}else if (i == 0) {
				view.setBackgroundResource(R.drawable.default_selector_corners_top);
			}else if (i == optionEntities.size() -1) {
				view.setBackgroundResource(R.drawable.default_selector_corners_bottom);
			}else {
				view.setBackgroundResource(R.drawable.default_selector);
			}

			View separateView = view.findViewById(R.id.separate_line_view);
			// The divider is hidden under the last row only.
			if(i==optionEntities.size()-1){
				separateView.setVisibility(View.GONE);
			}else{
				separateView.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action runs first, then the panel closes, so every row tap also
					// dismisses the panel.
					optionEntity.action.invoke();
					hideOption2Layout();
				}
			});
			// Every row has a fixed height of 44 dp converted to pixels.
			option2Layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getBaseActivity(), 44)));
		}
	}

	@Override
	protected void showOptionMoreView() {
		// Guide step for the more panel. Nothing happens until the first guide has been shown. If
		// the icon is visible or another guide is active and this step has not been shown yet, the
		// panel is opened by a click and highlighted after 100 ms. Otherwise control moves
		// straight to the item guide.
		if(!DiskSerializeUtil.getHasBeenShownDiskGuide()){
			return;
		}
		if(option2MoreView.getVisibility()==View.VISIBLE||DiskSerializeUtil.isShowGuide1||DiskSerializeUtil.isShowGuide2||DiskSerializeUtil.isShowGuide3){
			if(DiskSerializeUtil.getHasBeenShownDiskGuide2()){
				return;
			}
			DiskSerializeUtil.isShowGuide2 = true;
			option2MoreView.performClick();
			option2Layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again after the delay, because guide 1 or 3 may have started in the
					// meantime.
					if(DiskSerializeUtil.isShowGuide1||DiskSerializeUtil.isShowGuide3){
						return;
					}

					// The panel's measured height is read only after the delay, once the opened
					// panel has been laid out.
					OptionMoreViewComponent component= new OptionMoreViewComponent(option2Layout.getMeasuredHeight());
					component.setOnNextListener(new Method.Action() {
						@Override
						public void invoke() {
							// Closes the panel, records this step as shown and chains on to the
							// item guide.
							option2MoreView.performClick();
							DiskSerializeUtil.setHasBeenShownDiskGuide2(true);
							DiskSerializeUtil.isShowGuide2 = false;
							showDiskItemGuide();
						}
					});
					showGuideView(option2Layout, component, new Method.Action1<GuideBuilder>() {
						@Override
						public void invoke(GuideBuilder guideBuilder) {
							guideBuilder.setHighTargetCorner(0).setHighTargetPadding(0);
						}
					});
				}
			}, 100);
			return;
		}
		showDiskItemGuide();
	}

	private void showDiskItemGuide(){
		if(!isActive){
			return;
		}
		showDiskItemGuide(null);
	}

	@Subscribe
	public void showDiskItemGuide(JSONObject jsonObject){
		if(!isActive)return;
		if(DiskSerializeUtil.isShowGuide1||DiskSerializeUtil.isShowGuide2||DiskSerializeUtil.isShowGuide3){
			return;
		}
		if(jsonObject!=null&&!jsonObject.has("shoe_disk_guide_event_bus_flag")){
			return;
		}
		if(DiskSerializeUtil.getHasBeenShownDiskGuide3()){
			return;
		}
		if(!(currentFragment instanceof Disk2FileListFragment))return;
		Disk2FileListFragment disk2FileListFragment = (Disk2FileListFragment)currentFragment;
		// Needs a file list with more than one child row visible.
		if(disk2FileListFragment.getListView()==null||disk2FileListFragment.getListView().getListView()==null||disk2FileListFragment.getListView().getListView().getChildCount()<=1)return;
		final ListView listView = disk2FileListFragment.getListView().getListView();
		// Steps back from the last visible position: 5 becomes 3, 3 becomes 2 (3-2 is not above 1,
		// but 3-1 is), and 2 stays 2.
		int index = listView.getLastVisiblePosition();
		if(index-2>1){
			index = index-2;
		}else if(index-1>1){
			index = index-1;
		}
		View view = listView.getChildAt(index);
		if(!(view instanceof Disk2ItemView))return;
		final Disk2ItemView disk2ItemView = (Disk2ItemView) view;
		final Disk2ItemViewComponent disk2ItemViewComponent = new Disk2ItemViewComponent();
		// On next, clears the active flag, closes the row's option bar, marks this guide shown,
		// and moves to the more-panel guide if that one is still pending.
		disk2ItemViewComponent.setOnNextListener(new Method.Action() {
			@Override
			public void invoke() {
				DiskSerializeUtil.isShowGuide3 = false;
				disk2ItemView.hideOptionBarLayout();
				DiskSerializeUtil.setHasBeenShownDiskGuide3(true);
				if(!DiskSerializeUtil.getHasBeenShownDiskGuide2()){
					showOptionMoreView();
				}
			}
		});
		// The row's option bar is opened and the flag set before the 300 ms delay, so the
		// highlight targets a bar that is already on screen.
		disk2ItemView.showOptionBarLayout();
		DiskSerializeUtil.isShowGuide3 = true;
		disk2ItemView.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuideView(disk2ItemView.optionBarLayout, disk2ItemViewComponent, new Method.Action1<GuideBuilder>() {
					@Override
					public void invoke(GuideBuilder guideBuilder) {
						guideBuilder.setHighTargetCorner(0).setHighTargetPadding(0);
					}
				});
			}
		}, 300);
	}

	protected void addPic() {
		// Opens the disk API's picture picker in multi-select mode; the result's "pathData" string
		// is split on commas, so "a.jpg,b.jpg" uploads two files to the current full path.
		Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(baseActivity,true);
		intent.putExtra("isMulit",true);
		getBaseActivity().startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					String paths = data.getStringExtra("pathData");
					String[] patharray = paths.split(",");
					Disk2Util.upload(getActivity(), patharray, getFullPath());
				}
			}
		});
	}

	protected void addFile() {
		// Opens the disk API's local file chooser for the logged-in user; the "paths" string array
		// in the result is uploaded to the current full path. The request is started from
		// CMBaseActivity.currentActivity, not from this fragment's activity.
		Intent intent = ModuleApiManager.getDiskApi().generateGoLocalIntent(getContext(), 4, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1);
		intent.putExtra("isMulti", true);
		CMBaseActivity.currentActivity.startActivityForResult(intent, Objects.requireNonNull(CMBaseActivity.currentActivity).new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					String[] paths = data.getStringArrayExtra("paths");
					Disk2Util.upload(getActivity(), paths, getFullPath());
				}
			}
		});
	}

	private void showCreateDirDialog() {
		// The dialog manager and its confirm listener are created once and reused; each show
		// passes the current directory id and class id.
		if (mCreateDirManager == null) {
			mCreateDirManager = new CreateDirBottomDialogManager(getBaseActivity());
			mCreateDirManager.setOnConfirmListener(new Method.Action1<String>() {
				@Override
				public void invoke(String name) {
					// An empty name shows a toast and returns, leaving the dialog open for another
					// try.
					if(TextUtils.isEmpty(name)){
						Toast.makeText(getBaseActivity(), UITools.getLocaleTextResource(R.string.you_have_not_input_content), Toast.LENGTH_SHORT).show();
						return;
					}
					// On success, the dialog is hidden and the list is refreshed when the current
					// fragment is a file list.
					Disk2Util.mkdirs(getBaseActivity(), getFullPath(), getCurrentDirId(), name,getClassId(), new Method.Action() {
						@Override
						public void invoke() {
							mCreateDirManager.hideDialog();
							if(currentFragment instanceof Disk2FileListFragment){
								final Disk2FileListFragment disk2FileListFragment = (Disk2FileListFragment)currentFragment;
								disk2FileListFragment.refreshList();
							}
						}
					}, null);

				}
			});
		}
		mCreateDirManager.showDialog(rootView, getCurrentDirId(),getClassId());
	}

	protected String getClassId() {
		// Only a public file list with a sort model supplies a class id; every other case gives
		// null, which is passed on to folder creation and the dialog.
		String classId = null;
		if(currentFragment instanceof Disk2PublicFileListFragment){
			DiskSortNameModel.SortModel sortModel = ((Disk2PublicFileListFragment)currentFragment).getSortModel();
			classId = sortModel == null ? null : sortModel.getClassId();
		}
		return classId;
	}

	@Subscribe
	public void onPersonalPermissionsChange(JSONObject jsonObject){
		// Ignores bus events without the permissions key; a failed cast or lookup below is caught
		// and printed.
		if(jsonObject==null||!jsonObject.has("client_personal_permissions_model_event_bus_flag"))return;
		try {
			ClientPersonalPermissionsModel personalPermissionsModel = (ClientPersonalPermissionsModel) jsonObject.get("client_personal_permissions_model_event_bus_flag");
			String currentDirectory = JsonUtil.getString(jsonObject, "client_personal_permissions_model_event_bus_dir_flag");
			// Events for any other directory, or without one, are ignored, so only the directory
			// recorded in changeCurrentFragment is affected.
			if(currentDirectory==null||!currentDirectory.equals(this.currentDirectory))return;
			// Only the icon's visibility changes here; the manager's flags stay as they were until
			// the next rebuild.
			if(personalPermissionsModel.isUploadAble()){
				if(option2MoreView.getVisibility()!=View.VISIBLE){
					option2MoreView.setVisibility(View.VISIBLE);
					showOptionMoreView();
				}
			}else{
				if(option2MoreView.getVisibility()!=View.INVISIBLE){
					option2MoreView.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created lazily by showCreateDirDialog on its first call.
	 */
	protected CreateDirBottomDialogManager mCreateDirManager;
}
