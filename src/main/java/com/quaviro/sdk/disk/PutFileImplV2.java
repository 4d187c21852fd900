/*
 * Uploads a local file to S3 as a multipart upload, with part signing and the final merge done
 * through the backend service. fileBlockListSubmit drives the flow: it reuses or creates an upload
 * id and splits the blocks from getBlockInfo into finished and unfinished. It uploads each
 * unfinished block through uploadToS3 and then calls completeMultiPartUpload. uploadToS3 gets a
 * signed URL for each part, PUTs the block's temp file and returns the ETag, which is saved on the
 * block record. completeMultiPartUpload reloads every block record for the local path and sends
 * their part numbers and ETags along with the file hash and target path.
 */
package com.quaviro.sdk.disk;

import android.text.TextUtils;

import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

import rx.extension.RxHelper;

/**
 * Replaces the block submission step of PutFileImplV1 with an S3 multipart upload; getBlockInfo
 * and getFileHash come from the parent.
 */
public class PutFileImplV2 extends PutFileImplV1 {

    public PutFileImplV2(BaseDiskSdkClient diskSdkClient, S3ConfigModel s3ConfigModel) {
        super(diskSdkClient, s3ConfigModel);
    }

    //获取单个块的s3上传地址，并上传本地文件
    protected String uploadToS3(String uploadId,
                                String partNumber,
                                UploadFileBlockModel fileBlockModel,
                                final Method.Action1<Long> readByteAction,
                                final ProgressListenerList progressListenerList) throws Throwable {
        // Asks the backend to sign this part; the reply must hold a url field, or get returns null
        // and getAsString throws.
        JsonObject result = RxHelper.getNextFirstResult(
                diskSdkClient.getDiskSdkService().getMultiPartUploadSignResult(uploadId, partNumber));
        String uploadUrl = result.get("url").getAsString();
        File partFile = new File(fileBlockModel.getTempFilePath());
        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder reqBuilder = diskSdkClient.createRequestBuilder();
        reqBuilder.url(uploadUrl).addHeader("skipAuthorization", "1");
        // A null media type gives the body no Content-Type, and the whole temp file of this block
        // is sent as the body.
        RequestBody body = RequestBody.create(null, partFile);
        reqBuilder.put(new ProgressRequestBody(body) {
            // Called while the body is written. Throwing CancelException here aborts the running
            // PUT once the listener list reports a cancel. Otherwise the value goes to
            // readByteAction, whose caller adds it to its running byte total.
            @Override
            public void progress(long progress, long total) {
                if (progressListenerList.isCancel())
                    throw new CancelException();
                readByteAction.invoke(progress);
            }
        });
        // Runs synchronously on the calling thread; the response body must be closed on every
        // path, hence the finally block.
        Response response = httpClient.newCall(reqBuilder.build()).execute();
        try {
            if (!response.isSuccessful()) {
                // A non-2xx status fails the part, with the code and server body in the message,
                // so the block is not marked as uploaded.
                throw new Exception("errorCode:" + response.code() + ",response:" + response.body().string());
            }
            // S3 returns the part's ETag in this header. completeMultiPartUpload later sends it as
            // eTag, so an empty value is rejected here.
            String etag = BaseDiskSdkClient.formatStringResult(response.header("ETag"));
            if (TextUtils.isEmpty(etag)) {
                throw new Exception("s3 response etag empty!");
            }
            return etag;
        } finally {
            response.body().close();
        }
    }

    //从后台获取一个上传id,用于多块上传时标识同一次上传任务
    protected String generateUploadId() throws Throwable {
        return RxHelper.getNextFirstResult(diskSdkClient.getDiskSdkService().startMultiPartUpload());
    }

