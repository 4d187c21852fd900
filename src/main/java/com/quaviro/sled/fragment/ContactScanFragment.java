/*
 * Shows a QR code image that is generated once and then kept in the disk cache. After the image
 * view's first layout gives it a width, setImageWithCode either displays the cached PNG through
 * the image loader or builds a new code on a background thread. The new code uses the app icon as
 * its logo, is written to the cache file, and setImageWithCode then runs again on the UI thread to
 * show it. A failed display deletes the file and starts generation again, and the back image
 * finishes the screen.
 */
package com.quaviro.sled.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.QrCodeCreator;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.io.FileOutputStream;

public class ContactScanFragment extends CMBaseFragment {
    protected ImageView backImg;
    protected ImageView scanIv;
    @Override
    protected View onCreateView2(LayoutInflater inflater,
                                 ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_scan_fragment, null);
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Generation needs the view's pixel width, so it waits for layout. The listener removes
        // itself first so this runs only once.
        scanIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setImageWithCode();
            }
        });
    }
    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView)findViewById(R.id.back_img);
        scanIv = (ImageView)findViewById(R.id.scan_view);
    }

    protected void setImageWithCode() {
        // The key is fixed, so every launch shares one cache file, and the image keeps the size
        // from its first generation even if the view width later changes.
        String fileKey = ATCompileUtil.APP_UPGRADE + "/" + "v1";
        final File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(fileKey);
        if(file.exists()) {
            // The same key that names the cache entry is passed to the loader as the image URI.
            ImageLoader.getInstance().displayImage(fileKey, scanIv, new EmptyImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Deleting the bad file makes the retry take the generation path instead of
                    // looping on the same file.
                    file.delete();
                    setImageWithCode();
                }
            });
            return;
        }
        // Encoding and PNG writing happen off the UI thread. An exception is only logged, and no
        // image is shown in that case.
        new Thread() {
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // The code's side length equals the view's current width in pixels.
                    Bitmap bm = create2DCode(ATCompileUtil.APP_UPGRADE, scanIv.getWidth());
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setImageWithCode();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    protected Bitmap create2DCode(String content, int codeSize) {
        try {
            // The icon is loaded synchronously from the drawable resource and recycled once the
            // code is composed, since it is only an input to the overlay. The method returns null
            // when encoding throws WriterException.
            Bitmap logoBitmap = BGImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable._app_icon + ""));
            Bitmap result = QrCodeCreator.createCodeByLogo(content, codeSize, logoBitmap);
            logoBitmap.recycle();
            return result;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
