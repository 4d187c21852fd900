/*
 * Runs a single embedded AndroidAsync HTTP server that other devices can query for reachability
 * and use to download files this user has offered. getInstance creates the object and starts the
 * server once; startServer registers a ping route and a download route. The download route checks
 * the requested path and id against a stored message sent by the logged-in user, then streams the
 * file and posts begin, progress and end events keyed by id on the background event bus.
 * makeDownloadUrl builds URLs for that route, and telnet tests whether a TCP port accepts
 * connections.
 */
package com.quaviro.sled.p2p;

import android.text.TextUtils;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.io.InputStreamWrapper;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ProgressListener;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.extension.HttpUrlBuilder;

public class FileServer {
	
	/**
	 * Starting port; the bind-error retry adds one per BindException, so after startup it holds
	 * the last port tried, at most 5808 (5783 plus 25 retries).
	 */
	public static int PORT = 5783;
	
	private static FileServer instance;

	/**
	 * Counts bind retries and caps them at 25.
	 */
	int tryCount = 0;
	
	/**
	 * On first call, creates the instance and runs init, which starts the server.
	 */
	public static FileServer getInstance() {
		if(instance == null) {
			synchronized (FileServer.class) {
				if(instance == null) {
					instance = new FileServer();
					instance.init();
				}
			}
		}
		return instance;
	}

	protected AsyncHttpServer httpServer;
	protected boolean inited = false;
	/**
	 * Synchronized with the inited flag, so startServer runs only once per instance, whether
	 * reached through getInstance or checkInit.
	 */
	protected synchronized void init() {
		if(inited)
			return;
		
		inited = true;
		startServer();
	}
	
