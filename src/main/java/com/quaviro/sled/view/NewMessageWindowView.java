package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating popup that lists conversations with new messages; one shared instance is added to and
 * removed from the WindowManager directly, not to an activity layout.
 */
public class NewMessageWindowView extends FrameLayout {

    /**
     * Pending conversations keyed by talkWithId, so a later update for the same conversation
     * replaces the earlier entry instead of adding a second row.
     */
    protected static Map<String, DChatConversationModel> data = new HashMap<String, DChatConversationModel>();
    protected static NewMessageWindowView instance;
    protected PowerManager powerManager;
    protected WindowManager windowManager;
    protected LayoutInflater inflater;
    protected View closeView;
    protected MaxHeightScrollView scrollView;
    protected ViewGroup containerLayout;
    protected boolean isShowing = false;
    protected WindowManager.LayoutParams wlp;

    public NewMessageWindowView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public NewMessageWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NewMessageWindowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Built on the application context so the popup does not hold on to any activity; this
     * check-then-create has no locking, so call it from the main thread only.
     */
    public static NewMessageWindowView getInstance() {
        if (instance == null)
            instance = new NewMessageWindowView(BaseApplication.Instance);
        return instance;
    }

    protected void initialize() {
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        View rootView = inflater.inflate(R.layout.new_message_window_layout, null);
        closeView = rootView.findViewById(R.id.close_view);
        scrollView = (MaxHeightScrollView) rootView.findViewById(R.id.scroll_view);
        containerLayout = (ViewGroup) rootView.findViewById(R.id.container_layout);
        // Caps the visible list at three rows; more items scroll inside the popup.
        scrollView.setMaxHeight(getItemHeight() * 3);
        addView(rootView, flp);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    protected int getItemHeight() {
        View itemView = inflater.inflate(R.layout.adapter_message_center_layout_item, null);
        // Measuring with 0, 0 (unspecified) gives the item's natural height from its layout,
        // before it is attached anywhere.
        itemView.measure(0, 0);
        return itemView.getMeasuredHeight();
    }

    public void clearItems() {
        containerLayout.removeAllViews();
    }

    public void addItem(DChatConversationModel chatConversationModel) {
        ChatConversationViewHolder itemView = new ChatConversationViewHolder(getContext(), null, null);
        itemView.setModel(chatConversationModel);
        containerLayout.addView(itemView.itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static void notifyMessage(List<String> notifyTalkWithIdList) {
    }

    /**
     * True when the popup is already up or the screen is off; only then does an update redraw and
     * show the popup.
     */
    protected boolean isShowingOrScreenOff() {
        return isShowing || !powerManager.isScreenOn();
    }

    public void showWindow() {
        wlp = new WindowManager.LayoutParams();
        wlp.format = PixelFormat.RGBA_8888;
        wlp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //允许弹出窗显示在锁屏之上
        wlp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;

        //设置弹窗居中
        wlp.gravity = Gravity.CENTER;
        //指定弹窗的宽高
        wlp.width = LayoutParams.MATCH_PARENT;
        wlp.height = LayoutParams.WRAP_CONTENT;
        // Adding the same view twice to the WindowManager throws, so a popup that is already
        // attached only has its flag set again.
        if (getParent() == null)
            windowManager.addView(this, wlp);
        isShowing = true;
        // The lock is acquired only to wake the screen and is released at once; nothing keeps the
        // screen on afterwards.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire(); //点亮屏幕
        wakeLock.release(); //任务结束后释放
    }

    /**
     * Safe to call when not shown: removeView runs only while the view is attached.
     */
    public void hide() {
        if (getParent() != null)
            windowManager.removeView(this);
        isShowing = false;
    }
}
