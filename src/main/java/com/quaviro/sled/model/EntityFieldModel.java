/*
 * Stores per-entity field definitions as ActiveAndroid rows in the EntityField table and answers
 * lookups over them. Lookups go by entity plus field name, or return lists of visible fields split
 * by the required flag and sorted by displayOrder. A display label may be stored as a JSON object
 * keyed by language and is resolved against the app's current locale each time it is read. Static
 * helpers also read a DUserModel's organization and part-time posts. The organization helpers
 * return null when the user's company code fails DUserModel.isSameCompany.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;
import android.util.Pair;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.quaviro.sled.BaseApplication;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "EntityField")
public class EntityFieldModel extends Model implements Serializable {

    public static final String USER_ENTITY = "user";

    /**
     * Fixed so that serialized instances can still be read after fields change; changing it makes
     * previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 6164350660049179825L;
    //档案名称
    @Column(name = "entityName")
    protected String entityName;
    //多语言key
    @Column(name = "name")
    protected String name;
    //展示标签
    @Column(name = "displayName")
    protected String displayName;
    //字段类型
    @Column(name = "dataType")
    protected String dataType;
    //长度
    @Column(defalut = "0", name = "length")
    protected long length;
    //枚举
    @Column(name = "options")
    protected String options;
    //汇总描述
    @Column(name = "summary")
    protected String summary;
    //默认值
    @Column(name = "defaultValue")
    protected String defaultValue;
    //前端显示控件
    @Column(name = "fieldType")
    protected String fieldType;
    //前端其它规则
    @Column(name = "fieldTypeParams")
    protected String fieldTypeParams;
    //是否显示
    @Column(defalut = "0", name = "isVisible")
    protected boolean isVisible = true;
    //是否必填
    @Column(defalut = "0", name = "required")
    protected boolean required;
    //是否可编辑
    @Column(name = "canEdit")
    protected boolean canEdit;
    //顺序
    @Column(defalut = "0", name = "displayOrder")
    protected int displayOrder;
    //代表是否加水印
    @Column(defalut = "0", name = "isWatermark")
    protected boolean isWatermark;

    /**
     * Falls back to the caller's default when no row matches the entity and field name, so an
     * unknown field keeps whatever editability the caller assumes.
     */
    public static boolean isCanEdit(String entity, String name, boolean defaultValue) {
        EntityFieldModel field = get(entity, name);
        if (field == null)
            return defaultValue;
        return field.isCanEdit();
    }

    /**
     * Returns visible rows only (isVisible=1), sorted ascending by displayOrder, with required and
     * optional fields mixed.
     */
    public static List<EntityFieldModel> getByEntityName(String entityName) {
        return new Select().from(EntityFieldModel.class)
                .where("entityName=? and isVisible=1", entityName)
                .orderBy("displayOrder asc")
                .execute();
    }

    /**
     * Same filter as getByEntityName narrowed to required=1; together with getOptionalByEntityName
     * it splits the visible fields into two groups, since the flag is stored as 0 or 1.
     */
    public static List<EntityFieldModel> getRequireByEntityName(String entityName) {
        return new Select().from(EntityFieldModel.class)
                .where("entityName=? and required=1 and isVisible=1", entityName)
                .orderBy("displayOrder asc")
                .execute();
    }

    public static List<EntityFieldModel> getOptionalByEntityName(String entityName) {
        return new Select().from(EntityFieldModel.class)
                .where("entityName=? and required=0 and isVisible=1", entityName)
                .orderBy("displayOrder asc")
                .execute();
    }

    /**
     * Puts read-only optional fields first: for them canEdit=0 evaluates to 1, and desc sorts 1
     * before 0, then displayOrder orders within each group. Example: A(editable, order 1),
     * B(read-only, 2), C(read-only, 0) come back as C, B, A.
     */
    public static List<EntityFieldModel> getOptionalByEntityName2(String entityName) {
        return new Select().from(EntityFieldModel.class)
                .where("entityName=? and required=0 and isVisible=1", entityName)
                .orderBy("canEdit=0 desc,displayOrder asc")
                .execute();
    }

    /**
     * executeSingle yields at most one row, so if several rows share the entity and name only one
     * is returned; no match gives null, which isCanEdit checks for.
     */
    public static EntityFieldModel get(String entityName, String name) {
        return new Select().from(EntityFieldModel.class)
                .where("entityName=? and name=?", entityName, name).executeSingle();
    }

    /**
     * 获取详细的部门描述，部门全路径
     *
     * @return String 部门名称
     */
    public static String getFullOrganPath(DUserModel user) {
        // Users of another company get null rather than an organization description.
        if (!DUserModel.isSameCompany(user.getECode())) {
            return null;
        }
        // Starts from the name stored on the user and replaces it only when the org id resolves to
        // a non-empty full path, so a missing organization row still yields the stored name.
        String fullName = user.getOrgName();
        if (!TextUtils.isEmpty(user.getOrgId())) {
            String path = DOrganizationModel.getFullOrganPath(user.getOrgId());
            if (!TextUtils.isEmpty(path))
                fullName = path;
        }
        return fullName;
    }

    /**
     * 获取部门全称
     *
     * @return String
     */
    public static String getFullOrgName(DUserModel user) {
        if (!DUserModel.isSameCompany(user.getECode())) {
            return null;
        }
        // A missing organization row gives null here, unlike getFullOrganPath, which falls back to
        // the user's stored org name.
        DOrganizationModel organ = DOrganizationModel.getById(user.getOrgId());
        if (organ != null)
            return organ.getFullName();
        return null;
    }

    /**
     * 获取部门名称
     *
     * @return String
     */
    public static String getOrgName(DUserModel user) {
        if (!DUserModel.isSameCompany(user.getECode())) {
            return null;
        }
        // Reads the same organization row as getFullOrgName but returns its short name instead of
        // the full one.
        DOrganizationModel organ = DOrganizationModel.getById(user.getOrgId());
        if (organ != null)
            return organ.getName();
        return null;
    }

    /**
     * 获取兼职部门
     *
     * @return Pair<Boolean   ,   String> first表示是否有兼职 second表示兼职岗位信息，多个岗位用顿号隔开
     */
    public static Pair<Boolean, String> getDeputyOrgs(DUserModel user) {
        // Null or empty deputy data returns null instead of a pair, so callers must check for null
        // before reading first.
        String deputyOrgJson = user.getDeputyOrgs();
        if (TextUtils.isEmpty(deputyOrgJson))
            return null;
        JSONArray jsonArray = null;
        boolean hasDeputy = false;//是否有兼职部门
        List<String> postDescpList = new ArrayList<String>();
        try {
            // Expects a JSON array of objects, and entries without postDescription are skipped. A
            // parse failure is printed, and any descriptions gathered before the failure are kept.
            jsonArray = new JSONArray(deputyOrgJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("postDescription")) {
                    postDescpList.add(jsonObject.getString("postDescription"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //拼接岗位描述
        StringBuilder postDescBuilder = new StringBuilder();
        // Joins the descriptions with the ideographic comma and puts none after the last one:
        // ["A","B","C"] gives A、B、C, and an empty list gives "".
        for (int i = 0; i < postDescpList.size(); i++) {
            postDescBuilder.append(postDescpList.get(i));
            if (i != postDescpList.size() - 1)
                postDescBuilder.append("、");
        }
        //获取有没有兼职
        hasDeputy = jsonArray != null && jsonArray.length() > 0;
        return new Pair<Boolean, String>(hasDeputy, postDescBuilder.toString());
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * 获取国际化的名称
     */
    public String getDisplayName() {
        // Starts from the raw stored value, so a label that is not JSON makes the constructor
        // throw; the catch prints the error and the plain string is returned unchanged.
        String multiLangDisplayName = displayName;
        try {
            JSONObject multiLangDisplayNameJson = new JSONObject(displayName);
            // zh_cn is the base choice. An exact US English locale switches to en and an exact
            // Traditional Chinese locale switches to zh_hk, each passing the zh_cn value as the
            // fallback. Any other locale, such as en_GB, keeps zh_cn.
            multiLangDisplayName = JsonUtil.getString(multiLangDisplayNameJson, "zh_cn");
            Locale currentLocale = UITools.getLocaleLanguage(BaseApplication.Instance);
            if (null != currentLocale) {
                if (currentLocale.equals(Locale.US))
                    multiLangDisplayName = JsonUtil.getString(multiLangDisplayNameJson, "en", multiLangDisplayName);
                else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE))
                    multiLangDisplayName = JsonUtil.getString(multiLangDisplayNameJson, "zh_hk", multiLangDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiLangDisplayName;
    }

    /**
     * Unlike getDisplayName, this matches on language only, so any English locale reads en and any
     * Chinese locale, Traditional included, reads zh_cn. Other languages, a null locale or a null
     * json all return null.
     */
    public static String getMultiLanguageValue(JSONObject json) {
        if (json == null)
            return null;
        String result = null;
        try {
            Locale currentLocale = UITools.getLocaleLanguage(BaseApplication.Instance);
            if (null != currentLocale && Locale.US.getLanguage().equals(currentLocale.getLanguage())) {
                result = JsonUtil.getString(json, "en");
            } else if (null != currentLocale && Locale.CHINA.getLanguage().equals(currentLocale.getLanguage())) {
                result = JsonUtil.getString(json, "zh_cn");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getFieldTypeParams() {
        return fieldTypeParams;
    }

    public void setFieldTypeParams(String fieldTypeParams) {
        this.fieldTypeParams = fieldTypeParams;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isWatermark() {
        return isWatermark;
    }

    public void setWatermark(boolean watermark) {
        isWatermark = watermark;
    }
}
