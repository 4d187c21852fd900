/*
 * Keeps a floating copy of the current section header above a grouped list and pushes it up as the
 * next section arrives. A one-time layout pass adds an overlay FrameLayout to the list's parent.
 * On each scroll the list asks the GroupAdatper for the group key of the top row, swaps the
 * overlay's header view when the key changes, and offsets the overlay by the next header's
 * position. The list stays its own scroll listener and forwards events to any listener set from
 * outside.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quaviro.sled.adapter.GroupAdatper;
import com.quaviro.sled.util.StringUtil;

/**
 * 继承ListView，内部实现悬浮头部
 */
public class GroupListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Called with the previous and new keys each time the top row's group changes.
	 */
	public interface GroupListViewListener {
		public void onGroupChanged(String oldKey, String newKey);
	}

	protected View FixGroupView = null;
	protected FrameLayout indicatorGroup;
	protected String indicatorGroupKey;
	protected GroupAdatper adapter;
	protected GroupListViewListener listener;
	protected int lastScrollIndex;
	protected ViewGroup parentLayout;

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public GroupListView(Context context) {
		super(context);
		initialize();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Clearing the key and the index forces the next scroll to rebuild the header for the new
		// data. The adapter must be a GroupAdatper.
		this.indicatorGroupKey = null;
		this.lastScrollIndex = -1;
		this.adapter = (GroupAdatper) adapter;
		super.setAdapter(adapter);
	}

	protected void initialize() {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once, after the list has a parent; that parent must be a ViewGroup.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				parentLayout = (ViewGroup) getParent();
				indicatorGroup = new FrameLayout(getContext());
				parentLayout.addView(indicatorGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		});
		// Registered via super because the override below only stores an outside listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// No scroll work is done before the overlay exists.
		if (indicatorGroup == null)
			return;
		//在滑动中需要做两件事
		//1.显示悬浮的当前头部
		//2.调整悬浮头部的显示位置（被上一个组的头部顶部产生的偏移）
		if (view.pointToPosition(0, 0) != -1) {
			if (firstVisibleItem != lastScrollIndex) {
				lastScrollIndex = firstVisibleItem;
				String groupKey = adapter.getGroupKey(firstVisibleItem);
				if (!StringUtil.isEqualsNoCaseEmptyOrNull(groupKey, indicatorGroupKey)) {
					groupChanged(indicatorGroupKey, groupKey);
					indicatorGroupKey = groupKey;
					//移除旧的显示
					indicatorGroup.removeAllViews();
					//添加悬浮头部
					if(!TextUtils.isEmpty(indicatorGroupKey)){
						FixGroupView = adapter.getGroupView(indicatorGroupKey);
						// The adapter may return a view that already has a parent, and in that
						// case it is not added.
						if(FixGroupView.getParent() == null) {
							indicatorGroup.addView(FixGroupView,new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						}
					}
				}
			}
			int showHeight = indicatorGroup.getHeight();
			// Finds the row under the overlay's bottom edge. If that row starts another group, its
			// top becomes the visible header height. For example, a 60px header with the next
			// group's row at top 40 gives a topMargin of -20, which slides the header 20px up.
			// When no new group is under the edge, the margin is 0.
			int nEndPos = pointToPosition(0,indicatorGroup.getHeight());
			if (nEndPos != AdapterView.INVALID_POSITION) {
				String nextGroupKey = adapter.getGroupKey(nEndPos);
				if (!StringUtil.isEqualsNoCaseEmptyOrNull(nextGroupKey, indicatorGroupKey)) {
					View nextGroupView = getChildAt(nEndPos - firstVisibleItem);//因为ListView的View是缓存复用的，所以这动态获取，而不能存起来，防止效率和错乱问题
					showHeight = nextGroupView.getTop();
				}
			}
			ViewGroup.LayoutParams vlparams = indicatorGroup.getLayoutParams();  
    		// Only margin-based params can be shifted, and whether the overlay has them depends on
    		// the parent's type. Otherwise the header stays where it is.
    		if(vlparams != null && vlparams instanceof MarginLayoutParams){
    			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)vlparams;
    			layoutParams.topMargin = -(indicatorGroup.getHeight() - showHeight);
    			indicatorGroup.setLayoutParams(layoutParams);  
    		}
		}
        // 调用用户外部设置的 ScrollListener
        if (mOnScrollListener != null) {
        	mOnScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
	}

	protected void groupChanged(String oldGroupKey, String newGroupKey) {
		if (listener != null)
			listener.onGroupChanged(oldGroupKey, newGroupKey);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

    protected AbsListView.OnScrollListener mOnScrollListener = null;
    
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener paramOnScrollListener){
    	mOnScrollListener = paramOnScrollListener;
    }
    
	public void setListener(GroupListViewListener listener) {
		this.listener = listener;
	}
}
