/*
 * Wraps a caller-supplied row in a SlideView where index 0 shows the item and index 1 reveals a
 * delete button. Item clicks, delete clicks and a long-press menu entry reach two caller-set
 * listeners. A tap on the item while the button is shown only slides back. The slide index also
 * swaps the item background, and becoming visible snaps the row closed.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SlideView;

public class SlideItemView extends FrameLayout {
	private final static String TAG = "SlideItemView";
	protected SlideView slideView;
	protected ViewGroup itemView;
	protected View delView;
	/**
	 * Only gates whether the context menu offers a delete entry; the setLongClickable override
	 * stores it without calling the superclass.
	 */
	private boolean longClickable = false;
	private OnClickListener mItemOnClickListener;
	private OnClickListener mOnDeleteListener;
	public void setItemOnClickListener(OnClickListener listener)
	{
		mItemOnClickListener = listener;
	}
	@Override
	public void setLongClickable(boolean longClickable)
	{
		this.longClickable = longClickable;
	}
	public void setOnDeleteListener(OnClickListener listener)
	{
		mOnDeleteListener = listener;
	}
	public SlideItemView(Context context)
	{
		super(context);
		initView(context);
	}
	public SlideItemView(Context context, AttributeSet attrs) {
		super(context,attrs,0);
		initView(context);
	}
	private void initView(Context context)
	{
		// The three id lookups below assume the inflated layout contains slide_view, item_view and
		// del_view.
		View view = (View) LayoutInflater.from(context).inflate(R.layout.slide_item_view_layout , null);
		this.slideView = (SlideView) view.findViewById(R.id.slide_view);
        this.addView(view);
        this.itemView = (ViewGroup) view.findViewById(R.id.item_view);
        this.delView = view.findViewById(R.id.del_view);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a tap while the delete button is shown only slides it back
				if(slideView.getCurrent() == 1)
				    slideView.setCurrentItem(0);
				else if(mItemOnClickListener != null)
					mItemOnClickListener.onClick(v);
			}
		});
		delView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnDeleteListener != null)
					mOnDeleteListener.onClick(v);
			}
		});
		itemView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, final View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				if(!longClickable)
					return ;
				// Reuses the delete listener but passes the long-pressed item view, not delView,
				// so listeners should not depend on which view arrives.
				menu.add(UITools.getLocaleTextResource(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if(mOnDeleteListener != null)
							mOnDeleteListener.onClick(v);
						return true;
					}
				});
			}
		});
		slideView.setListener(new SlideView.OnSlideListener(){
			@Override
			protected void onIndexChanged(int curIndex, int preIndex) {
				super.onIndexChanged(curIndex, preIndex);
				// Index 0 restores the selector; any other index clears the background after a 10
				// ms post, applying it on a later pass rather than immediately.
				if(curIndex == 0)
					itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
				else
					itemView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							itemView.setBackgroundDrawable(null);
						}
					}, 10);
			}
		});
	}

	public boolean hideDraftDelView() {
		return hideDraftDelView(0);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Only this view's own change counts, and GONE passes as well as VISIBLE, so any
		// non-INVISIBLE change jumps back to index 0 with no animation.
		if(changedView.equals(this) && visibility != View.INVISIBLE)
		{
			if(slideView.getCurrent() > 0)
				slideView.setCurrentItem(0, 0);
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	public void setCanDraft(boolean canDraft)
	{
		slideView.setCanDrag(canDraft);
	}
	
	/**
	 * Always returns false; the no-argument overload passes duration 0.
	 */
	public boolean hideDraftDelView(int duration) {
		slideView.setCurrentItem(0, duration);
		return false;
	}
	/**
	 * Replaces any earlier content with a full-width child 56 dp tall, converted to pixels, e.g.
	 * 112 px at density 2.
	 */
	public void setItemView(View view)
	{
		this.itemView.removeAllViews();
		this.itemView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getContext(), 56.0F)));
	}
}
