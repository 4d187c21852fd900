// Stand-in for Caldroid's CaldroidFragment on androidx (the served AAR extends the old support DialogFragment):
// a month grid (or weekLength weeks) with arrows to move and a listener for taps and month changes.
// Arguments: "month" (1-based), "year", "sixWeeksInCalendar".
package com.roomorama.caldroid;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CaldroidFragment extends DialogFragment {
    static final String SELECTED_DATES = "selectedDates";
    static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    static final String WEEK_LENGTH = "weekLength";
    static final String WEEK_START = "weekStart";

    protected Map<String, Object> extraData = new HashMap<>();
    protected int month = -1;
    protected int year = -1;
    private int weekLength;
    private Date weekStart;
    private final ArrayList<Date> selectedDates = new ArrayList<>();
    private CaldroidListener caldroidListener;
    private GridView gridView;
    private TextView monthTitle;

    static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Shows this many weeks instead of the whole month; 0 shows the month. */
    public void setWeekLength(int weeks) {
        weekLength = weeks;
    }

    public void setSelectedDates(Date fromDate, Date toDate) {
        selectedDates.clear();
        Calendar c = Calendar.getInstance();
        c.setTime(dayOf(fromDate));
        Date last = dayOf(toDate);
        while (!c.getTime().after(last)) {
            selectedDates.add(c.getTime());
            c.add(Calendar.DATE, 1);
        }
    }

    public ArrayList<Date> getSelectedDates() {
        return selectedDates;
    }

    public void setCaldroidListener(CaldroidListener listener) {
        caldroidListener = listener;
    }

    public Map<String, Object> getCaldroidData() {
        Map<String, Object> data = new HashMap<>();
        data.put(SELECTED_DATES, selectedDates);
        data.put(WEEK_LENGTH, weekLength);
        data.put(WEEK_START, weekStart);
        if (getArguments() != null && getArguments().containsKey(SIX_WEEKS_IN_CALENDAR)) {
            data.put(SIX_WEEKS_IN_CALENDAR, getArguments().getBoolean(SIX_WEEKS_IN_CALENDAR));
        }
        return data;
    }

    /** month is 1-based. */
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    public void refreshView() {
        if (gridView == null) return;
        if (weekLength > 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(weekStart);
            month = c.get(Calendar.MONTH) + 1;
            year = c.get(Calendar.YEAR);
        }
        monthTitle.setText(year + "-" + month);
        gridView.setAdapter(getNewDatesGridAdapter(month, year));
    }

    private void move(int step) {
        int oldMonth = month, oldYear = year;
        if (weekLength > 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(weekStart);
            c.add(Calendar.DATE, 7 * weekLength * step);
            weekStart = c.getTime();
        } else {
            month += step;
            if (month < 1) { month = 12; year--; }
            if (month > 12) { month = 1; year++; }
        }
        refreshView();
        if ((month != oldMonth || year != oldYear) && caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt("month", c.get(Calendar.MONTH) + 1);
            year = args.getInt("year", c.get(Calendar.YEAR));
        } else {
            month = c.get(Calendar.MONTH) + 1;
            year = c.get(Calendar.YEAR);
        }
        if (selectedDates.isEmpty()) {
            c.clear();
            c.set(year, month - 1, 1);
        } else {
            c.setTime(selectedDates.get(0));
        }
        c.add(Calendar.DATE, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        weekStart = c.getTime();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(getActivity());
        prev.setText("<");
        prev.setOnClickListener(v -> move(-1));
        Button next = new Button(getActivity());
        next.setText(">");
        next.setOnClickListener(v -> move(1));
        monthTitle = new TextView(getActivity());
        monthTitle.setGravity(Gravity.CENTER);
        header.addView(prev);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        root.addView(header);
        LinearLayout weekdays = new LinearLayout(getActivity());
        // the weekday names in the screen's language, from Sunday
        Locale locale = getResources().getConfiguration().locale;
        for (int day = 0; day < 7; day++) {
            TextView label = new TextView(getActivity());
            label.setText(DayOfWeek.SUNDAY.plus(day).getDisplayName(TextStyle.SHORT, locale));
            label.setGravity(Gravity.CENTER);
            weekdays.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekdays);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (caldroidListener != null) {
                caldroidListener.onSelectDate((Date) parent.getItemAtPosition(position), view);
            }
        });
        root.addView(gridView);
        refreshView();
        return root;
    }
}
