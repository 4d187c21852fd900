/*
 * Shows an HTML message item in a WebView with JavaScript off. After each page load, it snapshots
 * the WebView into a bitmap and stores it under the current cache id through setCacheBitmap.
 * onBindViewHolder records the cache id before delegating to the base layout, and
 * onContentViewBindViewHolder loads the item's content as HTML. onPageFinished first notifies the
 * optional listener, then captures the bitmap 500 ms later. The capture happens only if the view
 * has a size and the cache id has not changed meanwhile. Click and long-click listeners are
 * forwarded to the inner AppWebView, which detects taps and long presses from raw touch events.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.model.ComplexMessageContentItemModel;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;

/**
 * 复合型消息的html视图
 * 页面加载完毕后将webView绘制成像素图并按cacheId缓存
 */
public class ComplexHtmlDrawCacheView extends ViewDrawCacheLayout<ComplexMessageContentItemModel, WebView> {
    protected AppWebView webView;
    protected String cacheId;
    protected ComplexMessageContentItemModel data;
    /**
     * Called on every page finish, before the snapshot is scheduled; the message holder uses it to
     * scroll the list.
     */
    protected Method.Action onPageFinishedListener;


    public ComplexHtmlDrawCacheView(@NonNull Context context) {
        super(context);
    }

    public ComplexHtmlDrawCacheView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ComplexHtmlDrawCacheView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        super.initialize();
        webView = new AppWebView(getContext());
        webView.setBackgroundColor(0xFFF8F8F8);
        webView.setHapticFeedbackEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                if(onPageFinishedListener != null)
                    onPageFinishedListener.invoke();


                // The cache id is captured at finish time. If the view is rebound to another
                // message during the 500 ms delay, cacheId changes and this stale snapshot is
                // dropped, not stored under the wrong id.
                final String cacheIdCompare = cacheId;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A zero width or height means the WebView is not laid out yet, so there
                        // is nothing usable to draw.
                        if(webView.getWidth() == 0 || webView.getHeight() == 0) {
                            return;
                        }
                        if(!StringUtil.isEqualsNoCaseEmptyOrNull(cacheIdCompare, cacheId)) {
                            return;
                        }

                        Bitmap viewBm = GraphicsHelper.view2Bitmap(webView);
                        setCacheBitmap(cacheIdCompare, viewBm);
                    }
                }, 500);
            }
        });

        this.setContentView(webView);
    }

    public void setOnPageFinished(Method.Action l) {
        this.onPageFinishedListener = l;
    }

    /**
     * AppWebView consumes every touch event, so a listener set only on this outer layout would
     * never fire; it has to be handed to the WebView as well.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        webView.setClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
        webView.setLongClickListener(l);
    }

    /**
     * Sets the cache id first because the page-finish check compares against it, and that prevents
     * a reused view from flashing another message's content.
     */
    @Override
    public void onBindViewHolder(String cacheId, ComplexMessageContentItemModel data) {
        //先设置cacheId, 加载完毕后会判断cacheId是否匹配，避免复用view内容闪烁
        this.cacheId = cacheId;
        this.data = data;
        super.onBindViewHolder(cacheId, data);
    }

    @Override
    protected void onContentViewBindViewHolder(ComplexMessageContentItemModel data) {
        webView.loadDataWithBaseURL(null, data.getContent(), "text/html", "UTF-8", null);
    }

    /**
     * A WebView that turns raw touches into tap and long-press callbacks itself, and remembers its
     * last non-zero height.
     */
    public static class AppWebView extends WebView {

        public AppWebView(Context context) {
            super(context);
        }

        View.OnClickListener appHtmlClickListener;
        public void setClickListener(OnClickListener l) {
            this.appHtmlClickListener = l;
        }
        OnLongClickListener longClickListener;
        public void setLongClickListener(OnLongClickListener l){
            this.longClickListener = l;
        }


        /**
         * Updated on every invalidate, and only with positive values, so it keeps the last real
         * height even when the view is measured as 0.
         */
        int contentHeightHistory;

        @Override
        public void invalidate() {
            super.invalidate();
            int measuredHeight = getMeasuredHeight();
            if(measuredHeight > 0)
            {
                contentHeightHistory = measuredHeight;
            }
        }

        public int getContentHeightHistory() {
            return contentHeightHistory;
        }


        boolean hasShowLongDialog = false;
        float downX;
        float downY;
        /**
         * Message 0 fires the long press. hasShowLongDialog makes it fire at most once per press
         * and stops the following ACTION_UP from also counting as a tap.
         */
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (!hasShowLongDialog) {
                    hasShowLongDialog = true;
                    if (longClickListener != null)
                        longClickListener.onLongClick(AppWebView.this);
                }
            }
        };
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // getAction, not getActionMasked, is used. Secondary-pointer events carry index bits,
            // so they fall into default and cancel any pending long press.
            int action = ev.getAction();
            float x = ev.getX();
            float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    float diffX = Math.abs(x - downX);
                    float diffY = Math.abs(y - downY);
                    double dis = Math.sqrt(diffX * diffX + diffY * diffY);
                    // Moving more than 10 pixels from the down point cancels the long press.
                    // Example: a move of 6 by 8 is exactly 10, so the long press stays pending. A
                    // moved finger that lifts before 600 ms still counts as a tap.
                    if (dis > 10) {
                        handler.removeMessages(0);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    hasShowLongDialog = false;
                    // A press held for 600 ms without moving triggers the long-click listener.
                    handler.sendEmptyMessageDelayed(0, 600);
                    break;
                // No break here: ACTION_UP falls through to default so the pending long press is
                // always cancelled after the tap check.
                case MotionEvent.ACTION_UP:
                    if(!hasShowLongDialog)
                    {
                        if(appHtmlClickListener != null)
                            appHtmlClickListener.onClick(AppWebView.this);
                    }
                default:
                    handler.removeMessages(0);
                    break;
            }
            // Always returns true without calling super, so the WebView's own scrolling and link
            // handling never receive touch events.
            return true;
        }
    }
}
