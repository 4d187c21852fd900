/*
 * Adapts ICallback onto a pair of JSCallback functions, turning org.json values into Map and List
 * first so they reach the script side as plain collections. The error callback is optional.
 */
package bingo.lightapp;

import androidx.annotation.Nullable;

import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.json.JsonUtil;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeexCallback implements ICallback {
    protected JSCallback success;
    protected JSCallback error;

    public WeexCallback(JSCallback success, @Nullable JSCallback error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public void success() {
        success.invoke(null);
    }

    @Override
    public void success(Object val) {
        try {
            if (val instanceof JSONObject) {
                val = ConvertUtil.jsonObjectToMap( (JSONObject) val);
            } else if(val instanceof JSONArray){
                List<Object> list = new ArrayList<>();
                JSONArray jsonArray = (JSONArray) val;
                int len = jsonArray.length();
                for(int i=0; i<len; i++){
                    Object obj = JsonUtil.get(jsonArray, i, null);
                    if(obj instanceof JSONObject){
                        obj = ConvertUtil.jsonObjectToMap( (JSONObject) obj);
                    }
                    list.add(obj);
                }
                val = list;
            }
            success.invoke(val);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void error(Object val) {
        if (error != null) {
            error.invoke(val);
        }
    }
}
