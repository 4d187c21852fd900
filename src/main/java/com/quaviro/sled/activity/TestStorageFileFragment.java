/*
 * A test screen that downloads the file whose id is typed into the text field and logs each stage
 * with a timestamp. A click clears the log and calls download. That cancels any transfer already
 * registered for the same save path, deletes leftover files, and then runs
 * FileStorageClient.getFile on a background thread. Listener callbacks post their lines to the UI
 * through appendText. The target and temporary files are deleted again when the transfer
 * completes, so nothing is kept between runs.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.ProgressListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestStorageFileFragment extends CMBaseFragment {

    protected EditText editText;
    protected TextView textView;
    protected View downloadView;
    /**
     * Formats the time prefix of each log line as hours, minutes, seconds and milliseconds, for
     * example 14:03:27 512.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_storage_file_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        editText = findViewById(R.id.edit_view);
        textView = findViewById(R.id.text_view);
        downloadView = findViewById(R.id.download_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id field makes the click do nothing, so the log is only wiped when a
                // download starts.
                if(TextUtils.isEmpty(editText.getText()))
                    return;

                textView.setText("");
                download(editText.getText().toString());
            }
        });
    }

    protected String getSavePath(){
        // Every run writes to this same fixed path, which is why download and clearTestFile both
        // key off it.
        return DirectoryUtil.getUserRootDir()+"/test";
    }

    protected String getTmpPath(){
        return getSavePath()+".tmp";
    }

    protected void download(String fileId){
        // The downloader registry is keyed by the client's key for the save path, so a second
        // click finds the earlier transfer to this file and cancels it before the files are
        // deleted.
        String downloadKey = FileStorageClient.getInstance().getDownloadKey(getSavePath());
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
        if(fileDownloader != null) {
            fileDownloader.cancel();
        }
        clearTestFile();
        //开始下载
        new Thread(){
            @Override
            public void run() {
                super.run();
                appendText("建立连接...");
                try {
                    FileStorageClient.getInstance().getFile(fileId, getSavePath(), 0, 0, new ProgressListener() {
                        // Per-listener flag, so the start-of-data line is written only on the
                        // first progress callback and later callbacks log just the byte count.
                        boolean downloading = false;
                        @Override
                        public void onProgress(long bytesRead, long contentLength) {
                            if(!downloading){
                                downloading = true;
                                appendText("开始接收数据...");
                            }
                            appendText("已接收 "+ bytesRead +"bit");
                        }
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            appendText("下载成功");
                        }
                        @Override
                        public void onFail(Throwable e) {
                            super.onFail(e);
                            appendText("下载失败:" + e.getMessage());
                        }
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Deletes the downloaded and temporary files once the transfer ends,
                            // so the next run starts from an empty target.
                            clearTestFile();
                        }
                    });
                } catch (Throwable e) {
                    // Exceptions thrown by getFile itself are only printed and add no line to the
                    // on-screen log.
                    e.printStackTrace();
                }
            }
        }.start();

    }

    protected void appendText(String text){
        String line = sdf.format(new Date()) + " " +text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because callers include the background download thread;
                // each call appends a newline and the line to the current text.
                textView.setText(textView.getText() + "\n" + line);
            }
        });

    }

    protected void clearTestFile(){
        File saveFile = new File(getSavePath());
        File tmpFile = new File(getTmpPath());
        if(saveFile.exists())
            saveFile.delete();
        if(tmpFile.exists())
            tmpFile.delete();
    }

}
