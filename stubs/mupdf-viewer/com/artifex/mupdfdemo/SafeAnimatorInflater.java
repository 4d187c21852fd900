// Stand-in for the MuPDF demo's SafeAnimatorInflater: plays an animator resource on a view.
package com.artifex.mupdfdemo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.view.View;

public class SafeAnimatorInflater {
    public SafeAnimatorInflater(Activity activity, int animatorResource, View view) {
        Animator animator = AnimatorInflater.loadAnimator(activity, animatorResource);
        animator.setTarget(view);
        animator.start();
    }
}
