/*
 * Base for folder-browsing fragments that show nested folders as child fragments under a
 * CommonTreeIndicator breadcrumb bar. Callers configure it through setting before the view is
 * built; onCreateView then inflates the layout once, wires the listeners and asks the subclass for
 * its first folder. The breadcrumb's back listener pops the child back stack to a chosen tag. Its
 * tag listener slides the content frame down to reveal the bar when leaving rootTag and back up to
 * hide it on return. Subclasses supply folder pushing, path reset, reload and back handling.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quaviro.sled.activity.OldBaseFragment;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.view.CommonTreeIndicator;

public abstract class OldBaseMainFragment extends OldBaseFragment {
	protected String rootTag; // 编码
	protected Context mContext;
	protected View fragmentLayout;
	protected int curBrowseType; // 浏览类型0.常用的操作1.finder
	protected int operateType;
	protected CommonTreeIndicator treeIndicator;// 导航栏
	protected LayoutInflater inflater;
	protected String browseLoactionType;// 操作浏览类型1.EMPLOYEE员工目录2.CIRCLE组织
											// 3.LOCALCLOUD 本地云盘 4.GLOBAL全局

	public String path; // 路径

	protected TextView titleTv;// 标题栏

	/**
	 * Must run before the view is created, since rootTag is compared on every tag change; the
	 * other values are only stored here.
	 */
	public void setting(Context context, String root_tag,
			TextView title_tv, String path, int cur_browse_type,
			String localtionType, int operate_type) {
		this.mContext = context;
		this.rootTag = root_tag;
		this.path = path;
		this.curBrowseType = cur_browse_type;
		this.browseLoactionType = localtionType;
		this.titleTv = title_tv;
		this.operateType = operate_type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		freedomRootView();

		// rootView is inflated only when null, so views, listeners and the first pushFolder are
		// set up once and an existing rootView is returned unchanged.
		if (rootView == null) {
			this.inflater = inflater;
			rootView = inflater.inflate(R.layout.disk_main_fragment, null);
			initViews();
			initListeners();
			pushFolder();
		}
		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();
		treeIndicator = (CommonTreeIndicator) rootView
				.findViewById(R.id.tree_indicator);
		fragmentLayout = rootView.findViewById(R.id.disk_framelayout);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		treeIndicator.setOnBackListener(new CommonTreeIndicator.OnBackListener() {
			@Override
			public void backto(String tag) {
				// Flag 0 pops every entry above the named one and keeps that entry. The path value
				// is then reset unless tag equals the indicator's own View tag.
				getChildFragmentManager().popBackStack(tag, 0);
				if (!tag.equals(treeIndicator.getTag())) {
					resetPathValue();
				}
			}
		});
		treeIndicator.setOnTagChangedListener(new CommonTreeIndicator.OnTagChangedListener() {
			
			// Per-listener state recording whether the bar is revealed, so each animated branch
			// runs only on a transition into or out of rootTag.
			boolean isNavShowing = false;
			@Override
			public void changed(String tag) {
				if (isNavShowing && tag.equals(rootTag)) {
					isNavShowing = false;

					final int height = ((View) fragmentLayout.getParent()).getHeight();
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							// Slides the frame from y equal to the indicator height back to 0 at
							// full parent height; with a 48 px bar, halfway (0.5) gives y = 24.
							// The bar becomes INVISIBLE only when the animation ends.
							int y = (int) ((1 - interpolatedTime) * treeIndicator.getHeight());
							AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams( 
								            AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, y);
							
							fragmentLayout.setLayoutParams(alp);
							
						}
					};
					animation.setDuration(300);
					animation.setAnimationListener(new EmptyAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							treeIndicator.setVisibility(View.INVISIBLE);
						}
					});
					fragmentLayout.startAnimation(animation);
					
				}else if(!isNavShowing && tag != null && !tag.equals(rootTag)){
					
					isNavShowing = true;
					
					// The frame is shortened by the bar's height so it still fits once moved down
					// by that height.
					final int height = ((View) fragmentLayout.getParent()).getHeight() - treeIndicator.getHeight();
					
					treeIndicator.setVisibility(View.VISIBLE);
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							
							int y = (int) (treeIndicator.getHeight() * interpolatedTime);
							AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams( 
								            AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, y);
							fragmentLayout.setLayoutParams(alp);
						}
				 };
				 animation.setDuration(300);
				 fragmentLayout.startAnimation(animation);
			 }
				// Called on every tag change, whether or not an animation ran.
				onTagChanged(tag);
			}
		});
	}
	
	protected void onTagChanged(String tag){
		
	}

	protected void pushFolder() {
		// A null folder asks the subclass for its starting folder.
		pushFolder(null);
	}

	protected abstract void pushFolder(FileBean object);
	
	protected abstract void resetPathValue();
	
	public abstract void reloadData(String filterTxt);
	
	public abstract boolean goBack();

}
