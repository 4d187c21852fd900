package com.quaviro.sled.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the directory (own company, friends and other companies' users met in chats), stored in
 * the User table. Extended fields defined per enterprise (EntityField rows of the user entity, such
 * as mobile2 or homeTelephone) are kept in extraData.
 */
public class DUserModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gives the logged-in user; set by the auth module.
     */
    protected static Method.Func<DUserModel> loginUserFunc;

    public static void setLoginUserFunc(Method.Func<DUserModel> func) {
        loginUserFunc = func;
    }

    protected static DUserModel getLoginUser() {
        return loginUserFunc == null ? null : loginUserFunc.invoke();
    }

    @PrimaryKey
    protected String userId;
    protected String loginId;
    protected String orgId;
    protected String avatar;
    protected String name;
    protected String telephone;
    protected String mobile;
    protected String email;
    protected boolean isEnable;
    protected int orderNo;
    protected String keyword;
    protected transient JSONObject extraData;
    protected Date lastUpdatedDate;
    protected String eCode;
    protected boolean isFriend;
    protected int secretLevel;
    protected String namePinYin;
    protected String eName;
    protected String postDescription;
    protected int type;
    protected Date lastUpdatedDateOnServer;
    protected boolean isHidden;
    protected boolean isMarked;
    protected String identityNum;
    protected String deputyOrgs;
    protected String workStatus;
    protected boolean isVisible;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public int getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(int secretLevel) {
        this.secretLevel = secretLevel;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getEName() {
        return eName;
    }

    public void setEName(String eName) {
        this.eName = eName;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getLastUpdatedDateOnServer() {
        return lastUpdatedDateOnServer;
    }

    public void setLastUpdatedDateOnServer(Date lastUpdatedDateOnServer) {
        this.lastUpdatedDateOnServer = lastUpdatedDateOnServer;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public String getDeputyOrgs() {
        return deputyOrgs;
    }

    public void setDeputyOrgs(String deputyOrgs) {
        this.deputyOrgs = deputyOrgs;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Remark shown in selectors instead of the organisation, such as the mail address; not stored.
     */
    protected transient String comment;
    protected transient boolean isChecked;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * A user the server has disabled counts as deleted.
     */
    public boolean isDeleted() {
        return !isEnable;
    }

    protected String getExtra(String name) {
        return extraData == null || extraData.isNull(name) ? null : extraData.optString(name);
    }

    public String getUserNum() {
        return getExtra("userNum");
    }

    public String getHomeTelephone() {
        return getExtra("homeTelephone");
    }

    public String getMobile2() {
        return getExtra("mobile2");
    }

    public String getMobile3() {
        return getExtra("mobile3");
    }

    public String getOrgName() {
        DOrganizationModel org = TextUtils.isEmpty(orgId) ? null : DOrganizationModel.getById(orgId);
        return org == null ? null : org.getName();
    }

    /**
     * The organisation path from the top ("A/B/C"), or the organisation's name when it has no path.
     */
    public String getOrganFullName() {
        String path = TextUtils.isEmpty(orgId) ? null : DOrganizationModel.getFullOrganPath(orgId);
        return TextUtils.isEmpty(path) ? getOrgName() : path;
    }

    public String getEFullName() {
        DEnterpriseModel enterprise = DEnterpriseModel.getEnterpriseByECode(eCode);
        return enterprise != null && !TextUtils.isEmpty(enterprise.getName()) ? enterprise.getName() : eName;
    }

    public String getEShortName() {
        DEnterpriseModel enterprise = DEnterpriseModel.getEnterpriseByECode(eCode);
        return enterprise != null && !TextUtils.isEmpty(enterprise.getShortName()) ? enterprise.getShortName() : eName;
    }

    /**
     * The columns and the extended fields in one flat object, keyed by field name.
     */
    public JSONObject flatProperties() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId).put("loginId", loginId).put("orgId", orgId).put("avatar", avatar)
                    .put("name", name).put("telephone", telephone).put("mobile", mobile).put("email", email)
                    .put("isEnable", isEnable).put("orderNo", orderNo).put("keyword", keyword).put("eCode", eCode)
                    .put("isFriend", isFriend).put("secretLevel", secretLevel).put("namePinYin", namePinYin)
                    .put("eName", eName).put("postDescription", postDescription).put("type", type)
                    .put("identityNum", identityNum).put("workStatus", workStatus);
            if (extraData != null) {
                Iterator<String> keys = extraData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, extraData.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The telephone fields of the user entity that have a value, with that value; masked numbers
     * ("***") only when includeMasked.
     */
    public List<Pair<EntityFieldModel, String>> getTelList(boolean includeMasked) {
        List<Pair<EntityFieldModel, String>> list = new ArrayList<>();
        JSONObject values = flatProperties();
        List<EntityFieldModel> fields = getExtendFields();
        if (fields == null)
            return list;
        for (EntityFieldModel field : fields) {
            if (!"Telephone".equals(field.getFieldType()) || TextUtils.isEmpty(field.getName()))
                continue;
            String value = values.optString(field.getName(), null);
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()))
                continue;
            if (!includeMasked && value.contains("***"))
                continue;
            list.add(new Pair<>(field, value));
        }
        return list;
    }

    public Uri createContentProviderUri() {
        return ContentProvider.createDUri(DUserModel.class, userId);
    }

    public void notifyChange() {
        Model.notifyDChange(DUserModel.class, userId);
    }

    public static DUserModel getUserById(String userId) {
        if (TextUtils.isEmpty(userId))
            return null;
        return new Select().from(DUserModel.class).where(DUserModel_Table.userId.eq(userId)).querySingle();
    }

    public static boolean isExists(String userId) {
        return getUserById(userId) != null;
    }

    public static boolean allUserExist(List<String> userIds) {
        for (String userId : userIds) {
            if (!isExists(userId))
                return false;
        }
        return true;
    }

    public static DUserModel getByMobile(String mobile) {
        if (TextUtils.isEmpty(mobile))
            return null;
        return new Select().from(DUserModel.class).where(DUserModel_Table.mobile.eq(mobile)).querySingle();
    }

    public static DUserModel getByEMail(String email) {
        if (TextUtils.isEmpty(email))
            return null;
        return new Select().from(DUserModel.class).where(DUserModel_Table.email.eq(email)).querySingle();
    }

    /**
     * Users one of whose extended fields (of names) holds exactly value.
     */
    public static List<DUserModel> getByExtraData(String value, List<String> names) {
        List<DUserModel> result = new ArrayList<>();
        if (TextUtils.isEmpty(value) || names == null || names.isEmpty())
            return result;
        List<DUserModel> candidates = new Select().from(DUserModel.class)
                .where(DUserModel_Table.extraData.like(SqlUtils.formatFuzzySearch(value))).queryList();
        for (DUserModel user : candidates) {
            for (String name : names) {
                if (value.equals(user.getExtra(name))) {
                    result.add(user);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * User id to name of every user.
     */
    public static Map<String, String> getAllNames() {
        Map<String, String> names = new HashMap<>();
        for (DUserModel user : new Select().from(DUserModel.class).queryList())
            names.put(user.getUserId(), user.getName());
        return names;
    }

    /**
     * The name of the local user, else the name the message carried.
     */
    public static String getDisplayName(String name, String userId) {
        DUserModel user = getUserById(userId);
        if (user != null && !TextUtils.isEmpty(user.getName()))
            return user.getName();
        return name;
    }

    public static boolean isFriend(String userId) {
        DUserModel user = getUserById(userId);
        return user != null && user.isFriend();
    }

    /**
     * True when eCode is the logged-in user's company (or either is unknown).
     */
    public static boolean isSameCompany(String eCode) {
        DUserModel self = getLoginUser();
        if (self == null || TextUtils.isEmpty(eCode) || TextUtils.isEmpty(self.getECode()))
            return true;
        return eCode.equals(self.getECode());
    }

    /**
     * "@" and the short name of another company's user's enterprise; empty for the own company.
     */
    public static String getForeignCompanyMark(String userId) {
        DUserModel user = getUserById(userId);
        if (user == null || isSameCompany(user.getECode()))
            return "";
        String shortName = user.getEShortName();
        return TextUtils.isEmpty(shortName) ? "" : "@" + shortName;
    }

    /**
     * The fields of the user entity, visible ones only.
     */
    public static List<EntityFieldModel> getExtendFields() {
        return EntityFieldModel.getByEntityName(EntityFieldModel.USER_ENTITY);
    }

    /**
     * Every field of the user entity, hidden ones too (the watermark may show those).
     */
    public static List<EntityFieldModel> getAllExtendFields() {
        return new com.activeandroid.query.Select().from(EntityFieldModel.class)
                .where("entityName=?", EntityFieldModel.USER_ENTITY)
                .orderBy("displayOrder asc")
                .execute();
    }

    public static List<String> getExtendFieldNames() {
        List<String> names = new ArrayList<>();
        List<EntityFieldModel> fields = getExtendFields();
        if (fields != null) {
            for (EntityFieldModel field : fields)
                names.add(field.getName());
        }
        return names;
    }

    protected static void addSearch(Where<DUserModel> query, String keyword, NameAlias alias) {
        if (TextUtils.isEmpty(keyword))
            return;
        String value = SqlUtils.formatFuzzySearch(keyword);
        ConditionGroup group = ConditionGroup.clause();
        group.or(alias == null ? DUserModel_Table.name.like(value) : DUserModel_Table.name.withTable(alias).like(value));
        group.or(alias == null ? DUserModel_Table.namePinYin.like(value) : DUserModel_Table.namePinYin.withTable(alias).like(value));
        group.or(alias == null ? DUserModel_Table.keyword.like(value) : DUserModel_Table.keyword.withTable(alias).like(value));
        query.and(group);
    }

    /**
     * All users matching keyword (name, pinyin or keyword), ordered as the directory orders them.
     */
    public static Where<DUserModel> getDefaultQuery(String keyword, boolean excludeHidden) {
        Where<DUserModel> query = new Select().from(DUserModel.class).where();
        addSearch(query, keyword, null);
        if (excludeHidden)
            query.and(DUserModel_Table.isHidden.eq(false));
        query.orderBy(OrderBy.fromString("orderNo asc,namePinYin asc"));
        return query;
    }

    /**
     * Users matching keyword among the friends of the logged-in user and the users of its company.
     */
    public static Where<DUserModel> getFriendOrSelfCompanyQuery(String keyword) {
        Where<DUserModel> query = new Select().from(DUserModel.class).where();
        addSearch(query, keyword, null);
        DUserModel self = getLoginUser();
        ConditionGroup group = ConditionGroup.clause();
        group.or(DUserModel_Table.isFriend.eq(true));
        group.or(DUserModel_Table.eCode.eq(self == null ? null : self.getECode()));
        query.and(group);
        query.orderBy(OrderBy.fromString("orderNo asc,namePinYin asc"));
        return query;
    }

    /**
     * Users (alias userAlias) of the organisation orgId through their relations (alias
     * relationAlias), so a user of several organisations appears in each; an empty orgId gives the
     * users of loginUser's company who belong to no organisation.
     */
    public static Where<DUserModel> getUserQueryByOrgId(String keyword, NameAlias userAlias, NameAlias relationAlias,
                                                         String orgId, DUserModel loginUser) {
        Where<DUserModel> query = new StringSelect(String.format("%s.*", userAlias.getAliasName()))
                .from(DUserModel.class).as(userAlias.getAliasName())
                .leftOuterJoin(DUserOrgRelationModel.class).as(relationAlias.getAliasName())
                .on(DUserModel_Table.userId.withTable(userAlias).eq(DUserOrgRelationModel_Table.userId.withTable(relationAlias)))
                .where();
        if (TextUtils.isEmpty(orgId)) {
            query.and(DUserOrgRelationModel_Table.orgId.withTable(relationAlias).isNull());
            if (loginUser != null)
                query.and(DUserModel_Table.eCode.withTable(userAlias).eq(loginUser.getECode()));
        } else {
            query.and(DUserOrgRelationModel_Table.orgId.withTable(relationAlias).eq(orgId));
        }
        addSearch(query, keyword, userAlias);
        query.orderBy(OrderBy.fromString(String.format("%1$s.orderNo asc,%2$s.orderNo asc,%2$s.namePinYin asc",
                relationAlias.getAliasName(), userAlias.getAliasName())));
        return query;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(extraData == null ? null : extraData.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            extraData = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            extraData = null;
        }
    }
}
