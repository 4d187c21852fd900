/*
 * Checks a face image of the logged-in user against a remote face-comparison service over OkHttp.
 * verifyLoginUser first shrinks the bitmap to fit within 200 by 200, then sends it as Base64 JSON
 * through verifyLoginUserSZGA, which passes only when the returned score is above 75.
 * verifyLoginUserCQGZ sends the user's identity number with the image and treats code 1 as a
 * match, raising CustomException otherwise. Each instance builds one OkHttpClient with 5-second
 * timeouts and reuses it for every request. Requests run synchronously, so callers must stay off
 * the Android main thread.
 */
package com.quaviro.sled.http;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.utils.LogPrint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FaceAuthenticationService {
    /**
     * Gson target for the verifyLoginUserCQGZ reply; only code and message decide the outcome
     * there.
     */
    public static class CQGZResponseObject{
        protected int code;
        protected String message;
        protected double sim;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public double getSim() {
            return sim;
        }

        public void setSim(double sim) {
            this.sim = sim;
        }
    }
    /**
     * Built once in the constructor by calling createOkHttpClientBuilder, so a subclass can
     * override that method to change the client's settings.
     */
    protected OkHttpClient okHttpClient;

    public FaceAuthenticationService() {
        okHttpClient = createOkHttpClientBuilder().build();
    }

    public boolean verifyLoginUser(Bitmap bitmap) throws Throwable {
        return verifyLoginUserSZGA(compressBitmap(bitmap, 200, 200));
    }

    protected boolean test(Bitmap bitmap) throws InterruptedException {
        Thread.sleep(3000);
        return true;
    }

    public Bitmap compressBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // Images already within both bounds are returned as they are and never upscaled.
        if (bitmap.getWidth() <= reqWidth && bitmap.getHeight() <= reqHeight) return bitmap;
        // The smaller ratio fits both bounds and keeps the aspect ratio: 800x400 against 200x200
        // gives min(0.25, 0.5) = 0.25, so the result is 200x100.
        float rate = Math.min(reqWidth * 1f / bitmap.getWidth(), reqHeight * 1f / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate);//长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    protected boolean verifyLoginUserSZGA(Bitmap bitmap) throws Throwable {
        LogPrint.debug("verifyLoginUserSZGA");
        // The login id fills both userLoginId and operator.
        String loginId = ModuleApiManager.getAuthApi().getLoginInfo().getLoginId();
        String url = "http://172.28.0.186:8084/supp/compareface/recognition";
        JsonObject params = new JsonObject();
        params.addProperty("userLoginId", loginId);
        params.addProperty("operator", loginId);
        params.addProperty("status", "0");
        params.addProperty("from", "1");
        params.addProperty("source", "link");
        params.addProperty("imgCompar", bitmap2base64(bitmap));
        okhttp3.Request okHttpRequest = new okhttp3.Request.Builder().url(url).header("okhttpRetryCount", "1").post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), params.toString())).build();
        // Blocks until a reply arrives or a 5-second timeout expires; the HTTP status is not
        // checked, so a non-JSON error reply fails at parsing.
        okhttp3.Response response = okHttpClient.newCall(okHttpRequest).execute();
        String text = response.body().string();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(text).getAsJsonObject();
        // When success is true, obj holds an integer score, and only a score strictly above 75
        // passes, so 75 itself fails; when success is false, obj is not read and the method
        // returns false.
        boolean success = jsonObject.get("success").getAsBoolean();
        if(success) {
            int sim = jsonObject.get("obj").getAsInt();
            return sim > 75;
        }
        return false;
    }

    protected boolean verifyLoginUserCQGZ(Bitmap bitmap) throws Throwable {
        LogPrint.debug("verifyLoginUserCQGZ");
        DUserModel loginUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // A null or empty identity number fails early with CustomException before any image is
        // sent.
        if(TextUtils.isEmpty(loginUser.getIdentityNum())) {
            throw new CustomException("身份证为空");
        }
        String url = "http://10.154.13.63:80/ibis/faceService/checkPerson";
        JsonObject params = new JsonObject();
        params.addProperty("cId", loginUser.getIdentityNum() + "");
        params.addProperty("img", bitmap2base64(bitmap));
        LogPrint.debug("request url:" + url);
        LogPrint.debug("request params:" + params.toString());
        okhttp3.Request okHttpRequest = new okhttp3.Request.Builder().url(url)
                .header("okhttpRetryCount", "1")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), params.toString()))
                .build();
        okhttp3.Response response = okHttpClient.newCall(okHttpRequest).execute();
        String text = response.body().string();
        LogPrint.debug("response text:" + text);
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(text).getAsJsonObject();
        CQGZResponseObject responseObject = GsonFactory.getGson().fromJson(jsonObject, CQGZResponseObject.class);
        // Code 1 is the only pass. Any other code throws, using the server message when present
        // and otherwise a message built from the code, so this method never returns false.
        if(responseObject.getCode() ==1) return true;
        else {
            String message = "识别失败，错误Code:：" + responseObject.getCode();
            if(!TextUtils.isEmpty(responseObject.getMessage())) message = responseObject.getMessage();
            throw new CustomException(message);
        }
    }

    /**
     * Starts from the shared factory's builder so its other settings are kept, then caps connect,
     * write and read at 5 seconds each.
     */
    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        return CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);
    }

    protected String bitmap2base64(Bitmap bitmap) {
        byte[] bytes = GraphicsHelper.bitmap2Bytes(bitmap);
        // NO_WRAP makes the Base64 text a single line with no line breaks, ready to place in a
        // JSON string value.
        return new String(android.util.Base64.encode(bytes, Base64.NO_WRAP));
    }
}
