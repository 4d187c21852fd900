/*
 * Builds the topic search bar by inflating its layout into this frame and tinting the voice icon
 * white. An add-topic button is shown only when a create-topic action string is configured.
 * Tapping that button asks the discovery API to invoke the action with the current context and no
 * extra arguments. Any exception thrown by that call is printed and swallowed.
 */
package com.quaviro.sled.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.module.ModuleApiManager;

public class BlogTopicSearchBarView extends FrameLayout {

    private SearchBarCenterView searchBarCenterView;

    public BlogTopicSearchBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BlogTopicSearchBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlogTopicSearchBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("NewApi")
    public BlogTopicSearchBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's XML layout attributes are not applied;
        // addView gives it default frame params.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.blog_topic_search_bar_view_layout, null));
        // The compile-time action string decides visibility, and the click handler repeats the
        // same emptiness check before invoking it.
        findViewById(R.id.fl_add_blog_topic).setVisibility(TextUtils.isEmpty(ATCompileUtil.ATMicroBlog.CREATE_BLOG_TOPIC_ACTION) ? View.GONE : View.VISIBLE);
        ((ImageView)findViewById(R.id.search_bar_voice_view)).setColorFilter(Color.WHITE);
        findViewById(R.id.fl_add_blog_topic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(ATCompileUtil.ATMicroBlog.CREATE_BLOG_TOPIC_ACTION))
                    return;
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), ATCompileUtil.ATMicroBlog.CREATE_BLOG_TOPIC_ACTION, null);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Returns this bar itself, not a separate center view.
     */
    public View getSearchBarCenterView() {
        return this;
    }
}
