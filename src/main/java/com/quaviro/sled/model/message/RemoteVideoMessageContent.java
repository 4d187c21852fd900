/*
 * Video message content that uploads its local file before sending. doPrepare checks the file,
 * generates a thumbnail and uploads the video synchronously through the UGC uploader. It then
 * stores the thumbnail in file storage, records both URLs on the message entity, saves the entity
 * and broadcasts a refresh for that message id. onCancel finds the uploader registered under the
 * same absolute path and cancels it.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.util.Pair;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.ugcupload.TXUGCUploader;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;
import com.google.gson.annotations.Expose;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoMessageContent extends FileStorageMessageContent{
	/**
	 * File-storage id of the uploaded thumbnail, which doPrepare sets from the putFile response.
	 */
	@Expose
	protected String thumbnail;

	public RemoteVideoMessageContent() {
		super();
	}

	public RemoteVideoMessageContent(DMessageModel msgEntity) {
		super(msgEntity);
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public String getBrief() {
		return "["+UITools.getLocaleTextResource(R.string.video)+"]";
	}

	@Override
	public void doPrepare() throws Throwable {
		if(!checkSendFile()){
			throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
		}
		File file = getSendFile();
		File thumbFile = VideoPlayActivity.getThumbFile2(file.getAbsolutePath());
		MediaJNI.generateThumb2(file.getAbsolutePath(), thumbFile.getAbsolutePath());

		TXUGCUploader ugcUploader = new TXUGCUploader(file.getAbsolutePath());
		// Blocks until the upload ends. The observer only broadcasts a refresh when the upload
		// subscribes and ignores progress, errors and completion.
		TXUGCPublishTypeDef.TXPublishResult result = ugcUploader.uploadSync(new Observer<ProgressInfo>() {
			@Override
			public void onSubscribe(Disposable d) {
				notifyRefreshMsg();
			}

			@Override
			public void onNext(ProgressInfo progressInfo) {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
		// A non-zero return code throws before the thumbnail upload, so the download URL and
		// thumbnail stay unset.
		if(result.retCode != 0) {
			throw new CustomException("上传出错，错误码：" + result.retCode + "，错误信息：" + result.descMsg);
		}

		// The thumbnail is stored under the video's file name, in the conversation given by the
		// entity's talk-with id and type.
		PutFileResponseContext thumbResoponse = FileStorageClient.getInstance().putFile(getFileName(), thumbFile, msgEntity.getTalkWithId()
				, msgEntity.getTalkWithType(), null);
		setDownloadUrl(result.videoURL);
		setThumbnail(thumbResoponse.getFullFileId());
		// The entity is refreshed from this content before update, so the saved row carries the
		// new URLs. The broadcast comes last, after the save.
		msgEntity.refreshByMessageContent(this);
		msgEntity.update();
		notifyRefreshMsg();
	}

	protected void notifyRefreshMsg(){
		Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
		intent.putExtra("msgId", msgEntity.getMsgId());
		BaseApplication.Instance.sendLocalBroadcast(intent);
	}

	@Override
	public void onCancel() {
		super.onCancel();
		File file = getSendFile();
		if(file == null)
			return;
		// Only an upload still registered under this path can be cancelled. With no send file or
		// no registered uploader, only the base cancel runs.
		TXUGCUploader ugcUploader = TXUGCUploader.uploadManager.get(file.getAbsolutePath());
		if(ugcUploader == null)
			return;
		ugcUploader.cancel();
	}

	@Override
	public Pair<String, List<File>> getShareToMailInfo() {
		String content = "["+UITools.getLocaleTextResource(R.string.video)+"]";
		List<File> files = new ArrayList<File>();
		// Uses getFile, not the send file, and the attachment list stays empty when it returns
		// null.
		File file = getFile();
		if(file != null)
			files.add(file);
		return new Pair<String, List<File>>(content, files);
	}
}
