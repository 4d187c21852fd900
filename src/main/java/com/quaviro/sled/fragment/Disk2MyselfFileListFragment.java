/*
 * Shows the user's private disk folder, rooted at "/Private", and applies a per-user permissions
 * model to it. Permissions are first read from a SharedPreferences cache keyed by the logged-in
 * user id. If none are cached, they are requested from DiskService, then cached, applied to the
 * upload and folder-creation flags, and announced through the optional callback and the common
 * event bus. When the model is present, it is attached to each DiskModel handed to a child
 * fragment, and children get a listener that attaches it to the lists they load.
 */
package com.quaviro.sled.fragment;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPreferencesManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Disk2MyselfFileListFragment extends Disk2FileListFragment
{
    /**
     * Optional callback that receives freshly fetched permissions before the event-bus post;
     * permissions taken from the cache never trigger it.
     */
    private Method.Action1<ClientPersonalPermissionsModel> onPermissionsChange;
    /**
     * Stays null until it is loaded from the cache or the network; while it is null, child models
     * get no permissions and loadDataing asks again.
     */
    private ClientPersonalPermissionsModel personalPermissionsModel;
    /**
     * Built once at construction from the current user id, so each user gets a separate key.
     */
    protected String cacheDataKey = "Disk2MyselfFileListFragment_data_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

    /**
     * Handle of the permissions request, set in onSubscribe and checked so that calls don't stack
     * parallel requests.
     */
    Disposable mSubscription = null;
    public Disk2MyselfFileListFragment()
    {
        // A cache hit applies the flags at once; only a miss starts the network request.
        if (this.personalPermissionsModel == null) {
            this.personalPermissionsModel = loadPersonalPermissionsModelCache();
            if (this.personalPermissionsModel != null) {
                this.setIsUploadAble(this.personalPermissionsModel.isUploadAble());
                this.setEditable(this.personalPermissionsModel.isFolderNewAble());
            } else {
                getPersonalPermissionsModel();
            }
        }

        this.currentDirectory = "/Private";
        this.currentDirectoryId = this.currentDirectory;
        this.path = this.currentDirectory;
        // Handed to child fragments in createChildFragment so every list they load gets the
        // permissions attached; it does nothing while the permissions are unknown or the list is
        // null or empty.
        onInitDiskModelListener = new Method.Action1<List<DiskModel>>()
        {
            @Override
            public void invoke(List<DiskModel> diskModels)
            {
                if (null == Disk2MyselfFileListFragment.this.personalPermissionsModel || null == diskModels || diskModels.isEmpty()) {
                    return;
                }
                Iterator iterator = diskModels.iterator();

                while(iterator.hasNext()) {
                    DiskModel model = (DiskModel)iterator.next();
                    Disk2MyselfFileListFragment.this.personalPermissionsModel.attachedToDiskModel(model);
                }
            }
        };
    }

    private void getPersonalPermissionsModel() {
        // Returns early when a stored subscription exists and is not yet disposed, so the
        // constructor and loadDataing don't start a second request.
        if (mSubscription != null && !mSubscription.isDisposed()) {
            return;
        }
        DiskService.getPersonalPermissionsObservable()
            .subscribe(new Observer<JSONObject>() {

                @Override
                public void onSubscribe(Disposable disposable) {
                    mSubscription = disposable;
                }

                @Override
                public void onNext(JSONObject data) {
                    // A null parse result leaves the field null, so the next loadDataing retries.
                    personalPermissionsModel = ClientPersonalPermissionsModel.initWithJsonObject(data);
                    if (personalPermissionsModel != null) {
                        // Written to the cache first, so a later fragment for the same user starts
                        // from these values.
                        savePersonalPermissionsModelCache(personalPermissionsModel);
                        Disk2MyselfFileListFragment.this.setIsUploadAble(personalPermissionsModel.isUploadAble());
                        Disk2MyselfFileListFragment.this.setEditable(personalPermissionsModel.isFolderNewAble());
                        try {
                            // The event payload pairs the current directory with the model under
                            // two fixed keys for event-bus subscribers.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("client_personal_permissions_model_event_bus_dir_flag", currentDirectory);
                            jsonObject.put("client_personal_permissions_model_event_bus_flag", personalPermissionsModel);
                            if (onPermissionsChange != null)
                                onPermissionsChange.invoke(personalPermissionsModel);

                            CommonEventBus.getInstance().getEventBus().post(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Failures are only logged; the field stays null, so a later loadDataing asks
                    // again.
                    LogPrint.debug("");
                }

                @Override
                public void onComplete() {
                    LogPrint.debug("");
                }
            });
    }

    @Override
    protected List<Object> loadDataing(final OObject<Object> extraObject) throws Exception
    {
        // Retries lazily, then loads the list at once without waiting for the permissions to
        // arrive.
        if (this.personalPermissionsModel == null) {
            this.getPersonalPermissionsModel();
        }

        return super.loadDataing(extraObject);
    }

    @Override
    protected Disk2FileListFragment createChildFragment(DiskModel model)
    {
        // Attaching before the child is built gives the child this folder's permissions; the
        // superclass may return null, hence the check on f.
        if(personalPermissionsModel != null){
            personalPermissionsModel.attachedToDiskModel(model);
        }
        Disk2FileListFragment f = super.createChildFragment(model);
        if(f != null){
            f.setOnInitDiskModelListener(onInitDiskModelListener);
        }
        return f;
    }
    /**
     * Returns null both on a cache miss and on any read or cast failure, and the constructor
     * treats both as a miss.
     */
    public static ClientPersonalPermissionsModel loadPersonalPermissionsModelCache() {
        try {
            return (ClientPersonalPermissionsModel)SharedPreferencesManager.readCompositeObject(BaseApplication.Instance, "ClientPersonalPermissionsModel", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Stored under the same name and user id that loadPersonalPermissionsModelCache reads.
     */
    public static void savePersonalPermissionsModelCache(ClientPersonalPermissionsModel data) {
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance, "ClientPersonalPermissionsModel", ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), data);
    }

    @Override
    public boolean isHasSearchBar(){
        return false;
    }

    public ClientPersonalPermissionsModel getCurPersonalPermissionsModel() {
        return personalPermissionsModel;
    }

    public Method.Action1<ClientPersonalPermissionsModel> getOnPermissionsChange() {
        return onPermissionsChange;
    }

    public void setOnPermissionsChange(Method.Action1<ClientPersonalPermissionsModel> onPermissionsChange) {
        this.onPermissionsChange = onPermissionsChange;
    }
}
