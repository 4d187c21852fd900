/*
 * Renders one reply under a blog comment as a row: avatar, name, text with an optional tappable
 * "reply to" name, time, praise count, and a toggle for text longer than four lines. setModel
 * binds a BlogReplyModel together with its parent comment and blog, builds the text and then sizes
 * the content wrapper through calcCollapseViewLayout, either clamped to the bottom of the fourth
 * line or left to wrap. The toggle animates the wrapper height between those two sizes. Praise
 * taps update the model and icon locally before praise() sends the request off the main thread.
 * Long-press opens a copy/delete menu, and events reach an optional CommentReplyItemViewListener.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.link.business.MicroblogBusiness;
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
import com.quaviro.sled.fragment.BlogInformFragment;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nineoldandroids.animation.Animator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论回复item
 *
 */
public class CommentReplyItemView extends FrameLayout {
    /**
     * Lines visible while collapsed; the collapsed height is getLineBottom(MAX_CONTENT_LINE_COUNT
     * - 1), the bottom of line index 3, i.e. the fourth line.
     */
    protected static final int MAX_CONTENT_LINE_COUNT = 4;

    private ImageView imgPhoto;
    private TextView tvName;
    private TextView praiseNumView;
    private ImageView praiseIconView;
    private BlogTextView contentView;
    private ViewGroup contentWrapperView;
    private TextView collapseView;
    private TextView tvTime;
    private TextView tvReplyCommentView;
    private View praiseParentView;
    /**
     * When true, calcCollapseViewLayout shows the whole text even past four lines and labels the
     * toggle "pack up"; it is read only during binding, so it must be set before setModel.
     */
    private boolean mOpenContentView = false;

    /**
     * Current binding; the click handlers read these fields at click time, so they follow whatever
     * setModel bound last, and the praise handler reads mBean directly, so setModel must run
     * before any praise tap.
     */
    private BlogReplyModel mBean;
    private BlogCommentV2Model mCommentV2Model;
    private BlogModelV1 mBlogModel;

    /**
     * Toggle state: flipped on each toggle click and reset by calcCollapseViewLayout on every
     * bind.
     */
    boolean isExpand;

