/*
 * Full-screen viewer for remote pictures named in the launching intent. onCreate reads the start
 * index, the original-image URLs and optional target ids, and setViewDate builds a pager over
 * them. The adapter's item-change callback keeps currentImageViewIndex, the position counter and
 * currentImgLoad's visibility in step with the page shown. The more button uses that index to save
 * the matching cached bitmap into the DCIM directory on a worker thread, then asks the media
 * scanner to index the new file. The back button finishes the activity.
 */
package com.quaviro.sled.dynamic.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MicroblogDynamicPictureActivity extends CMBaseActivity {

    private ArrayList<String> urlImgList = null;//原图列表
    private ArrayList<String> thumbImgList = null;//缩略图列表

    /**
     * Passed to the adapter alongside urlImgList; when it is present, each page loads its URL
     * together with the id at the same position.
     */
    private ArrayList<String> targetIdList = null;//targetId列表

    private boolean is_view = true;

    private ImageView btnBack;
    private ImageView btnMore;
    private DynamicPictureViewPager dynamicPictureViewPager;
    private ImageView currentImgLoad = null;
    private int currentImageViewIndex = 0;//当前大图的位置
    private TextView currentNumber = null;//当前序号显示
    private TextView currentTotal = null;//图片总数显示

    /**
     * Counts item-change callbacks, so the first one, fired when the pager is first set up, skips
     * the visibility and failure handling.
     */
    private int index = 0;

    private int verifyFlag = 0;//当前图片验证结果  0表示成功 其他失败

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when no index extra is sent; a missing orig_imgs extra leaves urlImgList
        // null, and setViewDate then shows nothing.
        currentImageViewIndex = getIntent().getIntExtra("index", 0);
        is_view = getIntent().getBooleanExtra("is_view", true);
        urlImgList = getIntent().getStringArrayListExtra("orig_imgs");
        thumbImgList = getIntent().getStringArrayListExtra("thumb_imgs");
        targetIdList = getIntent().getStringArrayListExtra("targetId");
        // setViewDate uses currentTotal, currentNumber and currentImgLoad found in initViews, so
        // the layout has to be in place before it runs.
        setContentView(R.layout.activity_dynamic_picture);
        setViewDate();
    }

    @Override
    protected void initViews() {
        super.initViews();
        currentImgLoad = (ImageView) findViewById(R.id.current_img_load);
        currentNumber = (TextView) findViewById(R.id.current_number);
        currentTotal = (TextView) findViewById(R.id.current_total);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        btnBack = (ImageView) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(clickListener);
        btnMore.setOnClickListener(clickListener);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        currentImgLoad.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == R.id.btn_more) {
                String[] menus = null;
                if (ATCompileUtil.DISK_ENABLED) {
                    menus = new String[]{UITools.getLocaleTextResource(R.string.save_image)};
                } else
                    menus = new String[]{UITools.getLocaleTextResource(R.string.save_image)};
                ActionSheet actionSheet = new ActionSheet(MicroblogDynamicPictureActivity.this);
                actionSheet.show(menus, new Method.Action1<Integer>() {
                    public void invoke(Integer index) {
                        // The disc-cache file is only an existence check; the bitmap actually
                        // written comes from the memory cache below.
                        File f = DirectoryUtil.UNLIMITED_DISC_CACHE.get(urlImgList.get(currentImageViewIndex));
                        actionSheet.hide();
                        if (index == 0) {
                            // If there is no cache entry for the URL, the sheet just closes and no
                            // message is shown.
                            if (f == null) return;
                            if (f.exists()) {
                                // The memory-cache key combines the URL with the target size
                                // computed for currentImgLoad, capped by the configured max image
                                // size, so a hit needs the image to have been decoded for that
                                // same size.
                                String key = MemoryCacheUtils.generateKey(urlImgList.get(currentImageViewIndex), ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(currentImgLoad), AppInit.imageLoaderConfiguration.getMaxImageSize()));
                                final Bitmap bm = AppInit.imageCache.get(key);
                                // If the bitmap is not in memory, nothing is saved and no message
                                // is shown.
                                if (bm != null) {
                                    final String dcimPath = DirectoryUtil.getDCIMDirectory();
                                    // A null DCIM path means there is no usable storage, so the
                                    // user is asked to check it.
                                    if (dcimPath == null) {
                                        Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.check_sdcard_environment), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Compressing and writing the file runs off the UI thread;
                                    // only the final toast is posted back.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The file name is IMG_ followed by DateUtil's
                                                // generated name and the .jpeg extension, placed
                                                // directly in the DCIM directory.
                                                final String path = dcimPath + "/IMG_" + DateUtil.generateFileName() + ".jpeg";
                                                FileOutputStream fos = new FileOutputStream(path);
                                                try {
                                                    // Quality 100 is the highest JPEG setting; the
                                                    // finally block closes the stream even if compress
                                                    // throws.
                                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                } finally {
                                                    fos.close();
                                                }
                                                // The scan makes the saved file show up in gallery
                                                // apps; it is started from this worker thread.
                                                updateGallery(getActivity(), path);
                                                // Toasts must be shown from the UI thread, hence
                                                // runOnUiThread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.have_saved_to), path), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } catch (IOException e) {
                                                // Only a failed open, write or close is caught; the
                                                // user gets no toast in that case.
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // The file is not in the disc cache, so the image counts as not
                                // loaded and cannot be saved.
                                Toast.makeText(MicroblogDynamicPictureActivity.this, UITools.getLocaleTextResource(R.string.image_load_fail_not_save_local), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else if (v.getId() == R.id.btn_back) {
                finish();
            }
        }

    };

    /**
     * With a null list nothing is set up at all; with an empty list the total reads " / 0" and no
     * adapter is created.
     */
    private void setViewDate() {
        if (urlImgList == null)
            return;

        // For 5 images the total label reads " / 5", next to the 1-based current number.
        currentTotal.setText(" / " + urlImgList.size());
        if (urlImgList.size() == 0)
            return;

        final DynamicPicturePagerAdapter pagerAdapter = new DynamicPicturePagerAdapter(this, urlImgList, targetIdList, currentImgLoad);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            public void onItemChange(int currentPosition, int verification) {
                verifyFlag = verification;
                currentImageViewIndex = currentPosition;
                // The position is zero-based, so position 2 shows "3".
                currentNumber.setText((currentImageViewIndex + 1) + "");
                if (index != 0) {
                    // From the second callback on, verification 0 shows currentImgLoad. Any other
                    // value refreshes the adapter, which rebuilds its pages through POSITION_NONE,
                    // shows a network toast and hides currentImgLoad.
                    if (verification == 0) {
                        currentImgLoad.setVisibility(View.VISIBLE);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                        Toast.makeText(MicroblogDynamicPictureActivity.this, UITools.getLocaleTextResource(R.string.image_load_fail_check_network), Toast.LENGTH_SHORT).show();
                        currentImgLoad.setVisibility(View.GONE);
                    }
                }
                index++;
            }
        });

        dynamicPictureViewPager = (DynamicPictureViewPager) findViewById(R.id.dynamic_picture_viewer);
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // reloaded while swiping.
        dynamicPictureViewPager.setOffscreenPageLimit(3);
        dynamicPictureViewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the start index from the intent is applied to the populated
        // pager.
        dynamicPictureViewPager.setCurrentItem(currentImageViewIndex);
    }

    /**
     * Static, so the save thread can call it with any Context; failures from scanFile are printed
     * rather than thrown, and the completion callback only logs the scanned path and its URI.
     */
    public static void updateGallery(final Context context, String filename) {
        try {
            MediaScannerConnection.scanFile(context
                    , new String[]{filename}, null
                    , new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            LogPrint.debug("ExternalStorage", "Scanned " + path + ":");
                            LogPrint.debug("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
