/*
 * Cordova plugin that shows the platform date or time dialog on the UI thread and sends the picked
 * value back as JSON. Both actions read a default-value object from args index 0 and a format
 * string from index 1. For dates, the incoming month counts from 1, is shifted to the dialog's
 * zero-based month, and is shifted back in the result. After the date dialog is shown, its view
 * tree is searched for the DatePicker so that columns the format does not need can be hidden. The
 * result is sent only from the dialogs' set listeners, through the callback stored by the latest
 * execute.
 */
package bingo.touch.newcore.plugins.wheel;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期选择插件，使用Android自带的日期滚动
 */
public class DateTimePickerPlugin extends CordovaPlugin {
    /**
     * Set on every execute and read by the dialog listeners when the user confirms, so a result
     * goes to the callback of the most recent call.
     */
    private CallbackContext callbackContext;
    private static String TAG = "DateTimePickerPlugin";
    
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		
		// Both reads run before the action is checked; a missing or wrongly typed argument throws
		// JSONException out of execute.
		final JSONObject defaultValue = args.getJSONObject(0);
		final String format = args.getString(1);//默认内容格式，针对于date来说，需要考虑
		
		if (action.equals("date")) {
			/**
			 * 日期格式，支持的内容如下：
			 * 					yyyy-mm 
			 * 					yyyy:mm 
			 * 					yyyy 
			 * 					mm 
			 * 					dd
			 * 					mm-dd 
			 * 					mm:dd 
			 */
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						showDate(defaultValue, format);
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			});
		} else if (action.equals("time")) {
			//default is 24 hours
			boolean is24Hours = args.length() > 2 ? args.getBoolean(2) : true;
			final boolean use24Hours = is24Hours;
			/**
			 * 时间选择器，格式：
			 * HH:MM；
			 * HH-MM；
			 */
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						showTime(defaultValue, format, use24Hours);
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			});	
		}
		// Returns true for every action, including unknown ones, which show nothing and never call
		// back.
		return true;
	}
	

	private void showDate(final JSONObject defaultValue, final String format) throws JSONException {
		int year = defaultValue.getInt("year");
		// Converts the one-based input month to the dialog's zero-based month, e.g. 5 (May)
		// becomes 4.
		int month = defaultValue.getInt("month") - 1;
		int day = defaultValue.getInt("day");

		//进入到datepicker
		DatePickerDialog dateDialog = new DatePickerDialog((Context)cordova, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				JSONObject result = new JSONObject();
				// Back to one-based; full is not zero-padded, e.g. 2024, index 4, day 7 gives
				// "2024-5-7".
				monthOfYear += 1;
				try {
					result.put("year", year);
					result.put("month", monthOfYear);
					result.put("day", dayOfMonth);
					result.put("full", year + "-" + monthOfYear + "-" + dayOfMonth);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				callbackContext.success(result);
			}
		}, year, month, day);
		dateDialog.setTitle(UITools.getLocaleTextResource(R.string.please_select_date));
		dateDialog.show();
		// Finds the picker inside the shown dialog's decor view; when none is found, dp is null
		// and every column stays visible.
		DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
		// The casts assume child 0 of the picker holds a container whose children 0, 1 and 2 are
		// the year, month and day columns. Any other format hides nothing.
		if (dp != null) {
			// 根据格式隐藏不需要的年、月、日列
			if ((format.equalsIgnoreCase("yyyy-mm")) || (format.equalsIgnoreCase("yyyy:mm"))) {
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("yyyy")) {
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("mm")) {
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("dd")) {
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			} else if ((format.equalsIgnoreCase("mm-dd")) || (format.equalsIgnoreCase("mm:dd"))) {
				((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * 在原生的datepicker中，不允许将其中的某个年月日隐藏掉，只能全部显示
	 * 为了去处这个限制，在这里递归遍历视图树找到其中的DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order that returns the first DatePicker found; a null group,
		// no match, or an exception during traversal (printed) gives null.
		if (group != null) {
			try{
				for (int i = 0, j = group.getChildCount(); i < j; i++) {
					View child = group.getChildAt(i);
					if (child instanceof DatePicker) {
						return (DatePicker) child;
					} else if (child instanceof ViewGroup) {
						DatePicker result = findDatePicker((ViewGroup) child);
						if (result != null)
							return result;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return null;
	}

	private void showTime(final JSONObject defaultValue, final String format, boolean is24Hours) throws JSONException {
		// A missing hour or minute throws here, and the Runnable in execute only logs it, so no
		// dialog appears and no callback is made.
		int hour = defaultValue.getInt("hour");
		int minute = defaultValue.getInt("minute");

		//进入到timepicker
		TimePickerDialog dateDialog = new TimePickerDialog((Context)cordova, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				JSONObject result = new JSONObject();
				try {
					result.put("hour", hourOfDay);
					result.put("minute", minute);
					// full is added only for "hh:mm" or "hh-mm" (any case), without padding, e.g.
					// 9 and 5 give "9:5"; other formats leave it out.
					if (format.equalsIgnoreCase("hh:mm"))
						result.put("full", (hourOfDay) + ":" + (minute));
					else if (format.equalsIgnoreCase("hh-mm"))
						result.put("full", (hourOfDay) + "-" + (minute));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				callbackContext.success(result);
			}
		}, hour, minute, is24Hours);
		dateDialog.setTitle(UITools.getLocaleTextResource(R.string.please_select_time));
		dateDialog.show();
	}
}