    //分区列表提交到s3,并完成上传文件合并
    @Override
    protected String fileBlockListSubmit(final UploadDiskModel uploadDiskModel, final ProgressListenerList progressListenerList) throws Throwable {
        // A stored upload id means an earlier attempt already started the multipart upload, so
        // blocks are sent under that same id. A new id is saved before any block goes out, so a
        // later retry finds it.
        String uploadId = uploadDiskModel.getUploadId();
        if (TextUtils.isEmpty(uploadId)) {
            uploadId = generateUploadId();
            uploadDiskModel.setUploadId(uploadId);
            uploadDiskModel.save();
        }
        // getBlockInfo returns a two-element array: index 0 holds the blocks still to send and
        // index 1 the blocks already sent.
        Object[] fileBlockList = getBlockInfo(uploadDiskModel, progressListenerList);
        List<UploadFileBlockModel> unfinishBlockList = (List<UploadFileBlockModel>) fileBlockList[0];
        List<UploadFileBlockModel> finishBlockList = (List<UploadFileBlockModel>) fileBlockList[1];
        // Mutable holder so the anonymous callback below can update the shared total.
        final OObject<Long> transferred = new OObject<Long>(0L);

        // Progress starts from the bytes already sent; for example, two finished blocks of 4 MB
        // each make the first report start from 8 MB.
        for (UploadFileBlockModel model : finishBlockList) {
            //初始化进度
            transferred.set(transferred.get() + model.getSize());
        }
        for (final UploadFileBlockModel fileBlockModel : unfinishBlockList) {
            // Cancellation is checked between blocks as well as during each PUT.
            if (progressListenerList.isCancel())
                throw new CancelException();
            // The part number is the block's local order as a string, the same value
            // completeMultiPartUpload sends with its ETag. A new callback is made for each block,
            // so the speed window restarts for every block.
            String result = uploadToS3(uploadId, "" + fileBlockModel.getLocalOrder(), fileBlockModel, new Method.Action1<Long>() {
                //用于计算一段时间内上传的大小
                long addup = 0;
                //上次上传时间
                long lastWriteTime = System.currentTimeMillis();


                @Override
                public void invoke(Long useByteCount) {
                    //总共上传的大小
                    transferred.set(transferred.get() + useByteCount);
                    for (ProgressListener progressListener : progressListenerList) {
                        progressListener.progressTransferred(transferred.get(), uploadDiskModel.getSize());
                    }
                    //计算上传速度
                    addup += useByteCount;
                    long nowTime = System.currentTimeMillis();
                    long timeUse = nowTime - lastWriteTime;
                    if (timeUse == 0)
                        timeUse = 1;
                    // Speed is reported only once more than a second has passed since the window
                    // began. For example, 3,000,000 bytes over 1,500 ms gives 3,000,000 * 1000 /
                    // 1500 = 2,000,000 bytes per second.
                    if (timeUse > 1000) { // > 1 sec
                        progressListenerList.setSpeed(addup * 1000l / timeUse);
                        //返回上传速度
                        for (ProgressListener listener : progressListenerList) {
                            listener.onSpeed(progressListenerList.getSpeed());
                        }
                        lastWriteTime = nowTime;
                        addup = 0;
                    }
                }
            }, progressListenerList);
            // Saving the ETag and state 90 right after each part lets completeMultiPartUpload read
            // the ETag back from storage.
            fileBlockModel.setUploadBlockId(result);
            fileBlockModel.setState(90);
            fileBlockModel.save();
        }
        //所有块都上传完成后，通知后台完成文件合并
        return completeMultiPartUpload(uploadId, uploadDiskModel);
    }

    //所有块都上传完成后，通知后台完成文件合并
    protected String completeMultiPartUpload(String uploadId, UploadDiskModel uploadDiskModel) throws Throwable {
        // Reads every stored block for this local path, both those finished earlier and those just
        // sent, so the merge lists all parts.
        List<UploadFileBlockModel> fileBlockList = UploadFileBlockModel.getList(uploadDiskModel.getLocalPath());
        String hash = getFileHash(new File(uploadDiskModel.getLocalPath()));
        String fullPath = PathUtil.combineWithSeparator('/', uploadDiskModel.getTargetDir(), uploadDiskModel.getName());
        JsonArray partsJs = new JsonArray();
        for (UploadFileBlockModel uploadFileBlockModel : fileBlockList) {
            JsonObject partJs = new JsonObject();
            partJs.addProperty("partNumber", "" + uploadFileBlockModel.getLocalOrder());
            partJs.addProperty("eTag", uploadFileBlockModel.getUploadBlockId());
            partsJs.add(partJs);
        }
        // The backend merges the parts under the target path using the size, whole-file hash and
        // ondup value; its first result is returned to the caller.
        return RxHelper.getNextFirstResult(diskSdkClient.getDiskSdkService().completeMultiPartUpload(uploadId, uploadDiskModel.getSize(), hash, fullPath, uploadDiskModel.getOndup(), partsJs.toString()));
    }
}
