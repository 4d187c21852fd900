/*
 * Wraps one full-screen, focusable PopupWindow that every show method reuses: each call swaps in
 * new content and shows it centred over the given anchor view. The two menu variants build one row
 * per string, tag each row with its index, pass that index to PopupWindowItemClickListener, then
 * dismiss. The richer variant also reports its left and right buttons through the same callback,
 * but passes their view ids, so one listener can receive either a row index or a view id. Touches
 * outside the item list dismiss the window: a touch-down detector does this in the first variant,
 * and a root click listener in the second.
 */
package com.quaviro.sled.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;

/**
 * 消息中心的PopupWindow
 */
public class CommonPopupWindow {
	private PopupWindow mPopupWindow;
 	private Context context;
	public CommonPopupWindow(Context context) {
		this.context = context;
		// The placeholder View is replaced by setContentView before every show. Width and height
		// are both MATCH_PARENT, and the true argument makes the window focusable.
		this.mPopupWindow =new PopupWindow(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		this.mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.mPopupWindow.setAnimationStyle(R.anim.msgctr_popup_window_animation);
		this.mPopupWindow .update();
	}
	
	/**
	 * 关闭popupWindow的方法
	 */
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	/**
	 *显示有粘贴内容的聊天图片 
	 */
	public void showPasteImgWindow(View backGroundView,View child){
		mPopupWindow.setContentView(child);
		// Tapping the child dismisses the window and leaves the child INVISIBLE, so a caller that
		// shows the same child again has to make it visible first.
		child.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				v.setVisibility(View.INVISIBLE);
			}
		});
		// This replaces the transparent ColorDrawable set in the constructor. Each show method
		// does the same before showing.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(backGroundView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * PopupWindow显示多个按钮，有标题，使用滚动条
	 */
	@SuppressLint("ResourceAsColor")
	public void showPopupWindow(View backGroundView,String title,String [] treasureTaskNames,final PopupWindowItemClickListener itemClickListener){
		
		//该函数动态生成一个onTouchListener，用于解决click事件失焦问题
		//当用户在显示popupWindow的情况下点击其他任意地方全部dismiss
		Method.Func<View.OnTouchListener> createTouchListener = new Method.Func<View.OnTouchListener>() {
			// Each invoke builds a new GestureDetector and listener, so the root view and the
			// scroll view get separate detectors.
			public OnTouchListener invoke() {
				final GestureDetector gestureDetector = new GestureDetector(context, new OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					// The window is dismissed on the first finger-down, before any tap finishes.
					// Returning true marks the event as handled.
					@Override
					public boolean onDown(MotionEvent e) {
						
						mPopupWindow.dismiss();
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
						return false;
					}
				});
				OnTouchListener touch = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Passing the detector's result back lets the touch-down be consumed once
						// onDown has dismissed the window.
						return gestureDetector.onTouchEvent(event);
					}
				}; 
				return touch;
			}
		};
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(com.quaviro.sled.common.R.layout.ui_msgctr_popup_window, null);
		LinearLayout mLayout = (LinearLayout) view.findViewById(com.quaviro.sled.common.R.id.msg_center_popup_window_item_layout);
	    TextView mTitle = (TextView) view.findViewById(com.quaviro.sled.common.R.id.msg_center_popup_window_title);
	    
	    // Only null hides the title; an empty string still leaves it visible. A non-null title is
	    // kept to one line and ends with an ellipsis when too long.
	    if(title == null){
	    	mTitle.setVisibility(View.GONE);
	    }else{
	    	mTitle.setText(title);
	    	mTitle.setSingleLine();
	    	mTitle.setEllipsize(TextUtils.TruncateAt.END);
	    }
	    mPopupWindow.setContentView(view);
	    view.setOnTouchListener(createTouchListener.invoke());
	    view.findViewById(com.quaviro.sled.common.R.id.scroll_view).setOnTouchListener(createTouchListener.invoke());
	    // The empty click listener makes the item layout clickable, so touches landing on it are
	    // consumed there. They then do not bubble to the dismissing touch listeners of the views
	    // around it.
	    mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	    
        // The array is read without a null check, so null throws a NullPointerException. An empty
        // array shows the title and no rows.
        for (int i = 0; i < treasureTaskNames.length; i++) {
        	TextView textView = new TextView(context);
            textView.setBackgroundResource(com.quaviro.sled.common.R.drawable.list_item_bg_selector);
            textView.setText(treasureTaskNames[i]);
            // The tag stores the row index, which the click handler reads back. For example, the
            // third row is tagged 2 and reports itemClick(2).
            textView.setTag(i);
            textView.setTextSize(20);
			textView.setTextColor(context.getResources().getColor(com.quaviro.sled.common.R.color.black));
            textView.setPadding(35, 25, 0, 25);
            textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // With a null listener, tapping a row does nothing and the window stays open.
					 if (itemClickListener != null) {
		                 itemClickListener.itemClick((Integer) v.getTag());
		                 mPopupWindow.dismiss();
		             }
				}
			});
            mLayout.addView(textView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
             
            //添加动态分割线
            if ( i != treasureTaskNames.length-1) {
				View mLine = new View(context);
				mLine.setBackgroundColor(com.quaviro.sled.common.R.color.black);
				//将分割线设为1，显示轮廓
				mLayout.addView(mLine,new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
        }
        
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(backGroundView, Gravity.CENTER, 0, 0);
		// The soft keyboard is hidden after the window is shown, through the imported
		// InputMethodManager helper.
		InputMethodManager.hideSoftInputFromWindow();
	}
	
	/**
	 * PopupWindow显示多个选项，可带标题、提示和左右按钮
	 */
	@SuppressLint("ResourceAsColor")
	public void showPopupWindow(View backGroundView,String title,boolean isTip,String tip_text,String [] treasureTaskNames,
			boolean is_left_Btn,boolean s_right_Btn,String left_text,String right_text,final PopupWindowItemClickListener itemClickListener){
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.ui_popupwindow_layout, null);
		LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.content);
		TextView mTitle = (TextView) view.findViewById(R.id.title_tv);
		TextView tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		TextView left_btn = (TextView) view.findViewById(R.id.left_btn);
		TextView right_btn = (TextView) view.findViewById(R.id.right_btn);
		// Both buttons report v.getId(), their view id, rather than an index, and dismiss
		// afterwards.
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.itemClick(v.getId());
		    	mPopupWindow.dismiss();
			}
		});
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.itemClick(v.getId());
		    	mPopupWindow.dismiss();
			}
		});
		if(title == null){
			mTitle.setVisibility(View.GONE);
		}else{
			mTitle.setText(title);
			mTitle.setSingleLine();
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
	    // These flags only hide views; the button and tip texts below are set either way.
	    if(!is_left_Btn)
	    	left_btn.setVisibility(View.GONE);
		if(!s_right_Btn)
			right_btn.setVisibility(View.GONE);
		if(!isTip)
			tip_tv.setVisibility(View.GONE);
		left_btn.setText(left_text);
		right_btn.setText(right_text);
		tip_tv.setText(tip_text);
		mPopupWindow.setContentView(view);
	    // A tap on the root dismisses the window and hides the root. Since every call inflates a
	    // new view, the hidden root is never shown again.
	    view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				v.setVisibility(View.INVISIBLE);
			}
		});
	    // This clickable content layout consumes touches on the option list, so they don't reach
	    // the root's dismissing click listener.
	    mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	    
	    // A null or empty array hides the whole content area, leaving only the title, tip and
	    // buttons.
	    if(treasureTaskNames != null && treasureTaskNames.length>0){
	    	for (int i = 0; i < treasureTaskNames.length; i++) {
				//添加动态分割线
				View mLine = new View(context);
				mLine.setBackgroundColor(R.color.ui_popupwindow_split_color);
				//将分割线设为1，显示轮廓
				mLayout.addView(mLine,new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	        	TextView textView = new TextView(context);
	        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        	textView.setLayoutParams(params);
	            textView.setBackgroundResource(R.drawable.list_item_bg_selector);
	            textView.setText(treasureTaskNames[i]);
	            textView.setTag(i);
	            textView.setTextSize(18);
	            textView.setGravity(Gravity.CENTER);
				textView.setTextColor(context.getResources().getColor(R.color.black));
	            textView.setPadding(0, 20, 0, 20);
	            textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 if (itemClickListener != null) {
			                 itemClickListener.itemClick((Integer) v.getTag());
			                 mPopupWindow.dismiss();
			             }
					}
				});
	            mLayout.addView(textView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
	    }else{
	    	mLayout.setVisibility(View.GONE);
	    }
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(backGroundView, Gravity.CENTER, 0, 0);
	}
	
	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}
	
	public interface PopupWindowItemClickListener{
		void itemClick(int num);
	}
}
