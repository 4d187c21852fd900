/*
 * Shows pinned blog items as a horizontal row of cards, with a disabled SeekBar underneath acting
 * as a scroll position indicator. setData stores the caller's list, sets this view's visibility
 * and padding, refreshes the TopListAdapter and resets the indicator; each scroll then calls
 * updateSeekBar to size the thumb and move it to the current offset. Long-pressing a card opens
 * blog operations, and deleting or unpinning removes the card through removeModel, which hides the
 * whole view and runs cancelTopAction once the list is empty. Tapping a card defers to
 * BlogItemUtil.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.Iterator;
import java.util.List;

public class BlogHorizontalTopRecyclerView extends LinearLayout {
    private RecyclerView recyclerView;
    private SeekBar seekBar;

    private TopListAdapter adapter;
    /**
     * Refers to the list passed to setData rather than a copy, so removeModel deletes entries from
     * the caller's list too.
     */
    private List<BlogModelV1<BlogCommentModel>> datas;
    /**
     * Optional callback, run when a removal empties the list.
     */
    private Method.Action cancelTopAction;

    public BlogHorizontalTopRecyclerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BlogHorizontalTopRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public BlogHorizontalTopRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlogHorizontalTopRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        // Bottom padding starts at zero because the indicator sits under the list; setData
        // switches it to 10dp when the indicator is hidden.
        setPadding(0, UnitConverter.dip2px(10), 0, UnitConverter.dip2px(0));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_horizontal_top_recycler_view_layout, null);
        seekBar = view.findViewById(R.id.slide_indicator_point);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setThumbOffset(0);
        // Disabled so the bar cannot be dragged; it only mirrors scrolling.
        seekBar.setEnabled(false);
        recyclerView = view.findViewById(R.id.rv_blog_horizontal_top_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                UnitConverter.dip2px(10), 0, 0, 0, new SpaceItemDecoration.GetItemOffsetsListener() {
            @Override
            public void getItemOffsets(Rect outRect, View view, int allCount, int position) {
                // A lone item gets 14dp on both sides; with two or more, only the first item's
                // left and the last item's right get 14dp, giving the row an outer margin.
                if (allCount == 1) {
                    outRect.right = UnitConverter.dip2px(14);
                    outRect.left = UnitConverter.dip2px(14);
                } else if (allCount >= 2) {
                    if (position == allCount - 1) {
                        outRect.right = UnitConverter.dip2px(14);
                    } else if (position == 0) {
                        outRect.left = UnitConverter.dip2px(14);
                    }
                } else {
                    outRect.right = 0;
                }
            }
        }));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll delta is passed on so updateSeekBar can tell a real scroll, with
                // non-zero dx, from the reset call that setData makes with zero.
                updateSeekBar(recyclerView, dx);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sizes the thumb from the number of cards and maps the scroll offset onto the bar, whose max
     * is the scrollable distance: range minus extent.
     */
    private void updateSeekBar(RecyclerView recyclerView, int dx){
        int horizontalExtent = recyclerView.computeHorizontalScrollExtent();
        int horizontalRange = recyclerView.computeHorizontalScrollRange();
        int horizontalOffset = recyclerView.computeHorizontalScrollOffset();

        GradientDrawable thumbDrawable = (GradientDrawable) seekBar.getThumb();

        if (datas!=null && !datas.isEmpty()) {
            int displayWidth = UnitConverter.getDisplayWidth(getContext());
            // The width shared out to the thumb is the screen minus 68dp on each side.
            displayWidth -= (UnitConverter.dip2px(68) * 2);
            // With 672px left after the margins and four items, 672 / (4 / 2.0) gives 336px, and
            // three items give 448px. One item takes the full width and two take half, overriding
            // the formula, which would give 672px for two.
            int itemWidth = (int) (displayWidth / (((double) datas.size()) / 2));
            if (datas.size() == 1) {
                itemWidth = displayWidth;
            } else if (datas.size() == 2) {
                itemWidth = displayWidth / 2;
            }
            thumbDrawable.setSize(itemWidth, UnitConverter.dip2px(6));
        }

        // Because the max is the scrollable distance, a progress equal to the current offset puts
        // the thumb at the matching point, reaching the end at the last scroll position.
        seekBar.setMax(horizontalRange - horizontalExtent);

        // A dx of zero, as in the call from setData just after scrolling to position 0, puts the
        // thumb at the start; either scroll direction uses the reported offset.
        if (dx == 0) {
            seekBar.setProgress(0);
        } else if (dx > 0) {
            seekBar.setProgress(horizontalOffset);
        } else if (dx < 0) {
            seekBar.setProgress(horizontalOffset);
        }
    }

    public void setData(List<BlogModelV1<BlogCommentModel>> datas) {
        // Cleared first so a null or empty argument leaves no stale list for the adapter to read.
        this.datas = null;
        if (datas != null && !datas.isEmpty()) {
            this.datas = datas;
            setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Each new data set starts at the first card.
            recyclerView.scrollToPosition(0);

            // Inside this branch the list is non-empty, so only a single item reaches the first
            // case: the indicator is hidden and the view gets 10dp of bottom padding instead.
            if (datas == null || datas.isEmpty() || datas.size() == 1) {
                seekBar.setVisibility(View.GONE);
                setPadding(0, UnitConverter.dip2px(10), 0, UnitConverter.dip2px(10));
            } else {
                seekBar.setVisibility(View.VISIBLE);
                setPadding(0, UnitConverter.dip2px(10), 0, UnitConverter.dip2px(0));
            }
            // Sets the thumb size and position for the new data without waiting for a scroll
            // event.
            updateSeekBar(recyclerView, 0);
        } else {
            // The whole view is hidden and datas stays null, so getItemCount reports zero.
            setVisibility(View.GONE);
        }
    }

    private class TopListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every holder wraps a BlogTopItemView; onBindViewHolder casts itemView back to that
            // type.
            BlogTopItemView _blogItemView = new BlogTopItemView(getContext());
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(_blogItemView) {
            };

            return holder;

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            int displayWidth = UnitConverter.getDisplayWidth(getContext());
            // With two or more items each card is five sixths of the screen wide, e.g. a 1080px
            // screen gives 1080 - 180 = 900px.
            if(datas != null && datas.size() >= 2) {
                // Leave a sixth of the screen so the next item peeks in
                displayWidth = displayWidth - (int)(displayWidth * (1.0 / 6));
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(lp);
            }
            else {
                // A single card spans the screen less 14dp on each side, matching the 14dp margins
                // the item decoration gives a lone item.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(displayWidth - UnitConverter.dip2px(14) * 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            final BlogModelV1<BlogCommentModel> blogModel = datas.get(position);

            BlogTopItemView blogItemView = (BlogTopItemView) holder.itemView;
            blogItemView.setBackgroundResource(R.drawable.white_circular_bg);
            blogItemView.setModel(blogModel);

            blogItemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A deleted blog consumes the long press without showing any operations.
                    if (blogModel.isDeleted())
                        return true;
                    boolean isShowDeleteView;

                    // 判断是否可以删除
                    isShowDeleteView = (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(blogModel.getAccountId())
                            || (blogModel.getAccountType() == 3
                            && (MicroblogOperateApi.getMicroblogAccountByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()) != null))) &&
                            !blogModel.isDeleted();

                    // The card view is passed for both view arguments; the callback receives the
                    // chosen operation's label and a Boolean that must be true for anything to
                    // change here.
                    MicroblogBusiness.showBlogLongClickOperations(getContext(), blogItemView, blogItemView, isShowDeleteView /* isShowDeleteBtn*/,
                            blogModel, new Method.Action2<String, Boolean>() {
                                @Override
                                public void invoke(String s, Boolean aBoolean) {
                                    // Deleting and cancelling the pin both drop the card from this
                                    // row, while cancelling a favorite only clears the model's
                                    // favor flag and leaves the card shown.
                                    if (UITools.getLocaleTextResource(R.string.delete_blog)
                                            .equals(s) && aBoolean) {
                                        removeModel(blogModel);
                                    } else if (UITools.getLocaleTextResource(R.string.cancel_favorite)
                                            .equals(s) && aBoolean) {
                                        blogModel.setFavor(false);
                                    } else if (UITools.getLocaleTextResource(R.string.cancel_the_top)
                                            .equals(s) && aBoolean) {
                                        removeModel(blogModel);
                                    }
                                }
                            });

                    return true;
                }
            });

            blogItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the blog's action if it has one, otherwise its detail page.
                    BlogItemUtil.handleBlogItemClick(getContext(), blogModel.getBlogId(), blogModel.getBlogAction());
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }
    }

    private void removeModel(BlogModelV1<BlogCommentModel> blogModel) {
        // Nothing happens without a blog id to match on or without a list to remove from.
        if (blogModel == null || TextUtils.isEmpty(blogModel.getBlogId()) || datas == null || datas.isEmpty()) {
            return;
        }

        Iterator<BlogModelV1<BlogCommentModel>> iterator = datas.iterator();
        while (iterator.hasNext()) {
            BlogModelV1<BlogCommentModel> model = iterator.next();
            // Every entry with a matching blog id is removed, not just the first; each entry's id
            // is dereferenced here, so entries need a non-null blog id.
            if (model.getBlogId().equals(blogModel.getBlogId())) {
                iterator.remove();
            }
        }

        // When the list is emptied, the view is hidden and cancelTopAction runs; the adapter is
        // refreshed only while cards remain.
        if(datas.isEmpty()){
            setVisibility(View.GONE);
            if(cancelTopAction != null){
                cancelTopAction.invoke();
            }
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    public Method.Action getCancelTopAction() {
        return cancelTopAction;
    }

    public void setCancelTopAction(Method.Action cancelTopAction) {
        this.cancelTopAction = cancelTopAction;
    }
}
