/*
 * Renders one pinned blog entry as a compact card. setModel takes a BlogModelV1 and picks either
 * the pin image or the text flag from the entry's level. It then sizes the card from the user's
 * text-size multiple and fills the author header, the content text and at most one resource
 * preview, in that order. The content goes into a four-line view or a one-line view, depending on
 * whether the entry carries a forwarded blog or resources. SetContentRunnable applies the text
 * again on a later UI-thread turn so line counts can be read. By default, taps on the card, the
 * content and the resource preview go to BlogItemUtil.handleBlogItemClick with the model's id and
 * action, and do nothing until a model is set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.interfaces.IBlogItemAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogTopItemView extends LinearLayout implements View.OnClickListener, IBlogItemAction {
    private static final String TAG = "BlogTopItemView";
    protected ImageView userImageView;
    protected TextView userNameView;
    /**
     * Shown only for level-1 entries; topFlagView takes its place for every other level.
     */
    private ImageView blogSetTopImageView; // 置顶标记
    private BlogTextView contentView;
    private BlogTextView oneLineContentView; // 一行显示内容（有资源时）
    protected TextView onlyUserNameView;
    protected TextView projectNameView;
    private TextView topFlagView;
    private LinearLayout resLayout;
    /**
     * Null until setModel runs; onClick, handleBlogItemClick and both runnables check it before
     * use.
     */
    protected BlogModelV1<BlogCommentModel> blogModel;
    /**
     * Stored by setOnBlogItemListener; getOnBlogItemListener substitutes a new
     * SimpleOnBlogItemListener while this is null.
     */
    protected BlogItemView.OnBlogItemListener listener;
    /**
     * A single reused instance, so initContent can remove a pending post of it from the target
     * view before posting it again.
     */
    private SetContentRunnable setContentRunnable = new SetContentRunnable();
    /**
     * Reused instance that FixContentHeightRunnable posts again with a smaller line count.
     */
    private FixContentHeightRunnable fixContentHeightRunnable = new FixContentHeightRunnable();

    public BlogTopItemView(Context context) {
        super(context);
        initViews();
    }

    public BlogTopItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlogTopItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlogTopItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Called by every constructor. Inflates the layout into this view, caches the children and
     * makes this view the click handler for both content views and, through ViewUtil, for the
     * child views, with no ids excluded.
     */
    private void initViews() {
        inflate(getContext(), R.layout.blog_top_item_view_layout, this);

        onlyUserNameView = (TextView) findViewById(R.id.username_view_only);
        userNameView = (TextView) findViewById(R.id.username_view);
        projectNameView = (TextView) findViewById(R.id.project_name_view);
        userImageView = (ImageView) findViewById(R.id.user_image);
        contentView = (BlogTextView) findViewById(R.id.blog_top_item_view_content);
        topFlagView = (TextView) findViewById(R.id.tv_top_flag);
        resLayout = (LinearLayout) findViewById(R.id.blog_top_res_layout);
        oneLineContentView = (BlogTextView) findViewById(R.id.blog_top_item_view_content_one_lines);
        blogSetTopImageView = (ImageView) findViewById(R.id.iv_blog_set_top);

        contentView.setOnClickListener(BlogTopItemView.this);
        oneLineContentView.setOnClickListener(BlogTopItemView.this);
        ArrayList<Integer> ignoreViewIds = new ArrayList<Integer>();
        ViewUtil.setAllChildViewOnClickListener(this, this, ignoreViewIds);
    }

    @Override
    public void onClick(View view) {
        if (blogModel != null) {
            BlogItemUtil.handleBlogItemClick(getContext(), blogModel.getBlogId(), blogModel.getBlogAction());
        }
    }

    /**
     * Does the same as onClick, for callers that trigger the item action without a View.
     */
    @Override
    public void handleBlogItemClick() {
        if (blogModel != null) {
            BlogItemUtil.handleBlogItemClick(getContext(), blogModel.getBlogId(), blogModel.getBlogAction());
        }
    }

    /**
     * Applies one long-click listener to this view, both content views, the resource container
     * and, via ViewUtil, the child views, so a long press on any of them reaches the same handler.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        contentView.setOnLongClickListener(listener);
        oneLineContentView.setOnLongClickListener(listener);
        resLayout.setOnLongClickListener(listener);
        ArrayList<Integer> ignoreViewIds = new ArrayList<Integer>();
        ViewUtil.setAllChildViewListener(this, listener, ignoreViewIds);
    }

    /**
     * Replaces the default routing set in initViews: the given listener goes to this view, both
     * content views and the children through ViewUtil.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        contentView.setOnClickListener(listener);
        oneLineContentView.setOnClickListener(listener);
        ArrayList<Integer> ignoreViewIds = new ArrayList<Integer>();
        ViewUtil.setAllChildViewOnClickListener(this, listener, ignoreViewIds);
    }

    @Override
    public BlogModelV1 getModel() {
        return blogModel;
    }

    /**
     * Requires a non-null model, since its level and resources are read directly. The card's
     * layout params are set before the header, content and resources are filled, and the hasRes
     * value computed here decides both which content view is used and whether a preview is built.
     */
    @Override
    public void setModel(BlogModelV1<BlogCommentModel> model) {
        this.blogModel = model;
        requestLayout();
        invalidate();
        // Level 1 shows the pin image, hides the text flag and uses 14dip content text; any other
        // level does the reverse and uses 13dip.
        blogSetTopImageView.setVisibility(blogModel.getLevel() == 1 ? View.VISIBLE : View.GONE);
        topFlagView.setVisibility(blogModel.getLevel() == 1 ? View.GONE : View.VISIBLE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, blogModel.getLevel() == 1 ? 14 : 13);
        // True for a forwarded entry (base blog present) or a non-empty resource list; for
        // example, no base blog with an empty list gives false.
        boolean hasRes = (this.blogModel.getBaseBlog() != null
                || (blogModel.getResourceList() != null && !blogModel.getResourceList().isEmpty()));
        TextSizeChangeUtil.changeTextSize(BlogTopItemView.this);
        float sizeMultiple = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        // Reuses the current params when a parent has assigned them; otherwise starts from
        // match-parent width and wrap-content height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Level-2 cards get a fixed height from the text-size multiple: under 1 gives 130dip,
        // exactly 1 gives 133dip and above 1 gives 150dip. For example, a multiple of 1.2 yields
        // 150dip converted to pixels.
        if (blogModel.getLevel() == 2) {
        	float h = 0;
        	if (sizeMultiple < 1){
        		h = 130;
        	}else if (sizeMultiple == 1){
        		h = 133;
        	}else{
        		h = 150;
        	}
            layoutParams.height = UnitConverter.dip2px(h);
        } else if (!hasRes && blogModel.getLevel() == 1) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(layoutParams);
        initUserInfoView();
        initContent(hasRes);
        initResourceView(hasRes);
    }

    /**
     * With no source name, only the standalone name view shows and the project row is hidden. With
     * a source name, the account name appears beside the source in 《》 brackets, which is clickable
     * only when action params exist.
     */
    private void initUserInfoView() {
        userNameView.setText(blogModel.getAccountName());
        onlyUserNameView.setText(blogModel.getAccountName());
        ModuleApiManager.getContactApi().setAvatar(userImageView, CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()), blogModel.getAccountId(), blogModel.getAccountName());
        if (TextUtils.isEmpty(blogModel.getSourceName())) {
            projectNameView.setVisibility(View.GONE);
            // Cleared so that text from a previous model does not linger in the hidden view.
            projectNameView.setText(null);
            onlyUserNameView.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.GONE);
            this.findViewById(R.id.project_name_parent_view).setVisibility(View.GONE);
        } else {
            onlyUserNameView.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            projectNameView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.project_name_parent_view).setVisibility(View.VISIBLE);
            projectNameView.setText("《" + blogModel.getSourceName() + "》");

            // Non-empty action params make the source tappable, with the name's text colors and a
            // selector background; otherwise it is disabled, with a fixed color and no background.
            if (!TextUtils.isEmpty(blogModel.getActionParams())) {
                projectNameView.setEnabled(true);
                projectNameView.setBackgroundResource(R.drawable.select_project_bg_blog);
                projectNameView.setTextColor(userNameView.getTextColors());
                // A new listener is attached on each call; it reads blogModel at click time, so it
                // acts on the latest model.
                projectNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlogItemUtil.handleSourceNameClick(getContext(), blogModel);
                    }
                });
            } else {
                projectNameView.setBackgroundColor(0);
                projectNameView.setTextColor(Color.parseColor("#808080"));
                projectNameView.setEnabled(false);
            }
        }
    }

    /**
     * Chooses the one-line view when hasRes is true and the multi-line view otherwise, hides the
     * other one, and fills the chosen view capped at 1 or 4 lines.
     */
    private void initContent(boolean hasRes) {
        TextSizeChangeUtil.changeTextSize(contentView);
        TextSizeChangeUtil.changeTextSize(oneLineContentView);

        BlogTextView targetContentView;
        if (hasRes) {
            targetContentView = oneLineContentView;
            contentView.setVisibility(View.GONE);
            oneLineContentView.setVisibility(View.VISIBLE);
            float sizeMultiple = ModuleApiManager.getSettingApi().getTextSizeMultiple();
            ViewGroup.LayoutParams layoutParams = oneLineContentView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        	// One-line view height by multiple: under 1 gives 19dip, exactly 1 gives 21dip and
        	// above 1 gives 28dip. For example, 0.9 gives 19dip.
        	float h = 0;
        	if (sizeMultiple < 1){
        		h = 19;
        	}else if (sizeMultiple == 1){
        		h = 21;
        	}else{
        		h = 28;
        	}
            layoutParams.height = UnitConverter.dip2px(h);
            oneLineContentView.setLayoutParams(layoutParams);
        } else {
            targetContentView = contentView;
            contentView.setVisibility(View.VISIBLE);
            oneLineContentView.setVisibility(View.GONE);
        }

        targetContentView.clear();
        targetContentView.setBlogText(blogModel.getContent());
        if (hasRes) {
            targetContentView.setMaxLines(1);
        } else {
            targetContentView.setMaxLines(4);
        }

        // 设置不拦截，让点击事件在里面传递
        targetContentView.setMovementMethod(null);
        targetContentView.setHasDfaultLongClick(false);
        targetContentView.setHasRichTextClickEvent(false);

        // The fields are set before posting. Any pending post on this view is removed first, and
        // the runnable then runs on a later UI-thread turn, once the new text has had a chance to
        // be laid out.
        setContentRunnable.hasRes = hasRes;
        setContentRunnable.blogTextView = targetContentView;
        targetContentView.removeCallbacks(setContentRunnable);
        targetContentView.post(setContentRunnable);
    }

    /**
     * Always clears the container first, so an entry without resources leaves it empty and hidden.
     * Otherwise it builds one preview: a forwarded-blog view when a base blog exists, or else a
     * view chosen by the first resource's type, or else a media strip when any resource is an
     * image or video.
     */
    private void initResourceView(boolean hasRes) {
        resLayout.removeAllViews();
        resLayout.setVisibility(hasRes ? View.VISIBLE : View.GONE);
        if (!hasRes) {
            return;
        }
        float sizeMultiple = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        ViewGroup.LayoutParams layoutParams = resLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Container height: under 1 gives 45dip, up to 1 gives 53dip and above 1 gives 57dip.
        // Values below 1 are caught first, so the middle branch covers exactly 1.
        if (sizeMultiple < 1){
    		layoutParams.height = UnitConverter.dip2px(45);
    	}else if (sizeMultiple <= 1){
    		layoutParams.height = UnitConverter.dip2px(53);
    	}else{
    		layoutParams.height = UnitConverter.dip2px(57);
    	}
        resLayout.setLayoutParams(layoutParams);
        BlogResourceItemView resItemView = null;
        List<BlogResourceModel> models = blogModel.getResourceList();
        if (blogModel.getBaseBlog() != null) {
            resItemView = BlogResourceItemUtil.createForwardResItemView(getContext(), blogModel.getBaseBlog(), null, null);
        } else {
            if (models == null || models.isEmpty()) {
                return;
            }
            // Only the first resource decides the preview type; both action types use the same
            // builder.
            BlogResourceModel resourceModel = models.get(0);
            if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL) {
                resItemView = BlogResourceItemUtil.createUrlResItemView(getContext(), blogModel, resourceModel);
            } else if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE) {
                resItemView = BlogResourceItemUtil.createFileResItemView(getContext(), blogModel, resourceModel);
            } else if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION) {
            	resItemView  = BlogResourceItemUtil.createActionResItemView(getContext(), resourceModel);
			} else if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION_MULTI) {
            	resItemView  = BlogResourceItemUtil.createActionResItemView(getContext(), resourceModel);
            }
        }
        if (resItemView != null) {
            TextSizeChangeUtil.changeTextSize(resItemView);
            ImageView iconView =  (ImageView) resItemView.findViewById(R.id.icon_view);
            // Forces the preview's icon to a 38dip square, whatever size the builder gave it.
            LayoutParams lp = new LayoutParams(UnitConverter.dip2px(38), UnitConverter.dip2px(38));
            iconView.setLayoutParams(lp);
            
            resItemView.setOnClickListener(BlogTopItemView.this);
            resLayout.addView(resItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Reached when no single preview was built. A media strip is added if any resource in
            // the list is an image or video; otherwise the container stays visible but empty.
            boolean isImgOrVideo = false;
            for (BlogResourceModel model : models) {
                if (model.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG
                        || model.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO) {
                    isImgOrVideo = true;
                    break;
                }
            }
            if (isImgOrVideo) {
                View mediaView = new BlogResourceMediaItemView(getContext());
                ((BlogResourceMediaItemView) mediaView).setBlogResourceModels(models);
                mediaView.setOnClickListener(BlogTopItemView.this);
                resLayout.addView(mediaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void setOnBlogItemListener(BlogItemView.OnBlogItemListener listener) {
        this.listener = listener;
    }

    /**
     * Never returns null: with no listener set, a fresh SimpleOnBlogItemListener is created on
     * each call.
     */
    @Override
    public BlogItemView.OnBlogItemListener getOnBlogItemListener() {
        if (listener == null) {
            return new BlogItemView.SimpleOnBlogItemListener();
        }
        return listener;
    }


    /**
     * Applies the content again to the view chosen by initContent. With resources it just keeps
     * one line. At a multiple up to 1, text measuring 5 or more lines is capped at 4. Above 1,
     * text over 3 lines is capped at 3 when it contains a bracketed token such as [x], and at 4
     * otherwise.
     */
    private class SetContentRunnable implements Runnable {

        BlogTextView blogTextView;
        boolean hasRes;

        @Override
        public void run() {
            if (blogTextView == null || blogModel == null) {
                return;
            }
            blogTextView.setBlogText(blogModel.getContent());
            if (hasRes) {
                blogTextView.setMaxLines(1);
                return;
            }

            // Without a layout the line count cannot be read, so the run ends and the cap set in
            // initContent stays.
            if (blogTextView == null || blogTextView.getLayout() == null) {
                return;
            }
            int lineCount = blogTextView.getLayout().getLineCount();
          
            if (ModuleApiManager.getSettingApi().getTextSizeMultiple()  <= 1){
            	if (lineCount >= 5){
                Pattern pattern = Pattern.compile("(\\[.*?\\])");
                Matcher matcher = pattern.matcher(blogModel.getContent());
                DisplayMetrics displayMetrics = 	UnitConverter.getDisplayMetrics(getContext());
                if(matcher.find() ||(displayMetrics.xdpi> 403 && displayMetrics.ydpi>404 )){
                    blogTextView.setMaxLines(4);
                }else{
                    blogTextView.setMaxLines(4);
                }
               }
            }else{
	            if (lineCount > 3) {
	            	  // 包含表情  3
	                Pattern pattern = Pattern.compile("(\\[.*?\\])");
	                Matcher matcher = pattern.matcher(blogModel.getContent());
	                if(matcher.find()){
	                    blogTextView.setMaxLines(3);
	                }else{
	                    blogTextView.setMaxLines(4);
	                }
	            }
        }

            if (blogModel.getLevel() == 1) {
                return;
            }
        }
    }

    /**
     * Shrinks the line cap step by step. If the view is taller than lineHeight times fixLineCount,
     * it sets fixLineCount - 1 as the maximum and posts the shared instance again with that count.
     * It stops once the height fits or the count reaches 1. For example, fixLineCount 4, a 20px
     * line height and a 90px view give a cap of 3, and the next run checks against 60px.
     */
    private class FixContentHeightRunnable implements Runnable {

        BlogTextView blogTextView;
        boolean hasRes;
        int fixLineCount;

        @Override
        public void run() {
            if (blogTextView == null || blogModel == null) {
                return;
            }
            blogTextView.setBlogText(blogModel.getContent());
            if (hasRes) {
                blogTextView.setMaxLines(1);
                return;
            }
            if (fixLineCount > 1 && blogTextView.getHeight() > (blogTextView.getLineHeight() * fixLineCount)) {
                blogTextView.removeCallbacks(fixContentHeightRunnable);
                blogTextView.setBlogText(blogModel.getContent());
                blogTextView.setMaxLines(fixLineCount - 1);

                fixContentHeightRunnable.blogTextView = blogTextView;
                fixContentHeightRunnable.hasRes = hasRes;
                fixContentHeightRunnable.fixLineCount = fixLineCount - 1;
                blogTextView.post(fixContentHeightRunnable);
            }
        }
    }
}
