/*
 * Fetches the latest guide image data with a synchronous GET and parses the JSON reply into a
 * DataResult2 wrapper with Gson.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.GuideImgModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GuideBusiness {

    private static final String GUIDE_URL = "https://guide.example/control/app/getLatestImg";

    /**
     * Returns the wrapped data only when parsing succeeds and the wrapper reports success; any
     * exception is printed and yields null, as does an unsuccessful reply.
     */
    public GuideImgModule getGuide() {
        GuideImgModule datas = null;
        try {
            JSONObject result = HttpRequestClient.doRequest(GUIDE_URL,
                    HttpRequest.HttpType.GET, null, null);

            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // GuideImgModule inside DataResult2 instead of a plain map.
            Type type = new TypeToken<DataResult2<GuideImgModule>>(){}.getType();
            DataResult2<GuideImgModule> followedDataResult = new Gson()
                    .fromJson(result.toString(), type);
            if(followedDataResult != null && followedDataResult.isSuccess())
                datas = followedDataResult.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }
}
