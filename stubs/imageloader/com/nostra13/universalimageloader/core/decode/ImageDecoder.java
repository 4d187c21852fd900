// Stand-in for Universal Image Loader's ImageDecoder (com.nostra13.universalimageloader.core.decode).
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException;
}
