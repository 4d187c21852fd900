package com.quaviro.sled.action;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.BooleanResultRespData;
import com.quaviro.sled.bean.IDTableItemRespData;
import com.quaviro.sled.bean.IDTableResultRespData;
import com.quaviro.sled.bean.ScheduleItemBean;
import com.quaviro.sled.bean.ScheduleRespDataWrapper;
import com.quaviro.sled.bean.TimesLinkDataWrapper;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.utils.RetrofitUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The calls of the schedule service (IScheduleService, under the schedule service of
 * HOME_SERVER_URL): the user's Exchange appointments, and the table that maps each appointment to
 * the event this device wrote for it into the system calendar. The calls block, so they must run
 * off the main thread; a failed call gives null, an empty map or false.
 */
public class ScheduleServiceAction {
    private static final String TAG = "ScheduleServiceAction";

    /** Appointments are fetched from this many days back to this many days ahead. */
    private static final int DAYS_BEFORE = 30;
    private static final int DAYS_AFTER = 90;

    private IScheduleService service;

    public ScheduleServiceAction() {
        String host = PathUtil.combine(ATCompileUtil.HOME_SERVER_URL, "LinkSchedule/");
        service = RetrofitUtil.getRetrofit(host, IScheduleService.class);
    }

    public List<ScheduleItemBean> getExchangeScheduleFromServer(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -DAYS_BEFORE);
        String startDate = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, DAYS_BEFORE + DAYS_AFTER);
        String endDate = format.format(calendar.getTime());

        long start = System.currentTimeMillis();
        Log.i(TAG, "#getExchangeScheduleFromServer 获取日程，开始");
        ScheduleRespDataWrapper dataWrapper = RetrofitUtil.syncCall(service.getSchedule(getAuthorization(context), startDate, endDate));
        Log.i(TAG, "#getExchangeScheduleFromServer 获取日程，结束，用时：" + (System.currentTimeMillis() - start));
        if (dataWrapper == null || !dataWrapper.isSuccess()) {
            return null;
        }
        return dataWrapper.getData() == null ? new ArrayList<ScheduleItemBean>() : dataWrapper.getData();
    }

    public Map<String, Long> getScheduleIDTableFromServer(Context context) {
        Map<String, Long> result = new HashMap<>();
        String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(context);
        TimesLinkDataWrapper<IDTableResultRespData> dataWrapper = RetrofitUtil.syncCall(service.getEventIDs(getAuthorization(context), deviceId));
        Log.i(TAG, "#getScheduleIDTableFromServer dataWrapper = " + (dataWrapper == null ? null : new Gson().toJson(dataWrapper)));
        if (dataWrapper == null || !dataWrapper.isSuccess() || dataWrapper.getData() == null
                || dataWrapper.getData().getEventIDs() == null) {
            return result;
        }
        for (IDTableItemRespData item : dataWrapper.getData().getEventIDs()) {
            try {
                result.put(item.getExchangeEventId(), Long.valueOf(item.getLocalEventId()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "#getScheduleIDTableFromServer bad local event id " + item.getLocalEventId());
            }
        }
        return result;
    }

    public boolean saveScheduleIDTableToServer(Context context, Map<String, Long> eventIdsTable) {
        List<IDTableItemRespData> items = new ArrayList<>();
        for (Map.Entry<String, Long> entry : eventIdsTable.entrySet()) {
            IDTableItemRespData item = new IDTableItemRespData();
            item.setExchangeEventId(entry.getKey());
            item.setLocalEventId(String.valueOf(entry.getValue()));
            items.add(item);
        }
        String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(context);
        TimesLinkDataWrapper<BooleanResultRespData> dataWrapper = RetrofitUtil.syncCall(
                service.setEventIDs(getAuthorization(context), deviceId, Build.MODEL, new Gson().toJson(items)));
        Log.i(TAG, "#saveScheduleIDTableToServer dataWrapper = " + (dataWrapper == null ? null : new Gson().toJson(dataWrapper)));
        return dataWrapper != null && dataWrapper.isSuccess();
    }

    /**
     * Returns null when no access token is stored; the request then goes without one.
     */
    private String getAuthorization(Context context) {
        SharedPrefManager.LinkToken token = SharedPrefManager.getInstance(context).getAccessToken();
        return token == null ? null : "Bearer " + token.token;
    }
}
