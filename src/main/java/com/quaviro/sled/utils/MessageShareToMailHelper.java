/*
 * Builds an email share intent from a list of chat messages on a background thread and hands it
 * back on the main thread. shareMessageToMail wraps createIntent in an RxJava Observable.
 * createIntent writes a plain-text transcript with date header lines. For image, file and mixed
 * messages it also collects local files to attach, copying them under their display names through
 * getImageFile and childPath. Any exception thrown while building goes to failAction instead of
 * action, such as a blocked file share, an attachment over 15 MB or a missing local file.
 */
package com.quaviro.sled.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.quaviro.message.view.viewholder.ComplexAutoAnswerMessageViewHolder;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.HttpFileUnityUtil;
import com.quaviro.sled.file.StoreUnityUtil;
import com.quaviro.sled.file.storage.GetFileRequestBuilder;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.MessageContentException;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.model.message.RemoteVideoMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ThumbObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class MessageShareToMailHelper {

    private static final String TAG = "MessageShareToMailHelper";
    /**
     * Runs createIntent on the io scheduler and delivers the outcome on the main thread. A null
     * intent is turned into a RuntimeException so that failAction runs. Either callback may be
     * null, and that outcome is then dropped. The Disposable is ignored in onSubscribe, so the
     * caller has no handle to cancel the work.
     */
    public static void shareMessageToMail(final Context context, final int talkWithType, final String talkWithName, final List<DMessageModel> moreDatas,
                                          final Method.Action1<Intent> action, final Method.Action1<Throwable> failAction) {
        Observable.create(new ObservableOnSubscribe<Intent>() {
            @Override
            public void subscribe(ObservableEmitter<Intent> emitter) throws Exception {
                Intent intent = createIntent(context, talkWithType, talkWithName, moreDatas);
               if(intent == null){
                   emitter.onError(new RuntimeException());
               }else {
                   emitter.onNext(intent);
               }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Intent>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Intent intent) {
                        if (action != null) {
                            action.invoke(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (failAction != null) {
                            failAction.invoke(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the io scheduler because it can copy files and sleeps 300 ms after each copy. Any
     * MessageContentException it throws aborts the whole intent, not just one message, and reaches
     * onError through the Observable.
     */
    private static Intent createIntent(Context context, int talkWithType, String talkWithName, List<DMessageModel> moreDatas) {
        String title = "";
        String subject = "";
        // Private chats put both the partner's name and the logged-in user's name into the subject
        // and title. Any other talk type uses the group formats, which take only talkWithName.
        if (talkWithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
            subject = String.format(UITools.getLocaleTextResource(R.string.x_with_x_chat_record), talkWithName, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
            title = String.format(UITools.getLocaleTextResource(R.string.x_with_x_chat_record_detail), talkWithName, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        } else {
            subject = String.format(UITools.getLocaleTextResource(R.string.group_chat_record), talkWithName);
            title = String.format(UITools.getLocaleTextResource(R.string.group_chat_record_detail), talkWithName);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(title).append("\r\n\r\n");
        List<String> list = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < moreDatas.size(); i++) {
            DMessageModel messageModel = moreDatas.get(i);
            // Date headers are deduplicated by their string. Only the first message carrying a
            // given date string adds a "——————date——————" line. If the list is not ordered by
            // time, a date that comes back later gets no second header.
            String time = DateUtil.dateToStr(messageModel.getSendTime());
            if(!list.contains(time)){
                list.add(time);
                stringBuilder.append("——————").append(time).append("——————").append("\r\n");
            }
            // Each message starts with a line like "<sender>  09:05": the sender's name, two
            // spaces, then the send time as HH:mm.
            stringBuilder.append(messageModel.getFromName()).append("  ").append(new SimpleDateFormat("HH:mm").format(messageModel.getSendTime())).append("\r\n");
            MessageContent messageContent = messageModel.getMessageContent();

            // A talk-with type of 6 takes its text from
            // ComplexAutoAnswerMessageViewHolder.getDisplayText and skips every content-based
            // branch below, so it never adds attachments.
            if (messageModel.getTalkWithType() == 6) {
                stringBuilder.append(ComplexAutoAnswerMessageViewHolder.getDisplayText(messageModel));
            } else if(messageContent instanceof  NewDiskShareMessageContent){
                // Disk-share links are refused outright when IS_ALLOW_SAVE_FILE is false. The
                // exception ends the whole share.
                if(!ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE){
                    throw new MessageContentException(UITools.getLocaleTextResource(R.string.files_are_not_allowed_to_be_downloaded_or_shared));
                }
                NewDiskShareMessageContent shareMessageContent = (NewDiskShareMessageContent)messageContent;
                // Appends the keyword, then the share link on its own line, then the password
                // label with the password inside 【】 brackets.
                stringBuilder.append(messageModel.getKeyword()).append(" ").append("\r\n")
                        .append(shareMessageContent.getShareHref()).append("\r\n")
                        .append(UITools.getLocaleTextResource(R.string.activity_registe_user_password)).append(":").append("【").append(shareMessageContent.getPassword()).append("】");
            } else if(messageContent != null){
                // first is the text to append and second holds the candidate files. A null second
                // means the content has nothing to attach, so only the text is added and the file
                // gate below is not checked.
                Pair<String, List<File>> shareToMailInfo = messageContent.getShareToMailInfo();
                if(shareToMailInfo != null){
                    stringBuilder.append(shareToMailInfo.first);
                    if(shareToMailInfo.second != null){

                        if(!ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE){
                            throw new MessageContentException(UITools.getLocaleTextResource(R.string.files_are_not_allowed_to_be_downloaded_or_shared));
                        }

                        // Only the first resource's FileModel is kept here. The image and video
                        // branches use it, while mixed messages walk every resource on their own.
                        FileModel file = null;
                        List<DMessageModel> messageModels = new ArrayList<>();
                        messageModels.add(messageModel);
                        List<MessageResourceModel> messageResourceModels = MessageHelper.getImageMessageResoueces(messageModels);
                        if (messageResourceModels != null && !messageResourceModels.isEmpty()) {
                            MessageResourceModel r = messageResourceModels.get(0);
                            file = r.getFileModel();
                        }
                        if(messageContent instanceof ImageMessageContent){
                            ImageMessageContent imageMessageContent = (ImageMessageContent)messageContent;
                            if (messageResourceModels != null && !messageResourceModels.isEmpty()) {
                                String imageName = imageMessageContent.getFileName();
                                // getImageFile throws when no local copy exists or when it is over
                                // 15 MB. Otherwise it returns a copy named imageName, which is
                                // then attached.
                                File imageFile = getImageFile(context, imageName, file);
                                files.add(imageFile);
                            }
                        }else if (messageContent instanceof VideoMessageContent
                         || messageContent instanceof RemoteVideoMessageContent) {
                            String str = null;
                            if(file != null) {
                                FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, file.getDiskId(), file.getFilename(), file.getFileSize());
                                if(fileUnityUtil instanceof StoreUnityUtil ||fileUnityUtil instanceof HttpFileUnityUtil) {
                                    str = file.getDiskId();
                                    if (fileUnityUtil instanceof StoreUnityUtil) {
                                        try {
                                            StoreUnityUtil util = (StoreUnityUtil) fileUnityUtil;
                                            GetFileRequestBuilder getFileRequestBuilder = new GetFileRequestBuilder();
                                            getFileRequestBuilder.setFileId(util.getFileId());
                                            HttpUrl.Builder urlBuilder = getFileRequestBuilder.build().url().newBuilder();
                                            str = urlBuilder.toString();
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        HttpFileUnityUtil util = (HttpFileUnityUtil) fileUnityUtil;
                                        str = util.getUrl();
                                    }
                                }
                            }
                            if(!TextUtils.isEmpty(str)){
                                if(str.startsWith("http://") || str.startsWith("https://")){
                                    stringBuilder.append(":").append( URLDecoder.decode(str) );
                                }
                            }
                        }else if(messageContent instanceof FileMessageContent){
                            // The size starts as the declared content size and is replaced by the
                            // real length when the first candidate file exists. The limit is
                            // 15*1024*1024 = 15728640 bytes, so a file of exactly 15728640 bytes
                            // passes and one byte more fails.
                            long fileSize = ((FileMessageContent)messageContent).getSize();
                            File f = null;
                            if (shareToMailInfo.second != null && !shareToMailInfo.second.isEmpty()) {
                                f =  shareToMailInfo.second.get(0);
                            }
                            if(f != null && f.exists()){
                                fileSize = f.length();
                            }
                            if(fileSize > 15*1024*1024){
                                throw new MessageContentException(UITools.getLocaleTextResource(R.string.files_cannot_be_greater_than_15_m));
                            }
                            // A missing local file aborts the share instead of quietly dropping
                            // the attachment.
                            if(f != null && f.exists()){
                                files.add(f);
                            }else{
                                LogPrint.debug(TAG, "file:" + (f != null ? f.getName() : null));
                                throw new MessageContentException();
                            }
                        }else if(messageContent instanceof MixMessageContent) {
                            if (messageResourceModels != null && !messageResourceModels.isEmpty()) {
                                // Each image resource becomes one attachment. Its name defaults to
                                // the model's filename plus ".jpg". When the candidate list has an
                                // entry at index j, that file's name is used instead. The source
                                // is the image loader's cached full file, or if that is missing
                                // its 1280x720 cached version.
                                for (int j = 0; j < messageResourceModels.size(); j++) {
                                    MessageResourceModel r = messageResourceModels.get(j);
                                    FileModel fileModel = r.getFileModel();
                                    String fileName = fileModel.getFilename() + ".jpg";
                                    if (shareToMailInfo.second != null && !shareToMailInfo.second.isEmpty() && shareToMailInfo.second.size() > j) {
                                        fileName = shareToMailInfo.second.get(j).getName();
                                    }
                                    File fi = BGImageLoader.getInstance().getFile(fileModel.getFilePath());
                                    if(!fi.exists()){
                                        fi = BGImageLoader.getInstance().getFile(fileModel.getFilePath(), new ThumbObject(1280, 720));
                                    }
                                    // The copy sits beside the cached source. childPath throws if
                                    // the name would resolve outside that directory. A file
                                    // already present under that name is reused as is and not
                                    // copied again.
                                    File f = new File(childPath(fi.getParentFile(), fileName));
                                    if (!fi.exists()) {
                                        LogPrint.debug(TAG, "file:" + fileModel.getFilename());
                                        throw new MessageContentException();
                                    }
                                    if (!f.exists()) {
                                        FileUtil.CopySdcardFile(context, fi.getAbsolutePath(), f.getAbsolutePath());
                                        try {
                                            Thread.sleep(300);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    files.add(f);
                                }
                            }
                        }
                    }
                }
            }
            // A blank line separates each message block from the next.
            stringBuilder.append("\r\n").append("\r\n");
        }

        ArrayList<Uri> uris = new ArrayList<>();
        Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mail.setType("message/rfc882");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity Context.
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!files.isEmpty() && Build.VERSION.SDK_INT >= 24){
            mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            for(File file : files){
                uris.add(FileProvider.getUriForFile(context,AppGlobal.packageName + ".fileprovider",file));
            }
        }else if(!files.isEmpty()){
            for(File file : files){
                uris.add(Uri.fromFile(file));
            }
        }
        // EXTRA_STREAM is set only when at least one file was collected, so text-only shares carry
        // no stream extra.
        if(!files.isEmpty()){
            mail.putExtra(Intent.EXTRA_STREAM,uris);
        }
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        return mail;
    }

    private static File getImageFile(Context context, String imageName, FileModel file) {
        String imagePath = file.getFilePath();
        if(TextUtils.isEmpty(imagePath))
            imagePath = file.getDiskId();
        if(file.getLocatedType() == 1)
            imagePath = ImageDownloader.Scheme.FILE.wrap(imagePath);
        File f = null;
        if (ImageDownloader.Scheme.ofUri(imagePath)
                .equals(ImageDownloader.Scheme.FILE)) {
            f = new File(ImageDownloader.Scheme.FILE.crop(imagePath));
        } else {
            f = BGImageLoader.getInstance().getFile(imagePath);
        }
        if (!f.exists()) {
            String thumbz = file.getThumbPath();
            if(TextUtils.isEmpty(thumbz))
                thumbz = imagePath;

            if (ImageDownloader.Scheme.ofUri(thumbz)
                    .equals(ImageDownloader.Scheme.FILE)) {
                f = new File(ImageDownloader.Scheme.FILE.crop(thumbz));
            } else {
                ThumbObject thumbObject = new ThumbObject(1280, 720);
                f = BGImageLoader.getInstance().getFile(thumbz, thumbObject);
            }
        }
        if (f.exists()) {
            if(f.length() > 15*1024*1024){
                throw new MessageContentException(UITools.getLocaleTextResource(R.string.files_cannot_be_greater_than_15_m));
            }
            String path = childPath(f.getParentFile(), imageName);
            String oldFileName = FileUtil.getFileName(f.getAbsolutePath());
            if (oldFileName != null && !oldFileName.equals(path)) {
                File f1 = new File(path);
                // The copy under the new name is made only when nothing exists at path yet. An
                // existing file there is returned without comparing contents.
                if (!f1.exists()) {
                    try {
                        // An empty target file is created first. A failure here is only printed,
                        // and the copy below still runs.
                        f1.getParentFile().mkdirs();
                        f1.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileUtil.CopySdcardFile(context, f.getAbsolutePath(), path);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            f = new File(path);
            return f;
        } else {
            LogPrint.debug(TAG, "file:" + file.getFilename());
            throw new MessageContentException();
        }
    }

    /**
     * Joins dir and name, then rejects any result whose canonical path leaves dir. For example,
     * "../x.jpg" under /a/b resolves to /a/x.jpg, which does not start with "/a/b/", so
     * MessageContentException is thrown. The trailing separator also keeps /a/bc from counting as
     * inside /a/b. An IOException while resolving is treated the same way.
     */
    private static String childPath(File dir, String name) {
        String path = dir.getAbsolutePath() + "/" + name;
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                throw new MessageContentException();
            }
        } catch (IOException e) {
            throw new MessageContentException();
        }
        return path;
    }

}
