/*
 * Static helper that fills a list row for an app, for use from an adapter's getView. It reuses the
 * given convertView when present and writes the icon, name, download count, size and rating. It
 * hands the model to the embedded AppFuncView so its button reflects download state, and makes the
 * row open the app's detail screen.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.fragment.AppDetailFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppListItemView {
	public static View getView(final Activity activity, LayoutInflater inflater, View convertView, final AppModel model){
		return  AppListItemView.getView(activity,inflater, convertView, model, 0);
	}

	/**
	 * A rank above zero is shown as the row's number; the four-argument overload passes 0, which
	 * hides it. Every field is reassigned on each call, so a recycled row keeps nothing from its
	 * previous app.
	 */
	public static View getView(final Activity activity, LayoutInflater inflater, View convertView, final AppModel model, int rank){
		if(convertView == null){
			convertView = inflater.inflate(R.layout.app_list_item, null);
		}
		
		TextView rankView = (TextView)convertView.findViewById(R.id.rank_view);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		TextView nameView = (TextView)convertView.findViewById(R.id.name_view);
		TextView downNumView = (TextView)convertView.findViewById(R.id.down_num_view);
		TextView sizeView = (TextView)convertView.findViewById(R.id.size_view);
		RatingBar levelView = (RatingBar)convertView.findViewById(R.id.level_view);
		AppFuncView appFuncView = (AppFuncView)convertView.findViewById(R.id.app_func_view);

		if(rank > 0){
			rankView.setVisibility(View.VISIBLE);
			rankView.setText(rank+"");
		}else{
			rankView.setVisibility(View.GONE);
		}

		// The default image is set first so a recycled row does not show the previous icon while
		// the new one loads.
		imageView.setImageResource(R.drawable.app_default_image);
		ImageLoader.getInstance().displayImage(
				HttpRequestClient.getFileUrl(model.getIcon()), imageView);
		nameView.setText(model.getName());
		downNumView.setText(model.getDownloadNum()+"");
		sizeView.setText(Util.FormatFileSize(model.getSize()));
		levelView.setRating(model.getAppLevel());
		appFuncView.setAppModel(model);
		
		// Each bind replaces the listener, so a tap opens the detail screen for the model bound
		// last, passed as the "model" extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(activity, AppDetailFragment.class);
				intent.putExtra("model", model);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
