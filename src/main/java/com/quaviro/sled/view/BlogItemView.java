/*
 * Renders one microblog post as a vertical list item and keeps it in step with the post's data.
 * setModel is the entry point: it fills the header, text body, tag cloud, attachments, media grid
 * and the praise, forward and comment sections from a BlogModelV1, and registers the view on
 * BlogEventBus. Bus events then patch the bound model and raise refresh flags that an
 * UpdateAllDataCheck event applies, while user actions leave through OnBlogItemListener. The view
 * unregisters on detach and registers again when it becomes visible while it still holds a model.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BGLinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.animate.AnimHelper;
import com.quaviro.sled.animate.PulseAnimator;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.empty.listener.EmptyAnimatorListener;
import com.quaviro.sled.fragment.BlogForwardPraiseListFragment;
import com.quaviro.sled.fragment.BlogSecuritiesFragment;
import com.quaviro.sled.fragment.BlogSelectVisibleRangeFragment;
import com.quaviro.sled.fragment.DiskFileOpenFragment;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogPraiseModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.FileCollectionContent;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.collection.ImageCollectionContent;
import com.quaviro.sled.model.collection.VideoCollectionContent;
import com.quaviro.sled.module.IBlogItemView;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.interfaces.IBlogItemAction;
import com.google.common.eventbus.Subscribe;
import com.nineoldandroids.animation.Animator;
import com.noober.menu.FloatMenu;
import com.noober.menu.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every section is rebuilt from the bound blogModel field, and the init methods read that field
 * directly, so they must run only after setModel has stored a non-null model.
 */
public class BlogItemView extends LinearLayout implements IBlogItemView, IBlogItemAction {

