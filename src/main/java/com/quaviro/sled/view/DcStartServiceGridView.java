/*
 * Shows favorite services as a grid of draggable cells inside a ScrollView. A RelativeLayout
 * stacks the background tiles under a DragGridView, and bindList feeds the favorites plus a
 * trailing MORE_OBJECT cell to an anonymous adapter. Cells are inflated from a layout and are 75
 * dip high; tiles are built only for the cells themselves, with no minimum row count. Choosing
 * "add more" opens the category picker. A returned service is placed after the highest local
 * order, saved, and the grid is rebound, so it appears at the end. Dragging hides the "add more"
 * cell until the drag ends, and the new order is not saved here.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.DragGridView.ItemMeta;

import java.util.ArrayList;
import java.util.List;

public class DcStartServiceGridView extends ScrollView {

	/**
	 * Identity sentinel for the "add more" cell; only this instance matches the equals and
	 * ignoreItem checks.
	 */
	public static final Object MORE_OBJECT = new Object();
	
	public DragGridView dragGridView;
	protected ViewGroup rootLayout;
	protected LinearLayout backgroundLayout;
	protected List<View> backgroundViews;
	protected List<ServiceModel> serviceList;
	
	/**
	 * Cells and tiles are 80 dip wide and 75 dip high, converted to pixels once when the view is
	 * constructed.
	 */
	protected int itemWSize = UnitConverter.dip2px(getContext(), 80, 0), itemHSize = UnitConverter.dip2px(getContext(), 75, 0);
	public int itemPressBgResId = R.drawable.service_item_bg_p;
	public int selectedColor = 0x00000000;
	protected int topPadding;
	
	public DcStartServiceGridView(Context context) {
		super(context);
		initialize();
	}
	
	public DcStartServiceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public DcStartServiceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * A ScrollView takes only one child, so the tiles and the grid share a RelativeLayout, with
	 * the grid added second so it draws on top. A fading edge length of 0 turns off the scroll
	 * fade.
	 */
	protected void initialize(){
		setFadingEdgeLength(0);
		rootLayout = new RelativeLayout(getContext());
		dragGridView = new DragGridView(getContext());
		dragGridView.setSupportPage(false);
		backgroundLayout = new LinearLayout(getContext());
		backgroundLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(backgroundLayout);
		rootLayout.addView(dragGridView, -1, -2);
		addView(rootLayout);
	}
	
	/**
	 * The tiles get a top margin and the grid gets the same inner padding, so they stay lined up;
	 * nothing happens when the value is unchanged.
	 */
	public void setTopPadding(int top){
		if(topPadding != top) {
			topPadding = top;
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
			if(rlp == null)
				rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.topMargin = top;			
			backgroundLayout.setLayoutParams(rlp);
			dragGridView.setInnerTopPadding(top);
		}
	}
	
	public int getTopPadding(){
		return topPadding;
	}
	
	/**
	 * Compares the size of the last bound list with a fresh count from the default query; before
	 * any bind, the old count is 0.
	 */
	public boolean hasChanged(){
		int oldCount = 0;
		if(serviceList != null) {
			oldCount = serviceList.size();
		}
		int count = ServiceModel.getDefaultQuery().count();
		return oldCount != count;
	}
	
	/**
	 * Builds a new adapter and new tiles on every call; the click handler calls this again after a
	 * service is added.
	 */
	public void bindList(){		
		final List<Object> dataList = new ArrayList<Object>();
		dataList.addAll(serviceList = ServiceModel.getFavoriteQuery().execute());
		dataList.add(MORE_OBJECT);
		dragGridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				Object obj = dataList.get(position);
				if(convertView == null){
					// Only new views are inflated; a recycled view keeps its layout and only its
					// text and icon are replaced.
					convertView = View.inflate(getContext(), R.layout.dc_start_service_grid_item_view, null);
					convertView.setLayoutParams(new LayoutParams(-1, itemHSize));
				}
				TextView textView = (TextView) convertView.findViewById(R.id.text_view);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
				
				if (obj.equals(MORE_OBJECT)) {
					textView.setText(UITools.getLocaleTextResource(R.string.add_more));
					imageView.setImageResource(R.drawable.dc_start_service_more);
				} else {
					ServiceModel serviceModel = (ServiceModel) obj;
					textView.setText(serviceModel.getName());
					ModuleApiManager.getDiscoveryApi().setServiceIcon(imageView, serviceModel);
				}
				// Hook for subclasses to adjust each bound cell; it does nothing here.
				getItemView(convertView);
				return convertView;
			}
		});
		
		createBg(dataList.size());
	}

	/**
	 * Builds one tile per item, starting a new row every column count. With 4 columns and 5 items,
	 * that gives rows of 4 and 1, and the padding loop adds 3 tiles to the second row; 0 items
	 * gives no rows.
	 */
	protected void createBg(int itemSize) {
		backgroundLayout.removeAllViews();
		backgroundViews = new ArrayList<View>();
		LinearLayout curLayout = null;
		int i = 0;
		for (; i < itemSize; i++) {
			if(i % dragGridView.getPageColCount() == 0) {
				curLayout = new LinearLayout(getContext());
				backgroundLayout.addView(curLayout);
			}
			addItemBg(curLayout);
		}
		
		if(i % dragGridView.getPageColCount() != 0) {
			while(i % dragGridView.getPageColCount() != 0) {
				addItemBg(curLayout);
				i++;
			}
		}
	}
	
	protected void addItemBg(ViewGroup curLayout){
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWSize, itemHSize);
		View v = new View(getContext());
		curLayout.addView(v, llp);
		backgroundViews.add(v);
		v.setBackgroundResource(R.drawable.service_item_bg_single);
	}
	
	/**
	 * The listener goes only to the grid; this view keeps no reference to it.
	 */
	public void setOnDcStartServiceGridViewListener(DcStartServiceGridViewListener listener) {
		dragGridView.setOnDragGridViewListener(listener);
	}
	
	protected void getItemView(View itemView){
		
	}
	
	/**
	 * A non-static inner class that reads dragGridView, selectedColor and bindList from the
	 * enclosing view.
	 */
	public class DcStartServiceGridViewListener extends DragGridView.DragGridViewListener {

		@Override
		protected boolean ignoreItem(ItemMeta itemMeta) {
			return MORE_OBJECT.equals(itemMeta.data);
		}
		
		@Override
		protected void onItemTouch(View v, MotionEvent event) {
			super.onItemTouch(v, event);
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(selectedColor);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundDrawable(null);
				break;
			}
		}
		
		protected List<ItemMeta> getMetaList(){
			return dragGridView.getMetaList();
		}
		
		@Override
		protected void click(ItemMeta clickMeta) {
			// Unlike the desktop grid, clicks are handled with no edit-mode check.
			if(clickMeta.data.equals(MORE_OBJECT)){
				Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceCategoryActivityIntent(getContext(), UITools.getLocaleTextResource(R.string.add_server));
				CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction(){
					@Override
					public void run(Integer requestCode, Integer resultCode, Intent data) {
						if(resultCode == Activity.RESULT_OK){
							// The remote favorite call runs on a thread after 200 ms, and failures
							// are only printed. Meanwhile the local order becomes the current
							// maximum plus one, so the new service sorts last, and it is saved
							// before bindList redraws the grid.
							final ServiceModel serviceModel = (ServiceModel) data.getSerializableExtra("model");
							new Thread(){

								@Override
								public void run() {
									try {
										Thread.sleep(200);
										ModuleApiManager.getDiscoveryApi().favoriteService(serviceModel, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}.start();
							serviceModel.setLocalOrder(ServiceModel.getMaxOrder() + 1);
							serviceModel.save();
							bindList();
						}
					}
				});
			} else {
				final ServiceModel serviceModel = (ServiceModel) clickMeta.data;
				ModuleApiManager.getDiscoveryApi().startService(getContext(), serviceModel); //启动服务
				EventLogHelper.onEvent(Event.ModuleCategory.Service, serviceModel.getName(), "启动", "消息中心", serviceModel.getId(), serviceModel.getName());
			}
		}
		
		@Override
		protected void dragBegin(ItemMeta selectedMeta) {
			super.dragBegin(selectedMeta);
			// The "add more" cell is hidden for the whole drag and shown again in dragEnd.
			ItemMeta meta = dragGridView.getMetaByData(MORE_OBJECT);
			meta.itemView.setVisibility(View.INVISIBLE);
			//清空当前所有item的背景
			for(ItemMeta itemMeta : dragGridView.getMetaList()){
				itemMeta.itemView.setBackgroundDrawable(null);
			}
		}
		
		@Override
		protected void drag(ItemMeta selectedMeta, MotionEvent event) {
			super.drag(selectedMeta, event);
		}
		
		@Override
		protected boolean dragEnd(ItemMeta selectedMeta) {
			// Shows the "add more" cell again and returns false; the new order is not saved here.
			super.dragEnd(selectedMeta);
			ItemMeta meta = dragGridView.getMetaByData(MORE_OBJECT);
			meta.itemView.setVisibility(View.VISIBLE);
			return false;
		}
	}

}
