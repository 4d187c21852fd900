/*
 * Shows one remote file and downloads it in the background into the disk directory, resuming a
 * broken download from the last saved byte. initData builds the final path and a ".tmp" sibling
 * from the intent extras. onViewCreated starts download() only when the final file is missing and
 * saving is allowed. downloadCore runs on a worker thread, appends chunks to the temp file, and
 * stores its position in a DiskFileDownloadModel keyed by url. downloadComplete renames the temp
 * file on the UI thread. The option sheet acts only once the final file exists, and finish sets
 * isCancel so the worker stops after its current chunk.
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

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskFileDownloadModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteFileOpenFragment extends CMBaseFragment {

    /**
     * Computed once when the class loads, so every instance writes into the same directory.
     */
    public final static String DOWNLOAD_DIR = DirectoryUtil.getDiskDirectory();

    protected int resType;

    protected String url;
    protected String groupId;
    protected String rawFileName;
    protected ProgressBar progressBar;
    protected String filePath;
    protected File file;
    protected View optionView;
    /**
     * The url always gives the same hash, so reopening the same url finds the file or temp file
     * from an earlier visit.
     */
    protected Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    protected String fileName;
    protected File tmpFile;
    protected View tipsView;
    protected View bodyView;
    /**
     * Set by finish on the UI thread and read by the download thread after each chunk it writes.
     */
    protected boolean isCancel;
    protected long size;
    protected TextView nameView;
    protected View backView;
    protected TextView titleView;
    protected DiskFileDownloadModel model;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData has to run before the layout is used, because onViewCreated reads file and
        // initViews reads rawFileName.
        initData();
        return inflater.inflate(R.layout.remote_file_open_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An existing final file is always complete, because only downloadComplete creates it by
        // renaming, so it is shown without downloading again.
        if(!file.exists() && ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
            download();
            progressBar.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }
        else {
            progressBar.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    protected void initData(){
        Intent intent = getIntent();
        resType = intent.getIntExtra("resType", -1);
        url = intent.getStringExtra("url");
        groupId = intent.getStringExtra("groupId");
        rawFileName = intent.getStringExtra("fileName");
        size = intent.getLongExtra("size", 0L);
        // The name is the url hash plus "_" and the last path segment of rawFileName; for example
        // "docs/report.pdf" gives "<hash>_report.pdf", because getName drops the directory parts.
        fileName = fileNameGenerator.generate(url);
        if(!TextUtils.isEmpty(rawFileName))
            fileName += "_" + new File(rawFileName).getName();
        filePath = new StringBuilder().append(DOWNLOAD_DIR).append(File.separator).append(fileName).toString();
        file = new File(filePath);
        // All bytes go to this temp file, so a partial download never appears under the final
        // name.
        tmpFile = new File(filePath + ".tmp");
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        optionView = findViewById(R.id.option_view);
        titleView = (TextView)findViewById(R.id.head_bar_title_view);
        bodyView = findViewById(R.id.body_view);
        nameView = (TextView)findViewById(R.id.name_view);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        tipsView = findViewById(R.id.tips_view);

        // downloadCore reports whole percentages, so 100 is the end of the range.
        progressBar.setMax(100);
        nameView.setText(rawFileName);
        if(!TextUtils.isEmpty(rawFileName))
            titleView.setText(rawFileName);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which entries appear depends on compile flags, so their positions shift, and the
                // sheet callback matches by text rather than by index.
                List<String> textList = new ArrayList<String>();
                if(ATCompileUtil.DISK_ENABLED)
                    textList.add(getString2(R.string.save_file_to_cloud_storage));
                if(ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
                    textList.add(getString2(R.string.save_as));
                    textList.add(getString2(R.string.open));
                }
                // Both flags are off, so there is nothing to offer and no sheet is shown.
                if(textList.isEmpty()) {
                    BaseApplication.Instance.postToast(R.string.the_file_download_function_has_been_disabled, Toast.LENGTH_SHORT);
                    return;
                }
                final String texts[] = textList.toArray(new String[0]);
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(texts, new Method.Action1<Integer>() {

                    @Override
                    public void invoke(Integer index) {
                        if(texts[index].equals(getString2(R.string.save_file_to_cloud_storage))) {
                            if(file.exists()) {
                                ModuleApiManager.getDisk2Api().saveFileToServer(rawFileName, file);
                            }
                            else {
                                Toast.makeText(getActivity(), getString2(R.string.downloading_please_wait), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(texts[index].equals(getString2(R.string.save_as))){
                            if(file.exists()) {
                                ModuleApiManager.getDiskApi().goLocalSave(getActivity(), 2, file.getAbsolutePath());
                            }
                            else {
                                Toast.makeText(getActivity(), getString2(R.string.downloading_please_wait), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(texts[index].equals(getString2(R.string.open))){
                            if(file.exists()) {
                                openFile();
                            }
                            else {
                                Toast.makeText(getActivity(), getString2(R.string.open_after_download_complete_please_wait), Toast.LENGTH_SHORT).show();
                            }
                        }
                        actionSheet.hide();
                    }
                });
            }
        });
        // Tapping the title runs test(), which removes the local copy and its saved progress, so
        // the next visit downloads from byte zero.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
                Toast.makeText(getActivity(), getString2(R.string.clear_success), Toast.LENGTH_SHORT).show();
            }
        });
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
    }

    @Override
    public void finish() {
        // The worker sees the flag at its next chunk and returns without completing, which leaves
        // the temp file and saved position in place for a later resume.
        isCancel = true;
        super.finish();
    }

    protected void download(){
        Toast.makeText(getActivity(), getString2(R.string.start_download) + "...", Toast.LENGTH_LONG).show();
        // The request blocks, so it runs off the main thread; this thread is not tied to the
        // fragment's lifecycle, which is why isCancel exists.
        new Thread(){
            @Override
            public void run() {
                downloadCore();
            }
        }.start();
    }

    /**
     * Deletes both files and the stored progress record for this url.
     */
    protected void test(){
        file.delete();
        tmpFile.delete();
        DiskFileDownloadModel.remove(url);
    }

    protected void downloadCore(){
        try {
            // A stored record means an earlier attempt exists to resume; null starts a new record
            // at position 0 with an empty temp file.
            model = DiskFileDownloadModel.get(url);
            if(model == null) {
                model = new DiskFileDownloadModel();
                model.setUrl(url);
                model.setFileName(rawFileName);
                model.setPosition(0L);

                // Recreates the temp file empty, so leftover bytes without a matching record are
                // never appended to.
                if(tmpFile.exists()) tmpFile.delete();
                tmpFile.createNewFile();
            }
            LogPrint.debug(HttpRequestClient.TAG, url);
            OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
            Request.Builder reqBuilder = new Request.Builder().url(url);
            if(!TextUtils.isEmpty(groupId))
                reqBuilder.addHeader("groupId", groupId);
            // The Range header is sent only once an ETag has been stored as serverId. If-Range
            // asks the server to send the whole body instead when that entity has changed; for
            // example, position 204800 sends "bytes=204800-".
            if(!TextUtils.isEmpty(model.getServerId())) {
                reqBuilder.addHeader("Range", "bytes="+model.getPosition()+"-");
                reqBuilder.addHeader("If-Range", model.getServerId());
            }
            Request request = reqBuilder.build();
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
                // A 206 means the range was honoured; any other success is a full body, so
                // position, size and ETag reset and the temp file is overwritten, not appended.
                boolean partial = response.code() == 206;
                if(!partial) {
                    model.setPosition(0L);
                    model.setSize(0L);
                    model.setServerId(null);
                }
                // The size is kept from the first full response, because after a 206
                // Content-Length counts only the remaining bytes; a missing header aborts to the
                // outer catch.
                if(model.getSize() == 0) {
                    String v = response.header("Content-Length");
                    if(TextUtils.isEmpty(v)) throw new CustomException("Content-Length不能为空！");
                    model.setSize(Util.getLong(v));
                }
                if(TextUtils.isEmpty(model.getServerId())){
                    model.setServerId(response.header("ETag"));
                }
                InputStream is = response.body().byteStream();
                // The append flag follows partial: continue the temp file on 206, start it over
                // otherwise.
                FileOutputStream fos = new FileOutputStream(tmpFile, partial);
                try {
                    byte []bytes = new byte[100*1024];
                    int len;
                    while((len = is.read(bytes)) != -1){
                        fos.write(bytes, 0, len);
                        // Position is advanced and saved after every chunk, so an interruption
                        // resumes from the last byte written.
                        model.setPosition(model.getPosition()+len);
                        model.save();
                        LogPrint.debug(HttpRequestClient.TAG, "p:"+model.getPosition());
                        // Computed in double so position*100 cannot overflow a long; for example,
                        // 512000 of 1024000 bytes gives 50.
                        setProgressBar((int)((double)model.getPosition()*100/model.getSize()));

                        // Returning here skips downloadComplete, while finally still closes both
                        // streams.
                        if(isCancel)
                            return;
                    }
                    downloadComplete();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                finally {
                    is.close();
                    fos.close();
                }
            }
            else if(response.code() == 412 || response.code() == 416){
                DiskFileDownloadModel.remove(url);
                model = null;
                downloadCore();
            }
            else {
                throw new Exception("diskfile download fail!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a missing Content-Length, ends in a toast; the last saved
            // position stays in the record for the next attempt.
            final String errorMsg = CustomException.formatMessage(e, getString2(R.string.download_fail) + "...");
            BaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_LONG);
        }
    }

    protected void downloadComplete(){
        // Renaming, clearing the record and updating views all run on the main thread, after the
        // stream loop has finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the file is renamed, file.exists() is true, which enables the sheet actions
                // and skips downloading on later visits.
                tmpFile.renameTo(file);
                DiskFileDownloadModel.remove(url);
                progressBar.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                openFile();
            }
        });
    }

    protected void setProgressBar(final int p){

        // Called from the worker thread, so the update is posted to the view's thread.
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
     * Reads line by line and ends every line with "\r\n", the last one too, so "a\nb" becomes
     * "a\r\nb\r\n". An empty enc uses the platform default charset, and the stream is left open
     * for the caller.
     */
    public static String readToEnd(InputStream in, String enc) throws IOException{
        StringBuilder retSB = new StringBuilder();
        BufferedReader rd = new BufferedReader(TextUtils.isEmpty(enc) ? new InputStreamReader(in) : new InputStreamReader(in, enc));
        String line = rd.readLine();
        while(line != null){
            retSB.append(line).append("\r\n");
            line = rd.readLine();
        }
        return retSB.toString();
    }
}
