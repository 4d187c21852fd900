/*
 * Shows a search screen over a screenshot of the previous screen, animating it so the search bar
 * seems to slide from its old place to the top. initStart wires a search bar on the calling
 * screen: a click stores a screenshot in the static screenshotBitmap and the bar's screen position
 * as "x"/"y", then starts the intent. onCreate takes over that bitmap, shows it, and after the
 * first layout scrolls it upward before showing the keyboard. finish scrolls it back before really
 * closing. The content is a Fragment class passed as "contentFragment", which also receives the
 * search bar when it implements ISearchFragment.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.ISearchFragment;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 搜索窗口框，搜索的内容由子Fragment填充
 */
public class SearchActivity extends CMBaseActivity {

    /**
     * Static hand-off between the click in initStart and onCreate here; it is written on each
     * click and read once per new activity.
     */
    public static Bitmap screenshotBitmap;

    protected ImageView screenshotView;
    protected SearchBarView searchBarView;
    protected ViewGroup contentLayout;
    /**
     * Own reference to the bitmap taken in onCreate, so onDestroy recycles the one this screen
     * showed even if the static field has since been replaced.
     */
    private Bitmap mScreenshotBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        mScreenshotBitmap = screenshotBitmap;
        if (mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled()) {
            screenshotView.setImageBitmap(mScreenshotBitmap);
        }

