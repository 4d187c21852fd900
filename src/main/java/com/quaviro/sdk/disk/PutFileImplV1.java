/*
 * Uploads a local file to the disk service, either by pointing at a server copy with the same
 * content hash or by cutting it into blocks, storing each block in an S3-compatible bucket and
 * then submitting the block list. upload hashes the file and asks findByHash; on a match
 * fileSubmit posts the matched id and version, otherwise fileBlockListSubmit gets blocks from
 * getBlockInfo, pushes each through uploadToS3 and fileBlockSubmit, then posts all block ids.
 * Progress, speed and cancellation all go through the shared ProgressListenerList. Block records
 * are stored through UploadFileBlockModel keyed by the local path, so a later call can pick up
 * blocks left unfinished.
 */
package com.quaviro.sdk.disk;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.Signer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.util.Mimetypes;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.model.UploadSigninModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.google.gson.extension.GsonFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CheckedInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.HttpUrlBuilder;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class PutFileImplV1 implements IPutFile {
    /**
     * Block size is 5 MiB (5,242,880 bytes); the long literals keep the product in long
     * arithmetic, and a 12 MiB file is cut into blocks of 5, 5 and 2 MiB.
     */
    protected static final long FILE_BLOCK_SIZE = 5 * 1024l * 1024l;
    /**
     * Supplies the HTTP client, authenticated request builders and the temp directory that block
     * files are written into.
     */
    protected BaseDiskSdkClient diskSdkClient;
    /**
     * Supplies the bucket, endpoint, optional server-side encryption value and the id sent when
     * asking for upload signatures.
     */
    protected S3ConfigModel s3ConfigModel;

    public PutFileImplV1(BaseDiskSdkClient diskSdkClient, S3ConfigModel s3ConfigModel) {
        this.diskSdkClient = diskSdkClient;
        this.s3ConfigModel = s3ConfigModel;
    }

    /**
     * Returns the server id of the uploaded file; cancellation is checked only after hashing,
     * since hashing reads the whole file twice.
     */
    public String upload(UploadDiskModel model, final ProgressListenerList progressListenerList) throws Throwable {
        File localFile = new File(model.getLocalPath());
        String hash = getFileHash(localFile);
        if(progressListenerList.isCancel())
            throw new CancelException();
        // An empty response body becomes null here, which selects the block upload path.
        JSONObject fileObject = findByHash(hash);
        String id;
        if(fileObject != null) {
            // getString and getInt throw if the matched object lacks an id or version field.
            id = fileSubmit(model, fileObject.getString("id"), fileObject.getInt("version"));
        }
        else {
            id = fileBlockListSubmit(model, progressListenerList);
        }
        return id;
    }

    /**
     * Reports progress against the whole file size, so already finished blocks count as
     * transferred before any new byte is read.
     */
    protected String fileBlockListSubmit(final UploadDiskModel model, final ProgressListenerList progressListenerList) throws Throwable {
        Object[] unFinishedAndFinishedList = getBlockInfo(model, progressListenerList);
        final List<UploadFileBlockModel> unFinishedList = (List<UploadFileBlockModel>) unFinishedAndFinishedList[0];
        List<UploadFileBlockModel> finishedList = (List<UploadFileBlockModel>)unFinishedAndFinishedList[1];
        // The total is boxed so the anonymous callback can update it; it starts at the summed size
        // of finished blocks, e.g. two finished 5 MiB blocks start it at 10,485,760.
        final OObject<Long> transferred = new OObject<>(0l);
        for(UploadFileBlockModel haveFinished: finishedList) {
            transferred.set(transferred.get() + haveFinished.getSize());
        }
        for(final UploadFileBlockModel unfinished: unFinishedList) {
            if(progressListenerList.isCancel())
                throw new CancelException();

            // The callback runs once per stream read, adding that read's byte count to the total
            // and notifying every listener.
            uploadToS3(unfinished, new Method.Action1<Long>() {
                long addup = 0;
                long lastWriteTime = System.currentTimeMillis();
                @Override
                public void invoke(Long byteCount) {
                    transferred.set(transferred.get() + byteCount);
                    for (ProgressListener progressListener : progressListenerList) {
                        progressListener.progressTransferred(transferred.get(), model.getSize());
                    }

                    addup += byteCount;
                    long now = System.currentTimeMillis();
                    long distance = now - lastWriteTime;
                    if(distance == 0){
                        distance = 1;
                    }
                    // Speed is only recomputed after more than one second: 3,000,000 bytes over
                    // 1,500 ms gives 3,000,000 * 1000 / 1500 = 2,000,000 bytes per second, then
                    // the window resets.
                    if(distance > 1000) {
                        progressListenerList.setSpeed(addup * 1000 / distance);

                        for (ProgressListener progressListener : progressListenerList) {
                            progressListener.onSpeed(progressListenerList.getSpeed());
                        }
                        lastWriteTime = now;
                        addup = 0;
                    }
                }
            }, progressListenerList);

            // The block record is marked with state 90 and saved only after both the bucket upload
            // and the block submit return, so an exception in either leaves its stored state
            // unchanged.
            fileBlockSubmit(unfinished);
            unfinished.setState(90);
            unfinished.save();
        }
        // The final id list is read back from storage by local path, covering blocks finished in
        // earlier calls as well as these.
        List<UploadFileBlockModel> blockList = UploadFileBlockModel.getList(model.getLocalPath());
        return fileSubmit(model, blockList);
    }

    /**
     * Posts a reference to an existing server file instead of block ids; the file hash is
     * recomputed from disk rather than passed in from upload.
     */
    protected String fileSubmit(UploadDiskModel model, String sameFileId, int sameFileVersion) throws Throwable {
        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder builder = diskSdkClient.createRequestBuilder();
        builder.url(BaseDiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/stream/upload"));
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("same_file_id", sameFileId);
        formBuilder.add("same_file_version", "" + sameFileVersion);
        formBuilder.add("file_size", "" + model.getSize());
        formBuilder.add("file_hash", getFileHash(new File(model.getLocalPath())));
        formBuilder.add("ondup", model.getOndup());
        // The target path is the target directory and file name joined with '/'.
        formBuilder.add("path", PathUtil.combineWithSeparator('/', model.getTargetDir(), model.getName()));

        builder.post(formBuilder.build());

        Response response = httpClient.newCall(builder.build()).execute();
        // checkResponse yields the body text, and the returned id is whatever formatStringResult
        // extracts from it.
        String json = BaseDiskSdkClient.checkResponse(response);
        String id = BaseDiskSdkClient.formatStringResult(json);

        return id;
    }

    /**
     * Same endpoint as the reference variant, but identifies content by the uploaded block ids.
     */
    protected String fileSubmit(UploadDiskModel model, List<UploadFileBlockModel> uploadFileBlockModelList) throws Throwable {
        ArrayList<String> idList = new ArrayList<String>();
        for(UploadFileBlockModel uploadFileBlockModel: uploadFileBlockModelList){
            idList.add(uploadFileBlockModel.getBlockId());
        }

        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder builder = diskSdkClient.createRequestBuilder();
        builder.url(BaseDiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/stream/upload"));
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("file_size", "" + model.getSize());
        formBuilder.add("file_hash", getFileHash(new File(model.getLocalPath())));
        // Block ids are joined with single spaces in list order, e.g. ids a, b and c become "a b
        // c".
        formBuilder.add("uploaded_chunks", ArrayUtil.join(idList, " "));
        formBuilder.add("ondup", model.getOndup());
        formBuilder.add("path", PathUtil.combineWithSeparator('/', model.getTargetDir(), model.getName()));

        builder.post(formBuilder.build());

        Response response = httpClient.newCall(builder.build()).execute();
        String json = BaseDiskSdkClient.checkResponse(response);
        String id = BaseDiskSdkClient.formatStringResult(json);

        return id;
    }

    /**
     * Returns a two-element array, index 0 the unfinished blocks and index 1 the finished ones,
     * which the caller casts back to lists.
     */
    protected Object[] getBlockInfo(UploadDiskModel model, ProgressListenerList progressListenerList) throws IOException {
        File localFile = new File(model.getLocalPath());
        List<UploadFileBlockModel> unFinishedList = UploadFileBlockModel.getUnFinishedList(model.getLocalPath());
        // Blocks are cut again when none are unfinished, when the source's modification time
        // differs from the one recorded on the model, or when any block's temp file fails
        // FileUtil.isValid.
        boolean makeInit = unFinishedList.isEmpty();
        if(!makeInit) {
            if(model.getLastModified() != localFile.lastModified()) {
                makeInit = true;
            }
        }
        if(!makeInit){
            for(UploadFileBlockModel uploadFileBlockModel: unFinishedList) {
                File blockFile = new File(uploadFileBlockModel.getTempFilePath());
                if(!FileUtil.isValid(blockFile)) {
                    makeInit = true;
                    break;
                }
            }
        }

        if(makeInit){
            unFinishedList = initFileBlock(model.getLocalPath(), progressListenerList);
        }
        // Read after any rebuild so it reflects the records as they now stand.
        List<UploadFileBlockModel> finishedList = UploadFileBlockModel.getFinishedList(model.getLocalPath());
        return new Object[]{unFinishedList, finishedList};
    }

    /**
     * Clears stored records for the source, writes each block to its own temp file, and saves the
     * new records only after all blocks are written and no cancel was seen; an empty file yields
     * no blocks.
     */
    protected List<UploadFileBlockModel> initFileBlock(String sourceFile, ProgressListenerList progressListenerList) throws IOException {
        UploadFileBlockModel.clear(sourceFile);

        List<UploadFileBlockModel> unFinishedList = new ArrayList<>();

        File source = new File(sourceFile);
        long length = source.length();

        int i;
        // Ceiling division: a 10,485,761-byte file gives (10,485,761 + 5,242,879) / 5,242,880 = 3
        // blocks, the last holding one byte.
        int n = (int)((length + FILE_BLOCK_SIZE - 1) / FILE_BLOCK_SIZE);

        // The whole-file SHA-256 names the temp files, so two sources with identical content map
        // to the same temp paths.
        String strongHash = getFileHashSha256(source);
        InputStream inputStream = new FileInputStream(source);

        try {
            for(i = 0; i < n ; i++) {

                if(progressListenerList.isCancel()) {
                    throw new CancelException();
                }

                // Temp files are named by whole-file hash and zero-based index, e.g. the third
                // block ends in "_2".
                String tempPath = diskSdkClient.getTempDirectory() + "/" + strongHash + "_" + i;
                File file = new File(tempPath);
                // Any leftover file at this path is removed before the block is rewritten.
                if(file.exists())
                    file.delete();

                OutputStream outputStream = new FileOutputStream(file);
                try {

                    // One input stream is shared across all blocks, so each block continues
                    // reading where the previous one stopped.
                    byte[] buffer = new byte[1024];
                    long count = 0;
                    long readCount = FILE_BLOCK_SIZE;
                    int readLength;

                    // copy at most FILE_BLOCK_SIZE bytes of the source into this block's temp file
                    while(readCount != 0 && (readLength = inputStream.read(buffer, 0, (int)Math.min(readCount, buffer.length))) > 0) {
                        outputStream.write(buffer, 0, readLength);
                        count += readLength;
                        readCount = FILE_BLOCK_SIZE - count;
                    }

                    UploadFileBlockModel uploadFileBlockModel = new UploadFileBlockModel();
                    // Each block gets a fresh random id, also used as its data id, so ids differ
                    // every time a file is cut again.
                    uploadFileBlockModel.setBlockId(UUID.randomUUID().toString());
                    uploadFileBlockModel.setDataId(uploadFileBlockModel.getBlockId());
                    uploadFileBlockModel.setVersion(1);
                    // Both hashes are computed by rereading the block's temp file from disk.
                    uploadFileBlockModel.setStrongHash(getFileHashSha256(file));
                    uploadFileBlockModel.setWeakHash(getFileHashAdler32(file));
                    // Local order is one-based, while the temp file suffix uses the zero-based
                    // index.
                    uploadFileBlockModel.setLocalOrder(i + 1);
                    uploadFileBlockModel.setSize(file.length());
                    uploadFileBlockModel.setSourceFilePath(sourceFile);
                    uploadFileBlockModel.setTempFilePath(tempPath);
                    uploadFileBlockModel.setState(0);

                    unFinishedList.add(uploadFileBlockModel);
                }
                finally {
                    outputStream.close();
                }
            }
        }
        finally {
            inputStream.close();
        }

        // Checked again so that a split cancelled at the end saves no records.
        if(progressListenerList.isCancel())
            throw new CancelException();

        for(UploadFileBlockModel uploadFileBlockModel: unFinishedList){
            uploadFileBlockModel.save();
        }

        return unFinishedList;
    }

    /**
     * Registers a block's metadata with the server after its data is in the bucket; it returns
     * true or throws from checkResponse.
     */
    protected boolean fileBlockSubmit(UploadFileBlockModel fileBlockModel) throws Throwable {
        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder builder = diskSdkClient.createRequestBuilder();
        builder.url(BaseDiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/v1/block/submit"));
        FormBody.Builder formBuilder = new FormBody.Builder();

        // The block record is serialized to JSON with the Gson instance from getExposeGson and
        // sent as one form field.
        formBuilder.add("block", GsonFactory.getExposeGson().toJson(fileBlockModel));
        builder.post(formBuilder.build());

        Response response = httpClient.newCall(builder.build()).execute();
        BaseDiskSdkClient.checkResponse(response);

        return true;
    }

    /**
     * Asks the server for a date and signature for uploading a block identified by its hash and
     * length, and whether the server already holds that block.
     */
    private UploadSigninModel getUploadSignin(String s3InfoId, String hash, long length) throws Throwable {
        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder builder = diskSdkClient.createRequestBuilder();
        String url = BaseDiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/v2/block/sign/generate/upload") ;

        HttpUrlBuilder httpUrlBuilder = new HttpUrlBuilder(url);
        httpUrlBuilder.addQueryParameter("s3InfoId", s3InfoId);
        httpUrlBuilder.addQueryParameter("hash", hash);
        httpUrlBuilder.addQueryParameter("length", ""+length);

        builder.url(httpUrlBuilder.build());

        Response response = httpClient.newCall(builder.build()).execute();
        String json = BaseDiskSdkClient.checkResponse(response);
        return GsonFactory.getGson().fromJson(json, UploadSigninModel.class);
    }

    /**
     * Stores one block in the bucket under its SHA-256 as object key and returns that key; the
     * block's size and temp file come from the model.
     */
    protected String uploadToS3(UploadFileBlockModel model, final Method.Action1<Long> readByteAction, final ProgressListenerList progressListenerList) throws Throwable {
        String name = model.getStrongHash();
        final UploadSigninModel signin = getUploadSignin(s3ConfigModel.getId(), model.getStrongHash(), model.getSize());
        // When the block already exists, its full size is reported as progress at once and no
        // upload happens.
        if(signin.isExist()){
            if(readByteAction != null){
                readByteAction.invoke(model.getSize());
            }
            return name;
        }

        // The signer below ignores its credentials argument, so these values never take part in
        // signing.
        BasicAWSCredentials awsCredentials = new BasicAWSCredentials("AAA", "AAA");
        AmazonS3Client amazonS3Client = new AmazonS3Client(awsCredentials) {
            @Override
            protected Signer createSigner(final com.amazonaws.Request<?> request, String bucketName, String key) {
                // the request is signed with the date and signature issued by the server, not with the local credentials
                return new Signer() {
                    @Override
                    public void sign(com.amazonaws.Request<?> request, AWSCredentials credentials) {
                        // Content-MD5 and Content-Type are removed and Content-Type is set to
                        // application/octet-stream, so the sent headers do not follow the
                        // metadata's MIME type.
                        request.getHeaders().remove("Content-MD5");
                        request.getHeaders().remove("Content-Type");
                        request.addHeader("Date", signin.getDate());
                        request.addHeader("Authorization", signin.getSign());
                        request.addHeader("Content-Type", "application/octet-stream");
                        // The encryption header is sent only when a non-empty value is configured.
                        if(!TextUtils.isEmpty(s3ConfigModel.getS3Encrypt()))
                            request.addHeader("x-amz-server-side-encryption", s3ConfigModel.getS3Encrypt());
                    }
                };
            }
        };
        String endpoint = ATCompileUtil.checkReplaceUrl(s3ConfigModel.getExtranet());
        amazonS3Client.setEndpoint(endpoint);
        S3ClientOptions options = new S3ClientOptions();
        // Path-style access puts the bucket name in the URL path instead of the host name.
        options.setPathStyleAccess(true);
        amazonS3Client.setS3ClientOptions(options);
        final File file = new File(model.getTempFilePath());
        TransferManager transferManager = new TransferManager(amazonS3Client);
        ObjectMetadata  objectMetadata = new ObjectMetadata();
        // Setting the length up front lets the SDK stream the input instead of buffering it to
        // learn its size.
        objectMetadata.setContentLength(model.getSize());
        objectMetadata.setContentType(Mimetypes.getInstance().getMimetype(file));
        // Every read first checks for cancellation, so cancelling throws from inside the transfer,
        // and each read reports its byte count to readByteAction.
        PutObjectRequest putObjectRequest = new PutObjectRequest(s3ConfigModel.getBucketName(), name, new FileInputStream(file) {
            @Override
            public int read() throws IOException {
                if(progressListenerList.isCancel())
                    throw new CancelException();

                int n = super.read();
                progress(n);
                return n;
            }

            @Override
            public int read(byte[] buffer) throws IOException {
                if(progressListenerList.isCancel())
                    throw new CancelException();

                int n = super.read(buffer);
                progress(n);
                return n;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if(progressListenerList.isCancel())
                    throw new CancelException();

                int n = super.read(buffer, offset, length);
                progress(n);
                return n;
            }

            // End of stream (-1) is not reported; a read of zero bytes is passed through
            // unchanged.
            protected void progress(int count){
                if(count == -1)
                    return;

                if(readByteAction != null){
                    readByteAction.invoke((long)count);
                }
            }
        }, objectMetadata);
        putObjectRequest.setCannedAcl(CannedAccessControlList.Private);
        Upload upload = transferManager.upload(putObjectRequest);

        // Blocks until the transfer completes; a failed or cancelled transfer surfaces as an
        // exception here.
        upload.waitForUploadResult();
        return name;
    }

    /**
     * Looks up an existing server file by content hash; an empty body means no match and yields
     * null.
     */
    protected JSONObject findByHash(String hash) throws Throwable {
        OkHttpClient httpClient = diskSdkClient.getHttpClient();
        Request.Builder builder = diskSdkClient.createRequestBuilder();
        String url = BaseDiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/file/findByHash");

        HttpUrlBuilder httpUrlBuilder = new HttpUrlBuilder(url);
        httpUrlBuilder.addQueryParameter("hash", hash);
        builder.url(httpUrlBuilder.build());

        Response response = httpClient.newCall(builder.build()).execute();
        String json = BaseDiskSdkClient.checkResponse(response);

        if(TextUtils.isEmpty(json))
            return null;

        return new JSONObject(json);
    }

    /**
     * SHA-256 hex of the MD5 hex string followed by the SHA-1 hex string (32 + 40 = 72
     * characters), which reads the file twice.
     */
    public static String getFileHash(File file) throws IOException {
        String md5 = getFileHashMd5(file);
        String sha1 = getFileHashSha1(file);
        return DigestUtils.sha256Hex(md5 + sha1);
    }


    public static String getFileHashMd5(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        String md5 = DigestUtils.md5Hex(fileInputStream);
        fileInputStream.close();
        return md5;
    }

    public static String getFileHashSha1(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        String sha1 = DigestUtils.shaHex(fileInputStream);
        fileInputStream.close();
        return sha1;
    }

    public static String getFileHashSha256(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        String sha256 = DigestUtils.sha256Hex(fileInputStream);
        fileInputStream.close();
        return sha256;
    }

    /**
     * Streams the file through a CheckedInputStream whose checksum is a BingoAdler32 and returns
     * its final value.
     */
    public static long getFileHashAdler32(File file) throws IOException {
        CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file.getAbsolutePath()), new BingoAdler32());
        byte[] buf = new byte[128];
        // The loop body is empty because reading alone updates the checksum; it ends when read
        // returns -1.
        while(cis.read(buf) >= 0) {
        }
        long checksum = cis.getChecksum().getValue();
        cis.close();
        return checksum;
    }
}
