package com.quaviro.push;

/**
 * Where a tap on a push notification goes: the app registers one listener at start, and the
 * makers' receivers (ReceivePushActivity, VivoPushMsgReceiver) hand the tapped message to it.
 */
public class PushSdk {

    public interface Listener {
        void onPushClick(ReceivePushParams params);
    }

    public static Listener listener;

    public static void init(Listener listener) {
        PushSdk.listener = listener;
    }
}
