/*
 * Static helpers behind the network-disk screens: uploading, downloading, deleting, sharing, trash
 * handling, folder operations and refreshing category and permission caches. Most operations
 * follow one pattern. A ProgressDialog is shown on the calling thread, a new Thread makes a
 * blocking DiskSdkClient call, and the outcome is posted back through BaseApplication.uiHandler to
 * the dialog's success or error. download and downloadShare first write a tree of download and
 * task records inside one ActiveAndroid transaction, then start the first transfer. Link-based
 * sharing runs through shareToWx, which creates the link and hands title, icon and URL to a
 * per-target action.
 */
package com.quaviro.sled.disk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.ShareParam;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.Disk2MainFragment;
import com.quaviro.sled.fragment.Disk2MyselfFileListFragment;
import com.quaviro.sled.fragment.Disk2SharedMainFragment;
import com.quaviro.sled.fragment.Disk2TransportFragment;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.PublicListClassModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.DiskShareDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.HttpUrlBuilder;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so separate calls share no state here; they interact only through the
 * database records, SDK calls and caches they touch.
 */
public class Disk2Util {
    /**
     * Queues each local path as an upload record and starts its upload task, then offers a
     * shortcut to the transfer list; it returns at once because the work runs on a background
     * thread.
     */
    public static void upload(Context context, final String[] filePaths, String targetDir) {
        // ArrayUtils.isEmpty is true for both a null array and a zero-length array, so both cases
        // end here with a toast and nothing is queued.
        if (ArrayUtils.isEmpty(filePaths)) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select_file), Toast.LENGTH_SHORT);
            return;
        }
        // Building records and saving them to the database is kept off the caller's thread; the
        // dialog is posted back to the UI thread afterwards.
        new Thread() {
            public void run() {
                super.run();
                try {
                    for (String filePath : filePaths) {
                        // A path that does not exist is not rejected here: File.lastModified and
                        // File.length return 0 for a missing file, so the record is saved with
                        // size 0.
                        File file = new File(filePath);
                        UploadDiskModel  uploadDiskModel = new UploadDiskModel();
                        uploadDiskModel.setLocalPath(file.getAbsolutePath());
                        uploadDiskModel.setLastModified(file.lastModified());
                        uploadDiskModel.setName(file.getName());
                        uploadDiskModel.setSize(file.length());
                        uploadDiskModel.setTargetDir(targetDir);
                        // The record is saved before startUploadTask is given it, so the task
                        // starts from a stored record rather than an unsaved object.
                        uploadDiskModel.save();
                        Disk2UploadThread.startUploadTask(uploadDiskModel);
                    }
                    // Reached only after every path has been queued; the dialog is built on the UI
                    // thread because this code runs on the worker.
                    BaseApplication.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new CommonDialog2.Builder(context)
                                    .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                                    .setMessage(UITools.getLocaleTextResource(R.string.add_upload_list))
                                    .setCancelable(false)
                                    .setNegativeButton(UITools.getLocaleTextResource(R.string.close))
                                    .setPositiveButton(UITools.getLocaleTextResource(R.string.see_list))
                                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View view, int which) {
                                            // Only the positive button opens the transfer screen;
                                            // the negative button just lets the dialog close.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                Intent intent = NormalFragmentActivity.makeIntent(context, Disk2TransportFragment.class);
                                                // The transfer fragment receives the extra "index"
                                                // with the value 1 alongside the fragment class.
                                                intent.putExtra("index", 1);
                                                context.startActivity(intent);
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    });
                }
                catch (Exception e) {
                    // An exception from any file stops the loop, so later paths are not queued and
                    // the dialog is never shown; the error is only printed.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Convenience overload with no share link: it forwards null, which then reaches setShareLink
     * on every record the tree walk writes.
     */
    public static void download(Context context, final DiskModel diskModel, final Observer<ProgressInfo> subscriber) throws Exception {
        download(context, null, diskModel, subscriber);
    }
    /**
     * Two phases on one background thread: first build or reuse the download records in a
     * transaction, then start the transfer. If the first phase fails, the thread returns and
     * nothing is downloaded.
     */
    public static void download(final Context context, final String shareLink, final DiskModel diskModel, final Observer<ProgressInfo> subscriber) {
        new Thread() {
            // Counter shared by every recursive call below; each node visited takes the current
            // value as its local order and then bumps it.
            int order = 1;
            @Override
            public void run() {
                super.run();
                DownloadDiskModel downloadDiskModel;
                try {
                    DiskModel  tmpModel = diskModel;
                    // A model that is already a download record is treated as a resume, so no
                    // records are rebuilt and the code goes straight to the transfer phase.
                    if (tmpModel instanceof DownloadDiskModel) {
                        downloadDiskModel = (DownloadDiskModel)tmpModel;
                    }
                    else {
                        // For a folder, the model is replaced by the result of getFileInfo(id,
                        // true) before the tree walk; the recursion reads children from whatever
                        // this returns.
                        if ("D".equals(tmpModel.getType()))
                            tmpModel = DiskSdkClient.getInstance().getFileInfo(tmpModel.getId(), true);
                        // All task and download records for the tree are written inside a single
                        // transaction, so a failure part way leaves none of them committed.
                        ActiveAndroid.beginTransaction();
                        try {
                            // The id of the item the user picked becomes the task owner of every
                            // new task row in the tree, not only the root's.
                            String taskOwner = tmpModel.getId();
                            // Recursive function: invoke(node, parentId) creates or updates the
                            // node's download record and its task row under parentId, recurses
                            // into folder children, and returns {taskModel, downloadModel}.
                            Object[] objects = new Method.Func2E<DiskModel, String, Object[]>() {
                                @Override
                                public Object[] invoke(DiskModel diskModel, String parentId) throws Exception {
                                    // Inside invoke, diskModel is the parameter for the node being
                                    // visited, which shadows the outer diskModel argument.
                                    JSONObject jsonObject = diskModel.toJsonObject();
                                    // The "mId" key is dropped before this JSON is loaded into a
                                    // download record, so that value is never copied across.
                                    jsonObject.remove("mId");
                                    // An existing download record with the same id is reused, so
                                    // downloading the same item again updates one row instead of
                                    // adding another.
                                    DownloadDiskModel tmpDownloadModel = DownloadDiskModel.getById(diskModel.getId());
                                    if (tmpDownloadModel == null) {
                                        tmpDownloadModel = new DownloadDiskModel();
                                        tmpDownloadModel.loadFromJSONObject(jsonObject);
                                        if ("F".equals(tmpDownloadModel.getType())) {
                                            // Only file records get a local target file allocated
                                            // under the disk directory; folders get no file.
                                            tmpDownloadModel.makeNewFile(DirectoryUtil.getDiskDir());
                                        }
                                    }
                                    // A stored state of 80 is put back to 0 so the item is picked
                                    // up again.
                                    if (tmpDownloadModel.getState() == 80) {
                                        tmpDownloadModel.setState(0);
                                    }
                                    else if(tmpDownloadModel.getState() == 90 && "F".equals(tmpDownloadModel.getType())) {
                                        // A record in state 90 is reset to 0 only when it is a
                                        // file whose local copy has gone; finished folders and
                                        // files still on disk keep their state.
                                        File file = tmpDownloadModel.getFile();
                                        if(!file.exists()) { //之前下载的文件被删掉
                                            tmpDownloadModel.setState(0);
                                        }
                                    }
                                    // Task rows are keyed by the pair (item id, parent id), so the
                                    // same item under two different parents gets two task rows
                                    // that share one download record.
                                    DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(tmpDownloadModel.getId(), parentId);
                                    if (taskModel == null) {
                                        taskModel = new DownloadDiskTaskModel();
                                        taskModel.setId(tmpDownloadModel.getId());
                                        taskModel.setParentId(parentId);
                                        taskModel.setTaskOwner(taskOwner);
                                    }
                                    // Orders follow a pre-order walk: a folder with files A and B
                                    // gives the folder 1, A 2 and B 3, and a subfolder's contents
                                    // take numbers before its later siblings.
                                    taskModel.setLocalOrder(order);
                                    order ++;
                                    // The fresh JSON is loaded again even for a reused record, so
                                    // server fields overwrite the stored ones while the local
                                    // state set above is kept only where the JSON does not carry
                                    // it.
                                    tmpDownloadModel.loadFromJSONObject(jsonObject);
                                    tmpDownloadModel.setShareLink(shareLink);
                                    // Folder sizes and descendant lists are only computed when the
                                    // node actually has children; a leaf folder keeps whatever
                                    // size the JSON gave.
                                    if ("D".equals(tmpDownloadModel.getType()) && diskModel.getChildren() != null) {
                                        long totalSize = 0;
                                        ArrayList<String> childrenIds = new ArrayList<>();
                                        for (DiskModel child : diskModel.getChildren()) {
                                            // Children are stored with this folder's id as parent
                                            // id, which is the second half of the task key used by
                                            // getTask.
                                            Object[] result = invoke(child, diskModel.getId());
                                            DownloadDiskTaskModel childTaskModel = (DownloadDiskTaskModel)result[0];
                                            DownloadDiskModel childDiskModel = (DownloadDiskModel)result[1];
                                            // A child folder's size was already replaced by its
                                            // own summed total in its recursive call, so this adds
                                            // up every file in the subtree.
                                            totalSize += childDiskModel.getSize();
                                            // The descendant list is flattened: if folder R holds
                                            // folder S (holding file f) and file g, S stores "f"
                                            // and R stores "S,f,g" after the join.
                                            childrenIds.add(child.getId());
                                            if (!TextUtils.isEmpty(childTaskModel.getChildrenIds()))
                                                childrenIds.add(childTaskModel.getChildrenIds());
                                        }
                                        tmpDownloadModel.setSize(totalSize);
                                        taskModel.setChildrenIds(ArrayUtil.join(childrenIds, ","));
                                    }
                                    // The task row and the download record are saved on every
                                    // visit, both for new and for reused rows.
                                    taskModel.save();
                                    tmpDownloadModel.save();
                                    return new Object[] { taskModel, tmpDownloadModel };
                                }
                            }.invoke(tmpModel, null);
                            DownloadDiskTaskModel taskModel = (DownloadDiskTaskModel) objects[0];
                            downloadDiskModel = (DownloadDiskModel)objects[1];
                            // For a folder, updateDirState is run on the root task after the whole
                            // tree has been saved.
                            if ("D".equals(downloadDiskModel.getType()))
                                DownloadDiskTaskModel.updateDirState(taskModel);
                            // Marks the transaction to commit; without this call endTransaction
                            // discards every row written above.
                            ActiveAndroid.setTransactionSuccessful();
                        }
                        catch (Throwable ex) {
                            ex.printStackTrace();
                            // The failure is shown to the user and then rethrown, so the outer
                            // catch ends the thread before the transfer phase.
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
                            throw ex;
                        }
                        finally {
                            // Always ends the transaction, committing only if
                            // setTransactionSuccessful was reached.
                            ActiveAndroid.endTransaction();
                        }
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                    // Any failure in the record phase ends the thread here, so downloadDiskModel
                    // is always assigned before the second try block runs.
                    return;
                }


                try {
                    // A single file is handed straight to the SDK together with the progress
                    // observer.
                    if ("F".equals(downloadDiskModel.getType())) {
                        DiskSdkClient.getInstance().downloadFile(downloadDiskModel, subscriber);
                    } else {
                        // For a folder, only the first waiting task under the root id is started
                        // here; if none is found, nothing is started and the observer is never
                        // called.
                        DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
                        if (taskModel != null) {
                            DiskSdkClient.getInstance().downloadFile(taskModel, subscriber);
                        }
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same two-phase flow as download, but the records carry the share's link and the transfer
     * goes through downloadShareFile with the share model.
     */
    public static void downloadShare(final Context context,
                                     final DiskShareModel shareModel, final DiskModel diskModel, final Observer<ProgressInfo> subscriber) {
        new Thread() {
            // Pre-order counter used by the recursive walk, as in download.
            int order = 1;
            @Override
            public void run() {
                super.run();
                DownloadDiskModel downloadDiskModel;
                try {
                    DiskModel  tmpModel = diskModel;
                    // Unlike download, an existing download record counts as a resume only when a
                    // root task still exists for its id; otherwise its tree is rebuilt.
                    if (tmpModel instanceof DownloadDiskModel && DownloadDiskTaskModel.getRootTask(diskModel.getId()) != null) {
                        downloadDiskModel = (DownloadDiskModel)tmpModel;
                    }
                    else {
                        // Folders are refetched through getFileInfo before the walk, as in
                        // download.
                        if ("D".equals(tmpModel.getType()))
                            tmpModel = DiskSdkClient.getInstance().getFileInfo(tmpModel.getId(), true);
                        // All records for the tree are committed together or not at all.
                        ActiveAndroid.beginTransaction();
                        try {
                            String taskOwner = tmpModel.getId();
                            Object[] objects = new Method.Func2E<DiskModel, String, Object[]>() {
                                @Override
                                public Object[] invoke(DiskModel diskModel, String parentId) throws Exception {
                                    JSONObject jsonObject = diskModel.toJsonObject();
                                    jsonObject.remove("mId");
                                    DownloadDiskModel tmpDownloadModel = DownloadDiskModel.getById(diskModel.getId());
                                    if (tmpDownloadModel == null) {
                                        tmpDownloadModel = new DownloadDiskModel();
                                        tmpDownloadModel.loadFromJSONObject(jsonObject);
                                        if ("F".equals(tmpDownloadModel.getType())) {
                                            tmpDownloadModel.makeNewFile(DirectoryUtil.getDiskDir());
                                        }
                                    }
                                    if (tmpDownloadModel.getState() == 80) {
                                        tmpDownloadModel.setState(0);
                                    }
                                    else if(tmpDownloadModel.getState() == 90 && "F".equals(tmpDownloadModel.getType())) {
                                        File file = tmpDownloadModel.getFile();
                                        if(!file.exists()) { //之前下载的文件被删掉
                                            tmpDownloadModel.setState(0);
                                        }
                                    }
                                    DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(tmpDownloadModel.getId(), parentId);
                                    if (taskModel == null) {
                                        taskModel = new DownloadDiskTaskModel();
                                        taskModel.setId(tmpDownloadModel.getId());
                                        taskModel.setParentId(parentId);
                                        taskModel.setTaskOwner(taskOwner);
                                    }
                                    taskModel.setLocalOrder(order);
                                    order ++;
                                    tmpDownloadModel.loadFromJSONObject(jsonObject);
                                    // When no share model is given, setShareLink is skipped, so
                                    // the record keeps whatever link the JSON or an earlier save
                                    // gave it.
                                    if (shareModel != null) {
                                        tmpDownloadModel.setShareLink((shareModel.getLink() == null) ? null : shareModel.getLink());
                                    }
                                    if ("D".equals(tmpDownloadModel.getType()) && diskModel.getChildren() != null) {
                                        long totalSize = 0;
                                        ArrayList<String> childrenIds = new ArrayList<>();
                                        for (DiskModel child : diskModel.getChildren()) {
                                            Object[] result = invoke(child, diskModel.getId());
                                            DownloadDiskTaskModel childTaskModel = (DownloadDiskTaskModel)result[0];
                                            DownloadDiskModel childDiskModel = (DownloadDiskModel)result[1];
                                            totalSize += childDiskModel.getSize();
                                            childrenIds.add(child.getId());
                                            if (!TextUtils.isEmpty(childTaskModel.getChildrenIds()))
                                                childrenIds.add(childTaskModel.getChildrenIds());
                                        }
                                        tmpDownloadModel.setSize(totalSize);
                                        taskModel.setChildrenIds(ArrayUtil.join(childrenIds, ","));
                                    }
                                    taskModel.save();
                                    tmpDownloadModel.save();
                                    return new Object[] { taskModel, tmpDownloadModel };
                                }
                            }.invoke(tmpModel, null);
                            DownloadDiskTaskModel taskModel = (DownloadDiskTaskModel) objects[0];
                            downloadDiskModel = (DownloadDiskModel)objects[1];
                            // As in download, updateDirState runs once on the root task for
                            // folders only.
                            if ("D".equals(downloadDiskModel.getType()))
                                DownloadDiskTaskModel.updateDirState(taskModel);
                            ActiveAndroid.setTransactionSuccessful();
                        }
                        catch (Throwable ex) {
                            ex.printStackTrace();
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
                            throw ex;
                        }
                        finally {
                            // Rolls back unless the transaction was marked successful.
                            ActiveAndroid.endTransaction();
                        }
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                    // A failed record phase ends the thread without starting a transfer.
                    return;
                }

                try {
                    if ("F".equals(downloadDiskModel.getType())) {
                        // Shared files are fetched with the share model, so the SDK call has the
                        // share's details in addition to the record.
                        DiskSdkClient.getInstance().downloadShareFile(downloadDiskModel, shareModel, subscriber);
                    } else {
                        // For a folder, only the first waiting task under the root id is started.
                        DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
                        if (taskModel != null) {
                            DiskSdkClient.getInstance().downloadShareFile(taskModel, shareModel, subscriber);
                        }
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Deletes one item on a background thread; successCallback is handed to the dialog's success,
     * and an error shows a formatted message with no callback.
     */
    public static void delete(Context context, final DiskModel diskModel, final Method.Action successCallback) {
        // The dialog is built and shown on the calling thread, while the outcome is posted through
        // BaseApplication.uiHandler.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Holds the failure, if any, so the runnable posted afterwards can tell success from
            // error; it stays null on success.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().deleteFile(diskModel);
                } catch (Exception ex) {
                    // The catch parameter shadows the field, so this. is needed to store the
                    // failure.
                    this.ex = ex;
                    ex.printStackTrace();
                }
                // Posted after the SDK call has returned or thrown, so the runnable sees the final
                // value of ex.
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Opens the share dialog for one item; each target below first hides the dialog and then
     * either opens another screen or creates a share link.
     */
    public static void share(final Context context, DiskModel diskModel_) {
        final DiskModel diskModel = diskModel_;
        // Anonymous subclass whose overrides are the dialog's per-target handlers.
        new DiskShareDialog(context) {
            @Override
            public void shareToChat(DiskShareDialog shareDialog) {
                shareDialog.hide();
                IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));;
                // The selector's data type and its recent-conversation option are passed straight
                // to the contact module.
                paramContext.setDataType(7);
                paramContext.setHasLatelyChatConversation(true);
                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext,
                        new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {
                                OObject<String> errorMsg = new OObject<String>();
                                // When the chosen contacts cannot be chatted with, the reason
                                // filled into errorMsg is toasted and the listener returns true
                                // without sending anything.
                                if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
                                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                                    return true;
                                }
                                // The file is sent first; only once sendFile reports success is a
                                // message posted to each selected user, group and organisation.
                                sendFile(context, diskModel, new Method.Action1<DiskShareModel>() {
                                    @Override
                                    public void invoke(DiskShareModel shareModel) {
                                        shareDiskFileToChat(diskModel, shareModel, resultContext.getUserList());
                                        shareDiskFileToChat(diskModel, shareModel, resultContext.getGroupList());
                                        shareDiskFileToChat(diskModel, shareModel, resultContext.getOrganizationList());
                                    }
                                });
                                // Returns false on the path where sending has been started.
                                return false;
                            }
                        });
                context.startActivity(intent);
            }

            @Override
            public void shareToBlog(DiskShareDialog shareDialog) {
                shareDialog.hide();
                BlogResourceModel model = new BlogResourceModel();
                // The resource URL wraps the item id in the image loader's disk scheme rather than
                // pointing at a web address.
                model.setResourceUrl(ImageDownloader.Scheme.NEW_DISK.wrap(diskModel.getId()));
                model.setResourceType(3);
                model.setResourceDescription(diskModel.getName());
                // The size is turned into text here, so the blog screen receives a ready string
                // rather than a byte count.
                model.setResourceSize(FileUtil.getFileSize(diskModel.getSize()));
                // Marks the resource as coming from the disk through a fixed JSON string.
                model.setExtraInfo("{\"source\": \"netDisk\"}");
                model.setShareable(diskModel.isShareAble());
                model.setType(diskModel.getType());
                Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
                intent.putExtra("blogResourceModel", model);
                context.startActivity(intent);
            }

            @Override
            public void shareToWXChat(DiskShareDialog shareDialog) {
                shareDialog.hide();
                // Returns with a toast when the package checked here is not installed, before any
                // link is created.
                if (!BingoUtil.isAppInstalled(context, "com.tencent.mm")) {
                    BaseApplication.Instance.postToast(R.string.check_install_wechat, Toast.LENGTH_LONG);
                    return;
                }

                // A null title makes shareToWx use the cached or server-supplied page title.
                shareToWx(diskModel, context, null, new Method.Action3<String, String, String>() {
                    @Override
                    public void invoke(String shareWebPageTitle, String shareWebPageIcon, String linkStr) {
                        shareToOther(context, shareWebPageTitle, shareWebPageIcon, linkStr, diskModel, "WXSceneSession");
                    }
                });
            }

            @Override
            public void shareToWXTL(DiskShareDialog shareDialog) {
                shareDialog.hide();
                if (!BingoUtil.isAppInstalled(context, "com.tencent.mm")) {
                    BaseApplication.Instance.postToast(R.string.check_install_wechat, Toast.LENGTH_LONG);
                    return;
                }

                // The timeline variant passes the item name, so it becomes the page title instead
                // of the cached one.
                shareToWx(diskModel, context, diskModel.getName(), new Method.Action3<String, String, String>() {
                    @Override
                    public void invoke(String shareWebPageTitle, String shareWebPageIcon, String linkStr) {
                        shareToOther(context, shareWebPageTitle, shareWebPageIcon, linkStr, diskModel, "WXSceneTimeline");
                    }
                });
            }

            @Override
            public void shareToQQ(DiskShareDialog shareDialog) {
                shareDialog.hide();
                // Either of the two packages is enough; the toast shows only when both are
                // missing.
                if (!BingoUtil.isAppInstalled(context, "com.tencent.mobileqq") &&
                        !BingoUtil.isAppInstalled(context, "com.tencent.tim")) {
                    BaseApplication.Instance.postToast(R.string.check_install_qq, Toast.LENGTH_LONG);
                    return;
                }

                // The link step is the same as for the other channels; only the channel string
                // passed to shareToOther differs.
                shareToWx(diskModel, context, null, new Method.Action3<String, String, String>() {
                    @Override
                    public void invoke(String shareWebPageTitle, String shareWebPageIcon, String linkStr) {
                        shareToOther(context, shareWebPageTitle, shareWebPageIcon, linkStr, diskModel, "QQ");
                    }
                });
            }

            @Override
            public void controlShare(DiskShareDialog shareDialog) {
                shareDialog.hide();

                IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));;
                // Uses data type 1 in the selector, unlike the chat share above.
                paramContext.setDataType(1);
                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext,
                        new IContactApi.OnMulitSelectedListener() {
                            @Override
                            public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                OObject<String> errorMsg = new OObject<String>();
                                if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
                                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                                    return true;
                                }
                                // Only the user list is passed on, so any selected groups or
                                // organisations are not included in the share; no callback runs
                                // afterwards.
                                createShare(context, diskModel, resultContext.getUserList(), null);
                                return false;
                            }
                        });

                context.startActivity(intent);
            }

            @Override
            public void copyLink(DiskShareDialog shareDialog) {
                shareDialog.hide();
                // The link is created the same way as for the share channels, but only the URL is
                // used.
                shareToWx(diskModel, context, null, new Method.Action3<String, String, String>() {
                    @Override
                    public void invoke(String shareWebPageTitle, String shareWebPageIcon, String linkStr) {
                        // The URL goes through ATCompileUtil.checkReplaceUrl before it is put on
                        // the clipboard, so the copied text can differ from the link returned by
                        // the server.
                        String copiedLink = ATCompileUtil.checkReplaceUrl(linkStr);
                        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copiedLink);
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.copied_to_the_clipboard), Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void openMore(DiskShareDialog shareDialog) {
                shareDialog.hide();
                // The localised "share to" text is passed as the title, so the cached page title
                // is not looked up for this path.
                shareToWx(diskModel, shareDialog.getContext(), UITools.getLocaleTextResource(R.string.share_to), new Method.Action3<String, String, String>() {
                    @Override
                    public void invoke(String shareWebPageTitle, String shareWebPageIcon, String linkStr) {
                        // Offers the link as plain text to any app that accepts ACTION_SEND,
                        // through the system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, linkStr);
                        shareDialog.getContext().startActivity(Intent.createChooser(intent, UITools.getLocaleTextResource(R.string.share_to)));
                    }
                });

            }
        }.show();
    }

    // action3 receives shareWebPageTitle, shareWebPageIcon, linkStr
    private static void shareToWx(final DiskModel diskModel, final Context context, final String showTitle, final Method.Action3<String, String, String> action3) {

        // AtomicReference holders let the callbacks, which run on different threads, share values
        // that must be written after the lambdas are created.
        final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<>();

        final AtomicReference<String> shareWebPageTitle = new AtomicReference<>();
        final AtomicReference<String> shareWebPageIcon = new AtomicReference<>();

        // The source runs on an io thread: it resolves a page title, creates a share link and
        // emits exactly one string, with the empty string standing for failure.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                long startTime = System.currentTimeMillis();
                try {
                    // Title precedence: a non-empty showTitle wins; otherwise the cached title,
                    // then the server's title plus a fixed suffix, then the localised "share"
                    // text.
                    if(TextUtils.isEmpty(showTitle)) {
                        // This cache is also written by getCategorySort, so an earlier category
                        // refresh can spare this network call.
                        String title = DiskSerializeUtil.getDiskShareLinkWebPageTitle();
                        if(title == null) {
                            DiskSortNameModel diskSortNameModel = DiskSdkClient.getInstance().getSortName2();
                            title = diskSortNameModel.getShareWebPageTitle();
                            if (title != null) {
                                // The suffixed title is cached, so later shares read it from the
                                // cache instead of calling getSortName2 again.
                                title = title + "\u5206\u4eab";
                                DiskSerializeUtil.setDiskShareLinkWebPageTitle(title);
                            } else {
                                // The fallback text is not cached, so the server is asked again
                                // next time.
                                title = UITools.getLocaleTextResource(R.string.share);
                            }
                        }
                        shareWebPageTitle.set(title);
                    } else {
                        shareWebPageTitle.set(showTitle);
                    }

                    // Creates the share link for the item; a failure here falls through to the
                    // empty-string emission below.
                    DiskShareModel shareModel = DiskSdkClient.getInstance().createShareCore(diskModel, null, null);

                    long lastTime = System.currentTimeMillis();
                    // If the work took under one second, the thread sleeps a full second more:
                    // finishing in 300 ms gives about 1300 ms in total, while finishing in 1200 ms
                    // adds no delay.
                    if(lastTime - startTime < 1000) {
                        Thread.sleep(1000);
                    }
                    String link = shareModel.getLink();
                    // The icon URL is stored before the link is emitted, so it is already set when
                    // action3 reads it on the main thread.
                    shareWebPageIcon.set(shareModel.getImgUrl());
                    emitter.onNext(link);
                } catch (Exception ex) {
                    // Every exception, including one from the title lookup, is turned into an
                    // empty emission and handled in onNext, not onError.
                    emitter.onNext("");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe runs on the thread chosen by the later
                        // subscribeOn(mainThread), so the dialog is created on the main thread
                        // even though the source itself runs on io.
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.createing_link));
                        progressDialog.show();
                        progressDialogAtomicReference.set(progressDialog);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final String linkStr) {
                        // An empty string marks failure from the source, so the error text is
                        // shown and action3 is not called.
                        if(TextUtils.isEmpty(linkStr)) {
                            progressDialogAtomicReference.get().error(UITools.getLocaleTextResource(R.string.createing_link_fail), null);
                        } else {
                            // action3 runs only after the success state of the dialog has been
                            // shown, and only when the caller passed one.
                            progressDialogAtomicReference.get().success(UITools.getLocaleTextResource(R.string.createing_link_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    if(action3 != null){
                                        action3.invoke(shareWebPageTitle.get(), shareWebPageIcon.get(), linkStr);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that reach here are shown through CustomException.formatMessage
                        // with the generic failure text as its fallback.
                        if (e != null) {
                            progressDialogAtomicReference.get().error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.createing_link_fail)), null);
                        } else {
                            progressDialogAtomicReference.get().error(UITools.getLocaleTextResource(R.string.createing_link_fail), null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds webpage share parameters for the given channel string and passes them to the Share
     * SDK.
     */
    private static void shareToOther(final Context context, String shareWebPageTitle, String shareWebPageIcon,
                                     final String linkStr, final DiskModel diskModel, String channel){
        // The context is cast to Activity, so callers must pass an Activity; any other Context
        // throws ClassCastException here.
        final Share share = new Share((Activity) context);
        final ShareParam shareParam = new ShareParam();
        // Every share from here is sent as the "Webpage" type; the same string is passed to both
        // the params and the share call.
        String type = "Webpage";
        shareParam.setType(type);

        shareParam.setTitle(shareWebPageTitle);
        shareParam.setJumpUrl(linkStr);
        shareParam.setTargetUrl(linkStr);
        // The item name becomes the description shown under the title.
        shareParam.setDesc(diskModel.getName());

        // Folders use the icon registered for ".dir"; files use the icon matched from their own
        // name.
        int iconResId =
                "D".equals(diskModel.getType()) ? FileUtil.getFileIconByName(".dir") :
                        FileUtil.getFileIconByName(diskModel.getName());

        try {

            JSONObject jsonObject = new JSONObject();

            // For the "QQ" channel the drawable entry is the server's icon URL; for every other
            // channel it is the local icon resource id.
            if("QQ".equals(channel)) {
                jsonObject.put("drawable", shareWebPageIcon);
            } else {
                jsonObject.put("drawable", iconResId);
            }


            // Only "WXSceneSession" gets a white background; every other channel gets #ECECEC.
            if("WXSceneSession".equals(channel)) {
                jsonObject.put("color", Color.WHITE);
            } else {
                jsonObject.put("color", Color.parseColor("#ECECEC"));
            }

            // "QQ" receives the icon URL as the thumbnail; the other channels receive the JSON
            // text, for example {"drawable":<icon id>,"color":<parsed #ECECEC>} for
            // "WXSceneTimeline".
            if("QQ".equals(channel)) {
                shareParam.setThumbUrl(shareWebPageIcon);
            } else {
                shareParam.setThumbUrl(jsonObject.toString());
            }
        } catch (Exception ex) {
            // If building the JSON fails, the share still goes out, just without a thumbnail set.
            ex.printStackTrace();
        }

        // Success and cancel are ignored; only a failure is reported to the user.
        share.share(channel, type, shareParam, new Share.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String message) {
                // Uses the context given to shareToOther, so the toast depends on that Activity
                // still being around.
                Toast.makeText(context, R.string.send_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends one chat message per selected contact, in list order.
     */
    private static void shareDiskFileToChat(DiskModel diskModel, DiskShareModel shareFileModel, List<SelectorModel> selectorModels) {
        // A null share or a null list sends nothing; an empty list sends nothing as well, because
        // the loop never runs.
        if (shareFileModel == null || selectorModels == null) return;
        for (int i = 0; i < selectorModels.size(); i++) {
            SelectorModel selectorModel = selectorModels.get(i);
            shareDiskFileToChat(diskModel, shareFileModel, selectorModel.getId(), selectorModel.getName(), selectorModel.getTalkWithType());
        }
    }
    /**
     * Builds one share message for a single chat target, stores it, sends it and tells open chat
     * screens about it.
     */
    private static void shareDiskFileToChat(DiskModel diskModel, DiskShareModel shareModel, String id, String name, int talkWithType) {
        // Skips a target only when both id and name are empty; either one alone is enough to send.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(name)) return;
        JSONObject content = new JSONObject();
        try {
            content.put("shareId", shareModel.getShareId());
            content.put("shareName", shareModel.getShareName());
            content.put("baseUrl", shareModel.getBaseUrl());
            content.put("password", shareModel.getPassword());
            content.put("shareHref", shareModel.getShareHref());
            // The size is included only for files, so folder messages have no size key.
            if("F".equals(diskModel.getType())){
                content.put("size", diskModel.getSize());
            }
            // The message is created with kind 14 and the JSON text as its body, for the given
            // target and talk type.
            MessageModel msgModel = LinkMessageClient.createMsgModelStatic(null,id, name, talkWithType, 14, content.toString());
            // The message is saved before sending, so it exists locally under its msg id before
            // the broadcast refers to it.
            msgModel.save();
            MessageService.getClient().sendDMessage(msgModel.toDModel(), null, null);
            String[] msgList = new String[] { msgModel.getMsgId() };
            // A local broadcast carries the new msg id in a one-element array, with a flag asking
            // listeners to scroll to the bottom.
            Intent intent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
            intent.putExtra("msg_list", msgList);
            intent.putExtra("isScrollBottom", true);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (JSONException e) {
            // A JSON failure drops this one message and leaves the other targets unaffected.
            e.printStackTrace();
        }
    }

    /**
     * Creates a share for the chosen users on a background thread; the link the SDK returns is
     * passed to successCallback2 once the success dialog is shown.
     */
    public static void createShare(final Context context, final DiskModel diskModel, final List<SelectorModel> shareTo,
                                   final Method.Action1<String> successCallback2) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.share_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Throwable rather than Exception, so errors as well as exceptions end up on the
            // dialog's error path.
            Throwable ex;

            @Override
            public void run() {
                String shareLink = null;
                try {
                    // If this call throws, shareLink stays null, but the callback is not reached
                    // on that path.
                    shareLink = DiskSdkClient.getInstance().createShareBySelector(diskModel, shareTo);
                } catch (Throwable ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }

                // The link is copied to a final local so the posted runnable can read it.
                final String finalShareLink = shareLink;
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.share_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    // The callback is optional; with null it is skipped and only
                                    // the dialog reports the result.
                                    if (successCallback2 != null)
                                        successCallback2.invoke(finalShareLink);
                                }
                            });
                        } else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.share_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the item through the SDK and passes the first returned share model to successCallback
     * after the success dialog.
     */
    public static void sendFile(final Context context, final DiskModel diskModel, final Method.Action1<DiskShareModel> successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.share_in));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    List<DiskShareModel> data = DiskSdkClient.getInstance().sendFile(diskModel, null);
                    // Only the first element is used; an empty list throws
                    // IndexOutOfBoundsException, which the catch turns into the share-failed
                    // dialog.
                    final DiskShareModel diskSendFileModel = data.get(0);

                    BaseApplication.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.share_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    if (successCallback != null) {
                                        successCallback.invoke(diskSendFileModel);
                                    }
                                }
                            });
                        }
                    });
                } catch (final Exception e) {
                    // Errors are posted to the UI thread, since this catch runs on the worker.
                    BaseApplication.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.share_fail)), null);
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * Deletes a share on a background thread; the type string is passed through unchanged to the
     * SDK.
     */
    public static void deleteShare(Context context, final DiskShareModel shareModel, final String type, final Method.Action successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Stays null unless the SDK call throws.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().deleteShare(shareModel, type);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Clears shares by the to and by arguments, passed unchanged to the SDK; the result is shown
     * like deleteShare.
     */
    public static void clearShare(Context context, final String to, final String by, final Method.Action successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Holds any failure from clearShare for the posted runnable.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().clearShare(to, by);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same success and failure texts as the other delete operations.
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Removes a download task, and for a folder every task under it, in one transaction, deleting
     * local files that no other task still uses.
     */
    public static void deleteDownloadTask(Context context, final String id, final String parentId, final Method.Action successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            Exception ex;

            // Removes one file task row, then deletes the downloaded file and its temporary file
            // only if no task with the same id is left.
            protected void deleteFileTask(DownloadDiskTaskModel fileTask) {
                DownloadDiskTaskModel.deleteTask(fileTask.getId(), fileTask.getParentId());
                // The row is deleted first, so a count of 0 means this was the last reference: a
                // file under two parents keeps its data after the first removal and loses it after
                // the second.
                if (DownloadDiskTaskModel.getTaskListById(fileTask.getId()).size() == 0) {
                    File file = fileTask.getFile();
                    File tmpFile = fileTask.getTmpFile();
                    // File deletions happen right away and are not undone if the database
                    // transaction later rolls back.
                    if (file.exists())
                        file.delete();
                    if (tmpFile.exists())
                        tmpFile.delete();
                }
            }

            @Override
            public void run() {
                // The database changes for the whole tree commit together or not at all.
                ActiveAndroid.beginTransaction();
                try {
                    // A missing task makes taskModel null, so the next line throws
                    // NullPointerException, which is recorded in ex and shown as a delete failure.
                    DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(id, parentId);
                    if ("F".equals(taskModel.getType())) {
                        deleteFileTask(taskModel);
                    } else {
                        // Child file tasks go through deleteFileTask, so their files are checked
                        // too; child folder tasks only lose their row.
                        for (DownloadDiskTaskModel child : taskModel.getTaskChildrenHierarchy()) {
                            if ("F".equals(child.getType())) {
                                deleteFileTask(child);
                            } else {
                                DownloadDiskTaskModel.deleteTask(child.getId(), child.getParentId());
                            }
                        }
                        // The root folder's own row is removed after all of its descendants.
                        DownloadDiskTaskModel.deleteTask(taskModel.getId(), taskModel.getParentId());
                    }
                    ActiveAndroid.setTransactionSuccessful();

                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                } finally {
                    // Always ends the transaction, committing only if setTransactionSuccessful was
                    // reached.
                    ActiveAndroid.endTransaction();
                }

                // Posted after the transaction has ended, so the dialog reflects the committed or
                // rolled-back result.
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Restores the given trash items in one SDK call; the array is passed through unchanged.
     */
    public static void restoreTrash(Context context, final DiskModel[] files, final Method.Action successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.restore_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Stays null when the restore succeeds.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().restoreTrash(files);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // Success runs successCallback after the restore-success message.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.restore_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.restore_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Permanently deletes the given trash items in one SDK call and shows the result.
     */
    public static void deleteTrash(Context context, final DiskModel[] files, final Method.Action successCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Stays null when the delete succeeds.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().deleteTrash(files);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // Success runs successCallback after the delete-success message.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }

    //clear
    public static void clearTrash(Context context, final String dir, final Method.Action successCallback) {
        // Empties the trash identified by dir, showing progress while the SDK call runs.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.clear_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            // Stays null when clearing succeeds.
            Exception ex;

            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().clearTrash(dir);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.empty_success), successCallback);
                        }
                        else {
                            // successCallback is handed to error() as well as to success(), unlike
                            // the other operations here, which pass null or a separate fail
                            // callback.
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.clear_fail)), successCallback);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Creates a folder under the given parent on a background thread; failCallback goes to the
     * dialog's error path and successCallback to its success path.
     */
    public static void mkdirs(Context context, final String parentDirPath, final String parentDirId,
                              final String childDirName, final String classId,
                              final Method.Action successCallback, final Method.Action failCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_create_folder));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            Exception ex;

            @Override
            public void run() {
                try {
                    // The fourth argument is always null here; the class id is passed through
                    // unchanged.
                    DiskSdkClient.getInstance().mkdirs(parentDirPath, parentDirId, childDirName, null,classId);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // Success shows the created text and then hands successCallback to the
                            // dialog.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.create_fail)), failCallback);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Moves one item to the destination string on a background thread, reporting success or
     * failure through the dialog and the matching callback.
     */
    public static void move(Context context, final DiskModel model, final String to,
                            final Method.Action successCallback, final Method.Action failCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_move_file));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            Exception ex;

            @Override
            public void run() {
                try {
                    // The source is the type code followed by the id, for example type "F" with id
                    // "123" gives "F123".
                    String from = model.getType() + model.getId();
                    DiskSdkClient.getInstance().move(from, to, null);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // successCallback goes to success() and failCallback to error().
                            progressDialog.success(UITools.getLocaleTextResource(R.string.move_file_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.move_file_fail)), failCallback);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Copies one item to the destination string, using the same source format as move.
     */
    public static void copy(Context context, final DiskModel model, final String to,
                            final Method.Action successCallback, final Method.Action failCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            Exception ex;

            @Override
            public void run() {
                try {
                    // Same type-plus-id source as move, for example "D45" for folder 45.
                    String from = model.getType() + model.getId();
                    DiskSdkClient.getInstance().copy(from, to, null);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // successCallback goes to success() and failCallback to error().
                            progressDialog.success(UITools.getLocaleTextResource(R.string.operation_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.operation_fail)), failCallback);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Renames by moving the item to a relative target: newName "report.pdf" becomes the
     * destination "../report.pdf".
     */
    public static void rename(Context context, final DiskModel model, final String newName,
                            final Method.Action successCallback, final Method.Action failCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            Exception ex;

            @Override
            public void run() {
                try {
                    String from = model.getType() + model.getId();
                    // The new name is inserted as it is, so it reaches the server unescaped inside
                    // the relative path.
                    DiskSdkClient.getInstance().move(from, String.format("../%s", newName), null);
                } catch (Exception ex) {
                    this.ex = ex;
                    ex.printStackTrace();
                }
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // successCallback goes to success() and failCallback to error().
                            progressDialog.success(UITools.getLocaleTextResource(R.string.operation_success), successCallback);
                        }
                        else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.operation_fail)), failCallback);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches organisation info, including permissions, with a blocking HTTP call, so it must be
     * called off the main thread; Android rejects network access on the main thread.
     */
    public static DiskModel getOrgInfo(String id) throws Exception {
        OkHttpClient httpClient = DiskSdkClient.getInstance().getHttpClient();
        Request.Builder reqBuilder = DiskSdkClient.getInstance().createRequestBuilder();
        // The query asks for id and options=withPermissions on the org info endpoint under the
        // disk URL.
        HttpUrlBuilder urlBuilder = new HttpUrlBuilder(DiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/org/info"));
        urlBuilder.addQueryParameter("id", id);
        urlBuilder.addQueryParameter("options", "withPermissions");
        reqBuilder.url(urlBuilder.build());
        // execute() blocks the calling thread until the response arrives or the call fails.
        Response response = httpClient.newCall(reqBuilder.build()).execute();
        // The body is read before the status check, so a failure message includes the server's
        // text, for example "404 - not found".
        String responseText = response.body().string();
        // Any status outside 2xx throws a plain Exception with the code and body.
        if (!response.isSuccessful())
            throw new Exception(response.code() + " - " + responseText);


        JSONObject jsonObject = new JSONObject(responseText);
        // The parse step is wrapped in a function object and invoked once straight away.
        Method.Func1E<JSONObject, DiskModel> formatFunc = new Method.Func1E<JSONObject, DiskModel>() {
            @Override
            public DiskModel invoke(JSONObject jsonObject) throws Exception {
                DiskModel m = diskModelFromJson(jsonObject);

                // After diskModelFromJson, the whole response is applied to the model again.
                ModelHelper.fill(m, jsonObject);
                return m;
            }
        };
        return formatFunc.invoke(jsonObject);
    }

    /**
     * Builds a DiskModel from a JSON row, then applies the nested permissions object on top when
     * the row has one.
     */
    protected static DiskModel diskModelFromJson(JSONObject row) throws JSONException, ClassNotFoundException {
        JSONObject permissions = JsonUtil.getJSONObject(row, "permissions");

        DiskModel m = new DiskModel();
        ModelHelper.fill(m, row);
        // A row without permissions leaves the model with only the row's own fields.
        if(permissions!=null) {
            ModelHelper.fill(m, permissions);
        }
        return m;
    }

    /**
     * Fetches the public class list and the sort names in parallel, merges them into sort models,
     * caches the result and reports it on the main thread.
     */
    public static void getCategorySort(final Method.Action1<ArrayList<DiskSortNameModel.SortModel>> successCallback,
                                       final Method.Action1<Throwable> failCallback) {


        // Declared as a raw Observable, so its items reach the zip function through an unchecked
        // cast to List<PublicListClassModel>.
        Observable getPublicListClassObservable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter){
                try {
                    emitter.onNext(DiskSdkClient.getInstance().getPublicListClass());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in either source ends the zip with onError, so the other result is
                    // dropped.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());

        // Runs on its own io thread, so both requests are in flight together.
        Observable<DiskSortNameModel> getSortNameObservable = Observable.create(new ObservableOnSubscribe<DiskSortNameModel>() {
            @Override
            public void subscribe(ObservableEmitter<DiskSortNameModel> emitter)  {
                try {
                    emitter.onNext(DiskSdkClient.getInstance().getSortName2());
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());

        // zip waits for one item from each source and combines them in a single call.
        Observable.zip(getPublicListClassObservable, getSortNameObservable,
                new BiFunction<List<PublicListClassModel>, DiskSortNameModel, ArrayList<DiskSortNameModel.SortModel>>() {
            @Override
            public ArrayList<DiskSortNameModel.SortModel> apply(List<PublicListClassModel> publicListClassModels,
                                              DiskSortNameModel diskSortNameModel) throws Exception {
                // Only when both inputs are null does the function return null; a single null
                // input still builds a result.
                if(publicListClassModels == null && diskSortNameModel == null){
                    return null;
                }

                DiskSortNameModel finalDiskSortNameModel;
                if (diskSortNameModel != null) {
                    finalDiskSortNameModel = diskSortNameModel;
                } else {
                    // Without sort names, an empty DiskSortNameModel is used so the class list can
                    // still be attached.
                    finalDiskSortNameModel = new DiskSortNameModel();
                }
                finalDiskSortNameModel.setPublicListClassModels(publicListClassModels);
                // Stores the share page title that shareToWx reads first, possibly as null when
                // the server supplied none.
                DiskSerializeUtil.setDiskShareLinkWebPageTitle(finalDiskSortNameModel.getShareWebPageTitle());
                return finalDiskSortNameModel.getSortModels();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ArrayList<DiskSortNameModel.SortModel>>() {
            @Override
            public void onNext(ArrayList<DiskSortNameModel.SortModel> o) {
                // The cache is written before the callbacks run, and even when the result is null.
                Disk2MainFragment.saveCache(o);
                // failCallback receives null both when the result is null and when no success
                // callback was given.
                if (successCallback != null && o != null) {
                    successCallback.invoke(o);
                }else{
                    if(failCallback != null) {
                        failCallback.invoke(null);
                    }
                }
                LogPrint.debug("");

            }

            @Override
            public void onError(Throwable e) {
                // Errors from either source or from the zip function reach failCallback, which is
                // optional.
                if(failCallback != null) {
                    failCallback.invoke(e);
                }
                LogPrint.debug("");
            }

            @Override
            public void onComplete() {
                LogPrint.debug("");
            }
        });

    }

    /**
     * Refreshes the category sort and, on success, broadcasts ACTION_DISK_SORT_NAME locally;
     * failures are ignored because no fail callback is given.
     */
    public static void updateCategorySort(){
        getCategorySort(new Method.Action1<ArrayList<DiskSortNameModel.SortModel>>() {
            @Override
            public void invoke(ArrayList<DiskSortNameModel.SortModel> p) {
                Intent intent = new Intent(CommonStatic.ACTION_DISK_SORT_NAME);
                BaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }, null);
        // Started right after the category request, not after it finishes, so the two refreshes
        // run independently.
        updatePersonalPermissions();
    }

    /**
     * Fetches personal permissions and stores two models built from the same JSON in the
     * fragments' caches, all on io threads.
     */
    public static void updatePersonalPermissions(){
        // Both subscription and delivery use io, so the cache writes never run on the main thread.
        DiskService.getPersonalPermissionsObservable()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The personal-permissions model is built from the whole response and
                        // cached for the personal file list.
                        ClientPersonalPermissionsModel personalPermissionsModel =
                                ClientPersonalPermissionsModel.initWithJsonObject(jsonObject);
                        Disk2MyselfFileListFragment.savePersonalPermissionsModelCache(personalPermissionsModel);

                        // The menu-share model is built from the same JSON and cached for the
                        // shared-files screen.
                        ClientMenuShareModel clientMenuShareModel =
                                ClientMenuShareModel.initWithJsonObject(jsonObject);
                        Disk2SharedMainFragment.saveClientMenuShareModelCache(clientMenuShareModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the previous cached values stay in place.
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
