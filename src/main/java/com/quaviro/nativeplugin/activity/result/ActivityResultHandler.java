/*
 * Sends each activity result to the most recently added intercept. Adding an intercept pushes it
 * onto a stack, and each delivered result pops and consumes the top one.
 */
package com.quaviro.nativeplugin.activity.result;

import android.content.Intent;

import java.util.Stack;

public class ActivityResultHandler {

    Stack<IActivityResultIntercept> activityResultInterceptStack;

    public ActivityResultHandler() {
        activityResultInterceptStack = new Stack<>();
    }

    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        activityResultInterceptStack.push(activityResultIntercept);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no intercept pending, the result is dropped.
        if (activityResultInterceptStack.size() == 0) {
            return;
        }
        // Popping makes each intercept one-shot, so a later result needs a new add.
        IActivityResultIntercept activityResultIntercept = activityResultInterceptStack.pop();
        activityResultIntercept.onActivityResult(requestCode, resultCode, data);
    }

}
