/*
 * Shows the mail account's server folders in a drag-sortable list so the user can tick which
 * folders to show and in what order, and returns that choice to the caller. onCreate loads the
 * saved rows for the current account, then a worker thread connects the shared store and sends
 * GETFOLDER. A second worker collects every folder and sends SHOWFOLDER, whose handling merges
 * them with the saved ticks and order. Leaving the screen rewrites the account's rows in one
 * transaction and returns the ticked names as the result.
 */
package com.quaviro.sled.email.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.dslv.DragSortListView;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.ConnUtil;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.SortEamailFolderByOrderIndex;
import com.quaviro.sled.model.EmailFolderModel;
import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Collections;

import javax.mail.Folder;

//邮件分栏选择界面
public class EmailFolderSelectedActivity extends ListActivity implements EmailHandle.IHandleMessage
{
	private EmailHandle handle;
	private View backView;
	/**
	 * Holds the saved rows until SHOWFOLDER clears and refills it with the merged list; the
	 * adapter, the drop listener and setResult all use this same list.
	 */
	private ArrayList<EmailFolderModel> dataSrc = new ArrayList<EmailFolderModel>();
	private String loginUser;
	private ProgressDialog mProgressDialog = null;
	private IMAPFolder rootFolder;
	private FolderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_folderselected);

		initViews();
		initListenners();
		initData();
		// Saved rows are already loaded, so with no network the list is simply never filled and no
		// folders are fetched.
		boolean isNetworkAvailable = ConnUtil.isNetworkAvailable(getBaseContext());
		if (!isNetworkAvailable)
		{
			Toast.makeText(getBaseContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handle.sendEmptyMessage(SHOWDIALOG);
				try
				{
					// The store is shared through LoginEnvironment, so an earlier login is reused
					// and only a missing or disconnected store is created or reconnected.
					if (LoginEnvironment.getInstance().store == null)
					{
						LoginEnvironment.getInstance().store =
								ConnUtil.login(LoginEnvironment.getInstance().getCurrentLoginUser(),
										LoginEnvironment.getInstance().getCurrentLoginPassword());
					}
					if (!LoginEnvironment.getInstance().store.isConnected())
					{
						LoginEnvironment.getInstance().store.connect();
					}
					rootFolder = (IMAPFolder) LoginEnvironment.getInstance().store.getDefaultFolder();
					handle.sendEmptyMessage(GETFOLDER);
				}
				catch (Exception E)
				{
					E.printStackTrace();
					// On any login or connect failure only the dialog is closed; GETFOLDER is
					// never sent, so the list stays empty.
					handle.sendEmptyMessage(CLOSEDIALOG);
				}
			}
		}).start();
	}

	@Override
	public DragSortListView getListView()
	{
		return (DragSortListView) super.getListView();
	}

	/**
	 * The handle and its notify callback must be set here, before onCreate starts the thread that
	 * sends messages to it.
	 */
	protected void initViews()
	{
		backView = this.findViewById(R.id.back_view);
		this.handle = new EmailHandle(this);
		handle.notify = this;
	}

	protected void initListenners()
	{
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is set before finish so the caller receives the saved selection from
				// the back view as well as from the back key.
				setResult();
				EmailFolderSelectedActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		this.setResult();
		super.onBackPressed();
	}

	protected void initData()
	{
		loginUser = LoginEnvironment.getInstance().getCurrentLoginUser();
		try
		{
			dataSrc =
					(ArrayList<EmailFolderModel>) new Select().from(EmailFolderModel.class)
							.where("emailAccount=?", LoginEnvironment.getInstance().getCurrentLoginUser()).execute();
		}
		catch (Exception exception)
		{
			dataSrc = new ArrayList<EmailFolderModel>();
			exception.printStackTrace();
		}

	}

	/**
	 * Message codes shared by the worker threads and handleMessage; each value must stay distinct.
	 */
	private final int SHOWDIALOG = 3, CLOSEDIALOG = 4, GETFOLDER = 5, SHOWFOLDER = 6;

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case SHOWDIALOG:
				// The dialog is built once; CLOSEDIALOG sets it back to null, so a later
				// SHOWDIALOG builds a new one.
				if (mProgressDialog == null)
				{
					mProgressDialog = new ProgressDialog(EmailFolderSelectedActivity.this);
					mProgressDialog.setTitle("温馨提示");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(true);
					mProgressDialog.setMessage("正在加载服务器文件夹...");
				}
				// A second SHOWDIALOG while the dialog is up only changes its text instead of
				// showing it again.
				if (mProgressDialog.isShowing())
				{
					mProgressDialog.setMessage("正在读取数据...");
				}
				else
				{
					mProgressDialog.show();
				}
				break;
			case CLOSEDIALOG:
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case GETFOLDER:
				getFolderOnThread();
				break;
			case SHOWFOLDER:
				// Unread and inbox are always added first with index 0 and 1 and ticked, whatever
				// the server returns.
				ArrayList<EmailFolderModel> serverFolders = new ArrayList<EmailFolderModel>();
				EmailFolderModel unread = new EmailFolderModel();
				unread.folderName = "未读邮件";
				unread.isCheck = true;
				unread.sortIndex = 0;
				EmailFolderModel inbox = new EmailFolderModel();
				inbox.folderName = "收件箱";
				inbox.isCheck = true;
				inbox.sortIndex = 1;
				serverFolders.add(unread);
				serverFolders.add(inbox);
				for (int i = 0; i < folderArrayList.size(); i++)
				{
					Folder f = folderArrayList.get(i);
					String folderName = f.getFullName();
					// Server folders named like the two fixed entries, or INBOX in any case, are
					// skipped so they are not listed twice.
					if (folderName.contains("未读邮件") || folderName.contains("收件箱")
							|| folderName.toUpperCase().equals("INBOX"))
					{
						continue;
					}
					// Some server names are mapped to local display names before matching, so
					// saved rows must use the mapped names.
					if (folderName.toLowerCase().equals("drafts"))
					{
						folderName = "草稿箱";
					}
					if (folderName.toLowerCase().equals("junk"))
					{
						folderName = "垃圾箱";
					}
					if (folderName.toLowerCase().equals("sent messages"))
					{
						folderName = "已发送";
					}
					if(folderName.toLowerCase().equals("deleted messages"))
					{
						folderName = "已删除";
					}

					EmailFolderModel serverFolderModel = new EmailFolderModel();
					serverFolderModel.folderName = folderName;
					// An unmatched folder gets 1000 + i, so the third server folder with no saved
					// row gets 1002, well above the indices setResult saves.
					serverFolderModel.sortIndex = 1000 + i;
					for (EmailFolderModel localFolderModel : dataSrc)
					{
						// Matching is by exact display name; a saved row overrides both the tick
						// and the index.
						if (serverFolderModel.folderName.equals(localFolderModel.folderName))
						{
							serverFolderModel.isCheck = localFolderModel.isCheck;
							serverFolderModel.sortIndex = localFolderModel.sortIndex;
						}
					}
					serverFolders.add(serverFolderModel);
				}
				// After sorting, the list object itself is refilled rather than replaced, since
				// drop and setResult read dataSrc.
				Collections.sort(serverFolders, new SortEamailFolderByOrderIndex());
				dataSrc.clear();
				dataSrc.addAll(serverFolders);
				adapter = new FolderListAdapter(dataSrc);
				setListAdapter(adapter);
				DragSortListView list = getListView();
				list.setDropListener(onDrop);
				list.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Filled by the worker in getFolder and read by handleMessage after SHOWFOLDER.
	 */
	volatile ArrayList<Folder> folderArrayList = new ArrayList<Folder>();

	private void getFolderOnThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				getFolder(rootFolder);
				handle.sendEmptyMessage(SHOWFOLDER);
			}
		}).start();
	}

	/**
	 * Walks the tree depth-first and adds each folder after its children, so children come before
	 * their parent.
	 */
	private void getFolder(Folder folder)
	{
		if (folder == null)
			return;
		try
		{
			Folder[] folders = null;
			// For accounts whose address contains either domain string every folder is listed; for
			// all others only subscribed folders are.
			if (loginUser.contains("@163.com") || loginUser.contains("@corp-mail.example"))
				folders = folder.list();
			else
				folders = folder.listSubscribed();
			if (folders != null && folders.length > 0)
			{
				for (Folder f : folders)
					getFolder(f);
			}
			String folderName = folder.getFullName();
			// A folder with an empty full name, such as the default root, is walked but not added
			// to the list.
			if (folderName.equals(""))
			{
				return;
			}
			folderArrayList.add(folder);
		}
		catch (Exception E)
		{
			// A failure skips only this folder and whatever was not yet reached under it; the walk
			// carries on with its siblings.
			E.printStackTrace();
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				if (adapter != null)
				{
					DragSortListView list = getListView();
					EmailFolderModel item = dataSrc.get(from);

					EmailFolderModel toItem = dataSrc.get(to);

					// Unread and inbox are pinned: dragging them, or dropping onto their slot, is
					// refused and the list is only redrawn to put the dragged row back.
					if (item.folderName.contains("未读") || item.folderName.contains("收件箱")
							|| toItem.folderName.contains("未读") || toItem.folderName.contains("收件箱"))
					{
						adapter.notifyDataSetChanged();
						return;
					}

					// Removing the item first and then inserting it at to moves it, shifting the
					// rows between the two positions by one.
					dataSrc.remove(item);

					dataSrc.add(to, item);
					adapter.notifyDataSetChanged();
					LogPrint.debug("DSLV", "Selected item is " + list.getCheckedItemPosition());
				}
			}
		}
	};

	public class FolderListAdapter extends BaseAdapter
	{
		ArrayList<EmailFolderModel> dataList = new ArrayList<EmailFolderModel>();

		FolderListAdapter(ArrayList<EmailFolderModel> dataList)
		{
			this.dataList = dataList;
		}

		@Override
		public int getCount()
		{
			if (dataList == null)
			{
				return 0;
			}
			return dataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		protected View.OnClickListener onCheckBoxClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) v;
				// The checkbox tag is set in getView to the row's model, so the click writes the
				// tick straight into dataSrc.
				EmailFolderModel folderModel = (EmailFolderModel) v.getTag();
				folderModel.isCheck = checkBox.isChecked();
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(EmailFolderSelectedActivity.this).inflate(R.layout.folderselected_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.folder_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.folder_ico);
				holder.dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.folder_check);
				holder.checkBox.setOnClickListener(onCheckBoxClickListener);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			EmailFolderModel folderModel = dataList.get(position);
			String folderName;
			// A server INBOX name is shown and given an icon as the inbox even though the model
			// keeps the raw name.
			if (folderModel.folderName.equals("INBOX"))
			{
				folderName = "收件箱";
			}
			else
			{
				folderName = folderModel.folderName;
			}
			holder.iconView.setImageResource(getFolderIcon(folderName));
			holder.name.setText(folderName);
			// The pinned rows are forced ticked and disabled on every bind, since a recycled view
			// may carry another row's state.
			if (folderName.contains("未读") || folderName.contains("收件箱"))
			{
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(false);
			}
			else
			{
				holder.checkBox.setChecked(folderModel.isCheck);
				holder.checkBox.setEnabled(true);
			}
			// The tag is reset on every bind so a reused checkbox always points to the model now
			// shown.
			holder.checkBox.setTag(folderModel);
			convertView.setTag(holder);
			return convertView;
		}

		private final class ViewHolder
		{
			private TextView name;
			private ImageView iconView;
			private ImageView dragView;
			private CheckBox checkBox;
		}

		/**
		 * @return 文件夹名称对应的图标
		 */
		private int getFolderIcon(String filename)
		{
			int result = 0;
			// Order matters: the first matching test wins, and any name matching none of them
			// falls back to the inbox icon.
			if (filename.contains("收件") || filename.contains("标星"))
				result = R.drawable.inbox;
			else if (filename.contains("未读邮件"))
				result = R.drawable.unread;
			else if (filename.contains("已发送"))
				result = R.drawable.outbox;
			else if (filename.contains("草稿箱"))
				result = R.drawable.draft;
			else if (filename.contains("已删除"))
				result = R.drawable.deletemenu;
			else
				result = R.drawable.inbox;

			return result;
		}

	}

	protected void setResult()
	{
		ArrayList<String> selectBox = new ArrayList<String>();

		selectBox.add("未读邮件");
		selectBox.add("收件箱");

		String folderName = null;
		EmailFolderModel folderModel;
		ActiveAndroid.beginTransaction();
		// The account's rows are deleted and rewritten inside one transaction, so a failure before
		// setTransactionSuccessful leaves the old rows in place.
		new Delete().from(EmailFolderModel.class).where("emailAccount=?", loginUser).execute();

		// The two pinned rows are saved first with index 0 and 1, without copying a tick from the
		// list.
		folderModel = new EmailFolderModel();
		folderModel.sortIndex = 0;
		folderModel.folderName = "未读邮件";
		folderModel.emailAccount = loginUser;
		folderModel.save();

		folderModel = new EmailFolderModel();
		folderModel.sortIndex = 1;
		folderModel.folderName = "收件箱";
		folderModel.emailAccount = loginUser;
		folderModel.save();

		for (int i = 0; i < dataSrc.size(); i++)
		{
			EmailFolderModel sourceModel = dataSrc.get(i);
			// The rows were deleted above, so each folder is written as a new row.
			folderModel = new EmailFolderModel();
			folderModel.folderName = sourceModel.folderName;
			folderModel.isCheck = sourceModel.isCheck;
			// Indices start at the list size to stay above the pinned ones and keep list order:
			// with 5 entries they are 5 through 9.
			folderModel.sortIndex = dataSrc.size() + i;
			folderModel.emailAccount = loginUser;
			folderModel.save();
			folderName = folderModel.folderName;
			// The result list starts with the two pinned names and adds each other ticked name
			// once, in list order.
			if (!selectBox.contains(folderName) && folderModel.isCheck)
			{
				selectBox.add(folderName);
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();

		Intent intent = new Intent();
		intent.putStringArrayListExtra("selectBox", selectBox);
		setResult(Activity.RESULT_OK, intent);
	}
}
