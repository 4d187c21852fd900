/*
 * Sends form-encoded POST requests and keeps the cookie store of the last successful request in a
 * static field. post applies the URL replacement and builds default headers that a registered
 * listener may extend, then executes the request. Unknown-host failures are retried using a shared
 * static counter. Other failures are reported to HttpUtils.onNetworkErrorFunction when one is set
 * and then rethrown.
 */
package bingo.sso.client.android.utils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientUtils {
	
	/**
	 * Replaced after every successful post with the cookie store of the client that ran it; stays
	 * null until then.
	 */
	public static CookieStore cookieStore = null;
	/**
	 * Optional hook that receives the mutable header list before it is installed, so it can append
	 * further headers.
	 */
	public static Method.Action1<List<Header>> onInitHeadersListener;
	
	public static HttpResponse post(String url, Map<String,String> data) throws Exception  {
		try {
			url = ATCompileUtil.checkReplaceUrl(url);
			HttpClient client = HttpUtils.getHttpClient(url);
	        HttpPost httppost = new HttpPost(url);
	        
	        // A null or empty map sends the POST with no body.
	        if(data!= null && !data.isEmpty()) {
	            httppost.setEntity(new UrlEncodedFormEntity(toNameValuePairList(data)));
	        }
	        
	        List<Header> headers = new ArrayList<Header>();
	        headers.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
	        headers.add(new BasicHeader("ClientType", "android"));
	        if(onInitHeadersListener != null)
	        	onInitHeadersListener.invoke(headers);
	        // Stored in the client's parameters, replacing any header list set there by an earlier
	        // call.
	        client.getParams().setParameter("http.default-headers", headers);
	        
	        // 强制设置元素字符集为UTF-8
	        client.getParams().setParameter("http.protocol.element-charset", "UTF-8");   
	        HttpResponse response = client.execute(httppost);
	        boolean isTest = false;
	        if(isTest) {
	        	throw new UnknownHostException();
	        }
	        cookieStore =  ((AbstractHttpClient)client).getCookieStore();
	        retryCount = 0;
	        return response;
		} catch(UnknownHostException ex) {
			LogPrint.debug("UnknownHostException", "retryCount:" + retryCount);
			// The request is retried up to three times, 800 ms apart, so there are at most four
			// attempts. The counter resets on success or when giving up, and the network error
			// callback fires once, on the final failure.
			if(retryCount < 3) {
				retryCount++;
				try {
					Thread.sleep(800);
				} catch(Exception e) {}
				return post(url, data);
			}
			else {
				retryCount = 0;
				ex.printStackTrace();
				if(HttpUtils.onNetworkErrorFunction != null)
        			HttpUtils.onNetworkErrorFunction.onError(ex);
				throw ex;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			if(HttpUtils.onNetworkErrorFunction != null) {
    			HttpUtils.onNetworkErrorFunction.onError(ex);
			}
			throw ex;
		}
	}
	
	/**
	 * Static, so concurrent posts share one retry count.
	 */
	private static int retryCount = 0;
	
	private static List<NameValuePair> toNameValuePairList(Map<String,String> content) {
		// Returns null for an empty map; post calls this only after checking that the map is
		// non-empty.
		if(content.isEmpty()) return null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for(String key : content.keySet()) {
			list.add(new BasicNameValuePair(key, content.get(key)));
		}
		return list;
	}
	
	private String toFormUrlencode(Map<String,String> content) {
		if(content.isEmpty()) return "";
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		try {
			for(String key : content.keySet()) {
				if(first) first = false;
				else sb.append("&");
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=");
				sb.append(URLEncoder.encode(content.get(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
	
	/**
	 * 将数据流转为String类型。
	 */
	private static String toString(InputStream response) throws IOException  {
		// Joins lines read as UTF-8 with no separator, so line breaks in the stream are dropped.
		StringBuffer sb = new StringBuffer();
		InputStreamReader inputStreamReader = new InputStreamReader(response, "UTF-8");
		BufferedReader bufferReader = new BufferedReader(inputStreamReader);  
		String line;  
		while ((line = bufferReader.readLine()) != null)  
		    sb.append(line);
		return sb.toString();
	}
}
