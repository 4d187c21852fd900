package com.quaviro.sled.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.fragment.EmailListFragment;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.wedget.ActionSheetDialog;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.model.EmailFolderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mailbox: the signed-in account's messages of one folder, with folder choice, writing, the
 * more-functions page and the account settings. Without a signed-in account it asks for one first.
 */
public class MainActivity extends EmailBaseActivity {
	/** The mailbox screen while it is open; the account login page keeps its settings here. */
	public static Context currentActivity;

	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_FOLDERS = 2;
	private static final int REQUEST_SETTING = 3;

	private TextView titleView;
	private EmailListFragment listFragment;

	private final BroadcastReceiver folderChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switchFolder(intent.getStringExtra("folderName"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.email_activity_main);
		registerLocalBroadcastReceiver(folderChangeReceiver,
				new IntentFilter(EmailMoreFunctionsActivity.ACTION_SELECTEDFOLDERCHANGE));
		EmailAccount account = EmailAccount.getLoginAccount();
		if (account == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		} else {
			LoginEnvironment.getInstance().setcurrentLoginUser(account.userName);
			LoginEnvironment.getInstance().setcurrentLoginPassword(account.passWord);
			showList();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.email_title);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener folderListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolders();
			}
		};
		titleView.setOnClickListener(folderListener);
		findViewById(R.id.email_folder_view).setOnClickListener(folderListener);
		findViewById(R.id.email_more_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EmailMoreFunctionsActivity.class));
			}
		});
		findViewById(R.id.email_write_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EditEmailActivity.class));
			}
		});
		findViewById(R.id.email_setting_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailAccountSettingActivity.account = EmailAccount.getLoginAccount();
				Intent intent = new Intent(MainActivity.this, EmailAccountSettingActivity.class);
				intent.putExtra("accountsize", EmailAccount.getAllAccount().size());
				startActivityForResult(intent, REQUEST_SETTING);
			}
		});
	}

	private void showList() {
		if (TextUtils.isEmpty(EmailListFragment.dataSrcFlg))
			EmailListFragment.dataSrcFlg = "收件箱";
		titleView.setText(EmailListFragment.dataSrcFlg);
		if (listFragment == null) {
			listFragment = new EmailListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.email_list_container, listFragment).commitNow();
		} else {
			listFragment.reload();
		}
	}

	private void switchFolder(String folderName) {
		if (TextUtils.isEmpty(folderName))
			return;
		EmailListFragment.dataSrcFlg = EmailUtil.getFolderDisplayName(folderName);
		showList();
	}

	/**
	 * The folders chosen for the mailbox (unread and inbox always first), and the folder
	 * management page.
	 */
	private void showFolders() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("切换文件夹");
		for (final String folderName : getSelectedFolders()) {
			dialog.addSheetItem(folderName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					switchFolder(folderName);
				}
			});
		}
		dialog.addSheetItem("管理文件夹", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				startActivityForResult(new Intent(MainActivity.this, EmailFolderSelectedActivity.class), REQUEST_FOLDERS);
			}
		});
		dialog.show();
	}

	private List<String> getSelectedFolders() {
		List<String> folders = new ArrayList<String>();
		folders.add("未读邮件");
		folders.add("收件箱");
		List<EmailFolderModel> saved = new Select().from(EmailFolderModel.class)
				.where("emailAccount=? AND isCheck=?", LoginEnvironment.getInstance().getCurrentLoginUser(), 1)
				.orderBy("sortIndex").execute();
		for (EmailFolderModel folder : saved) {
			if (!folders.contains(folder.folderName))
				folders.add(folder.folderName);
		}
		return folders;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				EmailListFragment.dataSrcFlg = "收件箱";
				showList();
			} else if (listFragment == null) {
				finish();
			}
		} else if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK) {
			showFolders();
		} else if (requestCode == REQUEST_SETTING) {
			if (resultCode == 11) {
				// The account was signed out: go on with the account left signed in, or sign in anew.
				LoginEnvironment.getInstance().reset();
				EmailAccount account = EmailAccount.getLoginAccount();
				if (account == null) {
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
					return;
				}
				LoginEnvironment.getInstance().setcurrentLoginUser(account.userName);
				LoginEnvironment.getInstance().setcurrentLoginPassword(account.passWord);
				EmailListFragment.dataSrcFlg = "收件箱";
			}
			showList();
		}
	}

	/**
	 * Closes the mailbox with the given result.
	 */
	public void finish(int resultCode) {
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (currentActivity == this)
			currentActivity = null;
		super.onDestroy();
	}
}
