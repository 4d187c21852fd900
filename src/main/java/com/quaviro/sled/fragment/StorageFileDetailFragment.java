/*
 * Shows the details of one stored file and tries to preview it in a web view. If the preview
 * fails, it falls back to downloading the file to a local path. initParams reads the launch extras
 * and derives saveFile, the download target and downloadKey. setViews then fills the header and
 * calls tryPreview, which runs on an IO thread and reports on the main thread. The open, download,
 * save and share actions all branch on whether saveFile exists and whether
 * FileDownloader.downloadManager holds a task under downloadKey. One shared progressListener moves
 * the progress bar, decrypts encrypted downloads into saveFile, and redraws the download area when
 * the download completes.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.FileDeletedException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.FileStorageSetup;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.GSaveFileInfoModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwipeRefreshWebView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * View references are bound in initViews and file state in initParams, which runs from
 * onViewCreated; the click handlers read saveFile and downloadKey, so both must have run before
 * the user can interact.
 */
public class StorageFileDetailFragment extends CMBaseFragment {
    final static public int DELETE_SUCCESS = 99;
    /**
     * Set true only after preview has loaded a URL into a web view; downloadFile uses it to decide
     * whether the percentage text is shown while downloading.
     */
    protected boolean isPreviewing = false;

    protected String name;
    protected String fileId;
    /**
     * Byte size from the launch intent, 0 when the extra is absent; setViews and setDownloadLayout
     * treat a value of 0 or less as unknown.
     */
    protected long size;
    /**
     * Display text used for the size only when size is not positive.
     */
    protected String sizeString;
    protected FileUnityUtil fileUnityUtil;
    /**
     * Last preview failure, cleared at the start of tryPreview; setViews2 formats it into the
     * status text, or shows the plain message when it is null.
     */
    protected Throwable prevError;
    /**
     * Lookup key into FileDownloader.downloadManager derived from saveFile's path, so a task
     * started for the same file is found again after the page is reopened.
     */
    protected String downloadKey;
    /**
     * Taken from fileUnityUtil; when true the download is written to a ".enc" file and decrypted
     * into saveFile on success.
     */
    protected boolean isEncryptedFile;

    protected View backView;
    protected View loadingView;
    protected View bodyLayout;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView sizeView;
    protected TextView previewStatusView;
    protected View downloadLayout;
    protected View progressView;
    protected TextView downloadTextView;
    protected ViewGroup containerLayout;
    protected TextView previewProgressTextView;
    protected TextView downloadProgressTextView;
    protected View optionBarLayout;
    protected View splitLineView;
    protected View downloadOptionView;
    protected ImageView downloadOptionImageView;
    protected TextView downloadOptionTextView;
    protected View saveFileOptionView;
    protected ImageView saveFileOptionImageView;
    protected View shareOptionView;
    protected ImageView shareOptionImageView;

