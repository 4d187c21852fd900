/*
 * Shows one trash entry (name, modified date, and either a size or a directory icon) with a
 * collapsible bar of restore and delete options. setModel fills the row from a DiskModel and
 * always resets the bar to collapsed (height 0, GONE). It then shows the expand control only when
 * at least one option is allowed. Tapping the expand control toggles the bar: showOptionBarLayout
 * grows its height from 0 to 50 dp and hideOptionBarLayout shrinks it from its current height to
 * 0, both over 300 ms, by rewriting the bar's layout height on each animation frame.
 * restoreOptionView, deleteOptionView and optionBarLayout are public so callers can attach their
 * own click handlers.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.UnitConverter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class Disk2TrashItemView extends FrameLayout {
    protected TextView nameView;
    protected TextView dateView;
    protected TextView sizeView;
    protected ImageView iconView;
    protected View expandOptionView;
    public View optionBarLayout;
    public View restoreOptionView;
    public View deleteOptionView;
    protected DiskModel model;

    public Disk2TrashItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2TrashItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2TrashItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Every constructor calls this; it inflates the layout into this view and caches the child
     * views, so all view fields are non-null once construction ends.
     */
    protected void initialize() {
        inflate(getContext(), R.layout.disk2_trash_item_view, this);
        iconView = findViewById(R.id.icon_view);
        nameView = findViewById(R.id.name_view);
        dateView = findViewById(R.id.date_view);
        sizeView = findViewById(R.id.size_view);
        expandOptionView = findViewById(R.id.expand_option_view);
        optionBarLayout = findViewById(R.id.option_bar_layout);
        restoreOptionView = findViewById(R.id.restore_option_view);
        deleteOptionView = findViewById(R.id.delete_option_view);

        expandOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's visibility is the only open or closed state kept; hide leaves the bar
                // VISIBLE until its animation ends, and only then sets it GONE.
                if(optionBarLayout.getVisibility() == View.VISIBLE)
                    hideOptionBarLayout();
                else
                    showOptionBarLayout();
            }
        });
    }

    public void setModel(DiskModel model) {
        this.model = model;

        nameView.setText(model.getName());
        dateView.setText(AppGlobal.sdf3.format(model.getModifiedTime()));
        restoreOptionView.setVisibility(View.VISIBLE);
        deleteOptionView.setVisibility(View.VISIBLE);
        // Type "D" marks a directory: it gets the icon for the name ".dir" and no size, and
        // INVISIBLE hides the size text while keeping its layout space.
        if("D".equals(model.getType())) {
            iconView.setImageResource(FileUtil.getFileIconByName(".dir"));
            sizeView.setVisibility(View.INVISIBLE);
        }
        else {
            iconView.setImageResource(FileUtil.getFileIconByName(model.getName()));
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileUtil.getFileSize(model.getSize()));
        }
        // The bar collapses on every bind, so a view reused for another model never shows the
        // previous model's open options, and a later show starts from height 0.
        ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        lp.height = 0;
        optionBarLayout.setLayoutParams(lp);
        optionBarLayout.setVisibility(View.GONE);
        restoreOptionView.setVisibility(model.isRestoreAble() ? View.VISIBLE : View.GONE);
        deleteOptionView.setVisibility(model.isDeleteAble() ? View.VISIBLE : View.GONE);
        setExpandOptionViewVisibility();
    }

    /**
     * The expander is shown only when restore or delete is visible; otherwise it becomes
     * INVISIBLE, which hides it but keeps its space. This must run after the two option
     * visibilities are set, as setModel does.
     */
    protected void setExpandOptionViewVisibility() {
        expandOptionView.setVisibility(VISIBLE);

        expandOptionView.setVisibility(restoreOptionView.getVisibility() == VISIBLE || deleteOptionView.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
    }

    public void showOptionBarLayout() {
        // The bar must be VISIBLE before its height grows, or the changing layout heights would
        // not be drawn.
        optionBarLayout.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        // The target height is a fixed 50 dp converted to pixels, not the bar's measured content
        // height.
        final int originalHeight = UnitConverter.dip2px(getContext(), 50);
        final ValueAnimator animator = ValueAnimator.ofInt(0, originalHeight).setDuration(300);

        animator.start();
        // When the animation ends, the final target height is written once more so the bar settles
        // at exactly originalHeight.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
                lp.height = originalHeight;
                optionBarLayout.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int)valueAnimator.getAnimatedValue();

                lp.height = h;
                optionBarLayout.setLayoutParams(lp);
            }
        });
    }

    public void hideOptionBarLayout() {
        final ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        // The animation starts from the bar's current laid-out height, so a hide after a completed
        // show runs from 50 dp down to 0.
        int originalHeight = optionBarLayout.getHeight();
        final ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(300);

        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar becomes GONE only after its height reaches 0; the height stays 0, which
                // is the starting point showOptionBarLayout expects.
                optionBarLayout.setVisibility(View.GONE);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int)valueAnimator.getAnimatedValue();

                lp.height = h;
                optionBarLayout.setLayoutParams(lp);
            }
        });
    }
}
