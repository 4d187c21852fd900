/*
 * Supplies the pages of a DynamicPictureViewPager, one LoadDynamicImageView per entry of the image
 * list. A page loads from a local path when no tag-id list was given, otherwise from a URL plus
 * its tag id. Each page that becomes primary is recorded in the pager's mCurrentView, and every
 * page reports POSITION_NONE, so a data-set change rebuilds all of them.
 */
package com.quaviro.sled.dynamic.picture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class DynamicPicturePagerAdapter extends BasePagerAdapter{
    

    public DynamicPicturePagerAdapter(final Context context,
                                      final List<String> list, 
                                      final List<String> tagIdList,                           
                                      final ImageView imageView){
        super(context, list, tagIdList, imageView);                                  
    }

    //记录当前显示的图片View
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container,position,object);
        // The cast assumes the adapter is only attached to a DynamicPictureViewPager; any other
        // container throws ClassCastException.
        DynamicPictureViewPager viewPager = (DynamicPictureViewPager)container;
        viewPager.mCurrentView = ((LoadDynamicImageView)object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LoadDynamicImageView iv = new LoadDynamicImageView(mContext);
        if (mTagIdList == null) {
            iv.setLocalUrl(mImageList.get(position));
        }
        else{
            // The tag-id list is read at the same position, so it must be at least as long as the
            // image list.
            iv.setUrl(mImageList.get(position),mTagIdList.get(position),currentImgLoad);
        }

        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        collection.addView(iv, 0);
        return iv;
    }
       @Override
       public int getItemPosition(Object object) {
           // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which lets
           // deletions and failed loads show up.
           return POSITION_NONE;
       }
}
