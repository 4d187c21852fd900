/*
 * Declares a BaseAdapter with paging fields and a LoaderView whose click calls getNextPage. The
 * fields cover the current page, a page size of 10, the request URL and parameters, the data and
 * id lists, a load status and an AsyncTask slot. Every adapter method here returns 0 or null, and
 * getFirstPage and getNextPage have empty bodies. A list using this class directly therefore shows
 * no rows, and the loader click has no effect.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.sled.view.LoaderView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @description 分页适配器基类
 */
public class PagingAdapter extends BaseAdapter {

    /**
     * 数据加载的状态
     */
    private static enum LoadStatus {
        /**
         * 没有加载
         */
        NO_LOAD,
        /**
         * 加载首页数据
         */
        LOAD_FIRST_PAGE,
        /**
         * 加载下一页数据
         */
        LOAD_NEXT_PAGE;
    }

    private Context mContext;

    /**
     * Creates the loader view and routes its clicks to getNextPage, which subclasses can override.
     */
    public PagingAdapter(Context context) {
        mContext = context;

        mLoaderView = new LoaderView(context);

        mLoaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getNextPage();
            }
        });
    }

    //当前页
    private int mCurPage = 0;

    //每页数目
    private int mPageSize = 10;

    //请求URL
    private String mRequestUrl;

    private long mLastRequestTime = 0;

    private List<Object> mDataList = new LinkedList<Object>();

    private List<String> mDataIds = new LinkedList<String>();

    private HashMap<String, String> mRequestParams = new HashMap<String, String>();


    /**
     * Starts at NO_LOAD; the enum separates first-page loads from next-page loads.
     */
    private LoadStatus mLoadStatus = LoadStatus.NO_LOAD;

    private AsyncTask<Void, Integer, RequestResult> mGetListTask;


    //加载器
    private LoaderView mLoaderView;


    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }


    public void getFirstPage() {
    }

    public void getNextPage() {
    }

    /**
     * Pairs a success flag with the loader status to apply after a request.
     */
    private class RequestResult {
        public boolean isSuccess;
        public LoaderView.Status loadStatus;
    }
}
