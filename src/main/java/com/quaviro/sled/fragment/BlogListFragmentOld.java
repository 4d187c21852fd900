/*
 * Shows a pull-to-refresh list whose rows are blog models, an optional header view and a trailing
 * loader row, and loads data on a background thread before applying it on the UI thread. The
 * constructor inflates the views at once, so loadData can be called before the fragment is
 * attached; it is then deferred to onCreateView. loadData rebuilds the adapter through
 * reinitListviewData and then calls load, which needs the bottomLoader that reinitListviewData
 * creates. Every load bumps loadCount, so only the newest request reaches loadComplete, the hook
 * subclasses override to receive results.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.listitem.BlogListItemView;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.IMicroblogApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BlogLoaderView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BlogListFragmentOld extends IMicroblogApi.ABlogListFragment {
	protected static final int LIST_PAGE_SIZE = 25;
	protected static final int END_MIN_LIST_PAGE_SIZE = 5;
	protected RefreshListView rootView;
	protected ListView listView;
	protected List<Object> dataList;
	/**
	 * Cleared to null whenever the list starts over, either by refresh or by loadData.
	 */
	protected Long lastPublishTime;
	protected BlogLoaderView bottomLoader;
	protected BaseAdapter adapter;
	protected View headView;
	/**
	 * Set when loadData runs before the fragment has an activity, so that onCreateView starts the
	 * load instead.
	 */
	protected boolean autoLoad = false;
	/**
	 * Generation counter for load: each call takes the next number, and a result is dropped unless
	 * its number is still the latest.
	 */
	protected int loadCount = 0;

	public BlogListFragmentOld() {
		// The application context is used because no activity may be attached yet when the
		// fragment is constructed.
		LayoutInflater inflater = LayoutInflater.from(CMBaseApplication.Instance);
		rootView = (RefreshListView) inflater.inflate(R.layout.blog_list_fragment_old, null);
		listView = (ListView) rootView.findViewById(R.id.list_view);

		rootView.setOnRefreshListioner2(new RefreshListView.OnRefreshListioner2() {
			@Override
			public void onRefresh(final boolean isManual) {
				refresh(isManual);
				// Hides the loader row's spinner during a pull refresh, since the pull header
				// already shows progress.
				bottomLoader.loadingView.setVisibility(View.INVISIBLE);
			}
		});

		ViewUtil.initListViewStyle(listView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		if(autoLoad) {
			loadData();
		}
		return rootView;
	}

	protected void initListView() {
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		loadData();
	}
	//headView不添加到listview里面
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Only stored; it appears as the first row the next time reinitListviewData runs. The data
		// and isSelectable arguments are ignored.
		headView = v;
	}

	public void refresh(final boolean isManual) {
		load(new Method.FuncE<LoadHandlerResult>() {
			public LoadHandlerResult invoke() throws Exception {
				try {
					// The finally block ends the pull animation whether this returns or throws,
					// and it does so before load applies the result.
					lastPublishTime = null;
					LoadHandlerResult loadResult = new LoadHandlerResult();
					loadResult.isManual = isManual;
					// Tells load to rebuild the list before handing the result to loadComplete.
					loadResult.reinitListviewData = true;
					return loadResult;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								rootView.onRefreshComplete();
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void loadData() {
		// Not attached yet: autoLoad makes onCreateView call this again, once getActivity is set.
		if(getActivity() == null) {
			autoLoad = true;
			return;
		}
		lastPublishTime = null;
		rootView.onRefreshComplete();
		reinitListviewData();

		load(new Method.FuncE<LoadHandlerResult>() {
			public LoadHandlerResult invoke() throws Exception {
				return new LoadHandlerResult();
			}
		});
	}

	protected BlogListItemView createItemView() {
		BlogListItemView itemView = new BlogListItemView(getActivity());
		itemView.setTag(this);
		return itemView;
	}

	protected void setItemView(BlogListItemView listItemView, BlogModelV1 model) {
		listItemView.setModel(model);
	}

	protected void loadMore() {
	 load(new Method.FuncE<LoadHandlerResult>() {
		public LoadHandlerResult invoke() throws Exception {
			return new LoadHandlerResult();
		}
	});
	}

	protected void loadComplete(LoadHandlerResult context) {}

	protected void reinitListviewData() {
		// Each call makes a new list, loader and adapter. With a header set, the list starts as
		// [headView, bottomLoader], so getCount is 2.
		dataList = new ArrayList<Object>();
		bottomLoader = new BlogLoaderView(getActivity());
		bottomLoader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bottomLoader.getStatus() == LoaderView.Status.RELOAD) {
					loadMore();
				}
			}
		});
		if(headView != null) {
			dataList.add(headView);
		}
		dataList.add(bottomLoader);
		// The adapter keeps the list it was built with, even if dataList is later replaced.
		final List<Object> finalDataList = dataList;
		listView.setAdapter(adapter = new BGAdapter() {
			@Override
			public int getCount() {
				return finalDataList.size();
			}
			@Override
			public Object getItem(int position) {return null;}
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				// Row types: 0 for a blog model, 1 for the loader row, 2 for the header. Both
				// special rows are matched by identity.
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				Object data = finalDataList.get(position);
				if (data == headView) {
					return 2;
				}
				else if(data == bottomLoader)
				    return 1;
				return 0;
			}
			@Override
			public View getView2(int position, View convertView, ViewGroup parent) {
				View view = null;
				switch (getItemViewType(position)) {
				case 0:
					BlogListItemView listItemView;
					if(convertView != null)
						listItemView = (BlogListItemView)convertView;
					else {
						listItemView = createItemView();
					}
					// Any item other than the header and the loader must be a BlogModelV1, or this
					// cast fails.
					setItemView(listItemView, (BlogModelV1) finalDataList.get(position));
					view = listItemView;
					break;
				case 1:
					//加载更多
					if(bottomLoader.getStatus() == LoaderView.Status.NORMAL){
						loadMore();
					}
					view = bottomLoader;
					break;
				case 2:
					view = headView;
					break;
				default:
					break;
				}
				return view;
			}
		});
	}

	protected void load(Method.FuncE<LoadHandlerResult> loadHandler) {
		// Requires bottomLoader, so reinitListviewData must already have run.
		bottomLoader.setStatus(LoaderView.Status.LOADING);
		final int iNow = ++loadCount;
		new Thread() {
			public void run() {
				final OObject<LoadHandlerResult> moreData = new OObject<LoadHandlerResult>();
				try{
					moreData.set(loadHandler.invoke());
				}catch(Exception e){e.printStackTrace();}
				// Checked on both threads, because a newer load can start while the UI post is
				// pending. If loadMore took 2 and a refresh then took 3, result 2 is discarded.
				if(getActivity() == null || iNow != loadCount)return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(getActivity() == null || iNow != loadCount)return;
						LoadHandlerResult result = moreData.get();
						// Null when the handler threw, since the exception is only printed, or
						// when it returned null. The loader then shows RELOAD, and tapping it
						// retries.
						if(result == null){
							bottomLoader.setStatus(LoaderView.Status.RELOAD);
							// The toast appears only when this fragment's activity is the one in
							// front.
							if(CMBaseActivity.currentActivity == getActivity()) {
								CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_LONG);
							}
						}
						else {
							if(result.reinitListviewData) {
								reinitListviewData();
							}
							loadComplete(result);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Carries load outcome from the handler to the UI thread; extra is not read in this class.
	 */
	public static class LoadHandlerResult {
		public boolean isManual;
		public boolean reinitListviewData;
		public Object extra;
	}
}
