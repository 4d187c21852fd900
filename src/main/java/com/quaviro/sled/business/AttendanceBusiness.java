/*
 * Wraps three attendance endpoints: fetching the attendance task, submitting a check-in with
 * location, text, images and device identity, and listing records. Each method builds its request
 * body with org.json and posts it through HttpRequestClient.doRequest. It then either maps the
 * reply with Gson onto AttendanceDataWrapper or returns the raw JSON. The methods share no mutable
 * state, only the static endpoint URLs and thumbnail bounds. Every method turns any exception into
 * a null return, so null is the failure signal for callers.
 */
package com.quaviro.sled.business;

import android.content.Context;
import android.util.TypedValue;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.AtteandanceTaskBean;
import com.quaviro.sled.bean.AttendanceDataWrapper;
import com.quaviro.sled.bean.SubmitAttendanceBean;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceBusiness {
    private static final String TAG = "AttendanceBusiness";

    /**
     * Thumbnail bounds of 70 by 100 dip, converted to pixels through the application instance when
     * the class is first loaded, so CMBaseApplication.Instance must already be set by then; the
     * int cast drops any fraction, e.g. 157.5 becomes 157.
     */
    public static final int SIGNIN_IMAGE_MAX_IMAGE_WIDTH = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 70);
    public static final int SIGNIN_IMAGE_MAX_IMAGE_HEIGHT = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 100);

    /**
     * All three endpoints are relative paths appended to ATCompileUtil.BINGO_APP_URL.
     */
    private static final String TASK_URL = ATCompileUtil.BINGO_APP_URL + "attend/app/task";

    private static final String SEND_ATTENDANCE_URL = ATCompileUtil.BINGO_APP_URL + "attend/app/send";

    private static final String ATTENDANCE_LIST_URL = ATCompileUtil.BINGO_APP_URL + "attend/app/records";

    public AttendanceDataWrapper<AtteandanceTaskBean> loadAttendanceTask() {
        AttendanceDataWrapper<AtteandanceTaskBean> resultObj;
        try {

            // The task request sends no body parameters, and the whole reply is mapped below.
            JSONObject result = HttpRequestClient.doRequest(TASK_URL, HttpRequest.HttpType.POST, null, null);

            // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
            // needs to fill the wrapper with AtteandanceTaskBean contents instead of untyped maps.
            Type type = new TypeToken<AttendanceDataWrapper<AtteandanceTaskBean>>() {
            }.getType();

            resultObj = new Gson().fromJson(result.toString(), type);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return resultObj;
    }

    public AttendanceDataWrapper<SubmitAttendanceBean> submitAttendance(Context context,
                                                                        List<DiskFileModel> imageList,
                                                                        double latitude,
                                                                        double longitude,
                                                                        String address,
                                                                        String description) {
        AttendanceDataWrapper<SubmitAttendanceBean> resultObj;
        JSONArray images = new JSONArray();
        JSONObject params = new JSONObject();
        JSONObject deviceParams = new JSONObject();
        JSONObject paramsWrapper = new JSONObject();
        try {
            // For each file, two URLs are made from its hash: one for the full file and one for a
            // thumbnail bounded by SIGNIN_IMAGE_MAX_IMAGE_HEIGHT and SIGNIN_IMAGE_MAX_IMAGE_WIDTH,
            // passed in that order.
            for (DiskFileModel file : imageList) {
                String diskUrl = FileStorageClient.getInstance().makeGetFileUrl(file.getHash());
                String thumb = FileStorageClient.getInstance()
                        .makeGetFileUrl(file.getHash(),
                                SIGNIN_IMAGE_MAX_IMAGE_HEIGHT,
                                SIGNIN_IMAGE_MAX_IMAGE_WIDTH);
                JSONObject fileJson = new JSONObject();
                fileJson.put("name", file.getName());
                fileJson.put("size", file.getSize());
                fileJson.put("diskId", file.getHash());
                fileJson.put("url", diskUrl);
                fileJson.put("thumb", thumb);
                images.put(fileJson);
            }
            //checkin
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("address", address);
            params.put("description", description);
            // The images array, and below the checkin and device objects, are sent as JSON text
            // inside the outer object rather than as nested objects.
            params.put("images", images.toString());
            params.put("publishToBlog", 0);

            //device
            deviceParams.put("device_id", DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance));
            deviceParams.put("device_model", DeviceUniqueIdFactory.getPhoneModel());

            paramsWrapper.put("checkin", params.toString());
            paramsWrapper.put("device", deviceParams.toString());

            JSONObject result = HttpRequestClient.doRequest(SEND_ATTENDANCE_URL, HttpRequest.HttpType.POST, paramsWrapper, null);

            Type type = new TypeToken<AttendanceDataWrapper<SubmitAttendanceBean>>() {
            }.getType();

            resultObj = new Gson().fromJson(result.toString(), type);

        } catch (Exception e) {
            // Only the exception message is printed here; any failure in building the body, the
            // request or the mapping yields null.
            System.out.println(e.getMessage());
            return null;
        }
        return resultObj;
    }

    /**
     * Returns the raw response without mapping it, leaving parsing to the caller; top, action and
     * lastQueryTime are passed through unchanged.
     */
    public JSONObject attendanceList(int top, int action, Long lastQueryTime) {
        JSONObject param = new JSONObject();
        try {
            param.put("top", top);
            param.put("action", action);
            // A null lastQueryTime leaves the key out of the body, since JSONObject.put with a
            // null value removes the name.
            param.put("lastQueryTime", lastQueryTime);

            JSONObject resultObj = HttpRequestClient.doRequest(ATTENDANCE_LIST_URL, HttpRequest.HttpType.POST, param, null);

            return resultObj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


}
