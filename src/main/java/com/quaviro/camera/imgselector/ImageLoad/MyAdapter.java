/*
 * Binds each image file name in a grid cell to a thumbnail plus a selection marker, and toggles
 * selection on tap, keeping the chosen full paths in a static list shared by all instances.
 * convert resets the cell to the unselected look and loads the image from the directory path plus
 * the name. It then reapplies the selected look if that path is already in the list. Taps add or
 * remove the path, capped at maxNum, and report the new count to an optional BeSelectListener.
 * clearList and setmSelectedImage act on the same shared list, so a selection outlives any one
 * adapter until it is cleared.
 */
package com.quaviro.camera.imgselector.ImageLoad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.camera.imgselector.utils.CommonAdapter;
import com.quaviro.camera.imgselector.utils.ViewHolder;
import com.quaviro.plugins.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String>
{


    /**
     * Holds full paths in the form directory + "/" + file name; being static, it is read and
     * written by every adapter instance and by clearList.
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();
    /**
     * 文件夹路径
     */
    private String mDirPath;
    /**
     * Upper bound on the list size, checked before each add; the constructor overwrites this
     * default.
     */
    private int maxNum = 1;
    private int currentNum = 0;

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
                     String dirPath, int maxNum)
    {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.maxNum = maxNum;
    }

    @Override
    public void convert(final ViewHolder helper, final String item)
    {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.camera_pictures_no);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select, R.drawable.camera_picture_unselected);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);

        // Cell views are reused across positions, so a dimming filter left from an earlier item is
        // cleared here, and the selected look is reapplied at the end of convert only if this path
        // is in the list.
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v)
            {
                Log.e("MyAdapter","maxNum=" + maxNum + ",mSelectedImage.size()="+mSelectedImage.size());
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item))
                {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.camera_picture_unselected);
                    mImageView.setColorFilter(null);
                } else
                // 未选择该图片
                {
                    // Adds only while the list is below the cap: with maxNum 3 and 3 paths stored,
                    // a tap on a new image changes nothing but still reaches the listener below.
                    if(maxNum > mSelectedImage.size()) {
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.camera_pictures_selected);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }

                if(beSelectListener != null) {
                    // Reports the count after the toggle, so the listener sees the unchanged count
                    // when a tap was refused at the cap.
                    beSelectListener.beSelect(mImageView, helper.getPosition(), mSelectedImage.size(), maxNum);
                }
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item))
        {
            mSelect.setImageResource(R.drawable.camera_pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    public ArrayList<String> getmSelectedImage() {
        return mSelectedImage;
    }

    /**
     * Replaces the static list for every adapter, not only this one.
     */
    public void setmSelectedImage(ArrayList<String> mSelectedImage) {
        MyAdapter.mSelectedImage = mSelectedImage;
    }

    /**
     * Derived from the shared list on each call rather than from the currentNum field.
     */
    public int getCurrentNum() {
        return mSelectedImage.size();
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    private BeSelectListener beSelectListener;

    public BeSelectListener getBeSelectListener() {
        return beSelectListener;
    }

    public void setBeSelectListener(BeSelectListener beSelectListener) {
        this.beSelectListener = beSelectListener;
    }

    /**
     * Called after every tap on an image with the tapped view, the holder position, the selected
     * count and the cap.
     */
    public interface BeSelectListener{
        void beSelect(View view, int position, int selectedNum, int maxNum);
    }

    /**
     * Empties the shared selection in place, so a list obtained earlier from getmSelectedImage
     * becomes empty too.
     */
    public static void clearList() {
        mSelectedImage.clear();
    }

}
