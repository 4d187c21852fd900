/*
 * Keeps an in-memory list of app models fetched from the server for every locally stored app code,
 * and refreshes it on a timer posted to the main looper. pullOnStart schedules the first pull
 * after a delay, and each pull queues the next one, so the timer keeps running once started.
 * getCacheApp prefers built-in app info and falls back to the cached list.
 */
package com.quaviro.app.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;
import com.quaviro.app.builtin.BuiltinAppServiceApi;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App本地缓存服务，按间隔从服务端抓取最新App数据信息
 */
public class PullAppCacheService {

	private static PullAppCacheService instance;

	/**
	 * 300000 ms is five minutes before the first pull; 600000 ms is ten minutes between later
	 * pulls.
	 */
	private static final long DELAY_ON_START_TIME = 300000L;
	private static final long INTERVAL_TIME = 600000L;

	/**
	 * Starts empty so getCacheApp can run before any pull has finished.
	 */
	private List<IAppModel> cacheApps = Collections.emptyList();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs pull on an io thread; errors are printed and then dropped by the empty error consumer.
	 */
	protected Runnable intervalRunnable = () ->
			Observable.create(emitter -> {
				try {
					pull(null);
					emitter.onComplete();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					emitter.onError(throwable);
				}
			}).subscribeOn(Schedulers.io()).subscribe(item -> { }, throwable -> { });

	public static PullAppCacheService getInstance() {
		if (instance == null) {
			instance = new PullAppCacheService();
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	public void pullOnStart() {
		mainHandler.removeCallbacks(intervalRunnable);
		mainHandler.postDelayed(intervalRunnable, DELAY_ON_START_TIME);
	}

	public List<IAppModel> pull(final String appCode) throws Throwable {
		List<String> codes = new ArrayList<>();

		List<IAppModel> apps = AppDataHandler.getAppDataHandlerImpl().getList();
		for (IAppModel app : apps) {
			codes.add(app.getCode());
		}
		// The extra code is added only when it is non-empty and not already stored, so the request
		// never lists it twice.
		if (!TextUtils.isEmpty(appCode) && !codes.contains(appCode)) {
			codes.add(appCode);
		}

		// The next pull is queued before the request, so a request that throws still leaves a
		// later pull scheduled.
		mainHandler.removeCallbacks(intervalRunnable);
		mainHandler.postDelayed(intervalRunnable, INTERVAL_TIME);

		// With no codes the request is skipped and the previous cache is returned unchanged.
		if (!codes.isEmpty()) {
			cacheApps = AppDataServiceApi.getInstance().getApps(codes);
		}

		return cacheApps;
	}

	public IAppModel getCacheApp(final String code) {
		IAppModel ret = null;
		try {
			ret = BuiltinAppServiceApi.getInstance().getAppInfo(code);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		// A built-in lookup that throws is printed and treated like not found, so the cached list
		// is searched.
		if (ret == null) {
			for (IAppModel cacheModel : cacheApps) {
				if (code.equals(cacheModel.getCode())) {
					return cacheModel;
				}
			}
		}

		return ret;
	}

}
