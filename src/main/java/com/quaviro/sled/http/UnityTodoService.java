package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.unitytodo.SourceSystem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class UnityTodoService {
    public static UnityTodoService.IUnityTodoService Instance;

    static {
        init();
    }

    /**
     * Rebuilds Instance; the static block calls it once on class load, and it can be called again
     * later.
     */
    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UNITY_TODO_URL, UnityTodoService.IUnityTodoService.class);
    }

    public static Observable<DataResult2> quickDeal(String todoTaskId){
        String endResult = "approve";
        String endComment = "none";
        return quickDeal(new String[]{todoTaskId}, endResult, endComment);
    }

    public static Observable<DataResult2> quickDeal(String[] todoTaskIds, String endResult, String endComment){
        JsonObject jsonObject = new JsonObject();
        JsonArray todoTaskIdsJA = new JsonArray();
        for(String tmp : todoTaskIds){
            todoTaskIdsJA.add(tmp);
        }
        jsonObject.add("todoTaskIds", todoTaskIdsJA);
        jsonObject.addProperty("endResult", endResult);
        jsonObject.addProperty("endComment", endComment);
        return Instance.quickDeal(jsonObject);
    }

    /**
     * Reduces the detail response to its status value; a null response, or one without data, maps
     * to 0 rather than to an error.
     */
    public static Observable<Integer> getStatus(String id) {
        return Instance.getTodoDetail(id).map(new Function<DataResult2<UnityTodoModel>, Integer>() {
            @Override
            public Integer apply(@io.reactivex.annotations.NonNull DataResult2<UnityTodoModel> dataResult2) throws Exception {
                if (dataResult2 != null && dataResult2.getData() != null)
                    return dataResult2.getData().getStatus();
                return 0;
            }
        });
    }

    public static Observable<DataResult2<List<UnityTodoModel>>> getDoneList(String cursor, int limit, String startTime
            , String endTime, String todoId, String source){
        Map<String, String> map = new HashMap<>();
        map.put("total", String.valueOf(true));
        map.put("limit", String.valueOf(limit));
        if(!TextUtils.isEmpty(cursor))
            map.put("cursor", cursor);
        if(!TextUtils.isEmpty(startTime))
            map.put("startTime", startTime);
        if(!TextUtils.isEmpty(endTime))
            map.put("endTime", endTime);
        if(!TextUtils.isEmpty(todoId))
            map.put("title", todoId);
        if(!TextUtils.isEmpty(source))
            map.put("source", source);
        return Instance.getDoneList(map);
    }

    public static Observable<DataResult2<List<UnityTodoModel>>> getTodoList(String cursor, int limit, String startTime
            , String endTime, String todoId, String source){
        Map<String, String> map = new HashMap<>();
        map.put("total", String.valueOf(true));
        map.put("limit", String.valueOf(limit));
        if(!TextUtils.isEmpty(cursor))
            map.put("cursor", cursor);
        if(!TextUtils.isEmpty(startTime))
            map.put("startTime", startTime);
        if(!TextUtils.isEmpty(endTime))
            map.put("endTime", endTime);
        if(!TextUtils.isEmpty(todoId))
            map.put("title", todoId);
        if(!TextUtils.isEmpty(source))
            map.put("source", source);
        return Instance.getTodoList(map);
    }

    /**
     * Uses the same parameters and filtering as getDoneList and sends them to the to-reads
     * endpoint.
     */
    public static Observable<DataResult2<List<UnityTodoModel>>> getReadsList(String cursor,int limit, String startTime
            , String endTime, String todoId, String source){
        Map<String, String> map = new HashMap<>();
        map.put("total", String.valueOf(true));
        map.put("limit", String.valueOf(limit));
        if(!TextUtils.isEmpty(cursor))
            map.put("cursor", cursor);
        if(!TextUtils.isEmpty(startTime))
            map.put("startTime", startTime);
        if(!TextUtils.isEmpty(endTime))
            map.put("endTime", endTime);
        if(!TextUtils.isEmpty(todoId))
            map.put("title", todoId);
        if(!TextUtils.isEmpty(source))
            map.put("source", source);
        return Instance.getReadsList(map);
    }

    /**
     * Filters the same way as getDoneList. The map is typed Object because the interface method
     * takes Map<String, Object>, and every value put in it is still a String.
     */
    public static Observable<DataResult2<List<UnityTodoModel>>> getGlinkTodeals(String cursor,int limit, String startTime
            , String endTime, String todoId, String source){
        Map<String, Object> map = new HashMap<>();
        map.put("total", String.valueOf(true));
        map.put("limit", String.valueOf(limit));
        if(!TextUtils.isEmpty(cursor))
            map.put("cursor", cursor);
        if(!TextUtils.isEmpty(startTime))
            map.put("startTime", startTime);
        if(!TextUtils.isEmpty(endTime))
            map.put("endTime", endTime);
        if(!TextUtils.isEmpty(todoId))
            map.put("title", todoId);
        if(!TextUtils.isEmpty(source))
            map.put("source", source);
        return Instance.getGlinkTodeals(map);
    }

    /**
     * Marks one task as done through a PUT; endLocation is always sent as the number 1.
     */
    public static Observable<DataResult2> doneTodoNotify(String todoTaskId) {
        JsonObject params = new JsonObject();
        params.addProperty("todoTaskId", todoTaskId);
        params.addProperty("endLocation", 1);
        return Instance.doneUpdate(params);

    }

    /**
     * getTodoDetail backs getStatus; getSources has no wrapper here and is called through
     * Instance.
     */
    public interface IUnityTodoService {
        @GET("api/todo/info/{todoTaskId}")
        Observable<DataResult2<UnityTodoModel>> getTodoDetail(@Path("todoTaskId") String todoTaskId);

        @POST("api/todo/quick_deal")
        Observable<DataResult2> quickDeal(@Body JsonObject jsonObject);

        @GET("v1/sources")
        @Headers("Content-Type:application/json;charset=UTF-8")
        Observable<DataResult2<List<SourceSystem>>> getSources();

        @GET("api/todo/done_list")
        Observable<DataResult2<List<UnityTodoModel>>> getDoneList(@QueryMap Map<String, String> optionMap);

        @GET("v1/api/todos")
        Observable<DataResult2<List<UnityTodoModel>>> getTodoList(@QueryMap Map<String, String> optionMap);

        @GET("v1/api/toreads")
        Observable<DataResult2<List<UnityTodoModel>>> getReadsList(@QueryMap Map<String, String> optionMap);

        @GET("v1/api/todeals")
        Observable<DataResult2<List<UnityTodoModel>>> getGlinkTodeals(@QueryMap Map<String, Object> optionMap);

        @PUT("api/done/update")
        @Headers("Content-Type:application/json;charset=UTF-8")
        Observable<DataResult2> doneUpdate(@Body JsonObject jsonObject);
    }
}
