package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** A row of the album list: the album's cover picture, its name and how many pictures it holds. */
public class AlbumView extends LinearLayout {
    protected final ImageView coverView;
    protected final TextView nameView;
    protected final TextView countView;

    public AlbumView(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * dp);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFFD9D9D9);
        addView(coverView, new LayoutParams((int) (60 * dp), (int) (60 * dp)));
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setTextSize(16);
        nameView.setPadding(pad, 0, pad, 0);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        countView.setTextColor(0xFF999999);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The row to reuse when convertView is one, else a new one. */
    public static AlbumView getView(View convertView, Context context) {
        return convertView instanceof AlbumView ? (AlbumView) convertView : new AlbumView(context);
    }

    public void setModel(BucketModel model) {
        nameView.setText(model.bucketName);
        countView.setText(String.valueOf(model.count));
        coverView.setImageDrawable(null);
        if (!TextUtils.isEmpty(model.bucketUrl))
            ImageLoader.getInstance().displayImage(model.bucketUrl.contains("://") ? model.bucketUrl : "file://" + model.bucketUrl, coverView);
    }
}
