/*
 * Shows stored and built-in apps as a paged desktop grid whose tiles can be dragged, with a
 * trailing "more" tile that opens the market. bindView rebuilds the shared installedPkgList from
 * stored AppModel records and this project's built-in models, drops apps that are no longer on the
 * device, and appends the market sentinel before handing the list to DesktopView through an
 * adapter. It runs on every resume and on every app-changed broadcast. While a tile is dragged the
 * title bar is swapped for a trash bar. On drop the new order is saved on a background thread, and
 * if the finger was over the trash the app is uninstalled and the grid rebuilt.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.moel.BuildInAppModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.app.PackageUtil;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.DesktopView;
import com.quaviro.sled.view.IndicatorView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件桌面
 */
public class AppDesktopFragment extends TabItemFragment {

	protected View backView;
	protected TextView headView;
	protected DesktopView desktopView;
	protected IndicatorView indicatorView;
	protected PackageManager packageManager;
	/**
	 * Pixel size of a desktop cell, set in initViews from 80 by 85 dip.
	 */
	protected int itemWidthSize, itemHeightSize;
	protected View titleBarView, trashView, trashHeadView;
	/**
	 * isTrashShowing guards showTrashView and hideTrashView so a repeated call does not restart
	 * the swap animations.
	 */
	protected boolean	isTrashShowing, isFirstUse;
	/**
	 * Items behind the desktop adapter: AppModel entries followed by gotoMarketObject as the last
	 * item. bindView, the adapter and the uninstall callback all share it, and the adapter reads
	 * it live on each call.
	 */
	final List<Object>	installedPkgList	= 
			new ArrayList<Object>();
	/**
	 * Sentinel matched by identity, since Object.equals compares references; it marks the "more"
	 * tile.
	 */
	protected Object	gotoMarketObject;
	/**
	 * Built lazily by getTestObject and cached for the fragment's life.
	 */
	private BuildInAppModel	testObject;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		packageManager	= getActivity().getPackageManager();
		// A fresh sentinel each time the view is created; bindView appends this same instance, so
		// the adapter and click handler can recognise it.
		gotoMarketObject	= new Object();
		return inflater.inflate(R.layout.app_desktop, null);
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
        // Rebuilds the grid whenever DownloadManager's app-changed broadcast arrives; the receiver
        // is unregistered in onDestroy.
        IntentFilter privateFilter = new IntentFilter();
        privateFilter.addAction(DownloadManager.APP_CHANGED_BROADCAST);
        registerReceiver(appChangedBroadcastReceiver, privateFilter);
	}
	
	@Override
	public void onFragmentResume() {
		// Rebinding before super makes the grid reflect installs or uninstalls that happened while
		// the fragment was away.
		bindView();
		super.onFragmentResume();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(appChangedBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean canDragInTab() {
		return false;
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBarView		= findViewById(R.id.head_bar_layout);
		trashView			= findViewById(R.id.trash_view);
		trashHeadView		= findViewById(R.id.trash_head_view);
		headView			= (TextView)findViewById(R.id.head_bar_title_view);
		backView			= findViewById(R.id.back_view);
		desktopView			= (DesktopView)findViewById(R.id.desktop_view);
		indicatorView		= (IndicatorView)findViewById(R.id.indicator_view);
		// Only the GUIZHOU project replaces the title text.
		if(ATCompileUtil.PROJECT == ATCompileUtil.ATProject.GUIZHOU){
			headView.setText(getString2(R.string.mobile_office_platform));
		}
		itemWidthSize	= UnitConverter.dip2px(getActivity(), (float) 80, 0);
		itemHeightSize	= UnitConverter.dip2px(getActivity(), (float) 85, 1);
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
		// isTrashFocusing records whether the last drag event was over the trash; trashRect caches
		// the trash bar's screen bounds after the first drag event and is kept for the listener's
		// life.
		desktopView.setOnDesktopViewListener(desktopView.new DesktopViewListener() {
			boolean		isTrashFocusing;
			RectF		trashRect;
			@Override
			protected boolean ignoreItem(DesktopView.ItemMeta itemMeta) {
				// Reports the market tile to DesktopView as an item to ignore.
				return gotoMarketObject.equals(itemMeta.data);
			}

			@Override
			protected void pageChanged(int oldIndex, int newIndex) {
				// The indicator only gets an adapter when there is more than one page, so this
				// check skips single-page desktops.
				if(indicatorView.getAdapter() != null)
					indicatorView.setIndex(newIndex);
			}

			@Override
			protected void click(DesktopView.ItemMeta clickMeta) {
				// The checks run in order: the cached test object by identity, then the market
				// sentinel, then any AppModel. Built-in models launch themselves, while others go
				// through AppUtil.
				if(clickMeta.data == getTestObject()){
					getTestObject().startApp();
				}else if(gotoMarketObject.equals(clickMeta.data)){
					gotoMarket();
				}else if(clickMeta.data instanceof AppModel){
					AppModel appModel	= ((AppModel)clickMeta.data);
					if (appModel instanceof BuildInAppModel){
						((BuildInAppModel)appModel).startApp();
					}else {
						AppUtil.startApp(getActivity(), appModel);
					}
				}
			}
			
			@Override
			protected void dragBegin(DesktopView.ItemMeta selectedMeta) {
				super.dragBegin(selectedMeta);
				// The market tile is hidden for the duration of the drag and shown again in
				// dragEnd.
				DesktopView.ItemMeta meta	= desktopView.getMetaByData(gotoMarketObject);
				meta.itemView.setVisibility(View.INVISIBLE);
				
				// Drops any rotation left on the trash lid by a previous drag, since fillAfter
				// keeps it, before the trash bar slides in.
				trashHeadView.clearAnimation();
				showTrashView();
			}
			
			@Override
			protected void drag(DesktopView.ItemMeta selectedMeta, MotionEvent event) {
				super.drag(selectedMeta, event);
				// Raw event coordinates and getLocationOnScreen are both in screen space. For
				// example, a trash bar at (0,50) sized 720x100 gives RectF(0,50,720,150), so a
				// finger at raw (300,120) focuses the trash.
				if(trashRect == null) {
					int[]	loc	= new int[2];
					trashView.getLocationOnScreen(loc);
					trashRect	= new RectF(loc[0], loc[1]
							, loc[0] + trashView.getWidth(), loc[1] + trashView.getHeight());
				}
				float	x		= event.getRawX();
				float	y		= event.getRawY();
				focusTrash(trashRect.contains(x, y));
			}
			
			@Override
			protected boolean dragEnd(DesktopView.ItemMeta selectedMeta) {
				super.dragEnd(selectedMeta);
				DesktopView.ItemMeta meta	= desktopView.getMetaByData(gotoMarketObject);
				meta.itemView.setVisibility(View.VISIBLE);
				
				// Copies the meta list into an array so the background thread iterates a snapshot
				// rather than the live list.
				List<DesktopView.ItemMeta>	list			= desktopView.getMetaList();
				DesktopView.ItemMeta[]		tmpMetaArray	= new DesktopView.ItemMeta[list.size()];
				list.toArray(tmpMetaArray);
				Thread thread	= new Thread(){
					@Override
					public void run() {
						super.run();
						int		len	= tmpMetaArray.length;
						for(int i = 0; i < len; ++i) {
							DesktopView.ItemMeta	meta			= tmpMetaArray[i];
							if(meta.data instanceof AppModel) {
								AppModel tmpAppModel = (AppModel) meta.data;
								// Each AppModel tile's stored record is looked up by code, or the
								// in-memory model is used if none exists. Its current index is
								// saved as its order. The market tile is skipped because it is not
								// an AppModel.
								AppModel appModel = AppModel.getByCode(tmpAppModel.getCode());
								if(appModel == null) {
									appModel = tmpAppModel;
								}
								appModel.setOrder(meta.index);
								appModel.save();
							}
						}
					}
				};
				thread.start();
				hideTrashView();
				// isTrashFocusing holds the state from the last drag event of this drag, so the
				// drop is judged by where the finger last was. It is then reset for the next drag.
				boolean droppedOnTrash	= isTrashFocusing;
				// Resetting the focus also rotates the lid back if it was tilted.
				focusTrash(false);
				if(droppedOnTrash)
				{
					final AppModel appModel	= (AppModel)selectedMeta.data;
					final String pkgName	= appModel.getCode();
					// Built-in apps cannot be uninstalled, so the drop only shows a toast and
					// returns false.
					if(BuildInAppModel.isBuildInApp(appModel)){
						Toast.makeText(AppDesktopFragment.this.getActivity(), getString2(R.string.not_allow_uninstall), Toast.LENGTH_LONG).show();
						return false;
					}
					// The callback deletes the record only if the package is really gone, because
					// the user may have cancelled. bindView rebuilds the grid in either case.
					AppUtil.uninstall(AppDesktopFragment.this.getBaseActivity(),appModel, new Method.Action() {
						@Override
						public void invoke() {
							if(!PackageUtil.isExistsApp(AppDesktopFragment.this.getActivity(),  pkgName)) {
								appModel.delete();
								installedPkgList.remove(appModel);
								Toast.makeText(AppDesktopFragment.this.getActivity(), getString2(R.string.uninstall_success), Toast.LENGTH_LONG).show();
							}
							bindView();
						}
					});
					// Returns true only when an uninstall was started.
					return true;
				}
				return false;
			}
			
			// Calls with an unchanged state return early, so move events do not restart the 200 ms
			// animation. The lid rotates between 0 and -35 degrees about its left edge at
			// mid-height, and fillAfter holds the final angle.
			protected void focusTrash(boolean isFocus){
				if(isFocus){
					if(isTrashFocusing)
						return;
					isTrashFocusing	= true;
					//焦点状态
					trashView.setBackgroundResource(R.drawable.app_trash_bg_p);
					trashHeadView.clearAnimation();
					Animation animation = new RotateAnimation(0, -35, 
					        Animation.RELATIVE_TO_SELF, 0.0f, 
					        Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setFillAfter(true);
					animation.setDuration(200);
					trashHeadView.startAnimation(animation);
				} else {
					if(!isTrashFocusing)
						return;
					isTrashFocusing	= false;
					trashView.setBackgroundResource(R.drawable.app_trash_bg_n);
					trashHeadView.clearAnimation();
					Animation animation = new RotateAnimation(-35, 0, 
					        Animation.RELATIVE_TO_SELF, 0.0f, 
					        Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setFillAfter(true);
					animation.setDuration(200);
					trashHeadView.startAnimation(animation);
				}
			}
		});
	}

	protected void bindView() {
		// The list is cleared and refilled in place, so an adapter already holding it sees the new
		// contents.
		installedPkgList.clear();
		List<AppModel>		dbList			= AppModel.getList();

		for(AppModel appModel:dbList){
			if(!appModel.isHidden()) {
				installedPkgList.add(appModel);
			}
		}

		List<BuildInAppModel> buildInModels = BuildInAppModel.getBuildInModels();
		// The index advances only when nothing is removed, so neighbouring removals are not
		// skipped. For [A(other project), B(other project), C(this project)], A is removed at 0, B
		// then shifts to 0 and is removed, and C is kept.
		for(int ip = 0; ip < buildInModels.size(); ) {
			if(buildInModels.get(ip).getProject() != ATCompileUtil.PROJECT)
				buildInModels.remove(ip);
			else
				ip++;
		}

		// Built-in models with no stored record are saved, so later getByCode lookups find them.
		for(BuildInAppModel buildInAppModel:buildInModels){
			AppModel dbModel = AppModel.getByCode(buildInAppModel.getCode());
			if(dbModel==null){
				buildInAppModel.save();
			}
		}

		// addList starts with every built-in model. When a stored entry shares a built-in's code,
		// the built-in replaces that entry in place only if the version codes match; otherwise the
		// stored entry stays. In both cases the built-in is not appended. For example, stored X at
		// version 1 and built-in X at version 2 keep the stored X and drop the built-in.
		List<AppModel> addList = new ArrayList<AppModel>(buildInModels);

		for(AppModel appModel:buildInModels){
			int len					= installedPkgList.size();
			for(int i = 0; i < len; ++i){
				Object installedItem		= installedPkgList.get(i);
				if(installedItem instanceof AppModel) {
					AppModel db_appModel = (AppModel)installedItem;
					if(appModel.getCode().equals(db_appModel.getCode()))
					{
						if(appModel.getVersionCode().equals(db_appModel.getVersionCode())) {
							installedPkgList.remove(i);
							installedPkgList.add(i, appModel);
						}
						addList.remove(appModel);
						break;
					}
				}
			}
		}

		// Built-ins with no stored entry go after the stored apps.
		installedPkgList.addAll(addList);


		// Missing apps are collected first and removed in a second loop, because removing inside
		// the for-each over the same list would throw ConcurrentModificationException.
		List<AppModel> uninstallAppModels = new ArrayList<AppModel>();
		for(Object obj_appModel: installedPkgList){
		if(obj_appModel instanceof AppModel) {
			AppModel appModel = (AppModel) obj_appModel;
			if (!BuildInAppModel.isBuildInApp(appModel) && !AppUtil.isExistsApp(getActivity(), appModel))
				uninstallAppModels.add(appModel);
			}
		}
		for(AppModel appModel:uninstallAppModels){
			installedPkgList.remove(appModel);
		}
		// Appended last, so the "more" tile is always the final tile.
		installedPkgList.add(gotoMarketObject);
		
		desktopView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				return installedPkgList.size();
			}

			@Override
			public Object getItem(int position) {
				return installedPkgList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Only a newly inflated view gets its layout params and the 35 dip icon size;
				// recycled views already carry them.
				if(convertView == null){
					convertView		= inflater.inflate(R.layout.app_desktop_item, null);
					convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ImageView	imageView	= (ImageView)convertView.findViewById(R.id.image_view);
					int		iconSize			= UnitConverter.dip2px(AppDesktopFragment.this.getActivity(), 35, 0);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
				}
				TextView	textView		= (TextView)convertView.findViewById(R.id.text_view);
				ImageView	imageView		= (ImageView)convertView.findViewById(R.id.image_view);
				View		hasUpdateView	= convertView.findViewById(R.id.has_update_view);
				Object		item		= installedPkgList.get(position);
				// The sentinel gets the "more" label and market icon, with a different icon for
				// GUIZHOU; every other item is treated as an AppModel.
				if(item.equals(gotoMarketObject))
				{
					textView.setText(getString2(R.string.more));
					
					imageView.setImageResource(R.drawable.app_goto_market);
					if(ATCompileUtil.PROJECT == ATCompileUtil.ATProject.GUIZHOU){
						imageView.setImageResource(R.drawable.app_goto_market_gz);
					}

				}
				else
				{
					AppModel appModel	= (AppModel)installedPkgList.get(position);
					textView.setText(appModel.getName());
					// AndroidAppModel supplies its own drawable. Other models show the default
					// image first, then ImageLoader replaces it from the icon's file URL, which
					// also clears an icon left by a recycled view.
					if (appModel instanceof BuildInAppModel.AndroidAppModel) {
						BuildInAppModel.AndroidAppModel androidAppModel = (BuildInAppModel.AndroidAppModel) appModel;
						imageView.setImageDrawable(androidAppModel.getIconDrawable());
					}else {
						imageView.setImageResource(R.drawable.app_default_image);
						ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(appModel.getIcon()), imageView);
					}
					// The update badge uses INVISIBLE rather than GONE, so it keeps its space in
					// the layout.
					hasUpdateView.setVisibility(AppVersionChecker.getInstance().checkHasNews(appModel)? View.VISIBLE : View.INVISIBLE);
				}
				return convertView;
			}
		});
		// The page count is read after setAdapter so it reflects the new item count; with one page
		// the indicator is left without an adapter.
		if(desktopView.getPageCount() > 1) {
			indicatorView.setAdapter(new IndicatorView.Adapter(){
				// Dot margins are 3 dip at the sides and 10 dip above and below.
				int		margin1	= (int)UnitConverter.applyDimension(AppDesktopFragment.this.getActivity(), TypedValue.COMPLEX_UNIT_DIP, 3),
						margin2	= (int)UnitConverter.applyDimension(AppDesktopFragment.this.getActivity(), TypedValue.COMPLEX_UNIT_DIP, 10);
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView	iv		= new ImageView(AppDesktopFragment.this.getActivity());
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.setMargins(margin1, margin2, margin1, margin2);
					iv.setLayoutParams(llp);
					iv.setImageResource(R.drawable.dot_unabled);
					return iv;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return desktopView.getPageCount();
				}

				@Override
				public View getIndicatorView() {
					ImageView iw = new ImageView(AppDesktopFragment.this.getActivity());
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					iw.setLayoutParams(lp);
					iw.setImageResource(R.drawable.dot_abled);
					return iw;
				}
				
			});
			// Sets the indicator to the current page only after layout. The listener removes
			// itself first so it runs once.
			indicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					indicatorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					indicatorView.setIndex(desktopView.getCurrentPage());
				}
			});
		}
	}
	
	/**
	 * The title bar slides up by its own height over 200 ms. When that ends, the trash bar becomes
	 * visible and slides down from -100% to its place. Clearing both animations first stops a
	 * half-finished swap.
	 */
	protected void showTrashView(){
		if(isTrashShowing)
			return;
		isTrashShowing	= true;
		titleBarView.clearAnimation();
		trashView.clearAnimation();
		titleBarView.setVisibility(View.VISIBLE);
		trashView.setVisibility(View.INVISIBLE);
		Animation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
		hideAnimation.setDuration(200);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				trashView.setVisibility(View.VISIBLE);
				titleBarView.setVisibility(View.INVISIBLE);

				Animation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0f);
				showAnimation.setDuration(200);
				trashView.startAnimation(showAnimation);
			}
		});
		titleBarView.startAnimation(hideAnimation);
	}
	
	/**
	 * Mirrors showTrashView: the trash bar slides up and out, then the title bar slides back down
	 * into place.
	 */
	protected void hideTrashView(){
		if(!isTrashShowing)
			return;
		isTrashShowing	= false;
		titleBarView.clearAnimation();
		trashView.clearAnimation();
		titleBarView.setVisibility(View.INVISIBLE);
		trashView.setVisibility(View.VISIBLE);
		Animation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
		hideAnimation.setDuration(200);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				titleBarView.setVisibility(View.VISIBLE);
				trashView.setVisibility(View.INVISIBLE);
				Animation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0f);
				showAnimation.setDuration(200);
				titleBarView.startAnimation(showAnimation);
			}
		});
		trashView.startAnimation(hideAnimation);
	}
	
	/**
	 * Opens AppMarketFragment hosted in NormalFragmentActivity.
	 */
	protected void gotoMarket(){
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AppMarketFragment.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the grid on any app-changed broadcast, whatever the intent's extras.
	 */
	protected BroadcastReceiver appChangedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			bindView();
		}

	};

	/**
	 * Built once with fixed field values and reused afterwards. click compares items against this
	 * exact instance, so only an item holding this object matches.
	 */
	protected BuildInAppModel getTestObject(){
		if(testObject == null) {
			testObject = new BuildInAppModel.BingoTouchAppModel();
			testObject.setAppId("zgf.oa");
			testObject.setCode("zgf.oa");
			testObject.setName("ZGF_OA");
			testObject.setVersionName("V0.9.1");
			testObject.setVersionCode("V0.9.1");
			testObject.setAppUrl("file:///android_asset/zgf/modules/zkungfu_oa/zkungfuindex.html");
			testObject.setDownloadUrl("raw://zgf");
			testObject.setIcon("drawable://aa");
		}
		return testObject;
	}
}
