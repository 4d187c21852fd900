package com.quaviro.sled.email.newcode.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.EmailServerConfig;

import io.reactivex.Observable;
import retrofit2.http.GET;
import rx.extension.RxHelper;

/**
 * The enterprise's mail server settings, as the platform's user service gives them.
 */
public class EmailHttpServiceApi {

	/**
	 * The settings of the enterprise's mail server (not saved), or null when it names none.
	 */
	public static EmailServerConfig getEnterpriseEmailServer() throws Exception {
		IEmailHttpService service = RetrofitRequestClient.getInstance()
				.createService(ATCompileUtil.UAM_API_URL, IEmailHttpService.class);
		DataResult2<JsonObject> result = RxHelper.getNextFirstResult(service.getEnterpriseEmailServer());
		JsonObject data = result == null ? null : result.getData();
		if (data == null || !data.has("receiveHost"))
			return null;
		EmailServerConfig config = new EmailServerConfig();
		config.emailName = string(data, "emailName");
		config.receiveHost = string(data, "receiveHost");
		config.receivePort = string(data, "receivePort");
		config.sendHost = string(data, "sendHost");
		config.sendPort = string(data, "sendPort");
		return config;
	}

	private static String string(JsonObject data, String name) {
		JsonElement element = data.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	interface IEmailHttpService {
		@GET("v1/email/server")
		Observable<DataResult2<JsonObject>> getEnterpriseEmailServer();
	}
}
