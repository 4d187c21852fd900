/*
 * Shows the friends stored in the local database as a paged list, with a search bar that filters
 * them by name or keyword. loadData, called once when the view is created and again whenever the
 * search text really changes, resets the shared dataList to hold only the PageLoaderView and
 * starts a first load. The loader's loadVerChanged builds a fresh query and DModelPager,
 * loadMoreData pulls the next page from that pager, and onLoaded puts the rows in just ahead of
 * the loader row. The adapter asks for another page each time it draws the loader row, so
 * scrolling to the end drives paging.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.PageLoaderData;
import com.quaviro.sled.view.PageLoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UserListItemView;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

public class ContactFriendUsersFragment extends CMBaseFragment{
	/**
	 * Replaced by every loadVerChanged; loadMoreData reads whichever pager the latest search
	 * built, so paging restarts with each new search.
	 */
	protected DModelPager modelPager;
	/**
	 * Holds DUserModel rows and, while more pages may follow, the PageLoaderView itself as the
	 * last item; the adapter tells the two apart by comparing each item with pageLoaderView.
	 */
	protected ArrayList<Object> dataList = new ArrayList<Object>();
	protected View backView;
	protected SearchBarView searchBarView;
	protected ListView listView;
	protected BGAdapter adapter;
	protected PageLoaderView pageLoaderView;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_friend_users_fragment, null);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		searchBarView = (SearchBarView)rootView.findViewById(R.id.search_bar_view);
		listView = (ListView)rootView.findViewById(R.id.list_view);
		pageLoaderView = new PageLoaderView(getActivity());
		searchBarView.setHint(getString2(R.string.search_by_word_or_pinyin));
		initListView();
		Intent intent = getIntent();
		if(intent.hasExtra("title"))
			headBarTitleView.setText(intent.getStringExtra("title"));
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchBarView.addTextChangedListener(new TextWatcher() {
			// Starts empty, so an edit that leaves the text empty or unchanged triggers no reload;
			// only a real change of text calls loadData.
			String lastWhereValue = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String newWhereValue = s.toString();
				if(newWhereValue.equals(lastWhereValue)) return;
				lastWhereValue = newWhereValue;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position 0 is the invisible header added in initListView; while it is visible,
				// the real bar moves up by the same amount, e.g. a first child top of -20 gives
				// scrollTo(0, 20), and once the header is gone the bar is pushed out by its full
				// height.
				if (firstVisibleItem == 0)
				{
					if(view.getChildCount() > 0) {
						searchBarView.scrollTo(0, -view.getChildAt(0).getTop());
					}
				}
				else {
					searchBarView.scrollTo(0, searchBarView.getHeight());
				}
			}
		});

		//加载好友事件
		pageLoaderView.setOnLoadThreadListener(
			new PageLoaderView.OnLoadThreadListener<List<DUserModel>>()
			{
				protected void loadVerChanged()
				{
					super.loadVerChanged();
					// The query is rebuilt from the current search text each time, always
					// restricted to rows with isFriend true.
					String whereValue = searchBarView.getText().toString();
					Where<DUserModel> from = new Select().from(DUserModel.class)
							.where(DUserModel_Table.isFriend.eq(true));
					if(!TextUtils.isEmpty(whereValue)) {
						// The raw text is turned into a LIKE pattern before it is matched against
						// name and keyword.
						whereValue = SqlUtils.formatFuzzySearch(whereValue);
						// The name and keyword matches are joined by a bare or, so the isFriend
						// condition is repeated after the keyword match to bind to each side.
						from.and(DUserModel_Table.name.like(whereValue)).or(DUserModel_Table.keyword.like(whereValue)).and(DUserModel_Table.isFriend.eq(true));
					}
					modelPager = new DModelPager<>(from);
				}
				protected PageLoaderData<List<DUserModel>> loadMoreData( ) {
					return new PageLoaderData<List<DUserModel>>(modelPager.load());
				}
				protected void onLoaded(LoaderView.Status status, PageLoaderData<List<DUserModel>> pageLoaderData)
				{
					super.onLoaded(status, pageLoaderData);
					List<DUserModel> data = pageLoaderData.getData();
					// On COMPLETE the loader row is dropped, so these last rows are simply
					// appended; otherwise they go just before the loader, which stays last, e.g.
					// [u1, u2, loader] plus two rows becomes [u1, u2, u3, u4, loader].
					if (status == LoaderView.Status.COMPLETE) {
						dataList.remove(pageLoaderView);
					}
					if (dataList.contains(pageLoaderView)) {
						dataList.addAll(dataList.size() - 1, data);
					} else {
						dataList.addAll(data);
					}
					adapter.notifyDataSetChanged();
				}
			}
	 );
	}
	protected void initListView() {
		ViewUtil.initListViewStyle(listView);
		listView.setHeaderDividersEnabled(false);
		// An invisible search bar as list header keeps a bar-high gap at the top of the list,
		// which onScroll uses to move the real bar in step with the first row.
		SearchBarView tmpView = new SearchBarView(getActivity());
		tmpView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(tmpView);
		listView.setAdapter(adapter = new BGAdapter() {
			@Override
			public View getView2(int position, View convertView, ViewGroup parent) {
				switch (getItemViewType(position)) {
					case 0:
						// Drawing the loader row requests the next page, so reaching the end of
						// the list is what loads more.
						pageLoaderView.loadMore();
						return pageLoaderView;
					case 1:
						// Only ever built from a recycled view of the same type, so convertView,
						// when present, is already a UserListItemView.
						DUserModel userModel = (DUserModel) dataList.get(position);
						if (convertView == null) {
							UserListItemView itemView = new UserListItemView(getActivity());
							convertView = itemView;
						}
						UserListItemView listItemView = (UserListItemView) convertView;
						listItemView.setModel(userModel);
						return listItemView;
				}
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep the loader and user rows apart during recycling, which keeps
				// the cast to UserListItemView valid.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				Object obj = dataList.get(position);
				if (pageLoaderView.equals(obj)) {
					return 0;
				} else {
					return 1;
				}
			}
		});
	}
	/**
	 * The loader row must be in dataList before loadFirst, because onLoaded puts new rows in front
	 * of it; setSelection(0) returns the list to the top for the new results.
	 */
	protected void loadData() {
		listView.setSelection(0);
		dataList.clear();
		dataList.add(pageLoaderView);
		pageLoaderView.loadFirst();
	}
}
