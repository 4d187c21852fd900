/*
 * Hosts one Fragment chosen by the launching Intent. onCreate sets a FrameLayout with a fixed id
 * as the content view. initFragment then resolves the fragment class from the extras, and
 * initWithFragmentClass instantiates it and places it in that container. makeIntent builds an
 * Intent for this activity with the class extra set.
 */
package com.quaviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.appcontainer.R;
import com.quaviro.utils.activity.BaseActivity;

public class NormalFragmentActivity extends BaseActivity {
    protected View containerView;
    protected Fragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        containerView = new FrameLayout(this);
        // The id is set before the transaction because replace finds the container by this id.
        containerView.setId(R.id.normal_fragment_content_id);

        setContentView(containerView);

        initFragment();
    }

    protected void initFragment(){
        Intent intent = getIntent();

        Class<?> fragmentClass = null;
        // A Class extra wins over a class name string; if neither is present or the name cannot be
        // loaded, fragmentClass stays null.
        if(intent.hasExtra("class")){
            fragmentClass = (Class<?>) intent.getSerializableExtra("class");
        }
        else if(intent.hasExtra("classString")) {
            try {
                String classString = intent.getStringExtra("classString");
                fragmentClass = Class.forName(classString);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        initWithFragmentClass(fragmentClass);
    }

    protected void initWithFragmentClass(Class<?> fragmentClass){
        try {
            // Needs a public no-arg constructor. A null class, a non-Fragment class or a failing
            // constructor all land in the catch, which shows a short toast and leaves the
            // container empty.
            fragment = (Fragment) fragmentClass.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.normal_fragment_content_id, fragment);
            // Commits synchronously so fragment is attached when this returns, and allows state
            // loss so the commit does not throw after state is saved.
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "fragment初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

        public static Intent makeIntent(Context context, Class<? extends Fragment> clazz) {
            Intent intent = new Intent(context, NormalFragmentActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("class", clazz);
            return intent;
        }
}
