/*
 * Copies data from a raw resource, an asset or an HTTP URL into a file, reporting percent progress
 * and stopping early on cancellation. copyStream is a plain buffer loop that the zip extractor
 * uses.
 */
package bingo.touch.link;

import android.content.res.Resources;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFile {

	public static void downloadExec(String url, TaskObject taskObject, File outputFile, Method.Action1<Integer> listener) throws Exception {		
		InputStream is = null;
		LogPrint.error("BT", "BT:" + url);
		int downloadFileSize = 0;
		if (url.startsWith("raw://")) {
			Resources res = CMBaseApplication.Instance.getResources();
			String name = url.substring("raw://".length());
			int resId = res.getIdentifier(name, "raw",
					CMBaseApplication.Instance.getPackageName());
			is = res.openRawResource(resId);
		} else if (url.startsWith("assets://")) {
			Resources res = CMBaseApplication.Instance.getResources();
			String name = url.substring("assets://".length());
			is = res.getAssets().open(name);
		} else {
			OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
			Request.Builder reqBuilder = new Request.Builder().url(url);
			Response resp = httpClient.newCall(reqBuilder.build()).execute();
			// A non-2xx HTTP status aborts before the output file is created.
			if(!resp.isSuccessful())
				throw new Exception("http statusCode:" + resp.code());
			is = resp.body().byteStream();
		}
		FileOutputStream fos = new FileOutputStream(outputFile);
		byte[] b = new byte[1024 * 1024];
		int len = 0;
		int max = taskObject.getSize();
		int last = 0;
		while ((len = is.read(b)) != -1) {
			// Cancellation is checked after each read and before writing it, so a cancelled
			// download leaves a partial file.
			if (taskObject.isCancel())
				break;
			fos.write(b, 0, len);
			downloadFileSize += len;
			if (max > 0) {
				// The multiplication is done in long so large sizes cannot overflow int, e.g.
				// 30,000,000 bytes times 100. With max 200 and 50 bytes read this gives 25. The
				// listener fires only when the percent changes, and never when the size is 0 or
				// less.
				int percent = (int) ((long) downloadFileSize * 100 / max);
				if (percent > 100)
					percent = 100;
				if (percent != last && listener != null) {
					listener.invoke(percent);
					last = percent;
				}
			}
		}
		is.close();
		fos.close();
	}

	 public static void copyStream(InputStream is, OutputStream os, byte[] buffer, int bufferSize) throws IOException {
		 try {
			 while(true) {
				 // Reads until end of stream without closing either stream; the caller owns both.
				 int count = is.read(buffer, 0, bufferSize);
				 if(count == -1) {
					 break;
				 } else {
					 os.write(buffer, 0, count);
				 }
			 }
		 } catch (IOException e) {
			 throw e;
		 }
	 }
}
