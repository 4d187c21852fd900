/*
 * Binds a list of FileBean entries to file-list rows. Folders (file_type 0) show the more icon and
 * get a long-press menu whose delete action calls deleteDir. Files show their size and a
 * name-based icon, plus a checkbox when the host activity's intent sets isMulti. Row clicks go to
 * the registered OnItemClickListener along with the row's holder and position. Dividers come from
 * BGAdapter, indented by 58dip.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.fragment.BaseListFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.List;
import java.util.Map;

public class FileListAdapter extends BGAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<FileBean> data;
	protected OnItemClickListener onClickListener;
	private String browseLoactionType;
	protected boolean isMulti;

	/**
	 * Reads isMulti from the hosting activity's intent, so listFragment.getActivity() must be
	 * non-null at construction time.
	 */
	public FileListAdapter(Context c, BaseListFragment listFragment, List<FileBean> d, String browseLoactionType, int operate_type) {
		this.mContext = c;
		this.listFragment = listFragment;
		data = d;
		mInflater = LayoutInflater.from(mContext);
		this.browseLoactionType = browseLoactionType;
		this.operateType = operate_type;
		Intent intent = listFragment.getActivity().getIntent();
		isMulti = intent.getBooleanExtra("isMulti", false);
	}



	public int getCount() {
		// A null or empty list counts as zero rows.
		return data != null && data.size() > 0 ? data.size() : 0;
	}

	public Object getItem(int position) {
		// A null list yields null, but a position outside the list still throws from List.get.
		return data != null && data.size() > 0 ? data.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected int getPaddingLeftDip() {
		// Divider indent in dip that BGAdapter applies to every row except the last.
		return 58;
	}

	@Override
	public View getView2(final int position, View convertView, ViewGroup parent) {

		final ViewHolder mHolder;
		// Safe only while data is non-null, because getCount returns 0 otherwise and no rows are
		// requested.
		final FileBean bean = data.get(position);
		// Child views are looked up once per inflated row and kept in the default tag. This does
		// not collide with the keyed tag that BGAdapter uses.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_file_list_layout_item, null);
			mHolder.iconIV = (ImageView) convertView.findViewById(R.id.icon_iv);
			mHolder.moreIV = (ImageView) convertView.findViewById(R.id.more_iv);
			mHolder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
			mHolder.sizeTV = (TextView) convertView.findViewById(R.id.size_tv);
			mHolder.dateTV = (TextView) convertView.findViewById(R.id.date_tv);
			mHolder.checkedView = (CheckedTextView) convertView.findViewById(R.id.checked_view);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final View itemView = convertView;
		final ViewHolder holder = mHolder;
		// The listener is set again on every bind so the captured position matches the row's
		// current position. onClickListener is read at click time, so setting it after binding
		// still works.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(itemView, holder, position);
				}
			}
		});

		// Hidden on every bind and shown again only for files in multi mode, so a recycled row
		// does not keep a stale checkbox.
		mHolder.checkedView.setVisibility(View.GONE);

		if (bean.getFile_type() == 0) {
			mHolder.moreIV.setVisibility(View.VISIBLE);
			mHolder.sizeTV.setVisibility(View.GONE);
			// Folder rows get a delete menu that captures this bean; file rows clear it on bind.
			convertView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							deleteDir(bean.getFile_path());
							return true;
						}
					});
				}
			});
		} else {
			mHolder.moreIV.setVisibility(View.GONE);
			mHolder.sizeTV.setVisibility(View.VISIBLE);
			mHolder.sizeTV.setText(FileUtil.getFileSize(bean.getFile_size()));
			// Clears long-click and any context menu listener left from a recycled folder row.
			convertView.setOnLongClickListener(null);
			convertView.setOnCreateContextMenuListener(null);
			if(isMulti)
				mHolder.checkedView.setVisibility(View.VISIBLE);
		}
		// Folders use a fixed folder icon, while files get an icon chosen from their name by
		// FileUtil.
		if(bean.getFile_type() == 0){
			int iconId = R.drawable.file_icon_folder;
			mHolder.iconIV.setImageResource(iconId);
		}else{
			int iconId = FileUtil.getFileIconByName(bean.getFile_name());
			mHolder.iconIV.setImageResource(iconId);
		}
		mHolder.nameTV.setText(bean.getFile_name());
		mHolder.dateTV.setText(bean.getFile_date());
		// Runs after all base fields are set, so an override can replace any of them.
		onBindView(mHolder, bean);
		return convertView;
	}
	
	protected void onBindView(ViewHolder mHolder, FileBean bean){
		
	}

	/**
	 * Holds the child views found once when a row is inflated.
	 */
	public static class ViewHolder {
		public ImageView iconIV;
		public ImageView moreIV;
		public TextView nameTV;
		public TextView sizeTV;
		public TextView dateTV;
		public CheckedTextView checkedView;
	}

	/**
	 * Shows a non-cancelable progress dialog on the calling thread, then deletes on a new thread.
	 * On success the dialog calls updateListFragment to reload the list; otherwise it shows an
	 * error.
	 */
	protected void deleteDir(final String path) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			public void run() {
				boolean check = false;
				// When browseLoactionType is "disk", nothing is deleted, check stays false, and
				// the error message is shown.
				if (!"disk".equals(browseLoactionType)) {
					check = FileUtil.deleteFile(mContext, path);
				}
				if (check) {
					progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), new Method.Action() {

						@Override
						public void invoke() {
							listFragment.updateListFragment();
						}

					});
				} else {
					progressDialog.error(UITools.getLocaleTextResource(R.string.delete_fail) + "！", null);
				}
			}
		}.start();
	}

	public static interface OnItemClickListener {
		/**
		 * Receives the clicked row view, its ViewHolder and the row's position at bind time.
		 */
		void onClick(View itemView, ViewHolder holder, int position);
	}

	public void setOnItemClickListener(OnItemClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private int operateType;
	/**
	 * Supplies the activity intent in the constructor and the list refresh after a successful
	 * delete.
	 */
	private BaseListFragment listFragment;
	private Map<String, Boolean> checkedMap;


	public Map<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

}
