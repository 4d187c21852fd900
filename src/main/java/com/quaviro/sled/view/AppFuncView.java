/*
 * Drives the action control of an app entry: a button reading Download, Update or Open, or a
 * circular progress view that cancels on tap while a download is active. updateStatus works out
 * the mode from DownloadManager's context for the app's file URL and from the locally recorded
 * install. It runs again on local download broadcasts, on app-change broadcasts and on clicks.
 * Both receivers are registered on attach and unregistered on detach, so broadcasts are handled
 * only while the view is in a window. Progress broadcasts advance the circle and, at 100, swap in
 * a rotating image.
 */
package com.quaviro.sled.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.app.DownloadContext;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppFuncView extends LinearLayout {
	protected LayoutInflater inflater;
	protected Button button;
	protected CircleProcessView processView;
	protected AppModel appModel;
	protected ImageView imageView;
	/**
	 * Records whether updateStatus last found an active download; the download receiver uses it to
	 * decide whether to resync first.
	 */
	protected boolean isDownloading;

	protected BroadcastReceiver appDownloadBroadcastReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose url equals this app's full file URL are handled. Type 0 starts
			// at zero progress, 1 carries a percent and 2 ends the download. Other types,
			// including the -1 default, do nothing beyond the resync.
			String url = intent.getStringExtra("url");
			int type = intent.getIntExtra("type", -1);
			if (url.equals(HttpRequestClient.getFileUrl(appModel.getDownloadUrl()))) {
				// Resyncs first in case this view missed the start, for example when it was bound
				// mid-download.
				if (!isDownloading)
					updateStatus();
				switch (type) {
					case 0:
						SwitchView(true);
						processView.setProcess(0);
						break;
					case 1:
						Integer progress = intent.getIntExtra("progress", 0);
						// At 100 the circle is replaced by the spinning install image rather than
						// shown as a full ring.
						if (progress == 100)
							installView();
						else
							processView.setProcess(progress);
						break;
					case 2:
						updateStatus();
						isDownloading = false;
						break;
				}
			}
		}
	};

	protected BroadcastReceiver appChangedBroadcastReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateStatus();
		}
	};

	protected View.OnClickListener downloadOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs AppUtil.downloadApp on an io thread; the host context must be a CMBaseActivity
			// for the cast to succeed. A failure refreshes the control on the main thread, while
			// success does nothing here.
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
					try {
						AppUtil.downloadApp((CMBaseActivity) getContext(), appModel);
						emitter.onComplete();
					} catch (Throwable e) {
						e.printStackTrace();
						emitter.onError(e);
					}
				}
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(Object o) throws Exception {
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable e) throws Exception {
							updateStatus();
						}
					});
			// Refreshes right away, without waiting for the background call to finish.
			updateStatus();
		}
	};

	public AppFuncView(Context context) {
		super(context);
		initialize();
	}

	public AppFuncView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AppFuncView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getLayoutId(), this);

		this.button = (Button)this.findViewById(R.id.button);
		this.processView = (CircleProcessView)this.findViewById(R.id.process_view);
		this.imageView = (ImageView)this.findViewById(R.id.img);
	}

	protected int getLayoutId(){
		return R.layout.app_func_view;
	}

	public AppModel getAppModel() {
		return appModel;
	}

	public void setAppModel(AppModel model){
		appModel = model;
		this.updateStatus();
	}

	/**
	 * With an active, non-cancelled context, the progress view shows and a tap cancels and toasts.
	 * Otherwise the locally recorded app with the same code decides: installed with an equal
	 * version code gives Open, installed with any other version code, higher or lower, gives
	 * Update, and anything else gives Download. Does nothing until a model is set.
	 */
	public void updateStatus(){
		if(appModel == null)
			return;

		DownloadContext downloadContext = DownloadManager.getInstance().getDownloadContext(HttpRequestClient.getFileUrl(appModel.getDownloadUrl()));
		if(downloadContext != null && !downloadContext.cancel){
			isDownloading = true;
			SwitchView(isDownloading);
			processView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadManager.getInstance().cancel(HttpRequestClient.getFileUrl(appModel.getDownloadUrl()));
					Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.download_cancel), Toast.LENGTH_LONG).show();
					updateStatus();
				}
			});
		}else {
			isDownloading = false;
			AppModel localApp = AppModel.getByCode(appModel.getCode());
			if(localApp != null && AppUtil.isExistsApp(getContext(), localApp)){
				if(localApp.getVersionCode().equals(appModel.getVersionCode())){
					// Stops and hides the install spinner that installView may have started.
					imageView.clearAnimation();
					imageView.setVisibility(View.GONE);
					SwitchView(isDownloading);
					button.setText(UITools.getLocaleTextResource(R.string.open));
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtil.startApp(getContext(), appModel);
						}
					});
				}else{
					imageView.clearAnimation();
					imageView.setVisibility(View.GONE);
					SwitchView(isDownloading);
					button.setText(UITools.getLocaleTextResource(R.string.update));
					button.setOnClickListener(downloadOnClickListener);
				}
			}else {
				SwitchView(isDownloading);
				button.setText(UITools.getLocaleTextResource(R.string.download));
				button.setOnClickListener(downloadOnClickListener);
			}
		}
	}

	/**
	 * Each attach registers both receivers, and onDetachedFromWindow unregisters the same
	 * instances, so registration stays paired with the window lifetime.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.DOWNLOAD_BROADCAST);
		CMBaseApplication.Instance.registerLocalBroadcastReceiver(appDownloadBroadcastReceiver, filter);

		filter = new IntentFilter();
		filter.addAction(DownloadManager.APP_CHANGED_BROADCAST);
		CMBaseApplication.Instance.registerLocalBroadcastReceiver(appChangedBroadcastReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(appDownloadBroadcastReceiver);
		CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(appChangedBroadcastReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * True shows only the progress circle and false only the button; the install image is left as
	 * it is.
	 */
	protected void SwitchView(boolean isDowning) {
		if (isDowning) {
			button.setVisibility(View.GONE);
			processView.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
			processView.setVisibility(View.GONE);
		}
	}

	protected void installView(){
		button.setVisibility(View.GONE);
		processView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		// Ten full turns (3600 degrees) about the image centre over 30000 ms, which is one turn
		// every 3 seconds. It plays once without repeating.
		RotateAnimation rotateAnimation =new RotateAnimation(0,360*10,Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(30000);
		imageView.startAnimation(rotateAnimation);
	}
}
