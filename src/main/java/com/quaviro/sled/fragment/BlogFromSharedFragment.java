/*
 * Turns content shared into the app by another app into one chat message for a contact the user
 * picks. A user who is not logged in is sent to the login screen instead. Otherwise onViewCreated
 * opens a single-contact selector, and onActivityResult reads the chosen target's id, name and
 * selector data from the result intent. Only then is the launching share intent parsed: its text
 * is read as a JSON share descriptor with a type field, or scanned for a link, and its streams
 * become file paths. One message model is saved, sent through the message client and announced by
 * local broadcast. Plain media shares are handed to the message center API instead, and every path
 * ends by finishing the fragment.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.RealPathUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogFromSharedFragment extends CMBaseFragment{
    /**
     * Fetched once when the fragment is constructed and used only for the login check in
     * onViewCreated.
     */
    protected IAuthApi authApi = ModuleApiManager.getAuthApi();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment has no UI of its own; an empty view is enough because all interaction
        // happens in the selector and in the result handler.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a login nothing is shared: the toast names the app, the login screen opens, and
        // the fragment finishes before the selector starts, so the share must be started again
        // after login.
        if(!authApi.isLogin()){
            Toast.makeText(getActivity(),
                    StringUtil.format(getString2(R.string.please_login_to_complete_share), getString2(R.string._app_name)),
                    Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(getActivity());
            finish();
            return;
        }
        // The listener checks the chosen target before asking for confirmation, and returns true
        // on every path.
        ModuleApiManager.getContactApi()
                .startContact2SingleSelectorActivity(getActivity(), 0, getString2(R.string.share_to),
                        3, new IContactApi.OnSingleSelectedListener() {
                            @Override
                            public boolean onSelected(final Activity activity, final SelectorModel data) {
                                OObject<String> error = new OObject<String>();
                                List<SelectorModel> receivers = new ArrayList<SelectorModel>();
                                receivers.add(data);
                                // isCanChat fills error through the OObject out-parameter when the
                                // single receiver cannot be messaged; the reason is shown and no
                                // confirmation dialog appears.
                                if(!ModuleApiManager.getMsgCenterApi().isCanChat(receivers, error)){
                                    BaseApplication.Instance.postToast(error.get(), Toast.LENGTH_LONG);
                                    return true;
                                }
                                // Confirming closes the selector activity. Cancelling only marks
                                // the selector's result as canceled, so if the selector later
                                // closes, the result handler here skips sending.
                                new CommonDialog(activity)
                                        .showCommonDialog(UITools.getLocaleTextResource(R.string.blog_menu_share), false,
                                                StringUtil.format(BlogFromSharedFragment.this.getString2(R.string.sure_share_to), data.getName()),
                                                UITools.getLocaleTextResource(R.string.ok),
                                                new Method.Action1<String>() {
                                                    @Override
                                                    public void invoke(String result) {
                                                        activity.finish();
                                                    }
                                                },
                                                new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        activity.setResult(Activity.RESULT_CANCELED);
                                                    }
                                                });
                                return true;
                            }
                        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK leads to a send; any other result code falls through to the finish at the
        // end.
        if (resultCode == Activity.RESULT_OK) {
            // Any exception in this block shows the share_fail toast instead of sending. This
            // covers JSON errors from put, an IOException from isInPrivateDir and failures while
            // building or sending the message, and the fragment still finishes afterwards.
            try {
                String id = data.getStringExtra("id");
                String name = data.getStringExtra("name");
                data.getSerializableExtra("model");
                SelectorModel selectorData = (SelectorModel)data.getSerializableExtra("selectorData");

                // This is the share intent that launched the screen, not the selector's result
                // intent.
                Intent intent = getIntent();
                String action = intent.getAction();
                String mType = intent.getType();
                MimeType mimeType = null;
                try {
                    // An unparsable type leaves mimeType null, which turns off both stream
                    // branches below.
                    mimeType = new MimeType(mType);
                } catch (MimeTypeParseException e) {
                    e.printStackTrace();
                }
                String text = null;
                text = intent.getStringExtra(Intent.EXTRA_TEXT);
                List<Uri> uris = new ArrayList<>();
                List<String> paths = new ArrayList<String>();
                // title starts as the raw text, so plain text that is neither JSON nor contains a
                // link still reaches the message as-is.
                String title = text, content = null, icon = null, type = null, brief = null;
                if (!StringUtil.isNullOrWhiteSpace(text)) {
                    try {
                        // A JSON share descriptor supplies every field; type is lowercased and
                        // defaults to an empty string, which selects the untyped branch further
                        // down.
                        JSONObject obj = new JSONObject(text);
                        title = obj.optString("title", null);
                        content = obj.optString("content", null);
                        icon = obj.optString("icon", null);
                        type = obj.optString("type", "").toLowerCase();
                        brief = obj.optString("brief", null);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // 不是JSON时，把文本中的链接当作网页分享
                        Matcher mc = PatternUtil.LINK_FOR_VISIBLE_PATTERN.matcher(text);
                        if (mc.find()) {
                            type = "website";
                            MatchResult matchResult = mc.toMatchResult();
                            content = matchResult.group();
                            text = text.replace(content, "");
                            title = text;
                            paths.add(content);
                        }
                    }
                }
                if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
                    Bundle bundle = intent.getExtras();
                    // A single shared stream; the "__L_FilePath" extra may replace its URI.
                    if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                        Uri value = (Uri) bundle.get(Intent.EXTRA_STREAM);
                        // The file path replaces the stream URI only for a file outside the app's
                        // data directory; a file inside it keeps the original stream URI.
                        if(bundle.containsKey("__L_FilePath")){
                            File sharedFile = new File(bundle.getString("__L_FilePath"));
                            if (!isInPrivateDir(sharedFile)) {
                                value = Uri.fromFile(sharedFile);
                            }
                        }
                        uris.add(value);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
                    // Multiple shared streams are all collected and resolved below.
                    ArrayList<Uri> value = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    uris.addAll(value);
                }
                for (Uri u : uris) {
                    // URIs that do not resolve to a real path are dropped without notice.
                    String uri = RealPathUtil.getRealPath(u);
                    if (!TextUtils.isEmpty(uri))
                        paths.add(uri);
                }
                int talkWithType = selectorData.getTalkWithType();
                LogPrint.debug(getClass().getName(), String.format("mimeType:%s ,text:%s ,paths:%s", mimeType, text, paths));
                MessageModel msg = null;
                String msgTargetServerId = null;
                // Dispatch on the descriptor type: website, file, action, picture, or anything
                // else. Each branch builds one message with its own message type and content
                // payload.
                if ("website".equals(type)) {
                    // A website share without a link is sent as the leftover text.
                    if (StringUtil.isNullOrWhiteSpace(content)) {
                        msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_TEXT, text);
                    } else {
                        JSONObject obj2 = new JSONObject();
                        obj2.put("url", content);
                        // The share_an_article label and the title are joined with no separator,
                        // and with an empty title the label stands alone.
                        String articleBrief = TextUtils.isEmpty(title)
                                ? UITools.getLocaleTextResource(R.string.share_an_article)
                                : UITools.getLocaleTextResource(R.string.share_an_article) + title;
                        obj2.put("brief", articleBrief);
                        obj2.put("msg_content", title);
                        msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_SHARED, obj2.toString());
                    }
                } else {
                    // The file name is taken from content when no title was given. The size is
                    // recorded as 0 because nothing is read from the file.
                    if ("file".equals(type)) {
                        if (!StringUtil.isNullOrWhiteSpace(content)) {
                            if (TextUtils.isEmpty(title)) {
                                title = FileUtil.getFileName(content);
                            }
                            content = generateMsgDiskContent(FileUtil.getFileExtentions(content), content, title, 0L);
                            msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_FILE, content);
                        }
                    } else {
                        // content becomes the action parameters, and brief fills both desc and
                        // brief.
                        if ("action".equals(type)) {
                            JSONObject obj2 = new JSONObject();
                            obj2.put("action_params", content);
                            obj2.put("title", title);
                            obj2.put("desc", brief);
                            obj2.put("icon", icon);
                            obj2.put("brief", brief);
                            msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_COMMON_1, obj2.toString());
                        } else {
                            // A picture share sends only the icon as the image's download URL; the
                            // other descriptor fields are not used.
                            if ("picture".equals(type)) {
                                if (!StringUtil.isNullOrWhiteSpace(icon)) {
                                    JSONObject obj2 = new JSONObject();
                                    obj2.put("download_url", icon);
                                    msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_IMAGE, obj2.toString());
                                }
                            } else {
                                // Untyped shares prefer content as text, then an icon as an image.
                                // Only when both are empty are the text, paths and mimeType handed
                                // to the message center API.
                                if (!TextUtils.isEmpty(content)) {
                                    msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_TEXT, content);
                                } else {
                                    if (StringUtil.isNullOrWhiteSpace(icon)) {
                                        // This path returns early, so the save, send and broadcast
                                        // below are skipped here, and the result is set without a
                                        // message extra.
                                        ModuleApiManager.getMsgCenterApi().sendMsg(getActivity(), msgTargetServerId, id, name, talkWithType, text, paths, mimeType);
                                        getActivity().setResult(Activity.RESULT_OK);
                                        finish();
                                        BaseApplication.Instance.postToast(getString2(R.string.send_success), Toast.LENGTH_SHORT);
                                        return;
                                    } else {
                                        JSONObject obj2 = new JSONObject();
                                        obj2.put("download_url", icon);
                                        msg = LinkMessageClient.createMsgModelStatic(msgTargetServerId, id, name, talkWithType, BaseMessageModel.MSG_TYPE_IMAGE, obj2.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                // The message is stored locally before it is sent, so the local broadcast can
                // refer to it by id.
                msg.save();
                MessageService.getClient().sendDMessage(msg.toDModel(), null, null);
                // The broadcast carries a one-element id array under msg_list, and the result
                // intent carries the full message model.
                String[] msgIds = { msg.getMsgId() };
                Intent showMsgIntent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
                showMsgIntent.putExtra("msg_list", msgIds);
                CMBaseApplication.Instance.sendLocalBroadcast(showMsgIntent);
                BaseApplication.Instance.postToast(getString2(R.string.send_success), Toast.LENGTH_SHORT);
                Intent ret = new Intent();
                ret.putExtra("message", msg);
                getActivity().setResult(Activity.RESULT_OK, ret);
            } catch (Exception e) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail) + "！", Toast.LENGTH_SHORT);
                e.printStackTrace();
            }
        }
        // Reached after both success and failure; only the two early returns skip it, and they
        // have already finished.
        finish();
    }
    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * trailing separator stops a sibling directory whose name merely starts with the data
     * directory's name from matching.
     */
    private boolean isInPrivateDir(File file) throws IOException {
        String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dataDir);
    }

    /**
     * Builds the file-message payload as JSON with extension, download_url, file_name and size. It
     * returns null if any put throws.
     */
    public static String generateMsgDiskContent(String ext, String url, String fileName, long size) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("extension", ext);
            obj.put("download_url", url);
            obj.put("file_name", fileName);
            obj.put("size", size);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
