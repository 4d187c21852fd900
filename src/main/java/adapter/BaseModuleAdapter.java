/*
 * Base class for paged list adapters. It builds request URLs for a shared list endpoint and a
 * shared delete endpoint, and merges pages of JSON results into a list, replacing entries that
 * share an id. Subclasses implement paging and clearing, and call getListUrl with the page number.
 * That method reads the search type, keyword, filter map and request type set through the setters.
 * setEntityName must be called before any URL is built, or a RuntimeException is thrown. Request
 * timestamps are read and written while holding the mTaskExecutor monitor, so a subclass can tell
 * whether a response belongs to the newest request.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.AsyncHttpRequestClient;
import com.quaviro.sled.schedule.R;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import entity.ModuleRequestType;

import interfaces.OnModuleRequestListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：分页列表适配器基类 <BR>
 * 1.onNaturalScheduleChange：处理时间变更事件
 * 2.getFirstPageAuto
 * 3.getFirstPage：第一页
 * 4.getNextPage：其余页
 * 5.clearDataAndRequest：清除请求与数据
 */
public abstract class BaseModuleAdapter<BackgroundParams, ProgressParams, ResultParams> extends BaseAdapter {
    @SuppressWarnings({"unused"})
    private static final String TAG = "BaseModuleAdapter";
    /**
     * Static and mutable, so one value is shared by every adapter; it is sent as the pageSize
     * parameter of every list URL.
     */
    public static int PAGE_SIZE = 10; //每页请求条目
    /**
     * Static, and overwritten with the localized last-page text each time any subclass instance is
     * constructed.
     */
    protected static String IS_LAST_PAGE;

    //处理多线程问题
    protected ExecutorService mTaskExecutor = Executors.newCachedThreadPool();
    private ExecutorService mAsyncThreadPool = Executors.newCachedThreadPool();

    protected Context mContext;
    protected int mSearchType = 0;//搜索类型
    protected String mKeyWord = null;//搜索关键字
    protected HashMap<String, String> mFilterParams;//搜索条件参数
    protected ModuleRequestType mModuleRequestType;//请求类型
    protected OnModuleRequestListener mOnRequestListener;//请求后回调
    protected String mEntityName;//对应实体
    /**
     * Only exposed through getMarkLastRequestTime; nothing in this class writes it.
     */
    protected long mMarkLastRequestTime = 0; //用于标记最后一个获取列表的请求时间
    /**
     * Accessed only through isLastRequestTime and setLastRequestTime, which both hold the
     * mTaskExecutor monitor.
     */
    protected long mLastRequestTime = 0; //用于标记最后一个获取列表的请求时间
    protected int mCurPage = 0; //最后获取成功的页
    protected int mCount = 0; //总条目
    protected JSONObject mExtraData = null;//其他数据

    public BaseModuleAdapter(Context c) {
        mContext = c;
        // Runs in every constructor because the static text is looked up through UITools at
        // construction time rather than at class load.
        IS_LAST_PAGE = UITools.getLocaleTextResource(R.string.it_already_the_last_page);
    }

    /**
     * 处理时间变更事件
     */
    public abstract void onNaturalScheduleChange();

    public abstract void getFirstPageAuto();

    public abstract void getFirstPage();

    public abstract void getNextPage();

