/*
 * Lets the user pick accounts in a mode read from the launching intent: multiple choice, single
 * choice, browse, or all-account multiple choice. onViewCreated reads the mode, title source and
 * preselected accounts, then shows a blocking progress dialog. It then starts loadData on a
 * background thread, which reports back through mHandler so that binding happens on the handler's
 * thread. Search text filters allData into mData, the rows SelectAdapter shows. Ticked accounts
 * are tracked in the adapter's checked map, keyed by accountId joined with accountType, and in
 * checkList. checkList feeds the horizontal photo strip and is returned on OK or on a
 * single-choice tap.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.SelectAdapter;
import com.quaviro.sled.adapter.SelectPhotoAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.HorizontalListView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SearchBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择 界面
 */

public class SelectedFragment extends CMBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView dataLv;
	private HorizontalListView photoLv;
	private SearchBarView searchView;
	private Button backBtn;
	private Button okBtn;
	private TextView titleTv, resultTv;
	private LinearLayout resultLlyt;

	private LinearLayout bottomLlyt;
	protected ProgressDialog progressDialog;

	/**
	 * Full unfiltered result of the last load; every search filters from here, and an empty search
	 * shows it again.
	 */
	private List<BlogAccountModel> allData = new ArrayList<BlogAccountModel>();

	private SelectAdapter selectAdapter;
	/**
	 * Rows currently displayed; after binding it is refilled in place rather than reassigned, and
	 * notifyDataSetChanged is used to refresh the list.
	 */
	private List<BlogAccountModel> mData = new ArrayList<BlogAccountModel>();
	/**
	 * Accounts ticked so far, in tick order; it backs the photo strip and is the list sent back as
	 * the result.
	 */
	private List<BlogAccountModel> checkList = new ArrayList<BlogAccountModel>();
	/**
	 * Preselected accounts from the sel_accounts extra, passed to SelectAdapter; in all-account
	 * mode they also seed checkList.
	 */
	private List<BlogAccountModel> hasValue = new ArrayList<BlogAccountModel>();
	private SelectPhotoAdapter photoAdapter;

	private int type;// 0:多选；1:单选；2:浏览；3:会子项目多选；
	public static final int SELECT_TYPE_MULTIPLE = 0;
	public static final int SELECT_TYPE_SINGLE = 1;
	public static final int SELECT_TYPE_BROWSE = 2;
	public static final int SELECT_TYPE_PROJECT = 3;
	/**
	 * All-account mode handles taps like multiple choice but starts with the preselected accounts
	 * already in checkList.
	 */
	public static final int SELECT_TYPE_ALL_ACCOUNT = 10;
	private int securityType;
	private BlogAccountModel curAccountMode;
	/**
	 * Load outcomes posted by the loader thread: failure when there is no network, success when
	 * rows arrived, and the no-content code when the load came back empty.
	 */
	private static final int LOAD_DATA_FAIL_CODE = 10;
	private static final int LOAD_DATA_SUCCESS_CODE = 11;
	private static final int LOAD_DATA_RESULT_CODE = 12;

	/**
	 * Both search codes refresh the two adapters; they differ only in whether the no-content
	 * message shows.
	 */
	private static final int SEARCH_RESULT_NO_CODE = 100;
	private static final int SEARCH_RESULT_YES_CODE = 101;

	private List<BlogAccountModel> backData;

	/**
	 * Bound to the looper of the thread that creates the fragment; results from loadData's thread
	 * reach the views only through these messages.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FAIL_CODE:
				// Every load outcome dismisses the dialog opened by initProgressDialog.
				progressDialog.dismiss();
				resultLlyt.setVisibility(View.VISIBLE);
				// The message also serves as a retry control, because clicks on resultTv call
				// loadData again.
				resultTv.setText(UITools.getLocaleTextResource(R.string.load_data_failed_click_to_refresh));
				break;

			case LOAD_DATA_RESULT_CODE:
				progressDialog.dismiss();
				resultLlyt.setVisibility(View.VISIBLE);
				resultTv.setText(UITools.getLocaleTextResource(R.string.no_related_content));
				break;

			case LOAD_DATA_SUCCESS_CODE:
				progressDialog.dismiss();
				resultLlyt.setVisibility(View.GONE);
				// The adapters are created only here, so the search codes and item clicks that use
				// selectAdapter and photoAdapter depend on a successful load having come first.
				bindListView();

				break;

			case SEARCH_RESULT_NO_CODE:
				selectAdapter.notifyDataSetChanged();
				photoAdapter.notifyDataSetChanged();
				resultLlyt.setVisibility(View.VISIBLE);
				resultTv.setText(UITools.getLocaleTextResource(R.string.no_related_content));
				break;

			case SEARCH_RESULT_YES_CODE:
				selectAdapter.notifyDataSetChanged();
				photoAdapter.notifyDataSetChanged();
				resultLlyt.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_select_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout();
		initProgressDialog();
		loadData();
	}

	protected void initViews() {
		super.initViews();

		backBtn = (Button) findViewById(R.id.back_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		resultTv = (TextView) findViewById(R.id.result_tv);
		resultLlyt = (LinearLayout) findViewById(R.id.result_llyt);
		bottomLlyt = (LinearLayout) findViewById(R.id.bottom);
		dataLv = (ListView) findViewById(R.id.data_lv);
		photoLv = (HorizontalListView) findViewById(R.id.photo_lv);
		// The search bar becomes a list header, which is why onItemClick shifts positions by
		// getHeaderViewsCount.
		searchView = new SearchBarView(getActivity());
		searchView.addTextChangedListener(new TextWatcher() {
			String lastWhereValue = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newWhereValue = s.toString();
				
				// Repeat notifications with unchanged text are ignored so the same filter is not
				// run twice.
				if(newWhereValue.equals(lastWhereValue))
					return;
				lastWhereValue = newWhereValue;
				
				String result = searchView.getText().toString();
				List<BlogAccountModel> matches;
				// Empty text restores the full list. Otherwise matching is a case-sensitive
				// substring test on the account name, so typing "an" keeps only names containing
				// "an".
				if (result == null || result.equals("")) {
					matches = allData;
				} else {
					matches = searchData(searchView.getText().toString());
				}
				dealSearchResult(matches);
			}
		});
		searchView.getTextboxView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.getTextboxView().requestFocus();
				InputMethodManager.showSoftInput(v);
			}
		});
		dataLv.addHeaderView(searchView);
	}

	protected void initListeners() {
		super.initListeners();
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		dataLv.setOnItemClickListener(this);
		resultTv.setOnClickListener(this);
	}

	private void bindListView() {
		// The hint shows how many rows exist at bind time, formatted into the localized search
		// prompt.
		searchView.setHint(StringUtil.format(UITools.getLocaleTextResource(R.string.search_one_people_from_n), "" + mData.size()));
		selectAdapter = new SelectAdapter(getActivity(), mData, hasValue, type);
		dataLv.setAdapter(selectAdapter);

		photoAdapter = new SelectPhotoAdapter(getActivity(), checkList);
		photoLv.setAdapter(photoAdapter);

		// Tapping a face in the strip unticks that account: its map entry turns false, the list
		// redraws and the account leaves checkList. Only a key that is currently ticked triggers
		// this.
		photoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				BlogAccountModel model = checkList.get(position);
				Map<String, Boolean> checkedMap = selectAdapter.getCheckedMap();
				if (checkedMap.get(model.getAccountId() + model.getAccountType())) {
					checkedMap.put(model.getAccountId() + model.getAccountType(), false);
					selectAdapter.notifyDataSetChanged();
					removeByName(model.getAccountId() + model.getAccountType());
				}

				photoAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initLayout() {
		Intent intent = getIntent();
		// Missing extras give -1, which matches no mode or title branch, so the buttons and title
		// keep their layout defaults.
		type = intent.getIntExtra("sel_type", -1);
		securityType = intent.getIntExtra("security_type", -1);
		backData = (List<BlogAccountModel>) intent.getSerializableExtra("sel_accounts");

		if (backData != null && backData.size() > 0) {
			hasValue.clear();
			hasValue.addAll(backData);
		}

		// Single and browse modes hide OK and the bottom strip, because a tap there either returns
		// at once or opens a card; the two multi modes keep them for confirming.
		if (type == SELECT_TYPE_SINGLE) {
			okBtn.setVisibility(View.GONE);
			bottomLlyt.setVisibility(View.GONE);
		} else if (type == SELECT_TYPE_MULTIPLE) {
			okBtn.setVisibility(View.VISIBLE);
			bottomLlyt.setVisibility(View.VISIBLE);
		} else if (type == SELECT_TYPE_BROWSE) {
			okBtn.setVisibility(View.GONE);
			bottomLlyt.setVisibility(View.GONE);
		} else if (type == SELECT_TYPE_ALL_ACCOUNT){
			checkList.addAll(hasValue);
			okBtn.setVisibility(View.VISIBLE);
			bottomLlyt.setVisibility(View.VISIBLE);
		}

		// Defaults to the logged-in account; security type 6 replaces it with the account passed
		// as "model".
		curAccountMode = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
		// securityType only chooses the title here (4 contact, 0 my group, 5 project participants,
		// 6 my attention) and is echoed back with the result.
		if (securityType == 4) {
			titleTv.setText(UITools.getLocaleTextResource(R.string.contact));
		} else if (securityType == 0) {
			titleTv.setText(UITools.getLocaleTextResource(R.string.my_group));
		} else if (securityType == 5) {
			titleTv.setText(UITools.getLocaleTextResource(R.string.select_project_participants));
		} else if (securityType == 6) {
			curAccountMode = (BlogAccountModel) intent.getSerializableExtra("model");
			titleTv.setText(UITools.getLocaleTextResource(R.string.str_microblog_my_attention));
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString2(R.string.being_loading_data));
		// Not cancelable, so the screen stays blocked until a load-outcome message dismisses the
		// dialog.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void loadData() {

		// Runs off the main thread and touches views only by posting codes to mHandler.
		new Thread() {
			public void run() {
				super.run();
				List<BlogAccountModel> d = new ArrayList<BlogAccountModel>();
				if (NetworkUtil.checkNetwork(getActivity())) {
					allData = d;
					if (d.size() > 0) {
						mData.addAll(d);
						mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS_CODE);
					} else {
						mHandler.sendEmptyMessage(LOAD_DATA_RESULT_CODE);
					}
				} else {
					mHandler.sendEmptyMessage(LOAD_DATA_FAIL_CODE);
				}
			}

		}.start();
	}

	/**
	 * Collects, in allData order, the accounts whose name contains whereValue.
	 */
	private List<BlogAccountModel> searchData(String whereValue) {
		List<BlogAccountModel> d = new ArrayList<BlogAccountModel>();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (allData != null && allData.size() > 0) {
					for (int i = 0; i < allData.size(); i++) {
						BlogAccountModel model = allData.get(i);
						if (model.getAccountName().contains(whereValue)) {
							d.add(model);
						}
					}
				}
			}
		});
		return d;
	}

	/**
	 * Replaces the shown rows in place, then lets the handler refresh both adapters and toggle the
	 * no-content message.
	 */
	private void dealSearchResult(List<BlogAccountModel> d) {
		mData.clear();
		mData.addAll(d);
		if (mData.size() > 0) {
			mHandler.sendEmptyMessage(SEARCH_RESULT_YES_CODE);
		} else {
			mHandler.sendEmptyMessage(SEARCH_RESULT_NO_CODE);
		}

	}

	private List<BlogAccountModel> selectData(List<BlogAccountModel> d, int accountType) {
		List<BlogAccountModel> data = new ArrayList<BlogAccountModel>();
		for (int i = 0; i < d.size(); i++) {
			BlogAccountModel model = d.get(i);
			if (model.getAccountType() == accountType) {
				data.add(model);
			}
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		} else if (id == R.id.ok_btn) {
			Intent intent = new Intent();
			// checkList goes back as a Serializable list under "accounts", with securityType
			// echoed, the same shape that a single-choice tap returns.
			intent.putExtra("accounts", (Serializable) checkList);
			intent.putExtra("security_type", securityType);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.result_tv) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Taps on the search header are ignored. Other positions are shifted by the header count
		// to index mData, so with one header, position 3 maps to mData index 2.
		if (position < dataLv.getHeaderViewsCount()) {
			return;
		}
		if (type == SELECT_TYPE_MULTIPLE || type == SELECT_TYPE_ALL_ACCOUNT) {
			Map<String, Boolean> checkedMap = selectAdapter.getCheckedMap();
			BlogAccountModel model = mData.get(position - dataLv.getHeaderViewsCount());
			// The tick state is read from the row's third child, so this relies on SelectAdapter
			// rows being a LinearLayout of icon, name and CheckedTextView in that order.
			LinearLayout layout = (LinearLayout) view;
			ImageView iconView = (ImageView) layout.getChildAt(0);
			TextView nameView = (TextView) layout.getChildAt(1);
			CheckedTextView checkbox = (CheckedTextView) layout.getChildAt(2);
			if (checkbox.isChecked()) {
				// Unticking and ticking update the checked map and checkList together, both keyed
				// by the joined accountId and accountType.
				checkedMap.put(model.getAccountId() + model.getAccountType(), false);
				removeByName(model.getAccountId() + model.getAccountType());
				photoAdapter.notifyDataSetChanged();
			} else {
				checkedMap.put(model.getAccountId() + model.getAccountType(), true);
				checkList.add(model);
				photoAdapter.notifyDataSetChanged();
			}
			selectAdapter.notifyDataSetChanged();
		} else if (type == SELECT_TYPE_SINGLE) {
			Intent intent = new Intent();
			BlogAccountModel model = mData.get(position - dataLv.getHeaderViewsCount());
			// Appends the tapped account and returns checkList immediately, without waiting for
			// OK.
			checkList.add(model);
			intent.putExtra("accounts", (Serializable) checkList);
			intent.putExtra("security_type", securityType);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (type == SELECT_TYPE_BROWSE) {
			BlogAccountModel model = mData.get(position - dataLv.getHeaderViewsCount());
			Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogCardFragment.class);
			// Type 3 accounts are opened by the joined id-and-type string, other types by the
			// plain account id.
			if (model.getAccountType() == 3) {
				intent.putExtra("id", model.getAccountId() + model.getAccountType());
			} else {
				intent.putExtra("id", model.getAccountId());
			}
			intent.putExtra("account_type", model.getAccountType());
			intent.putExtra("name", model.getAccountName());
			startActivity(intent);
		}

	}

	private void removeByName(String name) {
		int position = findCheckedPositionByName(name);

		checkList.remove(position);

	}

	/**
	 * Scans checkList in order for the first account whose joined id and type equals name, and
	 * returns its index or -1.
	 */
	private int findCheckedPositionByName(String name) {
		int position = -1;
		for (BlogAccountModel entity : checkList) {
			position++;
			if (name.equals(entity.getAccountId() + entity.getAccountType())) {
				return position;
			}
		}

		return -1;
	}
	
}
