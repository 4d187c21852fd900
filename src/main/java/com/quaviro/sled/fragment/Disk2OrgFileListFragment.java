/*
 * Browses an organization's disk area at "/Org/<orgId>", starting from the logged-in user's
 * organization. When hasOtherOrg is set, loadData puts a sentinel object at the top of the list.
 * getItemViewType maps it to view type 3, and getView2 draws it as a department row that opens
 * Disk2OrgListSelectFragment. The organization picked there comes back in the "model" extra and
 * opens in a Disk2OtherOrgFileListFragment. That fragment's setModel repoints the paths and
 * fetches the organization's root DiskModel off the main thread for onInitDiskModelListener.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Disk2OrgFileListFragment extends Disk2FileListFragment {

    /**
     * Must be true when loadData runs for the department row to be added.
     */
    protected boolean hasOtherOrg;
    protected DOrganizationModel model;
    /**
     * Sentinel matched by identity; it carries no data and only claims the extra row.
     */
    protected Object otherDepartObj = new Object();
    protected OnLoadListener onLoadListener;
    /**
     * Pending org-info request from setModel; it is disposed when setModel runs again.
     */
    Disposable subscription;
    public Disk2OrgFileListFragment(){
        String orgId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId();
        // For example, orgId "42" gives "/Org/42" as the directory, id and path.
        this.currentDirectory = "/Org/" + orgId;
        this.currentDirectoryId = currentDirectory;
        this.path = currentDirectory;
        // An empty id skips the lookup and leaves model null.
        if(!TextUtils.isEmpty(orgId)){
            model = DOrganizationModel.getById(orgId);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The listener runs after super.loadData and before the department row is inserted.
        if(onLoadListener != null){
            onLoadListener.onLoadData();
        }
        if(hasOtherOrg){
            // Index 0 keeps the department row above the file rows.
            listView.getDataList().add(0, otherDepartObj);
        }
    }

    @Override
    protected View getView2(Object obj, int itemViewType, int position, View convertView, ViewGroup parent) {
        // Every type except 3 is drawn by the superclass.
        if(itemViewType != 3){
            return super.getView2(obj, itemViewType, position, convertView, parent);
        }else{
            if(convertView == null){
                convertView = inflater.inflate(com.quaviro.sled.disk2.R.layout.disk2_department_item_view, null);
                // The click listener is attached only when the row is inflated; recycled rows
                // already have it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2OrgListSelectFragment.class);
                        startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                            @Override
                            public void run(Integer requestCode, Integer resultCode, Intent data) {
                                LogPrint.debug("", "ddd");
                                // Cancelled results, and results without data, do nothing.
                                if (resultCode == Activity.RESULT_OK && data != null) {
                                    DOrganizationModel org = (DOrganizationModel) data.getSerializableExtra("model");
                                    // Titles this fragment after the chosen organization; the
                                    // child gets the same title.
                                    setTitle(org.getName());
                                    Disk2OtherOrgFileListFragment otherOrgFileListFragment = new Disk2OtherOrgFileListFragment();
                                    otherOrgFileListFragment.setTitle(org.getName());
                                    otherOrgFileListFragment.setModel(org);
                                    // The child is registered under the fixed key "orgRoot".
                                    pushChildFragment("orgRoot", otherOrgFileListFragment);
                                    if (onGoNextFragmentListener != null) {
                                        otherOrgFileListFragment.setOnGoNextFragmentListener(onGoNextFragmentListener);
                                        onGoNextFragmentListener.invoke(otherOrgFileListFragment);
                                    }
                                    otherOrgFileListFragment.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                                }
                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    protected Integer getViewTypeCount() {
        // Returns 4 so that type 3, used for the department row, fits within the count.
        return 4;
    }

    @Override
    protected Integer getItemViewType(Object item) {
        // The superclass's classification wins; only items it leaves unclassified are compared
        // with the sentinel.
        Integer val = super.getItemViewType(item);
        if(val != null){
            return val;
        }
        if(item == otherDepartObj){
            return 3;
        }
        return null;
    }

    public void setHasOtherOrg(boolean hasOtherOrg) {
        this.hasOtherOrg = hasOtherOrg;
    }

    public DOrganizationModel getModel() {
        return model;
    }

    public void setModel(DOrganizationModel model) {
        this.model = model;
        // The paths are repointed before the request, so they match the new organization even if
        // the fetch fails.
        this.currentDirectory = "/Org/" + model.getOrgId();
        this.currentDirectoryId = currentDirectory;
        this.path = currentDirectory;
        // Disposing the earlier request stops a slow reply for the previous organization from
        // reaching the listener.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (model == null || model.getOrgId() == null) {
            return;
        }
        // getOrgInfo runs on the io scheduler, and its result is delivered on the main thread.
        Observable.create(new ObservableOnSubscribe<DiskModel>() {
            @Override
            public void subscribe(ObservableEmitter<DiskModel> emitter) throws Exception {
                try {
                    DiskModel m = Disk2Util.getOrgInfo(model.getOrgId());
                    emitter.onNext(m);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiskModel>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(DiskModel diskModel) {
                        // The root is wrapped as a one-element list flagged as organization root;
                        // without a listener the result is dropped.
                        if (onInitDiskModelListener != null) {
                            diskModel.setOrgRoot(true);
                            List<DiskModel> diskModels = new ArrayList<>();
                            diskModels.add(diskModel);
                            onInitDiskModelListener.invoke(diskModels);
                        }
                    }

                    // Fetch failures are ignored; the repointed paths remain.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        void onLoadData();
    }


    @Override
    public boolean isHasSearchBar(){
        return false;
    }
}
