/*
 * Shows a QR code for ATCompileUtil.APP_UPGRADE, drawn once and cached as a PNG in the disc cache
 * under that same string. Drawing waits for the first layout so the image view has a real width.
 * setImageWithCode either shows the cached file through ImageLoader, or draws and saves it on a
 * worker thread and then calls itself on the UI thread to show it. If loading fails, the cached
 * file is deleted and drawn again.
 */
package com.quaviro.sled.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 扫描二维码，下载应用
 *
 */
public class ScanFragment extends CMBaseFragment {

    protected ImageView backImg;
    protected ImageView scanIv;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_scan_layout, null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The width is 0 before layout, so drawing waits until then; the listener removes itself
        // on its first call so it runs only once.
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

    protected void setImageWithCode(){
        // Both the cache lookup and the ImageLoader call use APP_UPGRADE as the key, so the file
        // written below is the one later shown.
        final File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(ATCompileUtil.APP_UPGRADE);
        if(file.exists()){
            ImageLoader.getInstance().displayImage(ATCompileUtil.APP_UPGRADE, scanIv, new EmptyImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Deleting the file first sends the recursive call into the branch that draws
                    // it again.
                    file.delete();
                    setImageWithCode();
                }
            });
        }
        else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // Width is passed for both sides, so the code is square and as wide as the
                        // view.
                        Bitmap bm = create2DCode(ATCompileUtil.APP_UPGRADE, scanIv.getWidth(), scanIv.getWidth());
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // ImageLoader and the view have to be touched on the main thread, and the
                        // second call finds the file and shows it.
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
    }

    /*
     * 生成二维码Bitmap
     */
    protected Bitmap create2DCode(String str, int imgWidth, int imgHeight){
        // ZXing builds a module matrix at the requested size, and each set module becomes a black
        // pixel in an ARGB bitmap of the same size.
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, imgWidth, imgHeight);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The array starts at zero, so unset modules are fully transparent rather than white;
            // the index is row-major, so x=5, y=2 at width 300 is 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Returns null when encoding fails; the worker thread's catch then absorbs the error from
        // calling compress on it.
        return null;
    }
}
