/*
 * Carries a failed OkHttp Response as an exception whose message is the status code and reason,
 * such as "404:Not Found". It keeps the body text for callers and extracts a JSON "message" field
 * from it on request.
 */
package okhttp3.extension;

import okhttp3.Response;

import org.json.JSONObject;

public class ResponseException extends Exception {
	protected Response response;
	
	private String msg = "";
	
	public ResponseException(Response response) {
		super(response.code() + ":" + response.message());
		
		this.response = response;

		try {
			// Reads the whole body here, which consumes it; if reading fails, msg stays empty.
			msg = response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getErrorMessage() {
		return msg;
	}

	public String getMsg() {
		String res = msg;

		try {
			// A body that is not a JSON object throws here, and the raw text is returned instead.
			// For example, {"message":"denied"} yields "denied".
			JSONObject jo = new JSONObject(res);

			if (jo.has("message")) {
				res = jo.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public void setErrorMessage(String msg){
		this.msg = msg;
	}

	public Response getResponse() {
		return response;
	}
}
