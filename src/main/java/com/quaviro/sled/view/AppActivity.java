/*
 * Shows the user's favorite services in a draggable grid above one list view per service category,
 * and lets the user add, remove and reorder favorites while in an edit mode. Each onStart reloads
 * favorites in FavoriteAppTask, sorted by local order, and rebuilds the category views through
 * CategoryTask and CategoryServiceTask; each category view is filtered against the current
 * favorites list. The done button, a long press or back toggle edit mode through EditModeListener,
 * which passes the change to the grid, the adapter and every category view, and writes the grid
 * order to the database when editing ends. Adding or removing goes through addApp, which edits the
 * adapter list in place, refreshes the category filters and saves the favorite flag on a worker
 * thread.
 */
package com.quaviro.sled.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.action.HomeAction;
import com.quaviro.sled.action.OnEditModeEventListener;
import com.quaviro.sled.action.OnEditModeListener;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.home.R;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ThreadPoolUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import net.lanvevan.ui.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppActivity extends CMBaseActivity {
    private static final String TAG = "AppsActivity";
    /**
     * With this limit the size check in EditModeListener.onAdd cannot be reached by a real list,
     * so adding is not capped in practice.
     */
    private static final int MY_APP_MAX_COUNT = Integer.MAX_VALUE;

    private View mBackBtn;
    private CheckBox mDoneBtn;

    /**
     * Drag grid holding the favorite services backed by mAdapter; its reorder callbacks go to
     * onChanageListener.
     */
    DragGridView mSelfColumnFL2;

    private LinearLayout mCategoryModelGV;
    /**
     * Category views currently shown; addApp, FavoriteAppTask and the edit-mode callbacks walk
     * this list to push filter data, refreshes and mode changes to each view.
     */
    private List<CategoryModelItemView> mCategoryItemViews = new ArrayList<>();

    ScrollView mScrollView;
    private AppAdapter mAdapter;
    /**
     * The EditModeListener below, which owns the editing flag and performs the mode switch.
     */
    private OnEditModeListener<ServiceModel> mOnEditModeListener;
    /**
     * Points at mAdapter itself, so click and long-press handlers ask the adapter whether editing
     * is on before acting.
     */
    private OnEditModeEventListener mMyAppletOnEditModeEventListener;
    private TextView mAppsTipsView;


    /**
     * Moves one favorite from position from to position to, shifting the items in between by one.
     * This assumes the adapter count is the data size plus the filler cells, so e is the last real
     * index; e.g. 6 items and 2 fillers give count 8, l = 7, e = 5, and a drop at 7 is clamped to
     * 5.
     */
    private DragGridView.OnChanageListener onChanageListener = new DragGridView.OnChanageListener() {
        @Override
        public void onChange(int from, int to) {
            int size = mAdapter.getData().size();
            int fillCount = mAdapter.getFillingViewCount();
            int l = mAdapter.getCount() - 1;
            int e = l - fillCount;
            Log.i(TAG, "aabc#onChanageListener$DragGridView.OnChanageListener size = " + size + " and fillCount = " + fillCount + " and e = " + e + " and from = " + from + " and to = " + to);
            // keep both positions on real items, not on the filler cells at the end
            if(from > e) {
                from = e;
            }
            if(to > e) {
                to = e;
            }
            // Captured before the swaps; repeated adjacent swaps carry it step by step, e.g. from
            // 1 to 4 swaps (1,2), (2,3), (3,4), leaving it at 4 with the old items 2 to 4 each
            // moved up one place.
            ServiceModel movedItem = mAdapter.getData().get(from);
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(mAdapter.getData(), i, i + 1);
                }
            } else if (from > to) {
                for (int i = from; i > to; i--) {
                    Collections.swap(mAdapter.getData(), i, i - 1);
                }
            }
            // After the swaps the item already sits at to, so this only writes it there again
            // before the grid is redrawn.
            mAdapter.getData().set(to, movedItem);
            mAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Leaving edit mode before the default back handling closes the activity makes
     * onFinishEditMode save the current grid order.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOnEditModeListener.isEditingMode()) {
                mOnEditModeListener.onFinishEditMode();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    long SecondTime = 0;
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before EditModeListener is attached to it, and the grid is passed
        // in so the listener can start and stop dragging.
        setContentView(R.layout.activity_apps);
        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEditModeListener.isEditingMode()) {
                    mOnEditModeListener.onFinishEditMode();
                }
                finish();
            }
        });
        mDoneBtn = (CheckBox) findViewById(R.id.activity_done_btn);
        // The first press enters edit mode; a press while editing ends it, which saves the order,
        // and then closes the screen.
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyAppletOnEditModeEventListener.isEditingMode() == false) {
                    mOnEditModeListener.onStartEditMode();
                } else {
                    mOnEditModeListener.onFinishEditMode();
                    finish();
                }
            }
        });
        mScrollView = (ScrollView) findViewById(R.id.scrollView_gov_info);
        mSelfColumnFL2 = (DragGridView) findViewById(R.id.activity_gov_info_column_manger_self_column2);
        mSelfColumnFL2.setParentScrollView(mScrollView);
        mSelfColumnFL2.setHasLine(false);
        mAdapter = new AppAdapter(false, true, 0);
        mMyAppletOnEditModeEventListener = mAdapter;
        mOnEditModeListener = new EditModeListener(mSelfColumnFL2);
        mAdapter.setEditModeListener(mOnEditModeListener);
        mSelfColumnFL2.setAdapter(mAdapter);
        mSelfColumnFL2.setOnChangeListener(onChanageListener);
        mSelfColumnFL2.setOnItemClickListener(mItemClickListener);
        // Returning true consumes the long press so no item click fires after it; a long press
        // while already editing does nothing else.
        mSelfColumnFL2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mMyAppletOnEditModeEventListener.isEditingMode() == false) {
                    mOnEditModeListener.onStartEditMode();
                }
                return true;
            }
        });
        mCategoryModelGV = (LinearLayout)findViewById(R.id.activity_apps_category_list);
        mAppsTipsView = (TextView)findViewById(R.id.activity_apps_tips);
    }



    /**
     * Favorites and categories reload every time the screen becomes visible, so changes made
     * elsewhere show up on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "#onStart");
        new FavoriteAppTask().execute();
        categoryList();
    }

    /**
     * Clicks act only outside edit mode and only on cells whose tag is a ServiceModel, so filler
     * cells and taps during editing are ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();

            if (tag != null && mMyAppletOnEditModeEventListener.isEditingMode() == false) {
                ServiceModel model = (ServiceModel) tag;
                Log.i(TAG, "#onCreate$AdapterView.OnItemClickListener#onItemClick model.name = " + model.getName() + " and actionParams = " + model.getActionParams());
                // The new flag is cleared on the in-memory model only; it is not saved here.
                if (model.isNew()) {
                    model.setNew(false);
                }

                // A failure to launch the service is printed and swallowed, so a bad entry does
                // not crash the screen.
                try {
                    ModuleApiManager.getDiscoveryApi().startService(getActivity(), model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Runs the database write and remote call on the thread pool. The local order is the adapter
     * size plus one for a favorite and 0 for a removal; since addApp has already added the item, 4
     * favorites give the new one order 5.
     */
    private void setFavorite(final ServiceModel model, final boolean isFavorite) {
        Log.i(TAG, "#setFavorite" + " thread.name = " + Thread.currentThread().getName());
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "#setFavorite" + " Observable.OnSubscribe");
                int size = mAdapter.getData().size();

                if ( isFavorite ) {
                    size = size + 1;
                }else {
                    size = 0;
                }
                model.setFavorite(isFavorite);
                model.setLocalOrder(size);
                model.save();
                Log.i(TAG, "#setFavorite" + " 保存数据库并网络");

                // The model is saved locally before the remote call, so a remote failure, which is
                // only logged, leaves the local change in place.
                try {
                    ModuleApiManager.getDiscoveryApi().favoriteService(model, isFavorite);
                } catch (Exception e) {
                    Log.i(TAG, "#setFavorite e.msg = " + e.getMessage());
                    e.printStackTrace();

                }
            }
        });
    }


    /**
     * Clears old category rows so each onStart rebuilds them instead of appending to the old ones.
     */
    private void categoryList() {
        mCategoryModelGV.removeAllViews();
        new CategoryTask().execute();
    }

    /**
     * Saves each item's list position as its local order, counting from 1, on the io scheduler;
     * for [A, B, C], A gets 1, B gets 2 and C gets 3. Null or empty lists return without touching
     * the database.
     */
    private void saveAppOrder(final List<ServiceModel> apps) {
        Log.i(TAG, "#saveAppOrder" + " app.sie = " + (apps == null ? 0 : apps.size()) + " and Thread.name = " + Thread.currentThread().getName());
        if (apps == null || apps.isEmpty()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // All saves share one ActiveAndroid transaction, so the new order is committed
                // together when setTransactionSuccessful precedes endTransaction.
                ActiveAndroid.beginTransaction();
                for (int i = apps.size() - 1; i >= 0; i--) {
                    ServiceModel model = apps.get(i);
                    model.setLocalOrder(i + 1);
                    model.save();
                    Log.i(TAG, "#saveAppOrder name = " + model.getName() + " and localOrder = " + model.getLocalOrder());
                }
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Adds when addOrDel is true and removes otherwise, editing the adapter's list in place, which
     * the category views also use as their filter.
     */
    private void addApp(ServiceModel data, boolean addOrDel) {
        long startTime = System.currentTimeMillis();
        List<ServiceModel> datas = mAdapter.getData();
        if (addOrDel) {
            // New favorites go after the highest existing favorite order, e.g. orders 1, 2 and 5
            // give the new item 6.
            int order = favoriteServiceMaxLocalOrder(datas);
            data.setLocalOrder(order + 1);
            datas.add(data);
        } else {
            datas.remove(data);
        }

        mAdapter.notifyDataSetChanged();

        String categoryId = data.getCategory();
        boolean flag = false;
        Log.i(TAG, "#addApp" + " categoryId = " + categoryId + " and mCategoryItemViews = " + mCategoryItemViews);
        // Category views are refreshed only when the changed service has a non-empty category id.
        if (mCategoryItemViews != null && !TextUtils.isEmpty(categoryId)) {
            for (CategoryModelItemView view : mCategoryItemViews) {
                view.setFilterData(datas);
                view.reflesh();
            }
        }
        setFavorite(data, addOrDel);
        Log.i(TAG, "#addApp time = " + (System.currentTimeMillis() - startTime) + " and flag = " + flag);
    }

    /**
     * Only models marked favorite count; an empty list or one with no favorites gives 0, so the
     * first added item gets order 1.
     */
    private static int favoriteServiceMaxLocalOrder(List<ServiceModel> models) {
        int maxOrder = 0;
        for (ServiceModel s : models) {
            if (s.isFavorite()) {
                maxOrder = Math.max(s.getLocalOrder(), maxOrder);
            }
        }
        return maxOrder;
    }

    /**
     * Loads the category list off the main thread, then starts one CategoryServiceTask per
     * category, skipping the category whose name equals the fixed literal below.
     */
    private class CategoryTask extends AsyncTask<String, Integer, List<ServiceCategoryModel>> {

        @Override
        protected List<ServiceCategoryModel> doInBackground(String... strings) {
            HomeAction action = new HomeAction();
            return action.appCategory();
        }

        @Override
        protected void onPostExecute(List<ServiceCategoryModel> categorys) {
            if ( categorys != null && !categorys.isEmpty() ) {
                for ( ServiceCategoryModel c : categorys) {
                    if ( !TextUtils.equals(c.getCategoryName(), "隐藏组") ) {
                        new CategoryServiceTask().execute(c.getAccountCategoryId());
                    }
                }
            }
        }
    }

    /**
     * Loads the services of one category id; an empty or null result adds no row, so categories
     * without services do not appear.
     */
    private class CategoryServiceTask extends AsyncTask<String, Integer, List<ServiceModel>> {

        @Override
        protected List<ServiceModel> doInBackground(String... strings) {
            return ServiceModel.getListByCategory(strings[0]);
        }

        @Override
        protected void onPostExecute(List<ServiceModel> models) {
            if ( models == null || models.isEmpty() ) {
                return;
            }
            // The view is added to the container and refreshed on the main thread, in the order
            // the tasks finish.
            CategoryModelItemView view = getCategoryItemView(models);
            mCategoryModelGV.addView(view);
            view.reflesh();
            mCategoryItemViews.add(view);
        }
    }

    /**
     * Reads the favorite services and sorts them by ascending local order, so the grid shows the
     * order saved by saveAppOrder.
     */
    private class FavoriteAppTask extends AsyncTask<String, Integer, List<ServiceModel>> {

        @Override
        protected List<ServiceModel> doInBackground(String... strings) {
            List<ServiceModel> models = ServiceModel.getFavoriteList();
            Log.i(TAG, "#myApps$Observable.OnSubscribe#call size = " + (models == null ? 0 : models.size()));
            Collections.sort(models, new Comparator<ServiceModel>() {
                @Override
                public int compare(ServiceModel lhs, ServiceModel rhs) {
                    return lhs.getLocalOrder() - rhs.getLocalOrder();
                }
            });
            return models;
        }

        @Override
        protected void onPostExecute(List<ServiceModel> data) {
            // The adapter takes the new list, and the same list becomes every category view's
            // filter, so both sides agree on what is a favorite.
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();

            if (mCategoryItemViews != null) {
                for (CategoryModelItemView view : mCategoryItemViews) {
                    view.setFilterData(data);
                    view.reflesh();
                }
            }
        }
    }

    /**
     * The caller only passes a non-empty list, so the first model safely supplies the category id
     * and name for the whole row.
     */
    private CategoryModelItemView getCategoryItemView(List<ServiceModel> models) {
        ServiceModel model = models.get(0);
        String categoryId = model.getCategory();
        String categoryName = model.getCategoryName();

        CategoryModelItemView view = null;
        // reuse the view already created for this category, found by its tagged model
        for (CategoryModelItemView v : mCategoryItemViews) {
            Object tag = v.getTag();
            if ( tag != null && tag instanceof ServiceModel) {
                ServiceModel m = (ServiceModel)tag;
                if ( categoryId.equals(m.getCategory()) ) {
                    view = v;
                    break;
                }
            }
        }
        Log.i(TAG, "#getCategoryItemView categoryName = " + categoryName + " and view = " + view);
        // A new view is tagged with the first model so later lookups can match it by category id,
        // and it shares the activity's click and edit-mode listeners.
        if (view == null) {
            view = (CategoryModelItemView) View.inflate(getBaseContext(), R.layout.app_category_model_itemview, null);
            view.setTag(model);
            view.setTtitle(categoryName);
            view.setEditModeListener(mOnEditModeListener);
            view.setOnItemClickListener(mItemClickListener);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mMyAppletOnEditModeEventListener.isEditingMode() == false) {
                        mOnEditModeListener.onStartEditMode();
                    }
                    return true;
                }
            });
            mCategoryItemViews.add(view);
        }
        // The filter is set before the data so the row marks existing favorites when it gets its
        // items.
        view.setFilterData(mAdapter.getData());
        view.setData(models);
        return view;
    }

    /**
     * Redraws the grid and category rows with the data already in memory, for example after a
     * launched service returns, without reloading it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mCategoryItemViews != null) {
            for (CategoryModelItemView cmiv : mCategoryItemViews) {
                cmiv.reflesh();
            }
        }

    }
    /**
     * Holds the editing flag and switches the grid, the adapter, every category view, the tips
     * text and the done button label together.
     */
    private class EditModeListener implements OnEditModeListener<ServiceModel> {
        private boolean isEditingMode;
        private DragGridView mDragView;

        public EditModeListener(DragGridView dragGridView) {
            mDragView = dragGridView;
        }
        @Override
        public void onAdd(View view, int position, ServiceModel data) {
            Log.i(TAG, "$EditModeListener#onAdd" + " data = " + data);
            // Shows a toast and skips the add when the favorites list is full.
            if (mAdapter.getData().size() >= MY_APP_MAX_COUNT) {
                Toast.makeText(view.getContext(), R.string.service_myapp_full_tips, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            addApp(data, true);
        }

        @Override
        public void onRemove(View view, int position, ServiceModel data) {
            Log.i(TAG, "$EditModeListener#onRemove" + " data = " + data);
            addApp(data, false);
        }

        @Override
        public void onStartEditMode() {
            isEditingMode = true;
            if (mDragView != null) {
                mDragView.startEditModel();
            }
            if (mCategoryItemViews != null) {
                for (CategoryModelItemView cmiv : mCategoryItemViews) {
                    cmiv.onStartEditMode();
                }
            }
            mAppsTipsView.setVisibility(View.VISIBLE);
            mDoneBtn.setText(R.string.complete);
            // The adapter is told last, after the grid and category views have switched.
            mMyAppletOnEditModeEventListener.onStartEditMode();
        }

        @Override
        public void onFinishEditMode() {
            isEditingMode = false;
            if (mDragView != null) {
                mDragView.stopEditModel();
            }
            mMyAppletOnEditModeEventListener.onFinishEditMode();
            if (mCategoryItemViews != null) {
                for (CategoryModelItemView cmiv : mCategoryItemViews) {
                    cmiv.onFinishEditMode();
                }
            }
            mAppsTipsView.setVisibility(View.GONE);
            mDoneBtn.setText(R.string.edit);
            // Reordering done while editing reaches the database only here, when edit mode ends.
            saveAppOrder(mAdapter.getData());
        }

        @Override
        public boolean isEditingMode() {
            return isEditingMode;
        }
    }

}
