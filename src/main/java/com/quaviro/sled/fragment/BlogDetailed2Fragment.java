package com.quaviro.sled.fragment;

/**
 * One blog's page, opened by its id (extra intent_blog_id): the blog with its comments, praises and
 * forwards, which the blog list item shows and acts on.
 */
public class BlogDetailed2Fragment extends HotBlogRecommendFragment {
    @Override
    protected void initViews() {
        if (!getIntent().hasExtra(BLOG_IDS))
            getIntent().putExtra(BLOG_IDS, getIntent().getStringExtra("intent_blog_id"));
        super.initViews();
    }
}
