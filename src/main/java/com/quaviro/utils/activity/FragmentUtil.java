/*
 * Turns a fragment into a plain view without a fragment transaction. It gives the fragment a host
 * by reflection, calls the creation callbacks by hand, and then forwards the activity's later
 * lifecycle events to the fragment through an observer. The result is the fragment's root view, or
 * null if any step throws.
 */
package com.quaviro.utils.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.utils.reflect.Reflector;

public class FragmentUtil {
    public static View fragmentToView(Activity tmpActivity, final Fragment fragment) {
        try {
            // Throws ClassCastException, caught below, when the activity is not a
            // FragmentActivity, so null is returned.
            final FragmentActivity activity = (FragmentActivity) tmpActivity;
            // The fragment needs a host before onAttach and view creation; HostCallbacks supplies
            // the activity and its inflater.
            Reflector.set(fragment, new HostCallbacks(activity), "mHost");
            fragment.onAttach(activity);
            // Invokes performCreateView with an inflater for the activity, no container and no
            // saved state; the Class array gives the parameter types to match.
            Reflector.tryGet(fragment, "performCreateView({0},{1},{2})", new Object[]{LayoutInflater.from(activity), null, null}, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class});
            // Read after that call, so a view exists here only if performCreateView built one.
            View view = fragment.getView();
            // The remaining creation callbacks run by hand with null saved state, in attach,
            // create-view, start order.
            fragment.onViewCreated(view, null);
            fragment.onActivityCreated(null);
            fragment.onStart();
            // Writes the internal state field directly, because the callbacks above were called by
            // hand rather than through the fragment's own state changes.
            Reflector.set(fragment, 3, "mState");
            // Events replayed while the observer is being registered are already covered above.
            final boolean[] registering = {true};
            // Forwards each later activity lifecycle event to the callback of the same name on the
            // fragment.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                public void onCreate() {
                    if (registering[0]) return;
                    fragment.onCreate(null);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                public void onStart() {
                    if (registering[0]) return;
                    fragment.onStart();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    // Resume has no registering guard, so if the activity is already resumed, the
                    // replay during addObserver resumes the fragment at once.
                    fragment.onResume();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                    fragment.onPause();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                public void onStop() {
                    fragment.onStop();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onDestroy() {
                    fragment.onDestroy();
                }
            });
            // Cleared after addObserver returns, so later create and start events reach the
            // fragment.
            registering[0] = false;
            return fragment.getView();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Minimal host with a main-looper handler, a window animation value of 0, and the activity as
     * the host object.
     */
    static class HostCallbacks extends FragmentHostCallback<Activity> {
        Activity activity;

        public HostCallbacks(Activity activity) {
            super(activity, new Handler(Looper.getMainLooper()), 0);
            this.activity = activity;
        }

        @Override
        public Activity onGetHost() {
            return this.activity;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            // Returns a new clone bound to the activity on each call rather than the activity's
            // own inflater.
            return this.activity.getLayoutInflater().cloneInContext(this.activity);
        }
    }
}
