package com.quaviro.sled.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A sheet rising from the bottom that shows the view given to setRootView. */
public class BottomDialogWindow extends BottomSheetDialogFragment {
    protected View rootView;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null && rootView.getParent() instanceof ViewGroup)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        return rootView;
    }
}
