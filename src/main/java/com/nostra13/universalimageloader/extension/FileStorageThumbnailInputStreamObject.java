/*
 * Supplies a file-storage thumbnail, bounded by a maximum height and width, as the image stream.
 * displayImage builds a pseudo HTTP URI from the prefix and file id. It passes this object as the
 * downloader extra, so a downloader honouring InputStreamObject, such as BGImageDownloader,
 * fetches the thumbnail directly.
 */
package com.nostra13.universalimageloader.extension;

import android.widget.ImageView;

import com.quaviro.sled.file.storage.FileStorageClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

import okhttp3.Response;

/**
 * 从文件存储读取缩略图
 */
public class FileStorageThumbnailInputStreamObject extends InputStreamObject{

	public final static String IMAGELOADER_PREFIX = "http://fileStorage?thumbnail=";
	
	protected String fileId;
	protected int maxHeight;
	protected int maxWidth;
	
	/**
	 * The arguments run height first, then width, matching FileStorageClient.getFile.
	 */
	public FileStorageThumbnailInputStreamObject(String fileId, int maxHeight, int maxWidth) {
		this.fileId = fileId;
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}

	@Override
	public InputStream getInputStream() throws Exception {
		Response response = FileStorageClient.getInstance().getFile(fileId, maxHeight, maxWidth);
		return response.body().byteStream();
	}
	
	public static void displayImage(String fileId, int maxHeight, int maxWidth, ImageView view) {
		ImageLoader.getInstance().displayImage(IMAGELOADER_PREFIX + fileId, view, ImageLoaderExtraHelper.createDisplayImageOption(new FileStorageThumbnailInputStreamObject(fileId,maxHeight,maxWidth)));
	}
	
}
