package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.util.Method;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A service (light app) of the service market, stored in the "Service" table. The server's fields
 * fill the columns of the same names; localOrder, usedCount, lastUsedTime and the favorite,
 * hot and new flags are the user's local state.
 */
@Table(name = "Service")
public class ServiceModel extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * True while a service row is being written.
     */
    public static boolean isWriteDB;

    @Column(name = "id")
    @Key
    protected String id;

    @Column(name = "code")
    protected String code;

    @Column(name = "name")
    protected String name;

    @Column(name = "category")
    protected String category;

    @Column(name = "categoryName")
    protected String categoryName;

    @Column(name = "icon")
    protected String icon;

    @Column(name = "actionParams")
    protected String actionParams;

    @Column(name = "description")
    protected String description;

    @Column(name = "orderNo", defalut = "0")
    protected int orderNo;

    @Column(name = "type", defalut = "0")
    protected int type;

    @Column(name = "recommend", defalut = "0")
    protected int recommend;

    @Column(name = "status", defalut = "1")
    protected int status = 1;

    @Column(name = "securityType", defalut = "0")
    protected int securityType;

    @Column(name = "transferLevel", defalut = "0")
    protected int transferLevel;

    @Column(name = "isTrial", defalut = "0")
    protected boolean isTrial;

    @Column(name = "isSupportParams", defalut = "0")
    protected boolean isSupportParams;

    @Column(name = "createdBy")
    protected String createdBy;

    @Column(name = "createdTime")
    protected Date createdTime;

    @Column(name = "modifiedBy")
    protected String modifiedBy;

    @Column(name = "modifiedTime")
    protected Date modifiedTime;

    @Column(name = "isAvailable", defalut = "1")
    protected boolean isAvailable = true;

    @Column(name = "isFavorite", defalut = "0")
    protected boolean isFavorite;

    @Column(name = "isManuallyFavorite", defalut = "0")
    protected boolean isManuallyFavorite;

    @Column(name = "isHot", defalut = "0")
    protected boolean isHot;

    @Column(name = "isNew", defalut = "0")
    protected boolean isNew;

    @Column(name = "localOrder", defalut = "0")
    protected int localOrder;

    @Column(name = "usedCount", defalut = "0")
    protected int usedCount;

    @Column(name = "favoriteCount", defalut = "0")
    protected int favoriteCount;

    @Column(name = "lastUsedTime", defalut = "0")
    protected long lastUsedTime;

    public ServiceModel() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSecurityType() {
        return securityType;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public Boolean isSupportParams() {
        return isSupportParams;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isManuallyFavorite() {
        return isManuallyFavorite;
    }

    public void setManuallyFavorite(boolean manuallyFavorite) {
        isManuallyFavorite = manuallyFavorite;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    @Override
    public void save() {
        isWriteDB = true;
        try {
            super.save();
        } finally {
            isWriteDB = false;
        }
    }

    // ====================================================
    // 查询
    // ====================================================

    /**
     * The services shown to the user: available ones that aren't hidden (status 0).
     */
    protected static From getShownQuery() {
        return new Select().from(ServiceModel.class).where("isAvailable = ? AND status <> ?", true, 0);
    }

    /**
     * The user's favorite services, unordered.
     */
    public static From getDefaultQuery() {
        return getShownQuery().and("isFavorite = ?", true);
    }

    /**
     * The favorites in the server's order.
     */
    public static From getDefaultQueryByOrder() {
        return getDefaultQuery().orderBy("orderNo asc, modifiedTime desc");
    }

    /**
     * The favorites in the user's own order.
     */
    public static From getFavoriteQuery() {
        return getDefaultQuery().orderBy("localOrder asc, orderNo asc, modifiedTime desc");
    }

    /**
     * The services not yet favorited, in the server's order.
     */
    public static From getMoreListQuery() {
        return getShownQuery().and("isFavorite = ?", false).orderBy("orderNo asc, modifiedTime desc");
    }

    public static List<ServiceModel> getFavoriteList() {
        return getFavoriteQuery().execute();
    }

    /**
     * Every stored row, hidden and unavailable ones included.
     */
    public static List<ServiceModel> getAll() {
        return new Select().from(ServiceModel.class).execute();
    }

    /**
     * Every shown service, in the server's order.
     */
    public static List<ServiceModel> getAllList() {
        return getShownQuery().orderBy("orderNo asc").execute();
    }

    public static ServiceModel getById(String id) {
        return new Select().from(ServiceModel.class).where("id = ?", id).executeSingle();
    }

    public static ServiceModel getByIdOrCode(String idOrCode) {
        return new Select().from(ServiceModel.class).where("id = ? OR code = ?", idOrCode, idOrCode).executeSingle();
    }

    public static List<ServiceModel> getListByCategory(String categoryId) {
        return getShownQuery().and("category = ?", categoryId).orderBy("orderNo asc").execute();
    }

    /**
     * The shown services whose name holds the key.
     */
    public static List<ServiceModel> search(String key) {
        return getShownQuery().and("name LIKE ?", "%" + key + "%").orderBy("orderNo asc").execute();
    }

    /**
     * The highest local order among the favorites, 0 without any.
     */
    public static int getMaxOrder() {
        ServiceModel last = getDefaultQuery().orderBy("localOrder desc").executeSingle();
        return last == null ? 0 : last.getLocalOrder();
    }

    /**
     * Whether any shown service takes parameters (a message can be handed to it).
     */
    public static boolean isAnySupportParams() {
        return getShownQuery().and("isSupportParams = ?", true).count() > 0;
    }

    /**
     * The shown services that take parameters at the first transfer level (offered in a
     * message's menu), passing the filter when one is given.
     */
    public static List<ServiceModel> getTopLevelServiceModels() {
        return getTopLevelServiceModels(null);
    }

    public static List<ServiceModel> getTopLevelServiceModels(Method.Func1<ServiceModel, Boolean> filter) {
        return getByTransferLevel(1, filter);
    }

    /**
     * As getTopLevelServiceModels, at the second transfer level (offered on the forward sheet).
     */
    public static List<ServiceModel> getSecondLevelServiceModels(Method.Func1<ServiceModel, Boolean> filter) {
        return getByTransferLevel(2, filter);
    }

    protected static List<ServiceModel> getByTransferLevel(int level, Method.Func1<ServiceModel, Boolean> filter) {
        List<ServiceModel> list = getShownQuery().and("isSupportParams = ? AND transferLevel = ?", true, level)
                .orderBy("orderNo asc").execute();
        if (filter == null)
            return list;
        List<ServiceModel> ret = new ArrayList<>();
        for (ServiceModel model : list) {
            if (Boolean.TRUE.equals(filter.invoke(model)))
                ret.add(model);
        }
        return ret;
    }

    // ====================================================
    // 修改
    // ====================================================

    /**
     * Adds a service to the favorites locally, after the last one.
     */
    public static void favorite(Object id) {
        ServiceModel model = getById(String.valueOf(id));
        if (model == null || model.isFavorite())
            return;
        model.setLocalOrder(getMaxOrder() + 1);
        model.setFavorite(true);
        model.setManuallyFavorite(true);
        model.save();
    }

    /**
     * Takes a service out of the favorites locally.
     */
    public static void unFavorite(Object id) {
        ServiceModel model = getById(String.valueOf(id));
        if (model == null)
            return;
        model.setFavorite(false);
        model.setManuallyFavorite(true);
        model.setLocalOrder(0);
        model.save();
    }

    /**
     * Counts one more start of the service, now.
     */
    public static void refreshUsedCount(ServiceModel model) {
        ServiceModel stored = getById(model.getId());
        if (stored == null)
            return;
        stored.setUsedCount(stored.usedCount + 1);
        stored.setLastUsedTime(System.currentTimeMillis());
        stored.save();
    }

    public static void resetFavorite() {
        new Update(ServiceModel.class).set("isFavorite = ?", false).execute();
    }

    public static void resetAvailable() {
        new Update(ServiceModel.class).set("isAvailable = ?", false).execute();
    }

    public static void clearUnAvailable() {
        new Delete().from(ServiceModel.class).where("isAvailable = ?", false).execute();
    }
}
