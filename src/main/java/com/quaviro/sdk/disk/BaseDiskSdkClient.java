package com.quaviro.sdk.disk;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.DiskSdkService;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskPreviewModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.DiskTeamModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.PublicListClassModel;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * The cloud disk's client: listing, search, folder operations, the trash, shares, uploads (through
 * {@link PutFileImplV1} or {@link PutFileImplV2}) and downloads, all against DISK_URL. Every call
 * blocks, so it runs off the main thread; a failed call throws with the server's message. The
 * subclass supplies the HTTP client, the request headers, the user and the temp folder.
 */
public abstract class BaseDiskSdkClient {
    /** The listeners of each running upload, by the upload's key; an entry exists while it runs. */
    public static final HashMap<String, ProgressListenerList> uploadProgressMap = new HashMap<>();

    public abstract String getLoginUserId();

    public abstract OkHttpClient getHttpClient() throws Exception;

    public abstract Request.Builder createRequestBuilder();

    public abstract IDiskSdkService _getDiskSdkService();

    public abstract String getTempDirectory();

    public DiskSdkService getDiskSdkService() {
        return new DiskSdkService(this);
    }

    /** Joins a base URL and a path with one slash, e.g. ("http://h/disk/", "/openapi/x") gives "http://h/disk/openapi/x". */
    public static String packDiskUrl(String baseUrl, String path) {
        String base = baseUrl == null ? "" : baseUrl;
        while (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        while (path.startsWith("/"))
            path = path.substring(1);
        return base + "/" + path;
    }

    /**
     * The body of a successful response; otherwise throws with the server's message (the JSON
     * body's "message" or "error_description", else the status and the body).
     */
    public static String checkResponse(Response response) throws Exception {
        String text = response.body() == null ? "" : response.body().string();
        if (response.isSuccessful())
            return text;
        String message = null;
        try {
            JSONObject error = new JSONObject(text);
            message = error.optString("message", error.optString("error_description", null));
        } catch (Exception notJson) {
            // the status and the text say it
        }
        throw new CustomException(TextUtils.isEmpty(message) ? response.code() + " - " + text : message);
    }

    /** A JSON string's text, or a quoted header value's: the surrounding double quotes removed. */
    public static String formatStringResult(String result) {
        if (result == null)
            return null;
        String text = result.trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
            text = text.substring(1, text.length() - 1);
        return text;
    }

    // ---- requests ----

    /** GET openapi/path with the given name, value pairs (null values left out); the body. */
    protected String get(String path, Object... query) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(packDiskUrl(ATCompileUtil.DISK_URL, "openapi/" + path)).newBuilder();
        for (int i = 0; i + 1 < query.length; i += 2)
            if (query[i + 1] != null)
                url.addQueryParameter((String) query[i], String.valueOf(query[i + 1]));
        Request.Builder builder = createRequestBuilder();
        builder.url(url.build());
        return checkResponse(getHttpClient().newCall(builder.build()).execute());
    }

