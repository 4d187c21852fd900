package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.R;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A service account (public account) that sends messages and offers a menu, stored in the
 * NewAccount table.
 */
public class DAccountModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Code of the account that relays microblog messages.
     */
    public static final String BLOG_ACCOUNT_CODE = "blog";

    @PrimaryKey
    protected String accountId;
    protected String name;
    protected String code;
    protected String icon;
    protected boolean isEnabled;
    protected String description;
    protected String createdBy;
    protected Date createdDate;
    protected String lastUpdatedBy;
    protected Date lastUpdatedDate;
    protected boolean isNotifycation;
    protected int invokeType;
    protected transient JSONArray menu;
    protected boolean isFollow;
    protected String namePinYin;
    protected String namePY;
    protected boolean isSystem;
    protected boolean isTerminalShow;
    protected int msgReceiveType;
    protected int defaultReceiveScope;
    protected boolean isForceReceive;
    protected int grade;
    protected String actionParams;
    protected boolean isDeleted;
    protected boolean isSticky;
    protected boolean isConfineFans;
    protected String eCode;
    protected boolean isAllowReply;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public boolean isNotifycation() {
        return isNotifycation;
    }

    public void setNotifycation(boolean isNotifycation) {
        this.isNotifycation = isNotifycation;
    }

    public int getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(int invokeType) {
        this.invokeType = invokeType;
    }

    public JSONArray getMenu() {
        return menu;
    }

    public void setMenu(JSONArray menu) {
        this.menu = menu;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getNamePY() {
        return namePY;
    }

    public void setNamePY(String namePY) {
        this.namePY = namePY;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public boolean isTerminalShow() {
        return isTerminalShow;
    }

    public void setTerminalShow(boolean isTerminalShow) {
        this.isTerminalShow = isTerminalShow;
    }

    public int getMsgReceiveType() {
        return msgReceiveType;
    }

    public void setMsgReceiveType(int msgReceiveType) {
        this.msgReceiveType = msgReceiveType;
    }

    public int getDefaultReceiveScope() {
        return defaultReceiveScope;
    }

    public void setDefaultReceiveScope(int defaultReceiveScope) {
        this.defaultReceiveScope = defaultReceiveScope;
    }

    public boolean isForceReceive() {
        return isForceReceive;
    }

    public void setForceReceive(boolean isForceReceive) {
        this.isForceReceive = isForceReceive;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    public boolean isConfineFans() {
        return isConfineFans;
    }

    public void setConfineFans(boolean isConfineFans) {
        this.isConfineFans = isConfineFans;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public boolean isAllowReply() {
        return isAllowReply;
    }

    public void setAllowReply(boolean isAllowReply) {
        this.isAllowReply = isAllowReply;
    }

    protected transient boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Messages of the account arrive without notification (msgReceiveType 1).
     */
    public boolean isNoDisturbing() {
        return msgReceiveType == 1;
    }

    public List<NewAccountMenuModel> getMenuList() {
        return NewAccountMenuModel.parse(menu);
    }

    /**
     * Checks an account before it is created: it needs a name.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()))
            throw new Exception(UITools.getLocaleTextResource(R.string.can_not_null));
    }

    public static DAccountModel getById(String accountId) {
        if (TextUtils.isEmpty(accountId))
            return null;
        return new Select().from(DAccountModel.class).where(DAccountModel_Table.accountId.eq(accountId)).querySingle();
    }

    public static boolean isExists(String accountId) {
        return getById(accountId) != null;
    }

    public static int getGrade(String accountId) {
        DAccountModel account = getById(accountId);
        return account == null ? 0 : account.getGrade();
    }

    public static DAccountModel getByCode(String code) {
        return new Select().from(DAccountModel.class).where(DAccountModel_Table.code.eq(code)).querySingle();
    }

    public static DAccountModel getBlogAccountModel() {
        return getByCode(BLOG_ACCOUNT_CODE);
    }

    /**
     * Every account, deleted ones aside, whose name, pinyin or code matches keyword.
     */
    public static Where<DAccountModel> geAllQuery(String keyword) {
        Where<DAccountModel> query = new Select().from(DAccountModel.class).where(DAccountModel_Table.isDeleted.eq(false));
        if (!TextUtils.isEmpty(keyword)) {
            String value = SqlUtils.formatFuzzySearch(keyword);
            ConditionGroup group = ConditionGroup.clause();
            group.or(DAccountModel_Table.name.like(value));
            group.or(DAccountModel_Table.namePinYin.like(value));
            group.or(DAccountModel_Table.namePY.like(value));
            group.or(DAccountModel_Table.code.like(value));
            query.and(group);
        }
        query.orderBy(OrderBy.fromString("namePinYin asc"));
        return query;
    }

    /**
     * The accounts the user follows, shown in the directory, matching keyword.
     */
    public static Where<DAccountModel> getDefaultQuery(String keyword) {
        Where<DAccountModel> query = geAllQuery(keyword);
        query.and(DAccountModel_Table.isFollow.eq(true));
        query.and(DAccountModel_Table.isTerminalShow.eq(true));
        return query;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(menu == null ? null : menu.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            menu = json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            menu = null;
        }
    }
}
