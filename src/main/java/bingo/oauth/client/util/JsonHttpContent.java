package bingo.oauth.client.util;

import com.google.api.client.http.AbstractHttpContent;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Json Http 内容；<br>
 * 
 */
public class JsonHttpContent extends AbstractHttpContent {

	private String contentType = "application/json";
	private final Object data;

	public JsonHttpContent(Object data) {
		super((String) null);
		// Null data is rejected here, so writeTo never has to serialize null.
		this.data = Preconditions.checkNotNull(data);
	}

	public String getType() {
		return this.contentType;
	}

	public void writeTo(OutputStream out) throws IOException {
		// A new Jackson ObjectMapper is built on each write, so no mapper configuration carries
		// over between writes.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.writeValue(out, this.data);
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public JsonHttpContent setType(String type) {
		this.contentType = type;
		return this;
	}

	/** Returns the data object to serialize. */
	public final Object getData() {
		return this.data;
	}
}
