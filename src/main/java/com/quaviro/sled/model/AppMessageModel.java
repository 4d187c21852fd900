/*
 * Maps one row of the ActiveAndroid table "AppMessage" to this object, with one column per field,
 * and adds static lookups by message code and a row count. Each lookup builds a fresh Select query
 * and runs it straight away, so nothing is cached between calls.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Date;

@Table(name = "AppMessage")
public class AppMessageModel extends Model implements Serializable {

    /**
     * The serial version is fixed at 1, so serialized instances keep loading after fields change
     * only while the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The column name has a capital U, unlike the other snake-case columns; raw queries must use
     * it exactly as written.
     */
    @Column(name="last_Updated_Date")
    private Date last_Updated_Date;
    @Column(name="msg_id")
    private String msg_id;
    @Column(name="msg_name")
    private String msg_name;
    @Column(name="msg_code")
    private String msg_code;
    @Column(name="msg_icon")
    private String msg_icon;
    @Column(name="msg_type")
    private int msg_type;
    @Column(name="app_code")
    private String app_code;
    @Column(name="description")
    private String description;
    @Column(name="created_by")
    private String created_by;
    @Column(name="create_date")
    private Date create_date;
    @Column(name="last_updated_by")
    private String last_updated_by;

    public Date getLastUpdatedDate() {
        return last_Updated_Date;
    }
    public void setLastUpdatedDate(Date last_Updated_Date) {
        this.last_Updated_Date = last_Updated_Date;
    }
    public String getMsgId() {
        return msg_id;
    }
    public void setMsgId(String msg_id) {
        this.msg_id = msg_id;
    }
    public String getMsgName() {
        return msg_name;
    }
    public void setMsgName(String msg_name) {
        this.msg_name = msg_name;
    }
    public String getMsgCode() {
        return msg_code;
    }
    public void setMsgCode(String msg_code) {
        this.msg_code = msg_code;
    }
    public String getMsgIcon() {
        return msg_icon;
    }
    public void setMsgIcon(String msg_icon) {
        this.msg_icon = msg_icon;
    }
    public int getMsgType() {
        return msg_type;
    }
    public void setMsgType(int msg_type) {
        this.msg_type = msg_type;
    }
    public String getAppCode() {
        return app_code;
    }
    public void setAppCode(String app_code) {
        this.app_code = app_code;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getCreatedBy() {
        return created_by;
    }
    public void setCreatedBy(String created_by) {
        this.created_by = created_by;
    }
    public Date getCreateDate() {
        return create_date;
    }
    public void setCreateDate(Date create_date) {
        this.create_date = create_date;
    }
    /**
     * The getter spells its name getLastUpdated_by while the setter is setLastUpdatedBy, so
     * reflection or bean tools that pair accessors by name will not match them.
     */
    public String getLastUpdated_by() {
        return last_updated_by;
    }
    public void setLastUpdatedBy(String last_updated_by) {
        this.last_updated_by = last_updated_by;
    }

    /**
     * Returns at most one row whose msg_code equals the argument, or null when none matches; if
     * several rows share a code, no order clause decides which one comes back.
     */
    public static AppMessageModel getAppMsgModel(String msg_code){
        return new Select().from(AppMessageModel.class).where("msg_code=?", msg_code).executeSingle();
    }
    /**
     * Counts every row in the table, with no filter.
     */
    public static int count(){
        return new Select().from(AppMessageModel.class).count();
    }
    /**
     * Runs the same query as getAppMsgModel and only checks for a result, so a null code or one
     * with no row gives false.
     */
    public static boolean isExsitAppMsg(String msgCode) {
        AppMessageModel model = new Select().from(AppMessageModel.class).where("msg_code=?", msgCode).executeSingle();
        return model != null;
    }
}
