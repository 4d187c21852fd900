/*
 * Decodes an image stream into a bitmap, shrinking it by raising the sample size until decoding
 * fits in memory and, when a limit is known, within the GPU max texture size. It first reads the
 * size and rotation, then builds decoding options. Each loop pass runs a bounds-only decode,
 * checks the texture limit, picks a pixel config and runs the full decode. Once a bitmap exists,
 * the inherited scaling and orientation step is applied to it.
 */
package com.nostra13.universalimageloader.extension;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaviro.sled.util.GraphicsHelper;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class BGImageDecoder extends BaseImageDecoder {

	/**
	 * Zero turns the texture-size check off; each construction overwrites this shared value with
	 * the value from GraphicsHelper.
	 */
	public static int maxTextureSize = 0;
	
	public BGImageDecoder() {
		super(true);
		this.maxTextureSize = GraphicsHelper.getMaxTextureSize();
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		Bitmap decodedBitmap = null;
		ImageFileInfo imageInfo = null;
		InputStream imageStream = getImageStream(decodingInfo);
		if (imageStream == null) {
			L.e("No stream for image [%s]", decodingInfo.getImageKey());
			return null;
		}

		imageInfo = defineImageSizeAndRotation(imageStream, decodingInfo);
		BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, decodingInfo);
		boolean repeat;
		do{
			repeat = false;
			try{
				decodingOptions.inJustDecodeBounds = true;
				// Each decodeStream consumes the stream, and defineImageSizeAndRotation has
				// already read it, so it is reset before every decode.
				imageStream = resetStream(imageStream, decodingInfo);
				decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
				
				// Images larger than the max texture size are handled like an OOM, so they get sampled down
				int sampleSize = Math.max(1, decodingOptions.inSampleSize);
				// Treated like an out-of-memory error so the catch raises the sample size. For
				// example, width 5000, limit 4096, sample 1 gives 5000 > 4096, so it retries at
				// sample 2: ceil(5000/2) = 2500 fits.
				if(maxTextureSize > 0 && ((imageInfo.imageSize.getWidth() + sampleSize - 1) / sampleSize > maxTextureSize
						|| (imageInfo.imageSize.getHeight() + sampleSize - 1) / sampleSize > maxTextureSize))
					throw new OutOfMemoryError();
				
				// JPEG has no alpha channel, so RGB_565 halves the memory per pixel compared with
				// ARGB_8888.
				if ("image/jpeg".equals(decodingOptions.outMimeType)) {
					decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				decodingOptions.inJustDecodeBounds = false;
				imageStream = resetStream(imageStream, decodingInfo);
				decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
			}catch (OutOfMemoryError e) {
				// Loops again with the next larger sample size; any other Throwable below ends the
				// loop without a retry.
				repeat = true;
				decodingOptions.inSampleSize++;
			}catch (Throwable e) {
				e.printStackTrace();
			}finally {
				// Closed after every pass; the next pass gets its stream from resetStream.
				IoUtils.closeSilently(imageStream);
			}
		}while(repeat);
		if (decodedBitmap == null) {
			L.e("Image can't be decoded [%s]", decodingInfo.getImageKey());
		} else {
			decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
		}
		return decodedBitmap;
	}

}
