/*
 * Implements the discovery module's service API. It marks services as favorites on the server and
 * in the local ActiveAndroid store. It launches services by wrapping their action parameter text
 * in an ActionInvokeContext for ActionInvokerManager. It also builds intents that host service
 * fragments inside NormalFragmentActivity. Favorite changes and sync results are posted on the
 * default EventBus so listening screens can refresh. Group service lists come from the local cache
 * at once, and are refreshed in the background at most once per five minutes for each user and
 * group; the refresh times are kept in a private SharedPreferences file.
 */
package com.quaviro.sled.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.fragment.ContactServiceCategoryFragment;
import com.quaviro.sled.fragment.DcServiceMarketDesktopFragment;
import com.quaviro.sled.fragment.DcServiceMarketDesktopForAllFragment;
import com.quaviro.sled.fragment.DcServiceSelectorFragment;
import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.DataWrapper;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.EventBean;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.extension.RxHelper;

public class DiscoveryApi extends EmptyApi implements IDiscoveryApi {
	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public String getModuleName() {
		return "Discovery";
	}

	@Override
	public void startServiceListActivity(Context context) {
	}

	@Override
	public Intent generateUnfavoriteServiceSelectorActivityIntent(Context context, String title) {
		return null;
	}

	/**
	 * Looks the service up by id and delegates, so an unknown id ends with the default icon.
	 */
	@Override
	public void setServiceIcon(ImageView imageView, String serviceId) {
		ServiceModel model = ServiceModel.getById(serviceId);
		setServiceIcon(imageView, model);
	}

