/*
 * Extends BaseMessageModel for rows of the new_message table, adding display-only fields,
 * Parcelable support and newest-first ordering by send time. toDModel and refresh move data
 * between this class and DMessageModel through their JSON form, in opposite directions.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Table;
import com.raizlabs.android.dbflow.structure.container.CompatJSONModel;

import org.json.JSONObject;

@Table(name = "new_message")
public class MessageModel extends BaseMessageModel implements Parcelable, Comparable<BaseMessageModel> {

    /**
     * These display fields carry no column annotation and are changed only through their setters.
     */
    private int unreadCountForUI;
    private String hintForUI;
    private String contentForUI;
    private boolean isNoDisturbingForUI;
    private boolean notifyIgnorePcOnline = false; //显示通知时忽略pc在线

    /**
     * Builds a DMessageModel from this message's JSON. The offline flag is copied onto the result
     * after the conversion, so the result has it whatever the JSON holds.
     */
    public DMessageModel toDModel(){
        CompatJSONModel jsonModel = new CompatJSONModel(toJsonObject(), DMessageModel.class);
        DMessageModel result = (DMessageModel) jsonModel.toModel();
        result.setOffLineMsg(isOffLineMsg());
        return result;
    }

    /**
     * Reloads this object from the stored DMessageModel with the same message id, overwriting the
     * current field values with the stored ones.
     */
    public void refresh(){
    	DMessageModel newmsg = DMessageModel.getById(getMsgId());
        loadFromJSONObject(newmsg.toJSON());
    }

    public MessageModel() {
        super();
    }

    public MessageModel(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator; createFromParcel goes through the Parcel constructor, which delegates to
     * BaseMessageModel.
     */
    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    public int getUnreadCountForUI() {
        return unreadCountForUI;
    }

    public void setUnreadCountForUI(int unreadCount) {
        this.unreadCountForUI = unreadCount;
    }

    public String getHintForUI() {
        return hintForUI;
    }

    public void setHintForUI(String hint) {
        this.hintForUI = hint;
    }

    public String getContentForUI() {
        return contentForUI;
    }

    public void setContentForUI(String content) {
        this.contentForUI = content;
    }

    public boolean isNoDisturbingForUI() {
        return isNoDisturbingForUI;
    }

    public void setNoDisturbingForUI(boolean isNoDisturbing) {
        this.isNoDisturbingForUI = isNoDisturbing;
    }

    /**
     * Parses content as JSON on each call and returns the named attribute through an unchecked
     * cast. A missing key or unparsable content gives null. A wrong target type fails only where
     * the caller uses the result, with ClassCastException.
     */
    public <T> T getContentAttr(String attrName) {
        try {
            JSONObject jsonContent = new JSONObject(getContent());
            if(jsonContent.has(attrName)) {
            	Object obj = jsonContent.get(attrName);
            	if (obj != null) {
            		System.out.printf("type:" + String.valueOf(obj.getClass()));
                    return (T) obj;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Orders by sendTime descending: a message sent at 200 compared with one sent at 100 gives -1,
     * so the newer one sorts first; equal times give 0.
     */
    @Override
    public int compareTo(BaseMessageModel another) {
    	long time = getSendTime();
        long otherTime = another.getSendTime();
        if( time > otherTime )
        	return -1;
        else if (time < otherTime)
        	return 1;
        
        return 0;
    }
    
    /**
     * Uses the base class's generic parser with MessageModel as the target type.
     */
    public static MessageModel parseJsonToMessage(String jsonStr) {
    	return parseJsonToMessage(MessageModel.class, jsonStr);
    }

    public boolean isNotifyIgnorePcOnline() {
        return notifyIgnorePcOnline;
    }

    public void setNotifyIgnorePcOnline(boolean notifyIgnorePcOnline) {
        this.notifyIgnorePcOnline = notifyIgnorePcOnline;
    }
}
