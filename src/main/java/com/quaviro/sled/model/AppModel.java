/*
 * Persists an app's catalog entry in the ActiveAndroid table "App": its identifiers, version and
 * package details, download links and behaviour flags. Gson's SerializedName alternates let JSON
 * with either the short or the long key fill code, name and icon. The static helpers list all rows
 * by the _order column, find one by appId or by appCode optionally narrowed by eCode, and delete
 * rows. appLevel has no @Column, so it lives only on the object and is never written to the table.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Table(name = "App")
public class AppModel extends Model implements Serializable {
    /**
     * The fixed serial version keeps serialized instances readable only while field changes stay
     * compatible.
     */
    private static final long serialVersionUID = -8149889886552340092L;

    /**
     * Kind codes 1 to 3, marked in their notes as native, BINGO_TOUCH and web page; no method in
     * this class checks any field against them.
     */
    public static final int NATIVE_APP = 1;//原生
    public static final int BINGO_TOUCH = 2;//bingo touch
    public static final int WEB = 3;//网页

    @Column(name = "appId")
    protected String appId;

    @Column(name = "appCode")
    @Key
    @SerializedName(value = "code", alternate = "appCode")
    protected String code;

    @Column(name = "customAppCode")
    protected String customAppCode;

    /**
     * Filled from either the JSON key "name" or "appName".
     */
    @Column(name = "appName")
    @SerializedName(value = "name", alternate = "appName")
    protected String name;

    /**
     * The defalut attribute gives the column a default of 0 when a row is written without it.
     */
    @Column(name = "downloadNum", defalut = "0")
    protected int downloadNum;

    @Column(name = "developer")
    protected String developer;

    /**
     * 扇区码  跟db的supportPlat对应
     */
    @Column(name = "supportPlat", defalut = "0")
    protected int terminalCode;

    /**
     * The field is named description but the column is appDescription; where clauses must use the
     * column name.
     */
    @Column(name = "appDescription")
    protected String description;

    @Column(name = "appUrl")
    protected String appUrl;

    @Column(name = "authType", defalut = "0")
    protected int authType;

    /**
     * The field appFrameworkType maps to the column appType, so raw queries filter on appType.
     */
    @Column(name = "appType", defalut = "0")
    protected int appFrameworkType;

    @Column(name = "appAction")
    protected String appAction;

    /**
     * The field versionId is stored as currentVersionId.
     */
    @Column(name = "currentVersionId")
    protected String versionId;

    @Column(name = "versionName")
    protected String versionName;

    @Column(name = "versionCode")
    protected String versionCode;

    /**
     * Filled from either the JSON key "icon" or "smallIcon".
     */
    @Column(name = "smallIcon")
    @SerializedName(value = "icon", alternate = "smallIcon")
    protected String icon;

    /**
     * 提供给Native的版本号
     */
    @Column(name = "versionNum")
    protected Integer versionNum;

    /**
     * 版本描述
     */
    @Column(name = "versionDescription")
    protected String versionDescription;

    /**
     * 安装包大小
     */
    @Column(name = "size", defalut = "0")
    protected int size;

    /**
     * 下载地址
     */
    @Column(name = "downloadPath")
    protected String downloadUrl;

    /**
     * 安装包地址
     */
    @Column(name = "installPackageUrl")
    protected String installPackageUrl;

    /**
     * The column defaults to 0, so a row inserted without it reads back as false.
     */
    @Column(name = "isForceUpdate", defalut = "0")
    protected boolean isForceUpdate;

    //排序,默认99
    @Column(name = "_order")
    protected int order = 99;

    /**
     * Optional second key used by getByCode(appCode, eCode) to tell apart rows that share an
     * appCode.
     */
    @Column(name = "eCode")
    protected String eCode;


    /**
     * 是否检查更新
     */
    @Column(name = "isCheckUpdate", defalut = "1")
    protected boolean isCheckUpdate = true;


    /**
     * 是否隐藏应用
     */
    @Column(name = "isHidden", defalut = "0")
    protected boolean isHidden;

    /**
     * 是否静默安装
     */
    @Column(name = "isSilentInstallation", defalut = "0")
    protected boolean isSilentInstallation;

    @Column(name = "securityType")
    protected int securityType;

    /**
     * 应用层级
     */
    protected int appLevel;

    @Column(name = "clientId")
    protected String clientId;


    /**
     * Sorts every row by _order ascending; a model built in code and saved without setOrder stores
     * 99, so it sorts after any row with a smaller order, and ties come back in no fixed order.
     */
    public static List<AppModel> getList() {
        return new Select().from(AppModel.class).orderBy("_order asc").execute();
    }

    /**
     * Returns the first row whose appId matches, or null when none does.
     */
    public static AppModel getById(String appId) {
        return new Select().from(AppModel.class).where("appId=?", appId).executeSingle();
    }

    /**
     * Passes a null eCode, so only appCode filters the rows.
     */
    public static AppModel getByCode(String appCode){
        return getByCode(appCode, null);
    }

    /**
     * A null or empty eCode adds no eCode condition, so getByCode("a1", "") matches any row with
     * appCode "a1"; a non-empty eCode is appended to this same builder before it runs, and the
     * query returns one row or null.
     */
    public static AppModel getByCode(String appCode, String eCode) {
        From form = new Select().from(AppModel.class).where("appCode=?", appCode);
        if(!TextUtils.isEmpty(eCode)) {
            form.and("eCode=?", eCode);
        }
        return (AppModel)form.executeSingle();
    }

    /**
     * Deletes every row in the App table, not only rows matching some key.
     */
    public static void deleteData() {
        new Delete().from(AppModel.class).execute();
    }

    /**
     * Removes all rows whose appId matches, so duplicates of an id go together.
     */
    public static void delete(String appId) {
        new Delete().from(AppModel.class).where("appId=?", appId).execute();
    }

    /**
     * Removes all rows with this appCode, whatever their eCode, so every variant of the code goes
     * together.
     */
    public static void deleteByCode(String appCode) {
        new Delete().from(AppModel.class).where("appCode=?", appCode).execute();
    }


    /**
     * Prefers customAppCode when it is non-empty, else code; with customAppCode "" and code "a1"
     * it returns "a1", and with customAppCode "c9" it returns "c9".
     */
    public String getCorrelateAppCode() {
        return TextUtils.isEmpty(customAppCode) ? code : customAppCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public int getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(int terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getAppFrameworkType() {
        return appFrameworkType;
    }

    public void setAppFrameworkType(int appFrameworkType) {
        this.appFrameworkType = appFrameworkType;
    }

    public String getAppAction() {
        return appAction;
    }

    public void setAppAction(String appAction) {
        this.appAction = appAction;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Boxed Integer, so it may be null; callers that unbox it must check for null first.
     */
    public Integer getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(Integer versionNum) {
        this.versionNum = versionNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getInstallPackageUrl() {
        return installPackageUrl;
    }

    public void setInstallPackageUrl(String installPackageUrl) {
        this.installPackageUrl = installPackageUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isSilentInstallation() {
        return isSilentInstallation;
    }

    public void setSilentInstallation(boolean silentInstallation) {
        isSilentInstallation = silentInstallation;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    /**
     * Starts true both on a new object and as the column default, so update checks stay on unless
     * turned off.
     */
    public boolean isCheckUpdate() {
        return isCheckUpdate;
    }

    public void setCheckUpdate(boolean checkUpdate) {
        isCheckUpdate = checkUpdate;
    }

    public String getCustomAppCode() {
        return customAppCode;
    }

    public void setCustomAppCode(String customAppCode) {
        this.customAppCode = customAppCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Because appLevel is not a column, an instance read back from the table always has 0 here
     * until it is set again.
     */
    public int getAppLevel() {
        return appLevel;
    }

    public void setAppLevel(int appLevel) {
        this.appLevel = appLevel;
    }
}
