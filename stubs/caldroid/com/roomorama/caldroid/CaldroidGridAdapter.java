// Stand-in for Caldroid's CaldroidGridAdapter (the served AAR is built on the old support library):
// the days of one month, or of weekLength weeks from weekStart, as cells that show the day number.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CaldroidGridAdapter extends BaseAdapter {
    protected Context context;
    protected int month;
    protected int year;
    protected Map<String, Object> caldroidData;
    protected Map<String, Object> extraData;
    protected List<Date> datetimeList = new ArrayList<>();
    protected List<Date> selectedDates;

    /** month is 1-based. */
    @SuppressWarnings("unchecked")
    public CaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        selectedDates = (List<Date>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
        Integer weeks = (Integer) caldroidData.get(CaldroidFragment.WEEK_LENGTH);
        Calendar c = Calendar.getInstance();
        int count;
        if (weeks != null && weeks > 0) {
            c.setTime((Date) caldroidData.get(CaldroidFragment.WEEK_START));
            count = weeks * 7;
        } else {
            c.clear();
            c.set(year, month - 1, 1);
            int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = lead + c.getActualMaximum(Calendar.DAY_OF_MONTH);
            count = Boolean.FALSE.equals(caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR)) ? (days + 6) / 7 * 7 : 42;
            c.add(Calendar.DATE, -lead);
        }
        for (int i = 0; i < count; i++) {
            datetimeList.add(c.getTime());
            c.add(Calendar.DATE, 1);
        }
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Date getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Calendar c = Calendar.getInstance();
        c.setTime(getItem(position));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 24, 0, 24);
        cell.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        boolean selected = selectedDates != null && selectedDates.contains(getItem(position));
        boolean inMonth = c.get(Calendar.MONTH) == month - 1;
        cell.setBackgroundColor(selected ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
        cell.setTextColor(selected ? Color.WHITE : inMonth ? Color.BLACK : Color.GRAY);
        cell.setTypeface(null, CaldroidFragment.dayOf(new Date()).equals(getItem(position)) ? Typeface.BOLD : Typeface.NORMAL);
        return cell;
    }
}