    /** POST openapi/path with the given name, value pairs as a form (null values left out); the body. */
    protected String post(String path, Object... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < form.length; i += 2)
            if (form[i + 1] != null)
                body.add((String) form[i], String.valueOf(form[i + 1]));
        Request.Builder builder = createRequestBuilder();
        builder.url(packDiskUrl(ATCompileUtil.DISK_URL, "openapi/" + path)).post(body.build());
        return checkResponse(getHttpClient().newCall(builder.build()).execute());
    }

    /** A row of the disk: its fields, then its rights from "permissions", then its subtree. */
    protected DiskModel toDiskModel(JSONObject row) throws Exception {
        DiskModel model = new DiskModel();
        ModelHelper.fill(model, row);
        JSONObject permissions = row.optJSONObject("permissions");
        if (permissions != null)
            ModelHelper.fill(model, permissions);
        JSONArray children = row.optJSONArray("children");
        if (children != null)
            model.setChildren(toDiskModels(children.toString()));
        return model;
    }

    protected List<DiskModel> toDiskModels(String json) throws Exception {
        JSONArray rows = new JSONArray(json);
        List<DiskModel> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++)
            list.add(toDiskModel(rows.getJSONObject(i)));
        return list;
    }

    protected List<DiskShareModel> toShareModels(String json) {
        return GsonFactory.getGson().fromJson(json, new TypeToken<List<DiskShareModel>>() {
        }.getType());
    }

    protected static String idArray(DiskModel[] models) {
        JSONArray ids = new JSONArray();
        for (DiskModel model : models)
            ids.put(model.getId());
        return ids.toString();
    }

    protected static void broadcast(String action, java.io.Serializable model) {
        Intent intent = new Intent(action);
        if (model != null)
            intent.putExtra("model", model);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
    }

    // ---- the spaces ----

    /** The disk rights of the user: one key for each granted right. */
    public JSONObject getUserPermissions() throws Exception {
        return new JSONObject(get("v1/user/permissions"));
    }

    /** The names and switches of the disk's spaces. */
    public DiskSortNameModel getSortName2() throws Exception {
        return GsonFactory.getGson().fromJson(get("v1/sort/names"), DiskSortNameModel.class);
    }

    /** The classes of the enterprise's public space. */
    public List<PublicListClassModel> getPublicListClass() throws Exception {
        return GsonFactory.getGson().fromJson(get("v1/public/classes"), new TypeToken<List<PublicListClassModel>>() {
        }.getType());
    }

    /** The teams the user is a member of. */
    public List<DiskTeamModel> getTeamList() throws Exception {
        return GsonFactory.getGson().fromJson(get("v1/team/list"), new TypeToken<List<DiskTeamModel>>() {
        }.getType());
    }

    /** The organisations whose spaces the user may open, with the user's rights in each. */
    public JSONArray getOrgLisg() throws Exception {
        return new JSONArray(get("v1/org/list"));
    }

    public List<DiskModel> getMyAttentionList(int offset, int limit, String userId, String order) throws Exception {
        return toDiskModels(get("v1/attention/list", "offset", offset, "limit", limit, "userId", userId, "order", order));
    }

    // ---- files and folders ----

    /**
     * One page of a folder: the folder is an entry's id, a team's id or a space's path ("/Private",
     * "/Org/&lt;orgId&gt;", "/Public", "/Open"); filter and orders are JSON as the lists build them.
     */
    public List<DiskModel> getFileList(String directoryId, String filter, String orders, int offset, int limit) throws Exception {
        return toDiskModels(get("v1/file/list", "id", directoryId, "filter", filter, "orders", orders, "offset", offset, "limit", limit));
    }

    /** An entry, with its whole subtree in getChildren() when withChildren is set. */
    public DiskModel getFileInfo(String id, boolean withChildren) throws Exception {
        return toDiskModel(new JSONObject(get("v1/file/info", "id", id, "children", withChildren)));
    }

    /** Files and folders whose name holds the key, in every space the user may see. */
    public List<DiskModel> searchFile(String key, int offset, int limit) throws Exception {
        return toDiskModels(get("v1/file/search", "keyword", key, "offset", offset, "limit", limit));
    }

    /** The first free folder name in the parent like the given one, e.g. "New folder (1)". */
    public String checkDirName(String parentId, String name, String classId) throws Exception {
        return formatStringResult(get("v1/file/checkDirName", "parentId", parentId, "name", name, "classId", classId));
    }

    /** Makes a folder in the parent given by id, or else by path; ondup "rename" picks a free name. */
    public DiskModel mkdirs(String parentPath, String parentId, String name, String ondup, String classId) throws Exception {
        if (TextUtils.isEmpty(name))
            throw new CustomException("folder name empty!");
        String json = post("v1/file/mkdirs", "path", parentPath, "parentId", TextUtils.isEmpty(parentId) ? null : parentId,
                "name", name, "ondup", ondup, "classId", classId);
        return toDiskModel(new JSONObject(json));
    }

    /**
     * Moves an entry (from: its type letter and id, e.g. "F12") into the folder "to" (an id or a
     * path), or renames it when "to" is "../newName".
     */
    public DiskModel move(String from, String to, String ondup) throws Exception {
        DiskModel model = toDiskModel(new JSONObject(post("v1/file/move", "from", from, "to", to, "ondup", ondup)));
        broadcast("DISK_SDK_FILE_MOVE_ACTION", null);
        return model;
    }

    /** Copies an entry (as in move) into the folder "to"; the copy takes a free name there. */
    public DiskModel copy(String from, String to, String ondup) throws Exception {
        DiskModel model = toDiskModel(new JSONObject(post("v1/file/copy", "from", from, "to", to, "ondup", ondup)));
        broadcast("DISK_SDK_FILE_MOVE_ACTION", null);
        return model;
    }

    /** Moves the entry to its space's trash. */
    public void deleteFile(DiskModel diskModel) throws Exception {
        post("v1/file/delete", "id", diskModel.getId());
    }

    // ---- trash ----

    public List<DiskModel> getListTrash(String directory, String classId, int offset, int limit) throws Exception {
        return toDiskModels(get("v1/trash/list", "directory", directory, "classId", classId, "offset", offset, "limit", limit));
    }

    public void restoreTrash(DiskModel[] models) throws Exception {
        post("v1/trash/restore", "ids", idArray(models));
    }

    public void deleteTrash(DiskModel[] models) throws Exception {
        post("v1/trash/delete", "ids", idArray(models));
    }

    /** Empties the trash of the space the directory belongs to. */
    public void clearTrash(String directory) throws Exception {
        post("v1/trash/clear", "directory", directory);
    }

    // ---- shares ----

    /** Shares the entry with the users (ids), or with whoever has the link when there are none. */
    public DiskShareModel createShareCore(DiskModel diskModel, List<String> shareTo, String password) throws Exception {
        String users = shareTo == null || shareTo.isEmpty() ? null : new JSONArray(shareTo).toString();
        String json = post("v1/share/create", "id", diskModel.getId(), "shareTo", users, "password", TextUtils.isEmpty(password) ? null : password);
        return GsonFactory.getGson().fromJson(json, DiskShareModel.class);
    }

    /** As createShareCore; the share's link. */
    public String createShare(DiskModel diskModel, List<String> shareTo, String password) throws Exception {
        return createShareCore(diskModel, shareTo, password).getLink();
    }

    public String createShare(DiskModel diskModel, List<String> shareTo) throws Exception {
        return createShare(diskModel, shareTo, null);
    }

    /** A share of the entry to send in a chat message. */
    public List<DiskShareModel> sendFile(DiskModel diskModel, List<String> sendTo) throws Exception {
        return toShareModels(post("v1/share/send", "id", diskModel.getId()));
    }

    public List<DiskShareModel> getShareByMeList(int offset, int limit) throws Exception {
        return toShareModels(get("v1/share/byMe", "offset", offset, "limit", limit));
    }

    public List<DiskShareModel> getShareToMeList(int offset, int limit) throws Exception {
        return toShareModels(get("v1/share/toMe", "offset", offset, "limit", limit));
    }

    /** The shared entry itself (no directory), or the contents of a folder inside the share. */
    public List<DiskModel> getShareFileList(DiskShareModel shareModel, String directoryId) throws Exception {
        return toDiskModels(get("v1/share/files", "shareId", shareModel.getShareId(), "password", shareModel.getPassword(), "dir", directoryId));
    }

    /** type "by" cancels my share; "to" removes a share made to me from my list. */
    public void deleteShare(DiskShareModel shareModel, String type) throws Exception {
        post("v1/share/delete", "shareId", shareModel.getShareId(), "type", type);
    }

    /** Clears my shares (by) and/or the shares made to me (to), whichever is given. */
    public void clearShare(String to, String by) throws Exception {
        post("v1/share/clear", "to", to, "by", by);
    }

    /** Copies what a share holds into one of my folders. */
    public void saveas(String shareId, String password, String directoryId, String userId) throws Exception {
        post("v1/share/saveas", "shareId", shareId, "password", password, "dir", directoryId, "userId", userId);
    }

    // ---- uploads ----

    protected IPutFile createPutFile() throws Exception {
        S3ConfigModel s3ConfigModel = GsonFactory.getGson().fromJson(get("v1/s3/config"), S3ConfigModel.class);
        // A direct connection signs each block for the S3 store; otherwise the server hands out
        // signed part URLs and merges the parts.
        return s3ConfigModel.isDirectConnection() ? new PutFileImplV1(this, s3ConfigModel) : new PutFileImplV2(this, s3ConfigModel);
    }

    /**
     * Uploads the model's local file to its target folder and returns the new entry's id. While it
     * runs, the listeners are in uploadProgressMap under the model's key; a second call for the
     * same key only adds its listener. The model's state is saved as it ends (90 done, 80 failed),
     * and a finished upload is broadcast.
     */
    public String upload(UploadDiskModel model, ProgressListener progressListener) throws Throwable {
        ProgressListenerList listenerList;
        synchronized (uploadProgressMap) {
            listenerList = uploadProgressMap.get(model.getKey());
            if (listenerList != null) {
                if (progressListener != null)
                    listenerList.add(progressListener);
                return null;
            }
            listenerList = new ProgressListenerList();
            if (progressListener != null)
                listenerList.add(progressListener);
            uploadProgressMap.put(model.getKey(), listenerList);
        }
        try {
            model.setState(UploadDiskModel.STATE_NORMAL);
            model.save();
            String id = createPutFile().upload(model, listenerList);
            model.setRefDiskId(id);
            model.setState(UploadDiskModel.STATE_FINISHED);
            model.setStateMessage(null);
            model.setFinishDate(new Date());
            model.save();
            synchronized (uploadProgressMap) {
                uploadProgressMap.remove(model.getKey());
            }
            broadcast("DISK_SDK_UPLOAD_SUCCESS_ACTION", model);
            for (ProgressListener listener : listenerList) {
                listener.onSuccess();
                listener.onComplete();
            }
            return id;
        } catch (Throwable e) {
            synchronized (uploadProgressMap) {
                uploadProgressMap.remove(model.getKey());
            }
            if (e instanceof CancelException || listenerList.isCancel()) {
                for (ProgressListener listener : listenerList) {
                    listener.onCancel();
                    listener.onComplete();
                }
                return null;
            }
            model.setState(UploadDiskModel.STATE_ERROR);
            model.setStateMessage(e.getMessage());
            model.save();
            for (ProgressListener listener : listenerList) {
                listener.onFail(e);
                listener.onComplete();
            }
            throw e;
        }
    }

    public void cancelUpload(UploadDiskModel model) {
        ProgressListenerList listenerList = uploadProgressMap.get(model.getKey());
        if (listenerList != null)
            listenerList.cancel();
    }

    public void putUploadProgress(UploadDiskModel model, ProgressListener progressListener) {
        ProgressListenerList listenerList = uploadProgressMap.get(model.getKey());
        if (listenerList != null && progressListener != null && !listenerList.contains(progressListener))
            listenerList.add(progressListener);
    }

    public void removeUploadProgress(UploadDiskModel model, ProgressListener progressListener) {
        ProgressListenerList listenerList = uploadProgressMap.get(model.getKey());
        if (listenerList != null)
            listenerList.remove(progressListener);
    }

    // ---- downloads ----

    /** A signed address of the entry's bytes, through the share when there is one. */
    protected String getDownloadUrl(DownloadDiskModel model, DiskShareModel shareModel) throws Exception {
        if (shareModel != null)
            return formatStringResult(get("v1/share/download", "shareId", shareModel.getShareId(), "password", shareModel.getPassword(), "id", model.getId()));
        return RxHelper.getNextFirstResult(getDiskSdkService()._getDownloadUrl(model.getId())).getAsString();
    }

    /**
     * Downloads the model's file to its local path, resuming from the temp file; the model's state
     * is saved as it ends (90 done, 80 failed). A download already running for the model is joined.
     */
    public void downloadFile(final DownloadDiskModel model, final DiskShareModel shareModel, Observer<ProgressInfo> subscriber) throws Exception {
        FileDownloader downloader = FileDownloader.downloadManager.get(model.getDownloadKey());
        if (downloader == null) {
            downloader = new FileDownloader(model.getDownloadKey(), model.getFile(), model.getTmpFile()) {
                @Override
                protected OkHttpClient getHttpClientBuilder() throws Exception {
                    return getHttpClient();
                }

                @Override
                protected Request.Builder createRequestBuilder() throws Exception {
                    return BaseDiskSdkClient.this.createRequestBuilder().url(getDownloadUrl(model, shareModel));
                }

                @Override
                protected void downloadStart() {
                    model.setState(DownloadDiskModel.STATE_NORMAL);
                    model.save();
                    broadcast("DISK_SDK_DOWNLOAD_START_ACTION", model);
                }

                @Override
                protected void downloadSuccess() {
                    model.setState(DownloadDiskModel.STATE_FINISHED);
                    model.setFinishDate(new Date());
                    model.setDownloadErrorMsg(null);
                    model.save();
                    broadcast("DISK_SDK_DOWNLOAD_COMPLETE_ACTION", model);
                }

                @Override
                protected void downloadFail(String msg) {
                    model.setState(DownloadDiskModel.STATE_ERROR);
                    model.setDownloadErrorMsg(msg);
                    model.save();
                    broadcast("DISK_SDK_DOWNLOAD_COMPLETE_ACTION", model);
                }
            };
        }
        Observable<ProgressInfo> progress = downloader.download();
        if (subscriber != null)
            progress.subscribe(subscriber);
    }

    public void downloadFile(DownloadDiskModel model, Observer<ProgressInfo> subscriber) throws Exception {
        downloadFile(model, null, subscriber);
    }

    public void downloadShareFile(DownloadDiskModel model, DiskShareModel shareModel, Observer<ProgressInfo> subscriber) throws Exception {
        downloadFile(model, shareModel, subscriber);
    }

    public void cancelDownload(DownloadDiskModel model) {
        FileDownloader downloader = FileDownloader.downloadManager.get(model.getDownloadKey());
        if (downloader != null)
            downloader.cancel();
    }

    public boolean isDownloading(DownloadDiskModel model) {
        return FileDownloader.downloadManager.containsKey(model.getDownloadKey());
    }

    /** Adds a subscriber to the model's running download, if there is one. */
    public void putDownloadProgress(DownloadDiskModel model, Observer<ProgressInfo> subscriber) {
        FileDownloader downloader = FileDownloader.downloadManager.get(model.getDownloadKey());
        if (downloader != null)
            downloader.getDownloadSubject().subscribe(subscriber);
    }

    /**
     * Fetches the server's preview of the entry (its bytes when the type can be shown) into the
     * folder, and records it in DiskPreviewModel: the local path, the entry's version and the kind
     * (pdf, image, gif, html or text, from the content type); a type that can't be previewed is
     * recorded as such with the server's message.
     */
    public void downloadPreview(String directory, String shareLink, final DiskShareModel shareModel, final DiskModel diskModel,
                                Observer<ProgressInfo> subscriber) throws Exception {
        DiskPreviewModel found = DiskPreviewModel.getById(diskModel.getId());
        final DiskPreviewModel preview = found != null ? found : new DiskPreviewModel();
        preview.setId(diskModel.getId());
        preview.setVersion(diskModel.getVersion());
        preview.setPreviewAble(true);
        preview.setPreviewStatus(null);
        preview.setPreviewLocalPath(new File(directory, diskModel.getId() + "_" + diskModel.getVersion()).getAbsolutePath());
        preview.save();
        FileDownloader downloader = new FileDownloader(preview.getPreviewDownloadKey(), preview.getPreviewFile(), new File(preview.getPreviewLocalPath() + ".tmp")) {
            @Override
            protected OkHttpClient getHttpClientBuilder() throws Exception {
                return getHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() {
                HttpUrl.Builder url = HttpUrl.parse(packDiskUrl(ATCompileUtil.DISK_URL, "openapi/v1/file/preview")).newBuilder()
                        .addQueryParameter("id", diskModel.getId());
                if (shareModel != null) {
                    url.addQueryParameter("shareId", shareModel.getShareId());
                    if (shareModel.getPassword() != null)
                        url.addQueryParameter("password", shareModel.getPassword());
                }
                return BaseDiskSdkClient.this.createRequestBuilder().url(url.build());
            }

            @Override
            protected Response doRequest(OkHttpClient httpClient, Request.Builder requestBuilder, ObservableEmitter<? super ProgressInfo> emitter) throws Exception {
                Response response = super.doRequest(httpClient, requestBuilder, emitter);
                MediaType type = response.body().contentType();
                String kind = type == null ? null
                        : "pdf".equals(type.subtype()) ? "pdf"
                        : "image".equals(type.type()) ? ("gif".equals(type.subtype()) ? "gif" : "image")
                        : "html".equals(type.subtype()) ? "html"
                        : "text".equals(type.type()) ? "text" : null;
                if (kind == null) {
                    response.close();
                    throw new CustomException("this type of file cannot be previewed");
                }
                preview.setPreviewType(kind);
                preview.save();
                return response;
            }

            @Override
            protected void downloadFail(String msg) {
                preview.setPreviewAble(false);
                preview.setPreviewStatus(msg);
                preview.save();
            }
        };
        Observable<ProgressInfo> progress = downloader.download();
        if (subscriber != null)
            progress.subscribe(subscriber);
    }
}
