/*
 * A list row for a share the user has created. setModel shows the share's name, file icon and a
 * line naming the sharer and creation time, and it collapses the option bar. Tapping the expand
 * control animates optionBarLayout between zero and 50 dp over 300 ms, and the bar's visibility
 * serves as the open-or-closed state. Tapping the row opens Disk2SharedFileMainFragment through
 * NormalFragmentActivity, with the bound model in the "model" extra. setModel must run before the
 * row is tapped, or a null model is sent.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2SharedFileMainFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class Disk2SharedByMeItemView extends FrameLayout {
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView descriptionView;
    protected View expandOptionView;
    /**
     * These two views are public, so code outside this class can reach the option bar and the
     * cancel-share control directly; this class attaches no click handler to
     * cancelShareOptionView.
     */
    public View optionBarLayout;
    public View cancelShareOptionView;
    /**
     * The share bound by setModel; it stays null until then and is read when the row is tapped.
     */
    protected DiskShareModel model;

    public Disk2SharedByMeItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2SharedByMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2SharedByMeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.disk2_shared_by_me_item_view, this);
        this.iconView = (ImageView) findViewById(R.id.icon_view);
        this.nameView = (TextView) findViewById(R.id.name_view);
        this.descriptionView = (TextView) findViewById(R.id.description_view);
        this.expandOptionView = findViewById(R.id.expand_option_view);
        this.optionBarLayout = findViewById(R.id.option_bar_layout);
        this.cancelShareOptionView = findViewById(R.id.cancel_share_option_view);

        expandOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is keyed on visibility; the hide animation sets GONE only when it
                // ends, so a tap during the hide still counts as open.
                if (optionBarLayout.getVisibility() == View.VISIBLE) {
                    hideOptionBarLayout();
                } else {
                    showOptionBarLayout();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2SharedFileMainFragment.class);
                // putExtra accepts the model only because DiskShareModel is Serializable or
                // Parcelable; the opened fragment reads it back under the key "model".
                intent.putExtra("model", model);
                getContext().startActivity(intent);
            }
        });
    }

    public void setModel(DiskShareModel model) {
        this.model = model;
        this.nameView.setText(model.getName());
        // The icon is chosen from the file name, with the shared-folder drawable as the fallback.
        this.iconView.setImageResource(FileUtil.getFileIconByName(model.getName(),R.drawable.disk2_ic_share_dir));
        String descript = model.getSharedBy();
        // With a creation time, the localized template receives the sharer and the time formatted
        // by AppGlobal.sdf1; without one, the localized share label is appended directly to the
        // sharer's name.
        if (model.getCreatedTime() != null) {
            descript = StringUtil.format(UITools.getLocaleTextResource(R.string.who_share_in_the_time), descript, AppGlobal.sdf1.format(model.getCreatedTime()));
        } else {
            descript += UITools.getLocaleTextResource(R.string.blog_menu_share);
        }
        this.descriptionView.setText(descript);

        // Forcing zero height and GONE on each bind keeps a reused row from showing a bar left
        // expanded by its previous model.
        ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        lp.height = 0;
        optionBarLayout.setLayoutParams(lp);
        optionBarLayout.setVisibility(View.GONE);
    }

    public void hideOptionBarLayout() {

        final ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        // The animation starts from the bar's current laid-out height, so a half-opened bar
        // shrinks from where it stands.
        int originalHeight = optionBarLayout.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the height reaches 0, GONE also removes the bar from layout and flips the
                // toggle state to closed.
                optionBarLayout.setVisibility(View.GONE);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //设置target控件的高度
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                optionBarLayout.setLayoutParams(lp);
            }
        });
    }

    public void showOptionBarLayout() {
        // The bar is made VISIBLE first so that the growth from height 0 is drawn, and so the
        // toggle reads it as open right away.
        optionBarLayout.setVisibility(View.VISIBLE);

        final ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        // The open height is fixed at 50 dp, converted to pixels for this screen, rather than
        // measured from the bar's content.
        final int originalHeight = UnitConverter.dip2px(getContext(), 50);

        ValueAnimator animator = ValueAnimator.ofInt(0, originalHeight).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, the height is set exactly to the target, so the bar finishes at 50 dp
                // whatever the last animated frame was.
                ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
                lp.height = originalHeight;
                optionBarLayout.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //设置target控件的高度
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                optionBarLayout.setLayoutParams(lp);
            }
        });
    }
}