    /**
     * 查询url
     */
    protected String getListUrl(int page) {
        // Builds the list URL for one page. Example: FILTER type with filters {status=1}, empty
        // keyword, searchType 0 and page 2 gives status=1, entityName, searchType=0, pageSize=10,
        // page=2.
        String requestUrl;
        HashMap<String, String> params = null;
        // Filters are used only in FILTER mode. They are copied, so the paging keys added below do
        // not change the caller's map.
        if (mModuleRequestType == ModuleRequestType.FILTER && mFilterParams != null) {
            params = new HashMap<String, String>(mFilterParams);
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // Checked after the map is prepared but before any key is added, so a missing entity name
        // fails every list request.
        if (TextUtils.isEmpty(mEntityName)) {
            throw new RuntimeException("mEntityName can not be empty");
        }

        // The common paging keys are written into the request map, which in FILTER mode is a copy
        // of mFilterParams.
        params.put("entityName", mEntityName);
        if (!TextUtils.isEmpty(mKeyWord)) {
            params.put("keyWord", mKeyWord);
        }
        // A negative search type leaves the key out; the default 0 is still sent.
        if (mSearchType >= 0) {
            params.put("searchType", String.valueOf(mSearchType));
        }
        // These keys overwrite any filter entries with the same names.
        params.put("pageSize", String.valueOf(BaseModuleAdapter.PAGE_SIZE));
        params.put("page", String.valueOf(page));
        requestUrl = AsyncHttpRequestClient.packGetUrl(GET_LIST_URL, params);
        return requestUrl;
    }

    /**
     * 删除实体
     */
    protected String getDeleteEntityUrl(String id) {
        // Delete requests carry only entityName and id, with no search or filter state.
        HashMap<String, String> params = new HashMap<String, String>();

        if (TextUtils.isEmpty(mEntityName)) {
            throw new RuntimeException("mEntityName can not be empty");
        }

        params.put("entityName", mEntityName);
        params.put("id", id);

        String url = AsyncHttpRequestClient.packGetUrl(DELETE_ENTITYURL, params);
        LogPrint.debug(TAG, "getDeleteEntityUrl url:" + url);
        LogPrint.debug(TAG, "getDeleteEntityUrl params:" + params);
        return url;
    }

    public void setSearchType(int searchType) {
        this.mSearchType = searchType;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchCount(int count) {
        this.mCount = count;
    }

    public int getSearchCount() {
        return mCount;
    }

    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public void setFilterParams(HashMap<String, String> filterParams) {
        this.mFilterParams = filterParams;
    }

    public HashMap<String, String> getFilterParams() {
        return mFilterParams;
    }

    public void setModuleRequestType(ModuleRequestType moduleRequestType) {
        this.mModuleRequestType = moduleRequestType;
    }

    public ModuleRequestType getModuleRequestType() {
        return mModuleRequestType;
    }

    public void setOnRequestListener(OnModuleRequestListener onRequestListener) {
        this.mOnRequestListener = onRequestListener;
    }

    public OnModuleRequestListener getOnRequestListener() {
        return mOnRequestListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEntityName(String entityName) {
        this.mEntityName = entityName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    public void clearDataAndRequest() {
        // The request is cleared before the data.
        clearRequest();
        clearData();
    }

    /**
     * Copies each array element into a list of JSONObjects and then merges it; a non-object
     * element raises JSONException. A null or empty array returns 0 without reaching the merge, so
     * it never triggers its exception.
     */
    protected int addList(LinkedList<Object> sourceList, JSONArray array, String rootKey, String key) throws JSONException {
        if (array != null && array.length() > 0) {
            LinkedList<JSONObject> willAddList = new LinkedList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                willAddList.add(array.getJSONObject(i));
            }
            return addList(sourceList, willAddList, rootKey, key);
        }
        return 0;
    }

    protected int addList(LinkedList<Object> sourceList, JSONArray array, String key) throws JSONException {
        // A null rootKey makes the merge read the id directly from each item.
        return addList(sourceList, array, null, key);
    }

    /**
     * 添加列表
     * 默认为替代重复项
     * 将返回列表按键值重复清除并将返回列表添加到列表中
     */
    private int addList(LinkedList<Object> sourceList, LinkedList<JSONObject> willAddList, String rootKey, String key) {
        // Returns how many items were appended; an item that replaces an existing one is not
        // counted. An empty incoming list returns 0.
        int addCount = 0;
        // Throws if both lists are null or the key is empty.
        if ((sourceList != null || willAddList != null) && !TextUtils.isEmpty(key)) {
            if (sourceList == null && willAddList != null) {
                sourceList = new LinkedList<Object>();
                sourceList.addAll(willAddList);
                addCount = willAddList.size();
            } else if (sourceList != null && sourceList.isEmpty() && willAddList != null && !willAddList.isEmpty()) {
                sourceList.addAll(willAddList);
                addCount = willAddList.size();
            } else if (sourceList != null && !sourceList.isEmpty() && willAddList != null && !willAddList.isEmpty()) {
                LinkedList<JSONObject> tempAddList = new LinkedList<JSONObject>();
                for (int i = 0; i < willAddList.size(); i++) {
                    String newId;
                    JSONObject newItem = willAddList.get(i);
                    newId = JsonUtil.getString(newItem, key);
                    if (!TextUtils.isEmpty(rootKey)) {
                        JSONObject rootObj = JsonUtil.getJSONObject(newItem, rootKey);

                        if (rootObj != null) {
                            newId = JsonUtil.getString(rootObj, key);
                        }
                    }
                    boolean willAdd = true;
                    for (int j = 0; j < sourceList.size(); j++) {
                        Object oldItem = sourceList.get(j);
                        if (oldItem instanceof JSONObject) {
                            JSONObject oldObject = (JSONObject) oldItem;
                            String oldId = JsonUtil.getString(oldObject, key);
                            if (!TextUtils.isEmpty(rootKey)) {
                                JSONObject rootObj = JsonUtil.getJSONObject(oldObject, rootKey);
                                if (rootObj != null) {
                                    oldId = JsonUtil.getString(rootObj, key);
                                }
                            }
                            // A null id never matches, so items without the key are always
                            // appended.
                            if (newId != null && oldId != null && oldId.compareTo(newId) == 0) {
                                willAdd = false;
                                // Only the first matching old item is replaced; the loop stops
                                // there.
                                sourceList.set(j, newItem);
                                break;
                            }
                        }
                    }
                    if (willAdd) {
                        addCount++;
                        tempAddList.add(newItem);
                    }
                }
                // New items are appended only after the loop, so they are never compared with each
                // other; two items with the same id in one page are both added.
                sourceList.addAll(tempAddList);
                // Equals the count built up in the loop.
                addCount = tempAddList.size();
            }
        } else {
            throw new RuntimeException("BaseModuleAdapter->sourceList and willAddList is empty or key is empty");
        }
        return addCount;
    }


    protected boolean isLastRequestTime(long aLastRequestTime) {
        // A subclass stamps each request with setLastRequestTime and checks the stamp when the
        // response arrives. If request t1 is followed by request t2, isLastRequestTime(t1) returns
        // false, so the response to t1 can be dropped.
        synchronized (mTaskExecutor) {
            return aLastRequestTime == mLastRequestTime;
        }
    }

    protected void setLastRequestTime(long aLastRequestTime) {
        synchronized (mTaskExecutor) {
            mLastRequestTime = aLastRequestTime;
        }
    }

    public long getMarkLastRequestTime() {
        return mMarkLastRequestTime;
    }

    /**
     * Both URLs are fixed at class initialization from ATCompileUtil.SPECIAL_URL.
     */
    protected static final String GET_LIST_URL = ATCompileUtil.SPECIAL_URL + "/webCommon/getList";
    protected static final String DELETE_ENTITYURL = ATCompileUtil.SPECIAL_URL + "/webCommon/delete";

    public abstract void clearData();

    public abstract void clearRequest();
}
