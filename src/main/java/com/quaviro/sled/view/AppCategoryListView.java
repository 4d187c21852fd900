/*
 * Lists app categories fetched from the server in a ListView that fills this layout, with a loader
 * row that both triggers loading and shows its state. bindListView must run before the list is
 * shown, because it creates dataList with the loader row and sets the adapter that loadData later
 * updates. When the loader row is drawn in NORMAL state it starts loadData. loadData fetches on a
 * background thread and posts the result back to the view's thread, which appends the categories
 * and updates the loader.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.link.moel.AppCategoryModel;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.HttpRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCategoryListView extends RelativeLayout {
    protected BGAdapter adapter;
    protected LayoutInflater inflater;
    protected ListView listView;
    /**
     * Loader row; it stays in dataList until a load finishes with COMPLETE.
     */
    protected LoaderView moreLoaderView;        //-更多加载的View
    /**
     * Holds the loader view and AppCategoryModel items together; getItemViewType tells them apart
     * by comparing against moreLoaderView.
     */
    protected List<Object> dataList;            //-数据
    public AppCategoryListView(Context context) {
        super(context);
        initialize();
    }

    public AppCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
        listView = new ListView(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(listView, rlp);

        ViewUtil.initListViewStyle(listView);

        moreLoaderView = new LoaderView(getContext());
        // Retries the fetch when the loader offers a reload after a failure.
        moreLoaderView.reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    public void bindListView() {
        // The loader row goes in first; fetched categories are appended after it.
        dataList = new ArrayList<Object>();
        dataList.add(moreLoaderView);

        listView.setAdapter(adapter = new BGAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 75;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                switch (type){
                    case 1:
                        AppCategoryModel data = (AppCategoryModel)dataList.get(position);
                        convertView = AppCategoryListItemView.getView((Activity) AppCategoryListView.this.getContext(), inflater, convertView, data);
                        break;
                    case 0:
                        // Only one loader row exists, so any recycled view of this type is the
                        // loader itself.
                        if(convertView == null) {
                            convertView = moreLoaderView;
                        }
                        // loadData sets LOADING before its thread starts, so drawing this row
                        // again during a load does not start a second fetch.
                        if(moreLoaderView.getStatus().equals(LoaderView.Status.NORMAL)) {
                            loadData();
                        }
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public int getViewTypeCount() {
                // Separate view types keep the ListView from handing a category row's view to the
                // loader row or the reverse.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                if(moreLoaderView.equals(dataList.get(position))) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * 在获取数据
     */
    protected void loadData() {
        moreLoaderView.setStatus(LoaderView.Status.LOADING);
        new Thread() {
            @Override
            public void run() {
                final List<AppCategoryModel> data = loadRemoteData();
                LoaderView.Status newStatus = LoaderView.Status.NORMAL;
                // A null result means the request failed and gives RELOAD, which offers a retry.
                // An empty list gives EMPTY and keeps the loader row. Any categories give
                // COMPLETE.
                if(data == null) {
                    newStatus = LoaderView.Status.RELOAD;
                } else if(data.size() == 0) {
                    newStatus = LoaderView.Status.EMPTY;
                } else {
                    newStatus = LoaderView.Status.COMPLETE;
                }
                final LoaderView.Status finalNewStatus = newStatus;
                // post runs the update on the view's thread, so dataList and the adapter are
                // changed only there and never on the worker thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        moreLoaderView.setStatus(finalNewStatus);
                        if (LoaderView.Status.COMPLETE.equals(finalNewStatus)) {
                            // The loader row is removed only on COMPLETE, leaving just categories
                            // in the list.
                            dataList.remove(moreLoaderView);
                        }
                        // EMPTY also reaches here and appends nothing; RELOAD skips this block, so
                        // only the loader's status changes.
                        if (data != null) {
                            dataList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } .start();
    }

    /**
     * 在线加载数据
     * @return 数据
     */
    protected List<AppCategoryModel> loadRemoteData() {
        // Any exception during the request or parsing returns null, which loadData turns into
        // RELOAD.
        try {
            List<AppCategoryModel> list = new ArrayList<>();

            JSONObject rootData = HttpRequestClient.doRequest("odata/$query?q=market.getAppCategorys&$inlinecount=allpages&x$verbose=1&supportPlat=2");
            JSONArray chatListJsonItems = rootData.getJSONArray("results");
            int count = chatListJsonItems.length();
            for(int i = 0; i < count; i++) {
                JSONObject item = chatListJsonItems.getJSONObject(i);

                AppCategoryModel model = new AppCategoryModel() ;
                // Each object in the "results" array is filled into a new model, keeping the
                // server's order.
                ModelHelper.fill(model, item);
                list.add(model);
            }

            return list;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
