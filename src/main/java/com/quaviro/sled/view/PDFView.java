package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.SafeAnimatorInflater;
import com.quaviro.sled.common.R;

public class PDFView extends FrameLayout implements FilePicker.FilePickerSupport{
    protected MuPDFCore core;
    protected MuPDFReaderView mDocView;
    protected TextView mPageNumberView;
    protected TextView mInfoView;
    protected View mButtonsView;
    protected SeekBar mPageSlider;
    protected boolean mButtonsVisible;
    protected int mPageSliderRes;

    public PDFView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public PDFView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PDFView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
    }

    /**
     * Builds the reader and its slider controls for one file. Each call adds another pair of child
     * views, so call it once per instance.
     */
    public void openFile(String path) throws Exception {
        core = new MuPDFCore(getContext(), path);
        OutlineActivityData.set(null);
        mDocView = new MuPDFReaderView(getContext()) {
            @Override
            protected void onMoveToChild(int i) {
                if (core == null)
                    return;
                // Pages are shown from 1, so index i is shown as page i + 1.
                mPageNumberView.setText(String.format("%d / %d", i + 1,core.countPages()));
                mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
                mPageSlider.setProgress(i * mPageSliderRes);
                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea() {
                if (!mButtonsVisible) {
                    showButtons();
                } else {
                    hideButtons();
                }
            }

            @Override
            protected void onDocMotion() {
            }

            @Override
            protected void onHit(Hit item) {
                MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
                if (pageView != null)
                    pageView.deselectAnnotation();
            }
        };
        mDocView.setAdapter(new MuPDFPageAdapter(getContext(), this, core));
        makeButtonsView();
        // At least 1, so one-page documents do not divide by zero below.
        int smax = Math.max(core.countPages() - 1, 1);
        // Each page gets this many slider steps, about 20 spread over the whole bar. Example: 6
        // pages gives smax 5 and ((10 + 4) / 5) * 2 = 4 steps per page, max 20.
        mPageSliderRes = ((10 + smax - 1) / smax) * 2;
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adding half a step before dividing rounds to the nearest page. Example: with 4
                // steps per page, progress 6 gives (6 + 2) / 4 = page index 2.
                mDocView.setDisplayedViewIndex((seekBar.getProgress() + mPageSliderRes / 2) / mPageSliderRes);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePageNumView((progress + mPageSliderRes / 2) / mPageSliderRes);
            }
        });
        // Order matters: the controls are added last so they draw on top of the pages.
        addView(mDocView);
        addView(mButtonsView);
    }

    @Override
    public void performPickFor(FilePicker picker) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }

    private void makeButtonsView() {
        mButtonsView = inflate(getContext(), R.layout.buttons, null);
        mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
        mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
        mInfoView = (TextView) mButtonsView.findViewById(R.id.info);
        mPageNumberView.setVisibility(INVISIBLE);
        mInfoView.setVisibility(INVISIBLE);
        mPageSlider.setVisibility(INVISIBLE);
    }

    private void updatePageNumView(int index) {
        if (core == null)
            return;
        mPageNumberView.setText(String.format("%d / %d", index + 1, core.countPages()));
    }

    private void showInfo(String message) {
        mInfoView.setText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The cast assumes the view sits in an Activity context.
            new SafeAnimatorInflater((Activity) this.getContext(), R.animator.info, mInfoView);
        } else {
            mInfoView.setVisibility(View.VISIBLE);
            postDelayed(new Runnable() {
                public void run() {
                    mInfoView.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }

    private void showButtons() {
        if (core == null)
            return;
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            int index = mDocView.getDisplayedViewIndex();
            updatePageNumView(index);
            mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
            mPageSlider.setProgress(index * mPageSliderRes);
            // The slider slides up from its own height below its place; the page number shows only
            // after the slide ends.
            Animation anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mPageSlider.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageNumberView.setVisibility(View.VISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);

        }
    }

    private void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            // The page number hides at once and the slider hides at the end of the slide down.
            Animation anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mPageNumberView.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageSlider.setVisibility(View.INVISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);
        }
    }
}
