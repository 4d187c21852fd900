/*
 * Shows the detail screen for one disk file: it resolves the file model from intent extras or a
 * remote fetch, redirects directories to a directory screen, fills in the name, icon and size, and
 * tries an inline preview. Preview types are pdf, image, gif, html, text or a web page.
 * onViewCreated chooses between setViews and loadDiskModelFromRemote. setViews either starts
 * tryPreview or calls setViews2 directly. setViews2 is the shared repaint path, used after a
 * preview fails, a download finishes or errors, or no preview applies. Download progress reaches
 * the progress bar through one replaceable observer field, and in landscape a touch listener on
 * the preview hides or shows the head and option bars.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.ATCompileUtil.ATColor;
import com.quaviro.sled.atcompile.ATCompileUtil.ATGlobal;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.BGWebViewClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskPreviewModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.photoview.PhotoView;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.text.CharsetDetector;
import com.quaviro.sled.text.TextLoader;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.PDFView;
import com.quaviro.sled.view.ProgressDialog;
import com.felipecsl.gifimageview.library.GifImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fragment state is shared through protected fields. diskModel is the file being shown, and
 * downloadDiskModel is its local download record. isPreviewing tells the open button whether an
 * inline preview succeeded.
 */
public class Disk2DetailFragment extends CMBaseFragment {

    /**
     * Result code handed to setResult after a successful delete, so the caller can tell that the
     * file is gone.
     */
    public static final int DELETE_SUCCESS = 99;

    /**
     * Filled from the intent or a remote load. setViews2 replaces it with the local download
     * record for the same id, after copying two share flags onto that record.
     */
    protected DiskModel diskModel;
    protected View loadingView;
    protected View bodyLayout;
    protected View backView;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView sizeView;
    protected TextView previewStatusView;
    protected View downloadLayout;
    protected View progressView;
    protected TextView downloadTextView;
    protected ViewGroup containerLayout;
    protected TextView previewProgressTextView;
    protected View optionBarLayout;
    /**
     * Set to true only at the end of a preview() call that built its view without throwing.
     */
    protected boolean isPreviewing = false;
    protected View splitLineView;

    protected View downloadOptionView;
    protected ImageView downloadOptionImageView;
    protected TextView downloadOptionTextView;

    protected View shareOptionView;
    protected ImageView shareOptionImageView;
    protected TextView shareOptionTextView;

    protected View deleteOptionView;
    protected ImageView deleteOptionImageView;
    protected TextView deleteOptionTextView;

    protected View openOptionView;
    protected ImageView openOptionImageView;
    protected TextView openOptionTextView;

    protected View saveFileOptionView;
    protected ImageView saveFileOptionImageView;

    /**
     * Reassigned by setViews2, the open handler and the download-bar handler, so it always holds
     * whichever record was looked up last.
     */
    protected DownloadDiskModel downloadDiskModel;
    protected boolean openEnabled = false;

    /**
     * Identity and entry options read from intent extras in onViewCreated. shareLink and
     * shareModel steer loading toward the share-file listing.
     */
    protected String diskId;
    protected String shareLink;
    protected DiskShareModel shareModel;
    protected boolean isShowSaveBtn;
    protected String sizeString;

