package bingo.touch.link;

/**
 * Helpers of the password screens.
 */
public class BingoTouchHelper2 {

    /**
     * The new password as the reset-password service takes it: the same form as
     * {@link BingoTouchHelper#encryptPassword(String)}.
     */
    public static String encryptChangePassword(String password) {
        return BingoTouchHelper.encryptPassword(password);
    }
}
