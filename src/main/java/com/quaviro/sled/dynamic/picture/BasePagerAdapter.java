package com.quaviro.sled.dynamic.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages over a list of pictures (addresses, or local paths when there are no tag ids). The
 * listener hears each page that becomes the shown one, with its load result (0 loaded, else
 * failed).
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition, int verification);
    }

    protected Context mContext;
    protected List<String> mImageList;
    protected List<String> mTagIdList;
    protected ImageView currentImgLoad;
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener onItemChangeListener;

    public BasePagerAdapter(Context context, List<String> imageList, List<String> tagIdList, ImageView imageView) {
        mContext = context;
        mImageList = imageList;
        mTagIdList = tagIdList;
        currentImgLoad = imageView;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    @Override
    public int getCount() {
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position == mCurrentPosition)
            return;
        mCurrentPosition = position;
        if (onItemChangeListener != null)
            onItemChangeListener.onItemChange(position, ((LoadDynamicImageView) object).getVerification());
    }
}
