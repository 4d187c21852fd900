/*
 * Declares the face verification contract: capturing face data for security, settings or login,
 * storing per-user on/off and registration flags, and verifying captured pictures on the server
 * for one face or several. The String constants are keys and flags exchanged with callers, and
 * Result names the three outcomes.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public interface IFaceVerifyApi {
    enum Result {
        RESULT_SUCCESS,
        RESULT_FAIL,
        RESULT_CANCEL;
    }

    enum UseFor {
        Security,
        Setting,
        Login;
    }

    String OPEN_SETTING_FROM_ALERT_DIALOG = "open_setting_from_alert_dialog";
    String NOT_ALERT_WHEN_NO_FACE_REGISTER = "not_alert_no_face_register";

    String CANCEL_GET_FACE_DATA = "_can_cel_g_et_fac_e_data_";

    String FACE_AUTHEN = "face_authen";
    String NAME = "face";
    String FACE_DATA = "face_data";

    String DO_SERVER_FACE_VERIFY = "do_server_face_verify";
    String FACE_ACTIVITY_TITLE = "face_activity_title";    // 自定义人脸识别界面标题
    String IS_MULTI_FACE_VERIFY = "is_multi_face_verify";  // 多人脸识别

    /**
     * Two fixed agreement addresses, one for a test portal and one for the official portal.
     */
    String TEST_SERVICE_AGREEMENT_URL = "https://portal-test.example/serviceAgreement/serviceAgreement.html";
    String OFFICIAL_SERVICE_AGREEMENT_URL = "https://portal.example/serviceAgreement/serviceAgreement.html";

    String getServiceAgreementUrl();

    // 获得人脸数据
    void getFaceData(Activity activity, UseFor useFor, JSONObject bodyJsonObj, Method.Action2<Activity, JSONObject> onSuccess, Method.Action2<Integer, String> onFailed, Method.Action onCancel);

    // 是否登录时使用人脸识别
    boolean isLoginByFace(Context context);

    // 是否打开人脸功能
    boolean isOpenFaceLogin(Context context);
    boolean isOpenFaceLogin(Context context, String unionNo);
      
    // 保存是否打开人脸功能。 unionNo:联创号（员工号）
    void saveIsOpenFaceLogin(Context context, boolean open);
    /**
     * The four-argument form also takes the face data JSON and a unionNo along with the flag.
     */
    void saveIsOpenFaceLogin(Context context, boolean isOpen, String faceDataJson, String unionNo);

    // 本地是否有注册人脸数据
    boolean hasFaceRegisterData(Context context);

    // 保存本地是否注册人脸识别数据
    void saveHasFaceRegisterData(Context context, boolean hasData);

    void getServerConfig();

    /**
     * Both server checks take a picture string and a living-picture string and reply through a
     * callback with a success flag and a message.
     */
    void doServerFaceVerify(Context context, String picStr, String livingPicStr, Method.Action2<Boolean, String> callback);

    void doMultiFaceVerify(Context context, String picStr, String livingPicStr, Method.Action2<Boolean, String> callback);
}
