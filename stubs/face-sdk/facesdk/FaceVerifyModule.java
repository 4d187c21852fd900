// Stand-in for the face SDK's verify module (safeplugin/safe_client_plugin.json, faceVerifyModule): a capture
// waits for the next face shown to the phone's camera and compares it with the face enrolled on the phone; a face
// enrolled is registered at the face service for the signed-in user, and the checks asked of the server
// (do_server_face_verify, is_multi_face_verify) send it the captured picture through EmptyFaceVerifyApi.
// The face-login flags stay those of EmptyFaceVerifyApi.
package facesdk;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyFaceVerifyApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FaceVerifyModule extends EmptyFaceVerifyApi {
    static byte[] enrolled;
    static Method.Action1<byte[]> capture;

    /** Enrols the picture of a face on the phone, as the phone's settings do, and registers it for the signed-in user. */
    public static void enroll(byte[] face) {
        enrolled = face;
        if (!ModuleApiManager.getAuthApi().isLogin()) return;
        JsonObject body = new JsonObject();
        body.addProperty("feature", Base64.encodeToString(face, Base64.NO_WRAP));
        InstrumentService.Instance.registerFace(body).subscribeOn(Schedulers.io()).blockingFirst();
    }

    /** A face comes in front of the camera: the capture that waits takes it. */
    public static void show(byte[] face) {
        Method.Action1<byte[]> taker = capture;
        if (taker == null)
            throw new IllegalStateException("No face capture is waiting");
        capture = null;
        taker.invoke(face);
    }

    @Override
    public void getFaceData(final Activity activity, UseFor useFor, final JSONObject body, final Method.Action2<Activity, JSONObject> onSuccess,
                            final Method.Action2<Integer, String> onFailed, Method.Action onCancel) {
        capture = new Method.Action1<byte[]>() {
            @Override
            public void invoke(byte[] face) {
                String picture = Base64.encodeToString(face, Base64.NO_WRAP);
                if (body != null && body.optBoolean(IS_MULTI_FACE_VERIFY)) {
                    doMultiFaceVerify(activity, picture, picture, new Method.Action2<Boolean, String>() {
                        @Override
                        public void invoke(Boolean found, String people) {
                            try {
                                answer(found ? new JSONObject().put(FACE_DATA, new JSONArray(people)) : null);
                            } catch (JSONException e) {
                                answer(null);
                            }
                        }
                    });
                } else if (body != null && body.optBoolean(DO_SERVER_FACE_VERIFY)) {
                    doServerFaceVerify(activity, picture, picture, new Method.Action2<Boolean, String>() {
                        @Override
                        public void invoke(Boolean same, String message) {
                            answer(same ? new JSONObject() : null);
                        }
                    });
                } else {
                    answer(enrolled != null && Arrays.equals(enrolled, face) ? new JSONObject() : null);
                }
            }

            /** Success with the data, or the failure where there is none. */
            void answer(JSONObject data) {
                if (data != null) {
                    if (onSuccess != null)
                        onSuccess.invoke(activity, data);
                } else if (onFailed != null) {
                    onFailed.invoke(Result.RESULT_FAIL.ordinal(), UITools.getLocaleTextResource(R.string.verify_fail));
                }
            }
        };
    }
}
