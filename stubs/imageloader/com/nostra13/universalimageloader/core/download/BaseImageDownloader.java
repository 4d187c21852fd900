// Stand-in for Universal Image Loader's BaseImageDownloader (com.nostra13.universalimageloader.core.download): opens an
// image stream by the uri's scheme (http(s), file, assets, drawable).
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader implements ImageDownloader {
    protected static final int BUFFER_SIZE = 32 * 1024;

    protected final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri, extra);
            case FILE:
                File file = new File(Scheme.FILE.crop(imageUri));
                return new ContentLengthInputStream(new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE), (int) file.length());
            case ASSETS:
                return context.getAssets().open(Scheme.ASSETS.crop(imageUri));
            case DRAWABLE:
                return getStreamFromDrawable(imageUri, extra);
            default:
                throw new IOException("Unsupported image uri: " + imageUri);
        }
    }

    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
        conn.setInstanceFollowRedirects(true);
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("Image request failed with HTTP " + code + ": " + imageUri);
        }
        return new ContentLengthInputStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE), conn.getContentLength());
    }

    protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
        int drawableId = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
        return context.getResources().openRawResource(drawableId);
    }
}
