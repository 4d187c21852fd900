/*
 * Paged, pull-to-refresh list of bulletins that installs its adapter on the first loadData call
 * and hands each bulletin row to the subclass through createBulletinItemView, passing the recycled
 * view so it can be reused.
 */
package com.quaviro.sled.bulletin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.view.PageRefreshListView;

public abstract class BulletinListViewAbstract extends PageRefreshListView {

	/**
	 * Page size that initialize passes to setPageSize.
	 */
	protected int pageSize = 8;
	
	public BulletinListViewAbstract(Context context) {
		super(context);
	}
	
	public BulletinListViewAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BulletinListViewAbstract(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initialize() {
		super.initialize();
		listView.setDividerHeight(0);
		setPageSize(pageSize);
	}
	
	@Override
	public void loadData() {
		// The adapter is created only on the first call, so later loads page through the existing
		// one. Rows of view type 0 are bulletins; other view types fall back to the base adapter's
		// views.
		if(adapter == null)
			setAdapter(new BaseAdapter() {
				
				@Override
				protected int getPaddingLeftDip() {
					return 0;
				}
				
				@Override
				public View getView2(int position, View convertView,
						ViewGroup parent) {
					if(getItemViewType(position) == 0){
						BulletinModel model = (BulletinModel) dataList.get(position);
						return createBulletinItemView(convertView, model);
					}
					return super.getView2(position, convertView, parent);
				}
			});
		super.loadData();
	}
	
	abstract protected BulletinListItemViewAbstract createBulletinItemView(View convertView, BulletinModel model);
}
