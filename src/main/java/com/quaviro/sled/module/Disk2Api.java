/*
 * Implements the disk module API. Most methods build intents that host disk fragments inside
 * NormalFragmentActivity, passing models and flags as extras. saveFileToServer links the result of
 * a directory picker to a background upload with a progress dialog; the upload is recorded in an
 * UploadDiskModel before being handed to DiskSdkClient. updateConfig uses compile-time settings to
 * decide whether to load category sorting and personal permissions. The share and config-check
 * helpers call DiskSdkClient or DiskService synchronously.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.Disk2DetailFragment;
import com.quaviro.sled.fragment.Disk2MainTabFragment;
import com.quaviro.sled.fragment.Disk2SelectDirectoryFragment;
import com.quaviro.sled.fragment.Disk2SelectDirectorySelfOnlyFragment;
import com.quaviro.sled.fragment.Disk2SelectFragment;
import com.quaviro.sled.fragment.Disk2SharedFileMainFragment;
import com.quaviro.sled.fragment.Disk2SharedMainFragment;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import rx.extension.RxHelper;

public class Disk2Api extends EmptyApi implements IDisk2Api {
	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public String getModuleName() {
		return UITools.getLocaleTextResource(R.string.disk_text);
	}
	
	@Override
	public Intent makeMainIntent(Context cxt) {
		return NormalFragmentActivity.makeIntent(cxt,Disk2MainTabFragment.class);
	}

	@Override
	public Intent makeSelectIntent(Context cxt){
      return NormalFragmentActivity.makeIntent(cxt,Disk2SelectFragment.class);
	}

    /**
     * selectedFileList is cast to Serializable, so the list passed in must be a serializable
     * implementation such as ArrayList; otherwise the cast throws ClassCastException.
     */
    @Override
    public Intent makeSelectIntent(Context cxt, boolean multipleChoose, List<DiskModel> selectedFileList, int maxSize){
        Intent intent=NormalFragmentActivity.makeIntent(cxt,Disk2SelectFragment.class);
        intent.putExtra("multiple_choose_flag",multipleChoose);
        intent.putExtra("selected_disk_file_multiple_choose_flag", (Serializable) selectedFileList);
        intent.putExtra("max_size_flag", maxSize);
        return intent;
    }

	@Override
	public Intent makeSelectDirectoryIntent(Context cxt) {
		return NormalFragmentActivity.makeIntent(cxt,Disk2SelectDirectoryFragment.class);
	}

	@Override
	public Intent makeSelectDirectoryOnlySelfIntent(Context cxt) {
		return NormalFragmentActivity.makeIntent(cxt, Disk2SelectDirectorySelfOnlyFragment.class);
	}

	@Override
	public Intent makeDetailIntent(Context cxt, String id) {
		Intent intent=NormalFragmentActivity.makeIntent(cxt, Disk2DetailFragment.class);
		intent.putExtra("diskId", id);
		return intent;
	}

	@Override
	public Intent makeDetailIntent(Context cxt, DiskModel model, String shareLink) {
		Intent intent=NormalFragmentActivity.makeIntent(cxt, Disk2DetailFragment.class);
		intent.putExtra("diskModel", model);
		intent.putExtra("shareLink", shareLink);
		return intent;
	}

	/**
	 * The share extras are added only when shareModel is non-null; without it the fragment
	 * receives only diskModel.
	 */
	@Override
	public Intent makeDetailIntent(Context cxt, DiskModel childDirModel, DiskShareModel shareModel) {
		Intent intent=NormalFragmentActivity.makeIntent(cxt, Disk2DetailFragment.class);
		if(shareModel != null) {
			intent.putExtra("shareLink", shareModel.getLink());
			intent.putExtra("shareModel", shareModel);
		}
		intent.putExtra("diskModel", childDirModel);
		return intent;
	}

	@Override
	public Intent makeSharedFileListIntent(Context context, DiskShareModel model) {
		return makeSharedFileListIntent(context, model, false);
	}

	@Override
	public Intent makeSharedFileListIntent(Context context, DiskShareModel model, boolean isShowSaveBtn) {
		Intent intent = NormalFragmentActivity.makeIntent(context, Disk2SharedFileMainFragment.class);
		intent.putExtra("model", model);
		intent.putExtra("isShowSaveBtn", isShowSaveBtn);
		return intent;
	}

	@Override
	public Intent makeDirDetailIntent(Context context, DiskModel dirModel, boolean isShowSaveBtn) {
		Intent intent = NormalFragmentActivity.makeIntent(context, Disk2SharedFileMainFragment.class);
		intent.putExtra("model", dirModel);
		intent.putExtra("isShowSaveBtn", isShowSaveBtn);
		return intent;
	}

	/**
	 * Expects BaseActivity.currentActivity to be set. On RESULT_OK it reads the chosen fullPath,
	 * shows a non-cancelable progress dialog, and uploads on a new thread. The outcome is posted
	 * to the UI handler, which switches the dialog to success or to an error message.
	 */
	@Override
	public void saveFileToServer(final String fileName, final File localFile) {
		final BaseActivity activity = BaseActivity.currentActivity;
		final Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(BaseActivity.currentActivity);
		activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					String dir = data.getStringExtra("fullPath");
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
					progressDialog.setCancelable(false);
					progressDialog.show();
					new Thread() {
						// Holds the upload failure so the runnable posted to the main thread can
						// choose between the success and error messages.
						Throwable ex;

						@Override
						public void run() {
							super.run();
							try {
								uploadNewDisk(fileName, localFile, dir);
							} catch (Throwable throwable) {
								ex = throwable;
								throwable.printStackTrace();
							}
							BaseApplication.uiHandler.post(new Runnable() {
								@Override
								public void run() {
									if(ex == null)
										progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
									else
										progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
								}
							});
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Reuses the pending record for the same local path and target directory when one exists, so
	 * repeated uploads of a file update a single row. Name and size are refreshed on every call,
	 * and an empty fileName falls back to the local file's name.
	 */
	protected void uploadNewDisk(String fileName, File localFile, String dir) throws Throwable {
		String name = TextUtils.isEmpty(fileName) ? localFile.getName() : fileName;
		UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(localFile.getAbsolutePath(), dir);
		if (uploadDiskModel == null) {
			uploadDiskModel = new UploadDiskModel();
			uploadDiskModel.setLocalPath(localFile.getAbsolutePath());
			uploadDiskModel.setLastModified(localFile.lastModified());
			uploadDiskModel.setTargetDir(dir);
		}
		uploadDiskModel.setName(name);
		uploadDiskModel.setSize(localFile.length());
		uploadDiskModel.save();
		DiskSdkClient.getInstance().upload(uploadDiskModel, null);
	}

	@Override
	public void updateCategorySort() {
		Disk2Util.updateCategorySort();
	}

	/**
	 * Loading runs when the disk is enabled at compile time, or else when any tab item opens the
	 * built-in Disk page. That tab's actionParams is matched in both its XML-escaped &#10; form
	 * and its real newline form.
	 */
	@Override
	public void updateConfig() {
		boolean isEnable = ATCompileUtil.DISK_ENABLED;
		if(!ATCompileUtil.DISK_ENABLED && ATCompileUtil.TAB_ITEMS != null  && !ATCompileUtil.TAB_ITEMS.isEmpty()){
			for(HashMap<String,String> config : ATCompileUtil.TAB_ITEMS){
				if(config != null && config.get("actionParams") != null){
					if(config.get("actionParams").equals("[OpenBuiltIn]&#10;key=Disk")
							|| config.get("actionParams").equals("[OpenBuiltIn]\nkey=Disk")) {
						isEnable = true;
						break;
					}
				}
			}
		}
		if(isEnable) {
			Disk2Util.getCategorySort(null, null);
			Disk2Util.updatePersonalPermissions();
		}
	}

	/**
	 * Any exception is printed and returned as null, so callers must check for null.
	 */
	@Override
	public DiskShareModel createShare(DiskModel diskModel, List<String> shareEcodeList, String passwordTmp) {
		try {
			return DiskSdkClient.getInstance().createShareCore(diskModel, shareEcodeList, passwordTmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blocks until DiskService answers. A false or null value in the result gives false, and
	 * request errors propagate as Throwable.
	 */
	@Override
	public boolean checkIsSameDiskConfig(List<String> userEcodeList) throws Throwable {
		Observable<DataResult<Boolean>> observable = DiskService.checkIsSameDiskConfig(userEcodeList);
		DataResult<Boolean> isSame = RxHelper.getNextFirstResult(observable);
		return Boolean.TRUE.equals(isSame.getR());
	}

	@Override
	public Intent makeShareMainIntent(Context context) throws Throwable {
		return NormalFragmentActivity.makeIntent(context, Disk2SharedMainFragment.class);
	}
}
