/*
 * Exposes calendar operations to Cordova JavaScript. execute maps the action name onto a protected
 * method of the same name taking (JSONArray, CallbackContext) and invokes it by reflection. Each
 * action method reads the first argument as a JSONObject and passes it to SchedulePluginImpl or
 * EventUtil. It then completes the JavaScript call from the callbacks those fire, possibly after a
 * permission prompt. Errors thrown while dispatching become a class-and-message string sent
 * through callbackContext.error.
 */
package bingo.touch.link.schedule;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.reflect.Reflector;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulePlugin extends CordovaPlugin {

    /**
     * Holds the context of the most recent execute call and is overwritten on each call; action
     * methods use the context passed to them as a parameter.
     */
    protected CallbackContext callbackContext;//全局回调

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        final Activity activity = this.cordova.getActivity();
        try {
            // The pattern action + "({0},{1})" with the two parameter classes selects the method.
            // For example, action "querySchedule" calls querySchedule(args, callbackContext).
            Reflector.tryGet(
                    this,
                    action + "({0},{1})",
                    new Object[]{args, callbackContext},
                    new Class[]{JSONArray.class, CallbackContext.class});
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
            // An exception inside the action is shown as a toast and reaches JavaScript as an
            // error.
            Toast.makeText(activity, e.getTargetException().getMessage(), Toast.LENGTH_SHORT).show();
            callbackContext.error(wrapException(e.getTargetException()));
        }
        catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(wrapException(e));
        }
        // Returns true for every action, so Cordova never reports an invalid action; failures
        // reach JavaScript only through callbackContext.error.
        return true;
    }

    protected void insertOrUpdate(JSONArray args, final CallbackContext callbackContext) throws Exception {
        // Both callbacks resolve through success with the object SchedulePluginImpl produced, so
        // JavaScript tells outcomes apart by its contents.
        SchedulePluginImpl.insertOrUpdateCore(
                cordova.getActivity(), 
                args == null ? null : (JSONObject)args.get(0), 
                new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        callbackContext.success(p);
                    }
                },
                new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        callbackContext.success(p);
                    }
                });
    }

    protected void deleteSchedule(JSONArray args, final CallbackContext callbackContext) throws Exception {
        LogPrint.debug("");
        // Starts with isSuccess false and is reused as the reply. Putting a null msg into an
        // org.json object leaves no msg key.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("isSuccess", false);
        jsonObject.put("msg", null);
        if(args == null){
            callbackContext.success(jsonObject);
            return;
        }
        final JSONObject arg = (JSONObject) args.get(0);
        // scheduleId takes precedence over naturalScheduleId when both are present.
        if(arg == null || (arg.has("scheduleId") == false && arg.has("naturalScheduleId") == false)){
            callbackContext.success(jsonObject);
        }else if(arg.has("scheduleId")) {
            String scheduleId = arg.getString("scheduleId");
            EventEntity entity = new EventEntity();
            entity.setId(scheduleId);
            // Whatever p holds, this callback sets the reply to isSuccess true before sending it.
            EventUtil.deleteEvent(cordova.getActivity(), entity, new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject p) {
                    try {
                        jsonObject.put("isSuccess", true);
                        callbackContext.success(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if(arg.has("naturalScheduleId")){
            // The natural id is passed on under the key naturalId for SchedulePluginImpl.
            JSONObject natural = new JSONObject();
            natural.put("naturalId", arg.optString("naturalScheduleId"));
            SchedulePluginImpl.deleteScheduleByNaturalId(cordova.getActivity(), natural, new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject p) {
                    try {
                        jsonObject.put("isSuccess", true);
                        callbackContext.success(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject p) {
                    // Failure sends the reply through error with isSuccess still false.
                    callbackContext.error(jsonObject);
                }
            });
        }else{
            jsonObject.put("isSuccess", true);
            callbackContext.success(jsonObject);
        }
    }

    protected void querySchedule(JSONArray args, final CallbackContext callbackContext) throws Exception {
        SchedulePluginImpl.queryScheduleCore(
                cordova.getActivity(), 
                args == null ? null : (JSONObject)args.get(0), 
                new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        callbackContext.success(p);
                    }
                }, 
                new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        // A failed query resolves through success with an empty string.
                        callbackContext.success("");
                    }
                });
    }

    protected void queryAllSchedule(JSONArray args, final CallbackContext callbackContext) throws Exception {
        // Builds a JSONArray from the entries SchedulePluginImpl returns; a null or empty list
        // yields an empty array.
        SchedulePluginImpl.queryScheduleAll(cordova.getActivity(),
                new Method.Action1<List<JSONObject>>() {
                    @Override
                    public void invoke(List<JSONObject> p) {
                        JSONArray result = new JSONArray();
                        if(p != null && p.isEmpty() == false){
                            for (int i = 0; i < p.size(); i ++) {
                                // Only entries with a non-empty "id" are returned.
                                if(!TextUtils.isEmpty(p.get(i).optString("id")))
                                    result.put(p.get(i));
                            }
                        }
                        callbackContext.success(result);
                    }
                },
                new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject p) {
                        callbackContext.error("");
                    }
                });
    }

    /**
     * For example, an IllegalStateException with message "x" gives
     * "java.lang.IllegalStateException:x", and a null message leaves only the class name.
     */
    protected String wrapException(Throwable e) {
        // 返回信息很重要，把 exception 的类名和 msg 全包含进来;
        String msg = e.getClass().getName();
        if(e.getMessage() != null)
            msg += ":" + e.getMessage();
        return msg;
    }
}
