/*
 * Renders one comment row under a microblog post: the avatar, the author name (or a tag cloud that
 * carries the name), the comment text collapsed to four lines with an animated expand toggle, a
 * praise button, a preview of nested replies and optionally the source post. setModel binds a
 * BlogCommentV2Model and its owning post, rebuilds the sub-views and replaces click and long-click
 * handlers, so a reused row shows only the newly bound comment. Praise taps update the model and
 * UI at once, then send the change through BlogServiceV1 on an IO thread. The row subscribes to
 * BlogEventBus when bound and unsubscribes on detach, so praise, label and reply changes made on
 * other screens reach it through the two @Subscribe methods. Host code learns about replies,
 * deletions, expansion and praise through CommentItemViewListener.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BGLinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.animate.AnimHelper;
import com.quaviro.sled.animate.PulseAnimator;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.empty.listener.EmptyAnimatorListener;
import com.quaviro.sled.fragment.BlogCommentDetailedFragment;
import com.quaviro.sled.fragment.BlogInformFragment;
import com.quaviro.sled.fragment.SettingBlogLabelFragment;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogPraiseModel;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.google.common.eventbus.Subscribe;
import com.nineoldandroids.animation.Animator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentItemView extends FrameLayout{
     /**
      * Collapse threshold in lines. calcCollapseViewLayout clips the wrapper at the bottom of line
      * index MAX_CONTENT_LINE_COUNT - 1, and the collapse click handler uses the literal index 3
      * for the same line.
      */
     protected static final int MAX_CONTENT_LINE_COUNT = 4;

     private ImageView photoView;
     private TextView nameView, timeView;
     private BlogTextView contentView;
     private LinearLayout praiseParentView,commentLayout;
     private ImageView praiseIconView;
     /**
      * The comment currently bound. Praise, the action menu, detail navigation and event filtering
      * all read this field, and it changes whenever setModel is called on a reused row.
      */
     private BlogCommentV2Model commentModel;
     private CommentItemViewListener mCommentItemViewListener;
     protected TextView collapseView;
     protected View contentWrapperView;
     private TextView praiseView;
     private TagCloudView mTagCloudView;
     private View separatorLineView;

     private View mSrcBlogView;
     private BlogTextView mSrcBlogTextView;
     /**
      * Owning post, which may be null. When it reports isDeleted, the praise button and the
      * long-press menu do nothing. It is also passed into the detail, forward and share screens.
      */
     private BlogModelV1<BlogCommentV2Model> blogModel;

    private boolean mOpenContentView = false;//为true时内容始终完整展示，不折叠

    public boolean isShowCommentLayout() {
        return isShowCommentLayout;
    }

    /**
     * Read by initCommentLayout on every bind, so set it before setModel or refreshCommentLayout
     * for the reply preview to follow it.
     */
    public void setShowCommentLayout(boolean showCommentLayout) {
        isShowCommentLayout = showCommentLayout;
    }

    private boolean isShowCommentLayout = true;

    public CommentItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.blog_detail_comment_item_view, this);
        photoView = (ImageView) findViewById(R.id.img_photo);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        nameView = (TextView) findViewById(R.id.tv_name);
        praiseView = (TextView) findViewById(R.id.praise_view);
        praiseIconView = (ImageView) findViewById(R.id.praise_icon_view);
        praiseParentView = (LinearLayout) findViewById(R.id.praise_parent_view);
        collapseView = (TextView) findViewById(R.id.collapse_view);
        contentWrapperView = findViewById(R.id.content_wrapper_view);
        contentView = (BlogTextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        mTagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view_blog_detail_comment_item);
        separatorLineView = findViewById(R.id.separator_line_blog_detail_comment_item);

        // Placeholders of a single space fill the text views until setModel binds real data.
        photoView.setBackgroundColor(0);
        nameView.setText(" ");
        contentView.setText(" ");
        timeView.setText(" ");

        mSrcBlogView = findViewById(R.id.ll_src_blog_root_view);
        mSrcBlogTextView = (BlogTextView) findViewById(R.id.tv_src_blog_text_blog_detail_comment);

        // Listeners are wired once here. setModel later installs its own row and content click
        // handlers, and because a View keeps one click listener, the later handler replaces the
        // row click set in initListener.
        initListener();
    }

    public void setSeparatorLineVisibility(int visibility){
        separatorLineView.setVisibility(visibility);
    }

    /**
     * Shared between the collapse toggle and calcCollapseViewLayout. True means the wrapper is, or
     * is animating to, full text height; false means it is clipped to four lines.
     */
    boolean isExpand;
    private void initListener(){
        collapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so the branch below computes the target for the new
                // state.
                isExpand =! isExpand;
                contentWrapperView.clearAnimation();
                // The animation starts from the wrapper's current height. A tap during a running
                // animation (stopped by clearAnimation above) therefore continues from wherever
                // the height was left.
                final int startValue = contentWrapperView.getHeight();
                int desDelta ;
                final int durationMillis = 350;

                Layout layout = contentView.getLayout();
                // Expanding targets the full text layout height; collapsing targets the bottom of
                // line index 3, the fourth line, matching MAX_CONTENT_LINE_COUNT. Example: a
                // wrapper at 80 px with a 200 px layout gives a delta of 120, so at an
                // interpolated time of 0.5 the height is 140.
                if(isExpand){
                    desDelta = layout.getHeight() - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));
                }else{
                    desDelta = layout.getLineBottom(3) - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));
                }

                final int i = desDelta;
                // Each frame rewrites the wrapper's layout height as start plus delta scaled by
                // the interpolated time, which resizes the row as the text is revealed or clipped.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                        vlp.height = (int)(startValue + i * interpolatedTime);
                        contentWrapperView.setLayoutParams(vlp);
                    }

                };

                // Status codes are 0 for start, 1 for end and 2 for repeat. The expand flag is
                // read from the collapse label, which was already switched above, so it reports
                // the state being animated towards.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(mCommentItemViewListener != null)
                            mCommentItemViewListener.onExpandContentView(0, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(mCommentItemViewListener != null)
                            mCommentItemViewListener.onExpandContentView(1, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if(mCommentItemViewListener != null)
                            mCommentItemViewListener.onExpandContentView(2, UITools.getLocaleTextResource(R.string.pack_up).equals(collapseView.getText()));
                    }
                });
                animation.setDuration(durationMillis);
                contentWrapperView.startAnimation(animation);
            }
        });

        // Tapping anywhere on the row asks the host to reply to the bound comment, passing the row
        // itself as the view.
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mCommentItemViewListener != null)
                    mCommentItemViewListener.onReplyComment(commentModel, CommentItemView.this);
            }
        });

        // The dedicated reply button passes itself as the view instead of the row.
        findViewById(R.id.tv_reply_comment_item_view).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mCommentItemViewListener != null)
                    mCommentItemViewListener.onReplyComment(commentModel, v);
            }
        });

        praiseParentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise is frozen on a deleted post.
                if(blogModel != null && blogModel.isDeleted())
                    return;

                // The button is disabled while a praise pulse runs, so this check drops repeated
                // taps until the animation ends.
                boolean check = praiseParentView.isEnabled();
                if(!check)
                    return;

                // Already praised: the undo is applied locally at once. The count drops by one,
                // the current user is removed from the praiser list and the flag is cleared. The
                // listener is then told, and the delete request goes out with the flipped flag,
                // which is now false.
                boolean isCheck = commentModel.isPraise();
                if(isCheck){
                    praiseParentView.setEnabled(false);
                    praiseIconView.setImageResource(R.drawable.blog_detail_new_praise);
                    commentModel.setPraiseCount(commentModel.getPraiseCount() - 1);
                    initPraiseCount(commentModel);
                    commentModel.removePraise(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    commentModel.setPraise(!commentModel.isPraise());
                    if (mCommentItemViewListener != null)
                        mCommentItemViewListener.onPraise(commentModel);
                    praiseParentView.setEnabled(true);
                    praise(commentModel.getCommentId(), commentModel.isPraise());
                }else{
                    // Not yet praised: the button stays disabled for the 700 ms pulse, and all
                    // model changes happen in onAnimationEnd. The model is captured in
                    // praisedModel because the row can be rebound during the pulse.
                    praiseParentView.setEnabled(false);
                    final BlogCommentV2Model praisedModel = commentModel;
                    AnimHelper.with(new PulseAnimator())
                            .withListener(new EmptyAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    praisedModel.setPraise(!praisedModel.isPraise());
                                    praisedModel.setPraiseCount(praisedModel.getPraiseCount() + 1);
                                    // The icon, count and enabled state are touched only if this
                                    // row still shows the same comment. If the row was rebound,
                                    // setModel has already re-enabled the button and drawn the new
                                    // comment, while the praise is still recorded on the old model
                                    // and sent.
                                    if (praisedModel == commentModel) {
                                        praiseIconView.setImageResource(R.drawable.blog_detail_new_praise_p);
                                        initPraiseCount(praisedModel);
                                        praiseParentView.setEnabled(true);
                                    }
                                    // The current user is added to the praiser list only when a
                                    // listener is set; the server request below is sent either
                                    // way.
                                    if (mCommentItemViewListener != null){
                                        BlogPraiseModel praiseModel = new BlogPraiseModel();
                                        praiseModel.setUserName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
                                        praiseModel.setUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                                        praisedModel.addPraise(praiseModel);
                                        mCommentItemViewListener.onPraise(praisedModel);
                                    }
                                    praise(praisedModel.getCommentId(), praisedModel.isPraise());
                                }
                            }).duration(700).interpolate(null).playOn(praiseIconView);

                }
            }
        });
        // Name and avatar both open the author's card.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startBlogCard(commentModel.getUserId());
            }
        };
        nameView.setOnClickListener(clickListener);
        photoView.setOnClickListener(clickListener);
    }

    /**
     * Delivered through BlogEventBus when a comment changes elsewhere, such as on the comment
     * detail screen. Every registered row receives it, so the id check keeps only the row showing
     * that comment.
     */
    @Subscribe
    public void LinkageWithCommentDetailed(BlogCommentV2Model comment){
        if(comment != null && commentModel != null && comment.getCommentId().equals(commentModel.getCommentId())) {
            commentModel.setPraise(comment.isPraise());
            initPraiseDrawable(comment.isPraise());
            commentModel.setPraiseCount(comment.getPraiseCount());
            initPraiseCount(comment);
            commentModel.setLabelList(comment.getLabelList());
            initTagCloudView(comment.getLabelList());
            // The reply counts are compared before setReplyCount below, so the listener receives
            // both the old and the new value, for example 2 and 3 after one reply was added.
            if(commentModel.getReplyCount() != comment.getReplyCount()) {
                if (mCommentItemViewListener != null)
                    mCommentItemViewListener.onCommentReplyCountChange(commentModel.getCommentId(), commentModel.getReplyCount(), comment.getReplyCount());
            }
            commentModel.setReplyCount(comment.getReplyCount());
            commentModel.setReplyList(comment.getReplyList());
            // Rebuilds the reply preview from the incoming comment's reply list.
            initCommentLayout(comment);
        }
    }

    public void setModel(BlogCommentV2Model model,BlogModelV1 bmodel){
        setModel(model, bmodel, false);
    }

    /**
     * isShowBlogView adds a preview of the post the comment belongs to.
     */
    public void setModel(final BlogCommentV2Model model,BlogModelV1 bmodel, boolean isShowBlogView){
        // A null model returns before anything changes, leaving the previous binding on screen.
        if(model == null)
            return;
        // Registration happens on every bind. onDetachedFromWindow removes it and
        // onVisibilityChanged restores it.
        BlogEventBus.getInstance().registerEventBus(this);
        // The row may be reused, so leftover view animation and a disabled praise button from
        // the last model are reset; a pulse still running finishes against the comment it was
        // started for.
        praiseParentView.clearAnimation();
        praiseParentView.setEnabled(true);
        commentModel=model;
        this.blogModel = bmodel;
        ModuleApiManager.getContactApi().setAvatar(photoView, CommonStatic.accountTypeToTalkWithType(0), model.getUserId(), model.getUserName());
        String name = model.getUserName();
        model.getUserId();
        nameView.setText(name);

        // ssb begins as the empty builder from setSpan and receives the processed comment text
        // from a separate BlogTextView that is never shown. Its plain string becomes the text
        // offered by the Copy menu entry.
        SpannableStringBuilder ssb =   setSpan();
        BlogTextView blogTextView = new BlogTextView(getContext());
        blogTextView.setHasTopic(false);
        blogTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        ssb.append(blogTextView.initSpannableStringBuilder(model.getContent()));
        contentView.setHasTopic(false);
        contentView.setBlogText(model.getContent());
        // getPublishTime is treated as epoch milliseconds for java.util.Date.
        timeView.setText(DateUtil.displayTimeNew(new Date(model.getPublishTime())));
        initPraiseCount(model);
        boolean isCheck = model.isPraise();
        initPraiseDrawable(isCheck);
        initTagCloudView(model.getLabelList());
        // Empty content hides the text wrapper.
        if(!TextUtils.isEmpty(model.getContent()))
            contentWrapperView.setVisibility(View.VISIBLE);
        else
            contentWrapperView.setVisibility(View.GONE);
        // The label is reset to the full-text wording for a reused row. calcCollapseViewLayout
        // switches it to the pack-up wording when mOpenContentView shows a long text in full.
        collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));
        // Line counts need a Layout, which exists only once the text view has been laid out. With
        // a layout or a known width, the collapse state is computed now. Otherwise the toggle
        // stays hidden and, from Honeycomb on, a one-shot layout listener removes itself and posts
        // the calculation 1 ms later so it runs after the current layout pass. Below Honeycomb
        // nothing computes it here.
        Layout contentLayout = contentView.getLayout();
        if (contentLayout != null)
            calcCollapseViewLayout();
        else {
            collapseView.setVisibility(View.GONE);
            if (contentView.getMeasuredWidth() > 0)
                calcCollapseViewLayout();
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                contentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        contentView.removeOnLayoutChangeListener(this);
                        CommentItemView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calcCollapseViewLayout();
                            }
                        }, 1L);
                    }
                });
            }
        }
        OnClickListener replyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hot comments open the comment detail screen instead of the reply flow. The cast
                // below requires the view's context to be an Activity.
                if(model.isHotComment()){
                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogCommentDetailedFragment.class);
                    intent.putExtra("intent_finish_with_admin",true);
                    intent.putExtra("intent_blog_model", blogModel);
                    intent.putExtra("intent_comment_id", model.getCommentId());
                    getContext().startActivity(intent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
                    return;
                }
                if (mCommentItemViewListener != null)
                    mCommentItemViewListener.onReplyComment(model, CommentItemView.this);
            }
        };
        // Replaces the row click listener installed in initListener and adds the hot-comment
        // branch.
        setOnClickListener(replyListener);
        // Captured once here, so the Copy entry uses the text from this bind.
        final String content = ssb.toString();
        contentView.setOnClickListener(replyListener);

        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommonPopupWindow(model, content);
                return true;
            }
        };
        // Both the content and the whole row open the same action menu on long press.
        contentView.setOnLongClickListener(longClickListener);
        setOnLongClickListener(longClickListener);
        // initCommentLayout hides the preview when isShowCommentLayout is false.
        initCommentLayout(model);

        if(isShowBlogView){
            mSrcBlogView.setVisibility(VISIBLE);
            if(model == null || model.getBlogInfo() == null){
                mSrcBlogView.setVisibility(GONE);
            } else {
                final BlogModelV1.BaseBlogModel baseBlogModel = model.getBlogInfo();
                // The source post text goes through the same span processing as comment text.
                mSrcBlogTextView.setText(mSrcBlogTextView.initSpannableStringBuilder(baseBlogModel.getContent()));
                mSrcBlogView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleApiManager.getMicroblogApi().startBlogDetail(getContext(), baseBlogModel.getBlogId());
                    }
                });
                // The text view consumes its own taps, so it forwards them to the container, which
                // opens the post.
                mSrcBlogTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSrcBlogView.performClick();
                    }
                });
            }
        }else{
            mSrcBlogView.setVisibility(GONE);
        }
    }

    private void initPraiseDrawable(boolean isPraise){
        if(isPraise)
            praiseIconView.setImageResource(R.drawable.blog_detail_new_praise_p);
        else
            praiseIconView.setImageResource(R.drawable.blog_detail_new_praise);
    }

    /**
     * A positive count is shown as a number, for example 3 as "3"; zero or less shows the
     * localized praise label instead.
     */
    private void initPraiseCount(BlogCommentV2Model model){
        if(model.getPraiseCount() > 0)
            praiseView.setText(model.getPraiseCount() + "");
        else
            praiseView.setText(UITools.getLocaleTextResource(R.string.praise));
    }

    /**
     * With labels, the name view is hidden and re-created as the first cell of the tag cloud so
     * the name and tags wrap together. Without labels, the cloud is hidden and the plain name view
     * returns.
     */
    private void initTagCloudView(final ArrayList<DBlogLabelModel> labelList){
        if(labelList != null && !labelList.isEmpty()){
            mTagCloudView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);


            // Measuring with UNSPECIFIED specs gives the name's natural height, which is then
            // applied to every cell so tags line up with the name.
            final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            nameView.measure(w, h);
            nameView.setPadding(0, 0, UnitConverter.dip2px(getContext(), 3), 0);//每个view间隙是3dp;
            final int height = nameView.getMeasuredHeight();

            TagCloudView.TagAdapter<DBlogLabelModel> tagAdapter = new TagCloudView.TagAdapter<DBlogLabelModel>(commentModel.getLabelList()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    // Position 0 is a copy of the name view's text, colours and size. Its clicks
                    // are forwarded to nameView so it still opens the author's card.
                    if(position == 0){
                        TextView textView = new TextView(getContext());
                        textView.setText(nameView.getText());
                        textView.setTextColor(nameView.getTextColors());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameView.getTextSize());
                        textView.setBackgroundColor(0);
                        textView.setPadding(0, 0, UnitConverter.dip2px(getContext(), 3), 0);
                        view = textView;
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nameView.performClick();
                            }
                        });
                    }else{
                        // Labels are shifted by one because position 0 holds the name. With two
                        // labels, getCount returns 3, and positions 1 and 2 map to labelList
                        // entries 0 and 1.
                        DBlogLabelModel bean = labelList.get(position - 1);
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag_cloud, null);
                        TextView textView = (TextView) view.findViewById(R.id.tv_tag_cloud_name);
                        TextSizeChangeUtil.changeTextSize(textView);
                        textView.setText(bean.getName());
                        int[] colors = DBlogLabelModel.getStyleColor(bean.getStyle());

                        final StateListDrawable drawable1 = (StateListDrawable) getContext().getResources().getDrawable(R.drawable.tag_cloud_background).mutate();
                        // colors[1] tints the tag background and colors[0] colours the text; the
                        // drawable is mutated so each tag keeps its own tint.
                        drawable1.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
                        textView.setTextColor(colors[0]);
                        textView.setBackground(drawable1);
                        view.setBackgroundColor(0);
                        // Disabling the text view makes its state-list background and text draw
                        // from the disabled state.
                        textView.setEnabled(false);
                    }
                    final MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.height = height;
                    lp.width = LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(lp);
                    return view;
                }

                @Override
                public int getCount() {
                    return labelList.size() + 1;
                }
            };
            tagAdapter.setTags(labelList);
            mTagCloudView.setAdapter(tagAdapter);
        }else{
            mTagCloudView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The commentModel parameter shadows the field, so every action works on the comment captured
     * by the long-click listener at bind time.
     */
    private void showCommonPopupWindow(final BlogCommentV2Model commentModel, final String content) {
        if(blogModel != null && blogModel.isDeleted())
            return;

        CommonPopupWindow commonPopupWindow=new CommonPopupWindow(getContext());
        final ArrayList<String> opList = new ArrayList<>();
        // The option list changes with build flags and permissions, so a chosen action is matched
        // later by its text, not by position.
        if (!ATCompileUtil.ATGlobal.IS_DISABLE_COPY)
            opList.add(UITools.getLocaleTextResource(R.string.copy));
        opList.add(UITools.getLocaleTextResource(R.string.str_microblog_transpond_with_end_spacing));
        opList.add(UITools.getLocaleTextResource(R.string.share));
        opList.add(UITools.getLocaleTextResource(R.string.inform));
        LoginInfo loginInfo =  ModuleApiManager.getAuthApi().getLoginInfo();
        String userId = loginInfo.getUserId();
        // Delete appears for the post's owner, for the comment's author, or for a user whose
        // permission info allows deleting posts.
        if ((blogModel != null && userId.equals(blogModel.getAccountId()) || userId.equals(commentModel.getUserId())) ||
                loginInfo.getPermissionInfo() != null && loginInfo.getPermissionInfo().isDeleteBlog())
            opList.add(UITools.getLocaleTextResource(R.string.delete));

        // Label editing is offered only with the label permission.
        if(loginInfo.getPermissionInfo() != null && loginInfo.getPermissionInfo().isSetBlogLabel()){
            opList.add(UITools.getLocaleTextResource(R.string.set_label));
        }
        commonPopupWindow.showPopupWindow(this, null, opList.toArray(new String[opList.size()]), new CommonPopupWindow.PopupWindowItemClickListener() {
            @Override
            public void itemClick(int index) {
                // index refers to opList because the popup shows the same strings in the same
                // order.
                String opName = opList.get(index);
                if(UITools.getLocaleTextResource(R.string.copy).equals(opName)){
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(BlogHelper.getBlogText(content));
                    Toast.makeText(getContext(), R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
                }else if(UITools.getLocaleTextResource(R.string.delete).equals(opName)){
                    new CommonDialog2.Builder(getContext())
                            .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                            .setMessage(UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic))
                            .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view, int which) {
                                    // Only the positive button triggers the deletion.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            MicroblogBusiness.deleteComment(getContext(), commentModel.getCommentId(), new Method.Action2<Boolean, String>() {
                                                @Override
                                                public void invoke(Boolean aBoolean, String s) {
                                                    // After a successful delete, an
                                                    // UpdateDeleteCommentModel event carries the comment
                                                    // id, post id and reply count to other subscribers.
                                                    // The host is then told so it can drop the row.
                                                    if (aBoolean) {
                                                        BlogEventBus.getInstance().getEventBus().post(new BlogItemView.UpdateDeleteCommentModel(commentModel.getCommentId(), blogModel.getBlogId(), commentModel.getReplyCount()));
                                                        if (mCommentItemViewListener != null)
                                                            mCommentItemViewListener.onDeleteComment(commentModel, CommentItemView.this);
                                                    }
                                                }
                                            });
                                            break;
                                    }
                                }
                            })
                            .create().show();
                }else if(UITools.getLocaleTextResource(R.string.set_label).equals(opName)){
                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), SettingBlogLabelFragment.class);
                    // The comment id travels under the blog-id key with the comment flag set.
                    // onItemLabelChange matches the resulting event the same way, by isComment and
                    // getBlogId against the comment id.
                    intent.putExtra("blog_id_flag", commentModel.getCommentId());
                    intent.putExtra("is_comment_flag", true);
                    if(commentModel.getLabelList() != null && commentModel.getLabelList().size() > 0)
                        intent.putParcelableArrayListExtra("blog_labels_flag", commentModel.getLabelList());
                    getContext().startActivity(intent);

                }else if(UITools.getLocaleTextResource(R.string.inform).equals(opName)){
                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogInformFragment.class);
                    intent.putExtra("comment_id_id_flag", commentModel.getCommentId());
                    getContext().startActivity(intent);
                }else if(UITools.getLocaleTextResource(R.string.str_microblog_transpond_with_end_spacing).equals(opName)){
                    // The forward flow gets a callback that ignores its result.
                    BlogHelper.startForwardActivity((BaseActivity) getContext(), blogModel, commentModel, null, new Method.Action1<String>() {
                        @Override public void invoke(String p) {
                        }
                    });
                }else if(UITools.getLocaleTextResource(R.string.share).equals(opName)){
                    BlogHelper.shareBlogToChat((BaseActivity) getContext(), blogModel, commentModel);
                }
            }
        });
    }

    public void startBlogCard(String id) {
        BlogHelper.onClickBlogNameOrIcon(getContext(), 0, id);
    }

    /**
     * Returns a fresh empty builder on each call, which setModel fills.
     */
    private SpannableStringBuilder setSpan(){
          final SpannableStringBuilder ssb = new SpannableStringBuilder();

          return ssb;
    }

    public CommentItemViewListener getCommentItemViewListener() {
        return mCommentItemViewListener;
    }

    /**
     * Every callback site checks for null, so a null listener simply turns the callbacks off.
     */
    public void setCommentItemViewListener(CommentItemViewListener commentItemViewListener) {
        mCommentItemViewListener = commentItemViewListener;
    }

    /**
     * 计算展开全文TextView是否显示，显示的话，需要知道宽度用于布局时设定【包装内容】的View高度等
     */
    protected void calcCollapseViewLayout() {
        Layout layout = contentView.getLayout();
        if (layout == null) {
            // Without a layout, onPreDraw on the text view is used to get one built before line
            // counts are read.
            contentView.onPreDraw();
            layout = contentView.getLayout();
        }
        // mOpenContentView forces the full height. A text longer than four lines still shows the
        // toggle, labelled pack up with isExpand true, so the user can collapse it.
        if (mOpenContentView || layout.getLineCount() <= MAX_CONTENT_LINE_COUNT) {
            ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
            vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentWrapperView.setLayoutParams(vlp);

            if (layout.getLineCount() > MAX_CONTENT_LINE_COUNT) {
                collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));
                collapseView.setVisibility(View.VISIBLE);
                isExpand = true;
            }else{
                collapseView.setVisibility(View.GONE);
                isExpand = false;
            }

        }else {
            if (layout.getLineCount() > MAX_CONTENT_LINE_COUNT) {
                ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                // Otherwise the wrapper is clipped at the bottom of the fourth line. For a
                // six-line text with line bottoms of 20, 40, 60 and 80 px, the height becomes 80
                // and the toggle appears.
                vlp.height = layout.getLineBottom(MAX_CONTENT_LINE_COUNT - 1);
                contentWrapperView.setLayoutParams(vlp);
                collapseView.setVisibility(View.VISIBLE);
                isExpand = false;
            }
        }
    }

    /**
     * No-op implementation, so hosts can override only the callbacks they need.
     */
    public static class SampleCommentItemViewListener implements CommentItemViewListener{

        @Override
        public void onReplyComment(BlogCommentV2Model commentModel, View commentItemView) {

        }

        @Override
        public void onDeleteComment(BlogCommentV2Model commentModel, View commentItemView) {

        }

        @Override
        public void onExpandContentView(int status, boolean expand) {

        }

        @Override
        public void onPraise(BlogCommentV2Model commentModel) {

        }

        @Override
        public void onCommentReplyCountChange(String commentId, int oldReplyCount, int newReplyCount) {

        }
    }

    /**
     * Callbacks the host implements. onExpandContentView receives 0, 1 or 2 for animation start,
     * end and repeat.
     */
    public interface CommentItemViewListener {
        void onReplyComment(BlogCommentV2Model commentModel, View commentItemView);
        void onDeleteComment(BlogCommentV2Model commentModel, View commentItemView);
        void onExpandContentView(int status, boolean expand);

        void onPraise(BlogCommentV2Model commentModel);
        void onCommentReplyCountChange(String commentId, int oldReplyCount, int newReplyCount);
    }

    /**
     * Rebuilds the reply preview for a changed comment while honouring isShowCommentLayout.
     */
    public void refreshCommentLayout(BlogCommentV2Model model){
        if(isShowCommentLayout){
            initCommentLayout(model);
        }else{
            notCommentLayout();
        }
    }
    /**
     * Hides the preview along with the reply button and the dot beside it.
     */
    private void notCommentLayout(){
        commentLayout.setVisibility(GONE);
        findViewById(R.id.tv_reply_comment_item_view).setVisibility(GONE);
        findViewById(R.id.dot_comment_reply).setVisibility(GONE);
    }

    private void initCommentLayout(BlogCommentV2Model model){
        if(!isShowCommentLayout){
            notCommentLayout();
            return;
        }
        // Cleared first so a reused row or a repeated sync does not stack previews.
        commentLayout.removeAllViews();
        // Requires a positive reply count and a non-null reply list for the loop below.
        if(model != null && model.getReplyCount() > 0 && model.getReplyList() != null){
           commentLayout.setVisibility(View.VISIBLE);
            List<BlogReplyModel> replyList = model.getReplyList();
            // At most MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE replies are rendered, even if
            // more are loaded.
            for (int i = 0; i < replyList.size()  && i< MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE; i++){
                View commentRootView  = LayoutInflater.from(getContext()).inflate(R.layout.blog_item_comment_layout,null);
                TextView tvName = (TextView) commentRootView.findViewById(R.id.tv_name_blog_item_comment);
                final BlogTextView tvContent = (BlogTextView) commentRootView.findViewById(R.id.tv_content_blog_item_comment);
                // This local commentModel shadows the field; the field is reached as
                // this.commentModel below.
                final BlogReplyModel commentModel = replyList.get(i);
                SpannableStringBuilder ssbName = new SpannableStringBuilder();
                SpannableStringBuilder ssbContent = tvContent.getSsb();
                if(StringUtil.isNullOrWhiteSpace(commentModel.getUserName()) && !StringUtil.isNullOrWhiteSpace(commentModel.getUserName())){
                    commentModel.setUserName(commentModel.getUserName());
                }
                // The author name becomes a clickable span that opens that user's card. Its
                // underline is removed, and a fixed colour is applied both as a foreground span
                // and in updateDrawState.
                if(!StringUtil.isNullOrWhiteSpace(commentModel.getUserName())){
                    ssbName.append(commentModel.getUserName());
                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            BlogHelper.onClickBlogNameOrIcon(getContext(), 0, commentModel.getUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(0xff576b95);
                        }
                    };
                    ssbName.setSpan(new ForegroundColorSpan(0xff576b95), 0,
                            commentModel.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.setSpan(cs, 0,
                            commentModel.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A reply to another reply, whose target id differs from the top comment's id,
                // shows the author, the localized reply word and the target, then " : ". A reply
                // to the comment itself shows only the author and " : ".
                if(!TextUtils.isEmpty(commentModel.getReplyUserName()) && commentModel.getReplyCommentId() != null && !commentModel.getReplyCommentId().equals(this.commentModel.getCommentId())){
                    ssbName.append(" "+UITools.getLocaleTextResource(R.string.reply_with_two_space)+" ");
                    // index is taken after the separator is appended, so the spans cover only the
                    // target name. If ssbName holds 10 characters, a three-letter target is
                    // spanned from 10 to 13.
                    final int index = ssbName.length();
                    String text = commentModel.getReplyUserName();
                    final int length = text.length();
                    ssbName.append(text);

                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            BlogHelper.onClickBlogNameOrIcon(getContext(), 0, commentModel.getReplyUserId());
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(0xff576b95);
                        }
                    };
                    ssbName.setSpan(new ForegroundColorSpan(0xff576b95), index,
                            index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.setSpan(cs, index,
                            index + length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbName.append(" : ");
                }else{
                    ssbName.append(" : ");
                }
                TextSizeChangeUtil.changeTextSize(tvName);
                tvName.setText(ssbName);
                // The link movement method lets the clickable spans receive taps.
                tvName.setMovementMethod(BGLinkMovementMethod.getInstance());
                commentLayout.addView(commentRootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // The text already in the content view's builder is prefixed to the reply text
                // before span processing.
                SpannableStringBuilder ssbContent1 = tvContent.initSpannableStringBuilder(ssbContent.toString() + commentModel.getContent());
                TextSizeChangeUtil.changeTextSize(tvContent);
                tvContent.setText(ssbContent1);


                tvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBlogCommentDetail();
                    }
                });
                // The preview container's click is reassigned on each pass, and every pass opens
                // the same detail screen.
                commentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvContent.performClick();
                    }
                });

                tvContent.setOnLongClickListener(null);
                tvName.setOnLongClickListener(null);
                commentLayout.setOnLongClickListener(null);
            }
            // A show-all footer appears when fewer replies were loaded than the count, or when the
            // count exceeds the page size. With a count of 5 and 3 replies loaded, the footer
            // appears with 5 filled into the localized template, and a tap opens the detail
            // screen.
            if(model.getReplyList().size() < model.getReplyCount() || model.getReplyCount() > MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE){
                TextView tv = new TextView(getContext());
                tv.setTextColor(0xff000000);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(0xff808080);
                TextSizeChangeUtil.changeTextSize(tv);
                String str = StringUtil.format(UITools.getLocaleTextResource(R.string.show_all_reply), model.getReplyCount()+"");
                tv.setText(str);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBlogCommentDetail();
                    }
                });
                commentLayout.addView(tv);
            }
            commentLayout.setVisibility(commentLayout.getChildCount() == 0 ? GONE : VISIBLE);

        }else{
           commentLayout.setVisibility(GONE);
        }

    }

    /**
     * 跳转评论内容详情
     */
    private void startBlogCommentDetail() {
        // Opens the comment detail screen for the bound comment, passing the post, the comment id
        // and its reply count. The Activity cast below requires an Activity context.
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogCommentDetailedFragment.class);
        intent.putExtra("intent_blog_model",blogModel);
        intent.putExtra("intent_comment_id",commentModel.getCommentId());
        intent.putExtra("intent_comment_reply_num",commentModel.getReplyCount());
        intent.putExtra("intent_finish_with_admin", true);
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.push_up_in,R.anim.abc_fade_out);
    }



    /**
     * isCheck is the new praise state: true posts a praise, false deletes it. Both callers pass
     * the flag after flipping the model.
     */
    private void praise(String commentId, boolean isCheck) {
        Observable<DataResult2> observable = null;
        if(isCheck){
            observable = BlogServiceV1.Instance.postCommentPraise(commentId);
        } else {
            observable = BlogServiceV1.Instance.deleteCommentPraise(commentId);
        }
        // The request runs on an IO thread and its results arrive on the main thread, where every
        // callback only writes a debug log. The local change made before the call stays as it is.
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DataResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onNext(DataResult2 aLong) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }
                });
    }

    /**
     * Applies label edits published for comments; events for posts or for other comments are
     * ignored.
     */
    @Subscribe
    public void onItemLabelChange(DBlogLabelModel.BlogLabelModelList blogLabelModelList){
        if(blogLabelModelList == null || !blogLabelModelList.isComment())
            return;
        if(!blogLabelModelList.getBlogId().equals(commentModel.getCommentId()))
            return;
        commentModel.setLabelList(blogLabelModelList.getBlogLabelModels());
        initTagCloudView(blogLabelModelList.getBlogLabelModels());
    }

    /**
     * After a detach, the row re-subscribes the next time it becomes visible, provided a post or
     * comment was bound.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(isDetachedFromWindow && visibility == VISIBLE){
            isDetachedFromWindow = false;
            if(blogModel != null || commentModel != null)
                BlogEventBus.getInstance().registerEventBus(this);
        }
    }

    /**
     * Set on detach and cleared when onVisibilityChanged re-registers the row.
     */
    boolean isDetachedFromWindow = false;
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetachedFromWindow = true;
        BlogEventBus.getInstance().unregisterEventBus(this);
    }

    /**
     * Read only in calcCollapseViewLayout, so set it before setModel for it to affect that bind.
     */
    public void setOpenContentView(boolean isOpen) {
        mOpenContentView = isOpen;
    }
}
