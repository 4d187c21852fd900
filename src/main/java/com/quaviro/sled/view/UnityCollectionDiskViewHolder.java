/*
 * Shows one collected network-disk share as a list row and routes taps on it. setModel casts the
 * model's content to DiskCollectionContent and fills in the name and icon. The click and
 * long-click listeners are installed once in initialize and read that content field when they
 * fire, so setModel must run before the row can be tapped. A tap copies the share fields into a
 * DiskShareModel and starts the disk module's shared-file list. A long press offers sharing to
 * chat, plus deletion only when a delete callback was supplied.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.DiskCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionDiskViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{
    protected Context context;
    protected UnityCollectionModel model;
    protected TextView fileNameView;
    protected ImageView fileIconView;
    protected DiskCollectionContent collectionContent;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionDiskViewHolder(Context context){
        // Inflates with a null parent, so layout params from the XML root are not applied, then
        // defers to the View constructor, which does all the setup.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_disk_view_holder, null));
    }

    public UnityCollectionDiskViewHolder(View itemView) {
        super(itemView);
        // The context is taken from the inflated view, so both constructors end with the same
        // context and the same initialize call.
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        fileNameView = (TextView) itemView.findViewById(R.id.file_name_view);
        fileIconView = (ImageView) itemView.findViewById(R.id.content_photo_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        // Installed through this class's own setOnClickListener, which forwards to itemView, so a
        // caller can replace it later with the same method.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiskShareModel model = new DiskShareModel();
                // The share id fills link, id and shareId alike, so any change to how shares are
                // identified must keep these three in step.
                model.setLink(collectionContent.getShareId());
                model.setBaseUrl(collectionContent.getBaseUrl());
                model.setPassword(collectionContent.getPassword());
                model.setShareHref(collectionContent.getShareHref());
                model.setId(collectionContent.getShareId());
                model.setShareId(collectionContent.getShareId());
                Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(context, model, true );
                context.startActivity(intent);
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Labels are localized strings, and itemClick below maps a position back to an
                // action by comparing label text rather than index, so optional entries can be
                // added or dropped without shifting the other actions.
                List<String> popMenus = new ArrayList<String>();
                popMenus.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                // Delete appears only when a callback was set. With none, the menu holds the
                // single chat entry.
                if(onDeleteMenuClickListener != null){
                    popMenus.add(UITools.getLocaleTextResource(R.string.delete));
                }
                final String[] items = popMenus.toArray(new String[0]);

                // The popup is built on the application context, and the view v passed next
                // anchors where it appears.
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items,  new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        String name = items[position];
                        if (name.equals(UITools.getLocaleTextResource(R.string.share_to_chat))) {
                            ModuleApiManager.getMsgCenterApi().shareDiskToChat(context,
                                    collectionContent.getShareId(),
                                    collectionContent.getShareName(),
                                    collectionContent.getShareHref(),
                                    collectionContent.getBaseUrl(),
                                    collectionContent.getPassword(),
                                    collectionContent.getSize());
                        } else if (name.equals(UITools.getLocaleTextResource(R.string.share_to_blog))) {

                        } else if (name.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            // Checked again because the callback can be cleared between showing
                            // the menu and the tap.
                            if(onDeleteMenuClickListener != null)
                                onDeleteMenuClickListener.invoke();
                        }
                    }
                });

                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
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
        // Throws ClassCastException if this holder is bound to a model whose content is not disk
        // content, so the adapter must pick the holder by content type.
        this.collectionContent = (DiskCollectionContent) model.getCollectionContent();
        header.setModel(model);
        fileNameView.setText(collectionContent.getShareName());
        // Icon rule: an empty or null type gets the generic shared-disk icon, and "F" gets an icon
        // chosen from the share name. Any other non-empty type gets the icon that the name ".dir"
        // yields.
        String type = collectionContent.getType();
        if (TextUtils.isEmpty(collectionContent.getType())) {
            fileIconView.setImageResource(R.drawable.ic_disk_shared);
        } else if ("F".equals(type)) {
            fileIconView.setImageResource(FileUtil.getFileIconByName(collectionContent.getShareName()));
        } else {
            fileIconView.setImageResource(FileUtil.getFileIconByName(".dir"));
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

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
