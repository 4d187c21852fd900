/*
 * Wraps the row views that subclasses build in getView2 and manages their SplitLineView dividers.
 * The first time a view is seen, every divider in it except the last is hidden, and the last one
 * is cached in the view's tag under bgadapter_cache. Views with no divider get the NULL marker
 * instead. On each bind, the cached divider gets zero left padding on the final row and a
 * dip-based padding on every other row.
 */
package com.quaviro.sled.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SplitLineView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;

public abstract class BGAdapter extends BaseAdapter {
	
	protected Integer splitLinePaddingLeft = null;
	
	/**
	 * Converts getPaddingLeftDip to pixels on the first call and caches the result, so a subclass
	 * value that changes later has no effect.
	 */
	private int getPaddingLeftCore() {
		if(splitLinePaddingLeft == null)
			splitLinePaddingLeft = (int)UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, getPaddingLeftDip());
		return splitLinePaddingLeft;
	}
	
	protected int getPaddingLeftDip() {
		return 0;
	}

	public abstract View getView2(int position, View convertView, ViewGroup parent);

	/**
	 * Sentinel tag value, so that "searched and found no divider" (NULL) can be told apart from
	 * "not yet searched" (a null tag).
	 */
	final protected Object NULL = new Object();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getView2(position, convertView, parent);
		Object splitLineView = view.getTag(R.id.bgadapter_cache);
		if(splitLineView == null) {
			// Keep only the last split line visible and cache it in the tag; NULL marks views without one
			ArrayList<SplitLineView> finded = ViewUtil.findViewsByType(view, SplitLineView.class);
			if(finded.size() > 0) {
				int len = finded.size();
				for(int i = 0; i < len; i++) {
					SplitLineView tmp = finded.get(i);
					if(i == finded.size() - 1) {
						view.setTag(R.id.bgadapter_cache, finded.get(finded.size() - 1));
					} else {
						tmp.setVisibility(View.GONE);
					}
				}
			}
			else {
				view.setTag(R.id.bgadapter_cache, NULL);
			}
		}
		// Re-reads the tag so that a freshly searched view and a recycled view follow the same
		// path.
		splitLineView = view.getTag(R.id.bgadapter_cache);
		if(splitLineView instanceof SplitLineView) {
			// For example, with getCount() of 5, position 4 gets padding 0 and positions 0 to 3
			// get getPaddingLeftCore().
			if(position == getCount() - 1){
				((SplitLineView)splitLineView).setPaddingLeft(0);
			}
			else{
				((SplitLineView)splitLineView).setPaddingLeft(getPaddingLeftCore());
			}
		}
		return view;
	}
}
