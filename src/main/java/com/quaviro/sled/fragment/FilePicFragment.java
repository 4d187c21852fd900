/*
 * Lists the user image directory on a computation thread, leaving out names ending in .etag, and
 * shows the images in a three-column grid. Loading starts 300 ms after the view is created; the
 * results reach the main thread, fill dataList and refresh GridViewAdapter. Tapping an image
 * toggles it in selectedList, and each selected cell shows its position in that list, so the whole
 * grid is rebound on every tap. OK returns the selected absolute paths as a "paths" string array
 * with RESULT_OK; cancel finishes with RESULT_CANCELED.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;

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

public class FilePicFragment extends CMBaseFragment {

    private GridLayoutManager                   layoutManager;

    private RecyclerView                        recyclerView;
    private GridViewAdapter                     adapter;
    private ProgressBar                         progressView;
    private LinearLayout emptyView;

    protected TextView                          multiOkView;
    protected View                              multiCancelView;

    /**
     * Holds only File objects, since onBindViewHolder casts every entry to File.
     */
    private ArrayList<Object> 				    dataList = new ArrayList<>();
    /**
     * Order matters: a file's index here plus one is the number drawn on its cell, and the result
     * paths follow the same order.
     */
    private ArrayList<File>                     selectedList = new ArrayList<>();

    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_file_pic_layout, null);
    }

    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        multiOkView = (TextView) findViewById(R.id.multi_ok_view);
        multiCancelView = findViewById(R.id.multi_cancel_view);
        // Must come after the recyclerView lookup above.
        initListView();
    }

    protected void initListeners() {
        super.initListeners();
        multiCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                FilePicFragment.this.finish();
            }
        });

        multiOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and the screen stays open.
                if(selectedList.isEmpty()) {
                    BaseApplication.Instance.postToast(R.string.please_select_file, Toast.LENGTH_SHORT);
                } else {

                    // Selecting c.jpg then a.jpg returns c.jpg's path first and a.jpg's path
                    // second, matching the numbers 1 and 2 on their cells.
                    String [] paths = new String[selectedList.size()];
                    for (int i = 0; i < paths.length; i++) {
                        paths[i] = selectedList.get(i).getAbsolutePath();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("paths", paths);
                    setResult(Activity.RESULT_OK, intent);
                    FilePicFragment.this.finish();
                }
            }
        });
    }

    /**
     * Returns early before initViews has found the button. Otherwise it shows the ok text, adding
     * the count in full-width parentheses, such as （2）, once anything is selected.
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
     * Rebinding every cell after the clear drops all tints and numbers, since setSelected is fed
     * from selectedList.
     */
    public void clearSelected() {
        selectedList.clear();
        setMultiOkText();
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is declared outside this class. Posting to it runs loadData on the main thread
        // after a 300 ms delay, where loadData can show progressView before starting the listing.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 300);
    }

    /**
     * Follows the same deferred pattern as the document list: getUserImages runs on the
     * computation scheduler at subscription, and the results are appended to dataList on the main
     * thread.
     */
    private void loadData() {
        progressView.setVisibility(View.VISIBLE);
        Observable.defer(new Callable<ObservableSource<List<File>>>() {
            @Override
            public ObservableSource<List<File>> call() throws Exception {
                // If getUserImages returns null, Arrays.asList throws before onNext is reached, so
                // the null branch in onNext never runs. The error goes to onError, which shows the empty view.
                return Observable.just(Arrays.asList(getUserImages()));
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
                        if(files != null)
                            dataList.addAll(files);
                        else
                            dataList.clear();
                        progressView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                        // Shown only when the directory held no file that passed the filter.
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

    private void initListView() {
        // Three cells per row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new GridViewAdapter());
    }

    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ItemViewHolder>{
        /**
         * Parsed as #AARRGGBB, so the tint is drawn with alpha 0xCC, that is 204 of 255.
         */
        int choosedColor = Color.parseColor("#cc0081e4");
        @Override
        public GridViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the cell the grid's layout
            // params and leaves attaching it to RecyclerView.
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.pic_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(GridViewAdapter.ItemViewHolder holder, int position) {
            final File file = (File) dataList.get(position);
            // indexOf uses File.equals and yields -1 when the file is not selected; otherwise it
            // yields the file's 0-based tap position.
            int index = selectedList.indexOf(file);
            holder.setSelected(index);
            BGImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getPath()), holder.imgView);
            // Only the image view is clickable, not the whole cell.
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = selectedList.contains(file);
                    if(isSelected)
                        selectedList.remove(file);
                    else
                        selectedList.add(file);
                    // The whole grid is refreshed because removing a file renumbers every file
                    // selected after it: with A, B, C showing 1, 2, 3, unticking A makes B and C
                    // show 1 and 2.
                    adapter.notifyDataSetChanged();
                    setMultiOkText();
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgView;
            View choosedView;
            TextView choosedIndexView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView)itemView.findViewById(R.id.pic_img_view);
                choosedView = itemView.findViewById(R.id.choosed_view);
                choosedIndexView = (TextView) itemView.findViewById(R.id.choosed_index_view);
            }

            /**
             * An index of -1 means unselected; a color filter of 0 is fully transparent, so the
             * tint disappears.
             */
            protected void setSelected(int index) {
                boolean isChoosed = index != -1;
                imgView.setColorFilter(isChoosed ? choosedColor : 0);
                if(isChoosed) {
                    // Shows the 1-based position, so index 0 reads as 1.
                    choosedIndexView.setText("" + (index + 1));
                    choosedView.setBackgroundResource(R.drawable.ic_image_selected);
                }else {
                    choosedIndexView.setText("");
                    choosedView.setBackgroundResource(R.drawable.ic_image_unselected);
                }
            }
        }
    }

    /**
     * Only .etag names are excluded, so every other file in the directory is treated as an image.
     * listFiles returns null when the directory is missing or cannot be read.
     */
    public static File [] getUserImages() {
        return new File(DirectoryUtil.getUserImageDirectory()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.endsWith(".etag");
            }
        });
    }
}
