/*
 * Stores chat-menu extension entries in the LinkExtend table through ActiveAndroid. ownerType
 * decides which menus an entry belongs to. The two static queries return the entries for a
 * one-to-one chat or for a group chat, each also including the entries marked for all chats,
 * sorted by orderNo ascending.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "LinkExtend")
public class LinkExtendModel extends Model implements Serializable {
    public static final String OWNER_TYPE_ALL_CHAT_MENU = "AllChatMenu"; //对全部对话有效的菜单
    public static final String OWNER_TYPE_USER_CHAT_MENU = "UserChatMenu";
    public static final String OWNER_TYPE_GROUP_CHAT_MENU = "GroupChatMenu";

    /**
     * Matches rows whose ownerType is AllChatMenu or UserChatMenu; entries with equal orderNo come
     * back in whatever order the database returns them.
     */
    public static List<LinkExtendModel> getUserChatMenuExtendList(){
        return new Select().from(LinkExtendModel.class).where("ownerType=? or ownerType=?", OWNER_TYPE_ALL_CHAT_MENU, OWNER_TYPE_USER_CHAT_MENU).orderBy("orderNo asc").execute();
    }
    /**
     * Same query as the user-chat list, with GroupChatMenu as the second accepted ownerType.
     */
    public static List<LinkExtendModel> getGroupChatMenuExtendList(){
        return new Select().from(LinkExtendModel.class).where("ownerType=? or ownerType=?", OWNER_TYPE_ALL_CHAT_MENU, OWNER_TYPE_GROUP_CHAT_MENU).orderBy("orderNo asc").execute();
    }

    public LinkExtendModel() {

    }
    /**
     * Must hold one of the OWNER_TYPE constants for either query to return the row; any other
     * value keeps the row out of both lists.
     */
    @Column(name = "ownerType")
    protected String ownerType;

    @Column(name = "icon")
    protected String icon;
    @Column(name = "title")
    protected String title;
    @Column(name = "appCode")
    protected String appCode;
    /**
     * Sort key for both queries; lower numbers come first.
     */
    @Column(name = "orderNo")
    protected int orderNo;
    @Column(name = "actionParams")
    protected String actionParams;

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
