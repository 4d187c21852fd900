/*
 * Loads attendance check-in records from a server for the attendance list and turns each JSON
 * entry into a DAttendanceModel with its nested device. setting must be called first, because
 * dataKey names the response field that holds the result. The first load and every later load both
 * go through loadMoreData, which skips records already present in signinList.
 */
package com.quaviro.sled.attendence.view;

import com.quaviro.sled.business.AttendanceBusiness;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.model.DAttendanceModel;
import com.quaviro.sled.model.DDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAttendanceListFragment extends AttendanceListFragment {
    protected String url;
    /**
     * Name of the field in the attendanceList response whose string value is parsed as the result
     * object with its s, r and m fields.
     */
    protected String dataKey;

    public void setting(String url, String dataKey){
        this.url = url;
        this.dataKey = dataKey;
    }

    /**
     * Fills a request object with a page size of 25 and, once a check-in time is known, the time
     * of the last query.
     */
    protected void initParams(JSONObject param) throws JSONException {
        param.put("top", 25);
        if(lastCheckinTime != null)
            param.put("lastQueryTime", lastCheckinTime);
    }

    @Override
    protected List<DAttendanceModel> loadMoreData() throws Exception {
        JSONObject param = new JSONObject();
        initParams(param);
        AttendanceBusiness attendanceBusiness = new AttendanceBusiness();
        JSONObject d = attendanceBusiness.attendanceList(25, 1, lastCheckinTime);
        JSONObject listCheckins = new JSONObject(d.getString(dataKey));
        // An s of 1 marks success, and r then holds the records as a JSON array string; any other
        // value throws with the server message m.
        if(listCheckins.getInt("s") == 1){
            JSONArray r = new JSONArray(listCheckins.getString("r"));
            List<DAttendanceModel> data = new ArrayList<DAttendanceModel>();
            for(int i = 0, count = r.length(); i < count; i++) {
                JSONObject signinJsonObject = r.getJSONObject(i);
                boolean isExists = false;
                // Linear scan by checkinInfoId, so a returned record whose id is already listed is
                // dropped; with n listed and m returned this takes up to n*m comparisons.
                for(DAttendanceModel attendanceModel : signinList){
                    if(attendanceModel.getCheckinInfoId().equals(signinJsonObject.getString("checkinInfoId"))){
                        isExists = true;
                        break;
                    }
                }
                if(!isExists) {
                    DAttendanceModel attendanceModel = new DAttendanceModel();
                    ModelHelper.fill(attendanceModel, signinJsonObject);
                    DDeviceModel deviceModel = new DDeviceModel();
                    // The device comes from the nested device object of each entry, which
                    // getJSONObject requires to be present.
                    ModelHelper.fill(deviceModel, signinJsonObject.getJSONObject("device"));
                    attendanceModel.setDevice(deviceModel);
                    data.add(attendanceModel);
                }
            }

            return data;
        }else
            throw new Exception(listCheckins.getString("m"));
    }

    @Override
    protected List<DAttendanceModel> loadFirstData() throws Exception {
        return loadMoreData();
    }
}
