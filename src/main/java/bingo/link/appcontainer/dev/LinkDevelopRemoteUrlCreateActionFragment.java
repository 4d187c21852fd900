/*
 * Shows a QR code that encodes a remote URL as an OpenRemoteApp action, next to the app's icon,
 * with a back button that finishes the hosting activity. The URL comes from the hosting activity's
 * "url" intent extra. onCreateView looks up the views and binds the listener, then onViewCreated
 * draws the code and the icon. The QR bitmap is built only after the first layout pass, because
 * its size comes from the view's measured width.
 */
package bingo.link.appcontainer.dev;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaviro.sled.common.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class LinkDevelopRemoteUrlCreateActionFragment extends Fragment {
    protected View rootView;
    protected View backView;
    protected ImageView scanView;
    protected ImageView logoView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root ignores its own layout parameters
        // until the fragment attaches it.
        rootView = inflater.inflate(R.layout.link_develop_remote_url_create_action_fragment, null);

        initViews();
        initListeners();

        return rootView;
    }

    protected void initViews(){
        backView = rootView.findViewById(R.id.back_view);
        scanView = rootView.findViewById(R.id.scan_view);
        logoView = rootView.findViewById(R.id.logo_view);
    }

    protected void initListeners(){
        backView.setOnClickListener(v -> {
            getActivity().finish();
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScanView();
        setLoginView();
    }

    protected void setScanView(){
        String url = getActivity().getIntent().getStringExtra("url");

        // Before layout the width is 0, so the code is drawn in the first global-layout callback,
        // which removes itself so it runs only once.
        scanView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // E.g. url "abc" gives "[OpenRemoteApp]\nurl=abc"; a missing extra gives
                // "url=null".
                String actionParams = String.format("[OpenRemoteApp]\nurl=%s", url);

                // Width is passed for both sides, so the code is square and fits the view's width.
                Bitmap bm = createQRCode(actionParams, scanView.getWidth(), scanView.getWidth());
                scanView.setImageBitmap(bm);
            }
        });
    }

    protected void setLoginView(){
        // The icon view is made visible only after the icon loads; any failure is logged and the
        // view keeps its layout visibility.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            Drawable appIconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
            logoView.setImageDrawable(appIconDrawable);

            logoView.setVisibility(View.VISIBLE);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    protected Bitmap createQRCode(String content, int imgWidth, int imgHeight) {
        try {
            // ZXing may return a matrix larger than requested, so the bitmap size is read back
            // from the matrix rather than from the arguments.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black; the rest stay 0, fully transparent, so the
                    // view's background shows through.
                    if (bitMatrix.get(x, y)) {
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
        // Returns null when encoding fails, which leaves the image view empty.
        return null;
    }
}
