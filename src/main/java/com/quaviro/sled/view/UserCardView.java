/*
 * Shows a user's photo, name and organization in a floating card drawn as a system overlay window,
 * which can be dragged and which remembers its place. `showWindow` builds the window parameters,
 * restores the last offset from the "UserCardView_Position" preferences and adds the view if it is
 * not attached yet. Touch moves shift the window by the pointer's raw-screen delta, and `hide`
 * removes it and saves the offset. Both touch handling and `hide` read `wlp`, so `showWindow` must
 * run first.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.UnitConverter;

public class UserCardView extends FrameLayout {

    /**
     * The preferences are static, created when the class loads from the application instance, and
     * shared by every card, so all cards reuse a single saved position.
     */
    public static SharedPreferences sp = CMBaseApplication.Instance.getSharedPreferences("UserCardView_Position", Context.MODE_PRIVATE);

    protected WindowManager windowManager;
    protected WindowManager.LayoutParams wlp;
    protected LayoutInflater inflater;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView orgView;
    protected DUserModel userModel;

    public UserCardView(Context context) {
        super(context);
        initialize();
    }

    public UserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UserCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize(){
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userCardView = inflater.inflate(R.layout.contact_user_card_view, null);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        flp.topMargin = UnitConverter.px2dip(getContext(), 30.0F, 1);
        // The card layout is added centered horizontally with a top margin computed by
        // `UnitConverter.px2dip`.
        addView(userCardView, flp);

        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        orgView = (TextView)findViewById(R.id.org_view);
    }

    public void setUserModel(DUserModel userModel){
        this.userModel = userModel;

        ContactHelper.setUserPhoto(photoView, userModel);
        nameView.setText(userModel.getName());
        orgView.setText(userModel.getOrgName());
    }

    /**
     * These are updated on every event, including ACTION_DOWN, so the first move is measured from
     * the touch-down point.
     */
    int lastX, lastY; // 记住上次触屏的位置
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 2.手指离开屏幕前，移动view
                // event.getRawX();以左上角为原点，手指相对于屏幕的位置，
                int dx = (int) (wlp.x + event.getRawX() - lastX);
                int dy = (int) (wlp.y + event.getRawY() - lastY);
                updateViewPosition(dx, dy);
                break;
        }
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        // Consuming every event keeps the drag gesture going to this view.
        return true;

    }

    /**
     * 手指移动的时候更新小悬浮窗的位置
     */
    private void updateViewPosition(int x, int y) {
        wlp.x = x;
        wlp.y = y;
        // 更新浮动窗口位置参数
        windowManager.updateViewLayout(this, wlp);
    }

    public void showWindow() {
        // 2.设置LayoutParams(全局变量）相关参数
        wlp = new WindowManager.LayoutParams();
        wlp.format = PixelFormat.RGBA_8888;
        // API 26 and later allow only `TYPE_APPLICATION_OVERLAY` for overlays from apps; older
        // versions use `TYPE_PHONE`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wlp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // With `NOT_TOUCH_MODAL` and `NOT_FOCUSABLE`, touches outside the card go to the windows
        // behind it and keyboard focus stays there.
        wlp.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With `CENTER` gravity, x and y are offsets from the screen center, so the default of 0,0
        // centers the card.
        wlp.gravity = Gravity.CENTER;
        wlp.x = sp.getInt("x", 0);
        wlp.y = sp.getInt("y", 0);
        // 设置悬浮窗口长宽数据
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 3.调用WindowManager的addView（）方法来显示悬浮窗，前提是已获得悬浮窗权限
        if(getParent() == null)
            windowManager.addView(this, wlp);
    }

    // 4.隐藏删除悬浮窗，使用removeView()方法。
    public void hide() {
        // The view is removed only while attached, but the offset is saved either way; `commit`
        // writes it synchronously.
        if(getParent() != null)
            windowManager.removeView(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("x", wlp.x);
        editor.putInt("y", wlp.y);
        editor.commit();
    }
}
