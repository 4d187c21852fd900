/*
 * Maps the DUserModel columns to typed DBFlow query properties, so queries can be built against
 * them, as DUserOrgRelationModel.getUserCount does with orgId. Each column is a static property
 * constant. getAllColumnProperties lists the constants in one fixed order, and getProperty
 * resolves a column name back to its constant. PROPERTY_CONVERTER gives a DBFlow content provider
 * that same lookup, so a name that matches no column fails there with IllegalArgumentException
 * too.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

import org.json.JSONObject;

public class DUserModel_Table {
    /**
     * Delegates to getProperty, so the content provider and direct callers resolve names the same
     * way and fail the same way on an unknown column.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return DUserModel_Table.getProperty(columnName);
        }
    };
    /**
     * Each constant pairs the model class with a column name. That string must match a case label
     * in getProperty and an entry in getAllColumnProperties, or lookups by name and full-column
     * listings will miss the column.
     */
    public static final Property<String> avatar = new Property<>(DUserModel.class, "avatar");
    public static final Property<String> deputyOrgs = new Property<>(DUserModel.class, "deputyOrgs");
    public static final Property<String> eCode = new Property<>(DUserModel.class, "eCode");
    public static final Property<String> eName = new Property<>(DUserModel.class, "eName");
    public static final Property<String> email = new Property<>(DUserModel.class, "email");
    /**
     * Typed as JSONObject, so conditions on this column take JSONObject values rather than
     * strings.
     */
    public static final Property<JSONObject> extraData = new Property<>(DUserModel.class, "extraData");
    public static final Property<String> identityNum = new Property<>(DUserModel.class, "identityNum");
    public static final Property<Boolean> isEnable = new Property<>(DUserModel.class, "isEnable");
    public static final Property<Boolean> isFriend = new Property<>(DUserModel.class, "isFriend");
    public static final Property<Boolean> isHidden = new Property<>(DUserModel.class, "isHidden");
    public static final Property<Boolean> isMarked = new Property<>(DUserModel.class, "isMarked");
    public static final Property<Boolean> isVisible = new Property<>(DUserModel.class, "isVisible");
    public static final Property<String> keyword = new Property<>(DUserModel.class, "keyword");
    /**
     * Typed as Date, so conditions on the two update-date columns take Date values rather than raw
     * numbers.
     */
    public static final Property<Date> lastUpdatedDate = new Property<>(DUserModel.class, "lastUpdatedDate");
    public static final Property<Date> lastUpdatedDateOnServer = new Property<>(DUserModel.class, "lastUpdatedDateOnServer");
    public static final Property<String> loginId = new Property<>(DUserModel.class, "loginId");
    public static final Property<String> mobile = new Property<>(DUserModel.class, "mobile");
    public static final Property<String> name = new Property<>(DUserModel.class, "name");
    public static final Property<String> namePinYin = new Property<>(DUserModel.class, "namePinYin");
    /**
     * IntProperty rather than Property<Integer>, so conditions and ordering on orderNo,
     * secretLevel and type take primitive int values.
     */
    public static final IntProperty orderNo = new IntProperty(DUserModel.class, "orderNo");
    public static final Property<String> orgId = new Property<>(DUserModel.class, "orgId");
    public static final Property<String> postDescription = new Property<>(DUserModel.class, "postDescription");
    public static final IntProperty secretLevel = new IntProperty(DUserModel.class, "secretLevel");
    public static final Property<String> telephone = new Property<>(DUserModel.class, "telephone");
    public static final IntProperty type = new IntProperty(DUserModel.class, "type");
    public static final Property<String> userId = new Property<>(DUserModel.class, "userId");
    public static final Property<String> workStatus = new Property<>(DUserModel.class, "workStatus");

    /**
     * Builds a new array on every call, so a caller may reorder or overwrite it without affecting
     * other callers.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{userId, loginId, orgId, avatar, name, telephone, mobile, email, isEnable, orderNo, keyword, extraData, lastUpdatedDate, eCode, isFriend, secretLevel, namePinYin, eName, postDescription, type, lastUpdatedDateOnServer, isHidden, isMarked, identityNum, deputyOrgs, workStatus, isVisible};
    }

    /**
     * Resolves a column name to its property constant. An unmatched name throws instead of
     * returning null, so callers never get null back and need not check for it.
     */
    public static BaseProperty getProperty(String columnName) {
        // quoteIfNeeded wraps an unquoted name in backticks, so both userId and `userId` reach the
        // `userId` case. The String switch matches exactly, so a differently cased name such as
        // UserId falls through to default.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`userId`":
                return userId;
            case "`loginId`":
                return loginId;
            case "`orgId`":
                return orgId;
            case "`avatar`":
                return avatar;
            case "`name`":
                return name;
            case "`telephone`":
                return telephone;
            case "`mobile`":
                return mobile;
            case "`email`":
                return email;
            case "`isEnable`":
                return isEnable;
            case "`orderNo`":
                return orderNo;
            case "`keyword`":
                return keyword;
            case "`extraData`":
                return extraData;
            case "`lastUpdatedDate`":
                return lastUpdatedDate;
            case "`eCode`":
                return eCode;
            case "`isFriend`":
                return isFriend;
            case "`secretLevel`":
                return secretLevel;
            case "`namePinYin`":
                return namePinYin;
            case "`eName`":
                return eName;
            case "`postDescription`":
                return postDescription;
            case "`type`":
                return type;
            case "`lastUpdatedDateOnServer`":
                return lastUpdatedDateOnServer;
            case "`isHidden`":
                return isHidden;
            case "`isMarked`":
                return isMarked;
            case "`identityNum`":
                return identityNum;
            case "`deputyOrgs`":
                return deputyOrgs;
            case "`workStatus`":
                return workStatus;
            case "`isVisible`":
                return isVisible;
            // Reached for any name outside the listed columns, including columns of other tables
            // that this one lacks, such as relaId.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