        // The scroll needs the view's final position on screen, so it waits for the first layout;
        // the listener removes itself so it runs once.
        screenshotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenshotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollToTop();
            }
        });

        initContentFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        screenshotView = (ImageView) findViewById(R.id.screenshot_view);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
    }

    protected void initContentFragment() {
        try {
            // Unchecked cast of the extra; a null class leaves the content empty, and any failure
            // such as a missing public no-arg constructor is only printed.
            Class<? extends Fragment> fragmentCls = (Class<? extends Fragment>) getIntent().getSerializableExtra("contentFragment");
            if (fragmentCls != null) {
                Fragment fragment = fragmentCls.newInstance();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(contentLayout.getId(), fragment);
                // commitAllowingStateLoss does not throw if the state has already been saved.
                ft.commitAllowingStateLoss();

                // The search bar is handed over only to fragments that implement ISearchFragment;
                // others work without it.
                if (fragment instanceof ISearchFragment) {
                    ISearchFragment srearchFragment = (ISearchFragment) fragment;
                    srearchFragment.setSearchBar(searchBarView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is detached from the view before it is recycled, and an already recycled
        // bitmap is skipped.
        screenshotView.setImageBitmap(null);
        if (mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled()) {
            mScreenshotBitmap.recycle();
        }
    }

    /**
     * 开始滚屏到列表头部操作
     */
    protected void scrollToTop() {
        Intent intent = getIntent();
        int fromX = intent.getIntExtra("x", 0);
        int fromY = intent.getIntExtra("y", 0);

        int[] location = new int[2];
        screenshotView.getLocationOnScreen(location);
        int toY = 0;
        // Scrolls from 0 to fromY minus the view's top: with the bar at y=300 and the view at 75,
        // the screenshot is scrolled 225 px up over 300 ms, bringing the bar's image to the top.
        ValueAnimator searchBarAnimator = ValueAnimator.ofInt(toY, fromY - location[1]).setDuration(300);
        // Listeners added right after start still get every callback, because frames arrive later
        // on the same thread.
        searchBarAnimator.start();
        searchBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the screenshot is hidden, uncovering the live screen, and the
                // keyboard opens on the search textbox.
                screenshotView.setVisibility(View.INVISIBLE);
                InputMethodManager.showSoftInput(searchBarView.getTextboxView());
            }
        });
        searchBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, currentValue);
            }
        });
    }

    @Override
    public void finish() {
        // The screenshot is shown again and the opening scroll is reversed, from fromY minus the
        // view's top back to 0.
        screenshotView.setVisibility(View.VISIBLE);

        //finish时界面滚动回到初始的位置
        Intent intent = getIntent();
        int fromX = intent.getIntExtra("x", 0);
        int fromY = intent.getIntExtra("y", 0);
        int[] location = new int[2];
        screenshotView.getLocationOnScreen(location);
        ValueAnimator searchBarAnimator = ValueAnimator.ofInt(fromY - location[1], 0).setDuration(300);
        searchBarAnimator.start();
        searchBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real finish runs only after the reverse scroll ends, and
                // overridePendingTransition(0, 0) stops a window animation from playing over it.
                SearchActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        searchBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, currentValue);
            }
        });
    }

    /**
     * 生成查询窗口的Intent，进入SearchActivity后加载配置的Fragment
     * @param context
     * @param activityCls  默认传SearchActivity就行
     * @param contentFragmentCls 想要加在Activity的Fragment，实现ISearchFragment时会传入搜索栏
     * @return
     */
    public static Intent makeIntent(Context context, Class<? extends SearchActivity> activityCls, Class<? extends Fragment> contentFragmentCls) {
        Intent intent = new Intent(context, activityCls);
        // The window animation is switched off because the screenshot scroll is the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("contentFragment", contentFragmentCls);
        return intent;
    }

    /**
     * 可以通过此方法使用自定义的SearchActivity
     * @param customSearchActivityCls
     * @param searchBarView  点击后打开搜索窗口的搜索栏
     * @param onBeforeStartSearchActivity 启动前可修改Intent
     */
    public static void initStartCustomSearchActivity(Class<? extends SearchActivity> customSearchActivityCls,
                                                       SearchBarView searchBarView,
                                                       Method.Action1<Intent> onBeforeStartSearchActivity) {
        // No content fragment is set here, so the custom activity fills its own content unless the
        // callback adds "contentFragment"; the callback may change the intent before it is wired.
        Intent searchIntent = makeIntent(CMBaseApplication.currentActivity, customSearchActivityCls, null);
        if (onBeforeStartSearchActivity != null)
            onBeforeStartSearchActivity.invoke(searchIntent);
        initStart(searchIntent, searchBarView);
    }

    /**
     * 点击搜索栏时打开SearchActivity，并加载指定的Fragment
     *
     * @param searchFragmentClasscontentFragment
     */
    public static void initStart(Class<? extends Fragment> searchFragmentClasscontentFragment, SearchBarView searchBarView) {
        Intent searchIntent = makeIntent(CMBaseApplication.currentActivity, SearchActivity.class, searchFragmentClasscontentFragment);
        initStart(searchIntent, searchBarView);
    }

    /**
     * 点击搜索栏时截屏并用给定的Intent打开搜索窗口
     * @param searchActivityIntent
     */
    public static void initStart(final Intent searchActivityIntent, final SearchBarView searchBarView) {
        // One Intent is reused for every click, and each click overwrites "x" and "y" with the
        // bar's current position.
        final View.OnClickListener goSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                searchBarView.getLocationOnScreen(location);
                // The screenshot is taken of the current activity at click time and left in the
                // static field for the new screen.
                screenshotBitmap = GraphicsHelper.takeScreenShot(CMBaseApplication.currentActivity);
                searchActivityIntent.putExtra("x", location[0]);
                searchActivityIntent.putExtra("y", location[1]);
                CMBaseApplication.currentActivity.startActivity(searchActivityIntent);
            }
        };
        // The wiring is posted to the bar's queue; the textbox becomes read-only, and both the bar
        // and the textbox open search.
        searchBarView.post(new Runnable() {
            @Override
            public void run() {
                //文本框设为只读，点击时打开搜索窗口
                ViewUtil.makeReadOnlyTextView(searchBarView.getTextboxView());
                searchBarView.setOnClickListener(goSearchListener);
                searchBarView.getTextboxView().setOnClickListener(goSearchListener);
            }
        });
    }
}
