package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileBrowseModel;
import com.quaviro.sled.photoview.PhotoView;
import com.quaviro.sled.text.CharsetDetector;
import com.quaviro.sled.text.TextLoader;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.PDFView;
import com.felipecsl.gifimageview.library.GifImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The view fields are null until initViews runs, and fileBrowseModel until onViewCreated runs; the
 * listeners and every later step dereference both without null checks.
 */
public class FileBrowseFragment extends CMBaseFragment{
    protected View backView;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView sizeView;
    protected TextView previewStatusView;
    protected View downloadLayout;
    protected TextView downloadTextView;
    protected ViewGroup containerLayout;
    protected TextView previewProgressTextView;
    protected View progressView;

    /**
     * Set to true only at the end of preview, after a preview view has been attached without
     * throwing.
     */
    protected boolean isPreviewing = false;

    protected FileBrowseModel fileBrowseModel;

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        sizeView = (TextView) findViewById(R.id.size_view);
        previewStatusView = (TextView) findViewById(R.id.preview_status_view);
        downloadLayout = findViewById(R.id.download_layout);
        progressView = findViewById(R.id.progress_view);
        downloadTextView = (TextView) findViewById(R.id.download_text_view);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
        previewProgressTextView = (TextView) findViewById(R.id.preview_progress_text_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // If the file is already on disk it is opened. Otherwise a downloader registered under the
        // model's download key that is still running is cancelled and the label becomes
        // "continue". In every other case a new download starts and the label becomes "pause". If
        // starting throws, the error is only logged and the label is left as it was.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = fileBrowseModel.getFile();
                if(file.exists()){
                    FileUtil.openFile(getActivity(), file.getAbsolutePath());
                }else {
                    // A null result means no downloader is registered for this key, so control
                    // falls through to start a new download.
                    FileDownloader fileDownloader = FileDownloader.downloadManager.get(fileBrowseModel.getDownloadKey());
                    if(fileDownloader != null){
                        if(fileDownloader.isDownloading()) {
                            fileDownloader.cancel();
                            downloadTextView.setText(getString2(R.string.continue_download));
                            return;
                        }
                    }
                    try {
                        downloadFile();
                        downloadTextView.setText(getString2(R.string.pause_download));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only one progress subscriber is kept. Each new one disposes the previous one first, so a
     * replaced stream can no longer drive the progress bar or call setViews2.
     */
    protected DisposableObserver<ProgressInfo> progressInfoSubscriber;

    protected DisposableObserver<ProgressInfo> createProgressInfoSubscriber() {
        if(progressInfoSubscriber != null && !progressInfoSubscriber.isDisposed()){
            progressInfoSubscriber.dispose();
        }

        progressInfoSubscriber = new DisposableObserver<ProgressInfo>() {
            // Completion and error both end here. setViews2 then re-reads the model, whose state
            // the download callbacks have set to finished or error. A null activity means the
            // fragment is detached, so the UI update is skipped.
            protected void onFinally(){
                Activity activity = getActivity();
                if(activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViews2();
                    }
                });
            }

            @Override
            public void onComplete() {
               onFinally();
            }

            @Override
            public void onError(Throwable e) {
                onFinally();
            }

            @Override
            public void onNext(final ProgressInfo progressInfo) {
                Activity activity = getActivity();
                if(activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progressInfo.getPercent());
                    }
                });
            }
        };
        return progressInfoSubscriber;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root element's own layout params from
        // the XML are not applied.
        return inflater.inflate(R.layout.file_browse_fragment, null);
    }

    @Override
    protected void initWithThemes() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        String uri = intent.getStringExtra("uri");
        String name = intent.getStringExtra("name");
        long size = intent.getLongExtra("size", 0);

        // Only the file scheme is handled as a local path. Every other scheme goes through the
        // persisted-model branch below.
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
        if(scheme == ImageDownloader.Scheme.FILE){
            // crop strips the scheme prefix, leaving a plain filesystem path for File and
            // BitmapFactory.
            String filePath = scheme.crop(uri);
            fileBrowseModel = new FileBrowseModel();
            fileBrowseModel.setLocalPath(filePath);

            File file = new File(filePath);
            // The file name replaces a missing name extra, and the real length is stored, only
            // when the file exists. For a missing file the size is not set in this branch.
            if(file.exists()){
                if(TextUtils.isEmpty(name))
                    name = file.getName();
                fileBrowseModel.setSize(file.length());
            }
            fileBrowseModel.setName(name);

            // The preview type comes from the extension: pdf gives pdf, txt gives text, html gives
            // html. For any other extension the file is decoded in bounds-only mode, which reads
            // only the header. A non-null outMimeType means BitmapFactory recognised an image. If
            // nothing matches, previewType stays unset and preview later falls into its
            // unknown-type error path.
            if(!TextUtils.isEmpty(name)){
                String ext = FileUtil.getFileExtentionsWithoutCase(name);
                if(ext.equals("pdf")){
                    fileBrowseModel.setPreviewType("pdf");
                }else if(ext.equals("txt")){
                    fileBrowseModel.setPreviewType("text");
                }else if(ext.equals("html")){
                    fileBrowseModel.setPreviewType("html");
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    if(options.outMimeType != null){
                        fileBrowseModel.setPreviewType("image");
                    }
                }
            }
        }else {
            // A stored record for the same uri is reused so that earlier download state and files
            // carry over. Otherwise a new record is filled from the extras, given a file under the
            // user root directory and saved. An IOException from makeNewFile is only logged, and
            // the record is still saved.
            fileBrowseModel = FileBrowseModel.getByUri(uri);
            if(fileBrowseModel == null){
                fileBrowseModel = new FileBrowseModel();
                fileBrowseModel.setUri(uri);
                fileBrowseModel.setName(name);
                fileBrowseModel.setSize(size);
                try {
                    fileBrowseModel.makeNewFile(DirectoryUtil.getUserRootDir());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileBrowseModel.save();
            }
        }

        setViews();
    }

    /**
     * Fills the header from the model. The size label is hidden when the size is 0, which is also
     * the default when the "size" extra is missing. showContainerLayout(null) then shows the
     * empty, dark-headed container as a placeholder before tryPreview runs.
     */
    protected void setViews(){
        headBarTitleView.setText(fileBrowseModel.getName());
        iconView.setImageResource(FileUtil.getFileLargeIconByName(fileBrowseModel.getName()));
        nameView.setText(fileBrowseModel.getName());

        if(fileBrowseModel.getSize() > 0){
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileUtil.getFileSize(fileBrowseModel.getSize()));
        }else {
            sizeView.setVisibility(View.GONE);
        }

        showContainerLayout(null);
        tryPreview();
    }

    /**
     * Branches are checked in order: a download error wins first; next a missing, unfinished file
     * (in progress or resumable); next a file marked finished but no longer on disk; otherwise the
     * file exists and can be opened.
     */
    protected void setViews2(){
       hideContainerLayout();
        if(TextUtils.isEmpty(fileBrowseModel.getPreviewStatus())) {
            previewStatusView.setText(getString2(R.string.file_not_preview));
        }else {
            previewStatusView.setText(fileBrowseModel.getPreviewStatus());
        }

        File file = fileBrowseModel.getFile();
        if(fileBrowseModel.getState() == FileBrowseModel.STATE_ERROR){
            setDownloadText(getString2(R.string.download_fail));
            return;
        }else if(!file.exists() && fileBrowseModel.getState() != FileBrowseModel.STATE_FINISHED){
            File tmpFile = fileBrowseModel.getTmpFile();
            if(fileBrowseModel.getSize() > 0)
                setProgress((int)(tmpFile.length() * 100.0 / fileBrowseModel.getSize()));
            if(FileDownloader.downloadManager.containsKey(fileBrowseModel.getDownloadKey())){
                FileDownloader downloader = FileDownloader.downloadManager.get(fileBrowseModel.getDownloadKey());
                // If the key exists but maps to null, the method returns and leaves the button
                // label as it was.
                if(downloader == null)
                    return;
                // Re-attaches to a download that is still running, for example one started on an
                // earlier visit, so its progress and completion update this screen.
                downloader.getDownloadSubject().subscribe(createProgressInfoSubscriber());
                downloadTextView.setText(getString2(R.string.pause_download));
            }else {
                downloadTextView.setText(getString2(R.string.re_download));
            }
        }else if(!file.exists()){
            setDownloadText(getString2(R.string.file_not_exist));
        }else {
            setDownloadText(getString2(R.string.click_open));
        }
    }

    /**
     * Every final status (failed, missing, open) empties the progress bar.
     */
    protected void setDownloadText(String text){
        downloadTextView.setText(text);
        setProgress(0);
    }

    /**
     * The bar's width is a percentage of downloadLayout's width. Before the first layout pass the
     * measured width is 0, so measure(0,0) (unspecified mode) gives it a wrap-content width.
     * Example: 600 px at 25% gives 600*25/100 = 150 px. Multiplying before dividing keeps the
     * integer result from dropping to 0.
     */
    protected void setProgress(int progress){
        if(downloadLayout.getMeasuredWidth() == 0){
            downloadLayout.measure(0,0);
        }

        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        lp.width = downloadLayout.getMeasuredWidth() * progress / 100;
        progressView.setLayoutParams(lp);
    }

    /**
     * A file already on disk is previewed at once. Otherwise the loading text is shown and the
     * file is fetched first.
     */
    protected void tryPreview(){
        File file = fileBrowseModel.getFile();
        if(file.exists()){
            preview();
        }else {
            previewProgressTextView.setVisibility(View.VISIBLE);
            downloadPreviewFile();
        }
    }

    /**
     * Builds one preview view for the model's previewType and adds it to the container. Any
     * Throwable, including the unknown-type exception, falls back to setViews2. An
     * OutOfMemoryError first stores the "too large" message as the preview status.
     */
    protected void preview(){
        try {
            if("pdf".equals(fileBrowseModel.getPreviewType())) {
                PDFView pdfView = new PDFView(getActivity());
                pdfView.openFile(fileBrowseModel.getLocalPath());
                showContainerLayout(pdfView);
            } else if("image".equals(fileBrowseModel.getPreviewType())) {
                String path = fileBrowseModel.getLocalPath();
                PhotoView photoView = new PhotoView(getActivity());
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), photoView);
                showContainerLayout(photoView);
            } else if("gif".equals(fileBrowseModel.getPreviewType())) {
                String path = fileBrowseModel.getLocalPath();
                GifImageView gifImageView = new GifImageView(getActivity());
                // The whole GIF is read into memory. An oversized file can raise OutOfMemoryError,
                // which the catch below turns into the "too large" status.
                gifImageView.setBytes(FileUtil.File2byte(path));
                showContainerLayout(gifImageView);
                gifImageView.startAnimation();
            }else if("html".equals(fileBrowseModel.getPreviewType())) {
                File file = new File(fileBrowseModel.getLocalPath());
                CharsetDetector det = new CharsetDetector();
                TextLoader textLoader = TextLoader.create(getActivity(),  Uri.fromFile(file), "simplified_chinese");
                String data = textLoader.read(det);
                // HTML text over ten million characters is routed to the "too large" status by
                // throwing OutOfMemoryError on purpose, before a WebView is created.
                if (data.length() > 10000000) {
                    throw new OutOfMemoryError();
                }
                WebView webView = new WebView(getActivity());
                showContainerLayout(webView);
                // The charset that the detector found while reading is passed on, so the WebView
                // decodes the data with the same encoding. The base URL is null.
                webView.loadDataWithBaseURL(null, data, "text/html", det.getCharset(), null);
            } else if("text".equals(fileBrowseModel.getPreviewType())) {
                File file = new File(fileBrowseModel.getLocalPath());
                CharsetDetector det = new CharsetDetector();
                TextLoader textLoader = TextLoader.create(getActivity(),  Uri.fromFile(file), "simplified_chinese");
                String data = textLoader.read(det);
                int padding = UnitConverter.dip2px(getActivity(), 10);
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.setBackgroundColor(Color.WHITE);
                TextView textView = new TextView(getActivity());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextColor(Color.BLACK);
                scrollView.addView(textView);
                showContainerLayout(scrollView);
                textView.setText(data);
            }else {
                throw new Exception("unkonw previewType!");
            }
            isPreviewing = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            fileBrowseModel.setPreviewStatus(getString2(R.string.file_to_large));
            setViews2();
        } catch (Throwable e) {
            e.printStackTrace();
            setViews2();
        }
    }

    /**
     * Darkens the head bar while a preview area is shown. A null contentView only makes the
     * container visible; each non-null view is added at full size.
     */
    protected void showContainerLayout(View contentView){
        headBarLayout.setBackgroundColor(0xff1a1a1a);
        if(contentView != null)
            containerLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the themed head-bar color and hides both the loading text and the container.
     * INVISIBLE keeps their layout space.
     */
    protected void hideContainerLayout(){
        theme.setBackgroundColor(headBarLayout, ATCompileUtil.ATColor.COMMON_BG);
        previewProgressTextView.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the file for preview on a new thread. The doRequest override inspects the response
     * so the preview type comes from the server's content type, not from the file name.
     */
    protected void downloadPreviewFile(){
        new Thread(){
            @Override
            public void run() {
                try {
                    FileBrowseDownloader downloader = new FileBrowseDownloader(fileBrowseModel){
                        @Override
                        protected Response doRequest(OkHttpClient httpClient, Request.Builder requestBuilder, ObservableEmitter<? super ProgressInfo> emitter) throws Exception {
                            Response response = super.doRequest(httpClient, requestBuilder, emitter);

                            try {
                                // A non-success status turns into an exception carrying the code
                                // and body text. That message becomes the preview status shown by
                                // setViews2.
                                if (!response.isSuccessful()) {
                                    throw new Exception(response.code() + " - " + response.body().string());
                                }
                                MediaType mimeType = response.body().contentType();
                                if (mimeType == null) {
                                    throw new Exception("contentType is empty!");
                                }
                                if ("pdf".equals(mimeType.subtype())) {
                                    fileBrowseModel.setPreviewType("pdf");
                                } else if ("image".equals(mimeType.type())) {
                                    String ext = mimeType.subtype();
                                    if ("gif".equals(ext)) {
                                        fileBrowseModel.setPreviewType("gif");
                                    } else {
                                        fileBrowseModel.setPreviewType("image");
                                    }
                                } else if ("html".equals(mimeType.subtype())) {
                                    fileBrowseModel.setPreviewType("html");
                                } else if ("text".equals(mimeType.type())) {
                                    String ext = mimeType.subtype();
                                    fileBrowseModel.setPreviewType("text");
                                } else {
                                    throw new CustomException(getString2(R.string.file_not_preview));
                                }

                                // The chosen type is saved, so a later visit that finds the file
                                // on disk can preview it without another request.
                                fileBrowseModel.save();
                            }catch (Exception e) {
                                e.printStackTrace();
                                String errorMsg = CustomException.formatMessage(e, getString2(R.string.unknow_wrong));
                                fileBrowseModel.setPreviewStatus(errorMsg);
                                // The error is rethrown after its message is recorded, so the
                                // download fails and onFail keeps that specific status.
                                throw e;
                            }

                            return response;
                        }
                    };
                    // Progress updates the loading text. Success previews the downloaded file.
                    // Failure keeps any status already set by doRequest and otherwise uses a
                    // generic failure message. Completion hides the loading text. Every UI change
                    // is posted to the UI thread.
                    downloader.download().subscribe(new PercentProgressListener(){
                        @Override
                        public void onPercentProgress(final int percent) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    previewProgressTextView.setText(UITools.getString(R.string.being_loading, percent));
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    preview();
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            super.onFail();
                            if(TextUtils.isEmpty(fileBrowseModel.getPreviewStatus())) {
                                fileBrowseModel.setPreviewStatus(getString2(R.string.download_pre_fail));
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setViews2();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    previewProgressTextView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }.createSubscriber());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setViews2();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Starts the full download on a new thread. Success and failure persist STATE_FINISHED or
     * STATE_ERROR on the model. setViews2, run by the progress subscriber when the stream ends,
     * and later visits through getByUri both read that state.
     */
    protected void downloadFile(){
        new Thread(){
            @Override
            public void run() {
                try {
                    FileBrowseDownloader downloader = new FileBrowseDownloader(fileBrowseModel){
                        @Override
                        protected void downloadSuccess() {
                            super.downloadSuccess();
                            fileBrowseModel.setState(FileBrowseModel.STATE_FINISHED);
                            fileBrowseModel.save();
                        }

                        @Override
                        protected void downloadFail(String msg) {
                            super.downloadFail(msg);
                            fileBrowseModel.setState(FileBrowseModel.STATE_ERROR);
                            fileBrowseModel.save();
                        }
                    };
                    // Subscribing through createProgressInfoSubscriber replaces any earlier
                    // subscriber, so only this download drives the progress bar.
                    downloader.download().subscribe(createProgressInfoSubscriber());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setViews2();
                        }
                    });
                }
            }
        }.start();
    }
}
