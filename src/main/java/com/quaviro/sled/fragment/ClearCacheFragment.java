/*
 * Shows the cache-cleaning menu: rows for system cache, an optional cloud-disk cache, chat data
 * and installed apps, all routed through one click handler. The chat and app rows open other
 * screens through ModuleApiManager, while the two cache rows call doClearCore with their own texts
 * and clearing action. doClearCore asks for confirmation in a bottom sheet, runs the action on a
 * computation thread behind a progress dialog, and then shows success in that same dialog.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.link.business.SettingBusiness;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionBottomSheet;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClearCacheFragment extends CMBaseFragment implements View.OnClickListener
{	
	private ImageView backImg;
	private LinearLayout msgLlyt;
	private LinearLayout sysLlyt;
	private LinearLayout diskLlyt;
	private LinearLayout clearAppLayout;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_settings_clear_cache_layout, null);
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		backImg = (ImageView) findViewById(R.id.back_img);
		msgLlyt = (LinearLayout) findViewById(R.id.message_llyt);
		sysLlyt = (LinearLayout) findViewById(R.id.system_cache_llyt);
		diskLlyt = (LinearLayout) findViewById(R.id.disk_cache_llyt);
		clearAppLayout = (LinearLayout)findViewById(R.id.clear_app_layout);
		
		// Collects the rows in display order for shared styling; the disk row is added only when
		// ATCompileUtil.DISK_ENABLED is set, and is hidden otherwise.
		List<View> views = new ArrayList<>();
		views.add(sysLlyt);
		if (ATCompileUtil.DISK_ENABLED) {
			diskLlyt.setVisibility(View.VISIBLE);
			views.add(diskLlyt);
		} else {
			diskLlyt.setVisibility(View.GONE);
		}
		views.add(msgLlyt);
		views.add(clearAppLayout);
		// toArray fills the presized array, so setItemStyle receives one View[] with 3 or 4
		// entries.
		View[] view = new View[views.size()];
		view = views.toArray(view);
		ViewUtil.setItemStyle(view, ViewUtil.BG_RES2);
	}
	
	protected Context getApplicationContext()
	{
		// Requires the fragment to be attached, since getActivity() returns null when it is not.
		return getActivity().getApplicationContext();
	}
	
	@Override
	protected void initListeners()
	{
		super.initListeners();
		backImg.setOnClickListener(this);
		msgLlyt.setOnClickListener(this);
		sysLlyt.setOnClickListener(this);
		diskLlyt.setOnClickListener(this);
		clearAppLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// This check stands apart from the chain below; the back image matches none of the rows,
		// so only finish() runs for it.
		if (id == R.id.back_img)
		{
			finish();
		}
		// Rows are matched by reference against the fields set in initViews rather than by id.
		if (v.equals(msgLlyt)) 
		{//清理聊天数据
			ModuleApiManager.getSettingApi().goClearChatFragment(getActivity());
		}
		else if (v.equals(sysLlyt))
		{//清理手机缓存
			doClearSystemCache();
		}
		else if(v.equals(diskLlyt))
		{//清除网盘缓存
			doClearDiskCache();
		}
		else if (v.equals(clearAppLayout)) {
			ModuleApiManager.getAppApi().gotoClearApp(getActivity());
		}
	}
	
	private void doClearSystemCache() {
		doClearCore(UITools.getLocaleTextResource(R.string.clear_system_cache_hint), UITools.getLocaleTextResource(R.string.clear_system_cache), new Method.Action() {
			@Override
			public void invoke() {
				SettingBusiness.clearSystemCache(getBaseActivity());
			}
		});
	}
	private void doClearDiskCache(){
		doClearCore(UITools.getLocaleTextResource(R.string.clear_cloud_disk_cache_hint), UITools.getLocaleTextResource(R.string.clear_cloud_disk_cache), new Method.Action() {
			@Override
			public void invoke() {
				SettingBusiness.clearDiskCache();
			}
		});
	}
	private void doClearCore(final String  titeText,final  String  itemText,final Method.Action clearAction){
		// The dialog is created before the sheet is shown, but it is displayed only after the user
		// picks the item, from doOnSubscribe.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
		// Gives the subscription callbacks one shared handle on this dialog.
		final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<ProgressDialog>(dialog);

		ActionBottomSheet.createInstance(getBaseActivity())
				.setTitleView(titeText)
				.addItem(itemText, new Method.Action2<String, View>() {
					@Override
					public void invoke(String s, View view) {
						// The order of the operators matters. Subscription travels upward, so
						// subscribeOn(mainThread) below makes doOnSubscribe show the dialog on the
						// main thread, and subscribeOn(computation) then moves the clearing work
						// off that thread.
						Observable.create(new ObservableOnSubscribe<String>() {
							@Override
							public void subscribe(ObservableEmitter<String> emitter) throws Exception {
								// 删除各种缓存
								clearAction.invoke();
								//延时一秒执行
								try {
									// The fixed one-second pause runs after clearing on the worker
									// thread, so the dialog stays up at least that long even when
									// clearing finishes instantly.
									Thread.sleep(1000l);
								}catch (Exception e){
									e.printStackTrace();
								}
								// Emits the localised success text once; observeOn delivers it to
								// onNext on the main thread.
								emitter.onNext(UITools.getLocaleTextResource(R.string.empty_success));

							}
						}).subscribeOn(Schedulers.computation())
								.doOnSubscribe(new Consumer<Disposable>() {
									@Override
									public void accept(Disposable disposable) throws Exception {
										progressDialogAtomicReference.get().show();

									}
								}).subscribeOn(AndroidSchedulers.mainThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Observer<String>() {
									@Override
									public void onSubscribe(Disposable d) {

									}

									// Puts the progress dialog into its success state, showing the
									// emitted text.
									@Override
									public void onNext(String o) {
										// tips提示
										progressDialogAtomicReference.get().success(o,null);

									}

									@Override
									public void onError(Throwable e) {
										// On failure the error is only printed and logged with an
										// empty message.
										e.printStackTrace();
										LogPrint.debug("");
									}

									@Override
									public void onComplete() {

									}
								});

					}
				}).show();
	}
}
