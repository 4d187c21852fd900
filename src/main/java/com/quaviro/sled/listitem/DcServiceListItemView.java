/*
 * Displays one discovery service as a list row with an icon, a name and a favorite checkbox, and
 * reuses rows through getView. setModel binds a ServiceModel. A tap on the row starts the service,
 * and a tap on the checkbox toggles its favorite state. The toggle updates the checkbox and the
 * model at once, then sends the change on a background thread, and shows a failure toast only if
 * that call throws.
 */
package com.quaviro.sled.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class DcServiceListItemView extends FrameLayout {

	public ImageView photoView;
	public TextView nameView;
	public CheckedTextView favoriteView;
	public View itemView;
	protected ServiceModel model;
	
	public DcServiceListItemView(Context context) {
		super(context);
		initialize();
	}

	public DcServiceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize() {
		// Inflated with a null parent and then added, so the layout_ attributes on the XML root
		// are ignored. Row clicks are set on this inner view, not on the FrameLayout.
		itemView = LayoutInflater.from(getContext())
				.inflate(R.layout.dc_server_list_item_view, null);
		addView(itemView);
		photoView = (ImageView)findViewById(R.id.photo_view);
		nameView = (TextView)findViewById(R.id.name_view);
		favoriteView = (CheckedTextView)findViewById(R.id.favorite_view);
		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getDiscoveryApi().startService(getContext(), model);
			}
		});
		favoriteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the current check and is applied locally before
				// the request. For example, an unchecked box becomes checked and the model becomes
				// a favorite immediately.
				boolean isFavorite = !favoriteView.isChecked();
				favoriteView.setChecked(isFavorite);
				model.setFavorite(isFavorite);
				DcServiceListItemView.this.favorite(isFavorite);
			}
		});
	}
	
	public void setModel(ServiceModel model) {
		this.model = model;
		nameView.setText(model.getName());
		favoriteView.setChecked(model.isFavorite());
		
		ModuleApiManager.getDiscoveryApi().setServiceIcon(photoView, model);
	}
	
	protected void favorite(final boolean isFavorite) {
		new Thread() {
			public void run() {
				try {
					ModuleApiManager.getDiscoveryApi().favoriteService(model, isFavorite);
				} catch (Exception e) {
					e.printStackTrace();
					// Only a thrown exception counts as failure; the toast text depends on whether
					// adding or removing was attempted.
					CMBaseApplication.Instance.postToast(isFavorite ? UITools.getLocaleTextResource(R.string.collect_fail) : UITools.getLocaleTextResource(R.string.cancel_fail), Toast.LENGTH_LONG);
				}
			};
		}.start();
	}
	
	public static DcServiceListItemView getView(Context context, View convertView, ServiceModel model) {
		// A non-null convertView is cast directly, so callers must pass only rows made by this
		// class; either way the row is rebound to the model.
		DcServiceListItemView view = (DcServiceListItemView)(convertView == null ? new DcServiceListItemView(context) : convertView);
		view.setModel(model);
		return view;
	}
}
