/*
 * Turns a parameter set into a share operation. invoke reads the "key" property and hands that
 * name plus "()" to Reflector.tryGet, so the key selects a handler method of this class. share
 * shows an action sheet whose choices lead to ShareToMessage, ShareToBlog, opening the content URL
 * elsewhere, or copying it. The other handlers build a ShareContentBean through generateBean and
 * pass it to the share library. Results reach the caller through the inherited extra field only
 * when it is an ICallback; otherwise the callback field shows a toast.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.lightapp.ICallback;

import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.ShareUI;
import com.quaviro.sdk.share.bean.ShareContentBean;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import java.util.Properties;

import org.json.JSONObject;

public class ShareActionInvoker extends BaseActionInvoker{

    public ShareActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        // With key "ShareMore" the string handed to Reflector.tryGet is "ShareMore()"; a missing
        // key yields "null()".
        String handlerMethod = params.getProperty("key");
        Reflector.tryGet(this, handlerMethod + "()");
    }

    public void share() {
        final ActionSheet actionSheet = new ActionSheet(context);

        // The type is lowercased, so "Website" and "WEBSITE" both get the four-entry menu; an
        // absent or empty type gives the two-entry menu.
        String type = params.getProperty("type");
        if(!TextUtils.isEmpty(type))
            type = type.toLowerCase();
        String[] actions = null;
        if("website".equals(type)) {
            actions = new String[]{
                    UITools.getLocaleTextResource(R.string.share_to_chat),
                    UITools.getLocaleTextResource(R.string.share_to_blog),
                    UITools.getLocaleTextResource(R.string.other_browser_open),
                    UITools.getLocaleTextResource(R.string.copy_link)
            };
        }else {
            actions = new String[]{
                    UITools.getLocaleTextResource(R.string.share_to_chat),
                    UITools.getLocaleTextResource(R.string.share_to_blog)
            };
        }
        // The index passed back is the position in actions, so cases 2 and 3 can only be chosen
        // when the four-entry website menu was shown.
        actionSheet.show(actions, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer idx) {
                // Hiding first means the sheet closes for every choice, including the ones that
                // only open or copy a URL.
                actionSheet.hide();

                String title = params.getProperty("title");
                String content = params.getProperty("content");
                String thumbUid = params.getProperty("icon");
                String serial = params.getProperty("command");

                Intent intent = null;
                switch (idx) {
                    case 0:
                        ShareToMessage();
                        break;
                    case 1:
                        ShareToBlog();
                        break;
                    case 2:
                        // Case 2 passes the raw content property as the URL to open in another
                        // app.
                        BingoUtil.openUrlWithOtherApp(context, content);
                        break;
                    case 3:
                        // Case 3 copies content through the android.text.ClipboardManager
                        // interface and then confirms with a short copy_success toast.
                        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 复制的内容末尾追加一个空格
                        clip.setText(content+ " ");
                        Toast.makeText(context, UITools.getLocaleTextResource(R.string.copy_success), Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }


                if(intent != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    BaseActivity activity = (BaseActivity)context;
                    activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if(extra instanceof ICallback) {
                                ICallback iCallback = (ICallback) extra;
                                if(resultCode == BaseActivity.RESULT_OK) {
                                    iCallback.success(true);
                                }
                                else
                                    iCallback.error(UITools.getLocaleTextResource(R.string.copy_fail));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送给聊你
     */
    public void ShareToMessage() {
        // Opens the sharing activity by class name and passes the "json" property as EXTRA_TEXT.
        // If that class cannot be loaded, the ClassNotFoundException branch reports share_fail to
        // the callback instead.
        try {
            Intent intent = new Intent(context, Class.forName("com.quaviro.sled.activity.BlogFromSharedActivityNormal"));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, UITools.getLocaleTextResource(R.string.blog_menu_share));
            intent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));

            BaseActivity activity = (BaseActivity)context;
            activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, final Intent data) {
                    // Only RESULT_OK with a returned "message" parcel leads to sending. Any other
                    // result reports share_fail, while RESULT_OK with no data at all returns
                    // without notifying the callback.
                    if (resultCode == BaseActivity.RESULT_OK) {
                        if(data == null)
                            return;

                        MessageModel item = (MessageModel)data.getParcelableExtra("message");
                        if(item != null) {
                            // The message is saved locally before sending, so it is stored whether
                            // the send later succeeds or fails.
                            item.save();
                            final ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                            progressDialog.show();
                            // sendDMessage takes a success action and a failure action. Each first
                            // shows the outcome on the progress dialog, and only the dialog's
                            // completion action notifies the callback: true on success, share_fail
                            // on failure.
                            MessageService.getClient().sendDMessage(item.toDModel(), new Method.Action1<MessageReceiptModel>() {
                                @Override
                                public void invoke(MessageReceiptModel messageReceiptModel) {
                                    progressDialog.success(UITools.getLocaleTextResource(R.string.send_success), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            if(extra instanceof ICallback)
                                                ((ICallback)extra).success(true);
                                        }
                                    });
                                }
                            }, new Method.Action1<MessageReceiptModel>() {
                                @Override
                                public void invoke(MessageReceiptModel messageReceiptModel) {
                                    progressDialog.error(UITools.getLocaleTextResource(R.string.send_fail), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            if(extra instanceof ICallback)
                                                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                                        }
                                    });
                                }
                            });
                        }
                        else {
                            if(extra instanceof ICallback)
                                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                        }
                    }
                    else {
                        if(extra instanceof ICallback)
                            ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                    }
                }
            });
        }catch (ClassNotFoundException ex){
            ex.printStackTrace();
            if(extra instanceof ICallback)
                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_fail));
        }
    }

    /**
     * 分享给微博
     */
    public void ShareToBlog() {
        // The target activity intent comes from the microblog module. Any exception while building
        // or starting it, including a null intent, reports share_fail.
        try{
            Intent intent = ModuleApiManager.getMicroblogApi().getSharedToWbActivity(context);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, UITools.getLocaleTextResource(R.string.blog_menu_share));
            intent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));

            BaseActivity activity = (BaseActivity)context;
            activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    // Nothing is reported on return unless extra is an ICallback.
                    if(extra instanceof ICallback) {
                        if (resultCode == BaseActivity.RESULT_OK) {
                            try {
                                // On RESULT_OK the "blogJson" extra is parsed and only its blogId
                                // is passed on; for example, {"blogId":"42","a":1} becomes
                                // {"blogId":"42"}. If data, the extra or blogId is missing, the
                                // catch still reports success with true.
                                String blogJsonStr = data.getStringExtra("blogJson");
                                JSONObject blogJson = new JSONObject(blogJsonStr);
                                String blodId = blogJson.getString("blogId");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("blogId", blodId);
                                ((ICallback) extra).success(jsonObject);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                ((ICallback) extra).success(true);
                            }
                        } else
                            ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
            if(extra instanceof ICallback)
                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_fail));
        }
    }


    /*
    * 分享更多
     */
    public void ShareMore(){
        // ShareMore lets ShareUI choose the target, using the bean type that generateBean set from
        // the type property.
        ShareContentBean bean = generateBean(params);
        ShareUI shareUI = new ShareUI((BaseActivity)context);
        shareUI.share(bean.getType(), bean, callback);
    }


    /**
     * 分享给好友
     */
    protected void ShareWxFriend(){
        // Each fixed-target handler builds a fresh Share and a fresh bean per call and passes the
        // shared callback field; only the scene key string differs between them.
        Share share = new Share((BaseActivity)  context);
        share.share("WXSceneSession", generateBean(params), callback);
    }

    /**
     * 分享到朋友圈
     */
    protected void ShareWxSquar(){
        Share share = new Share((BaseActivity)  context);
        share.share("WXSceneTimeline", generateBean(params), callback);
    }

    /**
     * 分享到qq空间
     */
    protected void ShareQZone(){
        Share share = new Share((BaseActivity)  context);
        share.share("QZone", generateBean(params), callback);
    }

    /**
     * 分享到qq好友
     */
    protected void ShareQQFriend(){
        Share share = new Share((BaseActivity)  context);
        share.share("QQ", generateBean(params), callback);
    }

    /**
     * 分享到新浪微博
     */
    protected void ShareSina(){
        Share share = new Share((BaseActivity)  context);
        share.share("weibo", generateBean(params), callback);
    }

    /**
     * Routes library outcomes. When extra is an ICallback it receives success(true) or an error
     * string, and cancellation also arrives as an error, with the share_cancel text. Otherwise the
     * same outcome is shown as a short toast through the application instance.
     */
    protected Share.Callback callback = new Share.Callback(){
        @Override
        public void onCancel() {
            if(extra instanceof ICallback)
                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_cancel));
            else
                showInfo(UITools.getLocaleTextResource(R.string.share_cancel));
        }

        @Override
        public void onSuccess() {
            if(extra instanceof ICallback)
                ((ICallback)extra).success(true);
            else
                showInfo(UITools.getLocaleTextResource(R.string.share_success));
        }

        @Override
        public void onFail(String info) {
            if(extra instanceof ICallback)
                ((ICallback)extra).error(info);
            else
                showInfo(info);
        }

        public void showInfo(String msg) {
            BaseApplication.Instance.postToast(msg, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Maps the type property to a bean type: website to Webpage, file to File, picture to
     * ImageText, text to Text. The type defaults to text when absent and is lowercased first, so
     * "Picture" maps to ImageText. A type that matches none of these returns a bean with nothing
     * set.
     */
    protected static ShareContentBean generateBean(Properties params){
        ShareContentBean bean = new ShareContentBean();

        String type = params.getProperty("type", "text");
        if(!TextUtils.isEmpty(type))
            type = type.toLowerCase();
        String title = params.getProperty("title", "");
        String content = params.getProperty("content", "");
        String thumbUid = params.getProperty("icon");
        String serial = params.getProperty("command", "");
        String desc = params.getProperty("desc","");

        // A null or whitespace icon falls back to a fixed default logo URL; only the website and
        // picture branches use it.
        if(StringUtil.isNullOrWhiteSpace(thumbUid)){
            thumbUid = "http://static.example/images/logo.png";
        }
        if("website".equals(type)){
            bean.setType("Webpage");
            bean.setTitle(title);
            bean.setDesc(desc);
            bean.setThumbUrl(thumbUid);

            // A website bean needs content that passes HttpRequestClient.isStartWithHTTP.
            // Otherwise the code logs, toasts handle_fail and returns the bean with title, desc
            // and thumb set but no jump or target URL.
            if(HttpRequestClient.isStartWithHTTP(content)) {
                bean.setJumpUrl(content);
                bean.setTargetUrl(content);
            }
            else {
                LogPrint.error("缺少目标url,请添加有效的content字段！");
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
                return bean;
            }
        }
        else if("file".equals(type)){
            bean.setType("File");
            bean.setTitle(title);
            bean.setDesc(desc);
            // For files the single content value serves as thumb, file path and target.
            bean.setThumbUrl(content);
            bean.setFilePath(content);
            bean.setTargetUrl(content);
        }
        else if("picture".equals(type)){
            bean.setType("ImageText");
            bean.setTitle(title);
            bean.setDesc(desc);
            bean.setThumbUrl(thumbUid);
            bean.setTargetUrl(content);
        }
        else if("text".equals(type)) {
            bean.setType("Text");
            bean.setTitle(title);
            // Text shares put content, not the desc property, into the description.
            bean.setDesc(content);
            bean.setTargetUrl(content);
        }

        return bean;
    }
}
