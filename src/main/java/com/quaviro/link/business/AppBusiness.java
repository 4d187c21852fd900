/*
 * Fetches app-market data from the server's OData query endpoint and turns each JSON "results"
 * array into app, screenshot or comment models. Each method builds a relative query URL that names
 * a server-side query and sends it through HttpRequestClient. It then maps each result object
 * either with ModelHelper.fill or with the shared Gson instance. SUPPORT_PLAT is attached to the
 * app lookup and listing queries. No state is kept between calls, and paging depends only on the
 * $top and $skip values the caller passes.
 */
package com.quaviro.link.business;

import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.link.moel.AppCapturePictureModel;
import com.quaviro.link.moel.AppCommentModel;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.google.gson.extension.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppBusiness {
	
	/**
	 * Sent as supportPlat in every app lookup, listing and search query; the screenshot and
	 * comment queries do not send it.
	 */
	public static final int SUPPORT_PLAT = 2;
	
	/**
	 * 按APPID查询
	 * @param appId
	 * @param appCode
	 */
	public static AppModel getAppModel(String appId, String appCode) throws Exception{
		String url;
		// appId wins when both are given, and appCode is used only when appId is null or empty.
		if(!TextUtils.isEmpty(appId)) {
			url = String.format("odata/$query?q=market.getApps&$inlinecount=allpages&x$verbose=1&supportPlat=%s&appId=%s"
					, SUPPORT_PLAT, appId);
		}else {
			url = String.format("odata/$query?q=market.getApps&$inlinecount=allpages&x$verbose=1&supportPlat=%s&appCode=%s"
					, SUPPORT_PLAT, appCode);
		}
		JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.GET, null, null);
		JSONArray results = response.getJSONArray("results");
		// Only the first result is used. An empty results array yields null rather than an
		// exception, so callers must null-check.
		if(results.length()>0) {
			JSONObject jsonObject = results.getJSONObject(0);
			AppModel dataItem = new AppModel();
			ModelHelper.fill(dataItem, jsonObject);
			return dataItem;
		}
		return null;
	}
	
	/**
	 * 按APPID查询所有截图
	 * @param appId
	 */
	public static List<AppCapturePictureModel> getAppCaptureList(String appId) throws Exception {
		List<AppCapturePictureModel> dataList = new ArrayList<AppCapturePictureModel>();
		String url = "odata/$query?q=market.getAppCurrentVersionImagesByAppId&$inlinecount=allpages&x$verbose=1&appId=" + appId;
		JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.GET, null, null);
		JSONArray results = response.getJSONArray("results");
		// The item is added before it is filled, but the list holds the same reference, so the
		// filled object is what callers see.
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			AppCapturePictureModel dataItem = new AppCapturePictureModel();
			dataList.add(dataItem);
			ModelHelper.fill(dataItem, jsonObject);
		}
		return dataList;
	}
	
	/**
	 * 评论列表
	 * @param appId
	 * @param maxSize
	 */
	public static Object[] getAppCommentList(String appId, int maxSize) throws Exception {
		List<AppCommentModel> dataList = new ArrayList<AppCommentModel>();
		// maxSize is sent twice, as top and as the OData $top option.
		String url = String.format( "odata/$query?q=market.getAppCurrentVersionCommentsByAppId&$inlinecount=allpages&x$verbose=1&top=%s&appId=%s&$top=%s", maxSize, appId, maxSize);
		JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.GET, null, null);
		JSONArray results = response.getJSONArray("results");
		// __count is requested by $inlinecount=allpages and is the server's total, so it can
		// exceed the number of rows returned when maxSize caps them.
		int total = response.getInt("__count");
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			AppCommentModel dataItem = new AppCommentModel();
			dataList.add(dataItem);
			ModelHelper.fill(dataItem, jsonObject);
		}
		// Index 0 holds the List and index 1 an Integer total; callers must cast both.
		return new Object[]{dataList, total};
	}
	
	/**
	 * 按APP类型查询
	 * @param page 跳过的条数
	 */
	public static List<AppModel> getAppListByCategory(String appCategoryId, int pageSize, int page) throws Exception{
		List<AppModel> list = new ArrayList<>();
		int top = pageSize;
		String url = String.format("odata/$query?q=market.getAppsByAppCategoryId&$inlinecount=allpages&x$verbose=1&supportPlat=%s&appCategoryId=%s&$top=%s&$skip=%s"
				, SUPPORT_PLAT, appCategoryId, top, page);
		JSONObject response = HttpRequestClient.doRequest(url);
		JSONArray results = response.getJSONArray("results");
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			// Rows are mapped with Gson here instead of ModelHelper.fill, so field mapping follows
			// Gson's view of AppModel.
			AppModel dataItem = GsonFactory.getGson().fromJson(jsonObject.toString(), AppModel.class);
			list.add(dataItem);
		}
		return list;
	}
	
	/**
	 * 获取所有应用
	 * @param page
	 */
	public static List<AppModel> getAppList(int pageSize, int page) throws Exception{
		List<AppModel> list = new ArrayList<>();
		int top = pageSize;
		// This query has no $inlinecount, so no total is returned or read.
		String url = String.format("odata/$query?q=market.getApps&x$verbose=1&supportPlat=%s&$top=%s&$skip=%s"
				, SUPPORT_PLAT, top, page);
		JSONObject response = HttpRequestClient.doRequest(url);
		JSONArray results = response.getJSONArray("results");
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			AppModel dataItem = GsonFactory.getGson().fromJson(jsonObject.toString(), AppModel.class);
			// Hidden apps are dropped after the page arrives, so a page can hold fewer than
			// pageSize items, or none, while more apps still exist.
			if(dataItem.isHidden())//跳过隐藏的应用
				continue;
			list.add(dataItem);
		}
		return list;
	}
	
	/**
	 * 从高到低下载次数排读
	 * @param pageSize
	 * @param page
	 */
	public static List<AppModel> getAppTopList(int pageSize, int page) throws Exception{
		List<AppModel> list = new ArrayList<>();
		int top = pageSize;
		String url = String.format("odata/$query?q=market.getAppsOrderByDownloadNum&x$verbose=1&supportPlat=%s&$top=%s&$skip=%s"
				, SUPPORT_PLAT, top, page);
		JSONObject response = HttpRequestClient.doRequest(url);
		JSONArray results = response.getJSONArray("results");
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			AppModel dataItem = GsonFactory.getGson().fromJson(jsonObject.toString(), AppModel.class);
			// Same hidden-app filtering as getAppList, with the same short-page effect.
			if(dataItem.isHidden())//跳过隐藏的应用
				continue;
			list.add(dataItem);
		}
		return list;
	}

	/**
	 * 搜索关键字(模糊)
	 * @param appName
	 */
	public static List<AppModel> getAppListByKeywords(String appName, int pageSize, int page) throws Exception{
		List<AppModel> list = new ArrayList<>();
		int top = pageSize;
		// appName is URI-encoded before it is put into the query.
		String url = String.format("odata/$query?q=market.searchApps&$inlinecount=allpages&x$verbose=1&supportPlat=%s&appName=%s&$top=%s&$skip=%s"
				, SUPPORT_PLAT, Uri.encode(appName), top, page);
		JSONObject response = HttpRequestClient.doRequest(url);
		JSONArray results = response.getJSONArray("results");
		for(int i=0,len=results.length(); i<len; i++){
			JSONObject jsonObject = results.getJSONObject(i);
			AppModel dataItem = GsonFactory.getGson().fromJson(jsonObject.toString(), AppModel.class);
			// Search results are not filtered by isHidden, unlike the full and top lists.
			list.add(dataItem);
		}
		return list;
	}

}
