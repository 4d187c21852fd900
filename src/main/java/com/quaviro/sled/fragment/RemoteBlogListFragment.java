package com.quaviro.sled.fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteBlogListFragment extends BlogListFragmentOld
{
    public static final String DEFAULT_BASE_DATA_KEY = "baseBlog";
    public static final String DEFAULT_EXTRA_DATA_KEY = "unkonw";

    protected String url;
    protected String dataKey;
    protected String baseDataKey;
    protected String extraDataKey;
    protected int newBlogCount;

    protected void initParams(JSONObject param) throws JSONException
    {
        // Each request asks for up to 25 posts. After the first page, lastPublishTime is sent for
        // paging.
        param.put("top", 25);
        if (lastPublishTime != null)
            param.put("lastQueryTime", lastPublishTime);
    }

    @Override
    public void setting(String url, String dataKey)
    {
        setting(url, dataKey, DEFAULT_BASE_DATA_KEY);
    }

    public void setting(String url, String dataKey, String baseDataKey)
    {
        setting(url, dataKey, baseDataKey, DEFAULT_EXTRA_DATA_KEY);
    }

    public void setting(String url, String dataKey, String baseDataKey, String extraDataKey)
    {
        this.url = url;
        this.dataKey = dataKey;
        this.baseDataKey = baseDataKey;
        this.extraDataKey = extraDataKey;
    }
}
