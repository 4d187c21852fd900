/*
 * Binds a message resource to a thumbnail cell. File type 2 shows a play marker over its
 * thumbnail, and any other type shows the image from its file path. Each bind first resets the
 * image to a default background so a reused holder does not show the previous picture while
 * loading. Clicks do nothing here, and callers read the bound resource through getModel.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;

public class ChatResPicItemViewHolder extends RecyclerView.ViewHolder
{
    protected Context context;
    protected ImageView imageView;
    protected View playStatusView;
    protected MessageResourceModel msgResModel;

    public ChatResPicItemViewHolder(final Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.chat_res_pic_item_view_holder, null));
        this.context = context;
        this.imageView = itemView.findViewById(R.id.image_view);
        this.playStatusView = itemView.findViewById(R.id.play_status_view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setModel(MessageResourceModel msgResModel){
        this.msgResModel = msgResModel;
        FileModel fileModel = msgResModel.getFileModel();
        this.imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
        // 2: video file
        if(fileModel.getFileType() == 2) {
            this.playStatusView.setVisibility(View.VISIBLE);
            // With no thumbnail path, the default background stays under the play marker.
            if(!TextUtils.isEmpty(fileModel.getThumbPath()))
                BGImageLoader.getInstance().displayImage(fileModel.getThumbPath(), imageView);
        }
        else {
            // INVISIBLE rather than GONE keeps the marker's space in the layout.
            this.playStatusView.setVisibility(View.INVISIBLE);
            String path = fileModel.getFilePath();
            if(fileModel.getLocatedType() == 1)
                path = ImageDownloader.Scheme.FILE.wrap(path);
            BGImageLoader.getInstance().displayImage(path, imageView);
        }
    }

    public MessageResourceModel getModel(){
        return msgResModel;
    }
}
