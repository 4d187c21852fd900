package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.disk2.R;

/**
 * 无法使用文件中心时显示的自定义view
 */

public class NoPermissionUseDiskView extends FrameLayout {

    private View backView;

    /**
     * Every constructor calls initView, so the back button is always wired whatever way the view
     * is created.
     */
    public NoPermissionUseDiskView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoPermissionUseDiskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public NoPermissionUseDiskView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        addView(LayoutInflater.from(getContext()).inflate(R.layout.no_permission_to_use_disk_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backView = findViewById(R.id.back_img_no_permission_to_use_disk);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen only when the view sits directly in an Activity context; with
                // any other context the tap does nothing.
                if (getContext() instanceof Activity)
                    ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * With permission the whole view is gone; the back button shows only when access is denied and
     * the caller asks for it.
     */
    public void setData(boolean hasPermission, boolean hasBackView){
       setVisibility(hasPermission ? GONE : VISIBLE);
       if (!hasPermission && hasBackView){
           backView.setVisibility(VISIBLE);
       }else {
           backView.setVisibility(GONE);
       }
    }
}
