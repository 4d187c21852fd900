/*
 * Builds a header toolbar with left and right icon containers: loadFromExtend reads item maps for
 * a config path from XmlConfig and turns each into an icon button through createItemView, and
 * every addition goes through addItem, which enforces the head bar's minimum icon size. Each
 * button resolves its drawable by name in AppGlobal.packageName and passes its actionParams to the
 * discovery API when tapped.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.XmlConfig;

import java.util.HashMap;
import java.util.List;

public class ExtendHeadbarToolsLayout extends FrameLayout {
	/**
	 * Selectors for the public addItem; any other value adds nothing.
	 */
	public static final int POSITION_LEFT = 1;
	public static final int POSITION_RIGHT = 2;
	
	protected ViewGroup leftLayout;
	protected ViewGroup rightLayout;
	
	public ExtendHeadbarToolsLayout(Context context) {
		super(context);
		initialize();
	}
	
	public ExtendHeadbarToolsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public ExtendHeadbarToolsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	

	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.extend_headbar_tools_layout, this);
		leftLayout = (ViewGroup)findViewById(R.id.left_layout);
		rightLayout = (ViewGroup)findViewById(R.id.right_layout);
	}
	
	public void loadFromExtend(String path) {
		try {
			List<HashMap<String, String>> leftItems = ATCompileUtil.getMapList(path + "/leftItem", XmlConfig.loadDocument());
	        List<HashMap<String, String>> rightItems = ATCompileUtil.getMapList(path + "/rightItem", XmlConfig.loadDocument());
	        // Left items are appended in configuration order.
	        for(HashMap<String, String> item : leftItems) {
	        	View itemView = createItemView(item);
	        	addItem(leftLayout, itemView);
	        }
	        for(HashMap<String, String> item : rightItems) {
	        	View itemView = createItemView(item);
	        	// Each right item is inserted at index 0, so they end up reversed: items A, B, C
	        	// show as C, B, A.
	        	addItem(rightLayout, itemView, 0);
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	protected View createItemView(HashMap<String, String> map) {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		final String icon = map.get("icon");
		final String actionParams = map.get("actionParams");
		
		// getIdentifier returns 0 for a name that matches no drawable.
		int imageResId = getResources().getIdentifier(icon, "drawable", AppGlobal.packageName);
		imageView.setImageResource(imageResId);
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A failing action is printed instead of being thrown out of the click.
					ModuleApiManager.getDiscoveryApi().invoke(getContext(), actionParams, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return imageView;
	}
	
	public void addItem(int layoutPosition, View itemView) {
		addItem(layoutPosition, itemView, -1);
	}
	
	public void addItem(int layoutPosition, View itemView, int itemPosition) {
		if(layoutPosition == POSITION_LEFT)
			addItem(leftLayout, itemView, itemPosition);
		else if(layoutPosition == POSITION_RIGHT)
			addItem(rightLayout, itemView, itemPosition);
	}
	
	protected void addItem(ViewGroup itemsLayout, View itemView) {
		addItem(itemsLayout, itemView, -1);
	}
	
	/**
	 * A position of -1 appends; the minimum size is the head_bar_icon_size dimension in pixels,
	 * applied to both axes.
	 */
	protected void addItem(ViewGroup itemsLayout, View itemView, int position) {
		int minSize = getResources().getDimensionPixelSize(R.dimen.head_bar_icon_size);
		itemView.setMinimumHeight(minSize);
		itemView.setMinimumWidth(minSize);
		itemsLayout.addView(itemView, position);
	}
}
