/*
 * Pages a banner with one page per RecommendBean, each showing a title and an image loaded through
 * ImageLoader. setData replaces the list and pads two or three items with copies. instantiateItem
 * takes a detached view from the mViews pool or inflates a new one, and binds it to the bean for
 * its position. A click reads the bean back from the view's tag and reports its index in mData.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.quaviro.sled.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quaviro.sled.bean.RecommendBean;
import com.quaviro.sled.home.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private static final String TAG = "BannerPagerAdapter";
    private List<RecommendBean> mData;
    private OnItemClickListener mListener;
    /**
     * Pool of inflated page views. A view counts as free when it has no parent.
     */
    private List<View> mViews;

    public BannerPagerAdapter(){
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }


    @Override
    public int getCount() {
        int count = mData == null ? 0 : mData.size();
        Log.i(TAG, "#getCount count = " + count);
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return view.equals(o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so after notifyDataSetChanged the ViewPager destroys
        // and re-instantiates pages and picks up the new data.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // The loop does not stop early, so the last detached view in the pool is the one reused.
        for(View v : mViews){
            if(v.getParent() == null){
                view = v;
            }
        }

        if(view == null){
            view = View.inflate(container.getContext(), R.layout.banner_item_view, null);
            // The listener is set once per inflated view and reads the tag at click time, so it
            // stays correct when the view is rebound to another bean.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        Object tag = v.getTag();
                        if(tag instanceof RecommendBean){
                            RecommendBean rb = (RecommendBean)tag;
                            // The index is looked up in the padded mData, so it can exceed the
                            // size of the list passed to setData. Which entry a copy matches
                            // depends on RecommendBean's equals.
                            int position = mData.indexOf(rb);
                            mListener.onClick(v, position, rb);
                        }

                    }
                }
            });

            mViews.add(view);
        }

        // If position is out of range, the view is attached with whatever tag and content it
        // already had.
        if(mData != null && mData.size() > position){
            RecommendBean rb = mData.get(position);
            view.setTag(rb);

            Log.i(TAG, "#instantiateItem icon = " + rb.getIcon());

            TextView title = view.findViewById(R.id.banner_title_tv);
            title.setText(rb.getTitle());

            ImageView iv = view.findViewById(R.id.img_item);

            ImageLoader.getInstance().displayImage(rb.getIcon(), iv);
        }

        // The view is attached here because ViewPager expects instantiateItem to add the page to
        // the container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setData(List<RecommendBean> data){
        // Clearing the pool drops views that are still attached. destroyItem still removes them,
        // but they are not reused.
        if(mViews == null) mViews = new ArrayList<>();
        else mViews.clear();

        mData.clear();

        List<RecommendBean> result = new ArrayList<>();

        Log.i(TAG, "#setData data.sie = " + (data == null ? null : data.size()));
        if(data != null && data.size() > 0){
            // Two or three items are padded with copies so the pager has at least four pages
            if(1 == data.size()){
                // A single item stays a single page.
                result.add(data.get(0));
            }else if(2 == data.size()){
                // With items A and B, i % 2 yields A, B, A, B, and all four are copies. For
                // example, i = 2 picks data.get(0).
                for(int i = 0; i < 4; i++) result.add(clone(data.get(i % 2)));
            }else if(3 == data.size()){
                result.addAll(data);
                // With items A, B and C, a copy of A is appended, making four pages.
                result.add(clone(data.get(0)));
            }else{
                result.addAll(data);
            }
        }
        Log.i(TAG, "#setData result.sie = " + result.size());
        // An empty or null input leaves mData empty, so getCount returns 0.
        this.mData = result;
    }

    /**
     * Builds a new bean with only these seven properties copied, so each padded page holds a
     * distinct object.
     */
    private RecommendBean clone(RecommendBean rb){
        RecommendBean r = new RecommendBean();
        r.setId(rb.getId());
        r.setIcon(rb.getIcon());
        r.setTitle(rb.getTitle());
        r.setAttachName(rb.getAttachName());
        r.setAttachURL(rb.getAttachURL());
        r.setLastUpdatedDate(rb.getLastUpdatedDate());
        r.setPublishColumnID(rb.getPublishColumnID());

        return r;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    /**
     * mListener is stored as a raw type, so the item passed to onClick is always a RecommendBean.
     */
    public interface OnItemClickListener<T> {
        public void onClick(View view, int position, T item);
    }
}
