/*
 * Edits and sends an image announcement. The media field takes up to nine pictures, and validation
 * requires at least one. Sending first uploads any pending files behind a progress dialog, then
 * posts one request per file. Each request reuses the inherited contactParams map: msgType is set
 * to 2 and content is overwritten with that file's JSON description. sendMessageInThread sleeps
 * and posts progress through runOnUiThread, so it is meant to run off the UI thread.
 */
package com.quaviro.sled.fragment;

import android.view.View;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AbstractFileFieldView;
import com.quaviro.sled.view.FileUploadDialog;
import com.quaviro.sled.view.FileUploadView;
import com.quaviro.sled.view.MultiMediaFieldCustomView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinPictureEditFragment extends BulletinEditFragment {
	protected MultiMediaFieldCustomView imagesFieldView;
	
	@Override
	protected int getResId() {
		return R.layout.leader_bulletin_pic_edit_activity;
	}
	@Override
	protected void initViews() {
		super.initViews();
		
		titleView.setText(getString2(R.string.image));
		
		imagesFieldView = (MultiMediaFieldCustomView)findViewById(R.id.pic_content);
		imagesFieldView.setMediaType(1);
		imagesFieldView.setMaxCount(9);
		imagesFieldView.setImageDefinition(1);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}
	
	@Override
	protected boolean isEmpty(){
		// An empty value list means no picture has been added.
		return imagesFieldView.getValue().size() <= 0;
	}

	@Override
	protected String validate(){
		// The missing-image check runs before the inherited checks, so its message takes priority.
		if(isEmpty()){
			return getString2(R.string.please_add_image);
		}
		return super.validate();
	}

	@Override
	protected boolean sendMessageInThread(){
		 try {
			 // Pending uploads must finish before any message is posted; a false result posts
			 // nothing.
			 if(!submitImages()){
				 return false;
			 }
			 contactParams.put("msgType", 2);
	    	 // Each file gets its own POST. If a later file fails, the earlier files have already
	    	 // been sent.
	    	 for(DiskFileModel diskModel : imagesFieldView.getFiles(DiskFileModel.class)){
	    		String content = generateMsgDiskObject(
	    		    	diskModel.getExtension(),
	    		    	diskModel.getHash(),
	    		    	diskModel.getName(),
	    		    	diskModel.getBytes(),
	    		    	imagesFieldView.getImageDefinition() == 0).toString();
	    		contactParams.put("content", content);
	    		DataResult<String> dataResult = new DataResult<String>();
	    		dataResult.setM(getString2(R.string.handle_fail));
	    		dataResult.init(HttpRequestClient.doRequest("odata/sendAnnouncementWithType?$format=json", HttpRequest.HttpType.POST, contactParams, null).getString("sendAnnouncementWithType"));
	    		if(!dataResult.isS())
	    	    	throw new CustomException(dataResult.getM());
	    	 }
			 return true;
		 } catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	protected boolean submitImages() throws Exception{
		// With nothing pending, this returns true without creating or showing a dialog.
		if(imagesFieldView.getSubmitList().size() == 0)
			return true;
		final FileUploadDialog uploadDialog = new FileUploadDialog(getActivity());
		uploadDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling is left to the field; this code only forwards the button press.
				imagesFieldView.cancelSubmit();
			}
		});
		imagesFieldView.setOnUploadListener(new AbstractFileFieldView.OnUploadListener() {
			@Override
			public void onUploadProgress(final AbstractFileFieldView itemView, final List<Object> submitList, final int number, final int percent) throws Exception {
				// The field waits 200 ms on every progress callback, which spaces out dialog
				// updates and also lengthens the upload.
				Thread.sleep(200);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						FileUploadView fileUploadView = uploadDialog.getFileUploadView();
						// number is zero-based, so the first of three files is shown as 1 of 3.
						fileUploadView.change(percent, StringUtil.format(getString2(R.string.being_upload_progress), number + 1, submitList.size()));
					}
				});
			}
		});
		boolean result = false;
		try{
			uploadDialog.show();
			result = imagesFieldView.submit();
		}catch(Exception ex){
			ex.printStackTrace();
			// The exception is rethrown so the caller fails, and finally hides the dialog on both
			// success and failure.
			throw ex;
		}finally{
			uploadDialog.hide();
		}
		return result;
	}
	/**
	 * Builds the JSON payload for one file, with its hash stored under download_url. Returns null
	 * if JSONObject.put throws.
	 */
	public static JSONObject generateMsgDiskObject(String extension, String url, String file_name, long size, boolean isOrigin) {
        try {
        	JSONObject jsonObject = new JSONObject();

            jsonObject.put("extension", extension);
            jsonObject.put("download_url", url);
            jsonObject.put("file_name", file_name);
            jsonObject.put("size", size);//字节
            jsonObject.put("isOrigin", isOrigin);
            jsonObject.put("msgTitle", UITools.getLocaleTextResource(R.string.published_image));
            LogPrint.debug(jsonObject.toString());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return null;
	}
}
