/*
 * Shows a complex auto-answer message as plain text: the brief, followed by one line per item
 * prefixed with a bracketed key. Each key is read from the item's action parameters as an INI
 * value in section RequestAnswer under key "key". Text is black on the other party's side and
 * white on the user's own side. getDisplayText is static, so callers can build the same text
 * without a holder.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ComplexMessageContentItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class ComplexAutoAnswerMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected TextView textView;
    protected ComplexMessageContent messageContent;

    public ComplexAutoAnswerMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        // The layout root is itself the TextView, so it is cast directly and used as the whole
        // content view.
        this.textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        this.setContentView(this.textView);
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        this.textView.setTextColor(Color.BLACK);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        this.textView.setTextColor(Color.WHITE);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        this.messageContent = (ComplexMessageContent)msgEntity.getMessageContent();
        this.textView.setText(getDisplayText(msgEntity));
    }

    /**
     * Returns null for a null entity. Any failure while parsing returns the localized parse-error
     * string instead. Example: brief "Pick:" with items whose keys are 1 and 2 and whose contents
     * are A and B gives "Pick:\r\n【1】A\r\n【2】B".
     */
    public static String getDisplayText(DMessageModel msgEntity)
    {
        if(msgEntity == null)
            return null;

        try {
            ComplexMessageContent messageContent = (ComplexMessageContent) msgEntity.getMessageContent();
            List<ComplexMessageContentItemModel> contentItemModelList = ComplexMessageContentItemModel.getListFromMsg(msgEntity);
            // A null brief makes the StringBuilder constructor throw, which is caught below and
            // ends in the parse-error text.
            StringBuilder sb = new StringBuilder(messageContent.getBrief());
            for (ComplexMessageContentItemModel m : contentItemModelList) {
                //每项显示为【key】加内容
                String actionParamString = m.getActionParam();
                String key = new IniReader(actionParamString).getValue("RequestAnswer", "key");
                // Each item starts on a new line with CRLF, so the brief always stays on the first
                // line.
                sb.append("\r\n");
                sb.append("【" + key + "】").append(m.getContent());
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return UITools.getLocaleTextResource(R.string.data_parse_error);
    }
}
