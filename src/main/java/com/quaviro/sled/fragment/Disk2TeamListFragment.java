/*
 * Lists the user's teams in a single unpaged list and opens a team's files when its row is tapped.
 * On the first load the list may return cached rows, marked through extraObject so loadDataAfter
 * can set the refresh state. Every other load asks DiskSdkClient for the full team list. A tap
 * builds a Disk2TeamFileListFragment from this fragment's operate mode and read-only flag and
 * pushes it with pushChildFragment, which also hands on the navigation, selection and item-binding
 * listeners. Those fields are read at tap time, so setters affect rows tapped afterwards.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskTeamModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2TeamItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2TeamListFragment extends CMBaseFragment {
    protected PageRefreshListView listView;
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener;
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener;
    protected Method.Action1<Disk2ItemView> onBindingDiskItemViewListener;
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;
    protected boolean readOnly = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PageRefreshListView(getActivity()) {
            // Identity token: loadDataAfter compares by reference to tell a cache result from a
            // network result.
            Object loadCacheMark = new Object();
            // Only the first loadDataing call consults the cache. The flag is cleared even when
            // the cache is empty, so every later load goes to DiskSdkClient.
            boolean loadFirst = true;
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                if(loadFirst) {
                    loadFirst = false;
                    // loadFromCache here returns null, so this falls through to the network fetch.
                    List<Object> cacheData = loadFromCache();
                    if(cacheData != null && cacheData.size() > 0) {
                        extraObject.set(loadCacheMark);
                        return cacheData;
                    }
                }
                List<Object> data = new ArrayList<>();
                data.addAll(DiskSdkClient.getInstance().getTeamList());
                return data;
            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                if(extraObject.get() == loadCacheMark) {
                    setRefreshState();
                }
                else if(data != null){
                    int size = data.size();
                }
                super.loadDataAfter(data, e, extraObject);
            }

            protected List<Object> loadFromCache() {
                return null;
            }
        };

        listView.setBackgroundColor(0xFFFFFFFF);
        // getTeamList takes no offset or size, and the page size is set as large as an int allows
        // to match that single unpaged result.
        listView.setPageSize(Integer.MAX_VALUE);
        return listView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(listView.new BaseAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 12;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Non-null means the base adapter supplied this row itself, so no team binding is
                // done.
                View v = super.getView2(position, convertView, parent);
                if(v != null) {
                    return v;
                }
                DiskTeamModel model = (DiskTeamModel)getItem(position);
                Disk2TeamItemView itemView = (Disk2TeamItemView) (convertView == null ? new Disk2TeamItemView(getActivity()): convertView);
                itemView.setModel(model);
                // The listener is reset on every bind, so a recycled view opens the team it
                // currently shows, not the one it was first built for.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Disk2TeamFileListFragment childF = new Disk2TeamFileListFragment();
                        childF.setOperateMode(operateMode);
                        childF.setTitle(model.getName());
                        childF.setTeamModel(model);
                        childF.setReadOnly(readOnly);
                        // Every team push uses the tag "teamRoot" for both the fragment and its
                        // back-stack entry.
                        pushChildFragment("teamRoot", childF);
                    }
                });
                return itemView;
            }
        });
        listView.loadData();
    }

    /**
     * Adds childF over the R.id.fragment_layout container rather than replacing what is there, and
     * records the step on the back stack so Back pops it with the reverse slide animations.
     */
    protected void pushChildFragment(String tag, Disk2FileListFragment childF) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        ft.add(R.id.fragment_layout, childF, tag);
        ft.addToBackStack(tag);
        // commitAllowingStateLoss lets the push go through even after state has been saved, at the
        // cost that it may be lost on restore.
        ft.commitAllowingStateLoss();
        // The navigation listener is handed down so deeper pushes are reported too, and it is then
        // told about this child.
        if(onGoNextFragmentListener != null) {
            childF.setOnGoNextFragmentListener(onGoNextFragmentListener);
            onGoNextFragmentListener.invoke(childF);
        }
        // Set even when null, so the child mirrors this fragment's current selection and binding
        // callbacks.
        childF.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
        childF.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    public void setListener(Method.Action1<CMBaseFragment> listener) {
        this.onGoNextFragmentListener = listener;
    }

    public void setOnDiskModelSelectedListener(Method.Func2<DiskModel, Boolean, Boolean> listener) {
        this.onDiskModelSelectedListener = listener;
    }

    public Method.Action1<Disk2ItemView> getOnBindingDiskItemViewListener() {
        return onBindingDiskItemViewListener;
    }

    public void setOnBindingDiskItemViewListener(Method.Action1<Disk2ItemView> onBindingDiskItemViewListener) {
        this.onBindingDiskItemViewListener = onBindingDiskItemViewListener;
    }

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
