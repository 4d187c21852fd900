package com.quaviro.sled.email.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.activity.EmailDatailActivity;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.utils.MailReceiver;
import com.quaviro.sled.email.utils.SortEmailBySendDate;
import com.quaviro.sled.email.wedget.RefreshListView;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.UIDFolder;
import javax.mail.search.FlagTerm;

/**
 * Messages of the open folder (dataSrcFlg), newest first, unread ones marked. It shows what was
 * kept from the last visit at once, then fetches the folder from the server; pulling the list
 * down fetches it again.
 */
public class EmailListFragment extends CMBaseFragment implements RefreshListView.OnRefreshListener {
	/** The open folder, by its display name ("收件箱", "未读邮件", "已发送", or the folder's own name). */
	public static String dataSrcFlg = "收件箱";
	private static volatile boolean isLoading = false;

	private static final int REQUEST_DETAIL = 1;

	private RefreshListView listView;
	private TextView emptyView;
	private final EmailListAdapter adapter = new EmailListAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static boolean getIsLoading() {
		return isLoading;
	}

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.email_fragment_list, container, false);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (RefreshListView) rootView.findViewById(R.id.email_list);
		emptyView = (TextView) rootView.findViewById(R.id.email_list_empty);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= adapter.getCount())
					return;
				EmailDatailActivity.email = adapter.getItem(index);
				EmailDatailActivity.dataSrcPosition = index;
				startActivityForResult(new Intent(getActivity(), EmailDatailActivity.class), REQUEST_DETAIL);
			}
		});
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		reload();
	}

	/**
	 * Shows the open folder: what is kept of it at once, then what the server has.
	 */
	public void reload() {
		String box = dataSrcFlg;
		ArrayList<EmailMessageModel> emails = LoginEnvironment.getInstance().getEmail(box);
		if (emails.isEmpty() || !box.equals(emails.get(0).getEmailBox())) {
			List<EmailMessageModel> rows = new Select().from(EmailMessageModel.class)
					.where("emailAccount=? AND emailBox=?", LoginEnvironment.getInstance().getCurrentLoginUser(), box)
					.orderBy("sentdata DESC").execute();
			emails = new ArrayList<EmailMessageModel>(rows);
			LoginEnvironment.getInstance().setEmail(box, emails);
		}
		adapter.setData(emails);
		listView.showHeaderView();
		onRefreshing();
	}

	@Override
	public void onRefreshing() {
		final String box = dataSrcFlg;
		final String user = LoginEnvironment.getInstance().getCurrentLoginUser();
		new Thread(new Runnable() {
			@Override
			public void run() {
				isLoading = true;
				ArrayList<EmailMessageModel> emails = null;
				try {
					emails = fetch(user, box);
				} catch (Exception e) {
					LogPrint.debug("EmailListFragment", "fetch " + box + " failed: " + e);
				} finally {
					isLoading = false;
				}
				final ArrayList<EmailMessageModel> result = emails;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isAdded())
							return;
						listView.refreshFinish();
						if (!box.equals(dataSrcFlg))
							return;
						if (result == null) {
							Toast.makeText(getActivity(), "收取邮件失败", Toast.LENGTH_SHORT).show();
							return;
						}
						LoginEnvironment.getInstance().setEmail(box, result);
						adapter.setData(result);
					}
				});
			}
		}).start();
	}

	@Override
	public void onLoadingMore(int position) {
		// The whole folder is fetched at once, so there is nothing more to load.
		listView.refreshFinish();
	}

	/**
	 * Reads the folder's messages from the server and brings the kept copy in line: new messages
	 * are added, read states updated, and messages gone from the server dropped.
	 */
	private static ArrayList<EmailMessageModel> fetch(String user, String box) throws Exception {
		LoginEnvironment environment = LoginEnvironment.getInstance();
		IMAPFolder folder = environment.getIMAPFolder(environment.getStore(), EmailUtil.getFolderName(user, box), Folder.READ_ONLY);
		if (folder == null || !folder.isOpen())
			throw new Exception("folder not open: " + box);
		Message[] messages = "未读邮件".equals(box) ? folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))
				: folder.getMessages();
		FetchProfile profile = new FetchProfile();
		profile.add(FetchProfile.Item.ENVELOPE);
		profile.add(FetchProfile.Item.FLAGS);
		profile.add(FetchProfile.Item.CONTENT_INFO);
		profile.add(UIDFolder.FetchProfileItem.UID);
		folder.fetch(messages, profile);

		Map<Long, EmailMessageModel> kept = new HashMap<Long, EmailMessageModel>();
		List<EmailMessageModel> rows = new Select().from(EmailMessageModel.class)
				.where("emailAccount=? AND emailBox=?", user, box).execute();
		for (EmailMessageModel row : rows)
			kept.put(row.getUID(), row);

		ArrayList<EmailMessageModel> emails = new ArrayList<EmailMessageModel>();
		ActiveAndroid.beginTransaction();
		try {
			for (Message message : messages) {
				EmailMessageModel fresh = new MailReceiver(message).toModel(folder.getUID(message), user, box);
				EmailMessageModel row = kept.remove(fresh.getUID());
				if (row == null) {
					row = fresh;
				} else {
					row.setNews(fresh.isNews());
				}
				row.save();
				emails.add(row);
			}
			for (EmailMessageModel gone : kept.values())
				gone.delete(false);
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		folder.close(false);
		Collections.sort(emails, new SortEmailBySendDate());
		return emails;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL) {
			// The message was read, or moved or deleted by the detail page.
			if (resultCode == RESULT_OK)
				reload();
			else
				adapter.notifyDataSetChanged();
		}
	}

	private class EmailListAdapter extends BaseAdapter {
		private List<EmailMessageModel> data = new ArrayList<EmailMessageModel>();
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

		void setData(List<EmailMessageModel> data) {
			this.data = data;
			notifyDataSetChanged();
			emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public EmailMessageModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_list_item, parent, false);
			EmailMessageModel email = data.get(position);
			view.findViewById(R.id.email_item_unread).setVisibility(email.isNews() ? View.VISIBLE : View.INVISIBLE);
			((TextView) view.findViewById(R.id.email_item_from)).setText(displayName(
					"已发送".equals(email.getEmailBox()) ? email.getTo() : email.getFrom()));
			TextView subjectView = (TextView) view.findViewById(R.id.email_item_subject);
			subjectView.setText(TextUtils.isEmpty(email.getSubject()) ? "(无主题)" : email.getSubject());
			subjectView.getPaint().setFakeBoldText(email.isNews());
			((TextView) view.findViewById(R.id.email_item_date)).setText(
					email.getSentdata() == null ? "" : dateFormat.format(email.getSentdata()));
			view.findViewById(R.id.email_item_attach).setVisibility(email.getHasAttchment() ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	/**
	 * The name of the first address ("Bob Li <bob@x>" gives "Bob Li"), or the address.
	 */
	public static String displayName(String addresses) {
		String first = addresses.split(";")[0].trim();
		int lt = first.indexOf('<');
		if (lt > 0)
			return first.substring(0, lt).trim().replace("\"", "");
		return first.replace("<", "").replace(">", "");
	}
}
