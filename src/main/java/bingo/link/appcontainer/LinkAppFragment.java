/*
 * Wraps a light app's AppFragment as a child fragment inside a FrameLayout, with a watermark view
 * stacked on top. init must run before the view is created, because addAppFragment builds the
 * child from appCode, enterPoint and params. Tab attach and detach, and this fragment's own resume
 * and pause, are passed on to the child.
 */
package bingo.link.appcontainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.app.AppFragment;
import com.quaviro.app.IAppModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.view.BGWatermarkView;

import java.util.HashMap;
import java.util.Map;

public class LinkAppFragment extends BaseAppFragment {

    protected FrameLayout rootView;
    protected BGWatermarkView watermarkView;
    protected FrameLayout fragmentWrapperLayout;

    protected AppFragment appFragment;

    protected String appCode;
    protected String enterPoint;
    /**
     * Starts as an empty map but is replaced by whatever init receives, which may be null.
     */
    protected Map params = new HashMap();

    public void init(String appCode, String enterPoint, Map params){

        this.appCode = appCode;
        this.enterPoint = enterPoint;
        this.params = params;
    }

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = new FrameLayout(getContext());

        fragmentWrapperLayout = new FrameLayout(getContext());
        // The child transaction in addAppFragment targets android.R.id.content, which the child
        // fragment manager resolves inside this fragment's own views.
        fragmentWrapperLayout.setId(android.R.id.content);
        rootView.addView(fragmentWrapperLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // It is added after the wrapper, so it draws above the app content.
        watermarkView = new BGWatermarkView(getContext());
        rootView.addView(watermarkView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        addAppFragment();
    }

    public void reloadApp(){
        // replace in addAppFragment also removes the old child fragment. The new AppFragment is
        // built from the same init values.
        fragmentWrapperLayout.removeAllViews();
        addAppFragment();
    }

    protected void addAppFragment(){

        appFragment = new AppFragment();
        appFragment.init(appCode, enterPoint, params);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(android.R.id.content, appFragment);
        // commitNow runs the transaction synchronously, so appFragment is attached when the method
        // returns. The state-loss variant avoids an exception if it runs after the state has been
        // saved.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onTabAttach() {
        super.onTabAttach();

        if(appFragment != null)
            appFragment.onFragmentResume();
    }

    @Override
    public void onTabDetach() {
        super.onTabDetach();

        if(appFragment != null)
            appFragment.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        if(appFragment != null)
            appFragment.onFragmentResume();

        if(watermarkView != null){

            // The setting is checked again on every resume. INVISIBLE keeps the overlay in the
            // layout while hiding it.
            watermarkView.setVisibility(SystemConfigModel.isShowLightAppWatermark() ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        appFragment.onFragmentPause();
    }

    public IAppModel getAppModel(){

        return appFragment.getAppModel();
    }

}
