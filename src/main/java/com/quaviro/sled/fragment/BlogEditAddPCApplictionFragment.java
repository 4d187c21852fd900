/*
 * Supplies the PC-applications tab that BlogEditAddApplictionFragment shows for any index other
 * than 0, by inflating its own layout on top of BaseRefreshFragment.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.blog.R;

public class BlogEditAddPCApplictionFragment extends BaseRefreshFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_edit_add_pc_app_fragment_layout, null);
    }
}
