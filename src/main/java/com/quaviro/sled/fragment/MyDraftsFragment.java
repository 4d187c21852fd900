/*
 * Lists the logged-in user's saved drafts under a search header and lets them be opened, deleted
 * one by one from a long-press menu, or deleted in bulk in an edit mode. Every resume and every
 * change to the search text calls loadData, which rebuilds checkedDrafts from storage through
 * initData, filters it by title, enables or disables the edit button and refreshes the adapter.
 * checkedDrafts is the shared state: the adapter reads it directly, and row clicks, deleteInfo and
 * the bulk delete change it or the checked flags inside it. The edit button flips isDeleting;
 * leaving delete mode first deletes every checked draft and then reloads.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.DraftOperateApi;
import com.quaviro.sled.model.DraftModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SearchBarView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱（我的草稿）
 */
public class MyDraftsFragment extends CMBaseFragment  implements View.OnClickListener{
	private SoftReference<Drawable> DRAWABLE_LINK;
	private ImageView backImg;//返回按钮
	private TextView editTextView;
	private SearchBarView searchView;//搜索view
	private LinearLayout resultLlyt;//无草稿时显示的提示布局
	private ListView draftsLv;
	
	private MyAdapter adapter;
	/**
	 * Backs the adapter directly, so every change to it must be followed by bindListView for the
	 * list to update.
	 */
	private List<CheckedDraft> checkedDrafts=new ArrayList<MyDraftsFragment.CheckedDraft>();
	/**
	 * Number of rows checked in delete mode; row clicks raise and lower it, and it picks whether
	 * the edit button reads delete or cancel.
	 */
	private int editCount;
	
