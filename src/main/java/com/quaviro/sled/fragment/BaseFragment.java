/*
 * Base fragment that wraps each subclass's content in its own FrameLayout and optionally defers
 * building it. onCreateView either builds content at once through doCreateView or, when isLazyLoad
 * is TRUE and the fragment is not yet visible, shows a loading placeholder until
 * setUserVisibleHint(true) builds it. doCreateView calls onCreateView2 and then the initViews,
 * initListeners, initWithThemes, initReceivers and onViewCreated hooks in that order. isInit and
 * isActive track whether content exists and whether the fragment is in the foreground, and tab and
 * home notifications are forwarded only once content exists. The remaining methods forward to the
 * host activity or application.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

public abstract class BaseFragment extends Fragment{

	/**
	 * These match the values of Android's Activity.RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;

	private ViewGroup fragmentView;
	protected View rootView;
	protected BaseActivity baseActivity;
	protected Activity activity;
	protected boolean isInit = false;//内容视图是否已创建
	protected boolean isActive;//是否处于前台（onFragmentResume后为true）
	protected Bundle savedInstanceState;//onCreateView传入的状态，供onCreateView2使用
	protected LayoutInflater inflater;//onCreateView传入的inflater，供onCreateView2使用
	protected ViewGroup container;
	
	/**
	 * 是否懒加载
	 */
	protected Boolean isLazyLoad = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Only the first inflater is kept, so later onCreateView calls reuse it for onCreateView2.
		if (this.inflater == null) {
			this.inflater = inflater;
		}
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		
		if(inflater != null && inflater.getContext() != null) {
			UITools.changeLocaleLanguage(inflater.getContext());
		}
		UITools.changeLocaleLanguage(BaseApplication.Instance);
		UITools.changeLocaleLanguage(BaseApplication.Instance);
		
		// The returned view is always this wrapper, so lazy loading can later swap the placeholder
		// for the real content inside it.
		fragmentView = new FrameLayout(inflater.getContext());
		View contentView;
		// isLazyLoad of null counts as false here; the placeholder is used only when lazy loading
		// is TRUE, the fragment is not visible and content has not been built.
		if(Boolean.TRUE.equals(isLazyLoad) && !getUserVisibleHint() && !isInit) {
			contentView = LayoutInflater.from(inflater.getContext()).inflate(R.layout.fragment_lazy_loading, null);
		}else {
			contentView = doCreateView();
		}
		fragmentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// doCreateView has already added rootView to the wrapper, so the parent check skips it;
		// only the placeholder, which has no parent, is added here.
		if(contentView != null && contentView.getParent() == null) {
			fragmentView.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
		}
		return fragmentView;
	}
	
	private View doCreateView() {
		// If onCreateView2 returns null none of the hooks run, yet isInit still becomes true, so
		// lazy creation is never retried.
		rootView = onCreateView2(inflater, container, savedInstanceState);
		if (rootView != null) {
			this.fragmentView.addView(rootView, new FrameLayout.LayoutParams(-1, -1));
			initViews();
			initListeners();
			initWithThemes();
			initReceivers();
			onViewCreated();
		}
		isInit = true;
		return rootView;
	}
	
	//rootView创建完成后的回调
	protected void onViewCreated() {
		
	}
	
	protected void initViews() {
		
	}
	
	protected void initListeners() {
		
	}
	
	protected void initWithThemes() {
		
	}
	
	protected void initReceivers() {
		
	}
	
	protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		getBaseActivity().registerLocalBroadcastReceiver(receiver, filter);
    }
	
	protected void unregisterReceiver(BroadcastReceiver receiver) {
        getBaseActivity().unregisterLocalBroadcastReceiver(receiver);
    }
    
    protected void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer){
    	getBaseActivity().registerContentObserver(uri, notifyForDescendents, observer);
    }
    
    public ContentResolver getContentResolver(){
    	return getBaseActivity().getContentResolver();
    }
    
	protected BaseActivity getBaseActivity() {
		return baseActivity;
	}
	
	public boolean onBackPressedIntercept() {
		return false;
	}
	
	public void onBackPressed() {
		getActivity2().onBackPressed();
	}
	
	/**
	 * 懒加载时，在fragment变为可见后再创建内容视图
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs only after onCreateView has made the wrapper and before content exists; the
		// placeholder is removed, content is built and the fragment is marked resumed.
		if(fragmentView != null && !isInit && isVisibleToUser) {
			fragmentView.removeAllViews();
			doCreateView();
			onFragmentResume();
		}
	}
	
	public void switchStatusChange(boolean visible) {
		
	}
	
	public void onFragmentResume() {
		isActive = true;
		LogPrint.debug("FragmentResume:" + getClass().getName());
	}
	
	public void onFragmentPause() {
		this.isActive = false;
		LogPrint.debug("FragmentPause:" + getClass().getName());
	}
	
	public void onTabAttach() {
		// Before content exists, tab attach and detach leave isActive unchanged.
		if(this.isInit)
		{
			onFragmentResume();
		}
	}
	
	public void onTabDetach() {
		if(this.isInit)
		{
			onFragmentPause();
		}
	}

	//activity回到首页通知fragment
	public void onFromHomeFromActivity() {
		if(this.isInit)
		{
			onFromHome();
		}
	}
	//回到首页时的回调
	public void onFromHome(){
		
	}
	
	public void onResumeWithoutFromHome() {
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	protected abstract View onCreateView2(LayoutInflater inflater, ViewGroup container,
			@Nullable Bundle savedInstanceState);
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		if(activity instanceof BaseActivity)
		{
			this.baseActivity = (BaseActivity) activity;
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		
		// Ensures an active fragment ends with isActive false and a matching pause log before it
		// is destroyed.
		if(isActive)onFragmentPause();
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	protected void finish() {
		Activity activity = getActivity2();
		if(activity == null)return;
		activity.finish();
	}
	
    /**
     * Searches only rootView, so it needs doCreateView to have run; the cast is unchecked and a
     * wrong target type fails at the caller's assignment.
     */
    protected <T extends View>T findViewById(int viewId)
    {
        return (T)rootView.findViewById(viewId);
    }
    
    protected Intent getIntent() {
    	return getActivity().getIntent();
    }
    
    protected void runOnUiThread(Runnable action)
    {
    	// Without a BaseActivity host the action is posted to the application's UI handler
    	// instead.
    	Activity activity = getBaseActivity();
    	if(activity == null)
    		BaseApplication.uiHandler.post(action);
    	else
    		activity.runOnUiThread(action);
    }
    
    /**
     * The key is the class name, so two instances of the same fragment class share a tab key.
     */
    public String getTabKey() {
		return this.getClass().getName();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    public FragmentManager getSupportFragmentManager() {
    	return getActivity().getSupportFragmentManager();
    }
    
    public void setResult(int resultCode) {
    	getActivity().setResult(resultCode);
    }
    
    public void setResult(int resultCode, Intent data) {
    	getActivity().setResult(resultCode, data);
    }
    
    @SuppressWarnings("deprecation")
	public void startActivityForResult(Intent intent, BaseActivity.ActivityResultActionStatic resultAction) {
    	BaseActivity activity = getBaseActivity();
    	activity.startActivityForResult(intent, resultAction);
    }
    
    public Resources getResources2() {
    	return BaseApplication.Instance.getResources();
    }
    
    /**
     * A missing resource is logged and yields an empty string instead of throwing.
     */
    public String getString2(int resId) {
    	try {
    		return UITools.getLocaleTextResource(resId);
    	} catch (Resources.NotFoundException e) {
    		e.printStackTrace();
    		return "";
    	}
    }
    
    public String getString3(int resId, Object... formatArgs) {
    	try {
    		return getString(resId, formatArgs);
    	} catch (Resources.NotFoundException e) {
    		e.printStackTrace();
    		return "";
    	}
    }
    
    @Nullable
    @Override
    public View getView() {
	    // Returns the wrapper FrameLayout rather than the subclass's rootView once onCreateView
	    // has run.
	    if(fragmentView != null) {
	    	return fragmentView;
	    }
    	return super.getView();
    }
    
    public Activity getActivity2() {
		// Prefers the activity captured in onAttach, falling back to getActivity when none was
		// captured.
		return activity == null ? getActivity() : activity;
	}
}
