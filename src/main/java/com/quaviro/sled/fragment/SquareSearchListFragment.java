/*
 * Shows the results of a square search for one query title and one result kind, both read from the
 * launching intent. initViews binds the list to an adapter over three result lists, and
 * onViewCreated starts loadSearch. loadSearch fetches on a background thread, then fills the lists
 * on the UI thread and refreshes the adapter. The type value decides which of the three lists is
 * counted, drawn and opened on click: 3 for accounts, 2 for topics, any other value for projects.
 * So the branches in getCount, getView and the click listener must stay in step.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.SquareData;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.SquareSearchModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.MicroblogPhotoUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SeldTipView;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchListFragment extends CMBaseFragment {


	private ImageView backView;
	private ListView loadListView;
	private TextView searchTitle;
	private SeldTipView seldTipView;
	//搜索的类型;
	private int type = 1;
	private String title = null;
	/**
	 * The three lists are rewritten only on the UI thread in loadSearch and read by the adapter
	 * there. That keeps the adapter's count consistent with what getView can index.
	 */
	private List<BlogProjectTopicModel> project = new ArrayList<>();
	private List<BlogProjectTopicModel> topic = new ArrayList<>();
	private List<BlogAccountModel> account = new ArrayList<>();
	private AllCategoriesBaseAdapter allCategoriesBaseAdapter = null;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A missing extra falls back to 1, which takes the project branch everywhere type is
		// tested.
		type = intent.getIntExtra("type", 1);
		title = intent.getStringExtra("title");
		return inflater.inflate(R.layout.activity_square_search_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadSearch();
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = rootView.findViewById(R.id.back_view);
		loadListView = rootView.findViewById(R.id.load_list_view);
		searchTitle = rootView.findViewById(R.id.head_bar_title_view);
		// Sets the title read in onCreateView2; a missing extra leaves title null here and in the
		// search call.
		searchTitle.setText(title);

		seldTipView = rootView.findViewById(R.id.upload);

		allCategoriesBaseAdapter = new AllCategoriesBaseAdapter();
		loadListView.setAdapter(allCategoriesBaseAdapter);

		loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list that getCount chose for this type. Accounts open
				// a card by name and id, topics open a topic list by title, and projects open a
				// detail screen by topic id and account instance id.
				if (type == 3){
					BlogAccountModel model = account.get(position);
					ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(getActivity(),model.getAccountName(),model.getAccountId(),-1);
				}else if(type == 2){
					Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogTopicListFragment.class);
					intent.putExtra("topicTitle",topic.get(position).getTitle());
					startActivity(intent);
				}else{
					Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDetailedFragment.class);
					intent.putExtra("topicId",project.get(position).getTopicId());
					intent.putExtra("accountId",project.get(position).getAccountInstanceId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * showLoader and hideLoader swap the tip view and the list, so only one of them is visible at
	 * a time.
	 */
	private void showLoader(){
		seldTipView.setVisibility(View.VISIBLE);
		loadListView.setVisibility(View.GONE);
	}

	private void hideLoader(){
		seldTipView.setVisibility(View.GONE);
		loadListView.setVisibility(View.VISIBLE);
	}

	private void loadSearch(){
		showLoader();
		// The search call runs off the main thread. Its result is handed back through
		// runOnUiThread because the lists and the adapter are touched only there.
		new Thread() {
			@Override
			public void run() {
				final SquareSearchModel squareSearch = SquareData.squareSearch(title,type);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loader is hidden before the null check. A failed search therefore
						// shows the toast over the list, which still holds any earlier results,
						// since nothing is cleared on that path.
						hideLoader();
						if(squareSearch == null) {
							Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.load_failed), Toast.LENGTH_SHORT).show();
							return;
						}
						// All three lists are replaced whatever the type, and all before
						// uiSynchronous, so the adapter is notified only once the data is
						// complete.
						project.clear();
						project.addAll(squareSearch.getProjectModel());
						topic.clear();
						topic.addAll(squareSearch.getTopicModel());
						account.clear();
						account.addAll(squareSearch.getAccountModel());
						uiSynchronous();
					}
				});
			}
		}.start();
	}
	private void uiSynchronous(){
		allCategoriesBaseAdapter.notifyDataSetChanged();
	}
	private class ViewHolder{
		TextView proTitle;
		ImageView photoView;
		TextView nameView;
	}
	private class AllCategoriesBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (type == 3){
				return account.size();
			}else if(type == 2){
				return topic.size();
			}else {
				return project.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a model; the click listener and getView read the
			// lists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row is reused with its holder. This relies on type staying fixed for the
			// fragment, since an account holder has no proTitle and a title holder has no photo or
			// name view.
			if(convertView == null){
				viewHolder = new ViewHolder();
				if(type == 3){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.member_list_item,parent,false);
					viewHolder.photoView = convertView.findViewById(R.id.photo_view);
					viewHolder.nameView = convertView.findViewById(R.id.name_view);
				}else if(type == 2){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_mb_my_project_list_item,parent,false);
					viewHolder.proTitle = (TextView) convertView.findViewById(R.id.pro_title);
				}else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_mb_my_project_list_item,parent,false);
					viewHolder.proTitle = (TextView) convertView.findViewById(R.id.pro_title);
				}
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (type == 3){
				BlogAccountModel accountModel = account.get(position);
				MicroblogPhotoUtil.setMicroblogPhoto(accountModel, viewHolder.photoView);
				viewHolder.nameView.setText(accountModel.getAccountName());
			}else if(type == 2){
				BlogProjectTopicModel categoriesModel = topic.get(position);
				String accountName = categoriesModel.getTitle();
				// Topic titles are wrapped in hash marks, so a title "travel" is shown as
				// "#travel#"; project titles are shown plain.
				viewHolder.proTitle.setText("#" + accountName+ "#");
			}else{
				BlogProjectTopicModel categoriesModel = project.get(position);
				String accountName = categoriesModel.getTitle();
				viewHolder.proTitle.setText(accountName);
			}

			return convertView;
		}
	}
}
