package com.quaviro.sled.util;

import com.quaviro.sled.atcompile.ATCompileUtil;

public class ServerUrlBackup {

    protected String originAndroidCheckUri;
    protected String originAppDownloadUrl;
    protected String originUamUrl;
    protected String originUamApiUrl;
    protected String originFileStorageUrl;
    protected String originBlogUrl;
    protected String originEmbUrl;
    protected String originSsoUrl;
    protected String originUnityTodoUrl;
    protected String originLocationShareUrl;
    protected String originDiskUrl;

    public void backup(){
        originAndroidCheckUri = ATCompileUtil.UPDATE_XML;
        originAppDownloadUrl = ATCompileUtil.APP_UPGRADE;
        originUamUrl = ATCompileUtil.UAM_URL;
        originUamApiUrl = ATCompileUtil.UAM_API_URL;
        originFileStorageUrl = ATCompileUtil.FILE_STORAGE_URL;
        originBlogUrl = ATCompileUtil.BLOG_URL;
        originEmbUrl = ATCompileUtil.EMB_URI;
        originSsoUrl = ATCompileUtil.SSO_URL;
        originUnityTodoUrl = ATCompileUtil.UNITY_TODO_URL;
        originLocationShareUrl = ATCompileUtil.LOCATION_SHARE_URL;
        originDiskUrl = ATCompileUtil.DISK_URL;
    }

    public void rollback(){
        ATCompileUtil.setCheckUpdateUrl(originAndroidCheckUri);
        ATCompileUtil.setAppDownloadUrl(originAppDownloadUrl);
        ATCompileUtil.setUamUrl(originUamUrl);
        ATCompileUtil.setUamApiUrl(originUamApiUrl);
        ATCompileUtil.setFileStorageUrl(originFileStorageUrl);
        ATCompileUtil.setBlogUrl(originBlogUrl);
        ATCompileUtil.setEmbUri(originEmbUrl);
        ATCompileUtil.setSsoUrl(originSsoUrl);
        ATCompileUtil.setUnityTodoUrl(originUnityTodoUrl);
        ATCompileUtil.setLocationShareUrl(originLocationShareUrl);
        ATCompileUtil.setDiskUrl(originDiskUrl);
    }
}
