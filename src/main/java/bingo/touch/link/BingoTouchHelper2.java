package bingo.touch.link;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.RSAUtils;

/**
 * Password helpers of the account screens.
 */
public class BingoTouchHelper2 {

    /** A new password as the server takes it: encrypted with its RSA public key (RSAUtils), Base64. */
    public static String encryptChangePassword(String password) {
        return new RSAUtils().encrypt(BaseApplication.Instance, password);
    }
}
