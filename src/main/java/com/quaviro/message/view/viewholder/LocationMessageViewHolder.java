/*
 * Shows a location message through a content view supplied by the shared factory, gives the
 * address view side padding that depends on which side the bubble is on, and adds a long-press
 * item that copies the coordinates to the clipboard.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.messagecontent.MessageContentViewFactoryImpl;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.LocationMessageContent;
import com.quaviro.sled.module.message.ILocationMessageContentView;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

public class LocationMessageViewHolder extends MessageOrientationInversionBubbleViewHolder implements View.OnClickListener{

    protected ILocationMessageContentView locationMessageContentView;
    protected LocationMessageContent messageContent;

    public LocationMessageViewHolder(View view, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(view, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The factory is asked for content view type 7 and the result is cast to the location
        // interface, so it must return an implementation of that interface.
        this.locationMessageContentView = (ILocationMessageContentView) MessageContentViewFactoryImpl.getInstance().createMessageContentView(context, 7);
        setContentView(this.locationMessageContentView.getView());
        this.locationMessageContentView.getView().setOnClickListener(this);
        this.locationMessageContentView.getView().setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        View locationAddrView = this.locationMessageContentView.getAddressView();
        int padding = UnitConverter.dip2px(context, 10);
        locationAddrView.setPadding(padding, locationAddrView.getPaddingTop(), locationAddrView.getPaddingRight(), locationAddrView.getPaddingBottom());
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        View locationAddrView = this.locationMessageContentView.getAddressView();
        int padding = UnitConverter.dip2px(context, 10);
        locationAddrView.setPadding(locationAddrView.getPaddingLeft(), locationAddrView.getPaddingTop(), padding, locationAddrView.getPaddingBottom());
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (LocationMessageContent) msgEntity.getMessageContent();
        this.locationMessageContentView.setMessageContent(messageContent);
    }

    @Override
    public void onClick(View v) {
        // A tap only re-reads the content from the bound entity; no other action happens here.
        messageContent = (LocationMessageContent) msgEntity.getMessageContent();
    }

    @Override
    protected ViewHolderLongClickMenu getMenuDeleteText(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.delete_location_message));
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList(){
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        result.add(getLongClickMenuReply());
        // The item copies "longitude,latitude", longitude first (for example "116.4,39.9"), using
        // the content cached at bind time.
        result.add(new ViewHolderLongClickMenu("测试", 6).setAction(new Method.Action() {
            @Override
            public void invoke() {
                ClipboardManagerUtil.saveToClipboardCore(context, messageContent.getLongitude() + "," + messageContent.getLatitude());
            }
        }));
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // That item is recognised by its name and runs its own action; every other item is handled
        // by the base class.
        if("测试".equals(menu.getName())) {
            menu.getAction().invoke();
        } else {
            super.onContextMenuItemClick(menu);
        }
    }
}
