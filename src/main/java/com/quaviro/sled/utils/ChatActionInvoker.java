/*
 * Routes a tap on a chat message, or on one item inside it, to the action that the message names.
 * The two short overloads read the action type and the parameter string from the message or the
 * item, then call the full invoke. The full invoke first tries a BlogMessage section, then hands
 * actions known to the discovery module to that module. Otherwise it picks by action type: an app
 * start, a link web page or an in-app message page. Each helper parses the INI-style parameter
 * with IniReader, and every path prints and swallows its exceptions instead of passing them to the
 * caller.
 */
package com.quaviro.sled.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.AppMessageWebActivity;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.MessageContentItemModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ChatActionInvoker {

    public static void invoke(Context context, MessageModel msgModel)
    {
        invoke(context, msgModel, msgModel.getActionType(), msgModel.getActionParam());
    }

    public static void invoke(Context context, MessageModel msgModel, MessageContentItemModel item)
    {
        invoke(context, msgModel, item.getActionType(), item.getActionParam());
    }

    /**
     * msgModel supplies the conversation fields and the message id, while actionType and
     * actionParamString may come from the message or from one content item. A failure at any step
     * ends the dispatch after a stack trace.
     */
    public static void invoke(final Context context, final MessageModel msgModel, int actionType, final String actionParamString)
    {
        try {
            // A parameter holding a BlogMessage section is handled entirely by
            // tryStartBlogMessage, so nothing below runs for it.
            if(tryStartBlogMessage(context, actionParamString)){
                return;
            }
            // beBack marks that the discovery module took the action. When both flags are set,
            // invoke returns before the type routing. An exception while beBack is still false
            // lets the routing by actionType run as a fallback.
            boolean beBack = false;
            boolean beBackHasException = false;
            try {
                // An action the discovery module recognises but cannot find locally is looked up
                // as an app on an io thread. invoke returns at once, and the result arrives later
                // on the main thread.
                if(ModuleApiManager.getDiscoveryApi().isAction(actionParamString)
                        && !ModuleApiManager.getDiscoveryApi().isActionExist(actionParamString)){
                    // Both flags are set before the lookup starts, so the check below returns even
                    // though the lookup has not finished.
                    beBack = true;
                    beBackHasException = true;
                    final String actionName = ModuleApiManager.getDiscoveryApi().getActionName(actionParamString);
                    Observable.create(new ObservableOnSubscribe<AppModel>() {
                        @Override
                        public void subscribe(ObservableEmitter<AppModel> subscribe) throws Exception {
                            try {
                                AppModel appModel = ModuleApiManager.getAppApi().getAppModel(BaseApplication.Instance, actionName);
                                subscribe.onNext(appModel);
                            } catch (Throwable throwable) {
                                // Any throwable becomes a plain RuntimeException, and onError
                                // shows the same toast that a missing app model gets.
                                subscribe.onError(new RuntimeException());
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<AppModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(AppModel appModel) {
                            // The screen may be gone by the time the lookup returns, so a null
                            // context or a finishing or destroyed Activity drops the result
                            // without a toast.
                            if (context == null) {
                                return;
                            }
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (activity.isDestroyed() || activity.isFinishing()) {
                                    return;
                                }
                            }
                            if (appModel == null) {
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), Toast.LENGTH_SHORT);
                            } else {
                                Map<String, String> defaultParams = new HashMap<>();
                                defaultParams.put("talkWithType", msgModel.getTalkWithType() + "");
                                defaultParams.put("talkWithId", msgModel.getTalkWithId());
                                defaultParams.put("talkWithName", msgModel.getTalkWithName());
                                try {
                                    // The app is started from the raw parameter string, with its
                                    // first section as the app code, not from the returned model.
                                    startApp(context, actionParamString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                else if(ModuleApiManager.getDiscoveryApi().isAction(actionParamString)){
                    beBack = true;
                    Map<String, String> defaultParams = new HashMap<>();
                    defaultParams.put("talkWithType", msgModel.getTalkWithType() + "");
                    defaultParams.put("talkWithId", msgModel.getTalkWithId());
                    defaultParams.put("talkWithName", msgModel.getTalkWithName());
                    // The conversation's type, id and name go in as default parameters, along with
                    // the message itself. The return below skips the routing by type.
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParamString, defaultParams, msgModel);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // An exception raised after beBack was set makes both flags true, so the check
                // below returns. One raised earlier falls through to the routing by actionType.
                beBackHasException = true;
            }
            if(beBack && beBackHasException){
                return;
            }

            // Type 3 starts an app from the INI sections. Any type other than 1, 2 or 3 does
            // nothing, unless the message id is the local system one.
            if(actionType == 3){
                startApp(context, actionParamString);
            }
            else if(actionType == 1 && !msgModel.getMsgId().equals("MSG_CTR_LOCAL_SYS_MSG")) {
                String url = ATCompileUtil.tryCompatUrlForSZGA(actionParamString);

                Intent intent = LinkWebviewActivity.createIntent(context, msgModel.getTalkWithName(), url, true);
                intent.putExtra("sourceType", msgModel.getTalkWithType());
                intent.putExtra("sourceId", msgModel.getTalkWithId());
                intent.putExtra("sourceName", msgModel.getTalkWithName());
                intent.putExtra("sourceDisplayName", msgModel.getTalkWithName());
                intent.putExtra("inlineMsgId", msgModel.getMsgId());
                context.startActivity(intent);
            }
            else if(actionType == 2 || msgModel.getMsgId().equals("MSG_CTR_LOCAL_SYS_MSG")){
                // A parameter longer than 50000 characters is refused with a toast and never
                // reaches the Intent. Exactly 50000 is still accepted.
                if(actionParamString.length() > 50000){
                    BaseApplication.Instance.postToast(R.string.the_message_is_too_large_unable_to_view, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(context, AppMessageWebActivity.class);
                intent.putExtra("title", msgModel.getTalkWithName());
                intent.putExtra("msg_id", msgModel.getMsgId());
                intent.putExtra("action_param", actionParamString);
                intent.putExtra("content", actionParamString);
                intent.putExtra("action_type", actionType);
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the parameter holds a BingoTouch section, its url key becomes the app URL, and every
     * other key becomes a launch parameter for an app model with framework type 2 and code
     * bingotouch. Returns true once the launch call returns. Returns false when the section is
     * absent or when parsing or launching throws.
     */
    public static boolean tryStartBingotouchDebuger(Context context, String paramString){
        try {
            IniReader reader = new IniReader(paramString);
            if (reader.containSection("BingoTouch")) {
                String url = reader.getValue("BingoTouch", "url");
                Properties properties = reader.getValue("BingoTouch");
                HashMap<String, String> appParam = new HashMap<String, String>();
                for(Object k : properties.entrySet()){
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) k;
                    if("url".equals(entry.getKey()))
                        continue;
                    appParam.put(entry.getKey().toString(), entry.getValue().toString());
                }
                AppModel appModel = new AppModel();
                appModel.setAppFrameworkType(2);
                appModel.setCode("bingotouch");
                appModel.setAppUrl(url);
                ModuleApiManager.getAppApi().startApp(context, appModel, appParam);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true for any parameter that has a BlogMessage section, and false otherwise or when
     * parsing throws. The section is rebuilt from the keys present. The preference order is
     * blogId, srcCommentId and commentId together; then blogId and commentId; then blogId alone.
     */
    public static boolean tryStartBlogMessage(Context context, String paramString){
        try {
            IniReader reader = new IniReader(paramString);
            if (reader.containSection("BlogMessage")) {
                String blogId = reader.getValue("BlogMessage", "blogId");
                String commentId = reader.getValue("BlogMessage", "commentId");
                String srcCommentId = reader.getValue("BlogMessage", "srcCommentId");
                String actionParams = null;
                if(!TextUtils.isEmpty(blogId) && !TextUtils.isEmpty(srcCommentId) && !TextUtils.isEmpty(commentId)){
                    // The Java literal escapes the backslash, so entries are joined by the two
                    // characters backslash and n, not by a newline. Example: blogId 7 and
                    // commentId 9 give the single line [BlogMessage]\nblogId=7\ncommentId=9.
                    actionParams = "[BlogMessage]\\nblogId="+blogId+"\\nsrcCommentId=" + srcCommentId + "\\ncommentId="+commentId;
                }
                else if(!TextUtils.isEmpty(blogId) && !TextUtils.isEmpty(commentId)){
                    actionParams = "[BlogMessage]\\nblogId="+blogId+"\\ncommentId="+commentId;
                }
                else if(!TextUtils.isEmpty(blogId)){
                    actionParams = "[BlogMessage]\\nblogId="+blogId;
                }
                ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Launches the app named by the first section that the IniReader's map yields. The section
     * name is the app code, its appUrl key is the URL, and every other key is a launch parameter.
     * Example: section [mail] with appUrl=x and folder=in gives code mail, URL x and parameters
     * {folder=in}. A parameter with no sections starts nothing.
     */
    public static void startApp(Context context, String paramString){
        try {
            IniReader ini = new IniReader(paramString);
            Iterator iterator = ini.getSections().entrySet().iterator();
            if(iterator.hasNext()){
                Map.Entry<String, Properties> section = (Map.Entry<String, Properties>) iterator.next();
                String appCode = section.getKey();
                String appUrl = null;
                Properties properties = section.getValue();
                HashMap<String, String> appParam = new HashMap<String, String>();
                for(Object k : properties.entrySet()){
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) k;
                    if("appUrl".equals(entry.getKey())){
                        appUrl = entry.getValue().toString();
                    }
                    else{
                        appParam.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                AppMsgPopupWindowUtil.goStartApp(context, null, appCode, appUrl, appParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
