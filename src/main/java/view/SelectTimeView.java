/*
 * Shows an AlertDialog with wheel pickers for either a date or a time of day and passes the pick
 * to a OneSelectView.OnSelectCallback as a JSONObject. A caller sets the year range, defaults,
 * formats, title and type through chained setters, then calls showDate, which chooses the dialog
 * by mTimeType. The date dialog keeps the year as an offset from mMinYear, the month as a 0-based
 * index and the day as 1-based. updateDays rebuilds the day wheel whenever the year or month
 * changes. Confirming copies the pick back into the defaults, so showing the same instance again
 * starts at the last choice.
 */
package view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingo.touch.newcore.plugins.wheel.ArrayWheelAdapter;
import bingo.touch.newcore.plugins.wheel.NumericWheelAdapter;
import bingo.touch.newcore.plugins.wheel.OnWheelChangedListener;
import bingo.touch.newcore.plugins.wheel.WheelView;

import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.OneSelectView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTimeView {
    private Context mContext;
    private OneSelectView.OnSelectCallback mSelectCallback;
    /**
     * Inclusive bounds of the year wheel; both start at 0, so a date dialog needs them set first.
     */
    private int mMinYear;
    private int mMaxYear;
    /**
     * Compared ignoring case in the OK handlers; only yyyy-mm-dd and yyyy:mm:dd for dates, and
     * hh:mm and hh-mm for times, produce a "full" string.
     */
    private String mDateFormat = "yyyy-MM-dd";
    private String mTimeFormat = "HH:mm";
    /**
     * Month labels "1" to "12", filled by showDateSelect; the month wheel's index 0..11 selects
     * into this array.
     */
    private String[] mMonths = new String[12];
    /**
     * Year default; 0 means unset and is replaced by the current year.
     */
    private int mDefaultYear;
    private int mSelectedYear;
    /**
     * 0-based month, so 0 is January; -1 means unset.
     */
    private int mDefaultMonth = -1;
    private int mSelectedMonth;
    /**
     * 1-based day of the month; 0 means unset and is replaced by today.
     */
    private int mDefaultDay;
    private int mSelectedDay;
    private int mDefaultHour = -1;
    private int mSelectedHour;
    private int mDefaultMin = -1;
    private int mSelectedMin;
    private String mTitle;
    /**
     * Decides which dialog showDate opens; the date dialog is the default.
     */
    private String mTimeType = TIME_TYPE_YMD;
    public static final String TIME_TYPE_YMD = "TIME_TYPE_YMD";
    public static final String TIME_TYPE_HM = "TIME_TYPE_HM";
    public static final String TIME_TYPE_YMDHM = "TIME_TYPE_YMDHM";
    public SelectTimeView(Context context){
        this.mContext = context;
    }

    /**
     * Only TIME_TYPE_YMD and TIME_TYPE_HM open a dialog; any other value, TIME_TYPE_YMDHM
     * included, shows nothing.
     */
    public void showDate(){
        if(TIME_TYPE_YMD.equals(mTimeType)){
            showDateSelect();
        } else if (TIME_TYPE_HM.equals(mTimeType)){
            showTimeSelect();
        }
    }

    //选择时分
    private void showTimeSelect(){
        Calendar calendar = Calendar.getInstance();
        // A negative value means "unset" and falls back to the current time.
        if(mDefaultHour < 0)
            mDefaultHour = calendar.get(Calendar.HOUR_OF_DAY);
        if(mDefaultMin < 0)
            mDefaultMin = calendar.get(Calendar.MINUTE);

        final WheelView hours = new WheelView(mContext);
        // The hour adapter starts at 0, so a wheel index equals its hour.
        hours.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
        hours.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSelectedHour = newValue;
            }
        });

        final WheelView mins = new WheelView(mContext);
        // Minutes are displayed zero-padded, as "full" below gives them; 9:05 comes out as "09:05".
        mins.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
        // The minute wheel is cyclic, so scrolling past 59 continues at 0.
        mins.setCyclic(true);
        mins.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSelectedMin = newValue;
            }
        });

        // Each time wheel is 100 dp wide, converted to pixels.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                (int)UnitConverter.applyDimension(mContext, TypedValue.COMPLEX_UNIT_DIP, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hours.setLayoutParams(p);

        p = new ViewGroup.LayoutParams(
                (int)UnitConverter.applyDimension(mContext, TypedValue.COMPLEX_UNIT_DIP, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mins.setLayoutParams(p);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hours);
        layout.addView(mins);
        // Both adapters begin at 0, so the stored or current hour and minute serve directly as
        // item indexes.
        hours.setCurrentItem(mDefaultHour);
        mins.setCurrentItem(mDefaultMin);

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setView(layout);
        build.setTitle(TextUtils.isEmpty(mTitle)?UITools.getLocaleTextResource(R.string.date_select):mTitle);
        build.setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Result holds the hour and minute as ints, plus "full" only for a known format:
                // 14 and 30 give "14:30" with the default HH:mm and "14-30" with HH-mm.
                JSONObject object = new JSONObject();
                try {
                    object.put("hour", mSelectedHour);
                    object.put("minute", mSelectedMin);
                    if(mTimeFormat.equalsIgnoreCase("hh:mm")){
                        object.put("full", String.format("%02d:%02d", mSelectedHour, mSelectedMin));
                    }else if(mTimeFormat.equalsIgnoreCase("hh-mm")){
                        object.put("full", String.format("%02d-%02d", mSelectedHour, mSelectedMin));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saves the pick as the new defaults, so the next showDate opens on it.
                mDefaultHour = mSelectedHour;
                mDefaultMin = mSelectedMin;

                if(mSelectCallback != null)
                    mSelectCallback.success(object);
            }
        });

        // Cancel only closes the dialog: no callback fires and the defaults stay as they were.
        build.setNegativeButton(UITools.getLocaleTextResource(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        build.show();
    }

    //选择年月日
    private void showDateSelect(){
        // Rebuilt each time the dialog opens, giving labels "1".."12" for wheel indexes 0..11.
        for (int i = 0; i< mMonths.length; i++){
            mMonths[i] = String.valueOf(i+1);
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        if(mDefaultYear == 0)
            mDefaultYear = calendar.get(Calendar.YEAR);
        // A negative month means unset and is replaced with the current month.
        if(mDefaultMonth < 0)
            mDefaultMonth = calendar.get(Calendar.MONTH);
        if(mDefaultDay == 0)
            mDefaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The year is kept as a wheel index: mMinYear 2000 and a default of 2024 give index 24,
        // which is added back to mMinYear on OK.
        mSelectedYear = mDefaultYear - mMinYear;
        mSelectedMonth = mDefaultMonth;
        mSelectedDay = mDefaultDay;

        final WheelView month = new WheelView(mContext);
        final WheelView year = new WheelView(mContext);
        final WheelView day = new WheelView(mContext);

        // These widths are raw pixels, not dp: 240 for the year wheel, 120 each for month and day.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT);
        year.setLayoutParams(p);
        p = new ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        month.setLayoutParams(p);
        p = new ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        day.setLayoutParams(p);

        // The month adapter highlights the default month's index.
        month.setViewAdapter(new DateArrayAdapter(mContext, mMonths, mDefaultMonth));
        month.setCurrentItem(mDefaultMonth);
        // A change of month or year rebuilds the day wheel so its length fits the newly shown
        // month.
        month.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
                mSelectedMonth = newValue;
            }
        });

        // The year adapter lists mMinYear..mMaxYear and highlights the default year's index.
        year.setViewAdapter(new DateNumericAdapter(mContext, mMinYear, mMaxYear, mDefaultYear - mMinYear));
        year.setCurrentItem(mDefaultYear - mMinYear);
        year.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
                mSelectedYear = newValue;
            }
        });

        // First build of the day wheel for the default year and month, done before the default day
        // is selected.
        updateDays(year, month, day);
        // Day items are 0-based, so day 15 is item 14; the listener below adds 1 back.
        day.setCurrentItem(mDefaultDay - 1);
        day.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSelectedDay = newValue + 1;
            }
        });

        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER);
        layout.addView(year);
        layout.addView(month);
        layout.addView(day);

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setView(layout);
        build.setTitle(TextUtils.isEmpty(mTitle)?UITools.getLocaleTextResource(R.string.date_select):mTitle);
        build.setPositiveButton(UITools.getLocaleTextResource(R.string.ok),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Result holds the year, the month as its label string, the day, and "full" for a
                // known format: offset 24 from 2000, month index 2 and day 7 give "2024-03-07"
                // with yyyy-MM-dd.
                JSONObject object = new JSONObject();
                try {
                    object.put("year", mMinYear + mSelectedYear);
                    object.put("month", mMonths[mSelectedMonth]);
                    object.put("day", mSelectedDay);

                    if(mDateFormat.equalsIgnoreCase("yyyy-mm-dd")){
                        object.put("full", String.format("%d-%02d-%02d", mMinYear + mSelectedYear, mSelectedMonth + 1, mSelectedDay));
                    }else if(mDateFormat.equalsIgnoreCase("yyyy:mm:dd")){
                        object.put("full", String.format("%d:%02d:%02d", mMinYear + mSelectedYear, mSelectedMonth + 1, mSelectedDay));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stores the pick as the new defaults; the month stays 0-based and the day
                // 1-based.
                mDefaultDay = mSelectedDay;
                mDefaultMonth = mSelectedMonth;
                // mSelectedYear is an offset from mMinYear
                mDefaultYear = mMinYear + mSelectedYear;

                if(mSelectCallback != null)
                    mSelectCallback.success(object);
            }
        });

        build.setNegativeButton(UITools.getLocaleTextResource(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        build.show();
    }

    /**
     * Sizes the day wheel to the month currently shown on the year and month wheels, and keeps the
     * selected day inside that month.
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // The day is set to 1 before the year and month, so a current day such as the 31st cannot
        // roll the calendar into the next month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // year wheel items are offsets from mMinYear
        calendar.set(Calendar.YEAR, mMinYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // For example, year 2024 with month index 1 (February) gives 29.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted index is always today's day minus one, whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, today - 1));
        // Clamps the selection: day item 30 (the 31st) in February 2024 gives min(29, 31) = 29,
        // which is item 28.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    public OneSelectView.OnSelectCallback getSelectCallback() {
        return mSelectCallback;
    }

    /**
     * Setters return this so a caller can chain them before showDate.
     */
    public SelectTimeView setSelectCallback(OneSelectView.OnSelectCallback selectCallback) {
        this.mSelectCallback = selectCallback;
        return this;
    }

    public int getMinYear() {
        return mMinYear;
    }

    public SelectTimeView setMinYear(int minYear) {
        this.mMinYear = minYear;
        return this;
    }

    public int getMaxYear() {
        return mMaxYear;
    }

    public SelectTimeView setMaxYear(int maxYear) {
        this.mMaxYear = maxYear;
        return this;
    }

    public String getDateFormat() {
        return mDateFormat;
    }

    public SelectTimeView setDateFormat(String dateFormat) {
        this.mDateFormat = dateFormat;
        return this;
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public SelectTimeView setTimeFormat(String timeFormat) {
        this.mTimeFormat = timeFormat;
        return this;
    }

    public int getDefaultYear() {
        return mDefaultYear;
    }

    public SelectTimeView setDefaultYear(int defaultYear) {
        this.mDefaultYear = defaultYear;
        return this;
    }

    public int getDefaultMonth() {
        return mDefaultMonth;
    }

    public SelectTimeView setDefaultMonth(int defaultMonth) {
        this.mDefaultMonth = defaultMonth;
        return this;
    }

    public int getDefaultDay() {
        return mDefaultDay;
    }

    public SelectTimeView setDefaultDay(int defaultDay) {
        this.mDefaultDay = defaultDay;
        return this;
    }

    public int getDefaultHour() {
        return mDefaultHour;
    }

    public SelectTimeView setDefaultHour(int defaultHour) {
        this.mDefaultHour = defaultHour;
        return this;
    }

    public int getDefaultMin() {
        return mDefaultMin;
    }

    public SelectTimeView setDefaultMin(int defaultMin) {
        this.mDefaultMin = defaultMin;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public SelectTimeView setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getTimeType() {
        return mTimeType;
    }

    public SelectTimeView setTimeType(String timeType) {
        this.mTimeType = timeType;
        return this;
    }

    /**
     * Month is 0-based and day 1-based, matching how showDateSelect passes them to the wheels.
     */
    public SelectTimeView setDefaultDate(int year, int month, int day){
        this.mDefaultYear = year;
        this.mDefaultMonth = month;
        this.mDefaultDay = day;
        return this;
    }

    /**
     * Numeric wheel adapter that colours the item whose index equals currentValue; getItem records
     * the index being built so that configureTextView, when run for that item, can compare it.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Only the item matching currentValue gets the highlight colour.
            if(currentItem == currentValue)
                view.setTextColor(0xFF0000F0);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * The same index-based highlighting for string items, used for the month labels.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if(currentItem == currentValue)
                view.setTextColor(0xFF0000F0);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
