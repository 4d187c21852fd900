/*
 * Binds a message to a file row that shows a file-type icon, a shortened name, the send date, the
 * size and the sender. Size and name are read only when the message type is the file type. Any
 * other type leaves the size blank and shows the unknown-file icon with no name. The row's click
 * listener does nothing, and getModel hands the bound message back to whoever handles the row.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;

import java.util.Date;

public class ChatResFileItemViewHolder extends RecyclerView.ViewHolder
{
    protected Context context;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView sizeView;
    protected TextView fromView;
    protected DMessageModel msgModel;

    public ChatResFileItemViewHolder(final Context context) {
        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // applied here.
        super(LayoutInflater.from(context).inflate(R.layout.chat_res_file_item_view_holder, null));
        this.context = context;
        this.iconView = itemView.findViewById(R.id.icon_view);
        this.nameView = itemView.findViewById(R.id.name_view);
        this.dateView = itemView.findViewById(R.id.date_view);
        this.sizeView = itemView.findViewById(R.id.size_view);
        this.fromView = itemView.findViewById(R.id.from_view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setModel(DMessageModel msgModel){
        this.msgModel = msgModel;
        Date sendDate = msgModel.getSendTime();
        // These defaults stay for non-file messages: size 0 blanks the size text and a null name
        // selects the unknown icon.
        long fileSize = 0;
        String fileName = null;
        // 3: file message
        if(msgModel.getMsgType() == BaseMessageModel.MSG_TYPE_FILE){
            // The cast relies on file-type messages carrying FileMessageContent.
            FileMessageContent fileMessageContent = (FileMessageContent) msgModel.getMessageContent();
            fileSize = fileMessageContent.getSize();
            fileName = fileMessageContent.getFileName();
        }
        this.dateView.setText(AppGlobal.sdf3.format(sendDate));
        // A size of zero or less sets null text, leaving the field empty.
        this.sizeView.setText(fileSize > 0 ? FileUtil.getFileSize(fileSize) : null);
        if(TextUtils.isEmpty(fileName)){
            iconView.setImageResource(R.drawable.file_ic1_unkonw);
            this.nameView.setText(null);
        }
        else {
            iconView.setImageResource(FileUtil.getFileIconByName(fileName));
            // The dot is added back only when an extension exists, so a name without one does not
            // end in a stray dot.
            String ext = FileUtil.getFileExtentions(fileName);
            if(!TextUtils.isEmpty(ext))
                ext = "."+ext;
            String name = FileUtil.getNameWithoutExt(fileName);
            // Keeps the first 15 characters of the base name and adds "..." before the extension.
            // For example, "quarterly_report_final.pdf" becomes "quarterly_repor....pdf".
            if(name.length() > 15)
                name = name.substring(0, 15) + "...";
            name += ext;
            this.nameView.setText(name);
        }
        this.fromView.setText(msgModel.getFromName());
    }

    public DMessageModel getModel(){
        return msgModel;
    }
}
