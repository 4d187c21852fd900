/*
 * Shows one collected file as a list row with icon, name and formatted size, and routes taps on
 * it. setModel stores the model and casts its content to FileCollectionContent. The listeners set
 * up in initialize read that field when they fire, so a row must be bound before it is tapped. A
 * tap hands the download URL, name and size to FileUnityUtil to open the file's detail. A long
 * press builds a menu whose entries depend on compile-time flags and on whether a delete callback
 * exists, then dispatches the chosen label to the chat, microblog, cloud-storage or delete action.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.FileCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionFileViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{
    protected Context context;
    protected UnityCollectionModel model;
    protected ImageView fileIconView;
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected FileCollectionContent collectionContent;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionFileViewHolder(Context context){
        // The null parent means root layout params from the XML are dropped. All view lookup
        // happens in the View constructor's call to initialize.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_file_view_holder, null));
    }

    public UnityCollectionFileViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        fileIconView = (ImageView) itemView.findViewById(R.id.file_icon_view);
        fileNameView = (TextView) itemView.findViewById(R.id.file_name_view);
        fileSizeView = (TextView) itemView.findViewById(R.id.file_size_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        // A fresh FileUnityUtil is built on each tap from the currently bound content, so
        // rebinding the holder to another file changes what opens.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUnityUtil fileUnityUtil = FileUnityUtil.create(context,
                        collectionContent.getDownloadUrl(), collectionContent.getFileName(), collectionContent.getSize());
                fileUnityUtil.openDetail();
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Entry order is chat, then blog if MICROBLOG_ENABLED, then cloud storage if
                // DISK_ENABLED, then delete if a callback is set. With both flags off and no
                // callback, the menu has one entry.
                List<String> popMenus = new ArrayList<String>();
                popMenus.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if(ATCompileUtil.MICROBLOG_ENABLED){
                    popMenus.add(UITools.getLocaleTextResource(R.string.share_to_blog));
                }
                if(ATCompileUtil.DISK_ENABLED){
                    popMenus.add(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage));
                }
                if(onDeleteMenuClickListener != null){
                    popMenus.add(UITools.getLocaleTextResource(R.string.delete));
                }
                final String[] items = popMenus.toArray(new String[0]);

                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items,  new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        // Any Throwable from a menu action is printed and swallowed, so a failing
                        // module call or the BaseActivity cast below ends the action without
                        // propagating out of the popup callback.
                        try {
                            // The action is chosen by matching the tapped label against the same
                            // localized strings used to build the menu, so it does not depend on
                            // which optional entries are present.
                            String name = items[position];
                            if (name.equals(UITools.getLocaleTextResource(R.string.share_to_chat))) {
                                ModuleApiManager.getMsgCenterApi().shareFileToChat(context,
                                        collectionContent.getDownloadUrl(),
                                        collectionContent.getFileName(),
                                        collectionContent.getSize(),
                                        collectionContent.getExtension());
                            } else if (name.equals(UITools.getLocaleTextResource(R.string.share_to_blog))) {
                                BlogResourceModel model = new BlogResourceModel();
                                model.setResourceUrl(collectionContent.getDownloadUrl());
                                // The numeric type and the extra-info JSON are passed to the
                                // microblog screen as given. The size is sent preformatted as
                                // text, not as a byte count.
                                model.setResourceType(3);
                                model.setResourceDescription(collectionContent.getFileName());
                                model.setResourceSize(FileUtil.getFileSize(collectionContent.getSize()));
                                model.setExtraInfo("{\"source\": \"storage\"}");

                                Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
                                intent.putExtra("blogResourceModel", model);
                                context.startActivity(intent);
                            } else if (name.equals(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage))){
                                // Requires the item view's context to be a BaseActivity. Otherwise
                                // the cast throws, the catch below absorbs it, and nothing is
                                // saved.
                                FileStorageClient.getInstance().shareToNewDiskWithUI((BaseActivity) context,
                                        collectionContent.getDownloadUrl(),
                                        collectionContent.getFileName());
                            } else if (name.equals(UITools.getLocaleTextResource(R.string.delete))) {
                                // Re-checked because the callback may have been cleared after the
                                // menu was shown.
                                if(onDeleteMenuClickListener != null)
                                    onDeleteMenuClickListener.invoke();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Consuming the long press keeps the plain click from also opening the file.
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        // Throws ClassCastException for content of any other type, so the adapter must match
        // holder to content type.
        this.collectionContent = (FileCollectionContent) model.getCollectionContent();
        // Used here only to resolve the icon. The tap listener builds its own instance from the
        // same three values.
        FileUnityUtil fileUnityUtil = FileUnityUtil.create(context,
                collectionContent.getDownloadUrl(),collectionContent.getFileName(),collectionContent.getSize());
        header.setModel(model);
        fileIconView.setImageResource(fileUnityUtil.getIconResId());
        fileNameView.setText(collectionContent.getFileName());
        // Size goes through FileUtil.getFileSize, the same formatter used for the blog resource,
        // so the row and a shared post show the same text.
        fileSizeView.setText(FileUtil.getFileSize(collectionContent.getSize()));
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action onDeleteMenuClickListener) {
        this.onDeleteMenuClickListener = onDeleteMenuClickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
