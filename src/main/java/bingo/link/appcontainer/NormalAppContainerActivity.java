/*
 * Hosts one Fragment whose class is taken from the launching intent. The class comes either as a
 * serialized Class under "class" or as a name under "classString". The fragment is made with its
 * no-argument constructor and added to a content FrameLayout. If that fails, the error is printed
 * and a short failure toast is shown.
 */
package bingo.link.appcontainer;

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

import bingo.link.appcontainer.activity.BaseAppContainerActivity;

import com.quaviro.NormalFragmentActivity;
import com.quaviro.appcontainer.R;

public class NormalAppContainerActivity extends BaseAppContainerActivity {

    protected View containerView;
    protected Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        containerView = new FrameLayout(this);
        containerView.setId(R.id.normal_fragment_content_id);
        setContentView(containerView);

        initFragment();
    }

    protected void initFragment(){

        Intent intent = getIntent();
        Class<?> fragmentClass = null;
        // "class" is checked first, so it wins when both extras are present.
        if(intent.hasExtra("class")){

            fragmentClass = (Class)intent.getSerializableExtra("class");

        }else if(intent.hasExtra("classString")){

            try {

                String classString = intent.getStringExtra("classString");
                fragmentClass = Class.forName(classString);

            }catch (ClassNotFoundException e){
                e.printStackTrace();
            }
        }

        // When neither extra is present or the name is not found, fragmentClass is null. The
        // NullPointerException from newInstance is then caught below, and the toast is shown.
        initWithFragmentClass(fragmentClass);
    }

    protected void initWithFragmentClass(Class<?> fragmentClass){

        try {

            // newInstance needs a public no-argument constructor, and any Exception from it lands
            // in the catch below.
            fragment = (Fragment)fragmentClass.newInstance();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.normal_fragment_content_id, fragment);
            ft.commitNowAllowingStateLoss();

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "fragment初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent makeIntent(Context context, Class<? extends Fragment> clazz){

        // The intent targets NormalFragmentActivity, not this class.
        Intent intent = new Intent(context, NormalFragmentActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if(!( context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("class", clazz);
        return intent;
    }
}
