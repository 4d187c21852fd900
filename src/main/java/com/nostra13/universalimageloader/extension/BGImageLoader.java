/*
 * Singleton image loader that tags file-storage URIs with the requested thumbnail size, so each
 * size gets its own cache entry. Drawable and asset images are forced to memory-only caching. The
 * marker is added by wrapNoMeanUri and stripped by cropNoMeanUri before download. getFile looks up
 * cached files, treating bare file ids as store URIs.
 */
package com.nostra13.universalimageloader.extension;

import com.quaviro.sled.AppInit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class BGImageLoader extends com.nostra13.universalimageloader.core.ImageLoader{
	/**
	 * Separator between a URI and its marker. cropNoMeanUri passes it to split as a regular
	 * expression, so it must stay free of regex metacharacters.
	 */
	public final static String NOMEAN_KEY = "▲▼●◆";
	
	private volatile static BGImageLoader instance;
	protected ImageLoaderConfiguration configuration;
	
	/** Returns singleton class instance */
	public static BGImageLoader getInstance() {
		// Double-checked locking on the volatile field. AppInit.imageLoaderConfiguration must be
		// set before the first call.
		if (instance == null) {
			synchronized (com.nostra13.universalimageloader.core.ImageLoader.class) {
				if (instance == null) {
					instance = new BGImageLoader();
					instance.init(AppInit.imageLoaderConfiguration);
				}
			}
		}
		return instance;
	}


	@Override
	public synchronized void init(ImageLoaderConfiguration configuration) {
		super.init(configuration);
		this.configuration = configuration;
	}

	@Override
	public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		Scheme scheme = Scheme.ofUri(uri);
		if(scheme == Scheme.STORE) {
			if (options != null) {
				Object extra = options.getExtraForDownloader();
				if(extra instanceof ThumbObject) {
					ThumbObject thumb = (ThumbObject)extra;
					// The height comes first. For a 100-high, 200-wide thumbnail, the suffix is
					// the marker followed by "100x200".
					uri = BGImageLoader.wrapNoMeanUri(uri, thumb.getMaxHeight() + "x" + thumb.getMaxWidth());
				}
			}
		}
		else if(scheme == Scheme.DRAWABLE || scheme == Scheme.ASSETS) {
			// drawable and asset images are cached in memory only
			DisplayImageOptions.Builder newOptionBuilder = new DisplayImageOptions.Builder();
			if (options != null) {
				// Keeps the caller's other settings; only the two cache flags are overridden.
				newOptionBuilder.cloneFrom(options);
			}
			options = newOptionBuilder
		       .cacheInMemory(true)
		       .cacheOnDisk(false)
		       .build();
		}
		
		super.displayImage(uri, imageAware, options, listener, progressListener);
	}

	/**
	 * 在uri上增加一个不影响实际功能的标记
	 */
	public static String wrapNoMeanUri(String uri, String nomean) {
		return uri + NOMEAN_KEY + nomean;
	}
	
	public static String cropNoMeanUri(String uri) {
		// A URI without the marker comes back whole as the first split element.
		return uri.split(NOMEAN_KEY)[0];
	}
	
	@Override
	public File getFile(String uri) {
		Scheme scheme = Scheme.ofUri(uri);
		String newUri = uri;
		// A bare file id is looked up in its store-scheme form.
		if(scheme == Scheme.UNKNOWN) {
			newUri = Scheme.STORE.wrap(newUri);
		}
		return super.getFile(newUri);
	}
	
	public File getFile(String uri, Object extraForDownloader) {
		Scheme scheme = Scheme.ofUri(uri);
		// Bare ids count as store URIs here, so they also get the size marker before getFile wraps
		// them.
		if (isStoreScheme(scheme)) {
			Object extra = extraForDownloader;
			if(extra instanceof ThumbObject) {
				ThumbObject thumb = (ThumbObject)extra;
				uri = BGImageLoader.wrapNoMeanUri(uri, thumb.getMaxHeight() + "x" + thumb.getMaxWidth());
			}
		}
		return getFile(uri);
	}
	
	protected boolean isStoreScheme(Scheme scheme) {
		return scheme == Scheme.STORE || scheme == Scheme.UNKNOWN;
	}
}
