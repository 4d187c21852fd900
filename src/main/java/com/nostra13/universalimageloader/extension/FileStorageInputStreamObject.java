/*
 * Supplies a full-size file from file storage as the image stream. displayImage builds a pseudo
 * HTTP URI from the prefix and file id, which serves as the cache key. It passes this object as
 * the downloader extra, which a downloader such as BGImageDownloader reads instead of making a
 * request.
 */
package com.nostra13.universalimageloader.extension;

import android.widget.ImageView;

import com.quaviro.sled.file.storage.FileStorageClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

import okhttp3.Response;

/**
 * 从文件存储读取原图
 */
public class FileStorageInputStreamObject extends InputStreamObject{

	public final static String IMAGELOADER_PREFIX = "http://fileStorage?origin=";
	
	protected String fileId;
	
	public FileStorageInputStreamObject(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public InputStream getInputStream() throws Exception {
		// Zero height and width request the file without thumbnail limits.
		Response response = FileStorageClient.getInstance().getFile(fileId, 0, 0);
		return response.body().byteStream();
	}
	
	public static void displayImage(String fileId, ImageView view) {
		ImageLoader.getInstance().displayImage(IMAGELOADER_PREFIX + fileId, view, ImageLoaderExtraHelper.createDisplayImageOption(new FileStorageInputStreamObject(fileId)));
	}
}
