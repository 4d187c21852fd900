/*
 * Shows one collected location in a list row by embedding a location message view from the
 * message-center module. initialize builds the header, creates that view through the module's
 * factory, adds it to the container and attaches a long-press menu. setModel later hands the
 * location content to the embedded view. The menu offers sharing to chat and, when a delete
 * callback is set, deletion.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.LocationCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.ILocationMessageContentView;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionLocationViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;

    protected ViewGroup containerLayout;
    /**
     * Created once per holder and reused for every model bound to it.
     */
    protected ILocationMessageContentView locationMessageContentView;

    protected LocationCollectionContent collectionContent;
    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionLocationViewHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_location_view_holder, null));
    }

    public UnityCollectionLocationViewHolder(View view) {
        super(view);
        context = view.getContext();
        initialize();
    }

    protected void initialize(){
        // The container must be found before the content view is added to it. The long-press
        // handler only reads fields when pressed, so its place in this sequence does not matter.
        header = new UnityCollectionViewHolderHeader(itemView);

        containerLayout = itemView.findViewById(R.id.container_layout);

        locationMessageContentView = createLocationMessageContentView();
        containerLayout.addView(locationMessageContentView.getView());

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                // Delete is listed only if a callback is present at the moment of the press, so a
                // callback set after construction still takes effect.
                if(onDeleteMenuClickListener != null){
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                }

                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int i) {
                        try{
                            // Entries are matched by label text, so the share and delete labels
                            // must differ.
                            String cmdText = items[i];
                            if(cmdText.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                                // 7: location message type
                                ModuleApiManager.getMsgCenterApi().shareRawToChat(context, 7,
                                        collectionContent.toContentString());
                            }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.delete))){
                                if(onDeleteMenuClickListener != null)
                                    onDeleteMenuClickListener.invoke();
                            }
                        }catch (Throwable throwable){
                            // Any failure, such as collectionContent not yet being set by
                            // setModel, is printed and swallowed rather than crashing.
                            throwable.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the press, so no click fires afterwards.
                return true;
            }
        });
    }

    protected ILocationMessageContentView createLocationMessageContentView(){
        // The factory result is cast to the location view interface; if the factory returns
        // another view type for this message type, the cast throws.
        ILocationMessageContentView image = ((ILocationMessageContentView) ModuleApiManager.getMsgCenterApi().getMessageContentViewFactory()
                .createMessageContentView(context, 7));
        return image;
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        header.setModel(model);

        // The content must be location content or this cast throws. The header has already been
        // filled by then.
        collectionContent = (LocationCollectionContent) model.getCollectionContent();
        locationMessageContentView.setMessageContent(collectionContent);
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
        // Listeners attach to the whole row, so a later long-press setter call replaces the menu
        // set in initialize.
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