    /**
     * Number of body lines shown before the text is cut off. The collapsed height is the bottom of
     * line index 5, which is the sixth line, so this value must stay in step with
     * calcCollapseViewLayout and the collapse click handler.
     */
    protected static final int MAX_CONTENT_LINE_COUNT = 6;
    /**
     * Side of each thumbnail in a multi-item media grid, 80 dp converted to pixels. It is computed
     * once when the class loads, so BaseApplication.Instance must already be set by then;
     * FitSizeImageLoadingListener also derives its limits from it.
     */
    protected static final int IMAGE_SIZE = (int) UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 80);
    protected static final int COMMENT_PADDING_TB = (int) UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 2);
    protected static final int COMMENT_PADDING_LR = (int) UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 8);
    /**
     * Listener that waits for the body's first layout when setModel ran before the text view was
     * measured. It is kept in a field so a later bind can remove it before it fires for a post
     * this view no longer shows.
     */
    protected View.OnLayoutChangeListener mOnLayoutChangeListener;
    protected ImageView userImageView;
    /**
     * Two header variants. These are used when the post has a source name and the onlyUserName
     * pair otherwise; each variant has its own indicator for an author from another enterprise.
     */
    protected TextView userNameWithProjectView, userNameWithProjectForeignCompanyIndicateView;
    protected TextView onlyUserNameView, onlyUserNameForeignCompanyIndicateView;
    protected TextView projectNameView;

    protected View contentWrapperView;
    protected BlogTextView contentView;
    protected TextView collapseView;
    /**
     * When true the body always shows in full and calcCollapseViewLayout never clips it; set it
     * through setOpenContentView before binding.
     */
    protected boolean mOpenContentView = false;

    protected View operateView;
    protected ViewGroup resLayout, mediaLayout;

    protected TextView locationView;

    protected TextView publishTimeView;

    protected View praiseLayout;
    protected TextView praiseView;

    /**
     * Dividers between the praise, forward and comment blocks; refreshExtendLayout decides their
     * visibility from the three blocks.
     */
    protected View praiseForwardSplit;
    protected View forwardCommentSplit;

    protected ViewGroup commentLayout;


    protected ViewGroup mForwardLayout;
    protected TextView mForwardView;

    /**
     * Lazily built pair from getOperatePopupWindowInfo: index 0 holds a Rect with the popup's
     * measured size, index 1 holds the PopupWindow itself.
     */
    protected Object[] operatePopupWindowInfo;
    /**
     * Praise icon and label inside the popup; both stay null until the popup is built for the
     * first time.
     */
    protected ImageView praiseImageView = null;
    protected TextView praiseTextView = null;

    /**
     * Post currently shown. It is null until setModel receives a non-null model, and every bus
     * handler compares incoming blog ids against it.
     */
    protected BlogModelV1<BlogCommentModel> blogModel;


    protected TextView visibleRangeView;


    /**
     * Receives the item's user actions. It may be null, in which case the popup buttons and the
     * delete dialog only close themselves.
     */
    protected OnBlogItemListener listener;
    private static final String TAG = "LINKBlogItemView";
    protected TagCloudView mTagCloudView;


    /**
     * Delete button; setModel shows it under the author and account rule written there, and never
     * for a deleted post.
     */
    protected View deleteView;

    /**
     * Container of the praise, forward and comment blocks; hidden when all three are empty.
     */
    protected View extendLayout;

    protected TextView userOrgView;

    protected TextView userOrgNoProjectView;


    public BlogItemView(Context context) {
        super(context);
        initialize();
    }

    public BlogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The item layout is inflated into this view before any lookup, because initViews finds
     * children by id and initListeners attaches handlers to the views it found.
     */
    protected void initialize() {
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.blog_item_view, this);

        initViews();
        initListeners();
    }

    protected void initViews() {

        ModuleApiManager.getMicroblogApi().syncBlogLabelsAfterupgrade();
        mTagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        visibleRangeView = (TextView) findViewById(R.id.visible_range_view);
        userNameWithProjectView = (TextView) findViewById(R.id.username_view);
        userNameWithProjectForeignCompanyIndicateView = (TextView) findViewById(R.id.tv_foreign_company_indicate_with_project_blog_item);
        onlyUserNameView = (TextView) findViewById(R.id.username_view_only);
        onlyUserNameForeignCompanyIndicateView = (TextView) findViewById(R.id.tv_foreign_company_indicate_blog_item);
        userImageView = (ImageView) findViewById(R.id.user_image);
        projectNameView = (TextView) findViewById(R.id.project_name_view);
        contentWrapperView = findViewById(R.id.content_wrapper_view);
        contentView = (BlogTextView) findViewById(R.id.content_view);
        collapseView = (TextView) findViewById(R.id.collapse_view);
        operateView = findViewById(R.id.operate_view);

        resLayout = (ViewGroup) findViewById(R.id.res_layout);
        mediaLayout = (ViewGroup) findViewById(R.id.media_layout);

        locationView = (TextView) findViewById(R.id.location_view);
        publishTimeView = (TextView) findViewById(R.id.publish_time_view);

        praiseLayout = findViewById(R.id.praise_layout);
        praiseView = (TextView) findViewById(R.id.praise_view);

        praiseForwardSplit = findViewById(R.id.praise_forward_split);
        forwardCommentSplit = findViewById(R.id.forward_comment_split);

        commentLayout = (ViewGroup) findViewById(R.id.comment_layout);

        mForwardLayout = (ViewGroup) findViewById(R.id.forward_layout);
        mForwardView = (TextView) findViewById(R.id.forward_view);

        deleteView = findViewById(R.id.tv_delete);

        extendLayout = findViewById(R.id.llyt_blog_extend);
        userOrgView = (TextView) findViewById(R.id.tv_user_org_name_blog_item);
        userOrgNoProjectView = (TextView) findViewById(R.id.tv_user_org_name_no_project_blog_item);
    }

    //展开全文
    boolean isExpand;

    protected void initListeners() {
        collapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips first so the branch below targets the new state. Clearing a
                // running animation makes the current height the start point instead of an end
                // value that was never reached.
                isExpand = !isExpand;
                contentWrapperView.clearAnimation();

                final int startValue = contentWrapperView.getHeight();
                int durationMillis = 350;
                final int delta;

                final Layout layout = contentView.getLayout();

                if (isExpand) {

                    // Expanding animates to the full text height. Example: a wrapper at 120 px and
                    // a text layout 300 px high give delta 180, so the height grows from 120 to
                    // 300 over 350 ms.
                    delta = layout.getHeight() - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));

                } else {

                    // Collapsing animates back to the bottom of line index 5, so six lines stay
                    // visible, the same height calcCollapseViewLayout sets for long text.
                    delta = layout.getLineBottom(5) - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));
                }

                // Each frame sets the wrapper height to start plus delta times the interpolated
                // time, which runs from 0 to 1, so the last frame lands on the target height.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                        vlp.height = (int) (startValue + delta * interpolatedTime);
                        contentWrapperView.setLayoutParams(vlp);
                    }
                };

                // The expanded flag passed out is read from the button label, which was switched
                // before the animation started; status is 0 at start, 1 at end and 2 on repeat.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        if (listener != null) {
                            listener.onExpandContentView(0, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (listener != null) {
                            listener.onExpandContentView(1, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                        if (listener != null) {
                            listener.onExpandContentView(2, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                        }
                    }
                });
                animation.setDuration(durationMillis);
                contentWrapperView.startAnimation(animation);
            }
        });

        operateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted posts offer no actions; setModel also makes the button invisible for
                // them.
                if (blogModel.isDeleted())
                    return;

                Object[] info = getOperatePopupWindowInfo();

                Rect rect = (Rect) info[0];
                PopupWindow popupWindow = (PopupWindow) info[1];
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    int[] location = new int[2];
                    operateView.getLocationOnScreen(location);
                    // Places the popup to the left of the button and centres it vertically on it.
                    // Example: a button at (600, 400) with height 40 and a 300 by 60 popup give x
                    // = 300 and y = 400 - (60 - 40) / 2 = 390.
                    int x = location[0] - rect.width();
                    int y = location[1] - (rect.height() - operateView.getHeight()) / 2;
                    popupWindow.showAtLocation(operateView, Gravity.LEFT | Gravity.TOP, x, y);
                }
            }
        });

        locationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogHelper.startLocationActivity(getContext(), blogModel);
            }
        });
    }


    /**
     * Long press spreads to every child so any part of the item triggers it, except the extend,
     * media and resource containers, whose children keep their own long-press menus and name
     * links.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);

        contentView.setOnLongClickListener(l);

        ArrayList<Integer> ignoreViewIds = new ArrayList<>();
        ignoreViewIds.add(R.id.llyt_blog_extend);
        ignoreViewIds.add(R.id.media_layout);
        ignoreViewIds.add(R.id.res_layout);
        ViewUtil.setAllChildViewListener(this, l, ignoreViewIds);
    }

    /**
     * The same spread for taps; the skipped containers keep their own handlers for praise names,
     * image browsing and attachment opening.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        contentView.setOnClickListener(l);

        ArrayList<Integer> ignoreViewIds = new ArrayList<>();
        ignoreViewIds.add(R.id.llyt_blog_extend);
        ignoreViewIds.add(R.id.media_layout);
        ignoreViewIds.add(R.id.res_layout);
        ViewUtil.setAllChildViewOnClickListener(this, l, ignoreViewIds);
    }

    /**
     * Routes a tap on the whole item by the post's action string; does nothing before a model is
     * bound.
     */
    @Override
    public void handleBlogItemClick() {
        if (blogModel == null)
            return;
        String blogAction = blogModel.getBlogAction();
        String blogId = blogModel.getBlogId();
        BlogItemUtil.handleBlogItemClick(getContext(), blogId, blogAction);
    }

    /**
     * The popup is built once and reused. It is rebuilt when TextSizeChangeUtil reports that the
     * current praise label needs a new text size, so a changed font setting reaches the popup.
     */
    protected Object[] getOperatePopupWindowInfo() {
        if (operatePopupWindowInfo == null || TextSizeChangeUtil.needChangeTextSize(praiseTextView)) {
            final View popupView = inflate(getContext(), R.layout.blog_item_operate_view, null);
            {
                TextSizeChangeUtil.changeTextSize(popupView);
            }

            final PopupWindow operatePopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a tap
            // outside the popup or the back key close it.
            operatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            operatePopupWindow.setFocusable(true);
            operatePopupWindow.setOutsideTouchable(true);
            operatePopupWindow.setAnimationStyle(R.style.PopLeft_Center);

            View praiseView = popupView.findViewById(R.id.praise_view);
            View forwardView = popupView.findViewById(R.id.forward_view);
            View commentView = popupView.findViewById(R.id.comment_view);
            View sharedView = popupView.findViewById(R.id.shared_view);

            praiseImageView = (ImageView) popupView.findViewById(R.id.img_praise);
            praiseTextView = (TextView) popupView.findViewById(R.id.tv_praise);

            praiseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button stays disabled until the click is handled, so a second tap during
                    // the one-second animation cannot send another praise.
                    v.setEnabled(false);
                    final boolean isPraised = blogModel.isPraise();
                    // Praising sets the cancel label at once and plays a pulse on the icon; only
                    // when the pulse ends does it swap the icon, close the popup, re-enable the
                    // button and notify the listener.
                    if (!isPraised){
                        praiseTextView.setText(UITools.getLocaleTextResource(R.string.cancel));
                        AnimHelper.with(new PulseAnimator()).withListener(new EmptyAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                praiseImageView.setImageResource(R.drawable.blog_icon_praise_p);
                                operatePopupWindow.dismiss();
                                v.setEnabled(true);
                                if (listener != null) {
                                    listener.onPraiseClick();
                                }
                            }
                        }).duration(1000).playOn(praiseImageView);
                    }else{
                        // Withdrawing a praise reverts icon and label immediately, with no
                        // animation, before notifying the listener.
                        praiseImageView.setImageResource(R.drawable.blog_item_operate_ic_praise);
                        praiseTextView.setText(UITools.getLocaleTextResource(R.string.praise));
                        operatePopupWindow.dismiss();
                        v.setEnabled(true);
                        if (listener != null) {
                            listener.onPraiseClick();
                            v.setEnabled(true);
                        }
                    }

                }
            });
            forwardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    operatePopupWindow.dismiss();
                    if (listener != null) {
                        listener.onForwardClick();
                    }
                }
            });
            commentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    operatePopupWindow.dismiss();
                    if (listener != null) {
                        listener.onCommentClick();
                    }
                }
            });
            sharedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    operatePopupWindow.dismiss();
                    if (listener != null) {
                        listener.onShared();
                    }
                }
            });

            // Measured with unspecified specs before it is ever shown, so the Rect holds the
            // popup's natural size, which the operate click handler needs to place it left of the
            // button.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            operatePopupWindowInfo = new Object[2];
            operatePopupWindowInfo[0] = new Rect(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
            operatePopupWindowInfo[1] = operatePopupWindow;
        }

        // The popup is shared across rebinds, so its praise icon and label are set from the
        // current model on every call, not only when the popup is built.
        if (blogModel.isPraise()) {
            praiseImageView.setImageResource(R.drawable.blog_icon_praise_p);
            praiseTextView.setText(UITools.getLocaleTextResource(R.string.cancel));
        } else {
            praiseImageView.setImageResource(R.drawable.blog_item_operate_ic_praise);
            praiseTextView.setText(UITools.getLocaleTextResource(R.string.praise));
        }

        return operatePopupWindowInfo;
    }

    protected void startBlogCardWithId(final int accountType, final String accountId) {
        BlogHelper.onClickBlogNameOrIcon(getContext(), accountType, accountId);
    }

    /**
     * Bus handler: a model published for the same blog id replaces the bound one and rebinds every
     * section. Events for other posts, with no id, or arriving before a model is bound are
     * ignored.
     */
    @Subscribe
    public void onBlogModelChange(BlogModelV1 changedBlogModel) {
        if (changedBlogModel != null && changedBlogModel.getBlogId() != null && blogModel != null &&
                changedBlogModel.getBlogId().equals(blogModel.getBlogId())) {
            setModel(changedBlogModel);
        }
    }

    /**
     * Set on detach so onVisibilityChanged knows the bus registration was dropped and has to be
     * restored.
     */
    boolean isDetachedFromWindow =  false;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Registration comes back only on the first VISIBLE change after a detach and only with a
        // bound model; without a model the next setModel registers instead.
        if (isDetachedFromWindow && visibility == VISIBLE){
            isDetachedFromWindow = false;
            if (blogModel != null) {
                BlogEventBus.getInstance().registerEventBus(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistered on every detach so a view that leaves the window stops receiving blog
        // events.
        BlogEventBus.getInstance().unregisterEventBus(this);
        isDetachedFromWindow = true;
    }

    @Override
    public void setModelByJsonString(String blogTwitterModel) {
        // Malformed JSON or a failed parse is printed, and the current binding stays as it was.
        try {
            JSONObject jsonObject = new JSONObject(blogTwitterModel);
            BlogModelV1 blogModel = BlogHelper.parseJsonToBlog(jsonObject);
            setModel(blogModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setModel(BlogModelV1<BlogCommentModel> blogModel) {
        setModel(blogModel, null);
    }

    @Override
    public BlogModelV1 getModel() {
        return blogModel;
    }

    /**
     * Binds a model and refreshes every part of the item. A null model is ignored and the previous
     * binding stays. When canOpenProfile is given, a tap on the name or avatar opens the profile
     * only if canOpenProfile returns true for the account id.
     */
    public void setModel(final BlogModelV1 blogModel, final Method.Func1<String, Boolean> canOpenProfile) {
        if (blogModel == null) {
            return;
        }

        // Each bind registers the view on the bus, which is how a reused view that was
        // unregistered on detach starts receiving updates again.
        BlogEventBus.getInstance().registerEventBus(BlogItemView.this);

        this.blogModel = blogModel;
        // 刷新字体大小
        {
            // Applies the current font size to the whole item before any text is set.
            TextSizeChangeUtil.changeTextSize(this);
        }
        userNameWithProjectView.setText(blogModel.getAccountName());
        onlyUserNameView.setText(blogModel.getAccountName());
        // Both org labels are cleared first so text from a previously bound post cannot remain
        // when this post has none.
        userOrgNoProjectView.setText(null);
        userOrgView.setText(null);

        String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        boolean isSameCompany = false;

        // Same company means the logged-in user's enterprise code equals the author's; a null
        // login code always counts as another company.
        if (eCode != null && eCode.equals(blogModel.getAccountEcode())) {
            isSameCompany = true;
        }

        String userOrgText;
        // Colleagues are labelled with their organisation name, falling back to the enterprise
        // name when that is empty; authors from elsewhere show the enterprise name and the foreign
        // indicator.
        if (isSameCompany) {
            userOrgText = blogModel.getAccountOrgName();
            if (TextUtils.isEmpty(userOrgText)) {
                userOrgText = blogModel.getAccountEnterprise();
            }
            onlyUserNameForeignCompanyIndicateView.setVisibility(View.GONE);
        } else {
            userOrgText = blogModel.getAccountEnterprise();
            onlyUserNameForeignCompanyIndicateView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(userOrgText)) {
            userOrgNoProjectView.setText(userOrgText);
            userOrgView.setText(userOrgText);
        }

        // Without a source name the plain-name row is used with the org label beside it; with one,
        // the name-with-project row, the bracketed project title and the other org label are shown
        // instead.
        if (TextUtils.isEmpty(blogModel.getSourceName())) {
            userOrgView.setVisibility(TextUtils.isEmpty(userOrgView.getText()) ? View.GONE : View.VISIBLE);
            userOrgNoProjectView.setVisibility(View.GONE);
            projectNameView.setVisibility(View.GONE);
            projectNameView.setText(null);
            ((ViewGroup) onlyUserNameView.getParent()).setVisibility(View.VISIBLE);
            userNameWithProjectView.setVisibility(View.GONE);
            userNameWithProjectForeignCompanyIndicateView.setVisibility(View.GONE);
            findViewById(R.id.project_name_parent_view).setVisibility(View.GONE);
        } else {

            userOrgView.setVisibility(View.GONE);
            userOrgNoProjectView.setVisibility(TextUtils.isEmpty(userOrgNoProjectView.getText()) ? View.GONE : View.VISIBLE);
            ((ViewGroup) onlyUserNameView.getParent()).setVisibility(View.GONE);
            userNameWithProjectView.setVisibility(View.VISIBLE);
            if (isSameCompany) {
                userNameWithProjectForeignCompanyIndicateView.setVisibility(View.GONE);
            } else {
                userNameWithProjectForeignCompanyIndicateView.setVisibility(View.VISIBLE);
            }

            projectNameView.setVisibility(View.VISIBLE);
            findViewById(R.id.project_name_parent_view).setVisibility(View.VISIBLE);
            projectNameView.setText("《" + blogModel.getSourceName() + "》");
            // The project title becomes a link, styled like the name, only when the post carries
            // action params; otherwise it is grey, transparent and disabled.
            if (!TextUtils.isEmpty(blogModel.getActionParams())) {
                projectNameView.setEnabled(true);
                projectNameView.setBackgroundResource(R.drawable.select_project_bg_blog);
                projectNameView.setTextColor(userNameWithProjectView.getTextColors());
                projectNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlogItemUtil.handleSourceNameClick(getContext(), blogModel);
                    }
                });
            } else {
                projectNameView.setBackgroundColor(Color.TRANSPARENT);
                projectNameView.setTextColor(Color.parseColor("#808080"));
                projectNameView.setEnabled(false);

            }
        }

        {
            ModuleApiManager.getContactApi().setAvatar(userImageView, CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()), blogModel.getAccountId(), blogModel.getAccountName());
        }
        if (!TextUtils.isEmpty(blogModel.getContent())) {
            contentWrapperView.setVisibility(View.VISIBLE);
        } else {
            contentWrapperView.setVisibility(View.GONE);
        }
        // Drops a layout listener left by an earlier bind, since this view may be reused for
        // another post before that listener fired.
        if (mOnLayoutChangeListener != null)
            contentView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        contentView.clear();
        contentView.setBlogText(blogModel.getContent());
        // The label resets to the expand text; calcCollapseViewLayout switches it to pack-up only
        // when a long body opens in full.
        collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));

        // Line counting needs a text layout. With none yet but a measured width,
        // calcCollapseViewLayout builds one itself; with no width either, the calculation waits
        // for the first layout change.
        Layout contentLayout = contentView.getLayout();
        if (contentLayout != null) {
            calcCollapseViewLayout();
        } else {
            // The button is hidden until the line count is known, so it does not show for short
            // texts while waiting.
            collapseView.setVisibility(View.GONE);
            if (contentView.getMeasuredWidth() > 0) {
                calcCollapseViewLayout();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself after the first layout so it fires only
                        // once, then posts the calculation to run after the current layout pass
                        // instead of inside it.
                        contentView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                        mOnLayoutChangeListener = null;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calcCollapseViewLayout();
                            }
                        }, 1l);
                    }
                };
                contentView.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }
        }

        // Disk and video links inside the body open the disk file screen through these two
        // handlers.
        contentView.setOnDiskListener(onDiskListener);
        contentView.setOnVideoListener(onVideoListener);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a canOpenProfile filter, a tap opens the author's card only when the filter
                // returns true for the account id; without a filter it always opens.
                if (canOpenProfile == null || canOpenProfile.invoke(blogModel.getAccountId())) {
                    BlogHelper.onClickBlogNameOrIcon(getContext(), blogModel.getAccountType(), blogModel.getAccountId());
                }
            }
        };
        userNameWithProjectView.setOnClickListener(clickListener);
        ((ViewGroup) onlyUserNameView.getParent()).setOnClickListener(clickListener);
        userImageView.setOnClickListener(clickListener);

        if (blogModel.getLocation() == null) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            // An error while reading the address is printed; the location row stays visible with
            // whatever text it had.
            try {
                BlogModelV1.BlogLocation location = blogModel.getLocation();
                locationView.setText(location.getAddr());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The publish time is read as epoch milliseconds.
        Date datePublishTime = new Date(blogModel.getPublishTime());
        publishTimeView.setText(DateUtil.displayTimeNew(datePublishTime));

        // The visibility range is shown only when the logged-in user is the author and the scope
        // type is anything other than 1.
        if(blogModel.getBlogScopeType() != 1 && (ModuleApiManager.getAuthApi()
                .getLoginInfo().getUserId().equals(BlogItemView.this.blogModel.getAccountId()))) {
            visibleRangeView.setVisibility(VISIBLE);
            visibleRangeView.setText(BlogSelectVisibleRangeFragment.BlogSecuritiesManagers.
                    getDisplayName2(blogModel.getBlogScopeType()));
            initVisibleRangeView(blogModel);
        }
        else
            visibleRangeView.setVisibility(GONE);

        // refreshExtendLayout runs after each of the praise, forward and comment builders; only
        // the run after initCommentLayout sees all three final visibilities, so initCommentLayout
        // must stay last.
        initTagCloudView();
        initResLayout();
        initMediaLayout();
        initPraiseLayout();
        initForwardLayout();
        initCommentLayout();

        // INVISIBLE rather than GONE keeps the button's space in the row for deleted posts.
        operateView.setVisibility(blogModel.isDeleted() ? INVISIBLE : VISIBLE);

        boolean isShowDeleteView = false;
        // Delete is offered to the author, or for account type 3 with a non-empty id when a
        // microblog account record exists for that id; a deleted post never shows it.
        isShowDeleteView = (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(blogModel.getAccountId())) ||
                (blogModel.getAccountType() == 3 && !TextUtils.isEmpty(blogModel.getAccountId())
                        && MicroblogOperateApi.getMicroblogAccountByUserId(blogModel.getAccountId()) != null);

        if (blogModel.isDeleted()) {
            isShowDeleteView = false;
        }

        deleteView.setVisibility(isShowDeleteView ? VISIBLE : GONE);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button forwards the delete to the listener; any other button
                // does nothing here.
                new CommonDialog2.Builder(getContext())
                        .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                        .setMessage(UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic))
                        .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        if (listener != null) {
                                            listener.onDeleteClick();
                                        }
                                        break;
                                }
                            }
                        }).create().show();
            }
        });
        // Without any org text both foreign indicators are hidden, overriding the choice made
        // earlier in this method.
        if(TextUtils.isEmpty(userOrgText)){
            onlyUserNameForeignCompanyIndicateView.setVisibility(GONE);
            userNameWithProjectForeignCompanyIndicateView.setVisibility(GONE);
        }
    }

    /**
     * Scope type 4 makes the range label a link to the security screen for this blog id. Any other
     * type resets colour, background and click, so a reused view keeps no link from an earlier
     * post.
     */
    private void initVisibleRangeView(final BlogModelV1 blogModel) {
        if(blogModel.getBlogScopeType() == 4) {
            visibleRangeView.setBackgroundResource(R.drawable.select_project_bg_blog);
            visibleRangeView.setTextColor(userNameWithProjectView.getTextColors());
            visibleRangeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = NormalFragmentActivity.makeIntent(getContext(), BlogSecuritiesFragment.class);
                    it.putExtra("blog_id_flag", blogModel.getBlogId());
                    getContext().startActivity(it);
                }
            });
        }
        else{
            visibleRangeView.setTextColor(publishTimeView.getTextColors());
            visibleRangeView.setBackgroundColor(Color.TRANSPARENT);
            visibleRangeView.setOnClickListener(null);
        }
    }

    /**
     * Bus handler for labels loaded for a post. Lists that are missing, belong to another blog or
     * are marked as comment labels are skipped; otherwise they are sorted, stored on the model and
     * the cloud is rebuilt.
     */
    @Subscribe
    public void initTagCloudView(final DBlogLabelModel.BlogLabelModelList labelModels) {
        if (labelModels == null || labelModels.getBlogLabelModels() == null ||
                !blogModel.getBlogId().equals(labelModels.getBlogId())) {
            return;
        } else if (labelModels.isComment()) {
            return;
        }

        Collections.sort(labelModels.getBlogLabelModels(), new Comparator<DBlogLabelModel>() {
            @Override
            public int compare(DBlogLabelModel o1, DBlogLabelModel o2) {
                // Order is ascending labelOrder, then name descending, then ascending style.
                // Example: Z with order 0, Y with order 1 and name b, X with order 1 and name a
                // sort as Z, Y, X.
                int result = o1.getLabelOrder() - o2.getLabelOrder();
                if (result == 0) {
                    result = o2.getName().compareTo(o1.getName());
                }
                if (result == 0) {
                    result = o1.getStyle() - o2.getStyle();
                }
                return result;
            }
        });

        blogModel.setLabelList(labelModels.getBlogLabelModels());
        initTagCloudView();
        // Marks the cloud for another rebuild when an UpdateAllDataCheck for this blog arrives.
        refreshTagCloudView = true;

    }

    /**
     * Without labels the normal name row stays and the cloud is hidden. With labels and no source
     * name, the cloud replaces the name row.
     */
    private void initTagCloudView() {
        if (blogModel.getLabelList() != null && blogModel.getLabelList().size() > 0) {
            mTagCloudView.setVisibility(VISIBLE);
        } else {
            findViewById(R.id.ll_blog_name_projedt_root_view).setVisibility(VISIBLE);
            mTagCloudView.setVisibility(GONE);
            return;
        }
        final List<DBlogLabelModel> tags = new ArrayList<>();
        final boolean isNoProjectName = TextUtils.isEmpty(blogModel.getSourceName());
        String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        final boolean isSameCompany = (eCode != null && eCode.equals(blogModel.getAccountEcode()));
        // Placeholder entries come first for the badge and the name. Example: an outside author
        // with no source name and two labels gives [badge, name, L1, L2]; a colleague gets [name,
        // L1, L2]. getView replaces each placeholder by its position.
        if (isNoProjectName) {
            if (!isSameCompany)
                tags.add(new DBlogLabelModel());
            findViewById(R.id.ll_blog_name_projedt_root_view).setVisibility(View.GONE);
            userOrgView.setVisibility(View.GONE);
            userOrgNoProjectView.setVisibility(View.VISIBLE);
            tags.add(new DBlogLabelModel());
        } else {
            userOrgView.setVisibility(View.VISIBLE);
            userOrgNoProjectView.setVisibility(View.GONE);
            findViewById(R.id.ll_blog_name_projedt_root_view).setVisibility(View.VISIBLE);
        }
        tags.addAll(blogModel.getLabelList());

        int hSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int wSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The name view is measured unconstrained so its height can be given to every tag, keeping
        // badge, name and labels at one line height.
        userNameWithProjectView.measure(wSpec, hSpec);
        userNameWithProjectView.setPadding(0, 0, UnitConverter.dip2px(getContext(), 3), 0);
        final int height = userNameWithProjectView.getMeasuredHeight();
        TagCloudView.TagAdapter<DBlogLabelModel> adapter = new TagCloudView.TagAdapter<DBlogLabelModel>(tags) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Position 0 is the badge only with no source name and another company; the name
                // entry is at 1 then, or at 0 for colleagues. Every other position is a real
                // label.
                if ((position == 0 && isNoProjectName && !isSameCompany)) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setPadding(0, 0, UnitConverter.dip2px(getContext(), 3), 0);
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);

                    TextView textView = new TextView(getContext());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    textView.setText(UITools.getLocaleTextResource(R.string.short_foreign_company));
                    textView.setTextColor(getContext().getResources().getColor(R.color.chatconversation_foreign_company_indicate_bg));
                    textView.setBackgroundResource(R.drawable.chatconversation_foreign_company_indicate_bg);
                    textView.setPadding(UnitConverter.dip2px(getContext(), 5), 0, UnitConverter.dip2px(getContext(), 5), 0);

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.CENTER_VERTICAL;
                    frameLayout.addView(textView, flp);

                    view = frameLayout;
                } else if (((position == 1 && isNoProjectName && !isSameCompany) || (position == 0 && isNoProjectName && isSameCompany))) {
                    TextView textView = new TextView(getContext());
                    textView.setText(userNameWithProjectView.getText());
                    textView.setTextColor(userNameWithProjectView.getTextColors());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameWithProjectView.getTextSize());
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setPadding(0, 0, UnitConverter.dip2px(getContext(), 3), 0);
                    view = textView;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the copied name delegates to the original name view, whose
                            // click opens the author's profile.
                            userNameWithProjectView.performClick();
                        }
                    });

                } else {

                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag_cloud, null);

                    TextView textView = (TextView) view.findViewById(R.id.tv_tag_cloud_name);
                    TextSizeChangeUtil.changeTextSize(textView);
                    textView.setText(getItem(position).getName());

                    int[] colors = DBlogLabelModel.getStyleColor(getItem(position).getStyle());
                    // The background is mutated before tinting so colouring one tag does not
                    // recolour others that share the drawable; colors[0] is the text colour and
                    // colors[1] the background tint.
                    StateListDrawable tagBackground = (StateListDrawable) getContext().getResources().getDrawable(R.drawable.tag_cloud_background).mutate();
                    tagBackground.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
                    textView.setTextColor(colors[0]);
                    textView.setBackground(tagBackground);

                    view.setBackgroundColor(Color.TRANSPARENT);

                    // Label texts are disabled, so the StateListDrawable draws its disabled state.
                    textView.setEnabled(false);
                }
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.height = height;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
                return view;
            }
        };

        adapter.setTags(tags);
        mTagCloudView.setAdapter(adapter);
    }

    /**
     * Decides whether the body is clipped and whether the expand button shows. A missing layout is
     * forced through onPreDraw, which builds it.
     */
    protected void calcCollapseViewLayout() {
        Layout layout = contentView.getLayout();
        int lineCount = -1;
        if (layout == null) {
            contentView.onPreDraw();
            layout = contentView.getLayout();
        }

        // When the text contains mention links, lines are counted on the plain text from
        // BlogHelper.getBlogText instead of the on-screen layout; otherwise lineCount stays -1 and
        // falls back to the layout count.
        if (!TextUtils.isEmpty(contentView.getText()) && PatternUtil.LINK_AT_PATTERN.matcher(contentView.getText()).find()) {
            String text = BlogHelper.getBlogText(blogModel.getContent());
            lineCount = contentView.getTextViewLineCount(text);
        }
        if (lineCount <= -1) {
            lineCount = layout.getLineCount();
        }

        // Full height is used when the body opens by default or has six lines or fewer. An open
        // body longer than six lines shows the pack-up button and counts as expanded.
        if (mOpenContentView || lineCount <= MAX_CONTENT_LINE_COUNT) {
            ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
            vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentWrapperView.setLayoutParams(vlp);

            if (lineCount > MAX_CONTENT_LINE_COUNT) {

                collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));
                collapseView.setVisibility(View.VISIBLE);
                isExpand = true;
            } else {
                collapseView.setVisibility(View.GONE);
                isExpand = false;
            }
        } else {

            // A closed long body is clipped to the bottom of line index 5. Example: ten lines of
            // 20 px each give a height of 120 px, six lines, with the expand button shown.
            if (lineCount > MAX_CONTENT_LINE_COUNT) {
                ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                vlp.height = layout.getLineBottom(5);
                contentWrapperView.setLayoutParams(vlp);

                collapseView.setVisibility(View.VISIBLE);
                isExpand = false;
            }
        }
    }

    /**
     * Rebuilt from scratch on each bind: the forwarded original comes first, URL and file
     * attachments follow in list order, and action items are inserted at index 0 so they end up
     * above everything.
     */
    protected void initResLayout() {
        resLayout.removeAllViews();

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = UnitConverter.dip2px(getContext(), 10);

        if (blogModel.getBaseBlog() != null) {
            BlogModelV1.BaseBlogModel baseBlogModel = blogModel.getBaseBlog();
            BlogResourceItemView resItemView = BlogResourceItemUtil.createForwardResItemView(getContext(), baseBlogModel, onDiskListener, onVideoListener);
            if (resItemView != null) {
                resLayout.addView(resItemView, llp);
            }
        }

        if (blogModel.getResourceList() != null) {
            for (BlogResourceModel resourceModel : blogModel.getResourceList()) {
                if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL) {
                    BlogResourceItemView resItemView = BlogResourceItemUtil.createUrlResItemView(getContext(), blogModel, resourceModel);
                    if (resItemView != null) {
                        resLayout.addView(resItemView, llp);
                        TextSizeChangeUtil.changeTextSize(resItemView);
                        createCollectionLongListener(resItemView, blogModel, resourceModel);
                    }
                } else if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE) {
                    BlogResourceItemView resItemView = BlogResourceItemUtil.createFileResItemView(getContext(), blogModel, resourceModel);
                    if (resItemView != null) {
                        resLayout.addView(resItemView, llp);
                        TextSizeChangeUtil.changeTextSize(resItemView);
                        createCollectionLongListener(resItemView, blogModel, resourceModel);
                    }
                } else if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION || resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION_MULTI) {
                    BlogResourceItemView resItemView = BlogResourceItemUtil.createActionResItemView(getContext(), resourceModel);
                    if (resItemView != null) {
                        TextSizeChangeUtil.changeTextSize(resItemView);
                        resLayout.addView(resItemView, 0, llp);
                    }
                }
            }
        }

        // The container is hidden when no item view was created.
        resLayout.setVisibility(resLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only image and video resources with a URL count. One item is shown large; two or more become
     * 80 dp thumbnails that share one list for the image browser.
     */
    protected void initMediaLayout() {
        mediaLayout.removeAllViews();

        if (blogModel.getResourceList() != null) {

            List<BlogResourceModel> mediaResModelList = new ArrayList<>();
            for (BlogResourceModel resourceModel : blogModel.getResourceList()) {
                if ((resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG || resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO)
                        && !TextUtils.isEmpty(resourceModel.getResourceUrl())) {
                    mediaResModelList.add(resourceModel);
                }
            }

            if (mediaResModelList.size() == 1) {
                BlogResourceModel blogResourceModel = mediaResModelList.get(0);
                if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG) {
                    handleOneImage(blogResourceModel);
                } else if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO) {
                    // A single video gets a 200 by 150 dp tile and a one-item list built inside
                    // addVideoView.
                    addVideoView(blogResourceModel, new FileModel(), null, UnitConverter.dip2px(getContext(), 200), UnitConverter.dip2px(getContext(), 150), R.drawable.blog_video_resource_deleted_large);
                }
            } else {

                // Shared list of browsable images and videos in display order. Deleted items are
                // left out, so browser indices count only live items.
                final ArrayList<FileModel> fileData = new ArrayList<>();

                for (int index = 0, len = mediaResModelList.size(); index < len; ++index) {
                    BlogResourceModel blogResourceModel = mediaResModelList.get(index);

                    final FileModel fileModel = new FileModel();
                    if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG) {
                        if (blogResourceModel.isDeleted()) {
                            addImageVideoDeleted(0, IMAGE_SIZE, IMAGE_SIZE, R.drawable.blog_image_resource_deleted_small);
                        } else {
                            ImageView imageView = BlogResourceItemUtil.createImgItem(getContext(), blogResourceModel, IMAGE_SIZE, IMAGE_SIZE);
                            if (imageView != null) {
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The index is looked up on tap, not when the view is
                                        // built, so the browser opens at this item's place in the
                                        // final list. Example: images A, deleted B and C give [A,
                                        // C], and a tap on C opens index 1.
                                        int index = fileData.indexOf(fileModel);
                                        if (index != -1) {
                                            BlogHelper.startImageBrowserActivity((Activity) getContext(), null, true, index, fileData, true);
                                        }
                                    }
                                });
                            }
                            String url = blogResourceModel.getResourceUrl();
                            fileModel.setDiskId(url);
                            fileModel.setFilePath(url);
                            fileModel.setFilename(FileUtil.getFileName(url));
                            fileModel.setExtension(FileUtil.getFileExtentions(url));
                            fileModel.setSourceType(CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()));
                            fileModel.setSourceId(blogModel.getAccountId());
                            fileModel.setSourceName(blogModel.getAccountName());
                            fileModel.setFileSize(FileUtil.resolveFileSize(blogResourceModel.getResourceSize()));
                            fileData.add(fileModel);
                            createCollectionLongListener(imageView, blogModel, blogResourceModel);
                            mediaLayout.addView(imageView);
                        }
                    } else if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO) {
                        addVideoView(blogResourceModel, fileModel, fileData, IMAGE_SIZE, IMAGE_SIZE, R.drawable.blog_video_resource_deleted_small);
                    }
                }
            }
        }

        mediaLayout.setVisibility(mediaLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A deleted video gets only the placeholder tile. Otherwise the FileModel is filled for the
     * browser, added to the given list or to a new one when null, and the tile opens the browser
     * at its index.
     */
    private void addVideoView(BlogResourceModel blogResourceModel, final FileModel fileModel, ArrayList<FileModel> fileDataList, int width, int height, int drawable) {
        if (blogResourceModel.isDeleted()) {
            addImageVideoDeleted(0, width, height, drawable);
        } else {
            fileModel.setDiskId(blogResourceModel.getResourceUrl());
            fileModel.setExtension("mp4");
            fileModel.setFileType(2);
            fileModel.setThumbPath(blogResourceModel.getResourceThumb());
            fileModel.setFileSize(FileUtil.resolveFileSize((blogResourceModel.getResourceSize())));
            fileModel.setLocatedType(4);
            final View itemView = BlogResourceItemUtil.createVideoItem(getContext(), blogResourceModel, width, height);
            if (fileDataList == null) {
                fileDataList = new ArrayList<>();
            }
            fileDataList.add(fileModel);
            final ArrayList<FileModel> finalFileDataList = fileDataList;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = finalFileDataList.indexOf(fileModel);
                    if (index != -1) {
                        BlogHelper.startImageBrowserActivity((Activity) BlogItemView.this.getContext(), null, true, index, finalFileDataList, true);
                    }
                }
            });
            mediaLayout.addView(itemView);
            createCollectionLongListener(itemView, blogModel, blogResourceModel);
        }
    }

    /**
     * Single image: a grey, centre-cropped view bounded by the BlogHelper minimum and maximum
     * sizes, loaded with a thumbnail extra and resized once the bitmap arrives.
     */
    private void handleOneImage(final BlogResourceModel blogResourceModel) {
        if (blogResourceModel == null) {
            return;
        }
        if (blogResourceModel.isDeleted()) {
            addImageVideoDeleted(0, UnitConverter.dip2px(getContext(), 200), UnitConverter.dip2px(getContext(), 150), R.drawable.blog_image_resource_deleted_large);
            return;
        }
        final ArrayList<FileModel> fileData = new ArrayList<>();
        final ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFd9d9d9);
        imageView.setMaxWidth(BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH);
        imageView.setMaxHeight(BlogHelper.BLOG_IMAGE_MAX_IMAGE_HEIGHT);
        imageView.setMinimumWidth(BlogHelper.BLOG_IMAGE_MIN_IMAGE_WIDTH);
        imageView.setMinimumHeight(BlogHelper.BLOG_IMAGE_MIN_IMAGE_HEIGHT);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mediaLayout.addView(imageView);

        final FileModel fileModel = new FileModel();

        DisplayImageOptions options = BlogHelper.createDisplayImageOptions(blogModel);
        if (options == null) {
            options = ImageLoaderExtraHelper.createDisplayImageOption(null);
        }
        final String url = blogResourceModel.getResourceUrl();
        ThumbObject thumbObject = new ThumbObject(0, 360);
        options.setExtraForDownloader(thumbObject);

        final DisplayImageOptions finalOptions = options;
        // Loads through BGImageLoader; on failure for the most recently started URI it retries
        // once with the standard ImageLoader and the same options, without the resizing listener.
        BGImageLoader.getInstance().displayImage(blogResourceModel.getResourceUrl(), imageView, options, new FitSizeImageLoadingListener(){

            String lastImageUri;
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                lastImageUri = imageUri;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (imageUri.equals(lastImageUri)){
                    ImageLoader.getInstance().displayImage(url, imageView, finalOptions);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        fileModel.setDiskId(url);
        fileModel.setFilename(FileUtil.getFileName(url));
        fileModel.setExtension(FileUtil.getFileExtentions(url));
        fileModel.setFilePath(url);

        fileModel.setSourceType(CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()));
        fileModel.setSourceId(blogModel.getAccountId());
        fileModel.setSourceName(blogModel.getAccountName());
        fileModel.setFileSize(FileUtil.resolveFileSize((blogResourceModel.getResourceSize())));
        fileData.add(fileModel);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blogResourceModel.isDeleted()) {
                    return;
                }
                // The browser opens at index 0 of a one-item list.
                BlogHelper.startImageBrowserActivity((Activity) getContext(), null, true, 0, fileData, true);
            }
        });
        createCollectionLongListener(imageView, blogModel, blogResourceModel);
    }

    /**
     * Adds the deleted-resource placeholder from BlogResourceItemUtil; nothing is added when it
     * returns null.
     */
    private void addImageVideoDeleted(int type, int width, int height, int drawable) {
        ImageView imageView = BlogResourceItemUtil.createDeletedImgOrVideoItem(getContext(), type, width, height, drawable);
        if (imageView != null) {
            mediaLayout.addView(imageView);
        }
    }

    /**
     * Set by updateTagPraiseForward; the praise section is rebuilt when UpdateAllDataCheck arrives
     * for this blog.
     */
    private boolean refreshPraise = false;

    public void refreshPraise() {
        initPraiseLayout();
    }

    /**
     * Adds a praise to the local model. Null users or users without an id are ignored, and the
     * list is created when missing.
     */
    public void addParse(DUserModel user) {
            /*安全性处理*/
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }

            /*点赞后本地的数据处理*/
        if (blogModel.getPraiseList() == null) {
            blogModel.setPraiseList(new ArrayList<BlogPraiseModel>());
        }

        boolean isAdd = true;
        //防止相同的人多次点赞添加
        for (BlogPraiseModel blogPraiseModel : blogModel.getPraiseList()) {
            // The same user is never appended twice, but the loop keeps scanning after a match.
            if (blogPraiseModel.getUserId().equals(user.getUserId())) {
                isAdd = false;
            }
        }


        // An entry is appended only while the list is below BLOG_PRAISE_PAGING_SIZE; the count
        // rises by one on every call that passes the null check.
        if (isAdd && blogModel.getPraiseList().size() < MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE) {
            BlogPraiseModel blogPraiseModel = BlogPraiseModel.loadfromUserModel(user);
            List<BlogPraiseModel> praiseModelList = blogModel.getPraiseList();
            praiseModelList.add(blogPraiseModel);
        }

        blogModel.setPraiseCount(blogModel.getPraiseCount() + 1);
    }

    /**
     * Removes every entry for the user id. The count drops by one on each call that gets past the
     * checks, whether or not an entry matched.
     */
    public void removeParise(String userId) {
        //安全性处理
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (blogModel.getPraiseList() == null || blogModel.getPraiseList().isEmpty()) {
            return;
        }
        List<BlogPraiseModel> tempPraiseList = new ArrayList<>();
        //查找需要删除的点赞数据集
        for (BlogPraiseModel blogPraiseModel : blogModel.getPraiseList()) {
            if (userId.equals(blogPraiseModel.getUserId())) {
                tempPraiseList.add(blogPraiseModel);
            }
        }
        //根据需要删除的点赞数据集来删除数据
        if (!tempPraiseList.isEmpty()) {
            blogModel.getPraiseList().removeAll(tempPraiseList);
        }

        //点赞数量做减法(布局控制)
        blogModel.setPraiseCount(blogModel.getPraiseCount() - 1);
    }

    /**
     * Builds "name1 , name2" as clickable spans, each opening that user's card. The logged-in
     * user's own entry is left out, and removed from the list, when the model is not praised, so a
     * withdrawn praise disappears at once.
     */
    protected void initPraiseLayout() {
        praiseView.setText("");
        // 刷新字体大小
        {
            TextSizeChangeUtil.changeTextSize(praiseView);
        }

        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();

        BlogPraiseModel removeItem = null;
        List<BlogPraiseModel> praiseModelList = blogModel.getPraiseList();
        if (praiseModelList != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (int index = 0; index < praiseModelList.size(); index++) {
                final BlogPraiseModel praiseModel = praiseModelList.get(index);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tag records that a name was tapped; the click listener on the same
                        // text then sees it, clears it and does not open the praise list.
                        praiseLayout.setTag("1");
                        startBlogCardWithId(0, praiseModel.getUserId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(0xFF576B95);
                    }
                };

                if (userId.equals(praiseModel.getUserId()) && !blogModel.isPraise()) {
                    removeItem = praiseModel;
                } else if (!StringUtil.isNullOrWhiteSpace(praiseModel.getUserName())) {
                    int start = ssb.length();
                    if (start > 0) {
                        ssb.append(" , ");
                        start = ssb.length();
                    }
                    ssb.append(praiseModel.getUserName());

                    ssb.setSpan(new ForegroundColorSpan(0xFF576B95), start, (start + praiseModel.getUserName().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(cs, start, start + praiseModel.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // After the last named entry, when the list is shorter than the total count,
                    // the localised "and N people" text is appended with the full count. Example:
                    // names A and B with count 5 read "A , B" followed by that text formatted with
                    // 5.
                    if (index == praiseModelList.size() - 1 &&
                            praiseModelList.size() < blogModel.getPraiseCount()) {
                        String moreStr = StringUtil.format(UITools.getLocaleTextResource(R.string.and_n_people), blogModel.getPraiseCount() + "");
                        ssb.append(moreStr);
                        break;
                    }
                }
            }
            praiseView.setText(ssb);
            praiseView.setMovementMethod(BGLinkMovementMethod.getInstance());
        }

        if (removeItem != null) {
            // Removed after the loop, since removing while iterating by index would shift the
            // remaining entries.
            praiseModelList.remove(removeItem);
        }

        praiseLayout.setVisibility(TextUtils.isEmpty(praiseView.getText()) ? GONE : VISIBLE);
        if (praiseLayout.getVisibility() == VISIBLE) {
            // Posted so it runs after layout, when getLineCount is known: multi-line text uses the
            // top icon and one line the vertically centred icon, and the visible icon is selected
            // only when the current user praised.
            praiseView.post(new Runnable() {
                @Override
                public void run() {
                    ImageView praiseIcon = (ImageView) praiseLayout.findViewById(R.id.iv_praise_blog_item_view);
                    ImageView praiseIconCenter = (ImageView) praiseLayout.findViewById(R.id.iv_praise_blog_item_view_centerVertical);
                    praiseIcon.setSelected(true);
                    if (praiseView.getLineCount() > 1) {
                        praiseIcon.setVisibility(VISIBLE);
                        praiseIconCenter.setVisibility(INVISIBLE);
                        praiseIconCenter.setSelected(false);
                        if (blogModel.isPraise()) {
                            praiseIcon.setSelected(true);
                        } else {
                            praiseIcon.setSelected(false);
                        }
                    } else {
                        praiseIcon.setVisibility(INVISIBLE);
                        praiseIconCenter.setVisibility(VISIBLE);

                        praiseIcon.setSelected(false);
                        if (blogModel.isPraise()) {
                            praiseIconCenter.setSelected(true);
                        } else {
                            praiseIconCenter.setSelected(false);
                        }
                    }
                }
            });

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (praiseLayout.getTag() != null) {
                        praiseLayout.setTag(null);
                        return;
                    }
                    // Type 2 opens the praise list with the praise count; the forward section uses
                    // type 1.
                    goBlogForwardOrPraiseListFragment(2, blogModel.getPraiseCount());
                }
            };
            praiseLayout.setOnClickListener(clickListener);
            praiseView.setOnClickListener(clickListener);
        }

        refreshExtendLayout();
    }

    private void goBlogForwardOrPraiseListFragment(int type, int number) {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogForwardPraiseListFragment.class);
        intent.putExtra("blogId", blogModel.getBlogId());
        intent.putExtra("show_type_flat", type);
        intent.putExtra("show_number_flat", number);
        intent.putExtra("show_blog_model_id_flat", blogModel.getBlogId());
        getContext().startActivity(intent);
    }

    public void refreshForward() {
        initForwardLayout();
    }

    /**
     * Same pattern as initPraiseLayout, with a full-width comma separator and no filtering of the
     * current user; tapped names set the layout tag so the list does not also open.
     */
    protected void initForwardLayout() {
        mForwardView.setText("");
        // 刷新字体大小
        {
            TextSizeChangeUtil.changeTextSize(mForwardView);
        }

        if (blogModel.getForwardList() != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            List<BlogPraiseModel> forwardList = blogModel.getForwardList();
            for (int index = 0; index < forwardList.size(); index++) {
                final BlogPraiseModel forwardModel = forwardList.get(index);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mForwardLayout.setTag("1");
                        startBlogCardWithId(0, forwardModel.getUserId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(0xFF576B95);
                    }
                };
                if (!TextUtils.isEmpty(forwardModel.getUserName())) {
                    int start = ssb.length();
                    if (start > 0) {
                        ssb.append("，");
                        start = ssb.length();
                    }
                    ssb.append(forwardModel.getUserName());

                    ssb.setSpan(new ForegroundColorSpan(0xFF576B95), start, (start + forwardModel.getUserName().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(cs, start, start + forwardModel.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (index == forwardList.size() - 1 &&
                            forwardList.size() < blogModel.getForwardCount()) {
                        String moreStr = StringUtil.format(UITools.getLocaleTextResource(R.string.and_n_people), blogModel.getForwardCount() + "");
                        ssb.append(moreStr);
                        ssb.setSpan(new ForegroundColorSpan(0xFF576B95), start, (start + moreStr.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
            mForwardView.setText(ssb);
            mForwardView.setMovementMethod(BGLinkMovementMethod.getInstance());
        }

        mForwardLayout.setVisibility(TextUtils.isEmpty(mForwardView.getText()) ? GONE : VISIBLE);
        if (mForwardLayout.getVisibility() == VISIBLE) {
            mForwardLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mForwardView.getLineCount() > 1) {
                        mForwardLayout.findViewById(R.id.iv_forward_blog_item_view).setVisibility(View.VISIBLE);
                        mForwardLayout.findViewById(R.id.iv_forward_blog_item_view_centerVertical).setVisibility(View.INVISIBLE);
                    } else {
                        mForwardLayout.findViewById(R.id.iv_forward_blog_item_view).setVisibility(View.INVISIBLE);
                        mForwardLayout.findViewById(R.id.iv_forward_blog_item_view_centerVertical).setVisibility(View.VISIBLE);
                    }
                }
            });
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mForwardLayout.getTag() != null) {
                        mForwardLayout.setTag(null);
                        return;
                    }
                    goBlogForwardOrPraiseListFragment(1, blogModel.getForwardCount());
                }
            };
            mForwardView.setOnClickListener(clickListener);
            mForwardLayout.setOnClickListener(clickListener);
        }

        refreshExtendLayout();
    }

    /**
     * Set by the comment bus handlers; UpdateAllDataCheck then rebuilds the comment section.
     */
    private boolean refreshCommentLayout = false;

    public void refreshComment() {
        initCommentLayout();
    }

    /**
     * Shows at most BLOG_COMMENT_PAGING_SIZE comments. Each row reads "name : content" or "name
     * reply target : content", with both names linking to user cards, and tapping the content or
     * row opens the blog detail.
     */
    protected void initCommentLayout() {
        commentLayout.removeAllViews();
        if (blogModel.getCommentList() != null && blogModel.getCommentList().size() > 0) {

            for (int i = 0; i < blogModel.getCommentList().size() && i < MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE; i++) {
                final BlogCommentModel commentModel = blogModel.getCommentList().get(i);

                final SpannableStringBuilder ssbName = new SpannableStringBuilder();
                SpannableStringBuilder ssbContent = new SpannableStringBuilder();
                View comm = LayoutInflater.from(getContext()).inflate(R.layout.blog_item_comment_layout, null);
                TextView tvName = (TextView) comm.findViewById(R.id.tv_name_blog_item_comment);
                // 刷新字体大小
                {
                    TextSizeChangeUtil.changeTextSize(tvName);
                }

                BlogTextView tvContent = (BlogTextView) comm.findViewById(R.id.tv_content_blog_item_comment);
                // 刷新字体大小
                {
                    TextSizeChangeUtil.changeTextSize(tvContent);
                }
                if (StringUtil.isNullOrWhiteSpace(commentModel.getUserName())
                        && !StringUtil.isNullOrWhiteSpace(commentModel.getUserName())) {
                    commentModel.setUserName(commentModel.getUserName());
                }

                if (!StringUtil.isNullOrWhiteSpace(commentModel.getUserName())) {
                    ssbName.append(commentModel.getUserName());
                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startBlogCardWithId(0, commentModel.getUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(0xFF576B95);
                        }
                    };
                    ssbName.setSpan(new ForegroundColorSpan(0xFF576B95), 0, commentModel.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.setSpan(cs, 0, commentModel.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(commentModel.getRepliedUserName())) {
                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startBlogCardWithId(0, commentModel.getRepliedUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(0xFF576B95);
                        }
                    };
                    // The reply label goes before the target name; span offsets are taken after
                    // appending it, so only the name is coloured and clickable.
                    ssbName.append(" " + UITools.getLocaleTextResource(R.string.reply_with_two_space) + " ");
                    int index = ssbName.length();
                    String text = commentModel.getRepliedUserName();
                    ssbName.append(text);
                    int length = text.length();
                    ssbName.setSpan(new ForegroundColorSpan(0xFF576B95), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.setSpan(cs, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.append(" : ");
                } else {
                    ssbName.append(" : ");
                }
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleApiManager.getMicroblogApi().startBlogDetail(getContext(), blogModel.getBlogId());
                    }
                };
                OnLongClickListener onLongClickListener = new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ModuleApiManager.getMicroblogApi().startBlogDetail(getContext(), blogModel.getBlogId());
                        return true;
                    }
                };
                tvName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBlogCardWithId(0, commentModel.getUserId());
                    }
                });
                tvName.setText(ssbName);
                tvName.setMovementMethod(BGLinkMovementMethod.getInstance());

                commentLayout.addView(comm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                {
                    // Content is formatted by the BlogTextView's own builder; ssbContent is still
                    // empty here, so only the comment text is passed.
                    SpannableStringBuilder builder = tvContent.initSpannableStringBuilder(ssbContent.toString() + commentModel.getContent());
                    tvContent.setText(builder);
                }
                tvContent.setOnClickListener(listener);
                comm.setOnClickListener(listener);

                tvContent.setOnLongClickListener(null);
                comm.setOnLongClickListener(null);
            }
        }

        // 0 is View.VISIBLE, so the section shows whenever it has at least one child.
        int visibility = 0;
        // A "show all N comments" row is added when the loaded list is shorter than the total or
        // longer than the page size; it opens the blog detail.
        if (blogModel.getCommentList() != null && (blogModel.getCommentList().size() < blogModel.getCommentCount() || blogModel.getCommentList().size() > MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE)) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(0xFF808080);
            // 刷新字体大小
            {
                TextSizeChangeUtil.changeTextSize(tv);
            }
            String str = StringUtil.format(UITools.getLocaleTextResource(R.string.show_all_comment), blogModel.getCommentCount() + "");
            tv.setText(str);

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getMicroblogApi().startBlogDetail(getContext(), blogModel.getBlogId());
                }
            });

            commentLayout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        commentLayout.setVisibility(commentLayout.getChildCount() == 0 ? GONE : visibility);

        commentLayout.requestLayout();
        commentLayout.invalidate();

        refreshExtendLayout();
    }

    /**
     * praiseForwardSplit shows when praise and forward are both visible, or when one of them is
     * and comments are too; forwardCommentSplit shows only when all three are. The whole block
     * hides when there is no praise text, no forward text and no comment row.
     */
    public void refreshExtendLayout() {
        if (praiseLayout.getVisibility() == VISIBLE && mForwardLayout.getVisibility() == VISIBLE) {
            praiseForwardSplit.setVisibility(VISIBLE);
        } else {
            praiseForwardSplit.setVisibility(GONE);
        }

        if (praiseForwardSplit.getVisibility() == GONE
                && (praiseLayout.getVisibility() == VISIBLE || mForwardLayout.getVisibility() == VISIBLE)
                && commentLayout.getVisibility() == VISIBLE) {
            praiseForwardSplit.setVisibility(VISIBLE);
        }

        if (praiseLayout.getVisibility() == VISIBLE
                && mForwardLayout.getVisibility() == VISIBLE
                && commentLayout.getVisibility() == VISIBLE) {
            forwardCommentSplit.setVisibility(VISIBLE);
        } else {
            forwardCommentSplit.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(praiseView.getText())
                && TextUtils.isEmpty(mForwardView.getText())
                && commentLayout.getChildCount() == 0) {
            extendLayout.setVisibility(View.GONE);
        } else {
            extendLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnBlogItemListener(OnBlogItemListener l) {
        listener = l;
    }

    @Override
    public BlogItemView.OnBlogItemListener getOnBlogItemListener() {
        // Never returns null: without a listener, callers get a fresh no-op listener.
        return listener == null ? new SimpleOnBlogItemListener() : listener;
    }

    /**
     * The disk link payload is JSON with diskUrl, name and size; a bad payload is printed and
     * nothing opens.
     */
    protected Method.Action2<BlogTextView, String> onDiskListener = new Method.Action2<BlogTextView, String>() {
        @Override
        public void invoke(BlogTextView view, String url) {

            try {
                JSONObject jsonObject = new JSONObject(url);
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), DiskFileOpenFragment.class);
                intent.putExtra("url", jsonObject.getString("diskUrl"));
                intent.putExtra("fileName", jsonObject.getString("name"));
                intent.putExtra("size", jsonObject.getLong("size"));
                intent.putExtra("groupId", BlogHelper.getDiskGroupId(BlogItemView.this.blogModel));
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the raw URL in the disk file screen with the blog's disk group id.
     */
    protected Method.Action2<BlogTextView, String> onAudioListener = new Method.Action2<BlogTextView, String>() {
        @Override
        public void invoke(BlogTextView view, String url) {
            Intent intent = NormalFragmentActivity.makeIntent(getContext(), DiskFileOpenFragment.class);
            intent.putExtra("url", url);
            intent.putExtra("groupId", BlogHelper.getDiskGroupId(BlogItemView.this.blogModel));
            getContext().startActivity(intent);
        }
    };

    protected Method.Action2<BlogTextView, String> onVideoListener = new Method.Action2<BlogTextView, String>() {
        @Override
        public void invoke(BlogTextView view, String url) {
            Intent intent = NormalFragmentActivity.makeIntent(getContext(), DiskFileOpenFragment.class);
            intent.putExtra("url", url);
            intent.putExtra("groupId", BlogHelper.getDiskGroupId(BlogItemView.this.blogModel));
            getContext().startActivity(intent);
        }
    };

    public boolean isOpenContentView() {
        return mOpenContentView;
    }

    /**
     * Read by calcCollapseViewLayout, so it takes effect at the next bind or layout calculation.
     */
    public void setOpenContentView(boolean openByDefault) {
        mOpenContentView = openByDefault;
    }

    // 长按资源视图时弹出收藏菜单
    protected void createCollectionLongListener(View v, final BlogModelV1 blogModel, final BlogResourceModel blogResourceModel) {
        final FloatMenu floatMenu = new FloatMenu(getContext(), v);
        List<MenuItem> itemList = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setItem(UITools.getString(R.string.blog_menu_favorite));
        itemList.add(menuItem);
        floatMenu.items(itemList);
        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                collectionBlogRes(blogModel, blogResourceModel);
            }
        });
        v.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                floatMenu.show();
                return true;
            }
        });
    }

    /**
     * Resource types 0, 1, 4 and 3 map to collection content types 3, 4, 5 and 6, each with its
     * own fields; any other type is sent with only the source fields. Each cast requires
     * getCollectionContent to return the class for the content type just set.
     */
    protected void collectionBlogRes(BlogModelV1 blogModel, BlogResourceModel blogResourceModel) {
        UnityCollectionModel collectionModel = new UnityCollectionModel();
        collectionModel.setSourceType(CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()));
        collectionModel.setSourceId(blogModel.getAccountId());
        collectionModel.setSourceName(blogModel.getAccountName());
        switch (blogResourceModel.getResourceType()) {
            case 0:
                collectionModel.setContentType(3);
                ImageCollectionContent imageCollectionContent = (ImageCollectionContent) collectionModel.getCollectionContent();
                imageCollectionContent.setDownloadUrl(blogResourceModel.getResourceUrl());
                imageCollectionContent.setSize(FileUtil.resolveFileSize((blogResourceModel.getResourceSize())));
                break;
            case 1:
                collectionModel.setContentType(4);
                VideoCollectionContent videoCollectionContent = (VideoCollectionContent) collectionModel.getCollectionContent();
                videoCollectionContent.setThumbnail(blogResourceModel.getResourceThumb());
                videoCollectionContent.setDownloadUrl(blogResourceModel.getResourceUrl());
                videoCollectionContent.setSize(FileUtil.resolveFileSize((blogResourceModel.getResourceSize())));
                break;
            case 4:
                collectionModel.setContentType(5);
                final HrefCollectionContent hrefCollectionContent = (HrefCollectionContent) collectionModel.getCollectionContent();
                hrefCollectionContent.setUrl(blogResourceModel.getResourceUrl());
                hrefCollectionContent.setBrief(blogResourceModel.getResourceDescription());
                break;
            case 3:
                collectionModel.setContentType(6);
                final FileCollectionContent fileCollectionContent = (FileCollectionContent) collectionModel.getCollectionContent();
                fileCollectionContent.setDownloadUrl(blogResourceModel.getResourceUrl());
                fileCollectionContent.setFileName(blogResourceModel.getResourceDescription());
                fileCollectionContent.setSize(FileUtil.resolveFileSize((blogResourceModel.getResourceSize())));
                break;
        }
        UamApiService.addUnityCollection(collectionModel);
    }

    /**
     * Resizes a single image after it loads. Small images are widened to the maximum width with
     * height in proportion, and very wide ones get twice the maximum width.
     */
    class FitSizeImageLoadingListener extends EmptyImageLoadingListener{

        int maxWidth = IMAGE_SIZE * 3;
        int maxHeight = (IMAGE_SIZE * 3) * 3 / 4;

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            // Multiplying before dividing keeps integer precision. Example: a w by h bitmap below
            // both limits, with h times maxW over w under maxH, ends maxW wide and h times maxW
            // over w high.
            if(loadedImage != null && loadedImage.getWidth() < BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH
                    && loadedImage.getHeight() < BlogHelper.BLOG_IMAGE_MAX_IMAGE_HEIGHT
                    && loadedImage.getHeight() * BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH / loadedImage.getWidth() < BlogHelper.BLOG_IMAGE_MAX_IMAGE_HEIGHT) {

                ViewGroup.LayoutParams vlp = view.getLayoutParams();
                vlp.width = BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH;
                vlp.height = loadedImage.getHeight() * BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH / loadedImage.getWidth();
                view.setLayoutParams(vlp);

            } else if(loadedImage != null && loadedImage.getWidth() > BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH * 2
                    && loadedImage.getHeight() * 2 * BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH / loadedImage.getWidth() < BlogHelper.BLOG_IMAGE_MAX_IMAGE_HEIGHT) {

                // Second case: wider than twice the maximum width yet flat enough that at double
                // width the height still fits. Example: width 4 maxW and height maxH give a height
                // of maxH times 2 maxW over 4 maxW, which is maxH / 2.
                ViewGroup.LayoutParams vlp = view.getLayoutParams();
                vlp.width = BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH * 2;
                vlp.height = loadedImage.getHeight() * 2 * BlogHelper.BLOG_IMAGE_MAX_IMAGE_WIDTH / loadedImage.getWidth();
                view.setLayoutParams(vlp);
            }
        }
    }

    /**
     * Both the combined count and the comment count take the event value; the comment section
     * redraws only at the next UpdateAllDataCheck.
     */
    @Subscribe
    public void updateCommentAndReplyCount(UpdateCommentAndReplyCountModel commentAndReplyCountModel) {

        if (commentAndReplyCountModel == null) {
            return;
        }
        String blogId = commentAndReplyCountModel.getBlogId();
        if (blogModel == null || TextUtils.isEmpty(blogId) || !blogId.equals(blogModel.getBlogId())){
            return;
        }

        blogModel.setCommentAndReplyCount(commentAndReplyCountModel.getCommentAndReplyCount());
        blogModel.setCommentCount(commentAndReplyCountModel.getCommentAndReplyCount());
        refreshCommentLayout = true;
    }

    /**
     * Bus event with a blog's new total of comments and replies.
     */
    public static class UpdateCommentAndReplyCountModel {
        String blogId;
        int commentAndReplyCount;

        public UpdateCommentAndReplyCountModel(String blogId, int commentAndReplyCount) {
            this.blogId = blogId;
            this.commentAndReplyCount = commentAndReplyCount;
        }

        public String getBlogId() {
            return blogId;
        }

        public int getCommentAndReplyCount() {
            return commentAndReplyCount;
        }
    }

    /**
     * Removes the reply with the given id from the loaded comments and lowers the count by one for
     * each removed entry.
     */
    @Subscribe
    public void updateDeleteReplyModel(UpdateDeleteReplyModel updateDeleteReplyModel) {
        if (updateDeleteReplyModel == null
                || updateDeleteReplyModel.getBlogId() == null
                || updateDeleteReplyModel.getCommentId() == null
                || !updateDeleteReplyModel.getBlogId().equals(blogModel.getBlogId())) {
            return;
        }
        List<BlogCommentModel> blogCommentModels = blogModel.getCommentList();
        if (blogCommentModels == null || blogCommentModels.isEmpty()) {
            return;
        }

        for (int i = 0; i < blogCommentModels.size(); i++) {
            BlogCommentModel commentModel = blogCommentModels.get(i);
            if (commentModel.getCommentId().equals(updateDeleteReplyModel.getCommentId())) {
                blogCommentModels.remove(commentModel);
                blogModel.setCommentCount(blogModel.getCommentCount() - 1);
            }
        }

        refreshCommentLayout = true;

    }

    /**
     * Bus event naming a deleted reply by comment id and blog id.
     */
    public static class UpdateDeleteReplyModel {
        String commentId;
        String blogId;

        public UpdateDeleteReplyModel(String commentId, String blogId) {
            this.commentId = commentId;
            this.blogId = blogId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getBlogId() {
            return blogId;
        }
    }

    /**
     * Deletes a comment together with its replies, found by commentId or srcCommentId, collected
     * first and removed in one call. The count drops by replyCount + 1: a count of 10 with a
     * two-reply comment deleted leaves 7.
     */
    @Subscribe
    public void updateDeleteCommentModel(UpdateDeleteCommentModel updateDeleteCommentModel) {
        if (updateDeleteCommentModel == null
                || updateDeleteCommentModel.getBlogId() == null
                || updateDeleteCommentModel.getCommentId() == null
                || !updateDeleteCommentModel.getBlogId().equals(blogModel.getBlogId())) {
            return;
        }
        List<BlogCommentModel> blogCommentModels = blogModel.getCommentList();
        if (blogCommentModels == null || blogCommentModels.isEmpty()) {
            return;
        }
        List<BlogCommentModel> willRemoveModels = new ArrayList<>();
        for (int i = 0; i < blogCommentModels.size(); i++) {
            BlogCommentModel commentModel = blogCommentModels.get(i);
            if (commentModel.getCommentId() != null && commentModel.getCommentId().equals(updateDeleteCommentModel.getCommentId()) ||
                    commentModel.getSrcCommentId() != null && commentModel.getSrcCommentId().equals(updateDeleteCommentModel.getCommentId())) {
                willRemoveModels.add(commentModel);
            }
        }
        blogCommentModels.removeAll(willRemoveModels);

        blogModel.setCommentCount(blogModel.getCommentCount() - updateDeleteCommentModel.getReplyCount() - 1);

        refreshCommentLayout = true;
    }

    /**
     * Bus event for a deleted top-level comment; replyCount is how many replies went with it.
     */
    public static class UpdateDeleteCommentModel {
        String commentId, blogId;
        int replyCount;

        public UpdateDeleteCommentModel(String commentId, String blogId, int replyCount) {
            this.commentId = commentId;
            this.blogId = blogId;
            this.replyCount = replyCount;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getBlogId() {
            return blogId;
        }

        public int getReplyCount() {
            return replyCount;
        }
    }

    /**
     * Appends the new reply to the model's comment list when one exists and flags a comment
     * refresh.
     */
    @Subscribe
    public void updateAddReplyModel(UpdateAddReplyModel updateAddReplyModel) {
        if (updateAddReplyModel == null
                || updateAddReplyModel.getBlogId() == null
                || updateAddReplyModel.getBlogCommentModel() == null
                || !updateAddReplyModel.getBlogId().equals(blogModel.getBlogId())) {
            return;
        }
        List<BlogCommentModel> blogCommentModels = blogModel.getCommentList();
        if (blogCommentModels == null ){
            blogCommentModels = new ArrayList<>();
        }
        blogCommentModels.add(updateAddReplyModel.getBlogCommentModel());
        refreshCommentLayout = true;
    }

    public static class UpdateAddReplyModel {
        String blogId;
        BlogCommentModel blogCommentModel;

        /**
         * Copies the replied-to user's name and id from commentReplyInfo onto the new comment so
         * its row shows the reply target; with null info the comment is kept as given.
         */
        public UpdateAddReplyModel(String blogId, BlogCommentModel blogCommentModel, BlogCommentModel commentReplyInfo) {
            this.blogId = blogId;
            this.blogCommentModel = blogCommentModel;
            if (commentReplyInfo != null) {
                this.blogCommentModel.setRepliedUserName(commentReplyInfo.getRepliedUserName());
                this.blogCommentModel.setRepliedUserId(commentReplyInfo.getRepliedUserId());
            }
        }

        public String getBlogId() {
            return blogId;
        }

        public BlogCommentModel getBlogCommentModel() {
            return blogCommentModel;
        }
    }

    /**
     * Appends a new top-level comment to the model's comment list when one exists and flags a
     * comment refresh.
     */
    @Subscribe
    public void updateAddCommentModel(UpdateAddCommentModel updateAddCommentModel) {
        if (updateAddCommentModel == null
                || updateAddCommentModel.getBlogId() == null
                || updateAddCommentModel.getBlogCommentModel() == null
                || !updateAddCommentModel.getBlogId().equals(blogModel.getBlogId())) {
            return;
        }
        List<BlogCommentModel> blogCommentModels = blogModel.getCommentList();
        if (blogCommentModels == null ){
            blogCommentModels = new ArrayList<>();
        }
        blogCommentModels.add(updateAddCommentModel.getBlogCommentModel());
        refreshCommentLayout = true;
    }

    /**
     * Bus event carrying a newly posted comment for a blog.
     */
    public static class UpdateAddCommentModel {
        String blogId;
        BlogCommentModel blogCommentModel;

        public UpdateAddCommentModel(String blogId, BlogCommentModel blogCommentModel) {
            this.blogId = blogId;
            this.blogCommentModel = blogCommentModel;
        }

        public String getBlogId() {
            return blogId;
        }

        public BlogCommentModel getBlogCommentModel() {
            return blogCommentModel;
        }
    }

    /**
     * Set after labels arrive on the bus; tells updateAllDataCheck to rebuild the cloud.
     */
    private boolean refreshTagCloudView = false;

    /**
     * Carries praise and forward state for one blog; updateTagPraiseForward applies the praise
     * flag, count and list.
     */
    public static class UpdateTagPraiseForwardModel {
        String blogId;
         boolean isPraise;
         int praiseCount, forwardCount;
         List<BlogPraiseModel> praiseModels, forwardModels;

        public UpdateTagPraiseForwardModel(String blogId) {
            this.blogId = blogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public void setPraise(boolean praise) {
            this.isPraise = praise;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setForwardCount(int forwardCount) {
            this.forwardCount = forwardCount;
        }

        public void setPraiseModels(List<BlogPraiseModel> praiseModels) {
            this.praiseModels = praiseModels;
        }

        public void setForwardModels(List<BlogPraiseModel> forwardModels) {
            this.forwardModels = forwardModels;
        }

        public String getBlogId() {
            return blogId;
        }

        public boolean isPraise() {
            return isPraise;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public int getForwardCount() {
            return forwardCount;
        }

        public List<BlogPraiseModel> getPraiseModels() {
            return praiseModels;
        }

        public List<BlogPraiseModel> getForwardModels() {
            return forwardModels;
        }
    }

    /**
     * Replaces the praise flag, count and list in the model; the praise section redraws at the
     * next UpdateAllDataCheck.
     */
    @Subscribe
    public void updateTagPraiseForward(UpdateTagPraiseForwardModel updateTagPraiseForward) {
        if (updateTagPraiseForward == null
                || updateTagPraiseForward.getBlogId() == null
                || !updateTagPraiseForward.getBlogId().equals(blogModel.getBlogId())) {
            return;
        }
        blogModel.setPraise(updateTagPraiseForward.isPraise);
        blogModel.setPraiseCount(updateTagPraiseForward.getPraiseCount());
        blogModel.setPraiseList(updateTagPraiseForward.getPraiseModels());
        refreshPraise = true;

    }
    /**
     * Applies the refreshes raised by earlier events for this blog, in order: tag cloud, praise,
     * comments.
     */
    @Subscribe
    public void updateAllDataCheck(UpdateAllDataCheck updateAllDataCheck){
        if (updateAllDataCheck == null
                || updateAllDataCheck.getBlogId() == null
                || !updateAllDataCheck.getBlogId().equals(blogModel.getBlogId())){
            return;
        }
        if (refreshTagCloudView){
            initTagCloudView();
        }
        if (refreshPraise){
            refreshPraise();
        }
        if (refreshCommentLayout){
            refreshComment();
        }
    }

    /**
     * Bus event asking items that show this blog to apply their pending refreshes.
     */
    public static class UpdateAllDataCheck{
        String blogId;

        public UpdateAllDataCheck(String blogId) {
            this.blogId = blogId;
        }

        public String getBlogId() {
            return blogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }
    }
    /**
     * Stores the new scope on the model's blog info. The range label shows only when the event's
     * account id is the logged-in user and the scope is not 1; it then takes the event's name and
     * the scope-4 link handling.
     */
    @Subscribe
    public void updateVisible(UpdateVisible update){
        if (update == null || update.getBlogId() == null || !update.getBlogId().equals(blogModel.getBlogId())){
            return;
        }
       int type =  update.getScopes();
        blogModel.getBlogInfo().setBlogScopeType(type);

        if(update.getAccountId() != null && update.getAccountId().equals(ModuleApiManager
                .getAuthApi().getLoginInfo().getUserId())){
            if(type == 1){
                if(visibleRangeView != null){
                    visibleRangeView.setVisibility(View.GONE);
                }
            }else{
                visibleRangeView.setVisibility(View.VISIBLE);
                initVisibleRangeView(blogModel);
                visibleRangeView.setText(update.getName());
            }
        }else{
            visibleRangeView.setVisibility(GONE);
        }

    }
    /**
     * Bus event with a blog's new visibility scope, its display name and the author account id.
     */
    public static class UpdateVisible{
        String blogId;
        int scopes;
        String name;

        String accountId;

        public UpdateVisible(String blogId, int scopes, String name, String accountId) {
            this.blogId = blogId;
            this.scopes = scopes;
            this.name = name;
            this.accountId = accountId;
        }

        public String getBlogId() {
            return blogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public int getScopes() {
            return scopes;
        }

        public void setScopes(int scopes) {
            this.scopes = scopes;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }


    /**
     * No-op listener, returned by getOnBlogItemListener when none is set and usable as a base when
     * only a few callbacks matter.
     */
    public static class SimpleOnBlogItemListener implements OnBlogItemListener{

        @Override
        public void onPraiseClick() {

        }

        @Override
        public void onForwardClick() {

        }

        @Override
        public void onCommentClick() {

        }

        @Override
        public void onReplyCommentClick(BlogCommentModel comment, View replyNumView) {

        }

        @Override
        public void onDeleteClick() {

        }

        @Override
        public void onShared() {

        }

        @Override
        public void onFavorBlog() {

        }

        @Override
        public void onFavorBlog(BlogModelV1 blogModel) {

        }

        @Override
        public void onSetEssential() {

        }

        @Override
        public void onExpandContentView(int status, boolean isExpand) {

        }

        @Override
        public void onLabelClick(DBlogLabelModel blogLabelModel) {

        }
    }

    /**
     * Callbacks for user actions on an item; onExpandContentView receives status 0, 1 or 2 for
     * animation start, end or repeat.
     */
    public interface OnBlogItemListener {
        void onPraiseClick();

        void onForwardClick();

        void onCommentClick();

        //点击回复显示回复选项
        void onReplyCommentClick(BlogCommentModel comment, View replyNumView);

        void onDeleteClick();

        void onShared();

        void onFavorBlog();

        void onFavorBlog(BlogModelV1 blogModel);

        void onSetEssential();

        void onExpandContentView(int status, boolean isExpand);

        void onLabelClick(DBlogLabelModel blogLabelModel);

    }
}
