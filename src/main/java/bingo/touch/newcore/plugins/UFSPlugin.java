/*
 * Cordova plugin that maps JavaScript actions onto HTTP calls to a file server through UFSHelper.
 * Each action reads server, token and usually fileId from the first argument, builds a URL under
 * server, and answers the CallbackContext with the response parsed as JSON, or with the raw text
 * if parsing fails, or with an error. Upload runs in two phases: doUpload reports the signed
 * uploadId through onSigned, and after a successful transfer commitFile posts that id to the
 * commit endpoint, which is the only call that answers cc for an upload.
 */
package bingo.touch.newcore.plugins;

import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UFSPlugin extends CordovaPlugin {

	String TAG = getClass().getName();
	/**
	 * Last upload id signed on this plugin instance; each upload commits with its own id.
	 */
	String uploadId;
	
	//调用JavaScript代码的入口
	@Override
	public boolean execute(String action, JSONArray inputs,
			final CallbackContext cc) throws JSONException
	{
		// Every action needs a JSON object as its first argument; getJSONObject throws
		// JSONException out of execute otherwise.
		JSONObject options = inputs.getJSONObject(0);

		if (action.equals("upload")) {
			upload(options, cc);	
		} else if (action.equals("urlFor")) {
			getFileUrl(options, cc);
		} else if (action.equals("status")) {
			getFileInfo(options, "", cc);
		} else if (action.equals("delete")) {
			deleteFile(options, cc);
		} else if (action.equals("getResponseHeaders")) {
			getFileInfo(options, "responseHeaders", cc);
		} else if (action.equals("getMetadata")) {
			getFileInfo(options, "metadata", cc);
		}
		// true is returned for any action, so an unrecognised one gets no reply through cc.
		return true;
	}

	//上传文件
	private void upload(final JSONObject options, final CallbackContext cc)
	{
		try {
			UFSHelper helper = new UFSHelper(cordova.getActivity());
			
			helper.doUpload(options, new UFSHelper.UploaderLister(){
				// signedId belongs to this listener, so each upload commits its own id even while
				// the shared uploadId field is overwritten by later uploads.
				String signedId;

				public void onSigned(JSONObject info) {
					try {
						// If uploadId is absent the failure is only logged, and onSuccess then
						// reports an error.
						signedId = info.getString("uploadId");
						uploadId = signedId;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				public void onProgress(String url, long p, long t) {
					Log.d(TAG, "upload progress:" + String.valueOf(p) + " total:" + String.valueOf(t));
				}

				public void onSuccess(boolean success, String info) {
					Log.d(TAG, info);
					if (success){
						if (signedId != null) {
							// Upload finishing is not the end: the file is committed with this
							// upload's id and cc is answered from the commit response.
							try {
								// Round-tripping through toString gives a separate copy, so adding
								// uploadId does not change the caller's options object.
								JSONObject commitOptions = new JSONObject(options.toString());
								commitOptions.put("uploadId", signedId);
								// The commit reuses the caller's server, token, storage,
								// commitStorage and accessControl along with the signed id.
								commitFile(commitOptions, cc);
							} catch (JSONException e) {
								e.printStackTrace();
								cc.error(e.getMessage());
							}
						}else {
							cc.error("uploadId is null");
						}
					}
					else
						cc.error(info);
				}
				
				public void onError(Exception ex) {
					Log.e(TAG, ex.getMessage());
					cc.error(ex.getMessage());
				}
			});
		} catch (JSONException ex) {
			ex.printStackTrace();
			// A JSONException raised while starting the upload is answered here, before any
			// listener method has run.
			cc.error(ex.getMessage());
		}
	}
	
	private void getFileUrl(final JSONObject options, final CallbackContext cc)
	{
		try {
			String server = options.getString("server");
			String token = options.getString("token");
			String fileId = options.getString("fileId");
			// Absent optional keys come back as null and are then left out of the request body.
			String storage = options.optString("storage", null);
			JSONObject requestHeaders = options.optJSONObject("requestHeaders");
			JSONObject requestParameters = options.optJSONObject("requestParameters");
			JSONObject responseHeaderOverrides = options.optJSONObject("responseHeaderOverrides");
			
			// A server value of x gives x/file/download/sign, and the body always holds fileId.
			String serverUrl = server + "/file/download/sign";
			JSONObject data = new JSONObject();
			data.put("fileId", fileId);
			if (storage != null)
				data.put("storage", storage);
			if (requestHeaders != null)
				data.put("requestHeaders", requestHeaders);
			if (requestParameters != null)
				data.put("requestParameters", requestParameters);
			if (responseHeaderOverrides != null)
				data.put("responseHeaderOverrides", responseHeaderOverrides);
			
			UFSHelper helper = new UFSHelper(cordova.getActivity());
			helper.post(serverUrl, token, data, new UFSHelper.UFSCallback(){
				public void onError(Exception ex) {
					Log.e(TAG, ex.getMessage());
					cc.error(ex.getMessage());
				}

				public void onSuccess(boolean success, String info) {
					Log.d(TAG, info);
					if (success) {						
						try {
							JSONObject result = new JSONObject(info);
							cc.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
							// A successful response that is not valid JSON is still reported as
							// success, carrying the raw text.
							cc.success(info);
						}
					} else {
						cc.error(info);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			cc.error(e.getMessage());
		} 
	}
	
	/*
	 * type: "" (status), "responseHeaders" or "metadata"
	 * */
	private void getFileInfo(JSONObject options, String type, final CallbackContext cc)
	{
		try {
			String server = options.getString("server");
			String token = options.getString("token");
			String fileId = options.getString("fileId");
			
			String serverUrl = server + "/file/" + fileId;
			// This compares references, which works because execute passes the literal "", and
			// string literals are interned; fileId f1 with type metadata gives server +
			// "/file/f1/metadata", and with "" gives server + "/file/f1".
			if (type != "")
				serverUrl = serverUrl + "/" + type;
			
			UFSHelper helper = new UFSHelper(cordova.getActivity());
			helper.get(serverUrl, token, new UFSHelper.UFSCallback(){
				public void onError(Exception ex) {
					Log.e(TAG, ex.getMessage());
					cc.error(ex.getMessage());
				}

				public void onSuccess(boolean success, String info) {
					Log.d(TAG, info);
					if (success) {
						try {
							JSONObject result = new JSONObject(info);
							cc.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
							cc.success(info);
						}
					} else {
						cc.error(info);
					}
				}			
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
			cc.error(e.getMessage());
		}
	}
	
	private void deleteFile(JSONObject options, final CallbackContext cc)
	{
		try {
			String server = options.getString("server");
			String token = options.getString("token");
			String fileId = options.getString("fileId");

			// Unlike getFileInfo, the file id goes in a JSON body passed to helper.delete, not in
			// the path.
			String serverUrl = server + "/file";
			JSONObject data = new JSONObject();
			data.put("fileId", fileId);

			UFSHelper helper = new UFSHelper(cordova.getActivity());
			helper.delete(serverUrl, token, data, new UFSHelper.UFSCallback(){
				public void onError(Exception ex) {
					Log.e(TAG, ex.getMessage());
					cc.error(ex.getMessage());
				}

				public void onSuccess(boolean success, String info) {
					Log.d(TAG, info);
					if (success) {
						try {
							JSONObject result = new JSONObject(info);
							cc.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
							cc.success(info);
						}
					} else {
						cc.error(info);
					}
				}			
			});
		} catch (JSONException e) {
			e.printStackTrace();
			cc.error(e.getMessage());
		}
	}
	
	/**
	 * Called only from a successful upload, with options that already contain the signed uploadId.
	 */
	private void commitFile(JSONObject options, final CallbackContext cc)
	{
		try {
			String server = options.getString("server");
			String token = options.getString("token");
			String storage = options.optString("storage", null);
			String commitStorage = options.optString("commitStorage", null);
			String accessControl = options.optString("accessControl", null);

			String serverUrl = server + "/file/upload/commit";
			JSONObject data = new JSONObject();
			// getString throws when uploadId is absent, and the catch below answers cc with the
			// error message.
			data.put("uploadId", options.getString("uploadId"));
			// commitStorage overrides storage: storage a with commitStorage b sends b, storage a
			// alone sends a, and neither leaves storage out.
			if (commitStorage != null) {
				data.put("storage", commitStorage);
			} else if (storage != null) {
				data.put("storage", storage);
			}
			if (accessControl != null)
				data.put("accessControl", accessControl);
			
			UFSHelper helper = new UFSHelper(cordova.getActivity());
			helper.post(serverUrl, token, data, new UFSHelper.UFSCallback(){
				public void onError(Exception ex) {
					Log.e(TAG, ex.getMessage());
					cc.error(ex.getMessage());
				}

				public void onSuccess(boolean success, String info) {
					Log.d(TAG, info);
					if (success) {
						try {
							JSONObject result = new JSONObject(info);
							cc.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
							cc.success(info);
						}
					} else {
						cc.error(info);
					}
				}			
			});
		} catch (JSONException e) {
			e.printStackTrace();
			cc.error(e.getMessage());		}
	}
}
