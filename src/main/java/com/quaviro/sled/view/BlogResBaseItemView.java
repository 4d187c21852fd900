/*
 * Displays one attached resource as an icon, a title and an optional second line, with separate
 * callbacks for taps on the row and on its delete view. The setData overloads all end in the
 * three-argument version, which defaults to the disk icon when no icon is given, and the DiskModel
 * overload also keeps the model. The view listens for clicks on itself and on the delete view, and
 * onClick routes each tap to whichever listener was set later, ignoring taps when that listener is
 * null.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.viewholder.ResBaseItemView;

public class BlogResBaseItemView extends LinearLayout implements View.OnClickListener, ResBaseItemView {

    private ImageView iconImage;
    private TextView titleTextView;
    private TextView contentTextView;
    private DiskModel diskModel;
    private View delView;

    public BlogResBaseItemView(Context context) {
        // Every constructor ends here, so the layout and click wiring are set up once regardless
        // of which constructor is used.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.blog_res_base_item_view_layout, this);
        iconImage = (ImageView) findViewById(R.id.mb_et_card_img);
        titleTextView = (TextView) findViewById(R.id.mb_et_card_author);
        contentTextView = (TextView) findViewById(R.id.mb_et_card_content);
        delView = findViewById(R.id.del_view);
        setOnClickListener(this);
        delView.setOnClickListener(this);
    }

    public BlogResBaseItemView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context);
    }

    public BlogResBaseItemView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        this(context);
    }

    public void setData(DiskModel diskModel) {
        this.diskModel = diskModel;
        String title = diskModel.getName();
        String fileSize = "";
        // Directories get an empty size string, which setData treats as blank and so hides the
        // second line. A file shows FileUtil's formatted size instead.
        if (!diskModel.isDir()){
            fileSize = FileUtil.getFileSize(diskModel.getSize());
        }
        setData(title, fileSize);
    }

    public void setData(String title, String content) {
        setData(R.drawable.ic_res_disk, title, content);
    }

    public void setData(@DrawableRes int resId, String title) {
        setData(resId, title, null);
    }

    /**
     * Blank content hides the second line; other content makes it visible again, so a reused view
     * shows it.
     */
    public void setData(@DrawableRes int resId, String title, String content) {
        iconImage.setImageResource(resId);
        titleTextView.setText(title);
        if (StringUtil.isNullOrWhiteSpace(content)) {
            contentTextView.setVisibility(GONE);
        } else {
            contentTextView.setText(content);
            contentTextView.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOnDelClickListener;

    @Override
    public void onClick(View v) {
        // View does not override equals, so these are identity checks: the row itself versus the
        // delete view.
        if (v.equals(this)) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        } else if (v.equals(delView)) {
            if (mOnDelClickListener != null) {
                mOnDelClickListener.onClick(v);
            }
        }
    }

    public void setOnItemViewClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public void setOnDelViewClickListener(View.OnClickListener clickListener) {
        mOnDelClickListener = clickListener;
    }

    public DiskModel getDiskModel() {
        return diskModel;
    }

    /**
     * This only stores the model and does not refresh the display; setData(DiskModel) both stores
     * it and updates the texts.
     */
    public void setDiskModel(DiskModel diskModel) {
        this.diskModel = diskModel;
    }
}
