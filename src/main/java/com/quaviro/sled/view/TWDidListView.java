/*
 * Paged list of teamwork processes fetched ten per page from TeamWorkBusiness.getTeamWorkDoneList.
 * The start time of the last loaded item is the cursor for the next page. loadData clears the
 * cursor so a full reload starts from the first page, and loadDataing advances it after each
 * non-empty page.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWShortProcInstModel;
import com.quaviro.sled.listitem.TWDidItemView;
import com.quaviro.sled.util.OObject;

import java.util.List;

public class TWDidListView extends PageRefreshListView{
	protected Long lastCreatedTime;
	
	public TWDidListView(Context context){
		super(context);
	}

	public TWDidListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TWDidListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initialize(){
		super.initialize();
		
		setPageSize(10);
		setAdapter(new BaseAdapter(){
			@Override
			public View getView2(int position, View convertView, ViewGroup parent) {
				int itemViewType = getItemViewType(position);
				// Only view type 0 maps to a process row; other types fall back to the base
				// adapter's view.
				if(itemViewType == 0){
					TWShortProcInstModel entity = (TWShortProcInstModel) dataList.get(position);
					return TWDidItemView.getView(TWDidListView.this.getContext(), convertView, entity);
				}
				return super.getView2(position, convertView, parent);
			}

			@Override
			protected int getPaddingLeftDip() {
				return 8;
			}
		});
	}
	
	@Override
	public void loadData() {
		lastCreatedTime = null;
		super.loadData();
	}

	@Override
	protected List<Object> loadDataing(OObject<Object> otherData) throws Exception {
		// The literal 10 matches setPageSize(10) in initialize, so both must change together.
		List<Object> result = TeamWorkBusiness.getTeamWorkDoneList(10, lastCreatedTime);
		// An empty page leaves the cursor unchanged. A page whose last item started at time T ms
		// makes the next request pass T.
		if(!result.isEmpty())
			lastCreatedTime = ((TWShortProcInstModel) result.get(result.size() - 1)).getStartTime().getTime();
		
		return result;
	}
	
}
