package com.quaviro.message.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.MessageViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.LocationActivity;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat with a user, group, organisation or account (extras talkWithType, talkWithId,
 * talkWithName, talkWithCompany; toMsg scrolls to a message). Shows the newest messages, more
 * when scrolled to the top (then the server's history), sends text, pictures and files, and
 * marks what it shows as read; a text can ask for a read receipt or be deleted once read. In a group, a long
 * press on an avatar mentions its member.
 */
public class ChatFragment extends CMBaseFragment implements ChatRecycleView.Listener {

    protected static final int PAGE_SIZE = 20;

    protected int talkWithType;
    protected String talkWithId, talkWithName, talkWithCompany;
    protected int shownCount = PAGE_SIZE;
    protected boolean isLoadingHistory;

    protected ChatRecycleView chatRecycleView;
    protected ChatRecycleView.Adapter adapter;
    protected EditText inputView;
    /** Members mentioned in the text being written: name → user id. */
    protected final Map<String, String> mentions = new LinkedHashMap<>();

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean received = CommonStatic.ACTION_RECEIVE_ONE_MSG.equals(intent.getAction());
            reload(received);
            if (received && isResumed())
                ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(talkWithId);
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        talkWithType = intent.getIntExtra("talkWithType", 1);
        talkWithId = intent.getStringExtra("talkWithId");
        talkWithName = intent.getStringExtra("talkWithName");
        talkWithCompany = intent.getStringExtra("talkWithCompany");
        title = talkWithName;
        return inflater.inflate(R.layout.chat_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatRecycleView = findViewById(R.id.chat_recycle_view);
        inputView = findViewById(R.id.input_edit_text);
        adapter = new ChatRecycleView.Adapter(chatRecycleView);
        chatRecycleView.setAdapter(adapter);
        chatRecycleView.setListener(this);
        reload(true);
        DMessageModel toMsg = (DMessageModel) getActivity().getIntent().getSerializableExtra("toMsg");
        if (toMsg != null)
            chatRecycleView.scrollToSpecifyMessage(toMsg.getMsgId());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_view).setOnClickListener(v -> getActivity().finish());
        findViewById(R.id.send_view).setOnClickListener(v -> sendText());
        findViewById(R.id.picture_view).setOnClickListener(v -> pick("image/*", 2));
        findViewById(R.id.file_view).setOnClickListener(v -> pick("*/*", 3));
        findViewById(R.id.send_location_view).setOnClickListener(v -> pickLocation());
        findViewById(R.id.search_view).setOnClickListener(v -> startActivity(ModuleApiManager.getMsgCenterApi()
                .generaSearchMessageIntent(getActivity(), talkWithType, talkWithId, talkWithName)));
        chatRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1))
                    loadEarlier();
            }
        });
    }

    @Override
    protected void initReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonStatic.ACTION_RECEIVE_ONE_MSG);
        filter.addAction(CommonStatic.ACTION_REFRESH_ONE_MSG);
        filter.addAction(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
        filter.addAction(CommonStatic.ACTION_DELETED_MSG);
        filter.addAction(CommonStatic.ACTION_MESSAGE_READED);
        filter.addAction(CommonStatic.ACTION_DELETE_AFTER_READ_MESSAGE_READED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId;
        ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(talkWithId);
        ModuleApiManager.getMsgCenterApi().cancelMsgNtf(talkWithId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId + "onPause";
    }

    /** The newest shownCount visible messages of the conversation, oldest first; a bulletin notice (type 12) only heads its conversation row, as the history leaves it out. */
    protected List<DMessageModel> query() {
        List<DMessageModel> list = new ArrayList<>(DMessageModel.getVisibleQueryOrderBy(talkWithId)
                .and(DMessageModel_Table.msg_type.notEq(BaseMessageModel.MSG_TYPE_BULLETIN)).limit(shownCount).queryList());
        Collections.reverse(list);
        return list;
    }

    protected void reload(boolean scrollToBottom) {
        if (adapter == null)
            return;
        adapter.setMessages(query());
        if (scrollToBottom)
            adapter.scrollToBottom();
    }

    /** One page more from this device; when it has no more, the server's history before the oldest. */
    protected void loadEarlier() {
        int before = adapter.getMessages().size();
        shownCount += PAGE_SIZE;
        List<DMessageModel> list = query();
        if (list.size() > before) {
            adapter.setMessages(list);
            adapter.scrollToPositionWithOffset(list.size() - before, 0);
            return;
        }
        shownCount -= PAGE_SIZE;
        if (isLoadingHistory)
            return;
        isLoadingHistory = true;
        long oldest = before == 0 ? System.currentTimeMillis() : adapter.getMessages().get(0).getSendTime().getTime();
        MessageService.getHistoryMsgs(talkWithType, talkWithId, oldest, PAGE_SIZE)
                .doOnNext(msg -> msg.save())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    isLoadingHistory = false;
                    if (!saved.isEmpty()) {
                        shownCount += saved.size();
                        adapter.setMessages(query());
                        adapter.scrollToPositionWithOffset(saved.size(), 0);
                    }
                }, e -> isLoadingHistory = false);
    }

    protected void sendText() {
        String text = inputView.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.chat_message_empty), Toast.LENGTH_SHORT);
            return;
        }
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName, talkWithType, 1, text).toDModel();
        List<String> atUserIds = new ArrayList<>();
        for (Map.Entry<String, String> mention : mentions.entrySet()) {
            if (text.contains("@" + mention.getKey()))
                atUserIds.add(mention.getValue());
        }
        if (!atUserIds.isEmpty())
            msg.setAtUserIds(TextUtils.join(",", atUserIds));
        // The reader's app answers a receipt message with a read receipt, and a delete-after-read one is deleted once read.
        msg.setNeedReadReceipt(((CheckBox) findViewById(R.id.rec_receipt_check_view)).isChecked());
        msg.setDeleteAfterRead(((CheckBox) findViewById(R.id.delete_after_read_check_view)).isChecked());
        mentions.clear();
        inputView.setText("");
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msg);
        reload(true);
    }

    /** Lets the user pick content of a MIME type and sends it as a message of messageType (2 picture, 3 file). */
    protected void pick(String type, int messageType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
                    return;
                String path = copyToCache(data.getData());
                if (path == null)
                    return;
                ModuleApiManager.getMsgCenterApi().sendMessage(getActivity(), talkWithId, talkWithName, null, talkWithType, path, messageType);
                reload(true);
            }
        });
    }

    /** Lets the user pick a place on the map (LocationActivity) and sends it as a location message (type 7). */
    protected void pickLocation() {
        startActivityForResult(new Intent(getActivity(), LocationActivity.class), getBaseActivity().new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("location") == null)
                    return;
                ModuleApiManager.getMsgCenterApi().saveAndSendMessage(LinkMessageClient.createMsgModelStatic(talkWithCompany,
                        talkWithId, talkWithName, talkWithType, 7, data.getStringExtra("location")).toDModel());
                reload(true);
            }
        });
    }

    /** A local copy of the picked content under its own name (a file path is used as it is). */
    protected String copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String name = "file";
        try (Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        name = new File(name).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name))
            name = "file";
        File dir = new File(getActivity().getCacheDir(), "chat_send/" + System.currentTimeMillis());
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMoreMenuClick(MessageViewHolder holder) {
        MessageHelper.forwardMessage(getActivity(), holder.getMsgEntity());
    }

    @Override
    public void onReplyMenuClick(MessageViewHolder holder) {
        DMessageModel msg = holder.getMsgEntity();
        inputView.append("\u300C" + msg.getFromName() + ": " + msg.getKeyword() + "\u300D\n");
        inputView.requestFocus();
    }

    /** In a group or organisation chat, mentions the member: "@name " goes into the text. */
    @Override
    public void onAvatarLongClick(DMessageModel msg) {
        if (talkWithType != BaseMessageModel.TALK_WITH_TYPE_GROUP && talkWithType != BaseMessageModel.TALK_WITH_TYPE_ORG)
            return;
        String name = DUserModel.getDisplayName(msg.getFromName(), msg.getFromId());
        mentions.put(name, msg.getFromId());
        inputView.append("@" + name + " ");
        inputView.requestFocus();
    }
}
