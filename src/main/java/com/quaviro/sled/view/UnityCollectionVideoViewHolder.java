/*
 * Shows one saved video entry as a list card. The header shows who it came from, and the thumbnail
 * is loaded from the entry. A tap opens the entry in the disk module's picture browser, and a long
 * press opens a popup of actions. `setModel` fills `collectionContent` and `fileModel`, which both
 * listeners read when they fire, so a holder must be bound before its clicks mean anything. Popup
 * choices are matched by their localized label rather than by position, because the list length
 * changes with compile flags and with whether a delete callback is set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.VideoCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionVideoViewHolder extends RecyclerView.ViewHolder
        implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;
    protected UnityCollectionModel model;
    protected ImageView thumbView;
    protected VideoCollectionContent collectionContent;
    /**
     * Null until the first `setModel`, which the tap handler checks for; each bind replaces it
     * with one built from the current entry's download URL.
     */
    protected FileModel fileModel;//模拟一个文件视频，方便点击是浏览
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionVideoViewHolder(Context context) {
        // The layout is inflated with a null parent, so the `layout_*` attributes on its root are
        // not applied until the RecyclerView attaches the item.
        this(LayoutInflater.from(context)
                .inflate(R.layout.unity_collection_video_view_holder, null));
    }

    public UnityCollectionVideoViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        thumbView = (ImageView)itemView.findViewById(R.id.thumb_view);
        header = new UnityCollectionViewHolderHeader(itemView);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards taps that arrive before any model has been bound.
                if(fileModel == null)
                    return;
                // The browser takes a list, so the single faked file is wrapped in a one-element
                // list.
                ArrayList<FileModel> fileData = new ArrayList<>();
                fileData.add(fileModel);
                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(context, fileData);
                intent.putExtra("isView", true);
                intent.putExtra("isCollectEnable", false);
                context.startActivity(intent);
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu is built fresh on each long press: "share to chat" always comes first,
                // then blog sharing and cloud saving if their compile flags are on, then delete if
                // a callback is set. With both flags off and no callback, the menu has just one
                // item.
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if(ATCompileUtil.MICROBLOG_ENABLED)
                    textList.add(UITools.getLocaleTextResource(R.string.share_to_blog));
                if(ATCompileUtil.DISK_ENABLED)
                    textList.add(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage));
                if(onDeleteMenuClickListener != null)
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                // Held in a final array so that the anonymous item listener below can index it
                // with the clicked position.
                final String[] items = textList.toArray(new String[0]);
                // The popup is constructed with the application instance, not with the holder's
                // own context.
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        try {
                            // Comparing the label instead of the index keeps the dispatch right
                            // whichever optional items were left out of the menu.
                            String item = items[position];
                            if(item.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                                ModuleApiManager.getMsgCenterApi().shareVideoToChat(context,
                                                                                    collectionContent.getThumbnail(),
                                                                                    collectionContent.getDownloadUrl(),
                                                                                    collectionContent.getFileName(),
                                                                                    collectionContent.getSize(),
                                                                                    collectionContent.getExtension());
                            }
                            else if(item.equals(UITools.getLocaleTextResource(R.string.share_to_blog))){
                                BlogResourceModel resourceModel = new BlogResourceModel();
                                resourceModel.setIsUploaded(true);
                                resourceModel.setResourceUrl(collectionContent.getDownloadUrl());
                                resourceModel.setResourceThumb(collectionContent.getThumbnail());
                                // The blog resource is marked as already uploaded and points
                                // straight at the entry's download URL and thumbnail; the size is
                                // passed through `FileUtil.getFileSize`.
                                resourceModel.setResourceType(1);
                                resourceModel.setResourceDescription(collectionContent.getFileName());
                                resourceModel.setResourceSize(FileUtil.getFileSize(collectionContent.getSize()));
                                resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                                android.content.Intent tweetIntent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
                                tweetIntent.putExtra("blogResourceModel", resourceModel);
                                context.startActivity(tweetIntent);
                            }
                            else if(item.equals(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage))) {
                                // The cast requires the holder's context to be a `BaseActivity`;
                                // otherwise the `ClassCastException` ends up in the catch below.
                                FileStorageClient.getInstance().shareToNewDiskWithUI((BaseActivity)context,
                                        collectionContent.getDownloadUrl(),
                                        collectionContent.getFileName());
                            }
                            else if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                                // The callback is checked again because it may have been replaced
                                // with null between showing the menu and the choice.
                                if(onDeleteMenuClickListener != null)
                                    onDeleteMenuClickListener.invoke();
                            }
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the long press, so the item's tap handler does not also
                // run.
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
        // Assumes the model carries a `VideoCollectionContent`; any other content type throws a
        // `ClassCastException` here.
        this.collectionContent = (VideoCollectionContent)model.getCollectionContent();
        header.setModel(model);

        // A fresh `FileModel` is made on each bind, with the download URL as its disk id and the
        // extension fixed to "mp4" whatever the entry's real extension is.
        fileModel = new FileModel();
        fileModel.setDiskId(collectionContent.getDownloadUrl());
        fileModel.setExtension("mp4");
        fileModel.setLocatedType(4);
        fileModel.setThumbPath(collectionContent.getThumbnail());

        // The placeholder is set first so that a recycled holder never keeps the previous item's
        // image, either while the new one loads or when there is no thumbnail at all.
        thumbView.setImageResource(R.drawable.empty_video_bg);
        if(!TextUtils.isEmpty(collectionContent.getThumbnail())){
            BGImageLoader.getInstance().displayImage(collectionContent.getThumbnail(), thumbView);
        }
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action onDeleteMenuClickListener) {
        this.onDeleteMenuClickListener = onDeleteMenuClickListener;
    }

    /**
     * Replaces the listener installed in `initialize`, because a view holds only one click
     * listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        itemView.setOnLongClickListener(onLongClickListener);
    }
}
