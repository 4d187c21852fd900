/*
 * Shows a single-choice list of source systems loaded from the server and hands the picked one
 * back to the caller. initViews reads the current choice from the "value" intent extra, attaches
 * the inner adapter to the RecyclerView and then calls loadData. loadData runs the request on an
 * IO thread and handles the reply on the main thread, either filling dataList or switching to the
 * LoaderView with a message. Tapping a row stores it as the selection, returns it under the same
 * "value" key with RESULT_OK and closes the screen.
 */
package com.quaviro.sled.unitytodo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.UnityTodoService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UnitySourceSystemFilterFragment extends CMBaseFragment{
    /**
     * Rows shown by the adapter; each successful load replaces the whole list.
     */
    protected List<SourceSystem> dataList = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected LoaderView loaderView;
    protected LinearLayoutManager layoutManager;
    /**
     * Subscription of the request in flight, kept so that a new loadData can cancel it first.
     */
    protected Disposable disposable;
    /**
     * Current choice, both received and returned; a row gets the check mark when
     * SourceSystem.equals matches it, so that equality decides which row is highlighted.
     */
    protected SourceSystem selectedData;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unity_source_system_filter_layout, null);
    }

    protected void initViews() {
        super.initViews();
        // Null when the caller passed no extra, in which case no row is highlighted.
        selectedData = (SourceSystem)getIntent().getSerializableExtra("value");
        loaderView = (LoaderView)findViewById(R.id.loader_view);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SourceSystemFilterAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 15));
        // Called last because onNext notifies the adapter and toggles recyclerView, so both must
        // already exist.
        loadData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only RELOAD, which onError sets, retries on tap; the COMPLETE state used for a
                // failed result or an empty list ignores taps.
                if(loaderView.getStatus() == LoaderView.Status.RELOAD) {
                    recyclerView.setVisibility(View.GONE);
                    loaderView.setStatus(LoaderView.Status.LOADING);
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        // Cancelling the earlier request keeps a late reply from an old call from overwriting the
        // result of a retry.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        UnityTodoService.Instance.getSources()
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Observer<DataResult2<List<SourceSystem>>>(){
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(DataResult2<List<SourceSystem>> listDataResult2) {
                // A non-success reply shows the server's message when it is non-empty, otherwise
                // the default retry text, but in COMPLETE state, so a tap does not retry.
                if(!listDataResult2.isSuccess()) {
                    String msg = getString2(R.string.load_failed_please_click_retry);
                    if(!TextUtils.isEmpty(listDataResult2.getMessage()))
                        msg = listDataResult2.getMessage();
                    showErrorView(LoaderView.Status.COMPLETE, msg);
                    return;
                }
                List<SourceSystem> objects = listDataResult2.getData();
                // A null list and an empty list are both treated as "no data".
                if(objects == null || objects.isEmpty()) {
                    showErrorView(LoaderView.Status.COMPLETE, getString2(R.string.there_no_data));
                    return;
                }

                // Clearing first makes a reload replace the rows instead of appending duplicates.
                dataList.clear();
                dataList.addAll(objects);

                recyclerView.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // CustomException.formatMessage is given the retry text as its fallback; RELOAD
                // makes the loader view tappable for another try.
                showErrorView(LoaderView.Status.RELOAD, CustomException.formatMessage(e, getString2(R.string.load_failed_please_click_retry)));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Hides the list and shows the loader view with the given status and text; used for every
     * failure and empty case.
     */
    private void showErrorView(LoaderView.Status status, String msg) {
        recyclerView.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.setStatus(status, msg);
    }

    private class SourceSystemFilterAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.form_single_choice_select_list_item_view, null);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(itemView) {
            };
            // The row is inflated without a parent, so it may lack layout params; full width with
            // wrap-content height keeps rows stretched across the list.
            if(viewHolder.itemView.getLayoutParams() == null) {
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // getItemCount reports one more row than dataList holds, so the last position falls
            // past the data and is hidden; with 3 sources the count is 4 and position 3 is
            // blanked.
            if(position >= dataList.size()) {
                viewHolder.itemView.setVisibility(View.GONE);
                return;
            }
            viewHolder.itemView.setVisibility(View.VISIBLE);
            View checkView = viewHolder.itemView.findViewById(R.id.checked_view);
            TextView nameView = viewHolder.itemView.findViewById(R.id.text_view);
            final SourceSystem source = dataList.get(position);
            // Selected row shows the check view and the accent color; every other row is reset,
            // because holders are recycled.
            if(selectedData != null && selectedData.equals(source)) {
                checkView.setVisibility(View.VISIBLE);
                nameView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
            } else {
                checkView.setVisibility(View.GONE);
                nameView.setTextColor(Color.BLACK);
            }
            nameView.setText(source.getName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated and the list redrawn before finishing so the check mark
                    // moves to the tapped row.
                    selectedData = source;
                    adapter.notifyDataSetChanged();

                    // The chosen SourceSystem goes back under the same "value" key that initViews
                    // reads.
                    Intent data = new Intent();
                    data.putExtra("value", selectedData);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // one extra, hidden row after the last item
            return (dataList == null || dataList.isEmpty()) ? 0 : dataList.size() + 1;
        }
    }
}
