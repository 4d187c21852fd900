/*
 * Stores string settings in the ActiveAndroid table UserSetting, one value per pair of dataType
 * and dataKey. Reads go through get. setValue updates the row that get finds, or creates a new row
 * for the pair, and then saves it.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(name = "UserSetting")
public class UserSettingModel extends Model implements Serializable{

    public static String getValue(String dataType, String dataKey) {
        return getValue(dataType, dataKey, null);
    }

    /**
     * The default applies only when no row exists, and a row whose value is null returns null. For
     * example, getValue(type, key, "1") returns "1" before any setValue call for that pair.
     */
    public static String getValue(String dataType, String dataKey, String defaultValue) {
        UserSettingModel model = get(dataType, dataKey);
        if(model == null)
            return defaultValue;
        return model.getValue();
    }

    /**
     * Matches on both columns and keeps only a single matching row.
     */
    public static UserSettingModel get(String dataType, String dataKey) {
        UserSettingModel model = new Select()
                .from(UserSettingModel.class)
                .where("dataType=? and dataKey=?", dataType, dataKey)
                .executeSingle();
        return model;
    }

    /**
     * Passing null stores a null value in the row instead of deleting the row.
     */
    public static void setValue(String dataType, String dataKey, String dataValue) {
        UserSettingModel model = get(dataType, dataKey);
        if(model == null) {
            model = new UserSettingModel();
            model.setDataType(dataType);
            model.setDataKey(dataKey);
        }
        model.setValue(dataValue);
        model.save();
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private static final long serialVersionUID = 4594842138131469743L;
    @Column(name = "dataType")
    protected String dataType;
    @Column(name = "dataKey")
    protected String dataKey;
    @Column(name = "value")
    protected String value;
}