	/**
	 * True while rows show checkboxes; getView and the row click handler both read it.
	 */
	private boolean isDeleting=false;
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_mydrafts_layout, null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs draftsLv to be found already, because the search bar is added to it as a list
		// header.
		initLayout();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so the list matches storage, for example after a draft has been
		// opened in the editor.
		loadData();
	}
	
	protected void initViews() {
		super.initViews();
		backImg=(ImageView)findViewById(R.id.back_img);
		editTextView=(TextView)findViewById(R.id.edit_textv);
		resultLlyt=(LinearLayout)findViewById(R.id.result_llyt);
		draftsLv=(ListView)findViewById(R.id.drafts_lv);
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
		editTextView.setOnClickListener(this);
	}
	
	private void initLayout(){
		searchView = new SearchBarView(getActivity());
		searchView.setHint(getString2(R.string.input_text_to_search));
		searchView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				loadData();
			}
		});
		// Runs in onViewCreated, before onResume first sets the adapter, so the header is added
		// before setAdapter as older ListView versions require.
		draftsLv.addHeaderView(searchView,null,true);
	}
	
	private void bindListView(){
		// The adapter reads checkedDrafts itself, so after the first call only a change
		// notification is needed.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MyAdapter();
			draftsLv.setAdapter(adapter);
		}
	}
	
	private void loadData(){
		String whereValue =  searchView.getText().toString();
		// Example: with drafts titled "Trip notes" and "Notes", the query "Notes" keeps only
		// "Notes", because contains is case-sensitive.
		if(!TextUtils.isEmpty(whereValue)){
			//查询草稿
			initData();
			List<CheckedDraft> cList=new ArrayList<>();
			for(CheckedDraft cd : this.checkedDrafts){
				if(cd.getDraftModel().getDraftTitle().contains(whereValue)) cList.add(cd);
			}
			// Copies the matches back into the same list instance, because the adapter holds on to
			// checkedDrafts rather than a copy.
			this.checkedDrafts.clear();
			for(CheckedDraft cd : cList) this.checkedDrafts.add(cd);
		}else{
			initData();
		}
		// The button is also disabled when a search matches nothing, even though drafts exist.
		if(this.checkedDrafts.isEmpty())
			editTextView.setEnabled(false);
		else
			editTextView.setEnabled(true);
		bindListView();
	}
	//初始化草稿数据
	private void initData(){
		// Each reload starts from fresh unchecked wrappers, so any checkbox state from before is
		// dropped.
		if(!checkedDrafts.isEmpty()) checkedDrafts.clear();
		String userId=ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
		List<DraftModel> draftList=DraftOperateApi.getDraftsByUserId(userId);
		// Visibility is based on the unfiltered stored drafts, so a search with no matches still
		// shows the list with only its search header.
		if(draftList.isEmpty()){
			resultLlyt.setVisibility(View.VISIBLE);
			draftsLv.setVisibility(View.GONE);
		}else{
			resultLlyt.setVisibility(View.GONE);
			draftsLv.setVisibility(View.VISIBLE);
			for(DraftModel draftModel : draftList){
				CheckedDraft cd=new CheckedDraft(draftModel, false);
				checkedDrafts.add(cd);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if(viewId==R.id.back_img){
			finish();
		}else if(viewId==R.id.edit_textv){
			//编辑事件触发
			if(this.isDeleting){
				// Runs only on the press that ends delete mode; the reload below then fetches from
				// storage, so the deleted drafts drop out of the list.
				for(CheckedDraft checkedDraft : checkedDrafts){
					if(checkedDraft.isChecked){
						DraftOperateApi.deleteDraft(checkedDraft.getDraftModel());
						editCount--;//删除数量递减
					}
				}
			}
			//把删除事件取反
			this.isDeleting=!this.isDeleting;
			//更新编辑标题
			editTextView.setText(this.isDeleting ? UITools.getLocaleTextResource(R.string.cancel) : UITools.getLocaleTextResource(R.string.edit));
			//发生编辑事件重新对数据进行加载
			loadData();
		}
	}
	
	/**
	 * 加载动态中含有表情的内容
	 * @param content
	 * @return
	 */
	public SpannableStringBuilder generateMicroblogSsb(String content) {
		// Text wrapped in angle brackets, such as "<abc>", is shown as plain gray text instead of
		// being parsed for expressions.
		if(content.startsWith("<") && content.endsWith(">")){
			return generateEmptyContent(content);
		}
		return ExpressionsFactory.getInstance().parseExpressionsOfContent(content);
	}
	
	//对空内容进行特殊处理
	private SpannableStringBuilder generateEmptyContent(String text){
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		// The span covers the whole text, from 0 to its length.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_blue)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannableString;
	}
	
	/**
	 * checkbox与草稿绑定类
	 */
	public class CheckedDraft extends DraftModel{
		private boolean isChecked;
		private DraftModel draftModel;
		public CheckedDraft(DraftModel draftModel,boolean isChecked) {
			this.draftModel=draftModel;
			this.isChecked=isChecked;
		}
		public boolean isChecked() {
			return isChecked;
		}
		public DraftModel getDraftModel() {
			return draftModel;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public void setDraftModel(DraftModel draftModel) {
			this.draftModel = draftModel;
		}
	}
	
	/**
	 * Reads checkedDrafts from the enclosing fragment; positions passed to it index that list.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return checkedDrafts.size();
		}

		@Override
		public Object getItem(int position) {
			return checkedDrafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is filtered or a row is removed.
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the listeners
			// are bound again with the current position each time.
			View view = getActivity().getLayoutInflater().inflate(R.layout.adapter_mydrafts_item, parent, false);
			TextView content=(TextView)view.findViewById(R.id.draft_tv);
			SpannableStringBuilder style=generateMicroblogSsb(checkedDrafts.get(position).getDraftModel().getDraftTitle());
			content.setText(style);
			
			TextView creatDate=(TextView)view.findViewById(R.id.draft_time);
			creatDate.setText(checkedDrafts.get(position).getDraftModel().getDraftDate());
			
			final CheckedTextView checkedView=(CheckedTextView)view.findViewById(R.id.draft_delete_checked);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 切换复选状态，并记录到ischeck属性中以确定数据删除（会被下面的监听替换）
					 */
					boolean currState=!checkedView.isChecked();
					checkedView.setChecked(currState);
					checkedDrafts.get(position).setChecked(currState);
				}
			});
			// Checkboxes are shown only in delete mode; a reload after the edit button is pressed
			// redraws every row with the new mode.
			if(!isDeleting)
				checkedView.setVisibility(View.GONE);
			else
				checkedView.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside delete mode a tap opens the draft; inside it the tap toggles the
					// row's check. Example: checking two rows gives editCount 2 and the label
					// "delete"; unchecking both returns it to 0 and "cancel".
					if(!isDeleting){
						gotoEdit(position);
					}else{
						boolean currState=!checkedView.isChecked();
						if(currState)
							editCount++;
						else
							editCount--;
						checkedView.setChecked(currState);
						checkedDrafts.get(position).setChecked(currState);
						//删除
						editTextView.setText( editCount>0 ? UITools.getLocaleTextResource(R.string.delete) : UITools.getLocaleTextResource(R.string.cancel) );
					}
				}
			});
			// Long-press menu: item 1 deletes the draft and item 2 opens it; returning true marks
			// the click as handled.
			view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(Menu.NONE,1,Menu.NONE, UITools.getLocaleTextResource(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							deleteInfo(position);
							return true;
						}
					});
					menu.add(Menu.NONE,2,Menu.NONE, UITools.getLocaleTextResource(R.string.edit)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							 gotoEdit(position);
							return true;
						}
					});
				}
			});
			return view;
		}

		//删除草稿
		public void deleteInfo(int index){
			DraftModel draftModel=checkedDrafts.get(index).getDraftModel();
			DraftOperateApi.deleteDraft(draftModel);
			//更新原有数据评并刷新
			checkedDrafts.remove(index);
			bindListView();
		}
		
		/**
		 * The stored draft is deleted before the editor opens, and the model travels in the
		 * "draft" extra with "hasDrafts" set to true, so the editor gets the content while the
		 * list no longer holds it on resume.
		 */
		public void gotoEdit(int index){
			DraftModel draftModel=checkedDrafts.get(index).getDraftModel();
			DraftOperateApi.deleteDraft(draftModel);
			Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogEditFragment.class);
			intent.putExtra("hasDrafts", true);
			intent.putExtra("draft", draftModel);
			startActivity(intent);
		}
	}
}
