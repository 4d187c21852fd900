/*
 * A manual download test: the button cancels any download already running for the fixed test path,
 * deletes any earlier copy, then fetches the entered file id on a background thread. Each progress
 * callback is added to the log as a timestamped line, and that line is posted to the UI thread.
 * The save path and its ".tmp" sibling are deleted before each run and again when the listener
 * reports completion, so every run starts with no file on disk.
 */
package com.quaviro.sled.fragment;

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
     * Timestamps each log line with hour, minute, second and millisecond, e.g. "14:05:09 123".
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_storage_file_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        editText = (EditText) findViewById(R.id.edit_view);
        textView = (TextView) findViewById(R.id.text_view);
        downloadView = findViewById(R.id.download_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, and the previous log stays visible.
                if(TextUtils.isEmpty(editText.getText()))
                    return;
                // Clears the previous log, so the first appended line starts with a blank line.
                textView.setText("");
                download(editText.getText().toString());
            }
        });
    }

    /**
     * Every download goes to this one fixed file under the user root directory, so two runs always
     * share it.
     */
    protected String getSavePath(){
        return DirectoryUtil.getUserRootDir() + "/test";
    }

    /**
     * Same path with ".tmp" appended, e.g. ".../test.tmp"; deleted together with the save path.
     */
    protected String getTmpPath(){
        return getSavePath() + ".tmp";
    }

    /**
     * Looks up any downloader already registered under the key for the save path and cancels it
     * first, so an old run cannot write into the file that is about to be deleted.
     */
    protected void download(final String fileId){
        String downloadKey = FileStorageClient.getInstance().getDownloadKey(getSavePath());
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
        if(fileDownloader != null){
            fileDownloader.cancel();
        }
        clearTestFile();
        // getFile is called off the main thread; every UI update goes through appendText.
        new Thread(){
            @Override
            public void run() {
                super.run();
                appendText("建立连接...");
                try {
                    FileStorageClient.getInstance().getFile(fileId, getSavePath(), 0, 0, new ProgressListener() {
                        // Per-listener flag, so the "start receiving" line is logged only on the
                        // first progress callback of this run.
                        boolean downloading = false;
                        @Override
                        public void onProgress(long current, long total) {
                            if(!downloading){
                                downloading = true;
                                appendText("开始接收数据...");
                            }
                            // Logs only the running count; total is ignored.
                            appendText("已接收 " + current + "bit");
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
                            // Deletes the downloaded file once the run completes, so only the log
                            // shows what happened.
                            clearTestFile();
                        }
                    });
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The timestamp is taken on the calling thread, so it records when the event happened, not
     * when the UI thread shows it.
     */
    protected void appendText(final String text){
        final String line = sdf.format(new Date()) + " " + text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the whole text on each call by adding a newline and the new line to the
                // current contents.
                textView.setText(textView.getText() + "\n" + line);
            }
        });
    }

    /**
     * Each file is deleted only if it exists; a failed delete is not reported.
     */
    protected void clearTestFile(){
        File saveFile = new File(getSavePath());
        File tmpFile = new File(getTmpPath());
        if(saveFile.exists())
            saveFile.delete();
        if(tmpFile.exists())
            tmpFile.delete();
    }
}
