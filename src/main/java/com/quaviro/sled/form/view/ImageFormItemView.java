/*
 * Form field for image attachments. imagesLayout holds ImageItem thumbnails placed ahead of two
 * fixed trailing children. Images come in from saved JSON in setViews or from the picker in
 * tryAddImage, and each is registered with addFile and dropped with removeFile from the
 * superclass's data. The delete flipper switches every thumbnail's delete badge on or off
 * together, and submit writes toJson() into the model.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.animate.flip.AnimationFactory;
import com.quaviro.sled.common.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.PictureActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageFormItemView extends AbstractFileItemView {
	protected ViewGroup imagesLayout;
	protected View addView;
	/**
	 * Its two faces stand for entering and leaving delete mode, and each click flips to the other
	 * face. It stays hidden until at least one image exists.
	 */
	protected ViewFlipper delFlipper;
	protected View startDelView, endDelView;
	public ImageFormItemView(Context context) {
		super(context);
	}

	@Override
	public View createContentView() {
		// Inflating with a null parent means the root's layout_ attributes are ignored, so sizing
		// comes from whichever container adds this view.
		View contentView = layoutInflater.inflate(R.layout.form_item_image_view, null);
		imagesLayout = (ViewGroup) contentView.findViewById(R.id.images_layout);
		addView = contentView.findViewById(R.id.add_view);
		delFlipper = (ViewFlipper) contentView.findViewById(R.id.del_flipper);
		startDelView = contentView.findViewById(R.id.start_del_view);
		endDelView = contentView.findViewById(R.id.end_del_view);
		delFlipper.setVisibility(View.GONE);
		addView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryAddImage();
			}
		});
		startDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping first and then showing every badge keeps the flipper face and the
				// badges in step. Children that are not ImageItem are skipped.
				AnimationFactory.flipTransition(delFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
				int len = imagesLayout.getChildCount();
				for(int i = 0;i < len;i++) {
					View child = imagesLayout.getChildAt(i);
					if(child instanceof ImageItem) {
						ImageItem imageItem = (ImageItem) child;
						imageItem.showDelView();
					}
				}
			}
		});
		endDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(delFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
				int len = imagesLayout.getChildCount();
				for(int i = 0;i < len;i++) {
					View child = imagesLayout.getChildAt(i);
					if(child instanceof ImageItem) {
						ImageItem imageItem = (ImageItem) child;
						imageItem.hideDelView();
					}
				}
			}
		});
		return contentView;
	}

	@Override
	protected boolean validate(OObject<String> errorMsg) {
		// Required-ness is judged by the registered files in data, not by the visible children.
		if(model.isRequired() && data.size() == 0) {
			errorMsg.set(model.makeRequiredErrorMsg());
			return false;
		}
		return true;
	}
	
	@Override
	public void setViews() {
		JSONArray value = fileFormItemModel.getValue();
		if(value == null) {
			return;
		}
		try{
			int len = value.length();
			for(int i = 0;i < len;i++) {
				JSONObject jsonObject = value.getJSONObject(i);
				String diskId = jsonObject.getString("diskId");
				// Entries whose diskId is already registered are skipped, so calling setViews more
				// than once does not duplicate thumbnails. The first malformed entry throws, and
				// the catch sits outside the loop, so every entry after it is dropped.
				if(!isExists(diskId)) {
					DiskFileModel diskFileModel = addFile(jsonObject);
					addImageItem(diskFileModel);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void readOnly() {
		super.readOnly();
		addView.setVisibility(View.GONE);
		delFlipper.setVisibility(View.GONE);
	}

	@Override
	public boolean submit() throws Exception {
		// The value is written even when super.submit returns false, and that result is passed
		// through unchanged.
		boolean returnValue = super.submit();
		model.setValue(toJson());
		return returnValue;
	}

	protected void tryAddImage() {
		PictureActionSheet pictureActionSheet = new PictureActionSheet(getContext());
		pictureActionSheet.show((CMBaseActivity)getContext(), new Method.Action1<String>() {
			@Override
			public void invoke(String filePath) {
				try{
					// The picker returns paths joined by commas: "a.jpg,b.jpg" yields two paths.
					String[] paths = filePath.split(",");
					int noExsist = 0;
					int exsisted = 0;
					for(String path: paths) {
						// The camera always saves to one fixed temp path, so each shot is copied
						// to a UUID-prefixed name in the same folder; otherwise the next shot
						// would overwrite an image already attached.
						if(PictureActionSheet.TEMP_CAMERA_SAVE_PATH.equals(path)) {
							File tmpFile = new File(PictureActionSheet.TEMP_CAMERA_SAVE_PATH);
							String savePath = tmpFile.getParent() + "/" + UUID.randomUUID().toString() + "_" + tmpFile.getName();
							InputStreamUtil.saveToFile(new FileInputStream(tmpFile), savePath);
							path = savePath;
						}
						File file = new File(path);
						if(!file.exists()) {
							noExsist++;
							Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.this_path_image_not_exist), Toast.LENGTH_LONG).show();
						}
						else {
							String fileId = getFileId(file);
							// Duplicates are found by getFileId and counted for the summary
							// instead of being added again.
							if(isExists(fileId)) {
								exsisted++;
							}
							else {
								addImageItem(file);
								addFile(file);
							}
						}
					}
					// changed() runs even when no image was added.
					showInfo(noExsist, exsisted);
					changed();
				}
				catch (Exception e) {
					e.printStackTrace();
					CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_image_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Example: noExsist 2 and exsisted 1 give two formatted parts joined by "," inside the
	 * add_file_conflict message. When both counts are 0, no toast is shown.
	 */
	protected void showInfo(int noExsist, int exsisted) {
		String warn = "";
		boolean show = false;
		if(noExsist > 0) {
			show = true;
			warn += StringUtil.format(UITools.getLocaleTextResource(R.string.a_image_not_exist), "" + noExsist);
		}
		if(exsisted > 0) {
			if(show) {
				warn += ",";
			}
			else{
				show = true;
			}
			warn += StringUtil.format(UITools.getLocaleTextResource(R.string.a_image_have_add_task), "" + exsisted);
		}
		if(show) {
			Toast.makeText(getContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.add_file_conflict), warn), Toast.LENGTH_LONG).show();
		}
	}

	protected void addImageItem(Object source) {
		ImageItem imageItem = new ImageItem(getContext());
		// Inserting at childCount - 2 keeps the two fixed children last. With 3 images present (5
		// children) the new item goes to index 3.
		imagesLayout.addView(imageItem, imagesLayout.getChildCount() - 2);
		imageItem.setImageSource(source);
		// The isReadOnly check keeps the flipper hidden after readOnly(), even when images are
		// added later.
		if(!isReadOnly) {
			delFlipper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A thumbnail with its own delete badge. Tapping it opens a viewer over every image in the
	 * field.
	 */
	protected class ImageItem extends FrameLayout implements OnClickListener{
		protected ImageView imageView;
		protected View delView;
		protected Object source;
		public ImageItem(Context context) {
			super(context);
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.form_item_image_view_item_view, this);
			imageView = (ImageView) findViewById(R.id.image_view);
			delView = findViewById(R.id.del_view);
			delView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int len = imagesLayout.getChildCount();
					for(int i = 0;i < len;i++) {
						final View child = imagesLayout.getChildAt(i);
						// The item finds itself by scanning the children. When only the two fixed
						// children remain, the flipper is reset to its first face and hidden, so
						// the next image starts outside delete mode.
						if(child.equals(ImageItem.this)) {
							imagesLayout.removeView(child);
							if(imagesLayout.getChildCount() == 2) {
								delFlipper.setDisplayedChild(0);
								delFlipper.setVisibility(View.GONE);
							}
							// removeFile keeps data in step with the visible thumbnails, which
							// validate and submit depend on.
							removeFile(source);
							changed();
							break;
						}
					}
				}
			});
			setOnClickListener(this);
		}
		protected void setImageSource(Object source) {
			this.source = source;
			if(source instanceof DiskFileModel) {
				DiskFileModel diskFileModel = (DiskFileModel) source;
				BGImageLoader.getInstance().displayImage(diskFileModel.getHash(), imageView, ThumbObject.makeDisplayImageOption(0, 140));
			}
			else if(source instanceof File){
				File file = (File) source;
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView);
			}
		}
		@Override
		public void onClick(View v) {
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> thumbs = new ArrayList<String>();
			ArrayList<String> groupIds = new ArrayList<String>();
			// Because thumbnails sit before the fixed children, this child index matches the
			// item's position in urls.
			int index = imagesLayout.indexOfChild(this);
			int len = imagesLayout.getChildCount();
			for(int i = 0;i < len;i++) {
				View child = imagesLayout.getChildAt(i);
				if(child instanceof ImageItem) {
					ImageItem imageItem = (ImageItem)child;
					Object obj = imageItem.source;
					if(obj instanceof DiskFileModel) {
						DiskFileModel diskFileModel = (DiskFileModel)obj;
						try {
							urls.add(diskFileModel.getHash());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						groupIds.add(CommonStatic.getDiskPublicGroupId());
					}
					else {
						File file = (File)obj;
						urls.add(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()));
						thumbs.add("");
						groupIds.add("");
					}
				}
			}
			ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity((Activity)getContext(), null, index, urls, thumbs, groupIds, true);
		}
		
		/**
		 * The badge is made visible before the animation starts, so it scales up from 0 and turns
		 * a full circle about its centre over 300 ms.
		 */
		protected void showDelView() {
			delView.setVisibility(View.VISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setDuration(300);
			Animation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			Animation animation2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(animation1);
			animationSet.addAnimation(animation2);
			delView.startAnimation(animationSet);
		}
		protected void hideDelView() {
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setDuration(300);
			Animation animation1 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			Animation animation2 = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(animation1);
			animationSet.addAnimation(animation2);
			delView.startAnimation(animationSet);
			// An animation does not change the view's own properties, so without setting INVISIBLE
			// at the end the badge would reappear at full size once the shrink finishes.
			animationSet.setAnimationListener(new EmptyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					delView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
}
