/*
 * Lists the user file directory on a computation thread, dropping names that end in .etag, .tmp or
 * .amr, and shows the files in a vertical RecyclerView once the result reaches the main thread.
 * dataList feeds the adapter and selectedList holds the files the user has ticked. Each tap
 * toggles a file in selectedList, redraws its check mark and refreshes the count on the OK button.
 * OK returns the selected absolute paths as a "paths" string array with RESULT_OK, while cancel
 * finishes with RESULT_CANCELED. loadData relies on initViews having run first, since it uses
 * progressView and the adapter created there.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.DocItemView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class FileDocFragment extends CMBaseFragment {
    private RecyclerView                        recyclerView;
    private ProgressBar 						progressView;
    /**
     * Made visible when loading fails or yields no files; nothing in this class hides it again.
     */
    private LinearLayout emptyView;

    private LinearLayoutManager                 layoutManager;
    /**
     * Created in setAdapter; loadData calls notifyDataSetChanged on it after filling dataList.
     */
    protected RecyclerView.Adapter              adapter;

    protected TextView                          multiOkView;
    protected View multiCancelView;

    /**
     * Typed as Object, but getItemViewType returns 0 only for File entries and onCreateViewHolder
     * builds a holder only for type 0, so it must hold File objects alone.
     */
    protected ArrayList<Object> 				dataList = new ArrayList<>();
    /**
     * Kept in tap order, which is also the order of the returned paths; contains and remove go
     * through File.equals, so two File objects with the same path count as one entry.
     */
    protected ArrayList<File>                   selectedList = new ArrayList<>();

    /**
     * Inflated without a parent, so the layout's root gets no layout params from a container.
     */
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_file_doc_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**
     * Observable.defer postpones getUserFiles until subscription, so the directory listing runs on
     * the computation scheduler rather than the calling thread, and only the result is handed to
     * the main thread. The emitted list is appended to dataList, not swapped in.
     */
    private void loadData() {
        progressView.setVisibility(View.VISIBLE);
        Observable.defer(new Callable<ObservableSource<List<File>>>() {
            @Override
            public ObservableSource<List<File>> call() throws Exception {
                // listFiles returns null when the directory is missing or unreadable, so that
                // case yields an empty list.
                File[] userFiles = getUserFiles();
                return Observable.just(userFiles == null ? new ArrayList<File>() : Arrays.asList(userFiles));
            }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<File>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<File> files) {
                // This uses the list emitted by the deferred listing.
                dataList.addAll(files);
                progressView.setVisibility(View.GONE);
                // A full refresh, because every row may be new after the append.
                adapter.notifyDataSetChanged();

                // The empty view appears only when nothing was loaded at all, whether the
                // directory was missing or every name was filtered out.
                if(dataList.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        multiOkView = (TextView) findViewById(R.id.multi_ok_view);
        multiCancelView = findViewById(R.id.multi_cancel_view);
        // initListView needs recyclerView, so it must follow the lookups above.
        initListView();
    }

    protected void initListeners() {
        super.initListeners();
        multiCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel finishes with an intent that carries no extras.
                setResult(Activity.RESULT_CANCELED, intent);
                FileDocFragment.this.finish();
            }
        });

        multiOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the screen stays open and only a toast is shown.
                if(selectedList.isEmpty()) {
                    BaseApplication.Instance.postToast(R.string.please_select_file, Toast.LENGTH_SHORT);
                } else {

                    // One absolute path per selected file, in tap order: ticking b then a yields
                    // paths {b, a}.
                    String [] paths = new String[selectedList.size()];
                    for (int i = 0; i < paths.length; i++) {
                        paths[i] = selectedList.get(i).getAbsolutePath();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("paths", paths);
                    setResult(Activity.RESULT_OK, intent);
                    FileDocFragment.this.finish();
                }
            }
        });
    }

    /**
     * Skips the update before initViews has found the button. With three files selected the label
     * becomes the ok text followed by （3）, in full-width parentheses; with none it is the plain ok
     * text.
     */
    protected void setMultiOkText() {
        if(multiOkView == null)
            return;
        if(selectedList.isEmpty())
            multiOkView.setText(UITools.getLocaleTextResource(R.string.ok));
        else
            multiOkView.setText(UITools.getLocaleTextResource(R.string.ok) + "（" + selectedList.size() + "）");
    }

    /**
     * The full data-set change makes onBindViewHolder rerun, which reads the now empty
     * selectedList and unticks every visible row.
     */
    public void clearSelected() {
        selectedList.clear();
        setMultiOkText();
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void initListView() {
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        setAdapter();
    }

    private void setAdapter() {
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Stays null for any view type other than 0, which is why dataList may contain
                // only File objects.
                RecyclerView.ViewHolder holder = null;
                switch (viewType) {
                    case 0:
                        final DocItemView itemView = new DocItemView(getActivity());
                        holder = new RecyclerView.ViewHolder(itemView) {
                        };
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent data = new Intent();
                                data.putExtra("path", itemView.getFile().getAbsolutePath());
                                setResult(Activity.RESULT_OK, data);
                                FileDocFragment.this.finish();
                            }
                        });
                        break;
                }
                // Rows fill the width and size to their content unless DocItemView has already set
                // its own params.
                if(holder.itemView.getLayoutParams() == null)
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                switch (holder.getItemViewType()) {
                    case 0:
                        final File file = (File) dataList.get(position);
                        final DocItemView itemView = (DocItemView) holder.itemView;
                        itemView.setModel(file);
                        // The check state is read from selectedList on every bind, because a
                        // recycled view still carries the state of the row it showed before.
                        boolean isSelected = selectedList.contains(file);
                        itemView.checkedTextView.setChecked(isSelected);
                        // The listener captures this row's file and flips the check mark on the
                        // view directly, so a toggle needs no adapter refresh; setMultiOkText then
                        // updates the count.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean wasSelected = selectedList.contains(file);
                                if(wasSelected) {
                                    selectedList.remove(file);
                                    itemView.checkedTextView.setChecked(false);
                                }else {
                                    selectedList.add(file);
                                    itemView.checkedTextView.setChecked(true);
                                }
                                setMultiOkText();
                            }
                        });
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Non-File entries get type -1, for which no holder is built.
                Object obj = dataList.get(position);
                if(obj instanceof File) {
                    return 0;
                }else
                    return -1;
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    /**
     * Returns null when the directory does not exist or cannot be listed, which loadData turns
     * into an empty list. The filter is case-sensitive: "notes.pdf" and "clip.AMR" are kept, while
     * "notes.pdf.tmp" and "x.etag" are dropped.
     */
    public static File [] getUserFiles() {
        return new File(DirectoryUtil.getUserFileDirectory()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.endsWith(".etag") && !filename.endsWith(".tmp") && !filename.endsWith(".amr");
            }
        });
    }
}
