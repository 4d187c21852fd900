/*
 * Decodes image files into bitmaps fitted to a square bound, either on a fixed pool of 15 threads
 * with results posted to the UI handler, or on the caller's thread. Both paths share one cache of
 * soft references keyed by path plus "_width_" plus size, so the garbage collector may clear
 * entries under memory pressure and they are decoded again on the next request. Callers reach it
 * through the lazily created singleton.
 */
package com.quaviro.tweet;

import android.graphics.Bitmap;
import android.util.TypedValue;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.UnitConverter;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MicroblogCommom {
	private Executor taskExecutor;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mBitmapCache;
	private static MicroblogCommom instance;
	public static final int MAX_PIC_TWEET = 9;
	private MicroblogCommom(){
		this.taskExecutor = Executors.newFixedThreadPool(15);
		mBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}
	public static MicroblogCommom getInstance(){
		if(instance == null){
			instance = new MicroblogCommom();
		}
		return instance;
	}
	/**
	 * 异步加载图片
	 * @param path
	 * 图片路径
	 * @param listener
	 */
	public void getBitmapAsync(final String path, BitmapLoaderListener listener){
		// Default bound is 60 dp converted to pixels for the current display.
		int dp60 = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 60);
		getBitmapAsync(path, dp60, listener);
	}
	/**
	 * 异步加载图片
	 * @param path
	 *            图片路径
	 * @param listener
	 */
	public void getBitmapAsync(final String path, int width, final BitmapLoaderListener listener) {
		// A null path returns without calling the listener.
		if(path == null){
			return;
		}
		LoadTask task = new LoadTask(path, width, listener);
		taskExecutor.execute(task);
	}

	public Bitmap getBitmapSync(final String path, int size){

		// E.g. "/a.jpg" at 120 px uses key "/a.jpg_width_120", so each size of a file is cached
		// separately.
		SoftReference<Bitmap> mBitmapInternal = mBitmapCache.get(path + "_width_" + size);
		Bitmap bm = null;
		if(mBitmapInternal == null){
			bm = BitmapUtils.getBitmap(path, size, size);
			mBitmapCache.put(path + "_width_" + size, new SoftReference<Bitmap>(bm));
		}else{
			bm = mBitmapInternal.get();
			// The entry exists but its bitmap was collected, so decode again and replace the
			// entry.
			if (bm == null){
				bm = BitmapUtils.getBitmap(path, size, size);
				mBitmapCache.put(path + "_width_" + size, new SoftReference<Bitmap>(bm));
			}
		}
		return bm;
	}

	class LoadTask implements Runnable{
		public String filePath;
		public int width;
		public BitmapLoaderListener listener;

		public LoadTask(String filePath, int width, BitmapLoaderListener listener){
			this.listener = listener;
			this.filePath = filePath;
			this.width = width;
		}

		@Override
		public void run() {
			try{
				SoftReference<Bitmap> mBitmapInternal = mBitmapCache.get(filePath + "_width_" + this.width);

				Bitmap bm = null;
				if(mBitmapInternal == null){
					bm = BitmapUtils.getBitmap(this.filePath, this.width, this.width);
					mBitmapCache.put(this.filePath + "_width_" + this.width, new SoftReference<Bitmap>(bm));
				}else{
					bm = mBitmapInternal.get();
					if(bm == null){
						bm = BitmapUtils.getBitmap(this.filePath, this.width, this.width);
						mBitmapCache.put(this.filePath + "_width_" + this.width, new SoftReference<Bitmap>(bm));
					}
				}
				final Bitmap bitmap = bm;
				// The bitmap is handed to the listener on the UI handler; on an exception only the
				// stack trace is printed and the listener gets no callback.
				CMBaseApplication.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
							listener.loadSuccess(bitmap, filePath);
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 图片加载监听器
	 *
	 *
	 */
	public interface BitmapLoaderListener{
		/**
		 * 加载成功
		 * @param bm
		 */
		public void loadSuccess(Bitmap bm, String path);

		/**
		 * 加载失败
		 */
		public void loadFailed();
	}
}
