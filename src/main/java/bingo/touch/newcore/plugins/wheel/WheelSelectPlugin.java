/*
 * Cordova plugin that builds WheelView columns inside a CommonDialog2 on the UI thread for three
 * actions: choosing one item from a list, a date, or a time. Change listeners copy each wheel's
 * current index into instance fields, and the positive button reads those fields to build the JSON
 * result for the stored callback; the negative button only dismisses. Because the selection lives
 * in shared fields, opening another dialog resets the values an earlier one would report. In the
 * date dialog, the year wheel holds an offset from minYear, and the day wheel is rebuilt by
 * updateDays whenever the year or month wheel changes.
 */
package bingo.touch.newcore.plugins.wheel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滚轮选择插件：单项选择、日期选择、时间选择
 */
public class WheelSelectPlugin extends CordovaPlugin {
	private Activity activity;
	/**
	 * Month labels "1" to "12", refilled by showDate; index i is the zero-based month and its
	 * label is i + 1.
	 */
	private String[] months = new String[12];
	/**
	 * selectedYear is an offset from minYear, selectedMonth a zero-based index into months,
	 * selectedDay the one-based day, and currentIndex the chosen row of the single-list dialog.
	 */
	private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMin, currentIndex;
	/**
	 * Lowest year of the date range; updateDays and the date result add the year wheel's index to
	 * it.
	 */
	private int minYear;
	private CallbackContext callbackContext;
	private static String TAG = "WheelSelectPlugin";
	
