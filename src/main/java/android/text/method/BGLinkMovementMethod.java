/*
 * Link movement method that ignores a touch on a link when it is held longer than the system
 * long-press timeout; every other touch is passed on unchanged to LinkMovementMethod.
 */
package android.text.method;

import android.text.Spannable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class BGLinkMovementMethod extends LinkMovementMethod {
    protected static BGLinkMovementMethod instance;

    public static BGLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new BGLinkMovementMethod() {
                // Kept in the single shared instance, so every TextView using it shares the same
                // press time.
                long downTime;

                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    int action = event.getAction();

                    // The press time is set on DOWN and compared on UP; returning false stops
                    // LinkMovementMethod from handling the release.
                    if (action == MotionEvent.ACTION_DOWN)
                        downTime = System.currentTimeMillis();
                    // a long press does not trigger the link
                    if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime > ViewConfiguration.getLongPressTimeout())
                        return false;

                    return super.onTouchEvent(widget, buffer, event);
                }
            };
        return instance;
    }
}
