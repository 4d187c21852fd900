/*
 * Activity base that wraps all content in a padded frame, sends result and new-intent events to
 * fragments and ActivityResultAction handlers, and lets fragments consume the back press. The
 * frame's top padding depends on the window's system UI visibility, which onCreate sets and
 * fillStatebarSpace checks again on each configuration change. Fragment dispatch walks the
 * fragment tree depth first through doFragmentIntercept, stopping once a callback returns true.
 * The no-animation extra from Contract suppresses transitions when starting or finishing.
 */
package com.quaviro.utils.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviro.utils.Method;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements IActivityResultActionManager {
    protected FrameLayout fillStatebarSpaceframeLayout;
    /**
     * Built with this activity as its host; the IActivityResultActionManager methods below all
     * delegate to it.
     */
    protected ActivityResultActionManager activityResultActionManager = new ActivityResultActionManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(8192);
        // fillStatebarSpace compares against exactly this value, so adding any other visibility
        // flag later makes them differ and drops the top padding.
        getWindow().getDecorView().setSystemUiVisibility(1024);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The callback always returns false, so the walk never stops early and each
        // IActivityAndFragmentDelegate in the tree, children included, receives the intent.
        doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if (fragment instanceof IActivityAndFragmentDelegate) {
                    IActivityAndFragmentDelegate delegate = (IActivityAndFragmentDelegate) fragment;
                    delegate.onNewIntent(intent);
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent so that the resulting view can be wrapped by the frame built
        // below.
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            // Missing params default to -1 by -1, which fills the parent in both directions.
            params = new ViewGroup.LayoutParams(-1, -1);
        }
        // Each call builds a new wrapper frame and replaces the previous one; the inner view
        // always fills it.
        this.fillStatebarSpaceframeLayout = new FrameLayout(this);
        this.fillStatebarSpaceframeLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        // Padding is applied before the frame is attached, so the first layout already leaves room
        // at the top.
        fillStatebarSpace();
        super.setContentView(this.fillStatebarSpaceframeLayout, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fillStatebarSpace();
    }

    protected void fillStatebarSpace() {
        if (this.fillStatebarSpaceframeLayout == null) {
            return;
        }
        // Only when the visibility equals the value set in onCreate does the content move down by
        // the status bar height; any other value resets the padding to zero.
        if (1024 == getWindow().getDecorView().getSystemUiVisibility()) {
            this.fillStatebarSpaceframeLayout.setPadding(0, getStatusBarHeight(this), 0, 0);
        } else {
            this.fillStatebarSpaceframeLayout.setPadding(0, 0, 0, 0);
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension by name; getIdentifier returns 0 when no such resource
        // exists, and the size lookup then throws.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public void startActivityForResult(Intent intent, ActivityResultAction resultActionhandler) {
        this.activityResultActionManager.startActivityForResult(intent, resultActionhandler);
    }

    @Override
    public void removeActivityResultHandler(ActivityResultAction resultActionhandler) {
        this.activityResultActionManager.removeActivityResultHandler(resultActionhandler);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result goes first to the superclass, then to the registered ActivityResultAction
        // handlers, then to every fragment in the tree.
        super.onActivityResult(requestCode, resultCode, data);
        this.activityResultActionManager.onActivityResult(requestCode, resultCode, data);
        // Always returns false, so each non-null fragment at every depth receives the result.
        doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Only the launched intent's extra is checked, and the transition is overridden right
        // after the start call.
        if (intent.getBooleanExtra(Contract.EXTRA_ACTIVITY_NO_ANIMATION, false)) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The first IBackPressListener in depth-first order that returns true consumes the press,
        // and the default back handling is skipped.
        boolean intercept = doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
            @Override
            public Boolean invoke(Fragment fragment) {
                if (fragment instanceof IBackPressListener) {
                    IBackPressListener backPressListener = (IBackPressListener) fragment;
                    boolean result = backPressListener.onBackPress();
                    return Boolean.valueOf(result);
                }
                return false;
            }
        });
        if (intercept) {
            return;
        }
        super.onBackPressed();
    }

    protected boolean doFragmentIntercept(Method.Func1<Fragment, Boolean> action) {
        FragmentManager fm = getSupportFragmentManager();
        return doFragmentIntercept(fm.getFragments(), action);
    }

    /**
     * Visits each fragment before its children; a true from the action on a fragment or anywhere
     * below it ends the whole walk with true. Null lists and null entries are skipped.
     */
    protected boolean doFragmentIntercept(List<Fragment> fragments, Method.Func1<Fragment, Boolean> action) {
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    try {
                        if (action.invoke(f).booleanValue()) {
                            return true;
                        }
                        FragmentManager childFm = f.getChildFragmentManager();
                        List<Fragment> childFragments = childFm.getFragments();
                        if (doFragmentIntercept(childFragments, action)) {
                            return true;
                        }
                    } catch (Throwable e) {
                        // A throw for one fragment is printed and the loop goes on with its next
                        // sibling, so that fragment's children may go unvisited.
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Checks the intent this activity was started with, the same extra the starting side
        // checked.
        if (getIntent().getBooleanExtra(Contract.EXTRA_ACTIVITY_NO_ANIMATION, false)) {
            overridePendingTransition(0, 0);
        }
    }
}