	@Override
	public boolean execute(String action, JSONArray args,
			 CallbackContext callbackContext) throws JSONException {
		// Replaced on each call; confirm handlers read the field when clicked, not when their
		// dialog was built.
		this.callbackContext = callbackContext;
		activity = cordova.getActivity();
		
		// Expects an array of objects with key and value, the default key, a title, and a buttons
		// object with sureBtn and cancelBtn.
		if (action.equals("oneSelect")) {
			final JSONArray params = args.getJSONArray(0);
			final String defaultValue = args.getString(1); 
			final String title = args.getString(2); 
			final JSONObject buttons = args.getJSONObject(3);
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						ShowOneWheel(params,defaultValue,title,buttons);
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
				
			});
		} else if (action.equals("date")) {
			/**
			 * 日期格式，"full"字段支持的内容如下：
			 * 					yyyy-mm-dd 
			 * 					yyyy:mm:dd 
			 */
			final JSONObject defaultValue = args.getJSONObject(0);
			final String format = args.getString(1);
			final JSONObject range;//这是日期的最大范围，如果不传递的话，默认是当前日期120年前到20年后
			// Default range when none is given, e.g. current year Y gives Y-120 to Y+20; a
			// supplied range must hold both minYear and maxYear.
			if(args.length() < 3){
				range = new JSONObject();
				Calendar cal = Calendar.getInstance();
				int minYear = cal.get(Calendar.YEAR) - 120;
				int maxYear = cal.get(Calendar.YEAR) + 20;
				range.put("minYear", minYear);
				range.put("maxYear", maxYear);
			}else{
				range = args.getJSONObject(2);
			}
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						showDate(defaultValue, format, range);
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			});
		} else if (action.equals("time")) {
			/**
			 * 时间选择器，格式：
			 * HH:MM；
			 * HH-MM；
			 */
			final JSONObject defaultValue = args.getJSONObject(0);
			final String format = args.getString(1);
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// showTime handles its own JSONException, so no catch is needed here.
					showTime(defaultValue, format);					
				}
			});			
		}
		
		// Returns true for every action; unknown actions show nothing and never call back.
		return true;
	}

	/**
	 * 实现单滚轮
	 */
	private void ShowOneWheel(final JSONArray params,final String defaultValue, String title, final JSONObject buttons) throws JSONException{
		//设置滚轮来进行滚动
		WheelView oneWheelView = new WheelView(activity);
		OneWheelAdapter labelAdapter = null;
		oneWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentIndex = newValue;
			}
		});
		labelAdapter = new OneWheelAdapter(activity,params);
		oneWheelView.setViewAdapter(labelAdapter);
		// More than four entries show six rows; otherwise four.
		oneWheelView.setVisibleItems(params.length() > 4 ? 6 : 4);
		
		//设置默认选中
		currentIndex = 0;
		for(int i=0;i < params.length(); i++) {
			String key=params.getJSONObject(i).getString("key");
			if(defaultValue.equals(key)) {
				currentIndex = i;
			}
		}
		oneWheelView.setCurrentItem(currentIndex);
		
		CommonDialog2.Builder dialogBuilder = new CommonDialog2.Builder(activity);
		dialogBuilder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener(){
			public void onClick(DialogInterface dialog, View v, int which) {	
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					JSONObject resultMap = null;
					try {
						// Sends the whole selected object, key and value, unchanged; with an empty
						// list this throws and is only printed, so nothing is sent.
						resultMap = params.getJSONObject(currentIndex);
						callbackContext.success(resultMap);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// A missing sureBtn or cancelBtn throws before the dialog is shown, and the Runnable in
		// execute only logs it.
		dialogBuilder.setPositiveButton(buttons.getString("sureBtn"))
		.setNegativeButton(buttons.getString("cancelBtn"))
		.setView(oneWheelView)
		.setTitle(title).create().show();
	}
	
	/**
	 * 时间选择，显示时、分两个滚轮
	 * @param defaultValue
	 */
	private void showTime(final JSONObject defaultValue, final String format){
		WheelView wvHours = new WheelView(activity);
        // Starts at 0, so each hour wheel index equals the hour.
        wvHours.setViewAdapter(new NumericWheelAdapter(activity, 0, 23));
        wvHours.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = newValue;
			}
		});
        
        WheelView wvMins = new WheelView(activity);
        // Two-digit minute labels; cyclic, so scrolling past 59 wraps to 00.
        wvMins.setViewAdapter(new NumericWheelAdapter(activity, 0, 59, "%02d"));
        wvMins.setCyclic(true);
        wvMins.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMin = newValue;
			}
		});
        

        // Fixed 200-pixel column widths put the two wheels side by side in the centered row.
        wvHours.setLayoutParams(new ViewGroup.LayoutParams(200,ViewGroup.LayoutParams.WRAP_CONTENT));
        wvMins.setLayoutParams(new ViewGroup.LayoutParams(200,ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout view = new LinearLayout(activity);
        view.setGravity(Gravity.CENTER);
        view.addView(wvHours);
        view.addView(wvMins);
        

        // If hour is missing, neither wheel is set; if only minute is missing, the hour is still
        // applied. The exception is printed either way.
        try {
			wvHours.setCurrentItem(defaultValue.getInt("hour"));
			wvMins.setCurrentItem(defaultValue.getInt("minute"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Seeds the fields from the wheels, so confirming without scrolling still returns the
		// default time.
		selectedHour = wvHours.getCurrentItem();
		selectedMin = wvMins.getCurrentItem();
		
		CommonDialog2.Builder dialogBuilder = new CommonDialog2.Builder(activity);
		dialogBuilder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener(){
			public void onClick(DialogInterface dialog, View v, int which) {	
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					JSONObject resultMap = new JSONObject();
					try {
						resultMap.put("hour", selectedHour);
						resultMap.put("minute", selectedMin);
						// full is not zero-padded, e.g. hour 9 and minute 5 give "9:5"; formats
						// other than "hh:mm" and "hh-mm" leave it out.
						if (format.equalsIgnoreCase("hh:mm"))
							resultMap.put("full", selectedHour + ":" + selectedMin);
						else if (format.equalsIgnoreCase("hh-mm"))
							resultMap.put("full", selectedHour + "-" + selectedMin);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callbackContext.success(resultMap);
				}
			}
		});
		dialogBuilder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
		.setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
		.setView(view)
		.setTitle(UITools.getLocaleTextResource(R.string.time_select)).create().show();
       
	}
	
	////////////////日期相关//////////////////
	protected void showDate(JSONObject defaultValue, final String format, JSONObject range) throws JSONException {
		for(int i=0; i < months.length; i++){
			months[i] = String.valueOf(i + 1);
		}
		
		// Both keys are required here; a missing key aborts before any wheel is built.
		minYear = range.getInt("minYear");
		int maxYear = range.getInt("maxYear"); 
		
		// month is a zero-based index here, e.g. year 1990 with minYear 1904 gives selectedYear
		// 86.
		int month = defaultValue.getInt("month");
		int year = defaultValue.getInt("year");
		int day = defaultValue.getInt("day");
		
		selectedYear = year - minYear;
		selectedMonth = month;
		selectedDay = day;
		
        final WheelView wvMonth = new WheelView(activity);
        final WheelView wvyear = new WheelView(activity);
        final WheelView wvday = new WheelView(activity);
        // Widths in pixels: the year wheel is wider than the month and day wheels.
        wvyear.setLayoutParams(new ViewGroup.LayoutParams(260,ViewGroup.LayoutParams.WRAP_CONTENT));
        wvMonth.setLayoutParams(new ViewGroup.LayoutParams(200,ViewGroup.LayoutParams.WRAP_CONTENT));
        wvday.setLayoutParams(new ViewGroup.LayoutParams(200,ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // The adapter highlights the default month's row.
        wvMonth.setViewAdapter(new DateArrayAdapter(activity, months, month));
        wvMonth.setCurrentItem(month);
        // updateDays reads the wheels directly rather than the fields, so it sees the new month
        // even though selectedMonth is stored afterwards.
        wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(wvyear, wvMonth, wvday);
				selectedMonth = newValue;
			}
		});
        
        wvyear.setViewAdapter(new DateNumericAdapter(activity, minYear, maxYear, year - minYear));
        wvyear.setCurrentItem(year - minYear);
        wvyear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(wvyear, wvMonth, wvday);
				selectedYear = newValue;
			}
		});
        // Builds the day wheel for the default year and month before its current item is set.
        updateDays(wvyear, wvMonth, wvday);
        // The day wheel index is day - 1, e.g. day 15 selects index 14.
        wvday.setCurrentItem(day - 1);
        wvday.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the index back to a one-based day.
				selectedDay = newValue + 1;
			}
		});
        
        LinearLayout view = new LinearLayout(activity);
        view.setGravity(Gravity.CENTER);
        view.addView(wvyear);
        view.addView(wvMonth);
        view.addView(wvday);
        
        CommonDialog2.Builder dialogBuilder  = new CommonDialog2.Builder(activity);
        dialogBuilder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener(){
			public void onClick(DialogInterface dialog, View v, int which) {	
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					JSONObject resultMap = new JSONObject();
					try {
						// Year is minYear plus the offset; month is the string label, e.g. index 1
						// gives "2", while year and day are numbers.
						resultMap.put("year", minYear + selectedYear);
						resultMap.put("month", months[selectedMonth]);
						resultMap.put("day", selectedDay);
						if (format.equalsIgnoreCase("yyyy-mm-dd"))
							resultMap.put("full", (minYear + selectedYear) + "-" + months[selectedMonth] + "-" + selectedDay);
						else if (format.equalsIgnoreCase("yyyy:mm:dd"))
							resultMap.put("full", (minYear + selectedYear) + ":" + months[selectedMonth] + ":" + selectedDay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callbackContext.success(resultMap);
				}
			}
		});
        dialogBuilder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
		.setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
		.setView(view)
		.setTitle(UITools.getLocaleTextResource(R.string.date_select)).create().show();
        
	}
	
	private class DateArrayAdapter extends ArrayWheelAdapter<String>{
        /**
         * currentValue is the row to highlight; getItem records the index being drawn in
         * currentItem before super renders it, so configureTextView can compare the two.
         */
        int currentValue;
        int currentItem;
        public DateArrayAdapter(Context context, String[] items, int current){
            super(context, items);
            this.currentValue=current;
        }
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                // Opaque blue text marks the highlighted row; every row uses size 15.
                view.setTextColor(0xFF0000F0);
            }
            view.setTextSize(15);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Numeric counterpart of DateArrayAdapter, with the same record-then-render highlighting of
     * the currentValue row.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {        
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue=current;
        }
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTextSize(15);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
	
    /**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Today's day of month decides which day row is highlighted, whatever year and month are
        // selected.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // 先设为1号，避免月末日期溢出到下一个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        
        // Length of the selected month, e.g. February 2024 gives 29 and April gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter((Context) cordova, 1, maxDays, today - 1));
        // Keeps the previous day but clamps it to the new month, e.g. 31 then April gives 30
        // (index 29), applied with animation.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }
    
    /**
     * Single-list adapter that shows the value field of each object, using the onewheel layout and
     * its text view.
     */
    public static class OneWheelAdapter extends AbstractWheelTextAdapter {
		private List<String> dataItems = new ArrayList<String>();
		public OneWheelAdapter(Context context,final JSONArray params) throws JSONException {
			super(context, R.layout.onewheel, R.id.oneWheelText);
			
			for(int i=0;i < params.length(); i++) {
				// Every entry must have a value field; a missing one throws from the constructor.
				String value=params.getJSONObject(i).getString("value");
				dataItems.add(value);
			}
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);

		}

		@Override
		public int getItemsCount() {
			return dataItems.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return dataItems.get(index);
		}	
	}
}
