/*
 * Bottom-anchored popup that shows a given layout at full width and dims the hosting activity
 * while it is open. show places it at the bottom center and sets the activity window to half alpha
 * with dim-behind. On dismissal, the dismiss listener restores alpha 1 and clears dim-behind.
 */
package com.quaviro.sled.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quaviro.sled.common.R;

public class BottomPopupWindow extends PopupWindow {
    /**
     * Kept as an Activity because backgroundAlpha changes that activity's window attributes.
     */
    private Activity mContext;

    public BottomPopupWindow(Activity context,int layoutId) {
        super(context);
        this.init(context,layoutId);
    }

    private void init(Activity context,int layoutId) {
        this.mContext = context;
        View mView = LayoutInflater.from(this.mContext).inflate(layoutId, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        this.setFocusable(true);
        //设置动画样式
        this.setAnimationStyle(R.style.bottomEnterAmin);
        //设置背景色
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // Needing the input method and adjusting with resize let a keyboard opened from fields
        // inside the popup push its content up rather than cover it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //添加pop窗口关闭事件
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 显示popupWindow
     * @param view
     */
    @SuppressLint("WrongConstant")
    public void show(View view){
        this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * 控制窗口背景颜色
     * @param alpha
     */
    public void backgroundAlpha(float alpha) {
        // Values outside 0 to 1 are ignored. Exactly 1 clears dim-behind and any other in-range
        // value sets it, so 0.5 from show dims the window and 1 from dismissal undoes it.
        if(alpha<0||alpha>1)
            return;
        WindowManager.LayoutParams wlbackground = mContext.getWindow().getAttributes();
        wlbackground.alpha = alpha;
        if (alpha == 1){
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mContext.getWindow().setAttributes(wlbackground);
    }
}
