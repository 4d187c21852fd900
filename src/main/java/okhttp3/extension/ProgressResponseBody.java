/*
 * Exposes a response body's byte stream that reports each read to a ProgressListener, passing the
 * byte count of that read and the body's total length. Reporting happens only when the body
 * declares a positive content length. In that case the listener must be set before the returned
 * stream is read.
 */
package okhttp3.extension;

import com.quaviro.sled.io.InputStreamWrapper;
import com.quaviro.sled.util.ProgressListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ProgressResponseBody {
	protected ResponseBody responseBody;

	protected ProgressListener progressListener;
	
	public ProgressResponseBody(ResponseBody responseBody) {
		super();
		this.responseBody = responseBody;
	}
	
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public InputStream byteStream() {
		// contentLength is -1 when unknown. In that case, and for an empty body, the raw stream is
		// returned and no progress is reported.
		final long total = responseBody.contentLength();
		
		InputStream is = responseBody.byteStream();
		if(total > 0) {
			is = new InputStreamWrapper(is) {
				
				@Override
				public int read() throws IOException {
					int readCount = super.read();
					// A single-byte read counts as 1, and end of stream as -1, matching what the
					// bulk reads pass on.
					progressListener.progress(readCount == -1 ? -1 : 1, total);
					return readCount;
				}
				
				@Override
				public int read(byte[] buffer) throws IOException {
					int readCount = super.read(buffer);
					// Passes this call's count, not a running total, so the listener must add
					// counts itself; -1 marks end of stream.
					progressListener.progress(readCount, total);
					return readCount;
				}
				
				@Override
				public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
					int readCount = super.read(buffer, byteOffset, byteCount);
					progressListener.progress(readCount, total);
					return readCount;
				}
			};
		}
		return is;
	}
}
