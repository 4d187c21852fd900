/*
 * Shows the user's favorite services as a grid of draggable cells inside a FrameLayout, drawn over
 * a LinearLayout of fixed-size background tiles. bindList loads the favorites, appends the
 * MORE_OBJECT cell and hands the list to a DragGridView through an anonymous adapter. It then
 * rebuilds the tiles so that every cell and every padding slot has one. The inner listener turns
 * touches, clicks and drags into highlighting, service launches, adding a favorite, and saving the
 * new order. The isEditMode flag is shared by the adapter, the listener and changeEditMode: it
 * hides the trailing "add more" cell and switches each service cell's edit state.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.activeandroid.Model;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.DragGridView.ItemMeta;

import java.util.ArrayList;
import java.util.List;

public class DcServiceMarketDesktopGridView extends FrameLayout {

	/**
	 * Sentinel for the trailing "add more" cell. Plain Object.equals compares identity, so only
	 * this one instance matches the equals and ignoreItem checks.
	 */
	public static final Object MORE_OBJECT = new Object();
	
	protected ServiceGridViewListener listener;
	public DragGridView dragGridView;
	protected LinearLayout backgroundLayout;
	protected List<View> backgroundViews;
	protected List<ServiceModel> serviceList;

	protected boolean isEditMode;
	
	/**
	 * Each cell and background tile is 80 dip by 80 dip, converted to pixels once when the view is
	 * constructed.
	 */
	protected int itemWSize = UnitConverter.dip2px(getContext(), 80, 0), itemHSize = UnitConverter.dip2px(getContext(), 80, 0);
	/**
	 * Applied to a cell on ACTION_DOWN; the default has alpha 0, so a press shows nothing unless a
	 * caller sets another color.
	 */
	public int selectedColor = 0x00000000;
	protected int topPadding;
	
	public DcServiceMarketDesktopGridView(Context context) {
		super(context);
		initialize();
	}
	
	public DcServiceMarketDesktopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public DcServiceMarketDesktopGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * The grid is added after the background layout, so it draws on top of the tiles; -1 and -2
	 * are MATCH_PARENT width and WRAP_CONTENT height. The minimum row count of 3 also sets the
	 * least number of tile rows that createBg builds.
	 */
	protected void initialize(){
		dragGridView = new DragGridView(getContext());
		dragGridView.setSupportPage(false);
		dragGridView.setMinPageRowCount(3);
		backgroundLayout = new LinearLayout(getContext());
		backgroundLayout.setOrientation(LinearLayout.VERTICAL);
		addView(backgroundLayout);
		addView(dragGridView, -1, -2);
	}
	
	/**
	 * Moves the tiles by a top margin and the grid by the same inner padding, so the tiles stay
	 * lined up under the cells. It does nothing when the value is unchanged and creates params if
	 * the layout has none yet.
	 */
	public void setTopPadding(int top){
		if(topPadding != top) {
			topPadding = top;
			LayoutParams rlp = (LayoutParams) backgroundLayout.getLayoutParams();
			if(rlp == null)
				rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.topMargin = top;			
			backgroundLayout.setLayoutParams(rlp);
			dragGridView.setInnerTopPadding(top);
		}
	}
	
	public int getTopPadding(){
		return topPadding;
	}
	
	/**
	 * Compares the size of the last bound list with a fresh count from the default query. When
	 * nothing has been bound yet, the old count is 0, so any non-zero count reports a change.
	 */
	public boolean hasChanged(){
		int oldCount = 0;
		if(serviceList != null) {
			oldCount = serviceList.size();
		}
		int count = ServiceModel.getDefaultQuery().count();
		return oldCount != count;
	}
	
	public void bindList() {		
		List<Object> dataList = new ArrayList<Object>();
		// Keeps the query result in serviceList, which hasChanged reads later; MORE_OBJECT always
		// goes last.
		dataList.addAll(serviceList = ServiceModel.getFavoriteQuery().execute());
		dataList.add(MORE_OBJECT);
		bindList(dataList);
	}
	
	public void bindList(final List<Object> data) {
		// Copies the element references into a new list, so later changes to the caller's list do
		// not alter what the adapter shows.
		final List<Object> dataList = new ArrayList<Object>();
		dataList.addAll(data);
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
				final Object obj = dataList.get(position);
				// A recycled view is reused as it is; only a new view gets its item view and its
				// fixed height.
				if(convertView == null){
					convertView = new DcServiceMarketDesktopGridItemView(getContext());
					convertView.setLayoutParams(new LayoutParams(-1, itemHSize));
				}
				DcServiceMarketDesktopGridItemView itemView = (DcServiceMarketDesktopGridItemView) convertView;
				
				if (obj.equals(MORE_OBJECT)) {
					// INVISIBLE rather than GONE, so the "add more" cell keeps its slot in the
					// grid while editing.
					itemView.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
					itemView.textView.setText(UITools.getLocaleTextResource(R.string.add_more));
					itemView.imageView.setImageResource(R.drawable.dc_start_service_more);
				} else {
					final ServiceModel serviceModel = (ServiceModel) obj;
					itemView.setModel(serviceModel);
					itemView.changeEditMode(isEditMode);
					// Returning false leaves the touch unconsumed, so the click listener below
					// still receives the tap.
					itemView.delView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					itemView.delView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null)
								listener.onItemDelete(serviceModel);
						}
					});
				}
				// Hook for subclasses to adjust each bound cell; it does nothing here.
				getItemView(convertView);
				return convertView;
			}
		});
		
		// The count includes the MORE_OBJECT cell, so a tile is built for it too.
		createBg(dataList.size());
	}

	/**
	 * Tile count is max(items, minRows × columns). For example, with 4 columns and 5 items it is
	 * max(5, 12) = 12, giving three full rows; with 14 items it is 14, and the padding loop adds 2
	 * more tiles to finish the fourth row at 16.
	 */
	protected void createBg(int itemSize) {
		int len = Math.max(itemSize, dragGridView.getMinPageRowCount() * dragGridView.getPageColCount());
		backgroundLayout.removeAllViews();
		backgroundViews = new ArrayList<View>();
		LinearLayout curLayout = null;
		int i = 0;
		for (; i < len; i++) {
			if(i % dragGridView.getPageColCount() == 0) {
				curLayout = new LinearLayout(getContext());
				backgroundLayout.addView(curLayout);
			}
			addItemBg(curLayout);
		}
		
		// Fills the last row with extra tiles until it has a full set of columns.
		if(i % dragGridView.getPageColCount() != 0) {
			while(i % dragGridView.getPageColCount() != 0) {
				addItemBg(curLayout);
				i++;
			}
		}
	}
	
	/**
	 * Tiles use the same width and height as the cells, so each cell sits on one tile.
	 */
	protected void addItemBg(ViewGroup curLayout){
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWSize, itemHSize);
		View v = new View(getContext());
		curLayout.addView(v, llp);
		backgroundViews.add(v);
		v.setBackgroundResource(R.drawable.service_item_bg_single);
	}
	
	/**
	 * The listener is kept here for delete callbacks and is also given to the grid for touches,
	 * clicks and drags.
	 */
	public void setOnListener(ServiceGridViewListener listener) {
		this.listener = listener;
		dragGridView.setOnDragGridViewListener(listener);
	}
	
	protected void getItemView(View itemView){
		
	}
	
	/**
	 * A non-static inner class, so it reads isEditMode, selectedColor and dragGridView from the
	 * enclosing view; subclasses must supply onItemDelete.
	 */
	public abstract class ServiceGridViewListener extends DragGridView.DragGridViewListener {

		protected abstract void onItemDelete(ServiceModel model);

		@Override
		protected boolean ignoreItem(ItemMeta itemMeta) {
			// The "add more" cell is reported as ignored to the grid.
			return MORE_OBJECT.equals(itemMeta.data);
		}
		
		@Override
		protected void onItemTouch(View v, MotionEvent event) {
			super.onItemTouch(v, event);
			// Masking with ACTION_MASK removes the pointer-index bits, so multi-touch events still
			// match these cases.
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
			// Clicks do nothing while in edit mode, including clicks on the "add more" cell.
			if(isEditMode) {
				return;
			}
			// The "add more" cell opens the category picker. On RESULT_OK, the service in the
			// "model" extra is favorited locally at once and remotely on a thread after 200 ms; a
			// remote failure is only printed.
			if(clickMeta.data.equals(MORE_OBJECT)){
				Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceCategoryActivityIntent(getContext(), UITools.getLocaleTextResource(R.string.app_center));
				CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction(){
					@Override
					public void run(Integer requestCode, Integer resultCode, Intent data) {
						if(resultCode == Activity.RESULT_OK){
							final ServiceModel serviceModel = (ServiceModel) data.getSerializableExtra("model");
							new Thread(){

								@Override
								public void run() {
									try {
										Thread.sleep(200);
										ModuleApiManager.getDiscoveryApi().favoriteServiceRemote(serviceModel.getId(), true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}.start();
							ServiceModel.favorite(serviceModel.getId());
						}
					}
				});
			} else {
				// Any other cell holds a ServiceModel: the service is started and a launch event
				// is logged.
				final ServiceModel serviceModel = (ServiceModel) clickMeta.data;
				ModuleApiManager.getDiscoveryApi().startService(getContext(), serviceModel); //启动服务
				EventLogHelper.onEvent(Event.ModuleCategory.Service, serviceModel.getName(), "启动", "消息中心", serviceModel.getId(), serviceModel.getName());
			}
		}
		
		@Override
		protected void dragBegin(ItemMeta selectedMeta) {
			super.dragBegin(selectedMeta);
			// Hides the "add more" cell while a drag is in progress; the null check covers a grid
			// without that cell.
			ItemMeta meta = dragGridView.getMetaByData(MORE_OBJECT);
			if(meta != null)
				meta.itemView.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected void drag(ItemMeta selectedMeta, MotionEvent event) {
			super.drag(selectedMeta, event);
		}
		
		@Override
		protected boolean dragEnd(ItemMeta selectedMeta) {
			super.dragEnd(selectedMeta);
			// The meta list is copied into an array before the thread starts, so the thread works
			// on a fixed snapshot. After 500 ms it saves each service's index as its local order
			// and then sends one change notice for ServiceModel.
			final List<ItemMeta> metaList = getMetaList();
			final ItemMeta[] metaArray = new ItemMeta[metaList.size()];
			metaList.toArray(metaArray);
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(500);
						int len = metaArray.length;
						for(int i = 0; i < len; i++) {
							ItemMeta meta = metaArray[i];
							if(meta.data instanceof ServiceModel) {
								ServiceModel serviceModel = (ServiceModel) meta.data;
								serviceModel.setLocalOrder(meta.index);
								serviceModel.save(false);
							}
						}
						Model.notifyChange(ServiceModel.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			return false;
		}
	}

	/**
	 * Updates the flag that later getView calls read, and pushes the new state into the service
	 * cells that already exist. The "add more" cell is hidden in edit mode and shown again when
	 * editing ends.
	 */
	public void changeEditMode(boolean isEdit) {
		isEditMode = isEdit;
		for(ItemMeta itemMeta : dragGridView.getMetaList()){
			if(itemMeta.data instanceof ServiceModel){
				DcServiceMarketDesktopGridItemView itemView = (DcServiceMarketDesktopGridItemView) itemMeta.itemView;
				itemView.changeEditMode(isEdit);
			}
		}
		
		ItemMeta meta = dragGridView.getMetaByData(DcServiceMarketDesktopGridView.MORE_OBJECT);
		if(meta != null){
			if(isEdit) {
				meta.itemView.setVisibility(View.INVISIBLE);
			} else {
				meta.itemView.setVisibility(View.VISIBLE);
			}
		}
	}

}