    /**
     * Inflating into this view must come before initViews, because findViewById only finds the
     * inflated children.
     */
    public CommentReplyItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.blog_comment_reply_item_view, this);
        initViews();

    }

    private void initViews() {
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        praiseNumView = (TextView) findViewById(R.id.praise_view);
        praiseIconView= (ImageView) findViewById(R.id.praise_icon_view);
        contentView = (BlogTextView) findViewById(R.id.tv_content);
        contentWrapperView = (ViewGroup) findViewById(R.id.content_wrapper_view);
        collapseView = (TextView) findViewById(R.id.collapse_view);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvReplyCommentView = (TextView) findViewById(R.id.tv_reply_comment_item_view);
        praiseParentView = findViewById(R.id.praise_parent_view);
        initListener();

    }

    /**
     * Runs once per view; the handlers are reused across rebinds.
     */
    private void initListener(){
        collapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so the branch below computes the target for the new
                // state.
                isExpand = !isExpand;
                // Cancelling a running height animation lets getHeight return the height it
                // reached, so a quick second tap animates back from the midpoint instead of
                // jumping.
                contentWrapperView.clearAnimation();

                final int startValue = contentWrapperView.getHeight();
                int deltaValue = 0;
                int duration = 350;

                // Uses the full text layout, not the wrapper, since the wrapper may be clipped to
                // four lines.
                Layout layout = contentView.getLayout();

                if(isExpand) {
                    // Expanding targets the full text height; e.g. seven 40px lines give a layout
                    // height of 280, and from a collapsed 160 the delta is +120.
                    deltaValue = layout.getHeight() - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));
                } else {
                    // Collapsing targets the bottom of the fourth line; with the same numbers,
                    // from 280 back to 160 the delta is -120.
                    deltaValue = layout.getLineBottom(MAX_CONTENT_LINE_COUNT - 1) - startValue;
                    collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));
                }
                final int delta = deltaValue;

                // Rewrites the wrapper's layout height on every frame; at interpolatedTime 0.5
                // with start 160 and delta 120 the height is 220, with the cast truncating
                // fractions.
                Animation animation = new Animation() {
                    @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                        vlp.height = (int)(startValue + delta * interpolatedTime);
                        contentWrapperView.setLayoutParams(vlp);
                    }
                };
                // Status 0 is start, 1 end, 2 repeat; the boolean is true when the label already
                // reads "pack up", which after the text changes above means the view is expanding.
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
                animation.setDuration(duration);
                contentWrapperView.startAnimation(animation);
            }
        });
        // Tapping the text or anywhere on the row asks the listener to reply to this reply.
        final OnClickListener onReplyCommentListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCommentItemViewListener != null)
                    mCommentItemViewListener.onReplyComment(mBean, CommentReplyItemView.this);
            }
        };
        contentView.setOnClickListener(onReplyCommentListener);
        setOnClickListener(onReplyCommentListener);
        praiseParentView.clearAnimation();
        praiseParentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise is ignored on a deleted blog.
                if(mBlogModel != null && mBlogModel.isDeleted())
                    return;
                // The disabled state blocks repeat taps while a praise pulse is still running.
                if(!praiseParentView.isEnabled())
                    return;
                // Un-praising has no animation: state, icon and count change at once, the view is
                // re-enabled, and praise() is called with the new false state, which sends
                // deleteReplyPraise.
                if(mBean.isPraise()){
                    praiseParentView.setEnabled(false);
                    mBean.setPraise(!mBean.isPraise());
                    praiseIconView.setImageResource(R.drawable.blog_detail_new_praise);
                    mBean.setPraiseCount(mBean.getPraiseCount()-1);
                    setPraiseNum(mBean);
                    praiseParentView.setEnabled(true);
                    praise(mBean.getCommentId(),mBean.isPraise());

                }else{
                    praiseParentView.setEnabled(false);
                    // The bean is captured so the pulse's end handler updates the model it started
                    // for even if setModel rebinds this view to another reply during the 500 ms
                    // pulse.
                    final BlogReplyModel bean = mBean;
                    AnimHelper
                            .with(new PulseAnimator())
                            .withListener(new EmptyAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The model only changes when the pulse ends, so the shown
                                    // count rises after the animation, not at the tap.
                                    bean.setPraise(!bean.isPraise());
                                    bean.setPraiseCount(bean.getPraiseCount()+1);
                                    // UI is touched only if the view still shows the same bean;
                                    // otherwise the new row's views are left alone, and the
                                    // request is sent either way.
                                    if (bean == mBean) {
                                        praiseIconView.setImageResource(R.drawable.blog_detail_new_praise_p);
                                        setPraiseNum(bean);
                                        praiseParentView.setEnabled(true);
                                    }
                                    praise(bean.getCommentId(),bean.isPraise());
                                }
                            })
                            .duration(500)
                            .interpolate(null)
                            .playOn(praiseIconView);

                }

            }
        });

    }

    public void setModel(final BlogReplyModel bean, BlogCommentV2Model commentV2Model, BlogModelV1 blogModel) {
        // A null bean leaves the previous binding and listeners in place.
        if (bean == null) return;
        // Clears any view animation left over from the previous row; a pulse still running
        // finishes against the bean it was started for.
        praiseParentView.clearAnimation();
        // Re-enabling is needed because a pulse from the previous row may have left the area
        // disabled, and its end handler will not re-enable it once mBean has changed.
        praiseParentView.setEnabled(true);
        mCommentV2Model = commentV2Model;
        this.mBean = bean;
        mBlogModel = blogModel;

        String name = bean.getUserName();
        bean.getUserId();
        tvName.setText(name);
        ModuleApiManager.getContactApi().setAvatar(imgPhoto, CommonStatic.accountTypeToTalkWithType(0), mBean.getUserId(), mBean.getUserName());

        SpannableStringBuilder ssbContext = setSpan();

        // Clears the previous row's reply-to span so it does not carry over when no prefix is
        // added below.
        contentView.setExtraSpans(null);
        // The prefix appears only when this reply answers another reply rather than the parent
        // comment itself; mCommentV2Model is dereferenced here, so it must be non-null whenever
        // the bean has a reply name and id.
        if(!TextUtils.isEmpty(mBean.getReplyUserName()) && mBean.getReplyCommentId() != null
                && !mBean.getReplyCommentId().equals(mCommentV2Model.getCommentId())){
            ssbContext.append(UITools.getLocaleTextResource(R.string.reply_with_two_space) + " ");
            // The span starts after the localized prefix and its trailing space; if that part is 5
            // characters, the name occupies offsets 5 to 5 + length.
            int index = ssbContext.length();
            String text = mBean.getReplyUserName();
            int length = text.length();
            ssbContext.append(text);

            List<BlogTextView.ExtraSpan> list = new ArrayList<>();
            BlogTextView.ExtraSpan extraSpan = new BlogTextView.ExtraSpan();
            extraSpan.setLength(length);
            extraSpan.setStart(index);
            extraSpan.setText(text);
            // Opaque ARGB color for the tappable reply-to name.
            extraSpan.setColor(0xFF576B95);
            extraSpan.setOnClick(new Method.Action1<View>() {
                @Override
                public void invoke(View view) {
                    //打开用户信息页面

                    BlogHelper.onClickBlogNameOrIcon(getContext(), 0, mBean.getReplyUserId());
                }
            });
            list.add(extraSpan);

            contentView.setExtraSpans(list);

            // Separator between the reply-to name and the reply's own content.
            ssbContext.append(": ");
        }
        // The builder is flattened to a String and rebuilt by initSpannableStringBuilder; the
        // ExtraSpan offsets count from the start of that string, so the prefix must stay in front
        // of the content.
        ssbContext = contentView.initSpannableStringBuilder(ssbContext.toString() + bean.getContent());
        contentView.setText(ssbContext);

        // publishTime is passed to Date(long), i.e. treated as milliseconds since the epoch.
        tvTime.setText(DateUtil.displayTimeNew(new Date(bean.getPublishTime())));

        setPraiseNum(bean);
        if(bean.isPraise()){
            praiseIconView.setImageResource(R.drawable.blog_detail_new_praise_p);
        }else{
            praiseIconView.setImageResource(R.drawable.blog_detail_new_praise);
        }

        // An empty content hides the whole wrapper, including any reply-to prefix inside it.
        if(!TextUtils.isEmpty(bean.getContent()))
            contentWrapperView.setVisibility(VISIBLE);
        else
            contentWrapperView.setVisibility(GONE);

        // The label is reset to "full text" on each bind; calcCollapseViewLayout switches it to
        // "pack up" when the view opens expanded.
        collapseView.setText(UITools.getLocaleTextResource(R.string.str_microblog_full_text_blog_item));
        final Layout contentLayout = contentView.getLayout();
        // A layout already exists, so the collapse size can be computed now.
        if(contentLayout != null)
            calcCollapseViewLayout();
        else {
            // The toggle stays hidden until the line count is known.
            collapseView.setVisibility(GONE);
            //  contentView.getLayout()为空时，等布局完成后再计算
            if (contentView.getMeasuredWidth() > 0) {
                calcCollapseViewLayout();
            }
            else {
                // On API levels before 11 no listener is added, so the toggle stays hidden and the
                // wrapper keeps whatever height params it had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    contentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // One-shot listener: removed on the first layout change so rebinding
                            // does not stack listeners.
                            contentView.removeOnLayoutChangeListener(this);
                            // Posting defers calcCollapseViewLayout, which changes layout params,
                            // until after the current layout callback returns.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    calcCollapseViewLayout();
                                }
                            }, 1);
                        }
                    });
                }
            }
        }

        // Long-press on the row or the text opens the operation menu; returning true stops a click
        // from also firing.
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommonPopupWindow(mBean);    //弹出操作菜单
                return true;
            }
        };
        setOnLongClickListener(longClickListener);
        contentView.setOnLongClickListener(longClickListener);

        // Name and avatar open the author's profile, not the reply-to user's.
        OnClickListener toBlogCardListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogHelper.onClickBlogNameOrIcon(getContext(), 0, mBean.getUserId());
            }
        };
        tvName.setOnClickListener(toBlogCardListener);
        imgPhoto.setOnClickListener(toBlogCardListener);
    }

    /**
     * 设置赞数显示
     */
    private void setPraiseNum(final BlogReplyModel bean) {
        // A count of zero or below shows the localized "praise" label instead of a number.
        if (bean.getPraiseCount() > 0) {
            praiseNumView.setText(""+bean.getPraiseCount());
        } else {
            praiseNumView.setText(UITools.getLocaleTextResource(R.string.praise));
        }
    }
    /**
     * 回复内容的前缀，当前为空
     */
    private SpannableStringBuilder setSpan(){
        // A new empty builder each call keeps the reply-to prefix from accumulating across binds.
        return new SpannableStringBuilder();
    }

    /**
     * isPraise is the new state: true posts a praise, false deletes it; the UI has already been
     * updated and is not changed back whatever the result.
     */
    private void praise(String commentid,boolean isPraise){
        Observable<DataResult2> observable;
        if(isPraise){
            observable = BlogServiceV1.Instance.postReplyPraise(commentid);
        }else{
            observable = BlogServiceV1.Instance.deleteReplyPraise(commentid);
        }
        // subscribeOn(io) runs the request off the main thread and observeOn delivers the
        // callbacks on it; every callback only logs.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DataResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onNext(DataResult2 dataResult2) {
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
     * Sizes the content wrapper from the text's line count and sets the toggle's visibility and
     * isExpand to match.
     */
    protected void calcCollapseViewLayout() {
        Layout layout = contentView.getLayout();
        if(layout == null)  {
            contentView.onPreDraw();
            layout = contentView.getLayout();
        }
        if(mOpenContentView || layout.getLineCount() <= MAX_CONTENT_LINE_COUNT) {
            //  已设置展开或内容不超过4行时，显示全部内容
            ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
            // Clears any clamped height left by a previous row or by a collapse animation.
            vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentWrapperView.setLayoutParams(vlp);
            // Opened expanded past four lines: the toggle stays visible as "pack up" so the user
            // can collapse.
            if(layout.getLineCount() > MAX_CONTENT_LINE_COUNT) {
                collapseView.setText(UITools.getLocaleTextResource(R.string.pack_up));
                collapseView.setVisibility(VISIBLE);
                isExpand  =true;
            }
            else {
                collapseView.setVisibility(GONE);
                isExpand  = false;
            }
        }
        else {
            if(layout.getLineCount() > MAX_CONTENT_LINE_COUNT) {
                ViewGroup.LayoutParams vlp = contentWrapperView.getLayoutParams();
                // Clamps the wrapper height to the bottom of the fourth line, cutting off the text
                // below it.
                vlp.height = layout.getLineBottom(MAX_CONTENT_LINE_COUNT - 1);
                contentWrapperView.setLayoutParams(vlp);
                collapseView.setVisibility(VISIBLE);
                isExpand  = false;
            }
        }
    }

    public boolean isOpenContentView() {
        return mOpenContentView;
    }

    /**
     * Affects only the next calcCollapseViewLayout, normally run by setModel.
     */
    public void setOpenContentView(boolean openContentView) {
        this.mOpenContentView = openContentView;
    }

    /**
     * Optional; every call site in this view checks it for null first.
     */
    private CommentReplyItemViewListener mCommentItemViewListener;
    public interface CommentReplyItemViewListener {
        public void onReplyComment(BlogReplyModel replyModel, View v);
        public void onPraise(BlogReplyModel model);
        /**
         * status is 0, 1 or 2 for animation start, end and repeat; isExpand is true when the
         * toggle reads "pack up".
         */
        public void onExpandContentView(int status, boolean isExpand);
        public void onDeleteComment(BlogReplyModel replyModel, View v);
    }

    /**
     * No-op implementation, so callers can subclass it and override only the callbacks they need.
     */
    public static class SampleCommentReplyItemViewListener implements CommentReplyItemViewListener{
        @Override
        public void onReplyComment(BlogReplyModel replyModel, View v) {

        }

        @Override
        public void onPraise(BlogReplyModel model) {

        }

        @Override
        public void onExpandContentView(int status, boolean isExpand) {

        }

        @Override
        public void onDeleteComment(BlogReplyModel replyModel, View v) {

        }
    }

    public CommentReplyItemViewListener getCommentItemViewListener() {
        return mCommentItemViewListener;
    }

    public void setCommentItemViewListener(CommentReplyItemViewListener commentItemViewListener) {
        this.mCommentItemViewListener = commentItemViewListener;
    }

    //显示评论弹框
    private void showCommonPopupWindow(final BlogReplyModel replyListBean) {
        // No menu for a reply on a deleted blog.
        if (mBlogModel != null && mBlogModel.isDeleted())
            return;
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow(getContext());
        ArrayList<String> opList = new ArrayList<>();

        // Copy is offered unless a build-time flag disables copying.
        if (!ATCompileUtil.ATGlobal.IS_DISABLE_COPY) {
            opList.add(UITools.getLocaleTextResource(R.string.copy));
        }
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        String userId = loginInfo.getUserId();
        // Delete is offered to the blog owner, the reply's author, or a user whose permission info
        // allows deleting blogs.
        if ((mBlogModel != null && userId.equals(mBlogModel.getAccountId())) || userId.equals(replyListBean.getUserId()) ||
                (loginInfo.getPermissionInfo() != null && loginInfo.getPermissionInfo().isDeleteBlog())) {
            opList.add(UITools.getLocaleTextResource(R.string.delete));
        }

        // The clicked index maps back into opList, and the branches match it against localized
        // labels.
        commonPopupWindow.showPopupWindow(this, null, opList.toArray(new String[opList.size()]), new CommonPopupWindow.PopupWindowItemClickListener() {
            @Override
            public void itemClick(int index) {
                String opName = opList.get(index);
                if (UITools.getLocaleTextResource(R.string.copy).equals(
                        opName)) {
                    // Copies the reply content after BlogHelper.getBlogText processing rather than
                    // the raw stored text.
                    ClipboardManagerUtil.saveToClipboardCore(getContext(),
                            BlogHelper.getBlogText(replyListBean.getContent()));
                } else if (UITools.getLocaleTextResource(R.string.delete).equals(
                        opName)) {
                    new CommonDialog2.Builder(getContext()).setTitle(UITools.getLocaleTextResource(R.string.reminder))
                            .setMessage(UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic))
                            .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View v, int which) {
                                    // Only the positive button triggers the deletion.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // The deleted id comes from mBean at confirm time; on
                                        // success the listener gets onDeleteComment so the owner
                                        // can remove this row.
                                        MicroblogBusiness.deleteComment(getContext(), mBean.getCommentId(), new Method.Action2<Boolean, String>() {
                                            @Override
                                            public void invoke(Boolean bool, String msg) {
                                                if (bool) {
                                                    if (mCommentItemViewListener != null)
                                                        mCommentItemViewListener.onDeleteComment(mBean, CommentReplyItemView.this);
                                                }
                                            }
                                        });
                                    }
                                }
                            }).create().show();
                } else if (UITools.getLocaleTextResource(R.string.share).equals(
                        opName)) {
                    BlogHelper.shareBlogToChat((BaseActivity) getContext(), mBlogModel, mCommentV2Model, replyListBean);
                } else if (UITools.getLocaleTextResource(R.string.str_microblog_transpond_with_end_spacing).equals(
                        opName)) {
                    BlogHelper.startForwardActivity((BaseActivity) getContext(), mBlogModel, mCommentV2Model, mBean, new Method.Action1<String>() {
                        @Override
                        public void invoke(String txt) {
                        }
                    });
                } else if (UITools.getLocaleTextResource(R.string.inform).equals(opName)) {
                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogInformFragment.class);
                    // The comment id is passed to the report screen under this extra key.
                    intent.putExtra("comment_id_id_flag", mBean.getCommentId());
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
