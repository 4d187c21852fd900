/*
 * Shows one collected blog entry in the unified collection list: the shared header, a text line
 * and a fixed blog icon. setModel stores the model, fills the views and parses the collection
 * content's JSON into a BlogModelV1. The click handlers installed at construction read that
 * object. A tap opens the blog detail through the microblog module API. A long press shows a popup
 * with sharing and, when a delete callback is set, a delete entry.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.BlogCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionBlogViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;
    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    protected BlogCollectionContent collectionContent;
    protected BlogModelV1 blogModelV1;

    protected TextView contentView;
    protected ImageView contentPhontView;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionBlogViewHolder(Context context) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_disk_view_holder, null));
    }

    public UnityCollectionBlogViewHolder(View itemView) {
        super(itemView);
        // The context is whatever inflated the item view. The share action casts it to Activity.
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize() {
        contentView = (TextView) itemView.findViewById(R.id.file_name_view);
        contentPhontView = (ImageView) itemView.findViewById(R.id.content_photo_view);

        header = new UnityCollectionViewHolderHeader(itemView);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogPrint.debug("");
                // Reads blogModelV1, which only setModel assigns, so a model has to be bound
                // before the row can be tapped.
                ModuleApiManager.getMicroblogApi().startBlogDetail(context, blogModelV1.getBlogId());
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if (onDeleteMenuClickListener != null) {
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                }

                // The menu always offers sharing first and offers delete only when a callback is
                // set, so positions shift. The item handler therefore matches the chosen label
                // text instead of the index.
                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(view, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        String text = items[position];

                        if (text.equals(UITools.getLocaleTextResource(R.string.share_to_chat))) {
                            // The cast requires the holder's view to have been inflated with an
                            // Activity context.
                            ModuleApiManager.getMicroblogApi().shareBlogToChat((Activity)context, blogModelV1);
                        } else if (text.equals(UITools.getLocaleTextResource(R.string.share_to_blog))) {

                        } else if (text.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            if (onDeleteMenuClickListener != null) {
                                onDeleteMenuClickListener.invoke();
                            }
                        }
                    }
                });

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
        // The cast requires the content to be a BlogCollectionContent, so this holder must only
        // receive blog entries.
        collectionContent = (BlogCollectionContent) model.getCollectionContent();

        header.setModel(model);

        contentView.setText(collectionContent.displayContent());

        // The content's string form is JSON that Gson maps onto BlogModelV1. The result supplies
        // the blog id for opening details and the object passed when sharing.
        blogModelV1 = new Gson().fromJson(collectionContent.toContentString(), BlogModelV1.class);

        contentPhontView.setImageResource(R.drawable.icon_favorite_blog);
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
     * Registers directly on the item view and replaces any earlier listener, so a caller setting
     * its own listener replaces the one installed by initialize.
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
