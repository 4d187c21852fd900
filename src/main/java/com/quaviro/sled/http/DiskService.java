/*
 * Provides a disk-configuration check over Retrofit against ATCompileUtil.UAM_URL, plus an
 * Observable wrapper around the disk SDK's user permissions. The Retrofit client is created once
 * at class load, and init can rebuild it.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.ArrayUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class DiskService {
	public static IDiskService Instance;
	static {
		init();
	}
	public static void init() {
		Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IDiskService.class);
	}

	public interface IDiskService {
		@GET("api/enterprise/diskConfig/checkisSame")
		Observable<DataResult<Boolean>> checkIsSameDiskConfig(@Query("eCodes") String names);
	}

	/**
	 * defer postpones the blocking getUserPermissions call until subscription and repeats it for
	 * each subscriber; Observable.just alone would run it immediately at this call.
	 */
	public static Observable<JSONObject> getPersonalPermissionsObservable() {
		return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
			@Override
			public ObservableSource<? extends JSONObject> call() throws Exception {
				return Observable.just(DiskSdkClient.getInstance().getUserPermissions());
			}
		});
	}

	/**
	 * The names are joined with commas into a single eCodes query value, so [a, b] is sent as a,b.
	 */
	public static Observable<DataResult<Boolean>> checkIsSameDiskConfig(List<String> names) {
		return Instance.checkIsSameDiskConfig(ArrayUtil.join(names, ","));
	}
}
