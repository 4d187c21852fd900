/*
 * Contract for a blog item view: it exposes and replaces its blog model, exposes its item
 * listener, and handles the item's click.
 */
package com.quaviro.sled.view.interfaces;

import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.view.BlogItemView;

public interface IBlogItemAction {

    BlogModelV1 getModel();

    void setModel(BlogModelV1<BlogCommentModel> model);

    BlogItemView.OnBlogItemListener getOnBlogItemListener();

    //处理view的onclick事件
    void handleBlogItemClick();


}
