/*
 * A grid-cell view shows a file thumbnail with a selection badge and, for videos, a duration
 * overlay. setModel binds a FileModel: it tags the view with the path, shows a memory-cached
 * bitmap or a placeholder, and updates the badge and the video overlay. loadImage is meant to
 * follow setModel and fetches the image through one loader shared by all instances, clearing
 * isSuccess if loading fails. After the first layout pass the image view's size is pinned to its
 * measured size, and the current model is bound again.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageCheckedView extends FrameLayout {
	/**
	 * Created and configured once, when the class loads, from the application instance; every cell
	 * loads through it.
	 */
	protected static BGImageLoader imageLoader = new BGImageLoader();
	static {
		imageLoader.init(AppInit.createImageLoaderConfiguration(BaseApplication.Instance));
	}

	final int color = Color.parseColor("#cc0081e4");
	final String TAG = getClass().getSimpleName();

	protected ImageView imageView;
	protected View choosedView;
	protected TextView choosedIndexView;
	protected FileModel model;
	protected View videoLayout;
	protected TextView videoDurationView;
	/**
	 * Reset to true by each setModel and set false only by the loading-failure callback, so it
	 * reflects the latest load for the current model.
	 */
	protected boolean isSuccess = true;

	public ImageCheckedView(Context context) {
		super(context);

		initialize();
	}

	public ImageCheckedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}

	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.checked_image_item, this);
		imageView = (ImageView) findViewById(R.id.image_view);
		choosedView = findViewById(R.id.choosed_view);
		choosedIndexView = (TextView) findViewById(R.id.choosed_index_view);
		videoLayout = findViewById(R.id.video_layout);
		videoDurationView = (TextView) findViewById(R.id.video_duration_view);

		//修改图片宽高为自适应
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so that the pinning and rebinding run only after the first
				// layout.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
				// Fixed pixel sizes let the target size computed in setImage use real dimensions,
				// and rebinding then looks the cache up with that size.
				vlp.width = imageView.getWidth();
				vlp.height = imageView.getHeight();
				imageView.setLayoutParams(vlp);

				if (model != null) {
					setModel(model);
				}
			}
		});
	}

	public void setModel(FileModel item) {
		isSuccess = true;
		model = item;
		if (item != null) {
			String path = item.getFilePath();
			// getFilePath is expected to be non-null; a blank path leaves the tags and the shown
			// image unchanged.
			if(!path.trim().equals("")){
				setTag(path);
				// located type 1 means a local file
				path = item.getLocatedType() == 1 ? ImageDownloader.Scheme.FILE.wrap(path) : path;
				setImage(path);
			}

			if (item.isSelected()) {
				// The selection index is zero-based and shown one-based, so index 4 displays "5".
				choosedIndexView.setText("" + (item.getSelectedIndex() + 1));
				choosedView.setBackgroundResource(R.drawable.ic_image_selected_bitmap);
			} else {
				choosedIndexView.setText("");
				choosedView.setBackgroundResource(R.drawable.ic_image_unselected);
			}

			//根据文字长度调整字体大小
			if(choosedIndexView.getText().length() > 3) {
				choosedIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			} else if(choosedIndexView.getText().length() > 2) {
				choosedIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			} else {
				choosedIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
		}

		// Hidden first so that a reused cell does not keep the overlay from a previous video.
		videoLayout.setVisibility(INVISIBLE);

		// file type 2 is a video
		if (item != null && item.getFileType() == 2) {
			videoLayout.setVisibility(VISIBLE);
			int time = item.getDuration();
			// A duration of -1 shows the video overlay without a time.
			if (time == -1) {
				videoDurationView.setVisibility(INVISIBLE);
			} else {
				videoDurationView.setVisibility(VISIBLE);
				videoDurationView.setText(DateUtil.formatDisplayTime(time));
			}
		}
	}

	private void setImage(String path) {
		// loadImage reads this tag, so it loads nothing until a non-blank path has been set here.
		imageView.setTag(path);

		// Try to load bitmap from memory cache
		ImageSize imageSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), new ImageSize(0, 0));
		// The key combines the path and the target size, so a hit needs a bitmap cached under the
		// same path at the same size.
		String urlKey = MemoryCacheUtils.generateKey(path, imageSize);
		Bitmap bmp = AppInit.imageCache.get(urlKey);
		if (bmp != null && !bmp.isRecycled()) {
			imageView.setImageBitmap(bmp);
		} else {
			imageView.setImageResource(R.drawable.pic_default);
		}
	}

	public void loadImage() {
		Object tag = imageView.getTag();
		if (tag != null) {
			imageLoader.displayImage(tag.toString(), imageView, new EmptyImageLoadingListener(){
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					isSuccess = false;
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
		}
	}

	public FileModel getModel() {
		return model;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Refreshes only the badge after the model's selection changed; model must be non-null, and
	 * the text size stays as the last setModel left it.
	 */
	public void click() {
		if (model.isSelected()) {
			choosedIndexView.setText("" + (model.getSelectedIndex() + 1));
			choosedView.setBackgroundResource(R.drawable.ic_image_selected);
		} else {
			choosedIndexView.setText("");
			choosedView.setBackgroundResource(R.drawable.ic_image_unselected);
		}
	}
}
