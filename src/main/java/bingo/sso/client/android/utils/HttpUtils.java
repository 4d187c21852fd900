package bingo.sso.client.android.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client of the SSO calls. The host app supplies the connection schemes (its SSL setup)
 * and hears of network errors through the two functions.
 */
public class HttpUtils {

	public interface CreateSchemeRegistryFunction {
		SchemeRegistry create(String uri) throws Exception;
	}

	public interface OnNetworkErrorFunction {
		void onError(Throwable throwable);
	}

	public static CreateSchemeRegistryFunction createSchemeRegistryFunction;
	public static OnNetworkErrorFunction onNetworkErrorFunction;

	/**
	 * A new client for the url, on the host app's schemes, or on plain http alone when it gave
	 * none.
	 */
	public static HttpClient getHttpClient(String url) throws Exception {
		SchemeRegistry schemeRegistry;
		if (createSchemeRegistryFunction != null) {
			schemeRegistry = createSchemeRegistryFunction.create(url);
		} else {
			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		}
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}
}
