/*
 * Authority fragment, urls query path and two URL column names for an app-setting provider.
 */
package com.quaviro.sled.contentprovider;

public class AppSettingContract {
    public static final String AUTHORITY = ".appSetting";
    public static final String QUERY_PATH_URLS = "urls";

    public static String COL_URL_UAM = "uam";
    public static String COL_URL_UAM_DOWNLOAD = "uam_download";
}
