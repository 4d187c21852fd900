/*
 * Shows a shared disk item as a bubble with a name, an optional size and an icon picked from the
 * item type, and opens the shared file list through the disk module when tapped. Both tapping and
 * forwarding are stopped by the static shareHasExpired check. Forwarding is also stopped by
 * shareByPrivate, which reads an isPrivate flag from the message JSON. Long-press menus add
 * collection and reply and drop forward when the share has no base URL, and the read-receipt
 * labels use file-received wording.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 新的网盘共享消息视图
 */
public class NewDiskShareMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

    protected TextView nameView;
    protected TextView sizeView;
    protected ImageView iconView;
    /**
     * Assigned on bind. onClick and getContextMenuItemList read it, so they assume a message has
     * been bound.
     */
    protected NewDiskShareMessageContent messageContent;

    public NewDiskShareMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_new_disk_share, null);
        nameView = contentView.findViewById(R.id.name_view);
        sizeView = contentView.findViewById(R.id.size_view);
        iconView = contentView.findViewById(R.id.icon_view);
        setContentView(contentView);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        // Sent bubbles of this type use an inverted white background instead of the parent's
        // default.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (NewDiskShareMessageContent) msgEntity.getMessageContent();
        nameView.setText(messageContent.getShareName());
        if (TextUtils.isEmpty(messageContent.getType())) {// 为空就显示原来的图标
            iconView.setImageResource(R.drawable.ic_disk_shared);
        } else if ("F".equals(messageContent.getType())) {// F就是文件
            // For files the icon follows the extension in the share name. Every non-blank type
            // other than F gets the icon looked up for the name .dir.
            iconView.setImageResource(FileUtil.getFileIconByName(messageContent.getShareName()));
        } else {// 其他的用.dir
            iconView.setImageResource(FileUtil.getFileIconByName(".dir"));
        }
        // The size is shown only when it is present and positive. A null or 0 size hides the view
        // with GONE, so it takes no space.
        if (messageContent.getSize() != null && messageContent.getSize() > 0) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileUtil.getFileSize(messageContent.getSize()));
        } else {
            sizeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // An expired share shows a toast and stops here, so no activity is opened and no read
        // receipt is sent.
        if (shareHasExpired(msgEntity, true)) return;
        DiskShareModel shareModel = new DiskShareModel();
        // The share id is used as the link, the id and the shareId alike.
        shareModel.setLink(messageContent.getShareId());
        shareModel.setBaseUrl(messageContent.getBaseUrl());
        shareModel.setPassword(messageContent.getPassword());
        shareModel.setShareHref(messageContent.getShareHref());
        shareModel.setId(messageContent.getShareId());
        shareModel.setShareId(messageContent.getShareId());
        Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(context, shareModel, true);
        context.startActivity(intent);
        // The read receipt is sent only after the file-list activity has been started.
        sendReadedWhenReceiver();
    }

    /**
     * Both times are converted to milliseconds, and the absolute difference is divided by one day.
     * For example, a message sent 31 days and 2 hours ago gives 31, which is over 30, so the share
     * has expired. One sent 30 days and 23 hours ago gives 30 and is still valid. A null message
     * never counts as expired.
     */
    public static boolean shareHasExpired(DMessageModel msgEntity, boolean showToast) {
        boolean expired = false;
        if (msgEntity != null) {
            Calendar date1 = Calendar.getInstance();
            date1.setTime(msgEntity.getSendTime());

            Calendar date2 = Calendar.getInstance();
            date2.setTime(new Date());

            // 按经过的整天数计算，跨年时也正确
            long day = Math.abs(date2.getTimeInMillis() - date1.getTimeInMillis()) / (24L * 60 * 60 * 1000);
            if (day > 30) expired = true;

            if (expired) {
                if (showToast)
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.the_share_has_expired), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null message, for content that does not parse as a JSON object, and when
     * the isPrivate key is absent. Parse errors are caught and printed rather than thrown.
     */
    public static boolean shareByPrivate(DMessageModel msgEntity) {
        boolean result = false;
        if (msgEntity != null) {
            try {
                String content = msgEntity.getContent();
                if (TextUtils.isEmpty(content)) result = false;

                JSONObject obj = new JSONObject(content);
                if (obj.has("isPrivate")) {
                    result = obj.getBoolean("isPrivate");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        // Without a base URL the forward item is dropped. Collection and reply are then appended
        // after the parent's items.
        if (TextUtils.isEmpty(messageContent.getBaseUrl())) {
            result.remove(getLongClickMenuForward());
        }
        result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu item) {
        // Forward is stopped with a toast when the share has expired or is private. Otherwise it
        // continues to the parent handler below.
        if (getLongClickMenuForward().equals(item)) {
            if (shareHasExpired(msgEntity, true)) return;
            if (shareByPrivate(msgEntity)) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_not_allowed_to_forwarded), Toast.LENGTH_SHORT);
                return;
            }
        }
        if (item != null && item.equals(getLongClickMenuCollection())) {
            UnityCollectionModel unityCollectionModel = new UnityCollectionModel();
            // Unlike the mixed-message holder, this stores the sender type unchanged and uses
            // content type 7.
            unityCollectionModel.setSourceType(msgEntity.getFromType());
            unityCollectionModel.setSourceId(msgEntity.getFromId());
            unityCollectionModel.setSourceName(msgEntity.getFromName());
            unityCollectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            unityCollectionModel.setContentType(7);
            unityCollectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(unityCollectionModel);
        } else {
            super.onContextMenuItemClick(item);
        }
    }

    @Override
    protected String getReadedString() {
        // This override and the three after it replace the parent's read-receipt texts with
        // file-received wording.
        return UITools.getString(R.string.received_file);
    }

    @Override
    protected String getUnreadedString() {
        return UITools.getString(R.string.not_received_file);
    }

    @Override
    protected String getAllReadedString() {
        return UITools.getString(R.string.all_received_file);
    }

    @Override
    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.not_received_person_count);
    }
}
