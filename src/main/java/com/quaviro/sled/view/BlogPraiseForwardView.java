/*
 * Shows who praised and who forwarded a blog or comment, as comma-separated clickable user names.
 * refrehsView stores the lists, counts, id and type in fields, then initPraiseLayout and
 * initForwardLayout build spannable text from those fields. Each row is shown only if its text
 * ends up non-empty, and updateSeparatorView decides the separators and the visibility of the
 * whole view. Tapping a name opens that user's card, and tapping elsewhere on a row opens the full
 * praise or forward list. setCommentDetailedFragment must be called before refrehsView for it to
 * affect the white separator.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BGLinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.BlogForwardPraiseListFragment;
import com.quaviro.sled.model.BlogPraiseModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class BlogPraiseForwardView extends LinearLayout{

    public BlogPraiseForwardView(Context context) {
        this(context, null);
    }

    public BlogPraiseForwardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private ViewGroup rootView ;
    private ViewGroup praiseLayout, forwardLayout;
    private TextView praiseView,forwardView;
    private View praiseForwardSplit;
    private View forwardCommentSplit;
    private View greySeparatorView;
    private View whiteSeparatorView;//为了在帖子评论详情界面，这里添加一个白色分割界面挡住灰色分割线的一部分

    private void initLayout(Context context) {
        // With a null parent the XML root's layout attributes are dropped, so addView at the end
        // of this method supplies match-parent width and wrap-content height explicitly.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.blog_praise_forward_view_layout,null);

        praiseLayout = (ViewGroup) rootView.findViewById(R.id.praise_layout);
        forwardLayout = (ViewGroup) rootView.findViewById(R.id.forward_layout);

        praiseView = (TextView) rootView.findViewById(R.id.praise_view);
        forwardView = (TextView) rootView.findViewById(R.id.forward_view);
        praiseForwardSplit = rootView.findViewById(R.id.praise_forward_split);
        forwardCommentSplit = rootView.findViewById(R.id.forward_comment_split);
        greySeparatorView = rootView.findViewById(R.id.tv_grey_separator_blog_praise_forward);
        whiteSeparatorView = rootView.findViewById(R.id.tv_white_separator_blog_praise_forward);
        this.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * These fields are written by refrehsView and read later, both by the init methods and at
     * click time, so a later refresh changes what an earlier-built listener opens.
     */
    private int mType, mForwardCount, mPraiseCount;
    private String mId;
    private boolean mIsPraise;
    private List<BlogPraiseModel> mPraiseModels, mForwardModels;
    /**
     * @param type 博客或者评论
     * @param modelId 博客id或者评论id
     * @param praiseUsers 点赞用户
     * @param praiseUserCount 点赞用户个数
     * @param forwardUsers 转发用户
     * @param forwardCount 转发数
     * @param showSeparatorView 是否显示分割线隔离上一个view
     */
    public void refrehsView(boolean isPraise, int type, String modelId, List<BlogPraiseModel> praiseUsers,
                            int praiseUserCount, List<BlogPraiseModel> forwardUsers, int forwardCount, boolean showSeparatorView){

        // Hiding both separators here keeps them hidden even on paths that later make the whole
        // view visible again.
        if (!showSeparatorView) {
            whiteSeparatorView.setVisibility(GONE);
            greySeparatorView.setVisibility(GONE);
        }

        mPraiseModels = praiseUsers;
        mForwardModels = forwardUsers;
        mForwardCount = forwardCount;
        mPraiseCount = praiseUserCount;
        mIsPraise = isPraise;
        mId = modelId;
        mType = type;

        // Clearing both texts first makes the empty-text checks in the init methods reflect this
        // call only, not the previous binding.
        praiseView.setText("");
        forwardView.setText("");

        //无点赞、转发
        if ((praiseUsers == null || praiseUsers.isEmpty()) && (forwardUsers == null || forwardUsers.isEmpty())) {
            praiseLayout.setVisibility(GONE);
            praiseForwardSplit.setVisibility(GONE);
            forwardLayout.setVisibility(GONE);
            forwardView.setVisibility(GONE);
            forwardCommentSplit.setVisibility(GONE);
            // With both lists empty, visibility depends only on the flag: true leaves the view
            // showing just its separators, false hides the whole view.
            updateSeparatorView(showSeparatorView);
            return;
        }

        if (praiseUsers != null && !praiseUsers.isEmpty()){//点赞
            initPraiseLayout();
        } else {
            praiseLayout.setVisibility(GONE);
            praiseForwardSplit.setVisibility(GONE);
        }

        if (forwardUsers != null && !forwardUsers.isEmpty()){//转发
            initForwardLayout();
        } else {
            forwardLayout.setVisibility(GONE);
            forwardView.setVisibility(GONE);
            forwardCommentSplit.setVisibility(GONE);
        }

        // A visible row forces the whole view visible even when showSeparatorView is false.
        // updateSeparatorView(false) first sets it GONE, and the next line overrides that, while
        // the separators stay hidden.
        if (forwardLayout.getVisibility() == View.VISIBLE || praiseLayout.getVisibility() == View.VISIBLE) {
            updateSeparatorView(showSeparatorView);
            setVisibility(View.VISIBLE);
        } else {
            updateSeparatorView(showSeparatorView);
        }
    }

    /**
     * The grey separator is shown whenever separators are requested, and the white one only
     * outside comment-detail mode. A false flag hides the entire view, which the caller may
     * override afterwards.
     */
    private void updateSeparatorView(boolean showSeparatorView) {
        if (showSeparatorView) {
            if (isCommentDetailedFragment) {
                whiteSeparatorView.setVisibility(GONE);
            } else {
                whiteSeparatorView.setVisibility(VISIBLE);
            }
            greySeparatorView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private boolean isCommentDetailedFragment = false;
    public boolean isCommentDetailedFragment() {
        return isCommentDetailedFragment;
    }

    public void setCommentDetailedFragment(boolean commentDetailedFragment) {
        isCommentDetailedFragment = commentDetailedFragment;
    }

    protected void initPraiseLayout(){
        praiseView.setText("");
        TextSizeChangeUtil.changeTextSize(praiseView);
        // The logged-in user's id is used below to leave the viewer's own name out when mIsPraise
        // is false.
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
        List<BlogPraiseModel> datas = mPraiseModels;
        BlogPraiseModel removeItem = null;//需从点赞列表中移除的本用户
        if (datas != null){
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // At most BLOG_PRAISE_PAGING_SIZE entries are examined, and entries skipped for a
            // blank name or for being the viewer still count toward that cap.
            for (int i = 0; i < datas.size() && i < MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE; i++) {
                BlogPraiseModel praiseModel = datas.get(i);

                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tag marks this tap as a name tap, so the row click listener drops
                        // the click and clears the tag instead of opening the full list.
                        praiseLayout.setTag("1");
                        startBlogCardWithId(0, praiseModel.getUserId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(0XFF576B95);
                    }
                };

                //当前未点赞时，从显示点赞名中移除自己
                if (userId.equals(praiseModel.getUserId()) && !mIsPraise) {
                    // Only the last matching entry is remembered. It is removed after the loop,
                    // which avoids changing indices mid-iteration; because datas is the caller's
                    // list, the caller sees the removal too.
                    removeItem = praiseModel;
                    continue;
                }

                if(!StringUtil.isNullOrWhiteSpace(praiseModel.getUserName())) {
                    if(ssb.length() > 0)
                        ssb.append(" , ");
                    // index is the start offset of the name about to be appended. With "A" already
                    // present, appending " , B" puts B at offset 4, so both spans cover 4 to 5.
                    int index = ssb.length();
                    ssb.append(praiseModel.getUserName());
                    ssb.setSpan(new ForegroundColorSpan(0XFF576B95), index, index + praiseModel.getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(cs, index, index + praiseModel.getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The "and n people" suffix uses the full mPraiseCount and is added when the list
            // holds fewer entries than the count or more than the page cap. Unlike in the forward
            // row, this suffix gets no colour span.
            if (datas.size() < mPraiseCount || datas.size() > MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE) {
                String moreStr = StringUtil.format(UITools.getLocaleTextResource(R.string.and_n_people), "" + mPraiseCount);
                ssb.append(moreStr);
            }
            praiseView.setText(ssb);
            // A link movement method is needed for the ClickableSpans to receive taps at all.
            praiseView.setMovementMethod(BGLinkMovementMethod.getInstance());
        }
        if (removeItem != null) {
            datas.remove(removeItem);
        }
        // The row's visibility follows the built text. For example, if the only entry is the
        // viewer, mIsPraise is false and the count does not exceed the list size, the text is
        // empty and the row is hidden.
        praiseLayout.setVisibility(TextUtils.isEmpty(praiseView.getText()) ? View.GONE : View.VISIBLE);
        praiseForwardSplit.setVisibility(praiseLayout.getVisibility());

        if (praiseLayout.getVisibility() == View.VISIBLE) {
            // Posting defers the work until after the current layout pass; the icon's selected
            // state mirrors mIsPraise.
            praiseView.post(new Runnable() {
                @Override
                public void run() {
                    ImageView praiseImgView = (ImageView) praiseLayout.findViewById(R.id.iv_praise_blog_item_view);
                    if (praiseView.getLineCount() > 1) {
                        praiseImgView.setVisibility(View.VISIBLE);
                    } else {
                        praiseImgView.setVisibility(View.VISIBLE);
                    }
                    //点赞图标选中状态
                    if (mIsPraise) {
                        praiseImgView.setSelected(true);
                    } else {
                        praiseImgView.setSelected(false);
                    }
                }
            });

            //查看点赞列表
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = praiseLayout.getTag();
                    if (tag != null) {
                        praiseLayout.setTag(null);
                        return;
                    }
                    // Type 2 asks the list screen for praises and type 1 for forwards, sent with
                    // the total count.
                    goBlogForwardOrPraiseListFragment(2, mPraiseCount);
                }
            };
            praiseLayout.setOnClickListener(clickListener);
            praiseView.setOnClickListener(clickListener);
        }


    }

    protected void initForwardLayout() {
        forwardView.setText("");
        // The view is made visible again because an earlier refresh with no forwards may have set
        // it GONE.
        forwardView.setVisibility(View.VISIBLE);
        TextSizeChangeUtil.changeTextSize(forwardView);
        List<BlogPraiseModel> datas = mForwardModels;
        if (datas != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int index = 0;
            for (int i = 0; i < datas.size() && i < MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE; i++) {
                BlogPraiseModel forwardModel = datas.get(i);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        forwardLayout.setTag("1");
                        startBlogCardWithId(0, forwardModel.getUserId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(0XFF576B95);
                    }
                };

                if(!TextUtils.isEmpty(forwardModel.getUserName())) {
                    if(ssb.length() > 0)
                        ssb.append(" , ");
                    index = ssb.length();
                    ssb.append(forwardModel.getUserName());
                    ssb.setSpan(new ForegroundColorSpan(0XFF576B95), index, index + forwardModel.getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ssb.setSpan(cs, index, index + forwardModel.getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The suffix is appended when fewer entries are loaded than mForwardCount, or more
            // than BLOG_FORWARD_PAGING_SIZE, and it is coloured to match the names.
            if (datas.size() < mForwardCount || datas.size() > MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE) {
                String moreStr = StringUtil.format(UITools.getLocaleTextResource(R.string.and_n_people), "" + mForwardCount);
                int moreIndex = ssb.length();
                ssb.append(moreStr);
                ssb.setSpan(new ForegroundColorSpan(0XFF576B95), moreIndex, moreIndex + moreStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            forwardView.setText(ssb);
            forwardView.setMovementMethod(BGLinkMovementMethod.getInstance());
        }
        forwardLayout.setVisibility(TextUtils.isEmpty(forwardView.getText()) ? View.GONE : View.VISIBLE);
        forwardCommentSplit.setVisibility(forwardLayout.getVisibility());

        if (forwardLayout.getVisibility() == View.VISIBLE) {//转发内容超过一行与不满一行时显示不同位置的图标
            // The line count is only valid after layout. Multi-line text uses the top icon and
            // single-line text the centred one; INVISIBLE keeps the unused icon's space.
            forwardLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (forwardView.getLineCount() > 1) {
                        forwardLayout.findViewById(R.id.iv_forward_blog_item_view).setVisibility(View.VISIBLE);
                        forwardLayout.findViewById(R.id.iv_forward_blog_item_view_centerVertical).setVisibility(View.INVISIBLE);
                    } else {
                        forwardLayout.findViewById(R.id.iv_forward_blog_item_view).setVisibility(View.INVISIBLE);
                        forwardLayout.findViewById(R.id.iv_forward_blog_item_view_centerVertical).setVisibility(View.VISIBLE);
                    }
                }
            });


            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = forwardLayout.getTag();
                    if (tag != null) {
                        forwardLayout.setTag(null);
                        return;
                    }
                    goBlogForwardOrPraiseListFragment(1, mForwardCount);
                }
            };
            forwardView.setOnClickListener(clickListener);
            forwardLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Both rows' name spans pass type 0; subclasses can override this to change what a name tap
     * opens.
     */
    protected void startBlogCardWithId(int type, String id) {
        BlogHelper.onClickBlogNameOrIcon(getContext(), type, id);
    }

    /**
     * mId is sent under two keys, and mType tells the list screen whether the id names a blog or a
     * comment.
     */
    private void goBlogForwardOrPraiseListFragment (int type, int num){
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogForwardPraiseListFragment.class);
        intent.putExtra("blogId", mId);
        intent.putExtra("show_type_flat", type);
        intent.putExtra("show_number_flat", num);
        intent.putExtra("show_blog_model_id_flat", mId);
        intent.putExtra("blog_or_comment_type_flat", mType);
        getContext().startActivity(intent);
    }
}
