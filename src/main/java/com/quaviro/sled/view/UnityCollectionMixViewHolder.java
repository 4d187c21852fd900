/*
 * Shows one collected mixed message in a list row through a mixed-content view created by the
 * message-center module, and keeps a list of its pictures for browsing. The holder registers
 * itself as that view's listener. createPicLoadListener, given a picture's source and layout,
 * makes the layout open a browser over imageList at that picture's index. It also returns a load
 * listener whose onPicLoadBefore appends the picture to imageList. setModel clears imageList
 * before handing the new content to the view. The long press offers sharing to chat and, when a
 * callback is set, deletion.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.MixCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionMixViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder, IMixMessageContentView.IListener {
    protected Context context;

    protected ViewGroup containerLayout;
    protected IMixMessageContentView mixMessageContentView;
    /**
     * One entry per picture whose load has begun, in the order onPicLoadBefore ran. Each entry's
     * disk id is that picture's source string.
     */
    protected List<FileModel> imageList = new ArrayList<>();

    protected MixCollectionContent collectionContent;
    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionMixViewHolder(View view) {
        super(view);
        context = view.getContext();
        initialize();
    }

    public UnityCollectionMixViewHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_mix_view_holder, null));
    }

    protected void initialize(){
        header = new UnityCollectionViewHolderHeader(itemView);
        containerLayout = itemView.findViewById(R.id.container_layout);
        mixMessageContentView = createMixMessageContentView();
        containerLayout.addView(mixMessageContentView.getView());

        // This listener goes on the embedded content view rather than the row, so
        // mixMessageContentView must be created just above, before this call.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                // Delete appears only when a callback is set at the moment of the press.
                if(onDeleteMenuClickListener != null){
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                }

                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int i) {
                        try{
                            // Entries are matched by label text, not by position.
                            String cmdText = items[i];
                            if(cmdText.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                                // 96: mixed message type
                                ModuleApiManager.getMsgCenterApi().shareRawToChat(context, 96,
                                        collectionContent.toContentString());
                            }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.delete))){
                                if(onDeleteMenuClickListener != null)
                                    onDeleteMenuClickListener.invoke();
                            }
                        }catch (Throwable throwable){
                            // Failures are printed and swallowed so the menu click does not crash.
                            throwable.printStackTrace();
                        }
                    }
                });
                return true;
            }
        });
    }

    protected IMixMessageContentView createMixMessageContentView(){
        IMixMessageContentView image = ((IMixMessageContentView) ModuleApiManager.getMsgCenterApi().getMessageContentViewFactory()
                .createMessageContentView(context, 96));
        // Registers this holder so the view can reach createPicLoadListener below.
        image.setListener(this);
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

        // Cleared before the new content is set, so pictures from the previously bound model are
        // not offered in the browser for this one.
        imageList.clear();

        collectionContent = (MixCollectionContent) model.getCollectionContent();
        mixMessageContentView.setMessageContent(collectionContent);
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
        // Unlike the other collection holders, both setters attach to the embedded content view,
        // not the whole row.
        mixMessageContentView.getView().setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mixMessageContentView.getView().setOnLongClickListener(listener);
    }

    @Override
    public IMixMessageContentView.IPicLoadListener createPicLoadListener(String extrInfo, View imageLayout) {
        // The source string is kept in a final local so both the click handler and the load
        // listener can capture it.
        final String imageSource = extrInfo;
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currIndex = -1;
                int len = imageList.size();
                // Finds the first entry whose disk id equals this picture's source. For example,
                // with sources A, B and C added in that order, tapping B gives index 1. If nothing
                // matches, such as when the picture's load never began, currIndex stays -1 and is
                // sent to the browser as is.
                for(int i = 0; i < len; i++){
                    FileModel fm = imageList.get(i);
                    if(imageSource.equals(fm.getDiskId())){
                        currIndex = i;
                        break;
                    }
                }

                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(context, imageList);
                intent.putExtra("isView", true);
                intent.putExtra("currIndex", currIndex);
                context.startActivity(intent);
            }
        });
        return new IMixMessageContentView.IPicLoadListener() {
            @Override
            public void onPicLoadBefore() {
                // Each call appends one entry, so a picture whose load begins twice within one
                // bind appears twice, and the search above picks the first.
                FileModel fm = new FileModel();
                fm.setFileType(1);
                fm.setDiskId(imageSource);
                imageList.add(fm);
            }

            @Override
            public void onPicLoadingComplete() {

            }
        };
    }
}
