/*
 * An abstract Fragment base that hosts extend to provide IHostFragment.
 */
package com.quaviro.nativeplugin.activity;

import androidx.fragment.app.Fragment;

public abstract class HostFragment extends Fragment implements IHostFragment {

}
