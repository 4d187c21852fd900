// Stand-in for StandOut's StandOutWindow: a service that shows the view of its subclass in a
// floating overlay window. show/closeAll start the subclass's service (it needs a manifest entry
// and the overlay permission).
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class StandOutWindow extends Service {
    protected static final String ACTION_SHOW = "SHOW";
    protected static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    protected static final String EXTRA_ID = "id";
    protected static final String EXTRA_PARAM = "param";
    private View window;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** The content of window id; param is the text the window was started with, or null. */
    protected abstract View createView(int id, String param);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction()) && window == null) {
            window = createView(intent.getIntExtra(EXTRA_ID, 0), intent.getStringExtra(EXTRA_PARAM));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
        } else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (window != null) ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
        window = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
