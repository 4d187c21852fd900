/*
 * Key-value store on the Dict table, where each row holds a string key k and a value v, read and
 * written through static helpers. setValue and getValue both go through getByKey, so a key
 * resolves to the first matching row.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(name="Dict")
public class DictModel extends Model implements Serializable {

	private static final long serialVersionUID = -1217664386220226744L;

	@Column(name="k")
	protected String k;

	@Column(name="v")
	protected String v;

	public final static String KEY_DISK_GROUP_ID = "DISK_GROUP_ID";

	/**
	 * Counts rows rather than loading one; returns true once any row has this key, even if its
	 * value is null.
	 */
	public static boolean isExists(String key) {
		return new Select().from(DictModel.class).where("k=?", key).count() > 0;
	}

    /**
     * Updates the matched row in place or creates a new one, so repeated calls for the same key
     * keep a single row.
     */
    public static void setValue(String key, String value) {
        DictModel model = getByKey(key);
        if(model == null) {
            model = new DictModel();
            model.setK(key);
        }
        model.setV(value);
        model.save();
    }

    public static String getValue(String key) {
        DictModel model = getByKey(key);
        // A missing key and a stored null value both return null; isExists tells the two apart.
        if(model == null) {
            return null;
        }
    	return model.getV();
    }

	/**
	 * executeSingle yields the first row with this key, or null when none exists.
	 */
	public static DictModel getByKey(String key) {
		return new Select().from(DictModel.class).where("k=?", key).executeSingle();
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
