/*
 * Lets the user pick an organization and returns it to the caller as an activity result. On start
 * it shows a loading state and fetches the organization list from DiskSdkClient on the io
 * scheduler. Gson parses the list into OrgListModel objects, which fill a RecyclerView on the main
 * thread. An empty list or any failure shows the "not found" empty state, which can be tapped to
 * retry. Tapping a row wraps it in a DOrganizationModel, sets that as the "model" extra with
 * RESULT_OK and finishes; Disk2OrgFileListFragment reads that extra.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.disk.OrgListModel;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Disk2OrgListSelectFragment extends BaseRefreshFragment {

    private OrgListSelectAdapter mOrgListSelectAdapter;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The current list request; each load replaces it, and onDestroy disposes it so a late reply
     * doesn't touch destroyed views.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_org_list_select_fragment, null);
    }

    @Override
    public void onDestroy() {
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        super.onDestroy();
    }
    @Override
    protected void initViews() {
        super.initViews();

        mOrgListSelectAdapter = new OrgListSelectAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(mOrgListSelectAdapter, 53));
        mRecyclerView.setAdapter(mOrgListSelectAdapter);

        // Pull-to-refresh is switched off; reloading happens only by tapping the error view.
        showStatusView(LoaderView.Status.LOADING);
        setSwipeRefreshRefreshing(false);
        setSwipeRefreshEnable(false);

        loadOrgList();
    }

    @Override
    protected void onErrorViewOnClick()
    {
        super.onErrorViewOnClick();

        // Ignores taps while a load is running, so repeated taps don't start extra requests.
        if(mBaseLoaderView.getStatus() == LoaderView.Status.LOADING)
        {
            return;
        }

        loadOrgList();
    }

    private void loadOrgList(){
        // Cancels any earlier request so only the latest result updates the views.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }

        showStatusView(LoaderView.Status.LOADING);
        Observable.create(new ObservableOnSubscribe<List<OrgListModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OrgListModel>> emitter) throws Exception {
                // Runs on the io thread; an exception thrown here or by Gson reaches onError,
                // which shows the empty state.
                JSONArray models = DiskSdkClient.getInstance().getOrgLisg();
                // The TypeToken keeps the generic List<OrgListModel> type, so Gson builds typed
                // elements.
                List<OrgListModel> orgListModels = new Gson().fromJson(models.toString(), new TypeToken<List<OrgListModel>>() {
                }.getType());
                LogPrint.debug("");
                emitter.onNext(orgListModels);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<OrgListModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(List<OrgListModel> models) {
                        LogPrint.debug("");
                        // A null list and an empty list both end in the same empty state as an
                        // error.
                        if(models == null || models.isEmpty()){
                            showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.not_found_relate_data));
                        }else{
                            showContentView();
                            // The adapter holds this list itself, not a copy.
                            mOrgListSelectAdapter.setModels(models);
                            mOrgListSelectAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogPrint.debug("");
                        showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.not_found_relate_data));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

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
    }

    /**
     * Adapter over a plain list with a single view type; each row shows only the organization
     * name.
     */
    private class OrgListSelectAdapter extends RecyclerView.Adapter {

        private List<OrgListModel> models = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layout params are set explicitly because the row is inflated without a parent, which
            // lets the row fill the list's width.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.disk2_contact_organization_list_item, null);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(layoutParams);
            // Anonymous subclass because RecyclerView.ViewHolder is abstract; the name view is
            // looked up again on every bind.
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(rootView) {
            };
            return viewHolder;


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrgListModel orgListModel = models.get(position);
            View rootView = holder.itemView;
            TextView dNameView = rootView.findViewById(R.id.name_view);
            dNameView.setText(orgListModel.getName());
            // The listener is replaced on every bind, so a recycled row returns the organization
            // now at its position.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the name, org id and parent id are copied into the result.
                    DOrganizationModel organizationModel = new DOrganizationModel();
                    organizationModel.setName(orgListModel.getName());
                    organizationModel.setOrgId(orgListModel.getId());
                    organizationModel.setParentId(orgListModel.getParentId());
                    Intent intent = new Intent();
                    intent.putExtra("model", organizationModel);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        public void setModels(List<OrgListModel> models) {
            this.models = models;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return models == null ? 0 : models.size();
        }
    }
}
