/*
 * Activity whose initFragment hosts BlogFromSharedFragment through the parent's
 * initWithFragmentClass.
 */
package com.quaviro.sled.activity;

import android.view.View;

import com.quaviro.sled.fragment.BlogFromSharedFragment;

public class BlogFromSharedActivityNormal extends NormalFragmentActivity{
    protected View containerView;

    @Override
    protected void initFragment() {
        initWithFragmentClass(BlogFromSharedFragment.class);
    }
}
