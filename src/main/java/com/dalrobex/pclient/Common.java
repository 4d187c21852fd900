/*
 * Holds shared string constants: keys with a pref. prefix for stored settings, plus SP_NAME naming
 * the store. The stored settings cover server addresses and port, account, password, name,
 * department, phone and location fields. It also holds the URI, authority, MIME types, table and
 * column names of an announcement-notification content provider. Only CONTENT_URI is computed,
 * parsed once when the class loads.
 */
package com.dalrobex.pclient;

import android.net.Uri;

public class Common
{	
	public static final String SP_NAME = "spfile1";
	public static final String ROOTURL = "pref.rooturl";
	
	public static final String CIMSERVER = "pref.cimserver";
	public static final String CIMSERVER2 = "pref.cimserver2";
	public static final String CIMSERVER3 = "pref.cimserver3";
	public static final String CIMPORT = "pref.cimport";
	
	public static final String USERACCOUNT = "pref.policeid";
	public static final String PASS = "pref.pass";
	public static final String POLICAENAME = "pref.policename";
	public static final String DEPTNAME = "pref.zzjgmc";
	public static final String DEPTID = "pref.zzjgdm";
	public static final String sfz = "pref.sfz";
	public static final String phone = "pref.phone";
	
	public static final String cellid = "pref.cellid";
	public static final String lac = "pref.lac";
	/**
	 * x and y are the keys for longitude and latitude respectively.
	 */
	public static final String x = "pref.longitude";
	public static final String y = "pref.latitude";
	public static final String address = "pref.address";
	
	  public static final String AUTHORITY = "com.farsunset.jingxin";
	  /**
	   * The URI's path segment is the same string as TABLE_NAME and the suffix of both MIME types.
	   */
	  public static final Uri CONTENT_URI = Uri.parse("content://com.dalrobex.mobilepolice/app_announcement_notification");
	  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/app_announcement_notification";
	  public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/app_announcement_notification";
	  public static final String TABLE_NAME = "app_announcement_notification";
	  public static final String time = "time";
	  public static final String content = "content";    
	  public static final String packagename = "packagename";   
}
