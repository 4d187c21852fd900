/*
 * Picks dates and options through native wheels on the "picker" channel. date turns the caller's
 * year, month and day into a "yyyy-MM-dd" value and lets the channel pick. It then parses the
 * returned string back into fields through a CallbackMappingBase. oneSelect forwards the option
 * data, selected key, title and buttons unchanged.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelPickerPlugin extends DateTimePickerPlugin {

    @Override
    public void date(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final String format = "yyyy-MM-dd";
        JSONObject dateJSON = args.getJSONObject(0);
        int year = dateJSON.getInt("year");
        // The caller's month is zero-based, so month 0 is sent as 1 and month 11 as 12. The parts
        // are not zero-padded, so day 5 is sent as "5", not "05".
        int month = dateJSON.getInt("month") +1;
        int day = dateJSON.getInt("day");
        Map<String,String> datePickerParams = new HashMap<String, String>();
        datePickerParams.put("value", year + "-" + month + "-" + day);
        datePickerParams.put("format", format);

        executeChannel("picker", "pickDate", datePickerParams, new CallbackMappingBase<Map, Map>(callbackContext) {

            @Override
            public Map successMapping(Map data) {
                try {
                    // Expects the picked value as a string under "data", in the same format that
                    // was sent.
                    String result = (String)data.get("data");
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    Date date = sdf.parse(result);
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(date);
                    HashMap<String, Object> dateMap = new HashMap<String, Object>();
                    dateMap.put("year", instance.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so the month returned here is one-based,
                    // unlike the zero-based month the caller passed in.
                    dateMap.put("month", instance.get(Calendar.MONTH)+1);
                    dateMap.put("day", instance.get(Calendar.DAY_OF_MONTH));
                    dateMap.put("full", result);
                    return dateMap;
                }catch(Throwable t) {
                    // Parse failures surface as an unchecked exception, because this override
                    // declares no checked exceptions.
                    throw new RuntimeException(t);
                }
            }
        });
    }

    public void oneSelect(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONArray data = args.getJSONArray(0);
        String selectedKey = args.getString(1);
        String title = args.getString(2);
        JSONObject buttons = args.getJSONObject(3);

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("data", data);
        params.put("value", selectedKey);
        params.put("title", title);
        params.put("buttons", buttons);

        executeChannel("picker", "pickOptions", params, callbackContext);
    }



}
