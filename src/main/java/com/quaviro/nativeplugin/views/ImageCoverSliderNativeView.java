/*
 * Shows a looping cover-flow image carousel. createView inflates the layout. The items prop parses
 * a JSON array of entries with url, title and placeholder fields, then rebuilds the pager, adapter
 * and cover-flow effect, reading the position, scale type, radius and autoplay settings set by the
 * other props. Autoplay uses a java.util.Timer whose task moves the pager one page forward on the
 * UI thread; touching an image pauses it and lifting restarts it. Clicking an image fires an
 * onItemClick event carrying its position.
 */
package com.quaviro.nativeplugin.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.imagecoverslider.FixedSpeedScroller;
import com.quaviro.imagecoverslider.LoopViewPager;
import com.quaviro.imagecoverslider.core.CoverFlow;
import com.quaviro.imagecoverslider.core.PageItemClickListener;
import com.quaviro.imagecoverslider.core.PagerContainer;
import com.quaviro.imagecoverslider.roundedimageview.RoundedImageView;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;
import com.quaviro.plugins.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封面轮播组件
 */
public class ImageCoverSliderNativeView extends NativeViewAbstract {
    PagerContainer container;
    LoopViewPager pager;
    LinearLayout root;
    JSONArray source = new JSONArray();
    ImageCoverSliderPagerAdapter adapter;
    Handler handler;
    /**
     * Start page passed to setCurrentItem when items are set; a later pos value takes effect only
     * at the next items update.
     */
    int poistion = 0;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Autoplay delay and period in milliseconds, used both for the first slide and for each later
     * one.
     */
    int interval = 5000;
    Timer timer;
    TimerTask timerTask;
    boolean isAuto = false;
    /**
     * Corner radius applied to each image view as it is created, so a change affects only pages
     * built afterwards.
     */
    int imgRadius = 10;

    public ImageCoverSliderNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
    }

    @Override
    public View createView() {
        root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.imagesliderlayout, null);

        return root;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Cancels autoplay so no slide task keeps running after the view is gone.
        clearTimer();
    }

    private void setViewPagerScrollSpeed() {
        // If the field cannot be found or set, the exception is ignored and the pager keeps its
        // own scroller.
        try {
            //通过反射重新设置mScroller，来改变切换的速度
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext());
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @NativeViewProp(name = "items")
    public void setItems(String items) {
        try {

            source = JSONObject.parseArray(items);
            // An empty array stops autoplay and only refreshes an existing adapter, which then
            // reports zero pages; the pager is not rebuilt.
            if (source.size() == 0) {
                clearTimer();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            container = (PagerContainer) root.findViewById(R.id.pager_container);

            // Each non-empty update rebuilds the handler, adapter and cover flow and reapplies the
            // scroller, so pos, auto and interval must be set before items to take effect in this
            // call.
            pager = (LoopViewPager) container.getViewPager();
            setViewPagerScrollSpeed();
            handler = new Handler();
            adapter = new ImageCoverSliderPagerAdapter();
            pager.setAdapter(adapter);
            pager.setClipChildren(false);
            // The limit is the item count plus two; for 5 items it is 7 pages on each side of the
            // current one, more than the whole set.
            pager.setOffscreenPageLimit(adapter.getCount() + 2);
            new CoverFlow.Builder()
                    .with(pager)
                    .scale(0.3f)
                    .pagerMargin(getContext().getResources().getDimensionPixelSize(R.dimen.pager_margin))
                    .spaceSize(0f)
                    .build();

            container.setPageItemClickListener(new PageItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });

            pager.setCurrentItem(poistion);
            // Any running timer is cancelled before a new one may start, so repeated items updates
            // never stack timers.
            clearTimer();
            if (isAuto) {
                resetTimer();
            }

        } catch (Exception e) {
            // Parse and layout failures are printed here and not rethrown.
            e.printStackTrace();
        }


    }

    @NativeViewProp(name = "pos")
    public void setPosition(String pos) {
        // Throws NumberFormatException for non-numeric text.
        poistion = Integer.valueOf(pos);
    }

    @NativeViewProp(name = "scaleType")
    public void setScaleType(String scaleTypeString) {
        // The string must be an exact ImageView.ScaleType constant name such as CENTER_CROP;
        // otherwise valueOf throws IllegalArgumentException.
        scaleType = ImageView.ScaleType.valueOf(scaleTypeString);

    }

    @NativeViewProp(name = "interval")
    public void setInterval(String interval) {
        // An interval of zero or less makes Timer.schedule throw IllegalArgumentException when
        // autoplay starts.
        this.interval = Integer.valueOf(interval).intValue();
    }

    @NativeViewProp(name = "auto")
    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    @NativeViewProp(name = "radius")
    public void setRadius(String radius) {
        imgRadius = Integer.valueOf(radius).intValue();
    }

    /**
     * Works when nothing is scheduled; both references are nulled so a later resetTimer starts
     * from scratch.
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }

    /**
     * With the default 5000 ms, the first slide comes 5 s after this call and then every 5 s.
     */
    private void resetTimer() {
        timer = new Timer();
        timerTask = new SlideTimerTask();
        timer.schedule(timerTask, interval, interval);
    }

    class SlideTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread; the next index is computed here, and the page change is
            // posted to the UI thread because Android views must be changed there.
            int _currentItem = pager.getCurrentItem() + 1;
            // The view context is cast to Activity for runOnUiThread, so it must be one.
            Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    pager.setCurrentItem(_currentItem);
                });
            }
        }

    }


    private class ImageCoverSliderPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            View view = LayoutInflater.from(getContext()).inflate(R.layout.imageslider_item_cover, null);
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.image_cover);
            imageView.setScaleType(scaleType);
            imageView.setCornerRadius(imgRadius);
            TextView titleView = (TextView) view.findViewById(R.id.title);

            // The page position indexes source directly, so getCount and these positions refer to
            // the same array.
            JSONObject obj = source.getJSONObject(position);
            String imgPath = obj.getString("url");
            String title = obj.getString("title");
            String placeholder = obj.getString("placeholder");
            // A null title leaves the title view with whatever visibility the layout gives it.
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(imgPath)) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext().getApplicationContext())
                        .load(imgPath);
                // On a load failure, Glide shows the bundled slider_def image when no placeholder
                // is given, or runs a second load of the placeholder URL otherwise.
                if (TextUtils.isEmpty(placeholder)) {
                    requestBuilder.error(R.drawable.slider_def);
                } else {
                    RequestBuilder<Drawable> errorRequest = Glide.with(getContext().getApplicationContext()).load(placeholder);
                    requestBuilder.error(errorRequest);
                }
                requestBuilder.into(imageView);
            } else {
                // An empty url skips Glide and shows the default image as the background instead.
                imageView.setBackgroundResource(R.drawable.slider_def);
            }
            //设置点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    // position is this page's adapter index, captured when the page was built.
                    params.put("pos", position);
                    nativeViewChannel.fireViewEvent("onItemClick", params);
                }
            });

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Without autoplay, touches pass through untouched.
                    if (!isAuto) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // Press or drag pauses autoplay; lift or cancel starts a fresh timer,
                            // so the full interval restarts.
                            clearTimer();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            resetTimer();
                            break;
                    }

                    // Returning false lets the click listener and the pager still receive the
                    // touch.
                    return false;
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }


    }

}
