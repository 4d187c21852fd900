/*
 * Presents a bottom panel of share targets over a cancelable mask, laid out as a horizontal
 * RecyclerView. getAllOperation builds the list of Operation entries once, in the constructor. It
 * adds chat and blog entries according to compile-time flags, two entries when the wx_key metadata
 * is non-blank and one when qq_key is non-empty, and then three fixed entries. Tapping an entry
 * runs its action, which forwards to one of the public share methods with this dialog as the
 * argument. show slides the panel up from one panel height below while the mask appears; hide
 * slides it down and calls the parent hide only when that animation ends.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class DiskShareDialog extends DialogFrameLayout {

    protected MaskView maskView;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    protected View contentLayout;
    protected List<Operation> mOperations;
    /**
     * Used as the duration of the mask and of both slide animations.
     */
    protected static final long durationMillis = 200;

    /**
     * Each Operation pairs a label, an icon resource and an action; the action calls the matching
     * public method with this dialog.
     */
    private Operation shareToChatOperation = new Operation(UITools.getLocaleTextResource(R.string.my_chat), R.drawable.disk_share_chat, new Method.Action() {
        @Override
        public void invoke() {
            shareToChat(DiskShareDialog.this);
        }
    });

    private Operation shareToBlogOperation = new Operation(UITools.getLocaleTextResource(R.string.blog_text), R.drawable.share_to_blog, new Method.Action() {
        @Override
        public void invoke() {
            shareToBlog(DiskShareDialog.this);
        }
    });

    private Operation shareToWXChatOperation = new Operation(UITools.getLocaleTextResource(R.string.share_channel_WXSession), R.drawable.wx, new Method.Action() {
        @Override
        public void invoke() {
            shareToWXChat(DiskShareDialog.this);
        }
    });

    private Operation shareToWXTLOperation = new Operation(UITools.getLocaleTextResource(R.string.circle_of_friends), R.drawable.wxtl, new Method.Action() {
        @Override
        public void invoke() {
            shareToWXTL(DiskShareDialog.this);
        }
    });

    private Operation shareToQQOperation = new Operation(UITools.getLocaleTextResource(R.string.share_channel_QQ), R.drawable.qq, new Method.Action() {
        @Override
        public void invoke() {
            shareToQQ(DiskShareDialog.this);
        }
    });

    private Operation controlShareOperation = new Operation(UITools.getLocaleTextResource(R.string.controlled_share), R.drawable.disk_share_private_share, new Method.Action() {
        @Override
        public void invoke() {
            controlShare(DiskShareDialog.this);
        }
    });

    private Operation copyLinkOperation = new Operation(UITools.getLocaleTextResource(R.string.copy_link), R.drawable.copy_link, new Method.Action() {
        @Override
        public void invoke() {
            copyLink(DiskShareDialog.this);
        }
    });

    private Operation openMoreOperation = new Operation(UITools.getLocaleTextResource(R.string.more), R.drawable.disk_share_more, new Method.Action() {
        @Override
        public void invoke() {
            openMore(DiskShareDialog.this);
        }
    });

    /**
     * Holds one row's label text, drawable id and tap action; ShareAdapter reads these fields
     * directly.
     */
    private class Operation {
        String name;
        int drawable;
        Method.Action action;

        public Operation(String name, int drawable, Method.Action action) {
            this.name = name;
            this.drawable = drawable;
            this.action = action;
        }

    }

    /**
     * Every constructor fills mOperations, which the adapter's getItemCount reads.
     */
    public DiskShareDialog(Context context) {
        super(context);
        // Java runs the field initializers above after super(...) returns and before this line, so
        // every Operation field is already set when getAllOperation reads it.
        mOperations = getAllOperation();
    }

    /**
     * Fills mOperations too.
     */
    public DiskShareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOperations = getAllOperation();
    }

    public DiskShareDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOperations = getAllOperation();
    }

    /**
     * Overrides the parent's setup hook and runs the parent's setup first. The adapter created
     * here reads mOperations only when asked for its item count or a bind, not when it is
     * constructed.
     */
    @Override
    protected void initialize() {
        super.initialize();
        inflate(getContext(), R.layout.share_dialog, this);
        mRecyclerView = findViewById(R.id.recycler_view_disk_share_dialog);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(new ShareAdapter());
        maskView = findViewById(R.id.mask_view);
        contentLayout = findViewById(R.id.content_layout);
        // Tapping the mask cancels the dialog; the mask's onHide then runs this dialog's hide,
        // which plays the slide-out.
        maskView.setCanCancel(true);
        maskView.setDurationMillis(durationMillis);
        maskView.setOnMaskListener(new MaskView.SimpleMaskListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                DiskShareDialog.this.hide();
            }
        });
        // An empty click listener makes the panel clickable, so taps on it are consumed there and
        // do not reach views behind it such as the mask.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.cancel_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        maskView.show();
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.clearAnimation();
        // Y moves from 1 to 0 times the panel's own height: the panel starts fully below its
        // resting place and slides up into it.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        an.setDuration(durationMillis);
        contentLayout.startAnimation(an);
    }

    @Override
    public void hide() {
        maskView.hide();
        contentLayout.clearAnimation();
        // Y moves from the resting place down by one panel height.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1);
        an.setDuration(durationMillis);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden and the parent hide runs only after the slide, so the panel
                // stays on screen until then. DiskShareDialog.super is needed because a plain
                // super here would refer to the anonymous listener's own superclass.
                contentLayout.setVisibility(View.GONE);
                DiskShareDialog.super.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(an);
    }

    private class ShareAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated without a parent, so its root has no RecyclerView layout
            // params; they are set below as wrap-content width and the list's full height.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.disk_share_dialog_item_layout, null);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
            };
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The final operation is captured by the click listener, and each bind replaces the
            // listener, so a recycled holder always runs its current row's action.
            final Operation operation = mOperations.get(position);
            TextView tvName = holder.itemView.findViewById(R.id.tv_disk2_share_item);
            ImageView ivIcon = holder.itemView.findViewById(R.id.iv_disk2_share_item);
            tvName.setText(operation.name);
            ivIcon.setImageResource(operation.drawable);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    operation.action.invoke();
                }
            });
        }

        @Override
        public int getItemCount() {
            // This count is fixed after construction, since nothing in this class rebuilds the
            // list.
            return mOperations.size();
        }
    }

    /**
     * These public methods receive the dialog itself and have empty bodies here; a subclass that
     * overrides them decides what each tap does.
     */
    public void shareToChat(DiskShareDialog shareDialog) {

    }

    public void shareToBlog(DiskShareDialog shareDialog) {

    }

    public void shareToWXChat(DiskShareDialog shareDialog) {

    }

    public void shareToWXTL(DiskShareDialog shareDialog) {

    }

    public void shareToQQ(DiskShareDialog shareDialog) {

    }

    public void controlShare(DiskShareDialog shareDialog) {

    }

    public void copyLink(DiskShareDialog shareDialog) {

    }

    public void openMore(DiskShareDialog shareDialog) {

    }

    /**
     * Builds a new list on each call, in a fixed order. Reading the metadata casts getContext() to
     * Activity, so the dialog must be created with an Activity context or a ClassCastException is
     * thrown. The wx key is trimmed before its emptiness check and the qq key is not, so a key of
     * only spaces counts as absent for wx and present for qq. For example, with both flags off and
     * neither key set, the list holds three entries: controlled share, copy link and more.
     */
    public List<Operation> getAllOperation() {
        List<Operation> operations = new ArrayList<>();
        if (ATCompileUtil.MESSAGE_CENTER_ENABLED) {
            operations.add(shareToChatOperation);
        }
        if (ATCompileUtil.MICROBLOG_ENABLED) {
            operations.add(shareToBlogOperation);
        }
        String wx = ActivityUtil.getMetaData((Activity) getContext(), "wx_key");
        if (wx != null && !TextUtils.isEmpty(wx.trim())) {
            operations.add(shareToWXChatOperation);
            operations.add(shareToWXTLOperation);
        }
        String qq = ActivityUtil.getMetaData((Activity) getContext(), "qq_key");
        if (qq != null && !TextUtils.isEmpty(qq)) {
            operations.add(shareToQQOperation);
        }

        operations.add(controlShareOperation);
        operations.add(copyLinkOperation);
        operations.add(openMoreOperation);

        return operations;
    }
}
