/*
 * Caches HTTP responses in a SQLite table named cr inside a database named CR, keyed by request
 * url, type and data, plus optional primary and extra keys. insertCache replaces earlier rows for
 * the same url, type and data and stores the response headers, status code and text along with an
 * expiry time. hasCache and getCache match those columns and compare the expiry with the current
 * time, or use the primary key alone. Every key goes through toDbString, so stored values and
 * query values are converted the same way.
 */
package com.quaviro.sled.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.BaseSQLiteOpenHelper;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
	
	/**
	 * The shared handle is created lazily by getCacheDb and reused by every query.
	 */
	public static SQLiteDatabase cacheDb;
	public static SQLiteDatabase getCacheDb(){
		if(cacheDb == null){
			cacheDb = new BaseSQLiteOpenHelper(BaseApplication.Instance, "CR", null, 1){

				@Override
				public void onCreate(SQLiteDatabase db) {
					String sql = String.format("create table if not exists %s (" +
							"url nvarchar(500)," +
							"type nvarchar(10)," +
							"headers nvarchar(500)," +
							"data text,"+
							"cacheExpire long," +
							"responseHeaders nvarchar(500)," +
							"responseStatusCode int," +
							"responseText text," +
							"responseData blob,"+
							"primaryKey text,"+
							"extraKey text)", tableName);
					db.execSQL(sql);
				}
				
			}.getWritableDatabase();
		}
		return cacheDb;
	}
	
	protected static final String tableName = "cr";

	/**
	 * Returns true when a row matches url, type and data and its cacheExpire, in epoch
	 * milliseconds, is later than now. Unlike getCache, it ignores extraKey and primaryKey.
	 */
	public static boolean hasCache(RequestContext request) {
		boolean exists = false;
		Cursor cursor = getCacheDb()
				.query(
						tableName,
						new String[] { "url" },
						"url=? and type=? and data=? and cacheExpire>?",
						new String[] {
								request.getUrl(),
								toDbString(request.getType()),
								toDbString(request.getData()),
								String.valueOf(System.currentTimeMillis()),
						}, null, null, null);
		exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
	
	public static void insertCache(RequestContext request, ResponseContext response) throws IOException{
        // Deleting first leaves at most one row for each url, type and data combination after the
        // insert.
        getCacheDb().delete(tableName, "url=? and type=? and data=?", new String[]{request.getUrl(), toDbString(request.getType()), toDbString(request.getData())});
		// A request without an expiry gets a far-future fallback date, so its entry stays valid
		// for lookups.
		Date cacheExpire = Util.def(request.getCacheExpire(), new Date(2099, 1, 1));
		ContentValues cv = new ContentValues();
		cv.put("url", request.getUrl());
		cv.put("type", toDbString(request.getType()));
		cv.put("headers", toDbString(request.getHeaders()));
		cv.put("data", toDbString(request.getData()));
		// Stored as epoch milliseconds, the same unit as the System.currentTimeMillis values used
		// in the lookups.
		cv.put("cacheExpire", cacheExpire.getTime());
		cv.put("responseHeaders", toDbString(response.getHeaders()));
		cv.put("responseStatusCode", response.getStatusCode());
		cv.put("responseText", response.getResponseText());
		cv.put("primaryKey", toDbString(request.getCachePrimaryKey()));
		cv.put("extraKey", toDbString(request.getCacheExtraKey()));
		getCacheDb().insert(tableName, null, cv);
	}
	public static ResponseContext getCache(RequestContext request) throws JSONException {
		ResponseContext response = null;
		String selection = null;
		String[] selectionArgs = null;
		// Without a primary key the lookup also needs a matching extraKey and an unexpired row.
		// With one, only primaryKey is compared, so url and expiry are ignored. "rowid desc" makes
		// the most recently inserted match win.
		if (TextUtils.isEmpty(request.getCachePrimaryKey())) {
			selection = "url=? and type=? and data=? and extraKey=? and cacheExpire>?";
			selectionArgs = new String[] { 
					request.getUrl(),
					toDbString(request.getType()),
					toDbString(request.getData()),
					toDbString(request.getCacheExtraKey()),
					String.valueOf(System.currentTimeMillis()),
				};
		} else {
			selection = "primaryKey=?";
			selectionArgs = new String[] { toDbString(request.getCachePrimaryKey()) };
		}
		Cursor cursor = getCacheDb().query(
				tableName,
				new String[] { "responseHeaders", "responseStatusCode",
						"responseText", "responseData" },
				selection,
				selectionArgs, null, null, "rowid desc");
		if (cursor.moveToFirst()) {
			response = new ResponseContext();
			// Throws JSONException if the stored headers are not a JSON object. Each header value
			// is cast to String. When no row matches, null is returned.
			JSONObject jobj = new JSONObject(
					cursor.getString(cursor.getColumnIndex("responseHeaders")));
			Map<String, Object> headers = ConvertUtil.jsonObjectToMap(jobj);
			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				response.addHeader(entry.getKey(), (String) entry.getValue());
			}
			response.setStatusCode(cursor.getInt(cursor
					.getColumnIndex("responseStatusCode")));
			response.setResponseText(cursor.getString(cursor
					.getColumnIndex("responseText")));
		}
		cursor.close();
		return response;
	}
	
	public static int deleteCache(String url) {
		// The "%" prefix matches any url that ends with the given text: for example, "api/list"
		// removes rows stored as "x/api/list". It returns the number of rows deleted.
		int i = getCacheDb().delete(
				tableName, 
				"url like ?",
				new String[] {  "%"+url });
		return i;
	}
	
	public static int deleteCache(RequestContext request) {
		int i = getCacheDb().delete(
				tableName,
				"url=? and type=? and data=?",
				new String[] { 
						request.getUrl(), 
						toDbString(request.getType()),
						toDbString(request.getData()) });
		return i;
	}
	
	@SuppressWarnings("rawtypes")
	protected static String toDbString(final Object obj){
		String string = Util.toString(obj);
		if(TextUtils.isEmpty(string)){
			string = "dbNull";
		}
		return string;
	}
	
	/**
	 * Deletes every cached row and returns how many were removed.
	 */
	public static int clear(){
		return getCacheDb().delete(tableName, null, null);
	}
}
