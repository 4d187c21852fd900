/*
 * Posts paged blog queries to a configured endpoint and adds each page to the list inherited from
 * BlogListFragmentOld. setting fixes the URL and the response keys, with defaults for the base and
 * extra keys. load wraps the parent's load step: once that step has run, the parameters from
 * initParams are posted and the items are parsed into a Page. loadComplete inserts that page and
 * records the last blog's publish time, which the next initParams sends back.
 */
package com.quaviro.sled.fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.LoaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteBlogListFragment extends BlogListFragmentOld
{
    /**
     * Defaults filled in by the shorter setting overloads.
     */
    public static final String DEFAULT_BASE_DATA_KEY = "baseBlog";
    public static final String DEFAULT_EXTRA_DATA_KEY = "unkonw";

    protected String url;
    protected String dataKey;
    protected String baseDataKey;
    protected String extraDataKey;
    protected int newBlogCount;

    /**
     * The first request sends only top 25; after a page whose last blog was published at time T,
     * the next request also carries lastQueryTime T.
     */
    protected void initParams(JSONObject param) throws JSONException
    {
        param.put("top", 25);
        if (lastPublishTime != null)
            param.put("lastQueryTime", lastPublishTime);
    }

    /** A load's result with the page of blogs the server sent for it. */
    static class Page extends LoadHandlerResult {
        final List<BlogModelV1> blogs = new ArrayList<>();
    }

    /**
     * After the list's own load step, asks url (OData, the parameters from initParams) for the next
     * page: the answer's dataKey holds the items, each a blog or, when it has extraDataKey, that
     * blog over its baseDataKey's blog.
     */
    @Override
    protected void load(final Method.FuncE<LoadHandlerResult> loadHandler) {
        super.load(() -> {
            LoadHandlerResult step = loadHandler.invoke();
            Page page = new Page();
            // The flags from the parent step are copied onto the Page so that the parent's
            // completion handling sees them unchanged.
            page.isManual = step.isManual;
            page.reinitListviewData = step.reinitListviewData;
            page.extra = step.extra;
            JSONObject param = new JSONObject();
            initParams(param);
            // The dataKey value is read as text and parsed as a JSON array.
            JSONArray items = new JSONArray(HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, param, null).getString(dataKey));
            for (int i = 0; i < items.length(); i++) {
                // Each item is re-parsed with Gson because BlogHelper converts Gson objects.
                JsonObject item = JsonParser.parseString(items.getString(i)).getAsJsonObject();
                if (!item.has(extraDataKey)) {
                    page.blogs.add(BlogHelper.jsonToBlogModel(item));
                    continue;
                }
                BlogModelV1 blog = BlogHelper.jsonToBlogModel(item.getAsJsonObject(extraDataKey));
                // Only the base blog's info is attached to the outer blog.
                blog.setBaseBlog(BlogHelper.jsonToBlogModel(item.getAsJsonObject(baseDataKey)).getBlogInfo());
                page.blogs.add(blog);
            }
            return page;
        });
    }

    /** Puts the page's blogs before the loader row; a short page ends the list. */
    @Override
    protected void loadComplete(LoadHandlerResult result) {
        super.loadComplete(result);
        List<BlogModelV1> blogs = ((Page) result).blogs;
        // Given a list of a, b and the loader and a page of c and d, the result is a, b, c, d and
        // then the loader.
        dataList.addAll(dataList.indexOf(bottomLoader), blogs);
        // An empty page leaves lastPublishTime as it was, so the next request repeats the same
        // query time.
        if (!blogs.isEmpty()) lastPublishTime = blogs.get(blogs.size() - 1).getPublishTime();
        // A page shorter than LIST_PAGE_SIZE marks the loader complete; a full page leaves it
        // normal for another load.
        bottomLoader.setStatus(blogs.size() < LIST_PAGE_SIZE ? LoaderView.Status.COMPLETE : LoaderView.Status.NORMAL);
        adapter.notifyDataSetChanged();
    }

    /**
     * The two shorter overloads chain to the four-argument one, filling in the default base and
     * extra keys.
     */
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
