/*
 * Shows an image file in a clipping fragment and, when OK is tapped, passes this activity and the
 * clipped bitmap to a callback. The callback goes through a static stack:
 * startPictureHandleActivity pushes it, and onCreate pops it. Across configuration changes it is
 * carried over as the retained non-configuration instance instead. Decoding is put off until the
 * fragment's view has been laid out, so its size can drive sampling.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.PictureHandleFragment;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.CompatibleUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;

import java.util.Stack;

public class PictureHandleActivity extends CMBaseActivity {

    /**
     * Shared by all launches. Each launch pushes one entry and each fresh onCreate pops the top,
     * so nested launches are matched last-in, first-out.
     */
    public static Stack<Method.Action2<Activity, Bitmap>> onHandledListenerStack = new Stack<>();

    protected String filePath;

    protected View backView, okView;

    protected PictureHandleFragment pictureHandleFragment;

    protected Method.Action2<Activity, Bitmap> onHandledListener;

    public static void startPictureHandleActivity(Context context, String filePath, Method.Action2<Activity, Bitmap> onSelectedListener){
        // Pushed before startActivity, so the entry is already on the stack when the new
        // activity's onCreate runs.
        onHandledListenerStack.add(onSelectedListener);
        Intent intent = new Intent(context, PictureHandleActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.picture_handle_person_activity);
        View titleView = findViewById(R.id.head_bar_layout_picture_handle);
        if(titleView != null)
            theme.setBackgroundColor(titleView, ATCompileUtil.ATColor.COMMON_BG);

        // setViews dereferences pictureHandleFragment, so initViews must have assigned it by this
        // point.
        setViews();

        // 从静态栈中取出启动时压入的切图监听
        Object retainedListener = getLastCustomNonConfigurationInstance();
        // A non-null retained object means this is a recreation after a configuration change.
        // Reusing it instead of popping keeps the stack from losing an entry that belongs to
        // another launch.
        if (retainedListener != null) {
            onHandledListener = (Method.Action2<Activity, Bitmap>) retainedListener;
        } else if (onHandledListenerStack.size() > 0){
            onHandledListener = onHandledListenerStack.pop();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Whatever is returned here comes back through getLastCustomNonConfigurationInstance in
        // the next instance's onCreate.
        return onHandledListener;
    }

    protected void initData() {
        filePath = getIntent().getStringExtra("filePath");
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);

        pictureHandleFragment = (PictureHandleFragment)getSupportFragmentManager().findFragmentById(R.id.picture_handle_fragment);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not finish the activity; closing, if wanted, is left to the callback,
                // which gets the activity for that.
                if(onHandledListener != null)
                    onHandledListener.invoke(getActivity(), pictureHandleFragment.getClip());
            }
        });
    }

    protected void setViews() {
        // The fragment's view must already exist here, or getView() returns null.
        pictureHandleFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so decoding runs once rather than on every
                // layout pass.
                CompatibleUtil.removeOnGlobalLayoutListener(pictureHandleFragment.getView().getViewTreeObserver(), this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass: only the image dimensions are read into options, with no pixel
                // memory allocated. They are then used, with the laid-out view size, to pick a
                // sample size for the real decode.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = GraphicsHelper.calculateInSampleSize(options, pictureHandleFragment.getView().getWidth(), pictureHandleFragment.getView().getHeight());
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapUtils.decodeFileWithRotation(filePath, options);
                pictureHandleFragment.setBitmap(bm);
            }
        });
    }
}
