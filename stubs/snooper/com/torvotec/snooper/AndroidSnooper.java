// Stand-in for AndroidSnooper: keeps the HTTP calls that SnooperInterceptor records, and while an
// activity is in front, a shake of the device shows them (SnooperShakeAction).
package com.torvotec.snooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidSnooper {
    private static final int MAX_CALLS = 200;
    private static final List<String> calls = new ArrayList<>();

    public static void init(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            /** Each resumed activity's listener (the next one resumes before the last one pauses). */
            private final Map<Activity, SensorEventListener> shakes = new HashMap<>();

            @Override
            public void onActivityResumed(Activity activity) {
                OnShakeListener listener = new SnooperShakeListener(new SnooperShakeAction(activity));
                SensorEventListener shake = new SensorEventListener() {
                    private long last;

                    @Override
                    public void onSensorChanged(SensorEvent e) {
                        double g = Math.sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2]) / SensorManager.GRAVITY_EARTH;
                        long now = System.currentTimeMillis();
                        if (g > 2.7 && now - last > 1000) {
                            last = now;
                            listener.onShake();
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                shakes.put(activity, shake);
                sensors.registerListener(shake, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                SensorEventListener shake = shakes.remove(activity);
                if (shake != null) sensors.unregisterListener(shake);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized void record(String call) {
        calls.add(0, call);
        if (calls.size() > MAX_CALLS) calls.remove(calls.size() - 1);
    }

    static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }
}
