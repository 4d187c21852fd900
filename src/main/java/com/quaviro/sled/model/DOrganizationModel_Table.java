/*
 * Names the twenty columns of the organization table as typed query properties and resolves a
 * column-name string to its property. Query code uses the static fields directly.
 * getAllColumnProperties lists them in the order the container adapter binds them, and
 * PROPERTY_CONVERTER lets content-provider code turn a column name into a property through
 * getProperty.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DOrganizationModel_Table {

    /**
     * Stateless bridge that forwards to getProperty, so it throws for the same unknown names.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return getProperty(name);
        }
    };

    /**
     * 组织id
     */
    public final static Property<String> orgId = new Property<String>( DOrganizationModel.class, "orgId");

    /**
     * 组织名称
     */
    public final static Property<String> name = new Property<String>( DOrganizationModel.class, "name");

    /**
     * 组织全称
     */
    public final static Property<String> fullName = new Property<String>( DOrganizationModel.class, "fullName");

    /**
     * 关键字
     */
    public final static Property<String> keyword = new Property<String>( DOrganizationModel.class, "keyword");

    /**
     * 父组织id
     */
    public final static Property<String> parentId = new Property<String>( DOrganizationModel.class, "parentId");

    /**
     * 编码
     */
    public final static Property<String> code = new Property<String>( DOrganizationModel.class, "code");

    public final static Property<String> fullcode = new Property<String>( DOrganizationModel.class, "fullcode");

    /**
     * 电话
     */
    public final static Property<String> telephone = new Property<String>( DOrganizationModel.class, "telephone");

    /**
     * 邮箱地址
     */
    public final static Property<String> email = new Property<String>( DOrganizationModel.class, "email");

    /**
     * 排序号
     */
    public final static IntProperty orderNo = new IntProperty( DOrganizationModel.class, "orderNo");

    /**
     * 描述
     */
    public final static Property<String> notes = new Property<String>( DOrganizationModel.class, "notes");

    /**
     * 是否启用即时通
     */
    public final static Property<Boolean> enableChat = new Property<Boolean>( DOrganizationModel.class, "enableChat");

    /**
     * 最后修改时间
     */
    public final static Property<Date> lastUpdatedDate = new Property<Date>( DOrganizationModel.class, "lastUpdatedDate");

    /**
     * 组织编号
     */
    public final static Property<String> orgNum = new Property<String>( DOrganizationModel.class, "orgNum");

    /**
     * Property names keep the is prefix, matching the column names the container adapter reads
     * from the cursor.
     */
    public final static Property<Boolean> isHidden = new Property<Boolean>( DOrganizationModel.class, "isHidden");

    public final static Property<Boolean> isBranch = new Property<Boolean>( DOrganizationModel.class, "isBranch");

    /**
     * 是否管理员
     */
    public final static Property<Boolean> isAdmin = new Property<Boolean>( DOrganizationModel.class, "isAdmin");

    /**
     * Count and type columns use IntProperty, which offers integer comparisons; the boolean and
     * date columns use the generic Property instead.
     */
    public final static IntProperty bulletinCount = new IntProperty( DOrganizationModel.class, "bulletinCount");

    public final static IntProperty msgReceiveType = new IntProperty( DOrganizationModel.class, "msgReceiveType");

    public final static IntProperty type = new IntProperty( DOrganizationModel.class, "type");

    /**
     * Returns a new array on each call, so callers may change it freely. The order is the bind
     * order used by DOrganizationModel_Container.bindToInsertStatement: orgId first and type
     * twentieth.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{orgId,name,fullName,keyword,parentId,code,fullcode,telephone,email,orderNo,notes,enableChat,lastUpdatedDate,orgNum,isHidden,isBranch,isAdmin,bulletinCount,msgReceiveType,type};
    }

    public static BaseProperty getProperty(String columnName) {
        // Names are quoted before matching, so both orgId and `orgId` reach the same case.
        // Matching is exact and case-sensitive, so a name like orgid falls through to the default.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`orgId`": {
                return orgId;
            }
            case "`name`": {
                return name;
            }
            case "`fullName`": {
                return fullName;
            }
            case "`keyword`": {
                return keyword;
            }
            case "`parentId`": {
                return parentId;
            }
            case "`code`": {
                return code;
            }
            case "`fullcode`": {
                return fullcode;
            }
            case "`telephone`": {
                return telephone;
            }
            case "`email`": {
                return email;
            }
            case "`orderNo`": {
                return orderNo;
            }
            case "`notes`": {
                return notes;
            }
            case "`enableChat`": {
                return enableChat;
            }
            case "`lastUpdatedDate`": {
                return lastUpdatedDate;
            }
            case "`orgNum`": {
                return orgNum;
            }
            case "`isHidden`": {
                return isHidden;
            }
            case "`isBranch`": {
                return isBranch;
            }
            case "`isAdmin`": {
                return isAdmin;
            }
            case "`bulletinCount`": {
                return bulletinCount;
            }
            case "`msgReceiveType`": {
                return msgReceiveType;
            }
            case "`type`": {
                return type;
            }
            default: {
                // Unknown names throw rather than return null, so a wrong column name fails at
                // lookup time instead of later in a query.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }
}
