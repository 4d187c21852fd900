/*
 * Shows local pictures chosen for a post so the user can drop some before confirming. onCreate
 * reads the start index and local paths, and setViewDate shows them in a pager whose adapter takes
 * the local-path branch because no tag-id list is passed. The item-change callback keeps
 * currentImageViewIndex on the visible page. Delete removes that entry and refreshes the pager,
 * confirm returns the remaining list as "sel_pics" with RESULT_OK, and cancel finishes without
 * setting a result.
 */
package com.quaviro.sled.dynamic.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.common.R;

import java.util.ArrayList;

public class MicroblogEditorPictureActivity extends CMBaseActivity {

    private Button mbPicBtnCancel;
    private Button mbPicBtnDelete;
    private Button mbPicBtnCertain;

    /**
     * The same list object is handed to the adapter and returned as the result, so deletions go
     * straight into what the caller gets back.
     */
    private ArrayList<String> localImgList = null;//原图列表

    private boolean is_view = true;

    private DynamicPictureViewPager dynamicPictureViewPager;

    private int currentImageViewIndex = 0;//当前大图的位置
    private DynamicPicturePagerAdapter pagerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentImageViewIndex = getIntent().getIntExtra("index", 0);
        is_view = getIntent().getBooleanExtra("is_view", true);
        localImgList = getIntent().getStringArrayListExtra("orig_imgs");
        setContentView(R.layout.activity_local_picture);
        setViewDate();
    }

    @Override
    protected void initViews() {
        mbPicBtnCancel = (Button) findViewById(R.id.mb_pic_btn_cancel);
        mbPicBtnDelete = (Button) findViewById(R.id.mb_pic_btn_delete);
        mbPicBtnCertain = (Button) findViewById(R.id.mb_pic_btn_certain);

        super.initViews();
    }

    @Override
    protected void initListeners() {
        mbPicBtnCancel.setOnClickListener(picClickListener);
        mbPicBtnDelete.setOnClickListener(picClickListener);
        mbPicBtnCertain.setOnClickListener(picClickListener);

        super.initListeners();
    }

    private View.OnClickListener picClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == R.id.mb_pic_btn_cancel) {
                // No setResult call here, so the caller sees the default cancelled result.
                finish();
            } else if (v.getId() == R.id.mb_pic_btn_delete) {
                // Removes the entry of the page currently shown, as tracked by the item-change
                // callback.
                localImgList.remove(currentImageViewIndex);
                // Once the last picture is deleted, the empty list is returned right away so the
                // caller knows all of them were removed.
                if (localImgList.size() == 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("sel_pics", localImgList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (pagerAdapter != null) {
                        // pagerAdapter is only null when setViewDate returned early; the refresh
                        // re-creates the pages because the adapter reports POSITION_NONE.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            } else if (v.getId() == R.id.mb_pic_btn_certain) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("sel_pics", localImgList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
        }

    };

    private void setViewDate() {
        if (localImgList == null)
            return;

        if (localImgList.size() == 0)
            return;

        // A null tag-id list makes each page load its entry as a local path, and no currentImgLoad
        // view is passed.
        pagerAdapter = new DynamicPicturePagerAdapter(this, localImgList, null, null);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            public void onItemChange(int currentPosition, int verification) {
                // Only the index is tracked here, because the delete button reads it.
                currentImageViewIndex = currentPosition;
            }
        });

        dynamicPictureViewPager = (DynamicPictureViewPager) findViewById(R.id.dynamic_picture_viewer);
        dynamicPictureViewPager.setOffscreenPageLimit(3);
        dynamicPictureViewPager.setAdapter(pagerAdapter);
        dynamicPictureViewPager.setCurrentItem(currentImageViewIndex);
    }


}
