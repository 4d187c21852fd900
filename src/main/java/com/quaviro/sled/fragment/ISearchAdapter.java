package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 搜索结果适配器
 */
public interface ISearchAdapter {

    // 设置搜索框内搜索字段
    void setSearchValue(String search);
    // 当前搜索结果数据
    List<Object> getData();

    // 补充搜索结果数据
    List<Object> getDataAtLast();

    // 搜索结果的标题
    String getTitle();

    // 创建列表的ViewHolder
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    // item的ViewModel类型
    int getItemViewType(Object data);

    // 绑定数据
    void onBindViewHolder(RecyclerView.ViewHolder holder, Object data);

    // 监听观察者
    Observable<Object> getObservable(Activity activity, Handler handler);

}
