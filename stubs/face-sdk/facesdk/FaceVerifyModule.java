// Stand-in for the face SDK's verify module (safeplugin/safe_client_plugin.json, faceVerifyModule): a capture
// waits for the next face shown to the phone's camera and compares it with the face enrolled on the phone.
// Server verification and the face-login flags stay those of EmptyFaceVerifyApi.
package facesdk;

import android.app.Activity;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.empty.EmptyFaceVerifyApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

import java.util.Arrays;

public class FaceVerifyModule extends EmptyFaceVerifyApi {
    static byte[] enrolled;
    static Method.Action1<byte[]> capture;

    /** Enrols the picture of a face on the phone, as the phone's settings do. */
    public static void enroll(byte[] face) {
        enrolled = face;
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
    public void getFaceData(final Activity activity, UseFor useFor, JSONObject body, final Method.Action2<Activity, JSONObject> onSuccess,
                            final Method.Action2<Integer, String> onFailed, Method.Action onCancel) {
        capture = new Method.Action1<byte[]>() {
            @Override
            public void invoke(byte[] face) {
                if (enrolled != null && Arrays.equals(enrolled, face)) {
                    if (onSuccess != null)
                        onSuccess.invoke(activity, new JSONObject());
                } else if (onFailed != null) {
                    onFailed.invoke(Result.RESULT_FAIL.ordinal(), UITools.getLocaleTextResource(R.string.verify_fail));
                }
            }
        };
    }
}
