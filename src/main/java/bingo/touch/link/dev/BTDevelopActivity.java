/*
 * Screen where a URL is typed or scanned with the zxing capture screen, checked, saved in a
 * history table and opened through AppContainerApi.openRemoteUrl. The history list reads addresses
 * newest first, one SqlitePager page at a time. A single LoaderView sits as the last list item,
 * and drawing it calls loadMore, which reads the next page on a background thread and splices the
 * rows in before it on the UI thread. Tapping or focusing the address box enters edit mode, and
 * back, focus loss or the mask hiding leaves it. Every write to history is followed by
 * loadHistory, which restarts paging from the first page.
 */
package bingo.touch.link.dev;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bingo.link.appcontainer.AppContainerApi;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.db.BaseSQLiteOpenHelper;
import com.quaviro.sled.db.SqlitePager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.MaskView;
import com.quaviro.sled.view.SlideView;
import com.quaviro.sled.view.ViewUtil;
import com.google.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTDevelopActivity extends CMBaseActivity {

    /**
     * In edit mode the address box has focus, the mask is shown and option view item 1 is
     * selected; in normal mode item 0 is selected.
     */
    protected final static int NORMAL_MODE = 0;
    protected final static int EDIT_MODE = 1;
    protected int mode = NORMAL_MODE;
    protected View backView;
    protected EditText addressView;
    protected SlideView optionView;
    protected View scanView;
    protected View startView;
    protected ListView listView;
    protected View emptyView;
    protected RelativeLayout maskLayout;
    protected MaskView maskView;

    /**
     * Address strings followed, while paging may continue, by the shared loader view as the last
     * element, which is why the element type is Object.
     */
    protected List<Object> dataList;
    /**
     * Replaced by each loadHistory; loadMore compares against it to drop pages read by an older
     * pager.
     */
    protected SqlitePager sqlitePager;
    protected BaseAdapter adapter;
    protected SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the singleton helper; loadHistory, go and the row delete buttons all use it.
        db = BTDevSQLiteOpenHelper.getInstance().getWritableDatabase();
        setContentView(R.layout.btdevelop_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database belongs to the singleton helper and stays open for its other users.
        if(db != null)
            db = null;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and keeps the screen open.
        if(mode == EDIT_MODE)
            cancelEdit();
        else
            super.onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        addressView = (EditText)findViewById(R.id.address_view);
        optionView = (SlideView)findViewById(R.id.option_view);
        scanView = findViewById(R.id.scan_view);
        startView = findViewById(R.id.start_view);
        listView = (ListView)findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
        maskLayout = (RelativeLayout) findViewById(R.id.mask_layout);
        maskView = new MaskView(this, maskLayout);

        // Dragging is turned off so only startEdit and cancelEdit switch between items 0 and 1.
        optionView.setCanDrag(false);

        ViewUtil.initListViewStyle(listView);
        maskView.setCanCancel(true);

        listView.setAdapter(adapter = new BaseAdapter() {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Type 0 is the loader row: drawing it starts loading the next page, and the
                // status check in loadMore keeps repeated draws from starting extra loads.
                int vt = getItemViewType(i);
                switch (vt){
                    case 0:
                        loadMore();
                        return getLoaderView();
                    case 1:
                        final String address = (String)dataList.get(i);
                        // Recycled views here come only from type 1 rows, because getViewTypeCount
                        // keeps the loader separate, so the inflated item layout can be reused.
                        if(view == null)
                            view = getLayoutInflater().inflate(R.layout.btdevelop_history_list_item, null);
                        TextView addressView = (TextView)view.findViewById(R.id.address_view);
                        View delView = view.findViewById(R.id.del_view);

                        addressView.setText(address);
                        // Listeners are set on every bind because a reused row may show a
                        // different address.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opening from a row goes through go(), which also refreshes that
                                // address's lastUsedDate and moves it to the top.
                                BTDevelopActivity.this.addressView.setText(address);
                                go();
                            }
                        });
                        delView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After a delete, the list is reloaded from the first page rather
                                // than edited in place.
                                db.delete("history", "address=?", new String[]{address});
                                loadHistory();
                            }
                        });

                        return view;
                }
                // Not reached, since getItemViewType returns only 0 or 1.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public Object getItem(int i) {
                return dataList.get(i);
            }

            @Override
            public int getCount() {
                // Zero until loadHistory first builds the list.
                return dataList == null ? 0 : dataList.size();
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object data = dataList.get(position);
                // Identity check against the single loader view; every other item is an address
                // string.
                if(data == getLoaderView())
                    return 0;
                return 1;
            }
        });

        // Builds a list holding only the loader row, whose drawing triggers loading of the first
        // page.
        loadHistory();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BTDevelopActivity.this.finish();
            }
        });
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a box that already has focus fires no focus change, so the click also
                // enters edit mode; startEdit ignores the second call.
                startEdit();
            }
        });
        addressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus drives the mode, so leaving the box by any means ends edit mode.
                if(hasFocus)
                    startEdit();
                else
                    cancelEdit();
            }
        });
        maskView.setOnMaskListener(new MaskView.SimpleMaskListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                // Hiding the mask ends edit mode; when cancelEdit itself hides the mask, its guard
                // stops the repeat call.
                cancelEdit();
            }
        });
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go();
            }
        });
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");
                // The scan window is a square of 200 dp converted to pixels, so both extras get
                // the same value.
                int width = UnitConverter.dip2px(getActivity(), 200);
                int height = UnitConverter.dip2px(getActivity(), 200);
                intent.putExtra("SCAN_HEIGHT", width);
                intent.putExtra("SCAN_WIDTH", height);
                startActivityForResult(intent, new BaseActivity.ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        // A cancelled scan changes nothing; an empty result only shows a toast.
                        if(resultCode == Activity.RESULT_OK){
                            String code = data.getExtras().getString("result");
                            if(TextUtils.isEmpty(code))
                                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.scan_nothing), Toast.LENGTH_LONG).show();
                            else{
                                // The scanned text is placed in the box in edit mode and is not
                                // opened until go() runs.
                                addressView.setText(code);
                                startEdit();
                            }
                        }
                    }
                });
            }
        });
    }

    protected void go(){
        final String address = addressView.getText().toString();
        // matches() requires the whole text to be a web URL; anything else shows a toast and
        // stores nothing.
        if(!Patterns.WEB_URL.matcher(address).matches()){
            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.invalid_url), Toast.LENGTH_LONG).show();
            return;
        }
        // Insert-or-update keyed by address: a new address gets a row, while a known one only gets
        // a newer lastUsedDate. Example: opening the same address twice leaves one row holding the
        // second time.
        boolean isExists = BaseSQLiteOpenHelper.count(db, "history", "address=?", new String[]{address}) > 0;
        ContentValues cv = new ContentValues();
        cv.put("lastUsedDate", System.currentTimeMillis());
        if(isExists)
            db.update("history", cv, "address=?", new String[]{address});
        else{
            cv.put("address", address);
            db.insert("history", null, cv);
        }

        // The address is saved before it is opened, then the list reloads so it appears first.
        AppContainerApi.openRemoteUrl(this, address, null);
        loadHistory();
    }

    protected void startEdit(){
        // The click and focus listeners can both call this, so a second call does nothing.
        if(mode == EDIT_MODE) return;
        mode = EDIT_MODE;
        optionView.setCurrentItem(1);
        maskView.show();
        addressView.requestFocus();
        InputMethodManager.showSoftInput(addressView);
        // Moves the caret to the end of the text, for example to position 12 after 12 characters,
        // so typing continues the address.
        Editable editable = addressView.getText();
        if(editable instanceof Spannable) {
            Spannable spanText = (Spannable) editable;
            Selection.setSelection(spanText, editable.length());
        }
    }

    protected void cancelEdit(){
        if(mode != EDIT_MODE) return;
        // mode is reset before maskView.hide(), so when the onHide listener calls cancelEdit again
        // it returns at the guard.
        mode = NORMAL_MODE;
        optionView.setCurrentItem(0);
        maskView.hide();
        addressView.clearFocus();
        InputMethodManager.hideSoftInputFromWindow();
    }

    protected LoaderView loaderView;
    /**
     * One loader view per activity; list items are matched against it by identity, so it must not
     * be recreated while a list holds it.
     */
    protected LoaderView getLoaderView(){
        if(loaderView == null)
            loaderView = new LoaderView(this);
        return loaderView;
    }

    protected void loadHistory(){
        // Undoes the empty-state views that a previous EMPTY result may have set.
        emptyView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        // Status NORMAL lets the next loadMore run; a COMPLETE or EMPTY status left from the
        // previous list would block it.
        getLoaderView().setStatus(LoaderView.Status.NORMAL);

        dataList = new ArrayList<Object>();
        // A fresh pager starts again at the newest row.
        sqlitePager = new SqlitePager(db, "select * from history order by lastUsedDate desc");
        dataList.add(getLoaderView());
        // The list now holds only the loader row, so drawing it loads page one.
        adapter.notifyDataSetChanged();
    }

    protected void loadMore(){
        // Only NORMAL starts a load; LOADING blocks repeated draws of the loader row, and COMPLETE
        // or EMPTY mean nothing is left.
        if(loaderView.getStatus() != LoaderView.Status.NORMAL)
            return;
        getLoaderView().setStatus(LoaderView.Status.LOADING);

        // Captured so the result can be checked against whichever pager is current when it
        // arrives.
        final SqlitePager originalPager = sqlitePager;
        new Thread(){
            @Override
            public void run() {
                // The query runs off the UI thread, and each row is reduced to its address column.
                List<HashMap<String, Object>> dbData = originalPager.load();

                final List<String> data = new ArrayList<String>();
                for(HashMap<String, Object> hv : dbData)
                {
                    String address = (String) hv.get("address");
                    data.add(address);
                }
                // The list and views change only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A loadHistory in the meantime replaced the pager and the list, so this
                        // page is dropped.
                        if (originalPager != sqlitePager) return;

                        LoaderView.Status status = LoaderView.Status.NORMAL;
                        // Only the loader row is present and no rows were read, so history is
                        // empty and the empty view replaces the list.
                        if(dataList.size() == 1 && data.size() == 0) {
                            status = LoaderView.Status.EMPTY;
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }
                        else if (data.size() < sqlitePager.getPageSize())
                            status = LoaderView.Status.COMPLETE;
                        getLoaderView().setStatus(status);

                        // A first page that is also the last needs no loader row, so the loader is
                        // removed and the list shows only the addresses.
                        if (dataList.size() == 1 && getLoaderView().getStatus() == LoaderView.Status.COMPLETE)
                            dataList.remove(getLoaderView());

                        // Rows go in just before the loader so it stays last; with 20 addresses
                        // plus the loader, a new page is inserted at index 20.
                        if (dataList.contains(getLoaderView()))
                            dataList.addAll(dataList.size() - 1, data);
                        else
                            dataList.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
