package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * <pre>
 *     desc   : Fragment 基类
 * </pre>
 */
public class OldBaseFragment extends Fragment {

    /**
     * Holds a view reused across createView calls; freedomRootView detaches it from its old parent
     * so it can be attached again.
     */
    protected View rootView;

    /**
     * Optional observer; when set, it is notified after each onViewCreated.
     */
    protected OnFragmentListener onFragmentListener;

    /**
     * 初始化 Views 控件
     */
    protected void initViews() {
    }

    /**
     * 初始化 Listeners 监听器
     */
    protected void initListeners() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(onFragmentListener != null)
            onFragmentListener.onViewCreated(this, view, savedInstanceState);
    }

    /**
     * 初始化主题样式。可以在这里调用Theme.*方法动态改变资源文件，使用初始化界面与当前主题样式一致
     */
    protected void initWithThemes(){

    }

    /**
     * Assumes rootView, when not null, is still attached, since getParent() returning null would
     * throw here.
     */
    protected void freedomRootView() {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }
    /**
     * <pre>
     *     desc   : 监听 {@link Fragment#onViewCreated(View, Bundle)}
     * </pre>
     */
    public static class OnFragmentListener {
        /**
         * 当 Fragment 调用 {@link Fragment#onViewCreated(View, Bundle)} 时回调
         *
         * @param fragment           当前 Fragment
         * @param view               the view returned by
         *                           {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
         * @param savedInstanceState If non-null, this fragment is being re-constructed
         *                           from a previous saved state as given here.
         */
        public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        }
    }

    public void setOnFragmentListener(OnFragmentListener onFragmentListener) {
        this.onFragmentListener = onFragmentListener;
    }

}
