/*
 * Keeps one process-wide stack of finish and back-press listeners. popListener returns the most
 * recently pushed one, or null when the stack is empty, and removeListener drops a given listener
 * wherever it sits.
 */
package com.quaviro.sled.activity;

import java.util.Stack;

public class OnActivityFinishController {
    public static Stack<IOnActivityFinishListener> listeners = new Stack<IOnActivityFinishListener>();

    public static void pushListener(IOnActivityFinishListener l) {
        listeners.push(l);
    }

    public static IOnActivityFinishListener popListener() {
        if (listeners.isEmpty())
            return null;
        else
            return listeners.pop();
    }

    public static void removeListener(IOnActivityFinishListener l) {
        // Removes only the first equal entry.
        listeners.remove(l);
    }

    public static interface IOnActivityFinishListener {
        public void onFinish();
        public boolean onBackPressed();
    }
}
