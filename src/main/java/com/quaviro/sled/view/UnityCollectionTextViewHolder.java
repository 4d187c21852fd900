/*
 * Shows one collected text in a list row and offers a long-press menu to share it to chat, copy it
 * or delete it. setModel stores the model, casts its content to text content, fills the header and
 * shows the text. The menu actions read the stored model, so they rely on a prior bind. Copy is
 * left out when the global copy-disable flag is set, and delete is left out when no callback is
 * set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.TextCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionTextViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder  {
    protected Context context;

    /**
     * Displays textCollectionContent.getText(), while the share and copy actions send
     * model.getContent().
     */
    protected EllipsizedTextView contentView;

    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    protected TextCollectionContent textCollectionContent;

    public UnityCollectionTextViewHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_text_view_holder, null));
    }

    public UnityCollectionTextViewHolder(View view) {
        super(view);
        context = view.getContext();
        initialize();
    }

    protected void initialize(){
        contentView = itemView.findViewById(R.id.content_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                // With copy disabled, the menu has at most two entries: share and delete.
                if(!ATCompileUtil.ATGlobal.IS_DISABLE_COPY){
                    textList.add(UITools.getLocaleTextResource(R.string.copy));
                }
                if(onDeleteMenuClickListener != null){
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                }

                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int i) {
                        String cmdText = items[i];
                        // Entries are matched by label text, so a copy entry left out of the menu
                        // can never be chosen.
                        if(cmdText.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                            ModuleApiManager.getMsgCenterApi().shareTextToChat(context, model.getContent());
                        }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.copy))){
                            // Uses the android.text ClipboardManager, which stores the content as
                            // plain text.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(model.getContent());
                            Toast.makeText(context, R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
                        }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.delete))){
                            if(onDeleteMenuClickListener != null)
                                onDeleteMenuClickListener.invoke();
                        }
                    }
                });
                // Returning true consumes the long press, so no click follows.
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

        // The content must be text content or this cast throws before the header or the text is
        // updated.
        textCollectionContent = (TextCollectionContent) model.getCollectionContent();
        header.setModel(model);
        contentView.setText(textCollectionContent.getText());
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action listener) {
        onDeleteMenuClickListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Both listener setters target the whole row, so a later long-press setter call replaces
        // the menu built in initialize.
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }

}