	protected void startServer() {
		httpServer = new AsyncHttpServer();
		// On a BindException with fewer than 25 retries, builds a whole new server on the next
		// port and registers the routes again; any other error is only printed.
		httpServer.setErrorCallback(new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				if(ex instanceof BindException && tryCount < 25) {
					PORT++;
					tryCount++;
					startServer();
				}
				else
					ex.printStackTrace();
			}
		});
		
		httpServer.listen(AsyncServer.getDefault(), PORT);
		
		httpServer.get("/v1/lan/check/ip", new HttpServerRequestCallback() {
			
			@Override
			public void onRequest(AsyncHttpServerRequest request,
					AsyncHttpServerResponse response) {
				// A plain "ok" body is all a caller needs to confirm this address and port answer.
				response.send("ok");
			}
		});

		httpServer.get("/v1/download", new HttpServerRequestCallback() {
			
			@Override
			public void onRequest(AsyncHttpServerRequest request,
					AsyncHttpServerResponse response) {
				try {
					final String id = request.getQuery().getString("id");
					String filePath = request.getQuery().getString("filePath");
					final File file = new File(filePath);
					// Only the file of this user's own online-file offer with this id is served.
					DMessageModel msg = DMessageModel.getById(id);
					LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
					// Any failed check becomes a 404 through the catch below. Short-circuit order
					// matters: the cast to FileOnlineMessageContent runs only after msg is known
					// non-null with type 25. The path must match the stored one exactly, with no
					// normalisation.
					if (!file.exists() || msg == null || msg.getMsgType() != 25 || loginInfo == null
							|| !loginInfo.getUserId().equals(msg.getFromId())
							|| !filePath.equals(((FileOnlineMessageContent) msg.getMessageContent()).getFilePath())) {
						throw new FileNotFoundException("File Not Found, " + file.getAbsolutePath());
					}
					
					response.getHeaders().add("Content-Disposition", "attachment;fileName=" + file.getName());
					// Keeps any Content-Type already set; otherwise guesses it from the file name,
					// falling back to application/octet-stream.
					if (response.getHeaders().get("Content-Type") == null) {
						String contentType = AsyncHttpServer.getContentType(file.getAbsolutePath());
						if (TextUtils.isEmpty(contentType))
							contentType = "application/octet-stream";
						response.getHeaders().set("Content-Type", contentType);
					}
					
					FileInputStream fin = new FileInputStream(file);
					InputStream is = fin;
					// The file length serves as both the declared stream length and the progress
					// total.
					final long total = file.length();
					// Progress events are posted only for a non-empty id; otherwise the raw file
					// stream is sent.
					if(!TextUtils.isEmpty(id)) {
						RequestProgressBeginEvent event = new RequestProgressBeginEvent(id, total);
						BGEventBus.getInstance().getEventBus().post(event);
						
						final ProgressListener progressListener = new ProgressListener() {

							@Override
							public void onProgress(long transferred, long total) {
								RequestProgressEvent event = new RequestProgressEvent(id, transferred, total);
								BGEventBus.getInstance().getEventBus().post(event);
								
								// The end event follows the progress event once the listener's
								// transferred count reaches the file length.
								if(transferred == total) {
									RequestProgressEndEvent endEvent = new RequestProgressEndEvent(id, total);
									BGEventBus.getInstance().getEventBus().post(endEvent);
								}
							}
						};
						
						// Wraps the file stream so every read/skip reports transfer progress
						is = new InputStreamWrapper(fin) {
							@Override
							public long skip(long byteCount) throws IOException {
								long rByteCount = super.skip(byteCount);
								// The skipped count is narrowed to int before it is reported.
								progressListener.progress((int)rByteCount, total);
								return rByteCount;
							}
							
							@Override
							public int read() throws IOException {
								int rByteCount = super.read();
								// A single-byte read counts as 1 byte, or -1 at end of stream,
								// matching the -1 the array reads pass on.
								progressListener.progress(rByteCount == -1 ? -1 : 1, total);
								return rByteCount;
							}
							
							@Override
							public int read(byte[] b) throws IOException {
								int rByteCount = super.read(b);
								progressListener.progress(rByteCount, total);
								return rByteCount;
							}
							
							@Override
							public int read(byte[] b, int off, int len) throws IOException {
								int rByteCount = super.read(b, off, len);
								progressListener.progress(rByteCount, total);
								return rByteCount;
							}
						};
					}
					
					response.sendStream(is, total);
				} catch (FileNotFoundException e) {
					// Returns 404 with an empty body.
					response.code(404);
					response.end();
				} 
			}
		});
		
	}

	/**
	 * Posted once when an id-tagged download starts; total is the file length in bytes.
	 */
	public class RequestProgressBeginEvent {
		public RequestProgressBeginEvent(String id, long total) {
			this.id = id;
			this.total = total;
		}
		
		public String id;

		public long total;
	}
	
	/**
	 * Posted after the final progress event of a download.
	 */
	public class RequestProgressEndEvent {
		public RequestProgressEndEvent(String id, long total) {
			this.id = id;
			this.total = total;
		}
		
		public String id;

		public long total;
	}
	
	/**
	 * Posted on each read or skip of an id-tagged download.
	 */
	public class RequestProgressEvent {
		public RequestProgressEvent(String id, long transferred, long total) {
			this.id = id;
			this.transferred = transferred;
			this.total = total;
		}
		
		public String id;
		
		public long transferred;
		
		public long total;
	}
	
	public void checkInit() {
		if(!inited)
			init();
	}

	public static String makeDownloadUrl(String rootUri, String filePath, String id, Map<String, String> queryParams) {
		String url =  String.format("%s/v1/download?filePath=%s&id=%s", rootUri, URLEncoder.encode(filePath), URLEncoder.encode(id));
		
		if(queryParams != null) {
			HttpUrlBuilder urlBuilder = new HttpUrlBuilder(url);
			for(Map.Entry<String, String> entry : queryParams.entrySet()) {
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
			url = urlBuilder.build().toString();
		}
		LogPrint.debug("makeDownloadUrl", url);
		return url;
	}
	
	/**
	 * Returns true only if a TCP connect completes within timeoutInMillis. Any Throwable during
	 * connect yields false, and the socket is closed in both cases.
	 */
	public static boolean telnet(String host, int port, int timeoutInMillis) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeoutInMillis);
		} 
		catch (Throwable e) {
			e.printStackTrace();
			return false;
		} 
		finally {
			try {
				socket.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
}
