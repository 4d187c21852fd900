/*
 * Shows one service in a list with its icon, its name and an add-to-favourites button. setModel
 * binds a ServiceModel to the row, and the static getView reuses rows for adapters. Tapping the
 * row starts the service through the discovery API and logs an analytics event. Tapping the button
 * stores the favourite locally and then sends it to the server on a background thread.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

/**
 * The click handlers read the model field, so setModel (directly or through getView) must run
 * before the user can tap the row.
 */
public class ServiceListItemView extends FrameLayout {
	public View itemView;
	public ImageView photoView;
	public TextView nameView;
	public CheckedTextView favoriteView;
	/**
	 * When true, the favourite button is hidden and its clicks are ignored.
	 */
	public boolean hideItemButton;
	protected ServiceModel model;
	
	public ServiceListItemView(Context context) {
		super(context);
		initialize();
	}

	public ServiceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		itemView = LayoutInflater.from(getContext()).inflate(R.layout.service_list_item_view, null);
		addView(itemView);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		favoriteView = (CheckedTextView) findViewById(R.id.favorite_view);
		((View)favoriteView.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing for a service that is already a favourite.
				// setFavoriteView(true) also disables the button.
				if(!hideItemButton && !model.isFavorite()){
					// The limit applies only when the quick-service grid is shown. With 11
					// favourites already stored, count() is 11 and the twelfth add is refused with
					// a toast. With 10 stored, the add goes through.
					if (ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE != ATCompileUtil.QuickServiceGridShowMode.HIDE
							&& ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE != ATCompileUtil.QuickServiceGridShowMode.HIDE_BUT_EDIT_PAGE_SHOW_HOME
							&& ServiceModel.getFavoriteQuery().count() >= 11)
                    {
						BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.home_page_up_to_11_applications_can_be_added), Toast.LENGTH_SHORT);
						return;
					}
					setFavoriteView(true);
					favorite();
				}
			}
		});
		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getDiscoveryApi().startService(getContext(), model);
				// Logs an event under the Service category with the service id and name, right
				// after the service is started.
				EventLogHelper.onEvent(Event.ModuleCategory.Service, "服务", "启动", "服务列表", model.getId(), model.getName());
			}
		});
	}
	
	public void setModel(ServiceModel model) {
		this.model = model;
		nameView.setText(model.getName());
		setFavoriteView(model.isFavorite());
		ModuleApiManager.getDiscoveryApi().setServiceIcon(photoView, model);
	}
	
	/**
	 * The local store is updated first so the UI changes at once. The remote call then runs on a
	 * plain thread so the network does not block the UI. A failure there is only printed, and the
	 * local favourite is kept.
	 */
	protected void favorite(){
		ServiceModel.favorite(model.getId());
		setFavoriteView(true);
		new Thread() {
			public void run() {
				try {
					ModuleApiManager.getDiscoveryApi().favoriteServiceRemote(model.getId(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public static ServiceListItemView getView(final Context context, View view, ServiceModel model, boolean hideItemButton){
		// A recycled view must be a ServiceListItemView, because it is cast without a check.
		ServiceListItemView serviceListItemView = view == null ? new ServiceListItemView(context) : (ServiceListItemView) view;
		serviceListItemView.setModel(model);
		serviceListItemView.hideItemButton = hideItemButton;
		serviceListItemView.favoriteView.setVisibility(hideItemButton ? View.INVISIBLE : View.VISIBLE);
		return serviceListItemView;
	}
	
	/**
	 * Writes the flag into the model as well as the button. The button is disabled and shows
	 * "already added" once the service is a favourite.
	 */
	public void setFavoriteView(boolean favorite){
		model.setFavorite(favorite);
		if (favorite)
        {
			favoriteView.setEnabled(false);
			favoriteView.setText(UITools.getLocaleTextResource(R.string.already_added));
		}
		else 
		{
			favoriteView.setEnabled(true);
			favoriteView.setText(UITools.getLocaleTextResource(R.string.add));
		}
	}
}
