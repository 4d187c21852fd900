package bingo.touch.link;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Helpers of the hybrid (BingoTouch) light apps.
 */
public class BingoTouchHelper {

    /**
     * The form in which a secret such as the password is handed to light apps: the Base64 of its
     * UTF-8 bytes, one line; null stays null.
     */
    public static String encryptPassword(String password) {
        if (password == null) return null;
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
