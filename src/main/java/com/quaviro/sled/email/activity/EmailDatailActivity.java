package com.quaviro.sled.email.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.utils.MailReceiver;
import com.quaviro.sled.email.wedget.ActionSheetDialog;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;

/**
 * One message: its addresses, text and attachments. Opening it marks it read on the server;
 * tapping an attachment saves it under Email/Attachment and opens it. The message can be moved to
 * another folder or deleted; the result is RESULT_OK when it was.
 */
public class EmailDatailActivity extends EmailBaseActivity {
	/** The message to show, set by the opener. */
	public static EmailMessageModel email;
	/** Its position in the opener's list. */
	public static int dataSrcPosition;

	private EmailMessageModel message;
	private TextView contentView;
	private LinearLayout attachmentLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = email;
		setContentView(R.layout.email_activity_detail);
		if (message == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.email_detail_subject)).setText(message.getSubject());
		((TextView) findViewById(R.id.email_detail_from)).setText(message.getFrom());
		((TextView) findViewById(R.id.email_detail_to)).setText(message.getTo());
		((TextView) findViewById(R.id.email_detail_cc)).setText(message.getCc());
		findViewById(R.id.email_detail_cc_layout).setVisibility(TextUtils.isEmpty(message.getCc()) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.email_detail_date)).setText(message.getSentdata() == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd HH:mm").format(message.getSentdata()));
		showContent();
		if (TextUtils.isEmpty(message.getContent()) || message.isNews())
			loadFromServer();
	}

	@Override
	protected void initViews() {
		super.initViews();
		contentView = (TextView) findViewById(R.id.email_detail_content);
		attachmentLayout = (LinearLayout) findViewById(R.id.email_detail_attachments);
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
		findViewById(R.id.email_detail_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnServer("正在删除...", "已删除", new Work() {
					@Override
					public void run() throws Exception {
						EmailUtil.deleteEmail(message);
					}
				});
			}
		});
		findViewById(R.id.email_detail_move).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFolder();
			}
		});
	}

	private void showContent() {
		String content = message.getContent();
		contentView.setText(message.isHtml() ? Html.fromHtml(content) : content);
		attachmentLayout.removeAllViews();
		for (final EmailAttachmentFileModel attachment : getAttachments()) {
			View row = LayoutInflater.from(this).inflate(R.layout.email_detail_attachment_item, attachmentLayout, false);
			((TextView) row.findViewById(R.id.email_attachment_name)).setText(attachment.getShowFileName());
			((TextView) row.findViewById(R.id.email_attachment_size)).setText(sizeText(attachment.getFileSize()));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveAttachment(attachment);
				}
			});
			attachmentLayout.addView(row);
		}
	}

	/**
	 * The attachments kept for this message (several folders may share a UID, so the sender is
	 * matched too).
	 */
	private List<EmailAttachmentFileModel> getAttachments() {
		List<EmailAttachmentFileModel> result = new ArrayList<EmailAttachmentFileModel>();
		List<EmailAttachmentFileModel> models = message.getAttachmentModels();
		if (models == null)
			return result;
		for (EmailAttachmentFileModel model : models) {
			if (message.getFrom().equals(model.getFromWhoAccount()))
				result.add(model);
		}
		return result;
	}

	/**
	 * Reads the text and the attachment names from the server and marks the message read there.
	 */
	private void loadFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginEnvironment environment = LoginEnvironment.getInstance();
					IMAPFolder folder = environment.getIMAPFolder(environment.getStore(),
							EmailUtil.getFolderName(message.getEmailAccount(), message.getEmailBox()), Folder.READ_WRITE);
					Message serverMessage = folder.getMessageByUID(message.getUID());
					if (serverMessage == null)
						throw new Exception("message not found: " + message.getUID());
					boolean known = !getAttachments().isEmpty();
					new MailReceiver(serverMessage).readContent(message, !known);
					serverMessage.setFlag(Flags.Flag.SEEN, true);
					folder.close(false);
					message.setNews(false);
					message.save();
					if (!known) {
						for (EmailAttachmentFileModel attachment : message.getAttachmentModels()) {
							if (EmailAttachmentFileModel.getEmailAttachmentFileModel(attachment.getEmailUID(),
									attachment.getEmailAccount(), attachment.getShowFileName(), message.getFrom()).isEmpty())
								attachment.save();
						}
					}
				} catch (Exception e) {
					LogPrint.debug("EmailDatailActivity", "load message failed: " + e);
					toast("读取邮件失败");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing())
							showContent();
					}
				});
			}
		}).start();
	}

	private void saveAttachment(final EmailAttachmentFileModel attachment) {
		showProgress("正在下载附件...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = EmailUtil.saveAttachment(attachment);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							Toast.makeText(EmailDatailActivity.this, "附件已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
							try {
								openFile(EmailDatailActivity.this, file.getPath());
							} catch (Exception e) {
								Toast.makeText(EmailDatailActivity.this, "无法打开未知文件！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					LogPrint.debug("EmailDatailActivity", "save attachment failed: " + e);
					hideProgressOnUi();
					toast("附件下载失败");
				}
			}
		}).start();
	}

	/**
	 * Asks for another folder of the account and moves the message there.
	 */
	private void chooseFolder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> names = new ArrayList<String>();
				try {
					for (Folder folder : LoginEnvironment.getInstance().getStore().getDefaultFolder().list()) {
						String name = EmailUtil.getFolderDisplayName(folder.getFullName());
						if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0 && !name.equals(message.getEmailBox())
								&& !EmailUtil.getFolderName(message.getEmailAccount(), message.getEmailBox()).equals(folder.getFullName()))
							names.add(name);
					}
				} catch (Exception e) {
					LogPrint.debug("EmailDatailActivity", "list folders failed: " + e);
					toast("读取文件夹失败");
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActionSheetDialog dialog = new ActionSheetDialog(EmailDatailActivity.this).builder().setTitle("移动到");
						for (final String name : names) {
							dialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									runOnServer("正在移动...", "已移动到" + name, new Work() {
										@Override
										public void run() throws Exception {
											EmailUtil.moveEmail(message, name);
										}
									});
								}
							});
						}
						dialog.show();
					}
				});
			}
		}).start();
	}

	private interface Work {
		void run() throws Exception;
	}

	/**
	 * Runs the change on the server; when it worked, the page closes with RESULT_OK.
	 */
	private void runOnServer(String progress, final String done, final Work work) {
		showProgress(progress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					work.run();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							Toast.makeText(EmailDatailActivity.this, done, Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (Exception e) {
					LogPrint.debug("EmailDatailActivity", "mail change failed: " + e);
					hideProgressOnUi();
					toast("操作失败");
				}
			}
		}).start();
	}

	private void showProgress(String text) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void hideProgressOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EmailDatailActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static String sizeText(int size) {
		if (size >= 1024 * 1024)
			return String.format("%.1fM", size / 1024f / 1024f);
		if (size >= 1024)
			return String.format("%.1fK", size / 1024f);
		return size + "B";
	}

	/**
	 * Opens the file in an app that views its type.
	 */
	public static void openFile(Activity activity, String path) {
		File file = new File(path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Uri uri = FileProvider.getUriForFile(activity, AppGlobal.packageName + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
