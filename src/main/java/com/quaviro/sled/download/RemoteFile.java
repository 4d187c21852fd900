/*
 * Downloads a URL into a cache file under SAVE_DIRECTORY and can open it. getFile derives a stable
 * local name from an MD5-based hash of the URL plus the name's extension. saveFile fetches into a
 * .tmp file and renames it over that target, under a process-wide lock. openFile runs saveFile on
 * a new thread behind a progress dialog, then opens the file or shows a toast through the UI
 * handler.
 */
package com.quaviro.sled.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteFile {
	protected String url;
	protected String name;
	/**
	 * Shared by every instance, so only one download runs at a time across the process, even for
	 * different URLs.
	 */
	public static Object LOCK_DOWNLOAD = new Object();
	public static String SAVE_DIRECTORY = AppGlobal.sdcardDir + "FILES/";
	public RemoteFile(String url){
		this(url, null);
	}

	public RemoteFile(String url, String name) {
		this.url = url;
		this.name = name;
	}

	/**
	 * 打开该远程文件 <br/>
	 * 先下载到本地，然后再打开其本地文件
	 * @param context
	 */
	public void openFile(final Context context){
		final File saveFile = getFile();
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(UITools.getLocaleTextResource(R.string.loading));
		dialog.show();
		new Thread(){
			boolean result;
			public void run() {
				result = saveFile();
				CMBaseApplication.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the dialog was already dismissed, the result is discarded: the file
						// is neither opened nor reported as failed.
						if (dialog.isShowing()) {
							dialog.dismiss();
							if(result)
								FileUtil.openFile(context, saveFile.getAbsolutePath());
							else
								Toast.makeText(context, UITools.getLocaleTextResource(R.string.file_download_fail), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	public File getFile() {
		String prex =  null;
		String name  = this.name;
		if(TextUtils.isEmpty(name))
			name = url;
		String lastSection = PathUtil.getFileName(name);
		int pos = lastSection.lastIndexOf('.');
		// Only an extension found in the last path section is kept. For example, with name
		// "report.pdf" the result is "report_" + hash(url) + ".pdf". With no name, the extension
		// comes from the URL's last section and there is no prefix. Without a dot, the result is
		// just the hash.
		if (pos != -1) {
			prex = lastSection.substring(pos);
			if (!TextUtils.isEmpty(this.name))
				name = lastSection.substring(0, pos) + "_";
			else
				name = "";
		} else
			name = "";

		name = name + new Md5FileNameGenerator().generate(url);
		if (prex != null)
			name += prex;
		File dir = new File(SAVE_DIRECTORY);
		// mkdir creates only the last directory level, so the parent directory must already exist.
		if (!dir.exists())
			dir.mkdir();
		String saveFile = SAVE_DIRECTORY + PathUtil.limitFileName(name);
		return new File(saveFile);
	}

	public boolean saveFile() {
		synchronized (LOCK_DOWNLOAD) {
			try {
				File downloadFile = getFile();
				// Zero-length leftovers from earlier attempts are removed before anything else.
				if (downloadFile.length() == 0) {
					downloadFile.delete();
				}
				String tmpFile = downloadFile.getAbsolutePath() + ".tmp";
				new File(tmpFile).delete();
				OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
				Request.Builder reqBuilder = new Request.Builder().url(url);
				Response response = httpClient.newCall(reqBuilder.build()).execute();
				String value = response.header("Cache-Control");
				// Unless the response carries Cache-Control "only-if-cache", the existing file is
				// deleted, so each call normally downloads again. Only that header lets an
				// existing non-empty file be reused.
				if (!"only-if-cache".equals(value))
					downloadFile.delete();
				if (!downloadFile.exists() || downloadFile.length() <= 0) {

					// Non-success statuses and HTML bodies throw, and the method returns false, so
					// an error page is never saved as the file.
					if (!response.isSuccessful())
						throw new Exception("download failed with status " + response.code());
					MediaType mediaType = response.body().contentType();
					if (mediaType != null && mediaType.toString().contains("text/html"))
						throw new Exception("can not download a webpage!");

					InputStream is = response.body().byteStream();
					FileOutputStream fos = new FileOutputStream(tmpFile);

					byte[] buffer = new byte[1024 * 1024];//1M
					int bufferCount;
					while ((bufferCount = is.read(buffer)) != -1) {
						fos.write(buffer, 0, bufferCount);
					}
					fos.flush();
					fos.close();
					if (downloadFile.exists())
						downloadFile.delete();
					File tmp = new File(tmpFile);
					// The body goes to .tmp first and is then renamed, so the target never holds a
					// partial download. The result is whatever renameTo reports.
					return tmp.renameTo(downloadFile);
				}
				response.close();
				// Reached only when an existing non-empty file is reused; the response body is not
				// read.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
