/*
 * Date-and-time field that parses text with Util.getDate or, if that fails, with a display format
 * taken from the "format" field type parameter or a default pattern. Display uses that same
 * format, while submission uses the shared AppGlobal.sdf1 formatter, so the two texts can differ.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DatetimeFormItemModel extends BaseFormItemModel<Date> {

    private SimpleDateFormat dateFormat;
    
    public DatetimeFormItemModel() {
        super(Date.class);
    }
    
    @Override
    public void setting() throws Exception {
        super.setting();
    }
    
    /**
     * Built once and cached, so a later change to fieldTypeParams does not alter the format. An
     * empty or missing "format" falls back to getDefaultDateFormat, which subclasses override.
     */
    public SimpleDateFormat getDateFormat() {
        if(dateFormat == null) {
            SimpleDateFormat dateFormat = null;
            JSONObject fieldTypeParams = getFieldTypeParams();
            if(fieldTypeParams != null && !fieldTypeParams.equals(JSONObject.NULL)) {
                String format = JsonUtil.getString(fieldTypeParams, "format");

                if(!TextUtils.isEmpty(format)) {
                    dateFormat = new SimpleDateFormat(format);
                }
            }

            if(dateFormat == null) {
                dateFormat = getDefaultDateFormat();
            }

            this.dateFormat = dateFormat;
        }
        return dateFormat;
    }
    
    protected SimpleDateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    
    
    @Override
    public void setValueIfStringHaveValue(String value) throws Exception {
        // Util.getDate is tried first, and the display format is used only if it throws; a failure
        // there reaches setValue, which keeps the old value.
        try {
            this.value = Util.getDate(value);
        } catch (Exception e) {
            this.value = getDateFormat().parse(value);
        }
    }
    
    @Override
    public String getDisplayValue() {
        String result = "";
        if(this.value != null) {
            result = getDateFormat().format(this.value);
        }
        return result;
    }
    
    @Override
    public Object getValueForSubmit() {
        if(value == null) {
            return null;
        }
        
        return AppGlobal.sdf1.format(value);
    }
    
    @Override
    public boolean validate(OObject<String> errorMsg) {
        // Only the required check applies; dates get no length check.
        if(isRequired() == true
                && value == null) {
            errorMsg.set(makeRequiredErrorMsg());
            return false;
        }
        
        return true;
    }
}
