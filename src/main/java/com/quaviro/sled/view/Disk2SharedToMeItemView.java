/*
 * A list row for a share made with the user. It shows the name, a file icon and a line naming the
 * sharer and time, and tapping it opens Disk2SharedFileMainFragment with the bound model. Unlike
 * the shared-by-me row, it has no option bar or animation, only a next-indicator view.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2SharedFileMainFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

public class Disk2SharedToMeItemView extends FrameLayout {
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView descriptionView;
    protected View nextIndicatorView;
    /**
     * The bound share, set by setModel and sent in the "model" extra on tap; it is null until
     * setModel runs.
     */
    protected DiskShareModel model;

    public Disk2SharedToMeItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2SharedToMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2SharedToMeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.disk2_shared_to_me_item_view, this);
        this.iconView = (ImageView) findViewById(R.id.icon_view);
        this.nameView = (TextView) findViewById(R.id.name_view);
        this.descriptionView = (TextView) findViewById(R.id.description_view);
        this.nextIndicatorView = findViewById(R.id.next_indicator_view);

        // Tapping opens a NormalFragmentActivity that hosts Disk2SharedFileMainFragment; the model
        // must be Serializable or Parcelable for putExtra to accept it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2SharedFileMainFragment.class);
                intent.putExtra("model", model);
                getContext().startActivity(intent);
            }
        });
    }

    public void setModel(DiskShareModel model) {
        this.model = model;
        this.nameView.setText(model.getName());
        // The icon comes from the file name, with the shared-folder drawable used when no type
        // matches.
        this.iconView.setImageResource(FileUtil.getFileIconByName(model.getName(),R.drawable.disk2_ic_share_dir));
        String descript = model.getSharedBy();
        // With a creation time, the sharer and the time formatted by AppGlobal.sdf1 fill the
        // localized template; otherwise the share label is appended after the sharer's name.
        if (model.getCreatedTime() != null) {
            descript = StringUtil.format(UITools.getLocaleTextResource(R.string.who_share_in_the_time), descript, AppGlobal.sdf1.format(model.getCreatedTime()));
        } else {
            descript += UITools.getLocaleTextResource(R.string.blog_menu_share);
        }
        this.descriptionView.setText( descript );
    }
}
