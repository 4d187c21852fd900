/*
 * Shows a collected bundle of several messages: the shared header, a title and each inner item's
 * keyword on its own line. setModel stores the CombineCollectionContent that both interaction
 * handlers read, so it must run before the row is tapped. A tap asks the message-center module API
 * for an intent listing the inner messages and starts it from the holder's context. A long press
 * shows a popup whose entries, sharing and optionally delete, are matched by their label text.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.CombineCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionCombineViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;
    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    protected TextView titleView;
    protected TextView msgsView;

    protected CombineCollectionContent collectionContent;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionCombineViewHolder(Context context) {
        // With a null parent the root's layout_ attributes from the XML are not applied.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_combine_view_holder, null));
    }

    public UnityCollectionCombineViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize() {
        header = new UnityCollectionViewHolderHeader(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title_view);
        msgsView = (TextView) itemView.findViewById(R.id.msgs_view);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and inner models both come from collectionContent, which only setModel
                // assigns.
                Intent intent = ModuleApiManager.getMsgCenterApi().makeCombineMessageListIntent(context, collectionContent.getTitle(), collectionContent.getCollectionModels());
                context.startActivity(intent);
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

                // Delete appears only when a callback is set, so the handler matches labels rather
                // than positions.
                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(view, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        // Any Throwable from sharing or deleting is caught and printed, so a
                        // failed menu action does not end the app.
                        try {
                            String text = items[position];

                            if (text.equals(UITools.getLocaleTextResource(R.string.share_to_chat))) {
                                // Shares the bundle as its raw content string, passing the type
                                // code 24 to the message-center API.
                                ModuleApiManager.getMsgCenterApi().shareRawToChat(context, 24, collectionContent.toContentString());
                            } else if (text.equals(UITools.getLocaleTextResource(R.string.delete))) {
                                if (onDeleteMenuClickListener != null) {
                                    onDeleteMenuClickListener.invoke();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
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

        // The header is bound before the content cast, so if the cast fails the header already
        // shows the new model.
        header.setModel(model);

        collectionContent = (CombineCollectionContent) model.getCollectionContent();

        titleView.setText(collectionContent.getTitle());

        List<String> texts = new ArrayList<>();
        // Each inner item contributes its keyword as one line of the preview. For example,
        // keywords "hello" and "see you" appear as two lines.
        for (UnityCollectionModel c : collectionContent.getCollectionModels()) {
            String text = c.getKeyword();
            texts.add(text);
        }

        msgsView.setText(ArrayUtil.join(texts, "\n"));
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
     * Registers directly on the item view and replaces any earlier listener, including the ones
     * installed by initialize.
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
