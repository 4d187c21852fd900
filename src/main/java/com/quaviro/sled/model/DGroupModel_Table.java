/*
 * Describes the columns of the DGroupModel table as DBFlow property objects used to build typed
 * queries. Each public static field pairs the model class with one column name and is created once
 * when the class loads. getAllColumnProperties hands out every column in a fixed order, while
 * getProperty maps a column name string back to its field; PROPERTY_CONVERTER exposes that lookup
 * to a content provider. Adding a column means updating the field list, the array and the switch
 * together, or lookups and full-column selections will disagree.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DGroupModel_Table {
    /**
     * Delegates straight to getProperty, so the converter accepts exactly the same names and
     * throws the same IllegalArgumentException for an unknown one.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String name) {
            return getProperty(name);
        }
    };
    /**
     * Integer columns use IntProperty, and the remaining ones use the generic Property typed to
     * the Java value. Each name string here must equal a switch key in getProperty once that key's
     * backticks are removed.
     */
    public static final Property<String> actionParams = new Property<>(DGroupModel.class, "actionParams");
    public static final Property<String> avatar = new Property<>(DGroupModel.class, "avatar");
    public static final IntProperty bulletinCount = new IntProperty(DGroupModel.class, "bulletinCount");
    public static final Property<String> bulletinId = new Property<>(DGroupModel.class, "bulletinId");
    public static final IntProperty bulletinShowType = new IntProperty(DGroupModel.class, "bulletinShowType");
    public static final Property<String> eCode = new Property<>(DGroupModel.class, "eCode");
    public static final Property<String> groupId = new Property<>(DGroupModel.class, "groupId");
    public static final Property<Boolean> isEnableFaceMsg = new Property<>(DGroupModel.class, "isEnableFaceMsg");
    public static final Property<Boolean> isForceReceive = new Property<>(DGroupModel.class, "isForceReceive");
    public static final Property<Boolean> isPublic = new Property<>(DGroupModel.class, "isPublic");
    public static final Property<Boolean> isSticky = new Property<>(DGroupModel.class, "isSticky");
    public static final Property<Boolean> isThirdGroup = new Property<>(DGroupModel.class, "isThirdGroup");
    public static final Property<String> keyword = new Property<>(DGroupModel.class, "keyword");
    public static final Property<Date> lastUpdatedDate = new Property<>(DGroupModel.class, "lastUpdatedDate");
    public static final Property<Date> lastUpdatedDateOnServer = new Property<>(DGroupModel.class, "lastUpdatedDateOnServer");
    public static final IntProperty maxMemberCount = new IntProperty(DGroupModel.class, "maxMemberCount");
    public static final IntProperty msgReceiveType = new IntProperty(DGroupModel.class, "msgReceiveType");
    public static final Property<String> name = new Property<>(DGroupModel.class, "name");
    public static final Property<String> notes = new Property<>(DGroupModel.class, "notes");
    public static final Property<String> ownerId = new Property<>(DGroupModel.class, "ownerId");
    public static final Property<String> relatedAccountId = new Property<>(DGroupModel.class, "relatedAccountId");
    public static final Property<String> relatedAccountName = new Property<>(DGroupModel.class, "relatedAccountName");
    public static final IntProperty silentStatus = new IntProperty(DGroupModel.class, "silentStatus");
    public static final Property<String> templateId = new Property<>(DGroupModel.class, "templateId");
    public static final Property<String> title = new Property<>(DGroupModel.class, "title");
    public static final IntProperty type = new IntProperty(DGroupModel.class, "type");
    public static final Property<Boolean> showBulletinList = new Property<>(DGroupModel.class, "showBulletinList");

    /**
     * Builds a new array on every call, so a caller that changes it does not affect later callers.
     * It lists all 27 fields, and its order, starting with groupId, differs from the declaration
     * order above; code relying on column positions follows this array, not the field order.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{groupId, name, avatar, type, isPublic, ownerId, notes, lastUpdatedDate, isThirdGroup, maxMemberCount, eCode, isForceReceive, bulletinCount, bulletinShowType, msgReceiveType, keyword, actionParams, lastUpdatedDateOnServer, relatedAccountId, relatedAccountName, isSticky, isEnableFaceMsg, bulletinId, title, showBulletinList, silentStatus, templateId};
    }

    public static BaseProperty getProperty(String columnName) {
        // QueryBuilder.quoteIfNeeded wraps a bare name in backticks and leaves an already quoted
        // one alone. For example, both "title" and "`title`" reach the "`title`" case and return
        // the title property. Matching is case-sensitive, so "Title" falls through to the default
        // branch.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`actionParams`":
                return actionParams;
            case "`avatar`":
                return avatar;
            case "`bulletinCount`":
                return bulletinCount;
            case "`bulletinId`":
                return bulletinId;
            case "`bulletinShowType`":
                return bulletinShowType;
            case "`eCode`":
                return eCode;
            case "`groupId`":
                return groupId;
            case "`isEnableFaceMsg`":
                return isEnableFaceMsg;
            case "`isForceReceive`":
                return isForceReceive;
            case "`isPublic`":
                return isPublic;
            case "`isSticky`":
                return isSticky;
            case "`isThirdGroup`":
                return isThirdGroup;
            case "`keyword`":
                return keyword;
            case "`lastUpdatedDate`":
                return lastUpdatedDate;
            case "`lastUpdatedDateOnServer`":
                return lastUpdatedDateOnServer;
            case "`maxMemberCount`":
                return maxMemberCount;
            case "`msgReceiveType`":
                return msgReceiveType;
            case "`name`":
                return name;
            case "`notes`":
                return notes;
            case "`ownerId`":
                return ownerId;
            case "`relatedAccountId`":
                return relatedAccountId;
            case "`relatedAccountName`":
                return relatedAccountName;
            case "`silentStatus`":
                return silentStatus;
            case "`templateId`":
                return templateId;
            case "`title`":
                return title;
            case "`type`":
                return type;
            case "`showBulletinList`":
                return showBulletinList;
            // An unknown column name fails loudly here instead of yielding null. This lets a query
            // that mixes up tables stop at the lookup rather than later, when the SQL is built.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
