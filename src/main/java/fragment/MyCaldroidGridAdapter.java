package fragment;

import android.content.Context;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

/**
 * The day cells of the schedule calendar (ScheduleCaldroidFragment): Caldroid's cells, with the
 * fragment's Caldroid data (selected day, week row) and extra data.
 */
public class MyCaldroidGridAdapter extends CaldroidGridAdapter {

    public MyCaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }
}
