/*
 * Starts a background download only when an automatic one fits: Wi-Fi, a declared size of at most
 * 20 MB, no local file yet and no download already running for that path. The constructor
 * normalizes the uri. tryDownload checks those conditions, then runs FileStorageClient.getFile on
 * the io scheduler. isAutoDownloading is cleared when the download ends or fails, so a later call
 * can try again.
 */
package com.quaviro.sled.util;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AutoDownloader {
	
	/**
	 * 20 × 1024 × 1024 = 20,971,520 bytes; a size of 0 or less always passes this limit.
	 */
	public static final long AUTO_DOWNLOAD_MAX_SIZE = 20 * 1024 * 1024;
	
	protected String uri;
	
	protected File saveFile;
	
	protected long size;
	
	protected boolean isAutoDownloading;
	
	public AutoDownloader(String uri, String saveFile, long size) {
		super();
		
		this.saveFile = new File(saveFile);
		this.size = size;
		
		this.uri = uri;
		
		// A uri with no recognised scheme is wrapped as a STORE uri.
		if(ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.UNKNOWN) {
			this.uri = ImageDownloader.Scheme.STORE.wrap(uri);
		}
	}
	
	public void tryDownload() {
		tryDownload(null);
	}
	
	public void tryDownload(Observer<ProgressInfo> progressObserver) {
		if(!NetworkUtil.networkIsWifi(BaseApplication.Instance)) {
			return;
		}
		if(isAutoDownloading || size > AUTO_DOWNLOAD_MAX_SIZE || saveFile.exists()) {
			return;
		}
		
		try {
			// Gives up when FileDownloader already tracks a download under the key for the same
			// save path.
			FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(saveFile.getAbsolutePath()));
			if(fileDownloader != null) {
				return;
			}
			isAutoDownloading = true;
			
			final String finalUri = uri;
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
					try {
						FileStorageClient.getInstance().getFile(finalUri, saveFile.getAbsolutePath(), 0, 0, progressObserver);
						emitter.onComplete();
					} catch (Throwable e) {
						e.printStackTrace();
						emitter.onError(e);
					} finally {
						isAutoDownloading = false;
					}
				}
			}).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					// Already logged in subscribe; the next call may retry.
				}
			});
			
		} catch (Throwable e) {
			e.printStackTrace();
			isAutoDownloading = false;
		}
	}
}
