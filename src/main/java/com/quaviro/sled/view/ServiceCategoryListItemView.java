/*
 * Fills one list row for a service category by reusing a recycled row or inflating
 * service_category_item. The row shows the category name, an optional memo line and a count. It
 * then loads the category icon through the shared ImageLoader, using the service_category drawable
 * as a placeholder and as the fallback when loading fails.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.discovery.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class ServiceCategoryListItemView {
	/**
	 * Follows the adapter convention: pass the recycled row as view, or null to inflate a new one.
	 * The same row is returned after all of its fields have been reset for the given model.
	 */
	public static View getView(final Activity activity, View view, final ServiceCategoryModel model) {
		if(view == null){
			LayoutInflater factory = activity.getLayoutInflater();
			view = factory.inflate(R.layout.service_category_item, null);
		}
		final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		final TextView nameView = (TextView) view.findViewById(R.id.name_view);
        final TextView remarkView = (TextView) view.findViewById(R.id.memo_view);
		final TextView numView = (TextView)view.findViewById(R.id.num_view);

		nameView.setText(model.getCategoryName());

		// A recycled row whose memo was hidden is made visible again here when the new model
		// has a memo.
		if (!StringUtil.isNullOrWhiteSpace(model.getMemo())) {
            remarkView.setText(model.getMemo());
            remarkView.setVisibility(View.VISIBLE);
        } else {
            remarkView.setVisibility(View.GONE);
        }

        // The count is turned into a String first. Passing a bare int to setText would make
        // Android treat it as a string resource id.
        numView.setText(model.getCount() + "");

		// The placeholder is set before every load, so a recycled row never keeps the previous
		// category's icon while the new icon loads or when the model has no icon.
		imageView.setImageResource(R.drawable.service_category);

		if (!StringUtil.isNullOrWhiteSpace(model.getCategoryIcon()))
		{
			ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getCategoryIcon()), imageView, new EmptyImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the placeholder is put back, in case the loader changed the image
					// view while it was loading.
					imageView.setImageResource(R.drawable.service_category);
				}
			});
		}

		return view;
	}
}
