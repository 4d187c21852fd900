package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.quaviro.sled.BaseApplication;

/**
 * The ring of new messages that the user picked (none: the system's notification sound). Its members are
 * static, and INSTANCE gives them to code that reaches them through an object.
 */
public class RingSettingManager {
    public static final RingSettingManager INSTANCE = new RingSettingManager();
    protected static final String PREFS = "RingSetting";
    protected static final String KEY_URI = "ringUri";
    protected static Ringtone playing;

    protected static SharedPreferences prefs() {
        return BaseApplication.Instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The picked ring; null for the default sound. */
    public static Uri getRingSetting() {
        String uri = prefs().getString(KEY_URI, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void saveRingSetting(Uri uri) {
        prefs().edit().putString(KEY_URI, uri == null ? null : uri.toString()).apply();
    }

    public static Ringtone getRingtone() {
        Uri uri = getRingSetting();
        return uri == null ? null : RingtoneManager.getRingtone(BaseApplication.Instance, uri);
    }

    /** The picked ring's title; "" for the default sound. */
    public static String getTitle() {
        Ringtone ringtone = getRingtone();
        return ringtone == null ? "" : ringtone.getTitle(BaseApplication.Instance);
    }

    /** Plays the picked ring once, stopping one still playing. */
    public static void playRing(Context context) {
        stopRing();
        Uri uri = getRingSetting();
        if (uri == null)
            return;
        playing = RingtoneManager.getRingtone(context, uri);
        if (playing != null)
            playing.play();
    }

    public static void stopRing() {
        if (playing != null && playing.isPlaying())
            playing.stop();
        playing = null;
    }
}
