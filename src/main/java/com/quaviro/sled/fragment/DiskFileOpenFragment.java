/*
 * Shows one remote disk file and downloads it to a local cache path, resuming a partial download
 * when the server allows it. Before the view exists, initData derives the final cache file and its
 * ".tmp" sibling from the intent's url and fileName. onViewCreated then either starts download on
 * a background thread or, if the cached file is already there, shows the tips view. downloadCore
 * streams into tmpFile while updating a DiskFileDownloadModel record found by url.
 * downloadComplete then renames the temp file onto the final one on the UI thread and opens it.
 * finish sets isCancel, which the copy loop polls so it can stop early.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskFileDownloadModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Request;
import okhttp3.Response;

public class DiskFileOpenFragment extends CMBaseFragment {
    /**
     * Hashes the url into a fixed name, so the same url maps to the same cache file and the same
     * tmp file on every visit, which lets a later visit resume the same partial data.
     */
    protected Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    protected String url;
    protected String groupId;
    protected String fileName;
    protected String rawFileName;
    /**
     * file is the finished download, and tmpFile (the same path plus ".tmp") receives bytes while
     * downloading, so a half-finished download never passes the file.exists() checks used
     * throughout.
     */
    protected File file;
    protected File tmpFile;
    protected String filePath;
    protected long size;
    protected int resType;

    public final static String DOWNLOAD_DIR = DirectoryUtil.getDiskDirectory();

    protected View backView;
    protected View optionView;
    protected TextView titleView;
    protected View bodyView;
    protected TextView nameView;
    protected ProgressBar progressBar;
    protected View tipsView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();

        return inflater.inflate(R.layout.blog_res_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A present file counts as complete, because only downloadComplete moves bytes onto that
        // path. initData has already set file from onCreateView2, and progressBar and tipsView
        // must already be bound by initViews before this runs.
        if(!file.exists()){
            download();
            progressBar.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the launch intent. The download takes its total from the Content-Length header through
     * the model, not from the size extra stored here.
     */
    protected void initData(){
        Intent intent = getIntent();
        resType = intent.getIntExtra("resType", -1);
        url = intent.getStringExtra("url");
        groupId = intent.getStringExtra("groupId");

        rawFileName = intent.getStringExtra("fileName");
        size = intent.getLongExtra("size", 0L);

        // Example: a url hashing to H with rawFileName "docs/report.pdf" gives "H_report.pdf".
        // File.getName keeps only the last path segment, so separators in the name do not add
        // subdirectories under DOWNLOAD_DIR. With no fileName extra, the name is just H.
        fileName = fileNameGenerator.generate(url);
        if(!TextUtils.isEmpty(rawFileName)){
            fileName += "_" + new File(rawFileName).getName();
        }

        filePath = new StringBuilder(DOWNLOAD_DIR).append(File.separator).append(fileName).toString();

        file = new File(filePath);
        tmpFile = new File(filePath + ".tmp");
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        optionView = findViewById(R.id.option_view);
        titleView = findViewById(R.id.head_bar_title_view);
        bodyView = findViewById(R.id.body_view);
        nameView = findViewById(R.id.name_view);
        progressBar = findViewById(R.id.progress_bar);
        tipsView = findViewById(R.id.tips_view);

        progressBar.setMax(100);
        nameView.setText(rawFileName);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries are matched by their text rather than by index, so the order of this
                // array only affects what is displayed.
                final String texts[] = new String[]{UITools.getLocaleTextResource(R.string.save_as), UITools.getLocaleTextResource(R.string.open)};
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(texts, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer index) {
                        if(texts[index].equals(getString2(R.string.save_as))){
                            // Save-as and open both need the finished file. While only tmpFile
                            // exists, a toast asks the user to wait instead.
                            if(file.exists()) {
                                ModuleApiManager.getDiskApi().goLocalSave(getActivity(), 2, file.getAbsolutePath());
                            }else{
                                Toast.makeText(getActivity(), R.string.downloading_please_wait, Toast.LENGTH_SHORT).show();
                            }
                        }else if(texts[index].equals(getString2(R.string.open))){
                            if(file.exists()) {
                                openFile();
                            }else{
                                Toast.makeText(getActivity(), R.string.open_after_download_complete_please_wait, Toast.LENGTH_SHORT).show();
                            }
                        }
                        actionSheet.hide();
                    }
                });
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing both files and the url's record means the next download finds no record
                // and starts from byte 0 with a fresh temp file.
                test();
                Toast.makeText(getActivity(), R.string.clear_success, Toast.LENGTH_SHORT).show();
            }
        });

        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();

            }
        });
    }

    protected boolean isCancel;
    @Override
    public void finish() {
        // downloadCore's copy loop reads this flag on the worker thread after each chunk, so
        // leaving the screen stops the transfer and keeps the partial data and its record.
        isCancel = true;
        super.finish();
    }

    /**
     * 下载
     */
    protected void download(){
        android.widget.Toast.makeText(getActivity(), R.string.start_download, android.widget.Toast.LENGTH_LONG).show();
        // downloadCore does blocking network and file I/O, so it runs on a plain thread. Its UI
        // updates go through runOnUiThread or progressBar.post.
        new Thread(){
            @Override
            public void run() {
                downloadCore();
            }
        }.start();
    }

    /**
     * Deletes both the finished and temp files and the saved record for url. The title click calls
     * this.
     */
    protected void test(){
        file.delete();
        tmpFile.delete();
        DiskFileDownloadModel.remove(url);
    }

    /**
     * Download record for url: position counts the bytes already in tmpFile, size is the expected
     * total, and serverId is the ETag used to validate a resumed range.
     */
    protected DiskFileDownloadModel model;
    protected void downloadCore(){
        try {
            model = DiskFileDownloadModel.get(url);

            // No record means no usable partial data, so any leftover temp file is dropped and an
            // empty one is created before the whole file is requested.
            if (model == null) {
                model = new DiskFileDownloadModel();
                model.setUrl(this.url);
                model.setFileName(this.rawFileName);
                model.setPosition(0);
                if(tmpFile.exists()){
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
            }
            LogPrint.debug(HttpRequestClient.TAG, url);
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(url);
            if(!TextUtils.isEmpty(groupId)) {
                reqBuilder.addHeader("groupId", groupId);
            }
            // A stored ETag marks a resumable partial download. Example: position 307200 sends
            // "Range: bytes=307200-" with If-Range set to that ETag. If the resource changed, the
            // server may answer with the full body instead, which the code below handles.
            if(!TextUtils.isEmpty(model.getServerId())) {
                reqBuilder.addHeader("Range", "bytes=" + model.getPosition() + "-");
                reqBuilder.addHeader("If-Range", model.getServerId());
            }
            final okhttp3.Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();
            if(response.isSuccessful()) {
                // Anything but 206 carries the whole body, so the saved record starts over.
                if(response.code() != 206){
                    model.setPosition(0);
                    model.setSize(0);
                    model.setServerId(null);
                }
                // Size and ETag are filled in only when empty. On a 206 resume this keeps the
                // total recorded by the first response, rather than replacing it with the shorter
                // Content-Length of the partial body.
                if(model.getSize() == 0){
                    long size = Util.getLong(response.header("Content-Length"));
                    model.setSize(size);
                }
                if (TextUtils.isEmpty(model.getServerId())) {
                    String serverId = response.header("ETag");
                    model.setServerId(serverId);
                }

                InputStream is = response.body().byteStream();
                // Opened in append mode only for a 206 response, so a resumed body continues after
                // the bytes already on disk.
                FileOutputStream fos = new FileOutputStream(tmpFile, response.code() == 206);
                try{
                    // Reads in 102400-byte chunks. After each chunk the position advances and
                    // model.save() runs, so the stored position stays in step with the bytes
                    // already written.
                    byte[] buf = new byte[1024 * 100];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        model.setPosition(model.getPosition() + len);
                        model.save();
                        LogPrint.debug(HttpRequestClient.TAG, "p:" + model.getPosition());
                        // Percent of the recorded total. Example: position 512000 of size 2048000
                        // gives 25.
                        setProgressBar((int) (model.getPosition() * 100.0 / model.getSize()));
                        // cancelled: keep the partial file for resuming later
                        if (isCancel) {
                            return;
                        }
                    }
                    // Reached only when the stream ends without cancellation. The cancel path
                    // returns before this line, so the temp file is not renamed.
                    downloadComplete();
                }catch (Exception e){
                    e.printStackTrace();
                    // Rethrown after logging so the outer handler shows the failure toast. The
                    // finally block closes both streams on every path.
                    throw e;
                }finally {
                    is.close();
                    fos.close();
                }
            }else{
                // 416 (range not satisfiable) and 412 (precondition failed) mean the stored range
                // no longer fits the resource. The record is dropped and downloadCore is called
                // again to start over.
                if(response.code() == 416 || response.code() == 412){//HTTP/1.1 416
                    DiskFileDownloadModel.remove(url);
                    model = null;
                    downloadCore();
                }else{
                    throw new Exception("diskfile download fail!");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // The worker thread cannot show a toast itself, so the failure message is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(getActivity(), R.string.download_fail, android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 下载执行完成
     */
    protected void downloadComplete(){
        // Runs on the UI thread so the rename, the record removal and the view changes happen
        // together before the file opens. After the rename, file.exists() is true and the option
        // menu actions work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tmpFile.renameTo(file);
                DiskFileDownloadModel.remove(url);
                progressBar.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                openFile();
            }
        });
    }

    protected void setProgressBar(final int p){
        // post queues the update on the view's thread, because this method is called from the
        // download thread.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(p);
            }
        });
    }

    protected void openFile(){
        FileUtil.openFile(getActivity(), file.getAbsolutePath());
    }

    /**
     * Reads every line and appends "\r\n" after each one, including the last, so "a\nb" becomes
     * "a\r\nb\r\n". An empty enc uses the platform default charset. The stream is not closed here.
     */
    public static String readToEnd(InputStream in, String enc) throws IOException
    {
        StringBuilder builder = new StringBuilder();
        InputStreamReader isReader;
        if(TextUtils.isEmpty(enc)) {
            isReader = new InputStreamReader(in);
        }else{
            isReader = new InputStreamReader(in, enc);
        }
        BufferedReader reader = new BufferedReader(isReader);
        String record = reader.readLine();
        while(record != null){
            builder.append(record);
            builder.append("\r\n");
            record = reader.readLine();
        }
        return builder.toString();
    }
}
