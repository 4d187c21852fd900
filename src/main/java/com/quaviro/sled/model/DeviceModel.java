/*
 * ActiveAndroid record for a bound device, stored in the Device table and keyed by the string _id
 * column. saveDeviceModel inserts a record only when no row with the same _id exists.
 * deleteModelFromId removes rows by that key, and getAllDeviceList reads the whole table.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.utils.LogPrint;

import java.io.Serializable;
import java.util.List;

@Table(name="Device")
public class DeviceModel extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Application key that saveDeviceModel looks up and deleteModelFromId matches; its accessors
     * are get_Id and set_Id.
     */
    @Column(name="_id")
    private String _id;

    @Column(name="user_id")
    private String user_id;

    @Column(name="user_name")
    private String user_name;

    @Column(name="device_id")
    private String device_id;

    @Column(name="device_type")
    private String device_type;

    @Column(name="bind_date")
    private String bind_date;

    @Column(name="status")
    private int status;

    /**
     * Insert-only: if a row with this _id already exists, the passed model is not saved and any
     * changed fields on it are dropped. A null model does nothing.
     */
    public static void saveDeviceModel(DeviceModel model) {
        if(model != null) {
            // limit(1) with executeSingle fetches at most one row, which is enough to test whether
            // the key exists.
            DeviceModel storedModel = new Select().from(DeviceModel.class).where("_id=?", model.get_Id()).limit(1).executeSingle();
            if(storedModel == null) {
                LogPrint.debug(storedModel);
                model.save();
            }
        }
    }


    /**
     * Deletes every row whose _id matches, so duplicate keys are removed together; a value with no
     * match deletes nothing.
     */
    public static void deleteModelFromId(String _id) {
        new Delete().from(DeviceModel.class).where("_id=?", _id).execute();
    }

    /**
     * Returns every row of the table with no filter or ordering applied.
     */
    public static List<DeviceModel> getAllDeviceList() {
        return new Select().from(DeviceModel.class).execute();
    }

    public String get_Id() {
        return _id;
    }
    public void set_Id(String _id) {
        this._id = _id;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getDevice_id() {
        return device_id;
    }
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    public String getDevice_type() {
        return device_type;
    }
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
    public String getBind_date() {
        return bind_date;
    }
    public void setBind_date(String bind_date) {
        this.bind_date = bind_date;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
