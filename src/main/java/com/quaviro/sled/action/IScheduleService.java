package com.quaviro.sled.action;

import androidx.annotation.Keep;

import com.quaviro.sled.bean.BooleanResultRespData;
import com.quaviro.sled.bean.IDTableResultRespData;
import com.quaviro.sled.bean.ScheduleRespDataWrapper;
import com.quaviro.sled.bean.TimesLinkDataWrapper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 日程服务
 * Schedule Service
 */

@Keep
public interface IScheduleService {


    /**
     * 获取同步时间日程数据
     * get exchange schedule data
     */
    @FormUrlEncoded
    @POST("api/EWS/GetAppointments")
    Call<ScheduleRespDataWrapper> getSchedule(@Header("Authorization") String token, @Field("startDate") String startDate, @Field("endDate") String endDate);


    /**
     * 设置事件Ids
     */
    @FormUrlEncoded
    @POST("api/eventIdTable/set")
    Call<TimesLinkDataWrapper<BooleanResultRespData>> setEventIDs(@Header("Authorization") String token, @Field("deviceId") String deviceId, @Field("deviceName") String deviceName, @Field("eventIDs") String eventIDs);


    /**
     * 获取事件Ids
     */
    @FormUrlEncoded
    @POST("api/eventIdTable/get")
    Call<TimesLinkDataWrapper<IDTableResultRespData>> getEventIDs(@Header("Authorization") String token, @Field("deviceId") String deviceId);


    /**
     * 更新日程状态
     */
    @FormUrlEncoded
    @POST("api/EWS/callback")
    Call<TimesLinkDataWrapper<BooleanResultRespData>> updateCalendarStatus(@Header("Authorization") String token, @Field("CallbackParam") String callbackParamStr);

}
