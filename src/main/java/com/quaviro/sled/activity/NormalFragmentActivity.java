/*
 * Hosts one fragment, picked by class from the launching intent, inside a plain frame container.
 * The static helpers build that intent, putting the fragment class in the "class" extra, and start
 * it either normally or with a shared-element scene transition. In onCreate the window is set up
 * first (optionally fullscreen), then the container is installed. After that the fragment is
 * created and added with an "is_first_forward" argument, and page-view tracking starts for it.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;
import com.lotuseed.android.Lotuseed;

public class NormalFragmentActivity extends CMBaseActivity {

    /**
     * Boolean intent extra; when true, onCreate hides the title bar and sets the window to
     * fullscreen.
     */
    public static final String FLAG_FULLSCREEN_KEY = "FLAG_FULLSCREEN";

    protected View containerView;
    protected Fragment fragment;

    /**
     * Copied from the "is_first_forward" extra in initFragment, then passed on to the fragment's
     * arguments in initWithFragmentClass.
     */
    private boolean mIsFirstForward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFullScreen = getIntent().getBooleanExtra(FLAG_FULLSCREEN_KEY, false);
        // Window features must be requested before content is added, so this block has to stay
        // ahead of setContentView.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        containerView = new FrameLayout(this);
        // This id must match the container id used in initWithFragmentClass; otherwise the
        // fragment has no view to attach to.
        containerView.setId(R.id.normal_fragment_content_id);
        setContentView(containerView);
        initFragment();

        // Tracking starts only if a fragment was actually created; when instantiation fails,
        // fragment stays null and no page view is recorded.
        if (fragment != null && ATCompileUtil.LOTUSE_ENABLED) {
            Lotuseed.onPageViewBegin(fragment.getClass().getName());
        }
    }

    protected void initFragment() {
        Intent intent = getIntent();
        mIsFirstForward = intent.getBooleanExtra("is_first_forward", false);

        Class<?> fragmentClass = null;
        // The "class" extra wins over "classString". If neither extra is present, or the name
        // lookup fails, fragmentClass stays null and the instantiation below fails into the toast
        // path.
        if (intent.hasExtra("class"))
            fragmentClass = (Class<?>) intent.getSerializableExtra("class");
        else if (intent.hasExtra("classString")) {
            try {
                fragmentClass = Class.forName(intent.getStringExtra("classString"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        initWithFragmentClass(fragmentClass);
    }

    protected void initWithFragmentClass(Class<?> fragmentClass){
        try {
            // Needs a public no-argument constructor; a missing class, a constructor failure or a
            // failed cast all end in the catch block.
            fragment = (Fragment)fragmentClass.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_first_forward", mIsFirstForward);
            fragment.setArguments(bundle);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.normal_fragment_content_id, fragment);
            // Allowing state loss keeps the commit from throwing if the activity state has already
            // been saved.
            ft.commitAllowingStateLoss();
        }catch (Exception ex){
            ex.printStackTrace();
            CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.fragment_init_wrong), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void finishAffinity() {
        super.finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static Intent makeIntent(Context context, Class<? extends Fragment> clazz){
        Intent intent = new Intent(context, NormalFragmentActivity.class);
        // Starting an activity from a non-Activity context (such as an application or service
        // context) requires NEW_TASK.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("class", clazz);
        return intent;
    }

    /**
     * Same as the other makeIntent, but launches a given subclass of this activity, so subclasses
     * reuse the same fragment-hosting logic.
     */
    public static Intent makeIntent(Context context, Class<? extends NormalFragmentActivity> activityClazz, Class<? extends Fragment> fragmentClazz){
        Intent intent = new Intent(context, activityClazz);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("class", fragmentClazz);
        return intent;
    }

    public static void startActivity(Context context, Class<? extends Fragment> clazz){
        // A null context or class makes the call return without doing anything.
        if(context == null || clazz == null) return;
        Intent intent = makeIntent(context, clazz);
        context.startActivity(intent);
    }

    public static void startActivityWithSceneTransition(Activity context, Class<? extends Fragment> clazz, Pair<View, String>... sharedElement){
        if(context == null || clazz == null) return;
        Intent intent = makeIntent(context, clazz);
        // Calling with no pairs still passes a non-null empty array, so on Lollipop and later a
        // transition bundle is built even with zero shared elements.
        Object options = sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityOptions.makeSceneTransitionAnimation(context, sharedElement).toBundle() : null;
        if(options != null)
            ActivityCompat.startActivity(context, intent, (Bundle)options);
        else
            context.startActivity(intent);
    }

    public static void startIntentWithSceneTransition(Activity context, Intent intent, Pair<View, String>... sharedElement){
        if(context == null || intent == null) return;
        // Treats a null array, or a single null pair, as "no transition". For example, passing
        // (Pair) null gives [null] and takes the plain start. An empty array passes here but fails
        // the length check below.
        if (sharedElement != null && (sharedElement.length != 1 || sharedElement[0] != null)) {
            if(sharedElement != null && sharedElement.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Object options = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement).toBundle();
                ActivityCompat.startActivity(context, intent, (Bundle)options);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
