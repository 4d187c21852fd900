package module;

import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.RetrofitRequestClient2;

import io.reactivex.Observable;

import retrofit2.http.GET;

/** A Retrofit client of the schedule service, built against HOME_SERVER_URL. */
public class ScheduleService {
    public static IScheduleService Instance = RetrofitRequestClient2.getInstance().createService(ATCompileUtil.HOME_SERVER_URL, IScheduleService.class);

    public interface IScheduleService {
        /** {"success": true, "data": minutes between refreshes of the schedule list} */
        @GET("LinkSchedule/api/Schedule/refreshTime")
        Observable<JsonObject> getScheduleRefreshTime();
    }
}
