/*
 * Shows one collected link as a list row and routes taps on it. setModel casts the model's content
 * to HrefCollectionContent, lets that content fill the row's icon, and shows the brief text. The
 * listeners from initialize read the bound content when fired, so a row must be bound first. A tap
 * either hands the content's action parameter to the discovery module or, for plain links, opens
 * the URL in LinkWebviewActivity. A long press offers sharing to chat, sharing to the microblog
 * when that feature is compiled in, and deletion when a delete callback is set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityCollectionHrefViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{
    protected Context context;
    protected UnityCollectionModel model;
    protected ImageView iconView;
    protected TextView briefView;
    protected HrefCollectionContent collectionContent;
    protected UnityCollectionViewHolderHeader header;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionHrefViewHolder(Context context){
        // Inflated without a parent, so the XML root's layout params are not applied. Setup
        // continues in the View constructor.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_href_view_holder, null));
    }

    public UnityCollectionHrefViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        briefView = (TextView) itemView.findViewById(R.id.brief_view);
        iconView = itemView.findViewById(R.id.icon_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Content flagged as an action is opened through the discovery module instead of
                // the web view; only the else branch uses the URL.
                if (collectionContent.isAction()) {
                    try {
                        Map<String, String> defaultParams = new HashMap<String, String>();
                        defaultParams.put("iconPath", collectionContent.getIconPath());
                        // Concatenating with an empty string stores a non-null text even when the
                        // message name is null.
                        defaultParams.put("shareTitle", "" + collectionContent.getMsgName());

                        ModuleApiManager.getDiscoveryApi().invoke(context, collectionContent.getActionParam(), defaultParams);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        BaseApplication.Instance.postToast(CustomException.formatMessage(ex, "打开失败！"), Toast.LENGTH_SHORT);
                    }
                } else {
                    Intent intent = LinkWebviewActivity.createIntent(context,
                            collectionContent.getBrief(),collectionContent.getUrl(),true);
                    intent.putExtra("isCollectEnable", false);
                    context.startActivity(intent);
                }
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> popMenus = new ArrayList<String>();
                // Labels are localized, and itemClick maps the tapped position back to an action
                // by comparing label text, so adding or omitting the optional entries never shifts
                // the others.
                popMenus.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if(ATCompileUtil.MICROBLOG_ENABLED){
                    popMenus.add(UITools.getLocaleTextResource(R.string.share_to_blog));
                }
                if(onDeleteMenuClickListener != null){
                    popMenus.add(UITools.getLocaleTextResource(R.string.delete));
                }
                final String[] items = popMenus.toArray(new String[0]);

                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items,  new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        String name = items[position];
                        if (name.equals(UITools.getLocaleTextResource(R.string.share_to_chat))) {
                            // The brief fills both of the first two text arguments, and the URL
                            // goes last.
                            ModuleApiManager.getMsgCenterApi().shareLinkToChat(context,
                                    collectionContent.getBrief(),
                                    collectionContent.getBrief(),
                                    collectionContent.getUrl());
                        } else if (name.equals(UITools.getLocaleTextResource(R.string.share_to_blog))) {
                            BlogResourceModel model = new BlogResourceModel();
                            model.setResourceUrl(collectionContent.getUrl());
                            // The numeric type is sent as given. Unlike the file holder, no size
                            // or extra info is set for a link.
                            model.setResourceType(4);
                            model.setResourceDescription(collectionContent.getBrief());

                            Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
                            intent.putExtra("blogResourceModel", model);
                            context.startActivity(intent);
                        } else if (name.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            // Re-checked since the callback may be cleared after the menu opens.
                            if(onDeleteMenuClickListener != null)
                                onDeleteMenuClickListener.invoke();
                        }
                    }
                });

                // Returning true consumes the long press so the tap action does not also run.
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
        // Throws ClassCastException for any other content type, so the adapter must choose this
        // holder only for link content.
        this.collectionContent = (HrefCollectionContent) model.getCollectionContent();
        header.setModel(model);
        // The content object fills the icon view itself, so how a link's icon is loaded is decided
        // in HrefCollectionContent, not here.
        collectionContent.setIconView(iconView);
        briefView.setText(collectionContent.getBrief());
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