    /**
     * At most one progress observer is kept live; createProgressInfoSubscriber disposes the
     * previous one before building a new one.
     */
    protected DisposableObserver<ProgressInfo> progressInfoSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unspecified orientation lets the screen rotate with the device, which is what
        // onConfigurationChanged and the landscape scroll listener respond to.
        getActivity2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Builds the observer that drives the download bar. onNext resizes the bar on the UI thread.
     * Both onComplete and onError end in onFinally, which repaints through setViews2 so the label
     * reflects the final download state.
     */
    protected DisposableObserver<ProgressInfo> createProgressInfoSubscriber() {
        // Disposing the earlier observer stops it from receiving further progress events and
        // repainting the bar after the new one takes over.
        if(progressInfoSubscriber != null && !progressInfoSubscriber.isDisposed())
            progressInfoSubscriber.dispose();
        progressInfoSubscriber = new DisposableObserver<ProgressInfo>() {
            @Override
            public void onComplete() {
                onFinally();
            }

            @Override
            public void onError(Throwable e)
            {
                try
                {
                    String errorMsg = null;
                    // Only a ResponseException supplies a user-facing message. Any other error
                    // skips the toast but still reaches onFinally.
                    if(e instanceof okhttp3.extension.ResponseException)
                    {
                        okhttp3.extension.ResponseException re = (okhttp3.extension.ResponseException)e;
                        errorMsg = re.getMsg();
                    }
                    // The toast is posted only while the activity is alive and not finishing or
                    // destroyed.
                    if(!TextUtils.isEmpty(errorMsg) && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed())
                        BaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_SHORT);
                }catch (Exception ex){
                    e.printStackTrace();
                }

                onFinally();
            }

            // Common end path for completion and error. It runs on whatever thread delivered the
            // event, so the repaint is posted to the UI thread.
            protected void onFinally() {
                // Events can arrive after the fragment has detached, when getActivity returns
                // null; the repaint is then skipped.
                if(getActivity() == null){
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViews2();
                    }
                });
            }

            @Override
            public void onNext(final ProgressInfo progressInfo) {
                // Progress that arrives after detach is dropped for the same reason as in
                // onFinally.
                if(getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percent is turned into a bar width by setProgress; for example, 45
                        // fills 45% of the download layout's width.
                        setProgress(progressInfo.getPercent());
                    }
                });
            }
        };

        return progressInfoSubscriber;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_detail_fragment, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Returning to portrait restores the bars that the landscape scroll listener may have
        // hidden. The option bar comes back only if some option view is visible. Rotating into
        // landscape changes nothing here.
        if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            headBarLayout.setVisibility(View.VISIBLE);
            if(hasOperations())
                optionBarLayout.setVisibility(View.VISIBLE);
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
        iconView = (ImageView)findViewById(R.id.icon_view);
        nameView = (TextView)findViewById(R.id.name_view);
        sizeView = (TextView)findViewById(R.id.size_view);
        previewStatusView = (TextView)findViewById(R.id.preview_status_view);
        downloadLayout = findViewById(R.id.download_layout);
        progressView = findViewById(R.id.progress_view);
        downloadTextView = (TextView)findViewById(R.id.download_text_view);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
        previewProgressTextView = (TextView) findViewById(R.id.preview_progress_text_view);
        optionBarLayout = findViewById(R.id.option_bar_layout);
        splitLineView = findViewById(R.id.split_line_view);

        downloadOptionView = findViewById(R.id.download_option_view);
        downloadOptionImageView = (ImageView)findViewById(R.id.download_option_image_view);
        downloadOptionTextView = (TextView)findViewById(R.id.download_option_text_view);

        shareOptionView = findViewById(R.id.share_option_view);
        shareOptionImageView = (ImageView)findViewById(R.id.share_option_image_view);
        shareOptionTextView = (TextView)findViewById(R.id.share_option_text_view);

        deleteOptionView = findViewById(R.id.delete_option_view);
        deleteOptionImageView = (ImageView)findViewById(R.id.delete_option_image_view);
        deleteOptionTextView = (TextView)findViewById(R.id.delete_option_text_view);

        openOptionView = findViewById(R.id.open_option_view);
        openOptionImageView = (ImageView)findViewById(R.id.open_option_image_view);
        openOptionTextView = (TextView)findViewById(R.id.open_option_text_view);

        saveFileOptionView = findViewById(R.id.savefile_option_view);
        saveFileOptionImageView = (ImageView)findViewById(R.id.savefile_option_image_view);

        // The head bar gets the common background; hideContainerLayout applies the same color
        // again whenever the preview is hidden.
        theme.setBackgroundColor(headBarLayout, ATColor.COMMON_BG);
        // When saving files is disallowed at build level, the download bar is hidden from the
        // start; setOperateBarVisibility later hides the matching options too.
        if (!ATGlobal.IS_ALLOW_SAVE_FILE) downloadLayout.setVisibility(View.GONE);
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

        // Queues a download without a progress observer; addDownloadTask reports the outcome in a
        // dialog.
        downloadOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDownloadTask();
            }
        });

        shareOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Disk2Util.share(getActivity(), diskModel);
            }
        });


        deleteOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs only after Disk2Util reports a successful delete. It returns
                // DELETE_SUCCESS and closes the screen.
                Disk2Util.delete(getActivity(), diskModel, new Method.Action() {
                    @Override
                    public void invoke() {
                        setResult(DELETE_SUCCESS);
                        finish();
                    }
                });
            }
        });

        openOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // After a successful preview, the preview file is opened only when its
                    // extension matches the original name's. For example, a report.docx whose
                    // preview was stored as a pdf fails the check and falls through to the
                    // downloaded file.
                    if (isPreviewing) {
                        DiskPreviewModel diskPreviewModel = DiskPreviewModel.getById(diskModel.getId());
                        File file = diskPreviewModel.getPreviewFile();
                        String fext = FileUtil.getFileExtentions(file.getName());
                        String extSource = FileUtil.getFileExtentions(diskModel.getName());
                        if (file.exists() && fext != null && fext.equals(extSource)) {
                            FileUtil.openFile(getActivity(), file.getAbsolutePath());
                            return;
                        }
                    }

                    // Opening otherwise needs a download record whose file exists. Either gap
                    // throws a CustomException whose message becomes the toast below.
                    downloadDiskModel = DownloadDiskModel.getById(diskModel.getId());
                    if(downloadDiskModel == null)
                        throw new CustomException(getString2(R.string.please_download_file));
                    File downloadFile = downloadDiskModel.getFile();
                    if(!downloadFile.exists()){
                        throw new CustomException(getString2(R.string.please_download_file));
                    }
                    FileUtil.openFile(getActivity(), downloadFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.open_fail)), Toast.LENGTH_SHORT);
                    return;
                }
            }
        });

        // The download bar acts as a toggle. It opens a finished file, pauses a running download
        // and labels the bar "continue", or else starts or resumes the download.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root task returned here is stored in the DownloadDiskModel field, so later
                // repaints see the same record.
                downloadDiskModel = DownloadDiskTaskModel.getRootTask(diskModel.getId());
                if(downloadDiskModel != null) {
                    File file = downloadDiskModel.getFile();
                    if(file.exists()){
                        FileUtil.openFile(getActivity(), file.getAbsolutePath());
                        return;
                    } else {
                        // A downloader registered under the record's key means the transfer is
                        // running, so this tap cancels it rather than starting another.
                        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadDiskModel.getDownloadKey());
                        if(fileDownloader != null){
                            DiskSdkClient.getInstance().cancelDownload(downloadDiskModel);
                            downloadTextView.setText(getString2(R.string.continue_download));
                            return;
                        }
                    }
                }

                // Starts or resumes the transfer with a fresh observer, so progress repaints the
                // bar. A failure to start is only logged, and the label is then left unchanged.
                try {
                    Disk2Util.downloadShare(getActivity(), shareModel, diskModel, createProgressInfoSubscriber());
                    downloadTextView.setText(getString2(R.string.pause_download));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        saveFileOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menuList and actionList are filled in step, so a tapped sheet index runs the
                // action at that same index. With DISK_ENABLED, index 0 saves to disk and index 1
                // saves locally; without it, index 0 is the local save.
                List<String> menuList = new ArrayList<>();
                final List<Method.Action> actionList = new ArrayList<>();
                if (ATCompileUtil.DISK_ENABLED) {
                    String savDisk = UITools.getLocaleTextResource(R.string.save_to) + UITools.getLocaleTextResource(R.string.disk_text);
                    menuList.add(savDisk);
                    actionList.add(new Method.Action() {
                        @Override
                        public void invoke() {
                            BaseActivity frag = getBaseActivity();
                            // The directory picker returns its choice in the extras rootId,
                            // fullPath and uploadAble, read in the result callback below.
                            Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(getActivity());
                            frag.startActivityForResult(intent, frag.new ActivityResultAction() {
                                @Override
                                public void run(Integer requestCode, Integer resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        final String currentDirId = data.getStringExtra("rootId");
                                        String fullpath = data.getStringExtra("fullPath");
                                        boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                                        // A target directory without upload permission stops here
                                        // with a toast, and no request is sent.
                                        if (!uploadAble) {
                                            Toast.makeText(getActivity(), R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            // A non-cancelable dialog covers the screen while the
                                            // save request runs on a worker thread.
                                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                            new Thread() {

                                                // Carries the worker thread's failure to the UI
                                                // runnable; null means the save succeeded.
                                                Exception ex;

                                                @Override
                                                public void run() {
                                                    super.run();
                                                    // Both values stay empty strings when there is no
                                                    // share model and no link to derive an id from.
                                                    String shareId = "", password = "";
                                                    try {
                                                        if (shareModel != null){
                                                            shareId = shareModel.getId();
                                                            password = shareModel.getPassword();
                                                        }
                                                        // When the share model has no id, the id is taken
                                                        // from the link's last path segment through
                                                        // getShareId.
                                                        if (TextUtils.isEmpty(shareId) && !TextUtils.isEmpty(shareLink)) {
                                                            shareId = getShareId(shareLink);
                                                        }
                                                        // Asks the SDK to save the shared item, identified
                                                        // by share id and password, into the chosen
                                                        // directory for the logged-in user.
                                                        DiskSdkClient.getInstance().saveas(shareId, password, currentDirId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                                                    } catch (Exception e) {
                                                        ex = e;
                                                        e.printStackTrace();
                                                    }
                                                    // The dialog can only be updated on the main thread,
                                                    // so the success or error outcome is posted through
                                                    // the UI handler.
                                                    BaseApplication.uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ex == null) {
                                                                progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                                            } else {
                                                                progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                                            }
                                                        }
                                                    });
                                                }
                                            }.start();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

                menuList.add(UITools.getLocaleTextResource(R.string.save_to_local));
                actionList.add(new Method.Action() {
                    @Override
                    public void invoke() {
                        addDownloadTask();
                    }
                });
                // Converts the titles into the array form that ActionSheet.show takes.
                String[] menuItems = new String[menuList.size()];
                menuItems = menuList.toArray(menuItems);
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(menuItems, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer index) {
                        // Hides the sheet, then runs the action paired with the tapped index.
                        actionSheet.hide();
                        actionList.get(index).invoke();
                    }
                });
            }
        });
    }

    /**
     * If a download task already exists for this file, it reports either "already downloaded" or
     * "already in list". Otherwise it starts a download with no observer and reports "added". Each
     * dialog offers a jump to the transfer list. Any exception shows a "download fail" toast.
     */
    private void addDownloadTask() {
        try {
            DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getRootTask(diskModel.getId());
            if (taskModel != null) {
                // Only a finished task whose file is still on disk counts as downloaded. Every
                // other state, including finished with the file gone, gets the "already in list"
                // message.
                if (taskModel.getState() == DownloadDiskModel.STATE_FINISHED && taskModel.getFile().exists()) {
                    popupCommondialog(getString2(R.string.have_download_file));
                } else {
                    popupCommondialog(getString2(R.string.exist_download_list));
                }
            } else {
                Disk2Util.downloadShare(getActivity(), shareModel, diskModel, null);
                popupCommondialog(getString2(R.string.add_download_list));
            }
        } catch (Exception e) {
            BaseApplication.Instance.postToast("" + getString2(R.string.download_fail), Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last slash, or the whole link if it has no slash.
     */
    private String getShareId(String shareLink){
        // String.split drops trailing empty segments, so "a/b/" yields ["a", "b"] and the result
        // is "b".
        String[] strings = shareLink.split("/");
        return strings[strings.length - 1];
    }

    /**
     * Blanks the title, shows the spinner and hides the body. The lookup then runs on the IO
     * scheduler, and results are delivered on the main thread.
     */
    protected void loadDiskModelFromRemote() {
        headBarTitleView.setText("");
        loadingView.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.INVISIBLE);
        Observable.defer(new Callable<ObservableSource<DiskModel>>() {
            @Override
            public ObservableSource<DiskModel> call() throws Exception {
                DiskModel result = null;
                // A share listing with exactly one entry is taken as the file regardless of id.
                // With several entries, the one whose id equals diskId is chosen.
                if(shareModel != null){
                    List<DiskModel> list = DiskSdkClient.getInstance().getShareFileList(shareModel, null);
                    if (list!=null && list.size() == 1){
                        result = list.get(0);
                    } else {
                        for(DiskModel diskModel : list){
                            if(diskId.equals(diskModel.getId())){
                                result = diskModel;
                                break;
                            }
                        }
                    }
                }

                // Falls back to a direct file-info lookup by id when the share path yields nothing
                // or there is no share model.
                if(result == null){
                    result = DiskSdkClient.getInstance().getFileInfo(diskId, false);
                }

                // defer postpones these blocking SDK calls until subscription, so they run on the
                // IO thread chosen by subscribeOn rather than on the caller's thread.
                return Observable.just(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<DiskModel>() {
            @Override
            public void onComplete() {
                // The body is revealed only on completion, after onNext has already filled the
                // views.
                loadingView.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                String errorMsg = CustomException.formatMessage(e, getString2(R.string.load_failed));
                BaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_LONG);
                // On error only the spinner is hidden; the body stays invisible, so the screen
                // shows the toast and an empty page.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(DiskModel diskModel) {
                // Type "D" is handled as a directory. The directory detail screen opens with the
                // same share link and no transition animation, and this screen finishes.
                if("D".equals(diskModel.getType())){
                    Intent intent = ModuleApiManager.getDisk2Api().makeDirDetailIntent(getContext(), diskModel, false);
                    intent.putExtra("shareLink", shareLink);
                    getContext().startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                    finish();
                    return;
                }
                // The qualified name is needed because the parameter shadows the field of the same
                // name.
                Disk2DetailFragment.this.diskModel = diskModel;
                setViews();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All inputs come from intent extras. Three cases are handled in order: a forced remote
        // reload, a usable model passed in, and a lookup by id or link.
        Intent intent = getIntent();
        shareLink = intent.getStringExtra("shareLink");
        shareModel = (DiskShareModel)intent.getSerializableExtra("shareModel");
        diskId = intent.getStringExtra("diskId");
        diskModel = (DiskModel) intent.getSerializableExtra("diskModel");
        sizeString = intent.getStringExtra("sizeString");
        isShowSaveBtn = intent.getBooleanExtra("isShowSaveBtn", false);
        boolean isLoadFromRemote = intent.getBooleanExtra("loadFromRemote", false);
        // loadFromRemote together with a model that has an id re-fetches that id, ignoring the
        // passed model's contents.
        if(isLoadFromRemote && diskModel != null && !TextUtils.isEmpty(diskModel.getId())){
            diskId = diskModel.getId();
            loadDiskModelFromRemote();
            return;
        }
        // A passed model that is a directory or a file is shown directly, without the directory
        // redirect done by the remote path.
        if (diskModel != null && (diskModel.isDir() || diskModel.isFile())) {
            diskId = diskModel.getId();
            setViews();
            return;
        }
        // Reached when neither a usable model nor a reload applies. A missing id and link shows
        // this toast and finishes the screen.
        if(TextUtils.isEmpty(diskId) && shareLink == null) {
            Toast.makeText(getActivity(), "diskId and diskModel is null!", Toast.LENGTH_SHORT).show();
            finish();
        }

        // A non-empty link becomes a share model carrying only the link, so the remote load goes
        // through the share-file listing.
        if(!TextUtils.isEmpty(shareLink)){
            shareModel = new DiskShareModel();
            shareModel.setLink(shareLink);
        }

        loadDiskModelFromRemote();
    }

    /**
     * Fills the header and file facts, then starts a preview or the plain repaint, then settles
     * which options are shown. A sizeString extra overrides the size computed from the model.
     */
    protected void setViews() {
        headBarTitleView.setText(diskModel.getName());

        iconView.setImageResource(FileUtil.getFileLargeIconByName(diskModel.getName()));
        nameView.setText(diskModel.getName());
        sizeView.setText(sizeString != null ? sizeString : FileUtil.getFileSize(diskModel.getSize()));

        // Open stays disabled until setViews2 or a successful preview enables it again.
        setOpenEnabled(false);
        if (diskModel.isPreviewAble()) {
            tryPreview();
        } else {
            setViews2();
        }
        // Runs before the option visibilities below, so an unpermitted file loses its open button
        // and download bar first.
        noDownloadPermission();
        downloadOptionView.setVisibility(diskModel.isDownloadAble() ? View.VISIBLE : View.GONE);

        shareOptionView.setVisibility(diskModel.isShareAble() ? View.VISIBLE : View.GONE);
        deleteOptionView.setVisibility(diskModel.isDeleteAble() ? View.VISIBLE : View.GONE);

        // For items reached through a share link, share and delete are hidden whatever the model's
        // flags say.
        if(!TextUtils.isEmpty(shareLink)){
            shareOptionView.setVisibility(View.GONE);
            deleteOptionView.setVisibility(View.GONE);
        }
        // The save option is only ever made visible here; it keeps its layout default when the
        // flag is false.
        if(isShowSaveBtn){
            saveFileOptionView.setVisibility(View.VISIBLE);
        }

        // The last pass applies the build-level save restriction and hides the option bar if no
        // option remains.
        setOperateBarVisibility();
    }

    /**
     * Hides the open button and download bar for a file without download permission, then
     * recomputes the option bar either way.
     */
    private void noDownloadPermission(){
        if (diskModel != null && !diskModel.isDownloadAble()) {
            openOptionView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
        setOperateBarVisibility();

    }

    /**
     * Shared repaint path. It hides any preview, sets the status text, and reflects the local
     * download record in the bar's label and width.
     */
    protected void setViews2() {
        hideContainerLayout();

        // Looks up a local download record for this file id; null means it has never been queued.
        downloadDiskModel = DownloadDiskModel.getById(diskModel.getId());
        if (TextUtils.isEmpty(diskModel.getPreviewStatus())) {
            previewStatusView.setText(getString2(R.string.file_not_preview));
        } else {
            previewStatusView.setText(diskModel.getPreviewStatus());
        }

        if (downloadDiskModel == null) {
            setDownloadText(getString2(R.string.start_download));
        } else {
            // The share flags from the current model are copied onto the record, which then
            // becomes diskModel, so those flags survive the swap.
            downloadDiskModel.setPrivateShareAble(diskModel.isPrivateShareAble());
            downloadDiskModel.setOpenShareAble(diskModel.isOpenShareAble());

            diskModel = downloadDiskModel;
            File file = downloadDiskModel.getFile();
            // A file present on disk counts as finished, whatever state the record holds.
            if (file.exists()) {
                downloadDiskModel.setState(DownloadDiskModel.STATE_FINISHED);
            }
            // An errored record shows "download fail" and is reset to normal on this object, so
            // the next repaint offers a fresh start.
            if (downloadDiskModel.getState() == DownloadDiskModel.STATE_ERROR) {
                setDownloadText(getString2(R.string.download_fail));

                downloadDiskModel.setState(DownloadDiskModel.STATE_NORMAL);

            } else if (downloadDiskModel.getState() == DownloadDiskModel.STATE_FINISHED) {
                // This branch is reached with a missing file only when the record was already
                // marked finished. Its state is then reset to normal.
                if(!file.exists()) {
                    setDownloadText(getString2(R.string.file_not_exist));
                    downloadDiskModel.setState(DownloadDiskModel.STATE_NORMAL);
                }else{
                    setDownloadText(getString2(R.string.click_open));
                }
            } else {
                // For a partial download, progress is the temp file length over the full size. For
                // example, 3 MB of a 12 MB file gives 25%.
                File tmpFile = downloadDiskModel.getTmpFile();
                int percent = (int)(tmpFile.length() * 100.0 / diskModel.getSize());
                setProgress(percent);

                // A still-running transfer gets a new observer so the bar keeps moving, and the
                // label shows "pause". Otherwise the label offers a re-download.
                if(DiskSdkClient.getInstance().isDownloading(downloadDiskModel)){
                    DiskSdkClient.getInstance().putDownloadProgress(downloadDiskModel, createProgressInfoSubscriber());
                    downloadTextView.setText(getString2(R.string.pause_download));
                }
                else{
                    downloadTextView.setText(getString2(R.string.re_download));
                }
            }
        }
        // The swapped-in record's permission is checked again, hiding open and download if it has
        // none.
        if (!diskModel.isDownloadAble()) {
            noDownloadPermission();
        }
        setOpenEnabled(true);
    }

    /**
     * Any label set through here also resets the bar to zero width.
     */
    protected void setDownloadText(String text){
        downloadTextView.setText(text);
        setProgress(0);
    }

    /**
     * Bar width is the download layout's width times percent over 100. For example, a 600 px
     * layout at 45 gives 270 px.
     */
    protected void setProgress(int percent){
        // Before the first layout pass the measured width is 0; measure(0, 0) uses UNSPECIFIED
        // specs to get the natural width instead.
        if(downloadLayout.getMeasuredWidth() == 0)
            downloadLayout.measure(0, 0);
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        // Multiplying before dividing keeps integer precision: 600 * 45 / 100 is 270, while 45 /
        // 100 alone would be 0.
        lp.width = downloadLayout.getMeasuredWidth() * percent / 100;
        progressView.setLayoutParams(lp);
    }

    /**
     * Uses the local preview record when possible. A non-previewable record just sets the status
     * and repaints. A cached file matching the current version is shown at once. Otherwise the
     * preview is downloaded on a worker thread and shown when it completes.
     */
    protected void tryPreview() {
        DiskPreviewModel diskPreviewModel = DiskPreviewModel.getById(diskModel.getId());
        if (diskPreviewModel != null) {
            if (!diskPreviewModel.isPreviewAble()) {
                if (!TextUtils.isEmpty(diskPreviewModel.getPreviewStatus())) {
                    diskModel.setPreviewStatus(diskPreviewModel.getPreviewStatus());
                }
                setViews2();
                return;
            }
            File file = diskPreviewModel.getPreviewFile();
            if("wopi".equals(diskPreviewModel.getPreviewType())){
                // wopi previews are always fetched again
            }else {
                // The cache is reused only when the preview file exists and its stored version
                // equals the model's; a null stored version never matches.
                if (file != null && file.exists() && diskPreviewModel.getVersion() != null && diskPreviewModel.getVersion().equals(diskModel.getVersion())) {
                    preview();
                    return;
                }
            }
        }

        // The percentage label stays visible while the preview downloads and is hidden again by
        // both end callbacks.
        previewProgressTextView.setVisibility(View.VISIBLE);
        // The SDK call runs off the UI thread, and each callback posts its view work back to the
        // UI thread.
        new Thread() {
            public void run() {
                try {
                    DiskSdkClient.getInstance().downloadPreview(DirectoryUtil.getDiskPreviewDir(), shareLink, shareModel, diskModel, new DisposableObserver<ProgressInfo>() {

                        @Override
                        public void onComplete() {
                            // Completion builds the preview from the freshly stored preview
                            // record.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    preview();
                                    previewProgressTextView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors that arrive while the activity is gone or finishing are ignored.
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            String errorMsg = CustomException.formatMessage(e, getString2(R.string.file_not_preview));
                            // A status message stored on the preview record takes priority over
                            // the message derived from the exception.
                            DiskPreviewModel downloadPreviewModel = DiskPreviewModel.getById(diskModel.getId());
                            if (downloadPreviewModel != null && !TextUtils.isEmpty(downloadPreviewModel.getPreviewStatus())) {
                                errorMsg = downloadPreviewModel.getPreviewStatus();
                            }
                            diskModel.setPreviewStatus(errorMsg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setViews2();
                                    previewProgressTextView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onNext(final ProgressInfo progressInfo) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each progress event rewrites the loading label with the
                                    // current percent.
                                    previewProgressTextView.setText(StringUtil.format(getString2(R.string.being_loading), progressInfo.getPercent()));
                                }
                            });
                        }
                    });

				} catch (Exception e) {
					// A synchronous failure when starting the preview download falls back to the
					// plain repaint.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setViews2();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Builds a preview view from the record's preview type and places it in the container. Success
	 * marks the screen as previewing and enables open. An OutOfMemoryError sets a "file too large"
	 * status, and any other failure, including an unknown type, falls back to setViews2.
	 */
	protected void preview() {
		DiskPreviewModel diskPreviewModel = DiskPreviewModel.getById(diskModel.getId());

		try {
			// If no preview record exists, this call throws a NullPointerException, which the
			// Throwable handler turns into a repaint.
			if("pdf".equals(diskPreviewModel.getPreviewType())) {
				PDFView pdfView = new PDFView(getActivity());
                pdfView.openFile(diskPreviewModel.getPreviewLocalPath());
                showContainerLayout(pdfView);
			} else if("image".equals(diskPreviewModel.getPreviewType())) {
				String imagePath = diskPreviewModel.getPreviewLocalPath();
    			PhotoView photoView = new PhotoView(getActivity());
    			// Wrapping the path in the FILE scheme gives the file URI form that Universal
    			// Image Loader expects.
    			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), photoView);
    			showContainerLayout(photoView);
            } else if("gif".equals(diskPreviewModel.getPreviewType())) {
                String gifPath = diskPreviewModel.getPreviewLocalPath();
                GifImageView gifImageView = new GifImageView(getActivity());
                // The whole gif is read into memory. An OutOfMemoryError here is caught below and
                // reported as "file too large".
                gifImageView.setBytes(FileUtil.File2byte(gifPath));
                showContainerLayout(gifImageView);
                gifImageView.startAnimation();
            } else if("html".equals(diskPreviewModel.getPreviewType())) {
                File file = new File(diskPreviewModel.getPreviewLocalPath());
                CharsetDetector det = new CharsetDetector();
                TextLoader textLoader = TextLoader.create(getActivity(), Uri.fromFile(file), "simplified_chinese");
                // Reading through the detector leaves the detected charset in det, which is used
                // below as the WebView's encoding.
                String data = textLoader.read(det);
                // Text longer than ten million characters is rejected by throwing
                // OutOfMemoryError, which routes it to the "file too large" status.
                if (data.length() > 10000000) {
                    throw new OutOfMemoryError();
                }
                WebView webView = new WebView(getActivity());
                showContainerLayout(webView);
                // The HTML is loaded with a null base URL, using the charset found during reading.
                webView.loadDataWithBaseURL(null, data, "text/html", det.getCharset(), null);
            } else if("text".equals(diskPreviewModel.getPreviewType())) {
				File file = new File(diskPreviewModel.getPreviewLocalPath());
    			CharsetDetector det = new CharsetDetector();
    			TextLoader textLoader = TextLoader.create(getActivity(), Uri.fromFile(file), "simplified_chinese");
    			String data = textLoader.read(det);

                // 10 dp of padding is converted to pixels for the current screen density.
                int dp10 = UnitConverter.dip2px(getActivity(), 10);
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.setBackgroundColor(Color.WHITE);
                TextView textView = new TextView(getActivity());
                textView.setPadding(dp10, dp10, dp10, dp10);
                textView.setTextColor(Color.BLACK);
                scrollView.addView(textView);
                // The text view is attached to the container before its text is set.
                showContainerLayout(scrollView);
                textView.setText(data);
			} else if("wopi".equals(diskPreviewModel.getPreviewType())) {
				// For this type, the preview path holds a URL loaded into the WebView. JavaScript,
				// DOM storage and zooming are enabled, with no on-screen zoom controls, and the
				// page is fitted to a wide viewport.
				WebView webView = new WebView(getActivity());
				showContainerLayout(webView);
                webView.clearSslPreferences();
                webView.setHapticFeedbackEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setJavaScriptEnabled(true);//支持js
                webView.getSettings().setLightTouchEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled (true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebViewClient(new BGWebViewClient());

                webView.loadUrl(diskPreviewModel.getPreviewLocalPath());

			} else {
    			// An unrecognized type throws, so the catch below repaints instead of leaving an
    			// empty container.
    			throw new Exception("unkonw previewType!");
    		}
			// Reached only after a view was built, so isPreviewing never becomes true for a failed
			// preview.
			isPreviewing = true;
			setOpenEnabled(true);
        }catch(OutOfMemoryError e) {
        	e.printStackTrace();
            diskModel.setPreviewStatus(getString2(R.string.file_to_large));
            setViews2();
        }catch(Throwable e) {
            e.printStackTrace();
            setViews2();
        }
	}

    @Override
    protected void initWithThemes()
    {
    }

    /**
     * Hides the split line and adds the view full-size in the container. The view gets the scroll
     * listener that toggles the bars in landscape. A null view only reveals the container.
     */
    protected void showContainerLayout(View view) {
        splitLineView.setVisibility(View.INVISIBLE);
        if (view != null) {
            containerLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setOnTouchListener(createScrollListener());
        }
        containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it restores the non-preview look: the
     * head background, option icons, option bar color and split line, with the progress label and
     * container hidden.
     */
    protected void hideContainerLayout() {
        if(getBaseActivity().isFinishing())
            return;

        theme.setBackgroundColor(headBarLayout, ATColor.COMMON_BG);
        downloadOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_download_b_selector);
        shareOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_share_b_selector);
        deleteOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_delete_b_selector);
        openOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_open_b_selector);
        saveFileOptionImageView.setImageResource(R.drawable.disk2_detail_option_ic_save_b_selector);
        // Fixed opaque background color for the option bar whenever no preview is shown.
        optionBarLayout.setBackgroundColor(0xfff7f7f7);
        splitLineView.setVisibility(View.VISIBLE);
        previewProgressTextView.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The build-level save restriction overrides any earlier visibility for save, open and
     * download. The bar itself is shown only when at least one option remains visible.
     */
    protected void setOperateBarVisibility() {
        if (!ATGlobal.IS_ALLOW_SAVE_FILE) {
            saveFileOptionView.setVisibility(View.GONE);
            openOptionView.setVisibility(View.GONE);
            downloadOptionView.setVisibility(View.GONE);
        }
        optionBarLayout.setVisibility(hasOperations() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when any of the five option views is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    protected boolean hasOperations(){
        return saveFileOptionView.getVisibility() == View.VISIBLE
                || openOptionView.getVisibility() == View.VISIBLE
                || downloadOptionView.getVisibility() == View.VISIBLE
                || shareOptionView.getVisibility() == View.VISIBLE
                || deleteOptionView.getVisibility() == View.VISIBLE;
    }

    protected void setOpenEnabled(boolean openEnabled) {
        this.openEnabled = openEnabled;
    }

    /**
     * Shows a notice with "close" and "see list" buttons; the second opens the transfer screen.
     */
    protected void popupCommondialog(String desc) {
        new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.hint_message), false, desc, getString2(R.string.close), UITools.getLocaleTextResource(R.string.see_list), new Method.Action1<String>() {
            @Override
            public void invoke(String value) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2TransportFragment.class);
                getContext().startActivity(intent);
            }
        }, null, false);
    }

    /**
     * Each preview view gets its own listener with its own counters. Orientation and option
     * availability are sampled on ACTION_DOWN. In landscape, a drag past 10 dp shows the bars when
     * moving down and hides them when moving up.
     */
    protected View.OnTouchListener createScrollListener(){
        return new View.OnTouchListener() {
            // lastY is updated after every event, so the first move's delta is measured from the
            // down position.
            float lastY;
            float upCount;
            float downCount;
            int distance  = UnitConverter.dip2px(10);
            int screenOrientation;
            boolean hasOperations;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float curY = motionEvent.getRawY();
                int action = motionEvent.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:{
                        // Sampled once per gesture, so a rotation in the middle of a drag does not
                        // affect it.
                        Configuration configuration = getActivity2().getResources().getConfiguration();
                        screenOrientation = configuration.orientation;
                        hasOperations = hasOperations();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        if(screenOrientation != Configuration.ORIENTATION_LANDSCAPE)
                            break;

                        // Raw Y grows downward, so a positive delta is a downward drag. For
                        // example, at 3x density 10 dp is 30 px, and three +12 px moves reach 36 >
                        // 30 and show hidden bars.
                        float y = curY - lastY;
                        if(y > 0){
                            upCount = 0;
                            downCount += y;
                        }
                        else if(y < 0){
                            upCount -= y;
                            downCount = 0;
                        }

                        // Both counters are reset after a toggle, so the next toggle needs a fresh
                        // 10 dp of travel in one direction.
                        if(downCount > distance && headBarLayout.getVisibility() == View.GONE){
                            headBarLayout.setVisibility(View.VISIBLE);
                            if(hasOperations)
                                optionBarLayout.setVisibility(View.VISIBLE);
                            upCount = 0;
                            downCount = 0;
                        }
                        else if(upCount > distance && headBarLayout.getVisibility() == View.VISIBLE){
                            headBarLayout.setVisibility(View.GONE);
                            if(hasOperations)
                                optionBarLayout.setVisibility(View.GONE);
                            upCount = 0;
                            downCount = 0;
                        }
                        break;
                    }
                }
                lastY = curY;

                // Returning false leaves the event unconsumed, so the preview view still scrolls
                // and zooms normally.
                return false;
            }
        };
    }
}