	/**
	 * The default drawable is set first, so the view shows a placeholder while the image loads. It
	 * keeps that placeholder when the model is null or has no icon. The icon field is a file
	 * reference that HttpRequestClient.getFileUrl turns into a URL.
	 */
	@Override
	public void setServiceIcon(ImageView imageView, ServiceModel model) {
		imageView.setImageResource(R.drawable.ic_service_default);
		if (model != null && !TextUtils.isEmpty(model.getIcon())) {
			ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getIcon()), imageView);
		}
	}

	/**
	 * Sends the add or cancel request, stores the outcome locally, then posts the sorted favorite
	 * list on EventBus. The service is re-read by id, so the stored row is what gets updated
	 * rather than the caller's object.
	 */
	@Override
	public void favoriteService(ServiceModel model, boolean isFavorite) throws Exception {
		ServiceModel serviceModel = ServiceModel.getById(model.getId());
		// Example: isFavorite true gives the action odata/addEsFavorite?$format=json, and false
		// gives odata/cancelEsFavorite?$format=json.
		String action = "odata/";
		if (isFavorite)
			action += "addEsFavorite?$format=json";
		else
			action += "cancelEsFavorite?$format=json";
		JSONObject params = new JSONObject();
		params.put("esServiceID", serviceModel.getId());

		JSONObject ret = HttpRequestClient.doRequest(action,
				HttpRequest.HttpType.POST, params, null, 3, null, true);
		String actionName;
		if(isFavorite) {
			actionName = "addEsFavorite";
		} else {
			actionName = "cancelEsFavorite";
		}
		// The response holds its result under a key named after the action, such as addEsFavorite;
		// DataWrapper parses that string, and isS() gives the success flag.
		DataWrapper<JSONArray> value = new DataWrapper<>(ret.getString(actionName));
		boolean isSuccess = value.isS();

		ActiveAndroid.beginTransaction();
		boolean isFavoritedRawStatus = serviceModel.isFavorite();
		// On failure the stored favorite flag keeps its previous value, so the local state never
		// runs ahead of the server.
		boolean isFavoritedNewStatus = isSuccess ? isFavorite : isFavoritedRawStatus;
		serviceModel.setFavorite(isFavoritedNewStatus);
		serviceModel.setManuallyFavorite(true);
		// A newly favorited service with no order goes after the current maximum: a max order of 4
		// gives it order 5. A nonzero existing order is kept.
		if (isFavorite && isSuccess && serviceModel.getLocalOrder() == 0) {
			serviceModel.setLocalOrder(ServiceModel.getMaxOrder() + 1);
		}
		serviceModel.save();
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		List<ServiceModel> myFavorite = ServiceModel.getFavoriteList();
		// Sorting ascending by localOrder means subscribers receive the favorites in display
		// order.
		Collections.sort(myFavorite, new Comparator<ServiceModel>() {
			@Override
			public int compare(ServiceModel lhs, ServiceModel rhs) {
				return lhs.getLocalOrder() - rhs.getLocalOrder();
			}
		});
		EventBus.getDefault().post(myFavorite);
	}

	/**
	 * Adds the service to, or removes it from, the remote list through DcServiceApi, blocking on
	 * the first result via RxHelper. Any Throwable is printed and rethrown wrapped in an
	 * Exception, so callers only handle Exception.
	 */
	@Override
	public void favoriteServiceRemote(String id, boolean isFavorite) throws Exception {
		try {
			// 收藏应用时添加到远程应用列表
			if (isFavorite) {
				RxHelper.getNextFirstResult(DcServiceApi.Instance.favoriteService(id));
			}
			// 取消收藏应用时从远程应用列表中删除
			else {
				RxHelper.getNextFirstResult(DcServiceApi.Instance.unfavoriteService(id));
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			throw new Exception(throwable);
		}
	}

	/**
	 * Passes the method name and parameter string straight to ActionInvokerManager, with null as
	 * the last argument.
	 */
	@Override
	public Object invoke(Context context, String method, String paramString,
			Map<String, String> defaultParams) throws Exception {
		return ActionInvokerManager.invoke(context, method, paramString, defaultParams, null);
	}

	/**
	 * This overload and the next fill the missing extra and listener with null, then funnel into
	 * the overload that builds an ActionInvokeContext.
	 */
	@Override
	public Object invoke(Context context, String actionParamString,
			Map<String, String> defaultParams) throws Exception {
		return invoke(context, actionParamString, defaultParams, null, null);
	}

	@Override
	public Object invoke(Context context, String actionParamString,
			Map<String, String> defaultParams,
			Object extra) throws Exception {
		return invoke(context, actionParamString, defaultParams, extra, null);
	}

	/**
	 * Packs all arguments into one ActionInvokeContext, which is the single object
	 * ActionInvokerManager receives.
	 */
	@Override
	public Object invoke(Context context, String actionParamString, Map<String, String> defaultParams, Object extra,
			onActionInvokeListener listener) throws Exception {
		ActionInvokeContext invoker = new ActionInvokeContext();
		invoker.setActionParamString(actionParamString);
		invoker.setDefaultParams(defaultParams);
		invoker.setExtra(extra);
		invoker.setListener(listener);
		return ActionInvokerManager.invoke(context, invoker);
	}

	@Override
	public Object invoke(Context context, ActionInvokeContext invoker)
			throws Exception {
		return ActionInvokerManager.invoke(context, invoker);
	}

	@Override
	public boolean syncService() {
		return DcServiceSync.syncFavoritedService() && DcServiceSync.syncAllService();
	}

	/**
	 * Posts an EventBean tagged syncFavoritedService that carries the result, so subscribers hear
	 * the outcome whether the sync succeeded or failed.
	 */
	@Override
	public boolean syncFavoritedService() {
		boolean ret = DcServiceSync.syncService();
		EventBean eb = new EventBean("syncFavoritedService");
		eb.setResult(ret);
		EventBus.getDefault().post(eb);
		return ret;
	}

	/**
	 * Errors of any kind are printed and reported as false.
	 */
	@Override
	public boolean syncLinkExtend() {
		try {
			return LinkExtendSync.sync();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return false;
	}

	@Override
	public void startService(Context context, ServiceModel serviceModel) {
		startService(context, serviceModel, null);
	}

	@Override
	public void startService(Context context, ServiceModel serviceModel, HashMap<String, String> defaultParams) {
		startServiceCore(context, serviceModel, defaultParams, true);
	}

	/**
	 * For a trial service with the guide enabled, shows a non-cancelable dialog whose only button
	 * re-enters this method with isShowTrialGuide false. The launch therefore happens only after
	 * the user acknowledges the dialog.
	 */
	public void startServiceCore(Context context, ServiceModel serviceModel, HashMap<String, String> defaultParams, boolean isShowTrialGuide) {
		if (isShowTrialGuide && serviceModel.isTrial()) {
			new AlertDialog.Builder(context)
					.setPositiveButton(UITools.getLocaleTextResource(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									startServiceCore(context, serviceModel, defaultParams, false);
									dialogInterface.dismiss();
								}
							})
					.setTitle(UITools.getLocaleTextResource(R.string.reminder))
					.setMessage(UITools.getLocaleTextResource(R.string.trial_version_need_buy))
					.setCancelable(false)
					.create()
					.show();
			return;
		}
		try {
			EventLogHelper.onEvent(Event.ModuleCategory.APP, "应用操作", "启动应用", null, serviceModel.getId(), serviceModel.getName());
			// The caller's map is reused when one is given, so the added title entry is also
			// visible to the caller.
			Map<String, String> paramsMap = defaultParams != null ? defaultParams : new HashMap<>();
			paramsMap.put("title", serviceModel.getName());
			ActionInvokeContext invoker = new ActionInvokeContext();
			invoker.setActionParamString(serviceModel.getActionParams());
			invoker.setDefaultParams(paramsMap);
			invoker.setBindServiceModel(serviceModel);
			ActionInvokerManager.invoke(context, invoker);
			// If the invoked action leaves an actionParams entry in the map, it is copied back
			// onto the model.
			if (paramsMap.containsKey("actionParams"))
				serviceModel.setActionParams(paramsMap.get("actionParams"));
			// The used count is refreshed only when invoke did not throw; a failed launch is
			// printed and otherwise ends silently.
			ServiceModel.refreshUsedCount(serviceModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The filter and the listener cannot travel in an Intent, so each call pushes one entry onto
	 * each static stack on DcServiceSelectorFragment before the activity starts.
	 */
	@Override
	public void startServiceSelectorActivity(Context context, String title, Method.Action2<BaseActivity, ServiceModel> onSelectedListener, Method.Func1<ServiceModel, Boolean> dataFilterFunc) {
		DcServiceSelectorFragment.dataFilterFuncStack.add(dataFilterFunc);
		DcServiceSelectorFragment.onSelectedListenerStack.add(onSelectedListener);
		Intent intent = NormalFragmentActivity.makeIntent(context, DcServiceSelectorFragment.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public Intent makeServiceCategoryActivityIntent(Context context, String title) {
		Intent intent = NormalFragmentActivity.makeIntent(context, ContactServiceCategoryFragment.class);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	public Intent makeServiceMarketDesktopActivityIntent(Context context) {
		return NormalFragmentActivity.makeIntent(context, DcServiceMarketDesktopFragment.class);
	}

	@Override
	public Intent makeServiceMarketDesktopForAllActivityIntent(Context context) {
		return NormalFragmentActivity.makeIntent(context, DcServiceMarketDesktopForAllFragment.class);
	}

	/**
	 * Returns the text between the leading [ and the first ]. For example, [OpenApp]\nappCode=x
	 * gives OpenApp and [] gives an empty string. Empty input, or input without both brackets,
	 * gives null.
	 */
	@Override
	public String getActionName(String actionParams) {
		try {
			if (TextUtils.isEmpty(actionParams) || !actionParams.startsWith("[") || actionParams.indexOf("]") == -1)
				return null;
			return actionParams.substring(1, actionParams.indexOf("]"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the cached rows for the group at once. If the last successful refresh for this user
	 * and group is over five minutes old, it fetches the list on an io thread, replaces the cached
	 * rows in one transaction, records the time, and passes the fresh list to the callback. No
	 * observeOn is applied, so the callback runs on whichever thread emits.
	 */
	@Override
	public List<DGroupServiceModel> getGroupService(final String groupId, final Method.Action1<List<DGroupServiceModel>> onRemoteDataLoaded) {
		final SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(
				"GroupServiceCacheTime", Context.MODE_PRIVATE);
		List<DGroupServiceModel> ret = DGroupServiceModel.getListByGroupId(groupId);
		// Example: user u1 and group g7 give the key u1_g7, so each user's refresh time is tracked
		// separately.
		String key = ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + groupId;
		long lastRefreshTime = sp.getLong(key, 0);
		// The window is 5 * 60 * 1000 = 300000 ms. A missing key reads as 0, so the first call for
		// a key always fetches.
		if(System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
			DcServiceApi.Instance.getGroupApps(groupId)
					.subscribeOn(Schedulers.io())
					.subscribe(new Consumer<DataResult2<List<DGroupServiceModel>>>() {
						@Override
						public void accept(DataResult2<List<DGroupServiceModel>> dataResult2) throws Exception {
							List<DGroupServiceModel> ret = dataResult2.getData();
							ActiveAndroid.beginTransaction();
							try {
								DGroupServiceModel.clear(groupId);
								for(DGroupServiceModel model : ret) {
									model.setGroupId(groupId);
									model.save();
								}
								ActiveAndroid.setTransactionSuccessful();
								// The timestamp is written only after every row is saved, so a
								// failed save leaves the cache due for another refresh.
								sp.edit().putLong(key, System.currentTimeMillis()).commit();
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							} finally {
								ActiveAndroid.endTransaction();
							}
							// The callback still gets the fetched list even when saving it failed.
							if(onRemoteDataLoaded != null)
								onRemoteDataLoaded.invoke(ret);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							throwable.printStackTrace();
						}
					});
		}
		return ret;
	}

	/**
	 * Keeps the bracketed part including its brackets, so [OpenApp]\nappCode=x becomes [OpenApp],
	 * and asks ActionInvokerManager whether it matches. Any exception yields false.
	 */
	@Override
	public boolean isAction(String actionParams) {
		boolean isAction = false;
		try {
			if (TextUtils.isEmpty(actionParams) || !actionParams.startsWith("[") || actionParams.indexOf("]") == -1)
				return false;
			actionParams = actionParams.substring(0, actionParams.indexOf("]") + 1);
			isAction = ActionInvokerManager.isMatch(actionParams);
		} catch (Exception e) {
		}
		return isAction;
	}

	/**
	 * Unlike isAction, this strips the brackets and checks the bare name, for example OpenApp.
	 */
	@Override
	public boolean isActionExist(String actionParams) {
		boolean isExist = false;
		try {
			if (TextUtils.isEmpty(actionParams) || !actionParams.startsWith("[") || actionParams.indexOf("]") == -1)
				return false;
			actionParams = actionParams.substring(1, actionParams.indexOf("]"));
			isExist = ActionInvokerManager.isActionExist(actionParams);
		} catch (Exception e) {
		}
		return isExist;
	}

	/**
	 * Builds OpenApp action text one line at a time. For appCode a1, appUrl u and extra k=v, the
	 * result is [OpenApp]\nappCode=a1\nappUrl=u\nk=v. An empty appUrl drops its line, and extras
	 * follow the map's key order. Errors are printed, not thrown.
	 */
	@Override
	public void startHomeApp(Context context, String appCode, String appUrl, Map<String, String> extraParams) {
		try {
			String extraParamString = "";
			if(extraParams != null) {
				for (String key : extraParams.keySet())
					extraParamString += "\n" + key + "=" + extraParams.get(key);
			}
			final String actionParams = "[OpenApp]\n" +
					"appCode=" + appCode +
					(TextUtils.isEmpty(appUrl) ? "" : "\nappUrl=" + appUrl) +
					extraParamString;
			ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String tryAddECodeForOpenApp(String actionParams) {
		return ActionInvokerManager.tryAddECodeForOpenApp(actionParams);
	}
}
