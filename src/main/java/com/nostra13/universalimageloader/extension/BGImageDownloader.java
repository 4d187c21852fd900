/*
 * Resolves image URIs to input streams for the image loader. Store-scheme URIs and bare file ids
 * become file-storage URLs, optionally carrying a thumbnail size. Network fetches go through a
 * shared OkHttp client, follow redirects and retry once on 401. An InputStreamObject extra
 * bypasses the network entirely. Drawable URIs are read by numeric id or by resource name.
 */
package com.nostra13.universalimageloader.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quaviro.sled.exception.EmptyAvatarException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 系统扩充下载器
 */
public class BGImageDownloader extends BaseImageDownloader{

	public BGImageDownloader(Context context) {
		super(context);
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		// Removes the size marker that BGImageLoader appends, so the request uses the bare URI
		// while cache keys still differ per thumbnail size.
		imageUri = BGImageLoader.cropNoMeanUri(imageUri);
		Scheme scheme = Scheme.ofUri(imageUri);
		switch (scheme) {
		case STORE:
			String fileId = Scheme.STORE.crop(imageUri);
			String url ;
			if(extra instanceof ThumbObject) {
				ThumbObject thumb = (ThumbObject)extra;
				url = FileStorageClient.getInstance().makeGetFileUrl(fileId, thumb.getMaxHeight(), thumb.getMaxWidth());
			} else {
				url = FileStorageClient.getInstance().makeGetFileUrl(fileId);
			}
			return getStreamFromNetwork(url, extra);
		// A URI with no known scheme is taken as a plain file-storage id.
		case UNKNOWN:
			url = FileStorageClient.getInstance().makeGetFileUrl(imageUri);
			return getStreamFromNetwork(url, extra);
			default:
				return super.getStream(imageUri, extra);
		}
	}
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		// The extra supplies the stream itself. A failure returns null, which the decoder logs as
		// "No stream".
		if(extra instanceof InputStreamObject) {
			try {
				InputStreamObject inputStreamObject = (InputStreamObject) extra;
				return inputStreamObject.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			Response response = connectTo(imageUri, extra);
			int i = 0;
			// Follows at most five 3xx redirects; if a sixth redirect comes back, it is not
			// successful and becomes an IOException below.
			while (response.code() / 100 == 3 && i < 5) {
				String redirectedUrl = response.header("Location");
				response = connectTo(redirectedUrl, extra);
				i++;
			}
			if (response.isSuccessful()){
				// Uses a 32 KB buffer. The content length is cast to int for
				// ContentLengthInputStream.
				return new ContentLengthInputStream(new BufferedInputStream(response.body().byteStream(), 32 * 1024), (int) response.body().contentLength());
			}
			else
			{
				// A 404 reply omits the body from the message; other failures include it.
				if(response.code() == 404) {
					throw new IOException(String.format("request error -> statusCode:%s", response.code()));
				} else {
					throw new IOException(String.format("request error -> statusCode:%s,content:%s", response.code(),response.body().string()));
				}
			}
		}
	}
	
	/**
	 * A 404 that has an avatar header holding only whitespace raises EmptyAvatarException after
	 * the body stream is closed. A 401 is retried once with the skipAuthorization header. If that
	 * also gets 401, the token is refreshed, but the 401 response is still returned, so the caller
	 * throws.
	 */
	private Response connectTo(String imageUri, Object extra) throws IOException {
		Response response = connectToCore(imageUri, extra, true);
		if(response.code() == 404) {
			String avatar = response.header("avatar");
			if(avatar != null && StringUtil.isNullOrWhiteSpace(avatar)) {
				InputStream is = response.body().byteStream();
				if(is != null) {
					is.close();
				}
				throw new EmptyAvatarException();
			}
		} else if(response.code() == 401) {
			response = connectToCore(imageUri, extra, false);
			if(response.code() == 401) {
				try {
					HttpRequestClient.updateToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
	
	private Response connectToCore(String imageUri, Object extra,boolean allowRetry) throws IOException {
		try{
			Request.Builder reqBuilder = new Request.Builder().url(imageUri);
			// Only the retry after a 401 is marked with skipAuthorization.
			if(!allowRetry) {
				reqBuilder.addHeader("skipAuthorization", "1");
			}
			
			Call call = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build());
			return call.execute();
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure is passed on to callers as an IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} 
	}
	
	@Override
	protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
		// The id is parsed as a numeric resource id first; if that fails, it is looked up as a
		// drawable name in the app's package.
		String drawableIdString = Scheme.DRAWABLE.crop(imageUri);
		int drawbleId;
		try {
			drawbleId = Integer.parseInt(drawableIdString);
		} catch (Exception e) {
			drawbleId = context.getResources().getIdentifier(drawableIdString, "drawable", context.getPackageName());
		} 
		Drawable drawable = context.getResources().getDrawable(drawbleId);
		byte[] bytes = GraphicsHelper.drawable2Bytes(drawable);
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * 生成一个默认的DisplayImageOptionsBuilder对象
	 */
	public static DisplayImageOptions.Builder makeDisplayOptionBuilder() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc();
		return builder;
	}
}
