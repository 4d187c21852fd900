package com.quaviro.nativeplugin.plugins;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Date, time and option pickers for pages. Answers are {data: the picked value}.
 */
public class PickerPlugin extends PluginHandlerAbstract {

    public PickerPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static Date stringToDate(String value, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(value);
    }

    /**
     * Params: "format" (a time picker when it has no year, a date picker otherwise), "value" in
     * that format (now when absent) and "title".
     */
    @NativeMethod(uiThread = true)
    public void pickDate(Map<String, Object> params, ICallbackContext callbackContext) throws ParseException {
        String format = params.get("format") == null ? "yyyy-MM-dd" : params.get("format").toString();
        Object value = params.get("value");
        Calendar calendar = Calendar.getInstance();
        if (value != null && value.toString().length() > 0) {
            calendar.setTime(stringToDate(value.toString(), format));
        }
        if (!format.contains("y")) {
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                callbackContext.success(result(dateToString(calendar.getTime(), format)));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            dialog.setTitle((String) params.get("title"));
            dialog.setOnCancelListener(d -> callbackContext.error("cancel"));
            dialog.show();
        } else {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                calendar.set(year, month, dayOfMonth);
                callbackContext.success(result(dateToString(calendar.getTime(), format)));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle((String) params.get("title"));
            dialog.setOnCancelListener(d -> callbackContext.error("cancel"));
            dialog.show();
        }
    }

    /**
     * Params: "data", a list of {key, value} items, "value" the selected key and "title". The answer
     * is the picked item.
     */
    @NativeMethod(uiThread = true)
    public void pickOptions(Map<String, Object> params, ICallbackContext callbackContext) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) params.get("data");
        String[] labels = new String[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i).get("value"));
            if (String.valueOf(items.get(i).get("key")).equals(String.valueOf(params.get("value")))) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle((String) params.get("title"))
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    callbackContext.success(result(items.get(which)));
                })
                .setOnCancelListener(d -> callbackContext.error("cancel"))
                .show();
    }

    protected static Map<String, Object> result(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
