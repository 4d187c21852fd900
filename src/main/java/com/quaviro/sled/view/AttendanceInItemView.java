/*
 * Renders one attendance check-in record as a card with avatar, name, check-in time, address,
 * device model, an optional remark and a strip of attached photos. Each constructor runs
 * initialize to inflate the layout and bind the child views; the caller then calls setModel, which
 * fills the text fields and calls initResLayout to rebuild the photo strip from the model's images
 * JSON. A photo whose full file is already in the disk cache is shown directly; otherwise its
 * thumbnail loads first, and a failed thumbnail load falls back to the full image. Tapping a photo
 * opens a picture viewer over the whole list at that photo's position.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.business.SignInBusiness;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAttendanceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceInItemView extends FrameLayout {

	/**
	 * Side length in pixels of each square photo, converted once from 75 dip through UnitConverter
	 * when the class loads, so CMBaseApplication.Instance must already be set by then.
	 */
	public static final int IMAGE_SIZE = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75f);

	protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	protected TextView nameView;
	protected TextView timeView;
	protected ImageView photoView;
	protected TextView addressView;
	private TextView equipmentView;
	private View privateView;
	protected TextView remarkView;
	protected ViewGroup resLayout;

	protected DAttendanceModel model;

	public AttendanceInItemView(Context context) {
		super(context);
		initialize();
	}

	public AttendanceInItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Protected and called first from initialize, so a subclass can supply another layout; that
	 * layout must still contain every id looked up in initialize, or findViewById returns null and
	 * setModel fails.
	 */
	protected void inflate() {
		LayoutInflater.from(getContext()).inflate(R.layout.attendance_item_view, this);
	}

	protected void initialize() {
		inflate();
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		timeView = (TextView) findViewById(R.id.time_view);
		addressView = (TextView) findViewById(R.id.address_view);
		equipmentView = (TextView) findViewById(R.id.equipment_view);
		privateView = findViewById(R.id.private_view);
		remarkView = (TextView) findViewById(R.id.remark_view);
		resLayout = (ViewGroup) findViewById(R.id.res_layout);
	}

	/**
	 * model.getDevice() must be non-null, since its model name is read with no check.
	 * TextUtils.isEmpty also treats a null description as empty, so the remark is hidden in that
	 * case.
	 */
	public void setModel(DAttendanceModel model) {
		this.model = model;
		ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getCheckinUserId(), model.getCheckinUserName());
		nameView.setText(model.getCheckinUserName());
		timeView.setText(DateUtil.displayTimeNew1(new Date(model.getCheckinTime())));
		addressView.setText(model.getAddress());
		equipmentView.setText(model.getDevice().getDevice_model());
		initResLayout();
		if (TextUtils.isEmpty(model.getDescription())) {
			remarkView.setVisibility(View.GONE);
		} else {
			remarkView.setVisibility(View.VISIBLE);
			remarkView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(model.getDescription()));
		}
	}

	protected void initResLayout() {
		// Clearing and hiding the strip first means a record with no images, or an images string
		// that fails to parse, leaves the strip empty and hidden rather than showing the previous
		// record's photos.
		resLayout.removeAllViews();
		resLayout.setVisibility(View.GONE);
		try {
			JSONArray imageArray = new JSONArray(model.getImages());
			if (imageArray.length() == 0) return;
			// urls and groupIds get one entry per image, but thumbs only gets entries for images
			// that have a "thumb" key, so thumbs can be shorter than urls and need not line up
			// with them by index.
			final ArrayList<String> urls = new ArrayList<String>();
			final ArrayList<String> thumbs = new ArrayList<String>();
			final ArrayList<String> groupIds = new ArrayList<String>();
			int len = imageArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject imageObject = imageArray.getJSONObject(i);
				urls.add(imageObject.getString("url"));
				if(imageObject.has("thumb"))
					thumbs.add(imageObject.getString("thumb"));
				groupIds.add(CommonStatic.getDiskPublicGroupId());
			}
			resLayout.setVisibility(View.VISIBLE);
			// Only the single-image case also caps the view at the SignInBusiness maximum width
			// and height.
			if (imageArray.length() == 1) {
				final JSONObject imageObject = imageArray.getJSONObject(0);
				ImageView imageView = new ImageView(getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setBackgroundColor(0xffd9d9d9);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
				imageView.setMaxWidth(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_WIDTH);
				imageView.setMaxHeight(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_HEIGHT);
				resLayout.addView(imageView);
				String url, thumbUrl;
				// Whether any thumbnail exists decides whether the raw "url" goes through
				// getFileUrl. For example, a single image with no "thumb" uses its raw "url"
				// string unchanged as both url and thumbUrl.
				if(!thumbs.isEmpty())
					url = HttpRequestClient.getFileUrl(urls.get(0));
				else url = urls.get(0);
				if(!thumbs.isEmpty())
					thumbUrl = HttpRequestClient.getFileUrl(imageObject.getString("thumb"));
				else thumbUrl = urls.get(0);
				DisplayImageOptions imageOptions = ImageLoaderExtraHelper.createDisplayImageOption(CommonStatic.getDiskPublicGroupId());
				// The disk cache is looked up by the full-image url, so a hit skips the thumbnail
				// step entirely.
				File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
				if(imageRawFile.exists())
					ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
				else
					// show the thumbnail first; load the full image if the thumbnail fails
					ImageLoader.getInstance().displayImage(thumbUrl, imageView, null, new EmptyImageLoadingListener(){
						// Holds the uri of the most recent load start, so the full-image fallback
						// runs only when the load that failed is the latest one on this view.
						String lastImageUri;
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							lastImageUri = imageUri;
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							if(imageUri.equals(lastImageUri))
								ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
						}
					});
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer always opens at index 0, with the same lists that were built
						// for the strip.
						ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(
								(Activity) getContext(), null, 0, urls, thumbs, groupIds,false);
					}
				});
			} else {
				int count = imageArray.length();
				for (int i = 0; i < count; i++) {
					final JSONObject imageObject = imageArray.getJSONObject(i);
					ImageView imageView = new ImageView(getContext());
					imageView.setAdjustViewBounds(true);
					imageView.setBackgroundColor(0xffd9d9d9);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
					resLayout.addView(imageView);
					// Copied into a final local so that each click listener opens the viewer at
					// its own photo's index.
					final int finalI = i;
					// For two images where only the second has a thumb, thumbs is non-empty, so
					// both urls pass through getFileUrl; the first image's thumbUrl then falls
					// back to its own url.
					String url = !thumbs.isEmpty() ? HttpRequestClient.getFileUrl(urls.get(finalI)) : urls.get(finalI);
					String thumbUrl = imageObject.has("thumb") ? HttpRequestClient.getFileUrl(imageObject.getString("thumb")) : url;
					DisplayImageOptions imageOptions = ImageLoaderExtraHelper.createDisplayImageOption(CommonStatic.getDiskPublicGroupId());
					File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
					if(imageRawFile.exists())
						ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
					else
						ImageLoader.getInstance().displayImage(thumbUrl, imageView, new EmptyImageLoadingListener(){
							String lastImageUri;
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);
								lastImageUri = imageUri;
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								if(imageUri.equals(lastImageUri))
									ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
							}
						});
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(
									(Activity) getContext(), null, finalI, urls, thumbs, groupIds,false);
						}
					});

				}
			}
		} catch (Exception e) {
			// Any exception, such as an entry with no "url" key, is printed and swallowed. If it
			// happens in the first loop the strip stays hidden; if it happens later, the strip can
			// be left visible and only partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * When a load completes, switches the target view's layout params to wrap_content so that it
	 * takes the bitmap's own size instead of the fixed square. The view must already have layout
	 * params.
	 */
	protected EmptyImageLoadingListener fitSizeImageLoadingListener = new EmptyImageLoadingListener(){
		@Override
		public void onLoadingComplete(String imageUri,
									  View view, Bitmap loadedImage) {
			ViewGroup.LayoutParams vlp = view.getLayoutParams();
			vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(vlp);
		}
	};
}
