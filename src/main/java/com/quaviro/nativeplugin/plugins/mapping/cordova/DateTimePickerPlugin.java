/*
 * Turns page requests for a date or a time into "picker" channel calls and converts the picked
 * string back into numeric fields. Each action reads a default value object from args[0], formats
 * it into a string with a fixed pattern, and sends that string together with the pattern. In its
 * successMapping, each action parses the returned "data" string with the same pattern through a
 * Calendar. The format variable is final so the anonymous callback can reuse it, which keeps the
 * sent and parsed patterns identical.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimePickerPlugin extends PluginMappingBase {

    /**
     * 打开日期选择控件
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    public void date(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        final String format = "yyyy-MM-dd";
        // args[0] must be an object with integer year, month and day; a missing key makes getInt
        // throw JSONException out of this method.
        JSONObject defaultValue = args.getJSONObject(0);
        int year = defaultValue.getInt("year");
        int month = defaultValue.getInt("month");
        int day = defaultValue.getInt("day");

        Map<String, String> params = new HashMap<>();
        // The parts are concatenated without zero padding, so single-digit months and days stay
        // one digit, and the month is sent exactly as the page gave it.
        params.put("value", year + "-" + month + "-" + day);
        params.put("format", format);

        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {
            @Override
            public Map successMapping(Map map) {
                try {
                    String dateStr = (String) map.get("data");
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    Date date = dateFormat.parse(dateStr);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    HashMap<String, Object> options = new HashMap<>();
                    options.put("year", calendar.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so 1 is added to report months in the 1 to 12
                    // range.
                    options.put("month", calendar.get(Calendar.MONTH) + 1);
                    options.put("day", calendar.get(Calendar.DAY_OF_MONTH));
                    // full keeps the raw string as the channel returned it.
                    options.put("full", dateStr);

                    return options;
                } catch (Throwable e) {
                    // A parse failure or a missing or non-string "data" value is rethrown
                    // unchecked from successMapping.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void time(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        final String format = "HH:mm";
        JSONObject defaultValue = args.getJSONObject(0);
        int hour = defaultValue.getInt("hour");
        int minute = defaultValue.getInt("minute");

        Map<String, String> params = new HashMap<>();
        // Hour and minute are joined unpadded, e.g. hour 9 and minute 5 give "9:5".
        params.put("value", hour + ":" + minute);
        params.put("format", format);

        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {
            @Override
            public Map successMapping(Map map) {
                try {
                    String dateStr = (String) map.get("data");
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    Date date = dateFormat.parse(dateStr);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    HashMap<String, Object> options = new HashMap<>();
                    // HOUR_OF_DAY gives the 0 to 23 hour that matches the HH pattern; only the
                    // time fields of the parsed Date are read.
                    options.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    options.put("minute", calendar.get(Calendar.MINUTE));
                    options.put("full", dateStr);

                    return options;
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

}
