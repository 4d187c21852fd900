/*
 * Slides a screenshot of the previous screen so a tapped target view moves to the top, then
 * reveals a fragment beneath it. initWithTarget builds the intent and sets a click listener on the
 * target. That listener captures the screen into the static screenshotBitmap, stores the target's
 * screen position as extras, and starts this activity. onCreate adopts the bitmap and, after the
 * first layout, animates the screenshot's scroll over 300 ms; finish() plays the reverse before
 * really finishing. onDestroy recycles the bitmap.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.quaviro.sled.fragment.ITargetScrollToTopFragment;
import com.quaviro.sled.util.GraphicsHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 实现将特定目标View放大至屏幕，并显示实际的Fragment的动画
 */
public class TargetScrollToTopActivity extends CMBaseActivity {
    /**
     * Shows the captured screen; scrolling it moves the target's image up or down.
     */
    protected ImageView screenshotView;
    protected ViewGroup contentLayout;
    protected Fragment fragment;
    /**
     * Copy of the static bitmap taken in onCreate, recycled in onDestroy.
     */
    private Bitmap mScreenshotBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // screenshotView is only assigned in initViews, so it must have run before the next lines
        // use it.
        setContentView(R.layout.target_scroll_to_top_activity);
        mScreenshotBitmap = screenshotBitmap;
        // A null or already recycled bitmap is skipped and the view stays empty.
        if(mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled())
            screenshotView.setImageBitmap(mScreenshotBitmap);
        // Screen positions are only valid after layout; the listener removes itself so scrollToTop
        // runs once.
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

        screenshotView = (ImageView)findViewById(R.id.screenshot_view);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
    }

    protected void initContentFragment() {
        try {
            // The extra holds a Fragment class, built through its no-argument constructor. On any
            // failure the stack trace is printed and no fragment is shown, leaving the field null.
            Class<? extends Fragment> instanceClass = (Class<? extends Fragment>) getIntent().getSerializableExtra("contentFragment");
            fragment = instanceClass.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(contentLayout.getId(), fragment);
            // Allowing state loss avoids an exception if the activity state was already saved.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap held by the view, usually the same object as mScreenshotBitmap.
        Drawable oldDrawable = screenshotView.getDrawable();
        screenshotView.setImageBitmap(null);
        if(oldDrawable != null) {
            BitmapDrawable oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            oldBitmapDrawable.getBitmap().recycle();
        }

        // The isRecycled check skips a second recycle when that bitmap was already freed above.
        if(mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled()) {
            mScreenshotBitmap.recycle();
            mScreenshotBitmap = null;
        }
    }

    protected void scrollToTop() {
        Intent intent = getIntent();
        intent.getIntExtra("x", 0);
        int y = intent.getIntExtra("y", 0);
        int location[] = new int[2];
        screenshotView.getLocationOnScreen(location);

        // Scrolls from 0 to the target's offset below the view's top, e.g. target at y=500 and
        // view top at 80 gives 0 to 420, moving the target's image to the top edge.
        ValueAnimator animator = ValueAnimator.ofInt(0, y - location[1]).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the screenshot exposes the fragment, which is told the scroll ended if it
                // implements ITargetScrollToTopFragment.
                screenshotView.setVisibility(View.INVISIBLE);
                if (fragment instanceof ITargetScrollToTopFragment) {
                    ITargetScrollToTopFragment iface = (ITargetScrollToTopFragment) fragment;
                    iface.onScrollEnd();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int scrollY = (int) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, scrollY);
            }
        });
    }

    @Override
    public void finish() {
        // Shows the screenshot again and runs the opening scroll backwards. The real finish waits
        // until the animation ends and is done with no transition animation.
        screenshotView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        intent.getIntExtra("x", 0);
        int y = intent.getIntExtra("y", 0);
        int location[] = new int[2];
        screenshotView.getLocationOnScreen(location);

        ValueAnimator animator = ValueAnimator.ofInt(y - location[1], 0).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TargetScrollToTopActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int scrollY = (int) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, scrollY);
            }
        });

    }

    /**
     * Handoff between the click listener, which sets it, and onCreate, which reads it.
     */
    public static Bitmap screenshotBitmap;

    /**
     * Same as initWithTarget with the search bar as the target.
     */
    public static Intent initWithSearchBar(Context ctx, Class<? extends Fragment> contentFragmentClass, View searchBarView) {
        Intent targetScrollToTopActivityIntent = initWithTarget(ctx, contentFragmentClass, searchBarView);

        return targetScrollToTopActivityIntent;
    }

    /**
     * Returns the same intent the click listener later fills with x and y, so each click
     * overwrites the previous position.
     */
    public static Intent initWithTarget(final Context ctx, Class<? extends Fragment> contentFragmentClass, final View targetView) {
        final Intent targetScrollToTopActivityIntent = new Intent(ctx, TargetScrollToTopActivity.class);
        targetScrollToTopActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        targetScrollToTopActivityIntent.putExtra("contentFragment", contentFragmentClass);
        View.OnClickListener goSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(View object) {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                // Captures whatever activity is current at click time, not necessarily ctx.
                screenshotBitmap = GraphicsHelper.takeScreenShot(CMBaseApplication.currentActivity);
                targetScrollToTopActivityIntent.putExtra("x", location[0]);
                targetScrollToTopActivityIntent.putExtra("y", location[1]);

                CMBaseApplication.currentActivity.startActivity(targetScrollToTopActivityIntent);
            }
        };

        // The listener is installed on a later pass of the view's message queue, not during this
        // call.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                targetView.setOnClickListener(goSearchListener);
            }
        });

        return targetScrollToTopActivityIntent;
    }
}
