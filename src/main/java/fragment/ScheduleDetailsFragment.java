/*
 * Shows one calendar event read from the "data" intent extra: its title and its start and end. If
 * the event is all-day, only the date and weekday are shown; otherwise date and time to the minute
 * are shown. The back view closes the screen.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import bingo.touch.link.schedule.EventEntity;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.DateUtil;

import java.util.Date;

public class ScheduleDetailsFragment extends CMBaseFragment {
    private EventEntity mEventEntity;
    private TextView mSubjectView;
    private TextView mStartView;
    private TextView mEndView;
    private TextView mCloseView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no "data" extra the screen closes, but inflation still goes on, so initViews
        // skips filling in the event.
        mEventEntity = (EventEntity)getIntent().getSerializableExtra("data");
        if(mEventEntity == null){
            finish();
        }
        return inflater.inflate(R.layout.schedule_details_fragment_layout,null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Set to null in onCreateView2 when the extra is missing; the screen is already finishing,
        // so the views stay empty.
        if(mEventEntity == null){
            return;
        }
        mSubjectView = (TextView)findViewById(R.id.tv_subject_schedule_details);
        mStartView = (TextView)findViewById(R.id.tv_start_time_schedule_details);
        mEndView = (TextView)findViewById(R.id.tv_end_time_schedule_details);

        mSubjectView.setText(mEventEntity.getTitle());

        // All-day events show the date followed by the weekday name, with no clock time. The start
        // and end values are passed as epoch milliseconds to Date.
        if(mEventEntity.isAllDay()){
            Date start_date = new Date(mEventEntity.getDtstart());
            String date_str = DateUtil.dateToStr(start_date);
            String week_str = DateUtil.getWeekDay(start_date);
            mStartView.setText(date_str+week_str);

            Date end_date = new Date(mEventEntity.getDtend());
            date_str = DateUtil.dateToStr(end_date);
            week_str = DateUtil.getWeekDay(end_date);
            mEndView.setText(date_str+week_str);
        }else {
            // Timed events show year, month, day, hour and minute for both ends, with no weekday.
            mStartView.setText(DateUtil.dateToYearMonthDayHourMinuteStr(new Date(mEventEntity.getDtstart())));
            mEndView.setText(DateUtil.dateToYearMonthDayHourMinuteStr(new Date(mEventEntity.getDtend())));
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