    /**
     * Content currently placed in containerLayout, or null; back handling checks whether it is a
     * SwipeRefreshWebView.
     */
    protected View previewView;
    /**
     * Final local copy; its existence is what every action here tests to decide between
     * "downloaded" and "not yet downloaded".
     */
    protected File saveFile;
    /**
     * saveFile's path plus ".tmp"; only its presence and length are read here, to show progress of
     * an unfinished download.
     */
    protected File downloadTmpSaveFile;
    /**
     * Where the storage client writes: saveFile itself, or saveFile's path plus ".enc" for an
     * encrypted file.
     */
    protected File downloadSaveFile;
    protected ProgressListener progressListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the page rotate with the device; landscape is the orientation in which
        // createScrollListener hides and shows the bars.
        getActivity2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.storage_file_detail_fragment, null);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Leaving landscape brings back the head bar, and the option bar only if some option is
        // visible, because swipes in landscape may have hidden both.
        if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
            headBarLayout.setVisibility(View.VISIBLE);
            if(hasOperations()){
                optionBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        bodyLayout = findViewById(R.id.body_layout);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        sizeView = (TextView) findViewById(R.id.size_view);
        previewStatusView = (TextView) findViewById(R.id.preview_status_view);
        downloadLayout = findViewById(R.id.download_layout);
        progressView = findViewById(R.id.progress_view);
        downloadTextView = (TextView) findViewById(R.id.download_text_view);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
        previewProgressTextView = (TextView) findViewById(R.id.preview_progress_text_view);
        downloadProgressTextView = (TextView) findViewById(R.id.download_progress_text_view);
        optionBarLayout = findViewById(R.id.option_bar_layout);
        splitLineView = findViewById(R.id.split_line_view);
        downloadOptionView = findViewById(R.id.download_option_view);
        downloadOptionImageView = (ImageView) findViewById(R.id.download_option_image_view);
        downloadOptionTextView = (TextView) findViewById(R.id.download_option_text_view);
        saveFileOptionView = findViewById(R.id.savefile_option_view);
        saveFileOptionImageView = (ImageView) findViewById(R.id.savefile_option_image_view);
        shareOptionView = findViewById(R.id.share_option_view);
        shareOptionImageView = (ImageView) findViewById(R.id.share_option_image_view);

        theme.setBackgroundColor(headBarLayout, ATCompileUtil.ATColor.COMMON_BG);

        if(!ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {//不允许保存文件，只显示预览
            downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The option-bar download button opens the local file if present; with a task already
        // running it only toasts that the task exists, unlike downloadLayout, which pauses it.
        downloadOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (saveFile.exists()) {
                        FileUtil.openFile(getActivity(), saveFile.getAbsolutePath());
                    } else {
                        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
                        if (fileDownloader != null) {
                            BaseApplication.Instance.postToast(R.string.file_have_add_task, Toast.LENGTH_SHORT);
                        } else {
                            downloadFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // downloadLayout works as a three-way toggle: open the saved file, pause a running task,
        // or start or resume the download. The worker in downloadFile also clicks it after a
        // finished download, which takes the open branch.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (saveFile.exists()) {
                        FileUtil.openFile(getActivity(), saveFile.getAbsolutePath());
                    } else {
                        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
                        if (fileDownloader != null) { // 当下载任务在下载时，转为暂停
                            fileDownloader.cancel();
                            downloadTextView.setText(getString2(R.string.continue_download));
                        } else {
                            downloadFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Labels and actions are built in two parallel lists so the index picked in the action
        // sheet selects the matching action; the disk entry is added only when DISK_ENABLED, so
        // "save to local" sits at index 0 or 1.
        saveFileOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<String> menuList = new ArrayList<>();
                final List<Method.Action> actionList = new ArrayList<>();
                if (ATCompileUtil.DISK_ENABLED) {
                    String savDisk = UITools.getLocaleTextResource(R.string.save_to);
                    savDisk += UITools.getLocaleTextResource(R.string.disk_text);
                    menuList.add(savDisk);
                    actionList.add(new Method.Action() {
                        @Override
                        public void invoke() {
                            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(fileId);
                            // For UNKNOWN or STORE scheme ids the copy is made on the server from
                            // fileId, with no local file needed; any other scheme requires
                            // saveFile to exist first.
                            boolean isShareToDropboxSupport = scheme == ImageDownloader.Scheme.UNKNOWN || scheme == ImageDownloader.Scheme.STORE;
                            if (isShareToDropboxSupport || saveFile.exists()) {
                                final BaseActivity activity = getBaseActivity();
                                // The directory picker answers with "fullPath" and "uploadAble"
                                // extras, read in the result callback below.
                                Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(getActivity());
                                activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                                    @Override
                                    public void run(Integer requestCode, Integer resultCode, final Intent data) {
                                        if(resultCode == Activity.RESULT_OK){
                                            final String dir = data.getStringExtra("fullPath");
                                            boolean uploadAble = data.getBooleanExtra("uploadAble", false);

                                            // Without upload permission the flow stops here,
                                            // before any dialog is shown.
                                            if(uploadAble == false){
                                                Toast.makeText(getActivity(), R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                                            // The dialog cannot be dismissed by the user; it stays
                                            // until the worker below reports success or error.
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            // The upload runs on a new thread;
                                            // progressDialog.success and progressDialog.error are
                                            // called from that thread.
                                            new Thread(){
                                                @Override
                                                public void run() {
                                                    super.run();
                                                    try {
                                                        if (isShareToDropboxSupport) {
                                                            // The target path is dir plus "/" plus name, so dir
                                                            // "/docs" and name "a.pdf" give "/docs/a.pdf".
                                                            FileStorageClient.getInstance().shareToNewDisk(fileId, dir + "/" + name);
                                                        } else {
                                                            // Reuses a stored upload record for the same local
                                                            // path and target directory if one exists, otherwise
                                                            // creates one; name and size are refreshed in both
                                                            // cases before it is saved and uploaded.
                                                            UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(saveFile.getAbsolutePath(), dir);
                                                            if (uploadDiskModel == null) {
                                                                uploadDiskModel = new UploadDiskModel();
                                                                uploadDiskModel.setLocalPath(saveFile.getAbsolutePath());
                                                                uploadDiskModel.setLastModified(saveFile.lastModified());
                                                                uploadDiskModel.setTargetDir(dir);
                                                            }
                                                            uploadDiskModel.setName(name);
                                                            uploadDiskModel.setSize(saveFile.length());
                                                            uploadDiskModel.save();

                                                            DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                                                        }
                                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                        progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                                    }
                                                }
                                            }.start();

                                        }
                                    }
                                });
                            } else {
                                BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }

                // Saving locally only reports the path, because the download itself already writes
                // the file to saveFile.
                menuList.add(UITools.getLocaleTextResource(R.string.save_to_local));
                actionList.add(new Method.Action() {
                    @Override
                    public void invoke() {
                        if (saveFile.exists()) {
                            BaseApplication.Instance.postToast(UITools.getString(R.string.have_saved_to, saveFile.getAbsolutePath()), Toast.LENGTH_SHORT);
                        } else {
                            BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
                        }
                    }
                });

                String[] menuItems = new String[menuList.size()];
                menuItems = menuList.toArray(menuItems);

                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(menuItems, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer index) {
                        // The sheet is hidden before the chosen action runs, so any dialog or
                        // picker opened by the action is not covered by it.
                        actionSheet.hide();
                        actionList.get(index).invoke();
                    }
                });
            }
        });
        shareOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is shared before the download; the stream is saveFile's URI with read
                // permission granted to the receiver, typed by the MIME type FileUtil derives from
                // the path.
                if (saveFile.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(saveFile));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String mineType = FileUtil.getMimeType(saveFile.getAbsolutePath());
                    shareIntent.setType(mineType);
                    startActivity(Intent.createChooser(shareIntent, UITools.getLocaleTextResource(R.string.share_to)));
                } else {
                    BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the fragment stops any running task for downloadKey and changes the button text
        // to continue.
        cancel();
    }

    @Override
    public boolean onBackPressedIntercept() {
        // With a web preview shown, back first steps through its history; when there is none, the
        // page is finished and the call falls through to super.
        if(previewView instanceof SwipeRefreshWebView){
            SwipeRefreshWebView webView = (SwipeRefreshWebView) previewView;
            if(webView.goBack()){
                return true;
            }else{
                finish();
            }
        }
        return super.onBackPressedIntercept();
    }

    /**
     * Pauses rather than forgets: the task under downloadKey is cancelled and the button then
     * offers to continue.
     */
    protected void cancel(){
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
        if (fileDownloader != null) {
            fileDownloader.cancel();
            downloadTextView.setText(getString2(R.string.continue_download));
        }
    }

    /**
     * Returns the last segment after '/'; "share/abc" gives "abc", and "share/abc/" also gives
     * "abc" because String.split drops trailing empty strings.
     */
    private String getShareId(String shareLink) {
        String[] str = shareLink.split("/");
        return str[str.length-1];
    }

    /**
     * Puts the page into a loading state: the title is cleared and the body is hidden with
     * INVISIBLE, so it keeps its space in the layout.
     */
    protected void loadDiskModelFromRemote(){
        headBarTitleView.setText("");
        loadingView.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.INVISIBLE);
    }

    protected void downloadFile() throws Exception{
        // The percentage text is shown only while a preview is visible, since otherwise the
        // progress bar in downloadLayout already shows progress.
        downloadProgressTextView.setVisibility(isPreviewing ? View.VISIBLE : View.INVISIBLE);

        setProgress(0);
        downloadTextView.setText(getString2(R.string.pause_download));
        // Progress and button text are reset on the calling thread, then the fetch runs on a new
        // thread so the UI is not blocked.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Writes to downloadSaveFile, which is the ".enc" file for encrypted content;
                    // progressListener callbacks arrive on the download thread, which is why the
                    // listener moves UI work onto the UI thread.
                    FileStorageClient.getInstance().getFile(fileId, downloadSaveFile.getAbsolutePath(), progressListener);

                    // Once saveFile is present, a click on downloadLayout is posted to the UI
                    // thread, and that click opens the file. An encrypted file that is not yet
                    // decrypted gets no posted click, so no new download is started from here.
                    if(saveFile.exists()) {
                        BaseApplication.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadLayout.performClick();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initParams must run before setViews, because setViews reads name, size and fileId, and
        // the save paths must exist before tryPreview can fall back to a download.
        initParams();
        setViews();
    }

    protected void initParams(){
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fileId");
        name = intent.getStringExtra("name");
        size = intent.getLongExtra("size", 0);
        sizeString = intent.getStringExtra("sizeString");

        // fileUnityUtil is optional; without it isEncryptedFile stays false and the download goes
        // straight to saveFile.
        fileUnityUtil = (FileUnityUtil) intent.getSerializableExtra("fileUnityUtil");
        if(fileUnityUtil != null) {
            fileUnityUtil.setContext(getBaseActivity());
            isEncryptedFile = fileUnityUtil.isEncryptedFile();
        }

        // The local path is derived from fileId and name, and saveFileInfo records it each time
        // the page opens, before any download.
        saveFile = generateSavePath(fileId, name);
        saveFileInfo();

        downloadTmpSaveFile = new File(saveFile.getAbsolutePath() + ".tmp");
        // The key comes from saveFile's path, so every page opened for the same fileId and name
        // maps to the same download task.
        downloadKey = FileStorageClient.getInstance().getDownloadKey(saveFile.getAbsolutePath());

        if(isEncryptedFile) downloadSaveFile = new File(saveFile.getAbsolutePath() + ".enc");
        else downloadSaveFile = saveFile;

        // onPercentProgress and onComplete touch views, so they post to the UI thread; both drop
        // the update once the fragment has no activity.
        progressListener = new PercentProgressListener() {
            @Override
            public void onPercentProgress(int percent) {
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(percent);
                    }
                });
            }

            @Override
            public void onProgress(long transferedBytes, long totalBytes) {
                super.onProgress(transferedBytes, totalBytes);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Decryption reads the ".enc" download and writes saveFile; on failure only a
                // toast is shown.
                if(isEncryptedFile){
                    try {
                        fileUnityUtil.decryptFile(downloadSaveFile.getAbsolutePath(), saveFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e,"文件解密失败"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                super.onFail(e);
                // Errors are formatted through CustomException, with download_fail as the fallback
                // text.
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString(R.string.download_fail)), Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete() {
                // Hides the percentage text and redraws the download area, which switches to the
                // open state once saveFile exists.
                super.onComplete();
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressTextView.setVisibility(View.INVISIBLE);
                        setDownloadLayout();
                    }
                });
            }
        };
    }

    protected void setViews(){
        headBarTitleView.setText(name);
        iconView.setImageResource(FileUtil.getFileLargeIconByName(name));
        nameView.setText(name);
        // Size text falls back in order: a positive size is formatted, else sizeString, else
        // "unknown"; size 0 with sizeString "1.2 MB" shows "1.2 MB".
        if (size > 0) {
            sizeView.setText(FileUtil.getFileSize(size));
        }else if(TextUtils.isEmpty(sizeString)){
            sizeView.setText(R.string.unknown);
        }else {
            sizeView.setText(sizeString);
        }

        // The empty container is shown first so the page is in preview layout while tryPreview
        // fetches the URL.
        showContainerLayout(null);
        tryPreview();
        setOperateBarVisibility();
    }

    /**
     * Fallback when preview is unavailable. It hides the container, shows the reason and redraws
     * the download area. The final click then starts, resumes or pauses the download, or opens the
     * saved file, depending on the current state.
     */
    protected void setViews2(){
        hideContainerLayout();

        if (prevError == null) {
            previewStatusView.setText(getString2(R.string.file_not_preview));
        } else {
            previewStatusView.setText(CustomException.formatMessage(prevError, getString2(R.string.file_not_preview)));
        }

        setDownloadLayout();
        downloadLayout.performClick(); // 直接下载文件
    }

    protected void setDownloadLayout(){
        // Resets to the grey "download" look first, then picks one of three states: partly
        // downloaded, not started, or present locally.
        downloadLayout.setBackgroundColor(0xff808080);
        downloadOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_download_b_selector);
        downloadOptionTextView.setText(R.string.download);

        if (!saveFile.exists()) { //文件不在本地
            if (downloadTmpSaveFile.exists()) { //下载文件未下载完整
                if (size > 0) {
                    // With a 10,000,000-byte file and a 2,500,000-byte ".tmp" file this gives
                    // 25.0, so the bar shows 25%; the guard on size avoids dividing by an unknown
                    // size of 0.
                    double progress = downloadTmpSaveFile.length() * 100.0 / size;
                    setProgress((int) progress);
                }
                FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
                if (fileDownloader != null) { // 重新打开页面后，下载未下载完的文件
                    try {
                        downloadFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadTextView.setText(getString2(R.string.pause_download));
                } else { // 未下载完成的文件，暂停状态
                    downloadTextView.setText(getString2(R.string.continue_download));
                }
            } else { //开始下载文件
                setDownloadText(getString2(R.string.start_download));
            }
        } else { //文件在本地
            // The local file exists, so the area turns blue and the option changes from download
            // to open.
            downloadLayout.setBackgroundColor(0xff4899eb);
            setDownloadText(getString2(R.string.click_open));
            downloadOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_open_b_selector);
            downloadOptionTextView.setText(R.string.open);
        }
    }

    /**
     * Any text set this way also empties the progress bar.
     */
    protected void setDownloadText(String text){
        downloadTextView.setText(text);
        setProgress(0);
    }

    /**
     * The bar width is a share of downloadLayout's measured width: 800 px at progress 25 gives 200
     * px. Before the first layout pass the width is 0, so measure(0, 0) measures it with an
     * UNSPECIFIED spec to get a usable width.
     */
    protected void setProgress(int progress) {
        if(downloadLayout.getMeasuredWidth() == 0){
            downloadLayout.measure(0, 0);
        }
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        lp.width = downloadLayout.getMeasuredWidth() * progress / 100;
        progressView.setLayoutParams(lp);
        downloadProgressTextView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.downloading), progress));
    }

    /**
     * Clears prevError and shows the "loading preview" text, then fetches the preview URL on the
     * io scheduler and handles the answer on the main thread.
     */
    protected void tryPreview(){
        prevError = null;
        previewProgressTextView.setVisibility(View.VISIBLE);
        Observable.defer(new Callable<Observable<String>>() {
            @Override
            public Observable<String> call() throws Exception {
                // defer keeps getPreviewUrl from running until subscription, so the network call
                // happens on the io thread and not on the caller's thread.
                return Observable.just(FileStorageClient.getInstance().getPreviewUrl(fileId));
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String previewUrl) {
                previewProgressTextView.setVisibility(View.INVISIBLE);
                preview(previewUrl);
            }

            @Override
            public void onError(final Throwable e) {
                // A finishing activity gets no error UI, so setViews2 does not touch views of a
                // page that is closing.
                if (getBaseActivity().isFinishing()) return;
                previewProgressTextView.setVisibility(View.INVISIBLE);
                prevError = e;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViews2();
                        if (e.getCause() instanceof FileDeletedException) { // 文件被删除后，禁用下载和保存文件
                            optionBarLayout.setVisibility(View.INVISIBLE);
                            downloadLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                previewProgressTextView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds a SwipeRefreshWebView, puts it in the container and loads the URL. An
     * OutOfMemoryError becomes a "file too large" error for setViews2. Any other failure falls
     * back with prevError unchanged, which tryPreview set to null, so the generic message is
     * shown.
     */
    protected void preview(String previewUrl){
        try{
            SwipeRefreshWebView webView = new SwipeRefreshWebView(getContext());
            showContainerLayout(webView);
            webView.loadUrl(previewUrl);
            isPreviewing = true;
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            prevError = new CustomException(getString2(R.string.file_to_large));
            setViews2();
        }catch (Throwable e){
            e.printStackTrace();
            setViews2();
        }
    }

    /**
     * Records contentView as previewView, even when it is null. A null view leaves the container
     * empty but visible. A non-null view fills the container and gets the swipe listener.
     */
    protected void showContainerLayout(View contentView){
        previewView = contentView;

        splitLineView.setVisibility(View.INVISIBLE);
        if(contentView != null){
            // The preview fills the container in both directions.
            containerLayout.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            contentView.setOnTouchListener(createScrollListener());
        }
        containerLayout.setVisibility(View.VISIBLE);
    }

    protected void hideContainerLayout(){
        // Skipped for a finishing activity; otherwise it restores the header colour, the option
        // icons and the option-bar background that suit the non-preview layout.
        if(getBaseActivity().isFinishing()) return;

        theme.setBackgroundColor(headBarLayout, ATCompileUtil.ATColor.COMMON_BG);
        downloadOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_download_b_selector);
        saveFileOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_save_b_selector);
        optionBarLayout.setBackgroundColor(0xfff7f7f7);

        splitLineView.setVisibility(View.VISIBLE);
        previewProgressTextView.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWithThemes(){

    }

    protected void setOperateBarVisibility(){
        // The three options must be hidden before hasOperations is called on the next line, since
        // it reads their visibility.
        if(!ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {//不允许保存文件
            saveFileOptionView.setVisibility(View.GONE);
            downloadOptionView.setVisibility(View.GONE);
            shareOptionView.setVisibility(View.GONE);
        }

        optionBarLayout.setVisibility(hasOperations() ? View.VISIBLE : View.GONE);
    }

    /**
     * True if any of the three options is VISIBLE; INVISIBLE and GONE both count as absent.
     */
    protected boolean hasOperations(){
        return saveFileOptionView.getVisibility() == View.VISIBLE ||
                downloadOptionView.getVisibility() == View.VISIBLE ||
                shareOptionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the name as base + "(" + generated key name + ")" + extension, so "report.pdf" gives
     * "report(<generated>).pdf". A base longer than 45 characters is cut to 40 plus "...", so a
     * 50-character base becomes 43. An empty fileName leaves only the generated name, with no
     * extension.
     */
    public static File generateSavePath(String downloadUrl, String fileName) {
        String key = FileStorageSetup.generateKey(downloadUrl);
        String rel = AppInit.fileNameGenerator.generate(key);

        if (!TextUtils.isEmpty(fileName)) {
            String extentions = FileUtil.getFileExtentions(fileName);
            if (!TextUtils.isEmpty(extentions)) extentions = "." + extentions;

            String fname = FileUtil.getNameWithoutExt(fileName);
            final int maxNameLength = 45;
            if (fname.length() > maxNameLength) fname = fname.substring(0, maxNameLength - 5) + "...";
            rel = fname + "(" + rel + ")" + extentions;
        }

        return new File(DirectoryUtil.getUserFileDirectory() + "/" + rel);
    }

    /**
     * Stores the local path, display name and size in a GSaveFileInfoModel; initParams calls this
     * on every open, before the file exists.
     */
    protected void saveFileInfo() {
        GSaveFileInfoModel model = new GSaveFileInfoModel();
        model.setLocalPath(saveFile.getAbsolutePath());
        model.setFileName(name);
        model.setSize(size);
        model.save();
    }

    /**
     * Each call returns a listener with its own counters. Orientation and hasOperations are
     * captured at ACTION_DOWN and used for the rest of the gesture. Vertical movement only takes
     * effect in landscape. Returning false leaves the touch to the web view, so it still scrolls.
     */
    protected View.OnTouchListener createScrollListener(){
        return new View.OnTouchListener() {
            int distance = UnitConverter.dip2px(10);
            float lastY = 0;
            float downCount = 0;
            float upCount = 0;
            int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            boolean hasOperations = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getRawY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Configuration configuration = getActivity2().getResources().getConfiguration();
                        screenOrientation = configuration.orientation;
                        hasOperations = hasOperations();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Movement in one direction accumulates and a reversal resets the
                            // opposite counter. With distance 30 px, steady downward steps of 12
                            // px show the bars on the third step, at 36 px.
                            float diff = y - lastY;
                            if (diff > 0) {
                                downCount += diff;
                                upCount = 0;
                            } else if (diff < 0) {
                                upCount -= diff;
                                downCount = 0;
                            }
                            if (downCount > distance && headBarLayout.getVisibility() == View.GONE) {
                                headBarLayout.setVisibility(View.VISIBLE);
                                if (hasOperations) {
                                    optionBarLayout.setVisibility(View.VISIBLE);
                                }
                                // Both counters are cleared after a toggle, so the next toggle
                                // needs another full distance of movement in one direction.
                                downCount = upCount = 0;
                            } else if (upCount > distance && headBarLayout.getVisibility() == View.VISIBLE) {
                                headBarLayout.setVisibility(View.GONE);
                                if (hasOperations) {
                                    optionBarLayout.setVisibility(View.GONE);
                                }
                                downCount = upCount = 0;
                            }
                        }
                        break;
                }
                // lastY is updated for every action, including ACTION_DOWN, so the first move is
                // measured from the touch-down point.
                lastY = y;
                return false;
            }
        };
    }
}
