/*
 * Base fragment that fills in the head bar title, applies the theme colour, and maps activity and
 * hide/show lifecycle events onto onFragmentResume and onFragmentPause. In NORMAL mode, onResume,
 * onPause and onHiddenChanged drive those calls. In TAB mode they do not, and the back view is
 * hidden. setMode also makes lazy loading default to true for tabs.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.BGTheme;

public abstract class CMBaseFragment extends BaseFragment{
    public static String INTENT_TITLE_FLAG = "title";
    public enum Mode {
        NORMAL, TAB
    }

    protected BGTheme theme;
    protected Mode mode = Mode.NORMAL;
    protected String title;
    protected View headBarLayout;
    protected TextView headBarTitleView;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;

        // Only fills in isLazyLoad while it is still null, so a value set earlier is kept.
        if(isLazyLoad == null)
            isLazyLoad = mode == Mode.TAB;
    }

    @Override
    protected void initViews() {
        // The theme's init hook calls initWithThemes, so subclasses override that method to apply
        // their colours.
        theme = new BGTheme(getBaseActivity()) {
            @Override
            protected void init() {
                initWithThemes();
            }
        };

        headBarLayout = findViewById(R.id.head_bar_layout);
        View tmpHeadBarTitleView = findViewById(R.id.head_bar_title_view);
        if(tmpHeadBarTitleView instanceof TextView) {
            headBarTitleView = (TextView) tmpHeadBarTitleView;
            // Title priority is a value given through setTitle, then the intent's "title" extra;
            // if both are empty the view keeps its layout text.
            if(TextUtils.isEmpty(title))
                title = getActivity().getIntent().getStringExtra("title");
            if(!TextUtils.isEmpty(title))
                headBarTitleView.setText(title);
        }

        if(mode == Mode.TAB) {
            View backView = findViewById(R.id.back_view);
            if (backView != null)
                backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(onFragmentListener != null)
            onFragmentListener.onViewCreated(this, view, savedInstanceState);
    }

    @Override
    protected void initWithThemes(){
        if(headBarLayout != null) {
            theme.setBackgroundColor(headBarLayout, ATCompileUtil.ATColor.COMMON_BG);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // If the global colour version has changed since this theme was applied, the theme
        // switches to it on resume.
        if(theme != null && ATCompileUtil.ATColor.VERSION != theme.getVersion())
            theme.change(ATCompileUtil.ATColor.VERSION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only NORMAL-mode fragments that are attached and visible forward the activity resume.
        if(isAdded() && !isHidden() && mode == Mode.NORMAL){
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!isHidden() && mode == Mode.NORMAL){
            onFragmentPauseFromActivityPause();
        }
    }

    /**
     * fragment切到后台的时候调用（屏幕锁屏、跳转其他activity）
     */
    protected void onFragmentPauseFromActivityPause(){
        onFragmentPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden changes are ignored until the view exists, so onFragmentResume and
        // onFragmentPause never run before the layout is inflated.
        if(isAdded() && mode == Mode.NORMAL && rootView != null) {
            if (isHidden()) {
                onFragmentPause();
            } else {
                onFragmentResume();
            }
        }
    }

    /**
     * The default callback does nothing; subclass it and pass it to setOnFragmentListener to
     * observe view creation.
     */
    public static class OnFragmentListener {
        public void onViewCreated(CMBaseFragment cmBaseFragment, View view, Bundle savedInstanceState){

        }
    }

    protected OnFragmentListener onFragmentListener;
    public void setOnFragmentListener(OnFragmentListener onFragmentListener) {
        this.onFragmentListener = onFragmentListener;
    }
}
