/*
 * An action sheet that offers two ways to get a picture: taking a photo through PhotographFragment
 * hosted in NormalFragmentActivity, or choosing one through the disk module's picture selector.
 * show fills the sheet with the two localized labels and hides it once one is chosen. It then
 * starts the matching activity for a result, and on RESULT_OK hands the returned path string to
 * the caller's callback.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.PhotographFragment;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.io.File;

public class PictureActionSheet extends ActionSheet {
	public static String TEMP_CAMERA_SAVE_PATH;
	
	static{
		// Runs once when the class loads and creates an Images folder under AppGlobal.sdcardDir if
		// it is missing; mkdir creates only the last folder, so its parent must already exist.
		File dir = new File(AppGlobal.sdcardDir + "Images");
		if(!dir.exists())
			dir.mkdir();
		TEMP_CAMERA_SAVE_PATH = dir.getAbsolutePath() + "/TEMP_CAMERA.jpg";
	}
	
	public PictureActionSheet(Context context) {
		super(context);
	}
	
	public PictureActionSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PictureActionSheet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show(final BaseActivity activity, final Method.Action1<String> onChoosePictureListener){
		this.show(new String[]{UITools.getLocaleTextResource(R.string.take_a_picture_long), UITools.getLocaleTextResource(R.string.choose_from_album)}, new Method.Action1<Integer>() {

			@Override
			public void invoke(Integer index) {
				hide();
				// Indexes 0 and 1 follow the order of the labels array: take a picture first, then
				// choose from album.
				if(index == 0){
					Intent intent = NormalFragmentActivity.makeIntent(getContext(), PhotographFragment.class);
					activity.startActivityForResult(intent, activity.new ActivityResultAction() {
						
						@Override
						public void run(Integer requestCode, Integer resultCode, Intent data) {
							if(resultCode == Activity.RESULT_OK){
								// Camera results come back in the "path" extra and picker results
								// in "pathData". Both are passed on unchanged and only on
								// RESULT_OK, so cancelling calls nothing.
								String path = data.getStringExtra("path");
								if(onChoosePictureListener != null)
									onChoosePictureListener.invoke(path);	
							}
						}
					});
				}else if(index == 1){
					Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
					activity.startActivityForResult(intent, activity.new ActivityResultAction() {
	
						@Override
						public void run(Integer requestCode, Integer resultCode, Intent data) {
							if(resultCode == Activity.RESULT_OK){
								String filepaths = data.getStringExtra("pathData");
								if(onChoosePictureListener != null)
									onChoosePictureListener.invoke(filepaths);
							}
						}
					});
				}
			}
		});
		
	}
}
