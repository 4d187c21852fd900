/*
 * Shares one piece of content (raw payload, text, link, file, image, voice, video or disk share)
 * to contacts the user picks in a multi-select contact screen. Each public share method wraps its
 * message-building step in a creator callback and hands it to shareToChat, which checks the
 * network and opens the selector. After the user picks contacts and confirms in a dialog, the
 * creator runs once per recipient on a background thread, and every built message, plus an
 * optional typed leave message, is saved and sent. Any exception from a creator aborts the whole
 * share before anything is sent.
 */
package com.quaviro.sled.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShareToChatUtil
{
    /**
     * Sends a message of any type whose content is passed through unchanged to
     * createMsgModelStatic, rather than being filled into a typed content object as the other
     * share methods do.
     */
    public static void shareRawToChat(final Context context,final int msgType,final String content)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                return LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, msgType, content).toDModel();
            }
        });
    }

    public static void shareTextToChat(final Context context, final String text)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                // A text-type model is created first so its TextMessageContent can be filled in
                // and written back with refreshByMessageContent.
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_TEXT).toDModel();
                TextMessageContent content = (TextMessageContent) messageModel.getMessageContent();
                content.setText(text);
                messageModel.refreshByMessageContent(content);
                return messageModel;
            }
        });
    }

    public static void shareLinkToChat(final Context context, final String brief, final String content, final String url)
    {
        // An empty or null brief falls back to the localized share-an-article string; an empty or
        // null content becomes "" while the url is used as given.
        final String finalBrief = TextUtils.isEmpty(brief) ? UITools.getLocaleTextResource(R.string.share_an_article) : brief;
        final String finalContent = TextUtils.isEmpty(content) ? "" : content;

        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {

            @Override
            public DMessageModel invoke(String talkCompany,Integer talkWithType,String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_SHARED).toDModel();
                // The cast holds only because the model was created as MSG_TYPE_SHARED; a mismatch
                // throws ClassCastException, which shareToChat catches and reports as a share
                // failure.
                ShareMessageContent content = (ShareMessageContent) messageModel.getMessageContent();
                content.setBrief(finalBrief);
                content.setMsgContent(finalContent);
                content.setUrl(url);
                messageModel.refreshByMessageContent(content);
                return messageModel;
            }
        });
    }


    public static void shareFileToChat(final Context context, final String downloadUrl, final String fileName, final long size, final String extension)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_FILE).toDModel();
                FileMessageContent content = (FileMessageContent) messageModel.getMessageContent();

                // The URL is normalized through formatDownloadUrl, so a STORE-scheme address is
                // stored without its scheme prefix.
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);

                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    public static void shareImageToChat(final Context context, final File file, final String fileName)
    {
        // Holds the uploaded file id across invocations of the creator below, so within one call
        // of this method the file is uploaded only on the first recipient.
        final OObject<String> fileIdObject = new OObject<>();

        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                // Upload only once and reuse the file id for every recipient
                if(TextUtils.isEmpty(fileIdObject.get()))
                {
                    // The creator runs on the computation thread inside shareToChat, so this
                    // blocking upload stays off the main thread; if it throws, no message is sent
                    // and the share-fail toast is shown.
                    PutFileResponseContext context = FileStorageClient.getInstance().putFile(fileName, file, null, null, null);
                    fileIdObject.set(context.getFileId());
                }
                String fileId = fileIdObject.get();

                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_IMAGE).toDModel();
                ImageMessageContent content = (ImageMessageContent) messageModel.getMessageContent();

                // Unlike the URL-based overload, the download field here carries the storage file
                // id returned by the upload, not a formatted URL.
                content.setDownloadUrl(fileId);
                content.setFileName(fileName);
                // Size and extension are read from the local file and its name rather than passed
                // in.
                content.setSize(file.length());
                content.setExtension(FileUtil.getFileExtentions(fileName));

                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    /**
     * Shares an image that already has a download URL; nothing is uploaded.
     */
    public static void shareImageToChat(final Context context, final String downloadUrl, final String fileName, final long size, final String extension)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_IMAGE).toDModel();
                ImageMessageContent content = (ImageMessageContent) messageModel.getMessageContent();

                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);

                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    public static void shareVoiceToChat(final Context context, final String downloadUrl, final String fileName, final long size, final String extension, final int timeLong)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_VOICE).toDModel();
                VoiceMessageContent content = (VoiceMessageContent) messageModel.getMessageContent();

                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);
                // timeLong is copied into the voice content as given, with no unit conversion.
                content.setTimeLong(timeLong);

                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    public static void shareVideoToChat(final Context context, final String thumbnail, final String downloadUrl, final String fileName, final long size, final String extension)
    {
        shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_VIDEO).toDModel();
                VideoMessageContent content = (VideoMessageContent) messageModel.getMessageContent();

                // Only the download URL goes through formatDownloadUrl; the thumbnail is stored
                // exactly as passed.
                content.setThumbnail(thumbnail);
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);

                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    /**
     * Size is a boxed Long and is passed straight to the content setter, so a null size reaches
     * the message content unchanged.
     */
    public static void shareDiskToChat(final Context context, final String shareId, final String shareName, final String shareHref, final String baseUrl, final String password, final Long size)
    {
        ShareToChatUtil.shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>()
        {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception
            {
                DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_NEW_DISK_SHARE).toDModel();
                NewDiskShareMessageContent content = (NewDiskShareMessageContent) messageModel.getMessageContent();
                content.setShareId(shareId);
                content.setShareName(shareName);
                content.setShareHref(shareHref);
                content.setBaseUrl(baseUrl);
                content.setPassword(password);
                content.setSize(size);
                messageModel.refreshByMessageContent(content);

                return messageModel;
            }
        });
    }

    /**
     * Scheme.ofUri classifies the URL by its prefix; only when it is the STORE scheme is the
     * prefix cropped off, and every other URL, including unrecognized ones, is returned unchanged.
     */
    protected static String formatDownloadUrl(String downloadUrl)
    {
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(downloadUrl);
        if(scheme == ImageDownloader.Scheme.STORE)
            return ImageDownloader.Scheme.STORE.crop(downloadUrl);
        return downloadUrl;
    }

    /**
     * msgCreator is called once per selected contact with (company code, talk-with type, id, name)
     * and must return a fully built message; it may throw, which cancels the whole share.
     */
    public static void shareToChat(final Context context, final Method.Func4E<String, Integer, String, String, DMessageModel> msgCreator)
    {

        // Failing fast here means the contact selector is never opened without a network.
        if(!NetworkUtil.checkNetwork(context))
        {
            Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
            return;
        }

        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        // The selector is configured with data type 3 and a localized title before the intent is
        // built.
        paramContext.setDataType(3);
        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {

            // Kept as a field of the listener because it is assigned after the click listener
            // below is created, yet that listener reads it later when the positive button is
            // pressed.
            protected EditText editText;

            @Override
            public boolean onSelected(final Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {
                // The network is checked again because time may have passed while the user picked
                // contacts; returning true leaves the selector open so the user can retry.
                if(!NetworkUtil.checkNetwork(context)) {
                    Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
                    return true;
                }

                // With no selection the method skips the dialog and still returns true.
                if (resultContext != null && resultContext.getAllList() != null && !resultContext.getAllList().isEmpty()) {
                    OObject<String> errorMsg = new OObject<String>();
                    // isCanChat fills errorMsg through its out-parameter when any selected contact
                    // cannot be messaged; the error is shown and nothing is sent.
                    if(!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg))
                    {
                        BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                        return true;
                    }

                    ArrayList<String> names = new ArrayList<>();
                    for (SelectorModel selectorModel : resultContext.getAllList()) {
                        names.add(selectorModel.getName());
                    }
                    CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                    builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
                    // Selected names are joined with "、" into the confirmation text, for example
                    // two contacts A and B give "A、B".
                    builder.setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.sure_share_to), ArrayUtil.join(names, "、")));
                    // Enables the dialog's input field, which is looked up below and used as the
                    // optional leave message.
                    builder.isEdit(true);
                    builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, View v, final int which) {

                            // Runs for either button: after a 500 ms delay, hides the soft
                            // keyboard on the main thread.
                            Observable.just(1).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    InputMethodManager.hideSoftInputFromWindow();
                                }
                            });

                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Message building and sending run inside this Observable,
                                // subscribed on the computation scheduler, so creators that upload
                                // files or do other blocking work do not run on the main thread.
                                Observable.create(new ObservableOnSubscribe<Object>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                        try {
                                            String leaveMessage = editText.getText().toString();

                                            // All messages are built before any is sent, so an
                                            // exception for any recipient stops the share with
                                            // nothing sent.
                                            List<DMessageModel> msgList = new ArrayList<DMessageModel>();
                                            for (SelectorModel selectorModel : resultContext.getAllList()) {
                                                String talkCompany = selectorModel.getECode();
                                                int talkWithType = selectorModel.getTalkWithType();
                                                String talkWithId = selectorModel.getId();
                                                String talkWithName = selectorModel.getName();

                                                // Order per recipient is the shared message, then
                                                // its leave message if one was typed; for two
                                                // recipients with a note, msgList becomes [share1,
                                                // note1, share2, note2].
                                                DMessageModel messageModel = msgCreator.invoke(talkCompany, talkWithType, talkWithId, talkWithName);
                                                msgList.add(messageModel);

                                                if (!TextUtils.isEmpty(leaveMessage)) {
                                                    // The leave message is always plain text and is
                                                    // created with no company code, unlike the shared
                                                    // message.
                                                    DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(null, talkWithId, talkWithName, talkWithType, BaseMessageModel.MSG_TYPE_TEXT, leaveMessage).toDModel();
                                                    msgList.add(msgEntity);
                                                }
                                            }

                                            for (int i = 0; i < msgList.size(); i++) {
                                                DMessageModel messageModel = msgList.get(i);
                                                ModuleApiManager.getMsgCenterApi().saveAndSendMessage(messageModel, new Method.Action1<MessageReceiptModel>() {
                                                    @Override
                                                    public void invoke(MessageReceiptModel receipt) {
                                                        // The success toast appears only when exactly one
                                                        // message is sent, that is, one recipient and no
                                                        // leave message; in the four-message example above
                                                        // no toast is shown.
                                                        if (msgList.size() == 1) {
                                                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_success), Toast.LENGTH_SHORT);
                                                        }
                                                    }
                                                }, null);
                                            }
                                            // After all sends have been started, the keyboard is
                                            // hidden and the selector screen is closed, which also
                                            // takes the confirmation dialog away.
                                            InputMethodManager.hideSoftInputFromWindow();
                                            selectorActivity.finish();
                                            emitter.onComplete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The user sees a failure toast here; onError then
                                            // reaches the empty error consumer below.
                                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail), Toast.LENGTH_SHORT);
                                            emitter.onError(e);
                                        }
                                    }
                                }).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // The failure has already been logged and shown as a toast.
                                    }
                                });


                            } else {
                                // Cancel only closes the dialog, leaving the selector open for
                                // another choice.
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.ok);
                    builder.setNegativeButton(R.string.cancel);
                    CommonDialog2 dialog = builder.create();
                    // The input field is looked up only after create() and assigned before show(),
                    // so it is set before any button can be clicked.
                    editText = (EditText) dialog.findViewById(com.quaviro.sled.messagecenter.R.id.edit_text);
                    editText.setHint(R.string.leaving_message);
                    dialog.show();
                }
                return true;
            }
        });
        // Everything after selection happens in the listener; this call only launches the
        // selector.
        context.startActivity(intent);
    }
}
