/*
 * Lists the current account's email attachments from the local database, 15 rows per page,
 * filtered by a search box and by a two-tab segment where the second tab keeps only attachments
 * already on disk. getFromLoacalBD queries on a worker thread, shares one ModelPager under the
 * activity lock and posts each page to the UI thread, dropping pages from a pager that was reset
 * meanwhile. A tap opens a local file or starts downLoadAttment, which streams the attachment into
 * the attachment folder and reports progress through EmailHandle messages that
 * iHandleMessageListenner applies to the tapped row's ViewHolder. The static downLoadId list marks
 * downloads in progress, and a long press offers re-download, delete, share to chat (finished in
 * onActivityResult via sendFile) or opening the email.
 */
package com.quaviro.sled.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.quaviro.contact.selector.CheckChatConversationModel;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.db.ModelPager;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.EmailHandle.IHandleMessage;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.utils.Utils;
import com.quaviro.sled.email.wedget.ActionSheetDialog;
import com.quaviro.sled.email.wedget.ActionSheetDialog.OnSheetItemClickListener;
import com.quaviro.sled.email.wedget.ActionSheetDialog.SheetItemColor;
import com.quaviro.sled.email.wedget.RefreshListView;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SegmentView;
import com.quaviro.sled.view.SegmentView.OnIndexChangedListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttachmentmanagerActivity extends EmailBaseActivity{
	
	private View backView;
	private RefreshListView listView;
	private AttachmentmanagerAdapter adapter;
	private  SegmentView segmentView;
	protected SharedPrefManager spm; 
	private  SearchBarView searchView;
	/**
	 * Current query pager; null means the next getFromLoacalBD builds a new one and starts again
	 * from the first page, and the UI step compares pagers by identity to discard pages from one
	 * that was replaced.
	 */
	private ModelPager modelPager;
	/**
	 * Rows per page, applied only when a new ModelPager is created.
	 */
	private int pageSize = 15 ;
	
	/**
	 * Static, so it is shared by every instance of this activity and outlives it; downLoadAttment
	 * adds an id before streaming, and DOWNFINISH or a failure removes it, while rows whose id is
	 * present show the loading icon.
	 */
	private static List<Long> downLoadId = new ArrayList<Long>();
	
	/**
	 * Created in initListenner; download threads send their messages to it and
	 * iHandleMessageListenner handles them.
	 */
	private EmailHandle handle;
	
	/**
	 * Attachment picked for "share to chat"; onActivityResult reads it for request code 1 and
	 * clears it after sending.
	 */
	private EmailAttachmentFileModel sendFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_attachmentmanager);
		spm = SharedPrefManager.getInstance(this);
		// initView must run before initListenner, because the listeners are attached to the views
		// it looks up; getFromLoacalBD also reads searchView.
		initView();
		initListenner();
		// 从本地加载附件列表
		getFromLoacalBD();
		listView.requestFocus();
	}
	
	private void initView(){
		backView  = (View) findViewById(R.id.back_view);
		searchView = (SearchBarView) findViewById(R.id.emailattachmentsearch);
		listView = (RefreshListView) findViewById(R.id.emailattachmentlist);
		segmentView = (SegmentView) findViewById(R.id.segment_view);
		// Index 0 shows all attachments and index 1 only downloaded ones; getFromLoacalBD checks
		// getIndex() == 1 when appending pages.
		segmentView.setContent("全部附件", "已下载");
		TextSizeChangeUtil.changeTextSize(segmentView);
	}
	
	private void initListenner()
	{
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttachmentmanagerActivity.this.finish();
			}
		});
		
		segmentView.setOnIndexChangedListener(onIndexChangedListener);
		
		handle = new EmailHandle(this);
		handle.sethandleMessageListener(iHandleMessageListenner);
		
		searchView.setHint("按附件名称搜索");
		searchView.addTextChangedListener(new TextWatcher() {
			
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
				// Filtering happens in memory after the database fetch, so a new search text needs
				// a fresh pager and an empty list to reload from the first page; an old load still
				// running is dropped by the pager identity check.
				modelPager = null;
				if(adapter != null) {
					adapter.dataSrc.clear();
					adapter.notifyDataSetChanged();
				}
				getFromLoacalBD();
			}
		});
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefreshing() {
				// Refresh cancels and drops the current pager so the reload starts at the first
				// page, while load-more keeps the pager and fetches its next page.
				if(modelPager != null) {
					modelPager.cancel();
					modelPager = null;
					adapter.dataSrc.clear();
					adapter.notifyDataSetChanged();
				}
				getFromLoacalBD();
			}

			@Override
			public void onLoadingMore(int lastVisiblePosition) {
				getFromLoacalBD();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				ViewHolder holder = (ViewHolder)view.getTag();
				// Positions from 1 upward are shifted down by one, so position 3 reads dataSrc
				// index 2, while positions 0 and 1 both read index 0.
				EmailAttachmentFileModel attachmentFileModel = adapter.dataSrc.get(position >= 1?position - 1:position);
				// Opening needs both a file on disk and no running download; otherwise
				// downLoadAttment runs, which itself reports an already running download or a file
				// already present.
				if(!downLoadId.contains(attachmentFileModel.getMId()) && EmailUtil.attchmentFileExists(attachmentFileModel.getSaveFileName()))
					openAttchment(attachmentFileModel.getSaveFileName());
				else
					downLoadAttment(holder, attachmentFileModel);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view,
	                                       int position, long id) {
	        	final ViewHolder holder = (ViewHolder)view.getTag();
				final EmailAttachmentFileModel attachmentFileModel = adapter.dataSrc.get(position >= 1?position - 1:position);
				 // The sheet is built from the row's state: a running download or a local file
				 // adds "re-download" exactly once, a local file also adds delete and share, "view
				 // email" is always added, and "download" only when no re-download item was. For
				 // example, with no file and no running download the sheet holds "view email" and
				 // "download".
				 ActionSheetDialog dlg = new ActionSheetDialog(AttachmentmanagerActivity.this)
				 					.builder();
				 dlg.setTitle("请选择操作");
				 
				 boolean hasReloadItem = false;
				 if(downLoadId.contains(attachmentFileModel.getMId())){
					 dlg.addSheetItem("重新下载", SheetItemColor.Blue,
				 			new OnSheetItemClickListener() {
								
								@Override
								public void onClick(int which) {
									//先删除文件，再下载
									for(int n = 0; n < downLoadId.size(); n++){
										if(downLoadId.get(n) == attachmentFileModel.getMId()){
											downLoadId.remove(n);
											break;
										}
									}
									EmailUtil.deleteAttment(attachmentFileModel);
									downLoadAttment(holder, attachmentFileModel);
								}
					 		});
					 hasReloadItem = true;
				 }
				 if(EmailUtil.attchmentFileExists(attachmentFileModel.getSaveFileName())){
					 if(!hasReloadItem)
					 {
						 dlg.addSheetItem("重新下载", SheetItemColor.Blue,
						 			new OnSheetItemClickListener() {
										
										@Override
										public void onClick(int which) {
											//先删除文件，再下载
											for(int n = 0; n < downLoadId.size(); n++){
												if(downLoadId.get(n) == attachmentFileModel.getMId()){
													downLoadId.remove(n);
													break;
												}
											}
											EmailUtil.deleteAttment(attachmentFileModel);
											downLoadAttment(holder, attachmentFileModel);
										}
							 		});
						 hasReloadItem = true;
					 }
					 dlg.addSheetItem("删除附件", SheetItemColor.Red,
					 			new OnSheetItemClickListener() {
									
									@Override
									public void onClick(int which) {
										// The row is removed from the in-memory list only; the
										// next reload queries the database again.
										EmailUtil.deleteAttment(attachmentFileModel);
										adapter.dataSrc.remove(attachmentFileModel);
										adapter.notifyDataSetChanged();
									}
						 		});
					 dlg.addSheetItem("分享到聊天", SheetItemColor.Blue,
					 			new OnSheetItemClickListener() {
									
									@Override
									public void onClick(int which) {
										// Opens the contact selector with request code 1; the
										// choice arrives in onActivityResult, which needs sendFile
										// set here.
										ModuleApiManager.getContactApi()
										.startContact2SingleSelectorActivity(AttachmentmanagerActivity.this, 1, "分享到",
												3, null);
										sendFile = attachmentFileModel;
									}
						 		});
				 }
				 dlg.addSheetItem("查看邮件", SheetItemColor.Blue,
				 			new OnSheetItemClickListener() {
								
								@Override
								public void onClick(int which) {
									EmailMessageModel email = attachmentFileModel.getEmailModel();
									if(email == null)
									{
										Toast.makeText(AttachmentmanagerActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
										return;
									}
									// The email reaches the detail screen through its static
									// fields, not through the intent; onActivityResult here acts
									// only on request code 1, not 10001.
									EmailDatailActivity.email = email;
									EmailDatailActivity.dataSrcPosition = 0;
									Intent intent = new Intent(AttachmentmanagerActivity.this,EmailDatailActivity.class);
									startActivityForResult(intent,10001);
								}
					 		});
				 if(!hasReloadItem)
				 {
					 dlg.addSheetItem("下载附件", SheetItemColor.Blue,
					 			new OnSheetItemClickListener() {
									
									@Override
									public void onClick(int which) {
										downLoadAttment(holder, attachmentFileModel);
									}
						 		});
				 }
				 dlg.show();
	            return true;
	        }
	    });
	}
	
	private OnIndexChangedListener onIndexChangedListener = new OnIndexChangedListener() {
		
		@Override
		public void onChanged(SegmentView view, int index) {
			// Switching tabs resets the pager and list; the downloaded-only filter itself is
			// applied when the reloaded page is appended.
			modelPager = null;
			adapter.dataSrc.clear();
			adapter.notifyDataSetChanged();
			getFromLoacalBD();
		}
	};
	
	/**
	 * Loads the next page on a new thread: build the account query, take a page from the shared
	 * pager, filter it, then hand it to the UI thread.
	 */
	private void getFromLoacalBD(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.currentTimeMillis();
				// The search text is captured once so the worker filter and the UI-thread filter
				// use the same value.
				final String searchValue = searchView.getText().toString();
				// The query is limited to the logged-in account and ordered by emailUID from
				// highest to lowest.
				String noSearchFormat = "emailAccount='%s'";
				final String loginUser = LoginEnvironment.getInstance().getCurrentLoginUser();
				From from = new Select()
						.from(EmailAttachmentFileModel.class)
						.where(String.format(noSearchFormat,loginUser))
						.orderBy("emailUID DESC");
				final ModelPager pager;
				final Object page;
				// Creating the pager and loading a page happen under the activity lock, so
				// concurrent loads such as refresh and load-more share one pager and take pages
				// one at a time.
				synchronized (AttachmentmanagerActivity.this) {
					if(modelPager == null)
					{
						modelPager = new ModelPager(from);
						modelPager.setPageSize(pageSize);
					}
					pager = modelPager;
					page = pager.load();
				}
				@SuppressWarnings("unchecked")
				final ArrayList<EmailAttachmentFileModel> data = (ArrayList<EmailAttachmentFileModel>) page;
				// A null page only stops the refresh indicator; nothing is added to the list.
				if(data == null)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.refreshFinish();
						}
					});
					return;
				}
				
				// Rows belonging to another account are deleted from the database and dropped from
				// the page. The search keeps names containing the text, case-sensitively by
				// String.contains: "rep" keeps "report.pdf" but drops "Report.pdf"; rows with a
				// null name are kept.
				Iterator<EmailAttachmentFileModel> it = data.iterator();
				while(it.hasNext()){
					EmailAttachmentFileModel model = it.next();
					if(loginUser != null && !loginUser.equals(model.getEmailAccount()))
					{
						model.delete();
						it.remove();
					}
					if(!TextUtils.isEmpty(searchValue)
							&& model.getShowFileName() != null 
							&& !model.getShowFileName().contains(searchValue)){
						it.remove();
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A page from a pager that has since been reset or replaced is dropped.
						if(pager != modelPager)
							return;
						// The first page becomes the adapter's list itself; later pages are
						// appended to it.
						if(adapter == null)
						{
							adapter = new AttachmentmanagerAdapter(AttachmentmanagerActivity.this, data);
							listView.setAdapter(adapter);
							listView.refreshFinish();
						}
						else
						{
							adapter.dataSrc.addAll(data);
							// On the downloaded tab the whole list is rebuilt, keeping rows that
							// have a local file, no running download and a name matching the
							// search; updateUI then replaces dataSrc, so hidden rows leave the
							// list and later pages append to the filtered list.
							if(segmentView.getIndex() == 1) {
								ArrayList<EmailAttachmentFileModel> searchObjs = new ArrayList<EmailAttachmentFileModel>();
								for(int n = 0; n < adapter.dataSrc.size(); n++){
									EmailAttachmentFileModel att = adapter.dataSrc.get(n);
									if(downLoadId.contains(att.getMId()) || !EmailUtil.attchmentFileExists(att.getSaveFileName())){
										continue;
									}else{
										if(!searchValue.equals("")) {
											if(att.getShowFileName().contains(searchValue)) {
												searchObjs.add(att);
											}
										} else {
											searchObjs.add(att);
										}
									}
									
								}
								adapter.updateUI(searchObjs);
							} else
								adapter.notifyDataSetChanged();
							listView.refreshFinish();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Binds attachment rows; dataSrc is also read and changed directly by the activity's click and
	 * load code.
	 */
	class AttachmentmanagerAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<EmailAttachmentFileModel> dataSrc = new ArrayList<EmailAttachmentFileModel>();
		
		public AttachmentmanagerAdapter(Context context, ArrayList<EmailAttachmentFileModel> dataSrc) {
			this.context = context;
			this.dataSrc = dataSrc;
		}
		
		/**
		 * clear runs before addAll, so passing dataSrc itself would leave the list empty; callers
		 * pass a separate list.
		 */
		public void updateUI(ArrayList<EmailAttachmentFileModel> dataSrc) {
			this.dataSrc.clear();
			this.dataSrc.addAll(dataSrc);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if(dataSrc == null)
				return 0;
			return dataSrc.size();
		}
		
		@Override
		public Object getItem(int position) {
			if(dataSrc== null)
				return null;
			return dataSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers look rows up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made each call but replaced by the tag stored on a recycled view.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				LogPrint.debug("cwj", "新建"+position);
				convertView = LayoutInflater.from(context).inflate(R.layout.email_attachmentmanager_listitem, null);
				viewHolder.fileName = (TextView)convertView.findViewById(R.id.email_attachment_filename);
				viewHolder.fileSize = (TextView)convertView.findViewById(R.id.email_attachment_filesize);
				viewHolder.fileImg = (ImageView)convertView.findViewById(R.id.email_attachment_ico);
				viewHolder.downloadpb = (ProgressBar)convertView.findViewById(R.id.email_attachment_probar);
				viewHolder.downImg = (ImageView)convertView.findViewById(R.id.email_attachment_down);
				viewHolder.fileDate = (TextView)convertView.findViewById(R.id.email_attachment_date);
				viewHolder.from = (TextView)convertView.findViewById(R.id.email_attachment_from);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				LogPrint.debug("cwj", "复用"+position);
			}
			EmailAttachmentFileModel attachmentModel = dataSrc.get(position);
			String attachment = attachmentModel.getShowFileName();
			getFiletype(attachment);
			int resId = 0;
			// Names ending in ".pan.ini" get the shared-disk icon; other names get an icon chosen
			// from the extension by FileUtil.
			if(!TextUtils.isEmpty(attachmentModel.getShowFileName()) && attachmentModel.getShowFileName().endsWith(".pan.ini")) {
				resId = R.drawable.ic_disk_shared;
			} else {
				resId = FileUtil.getFileIconByName(attachmentModel.getShowFileName());
			}
			viewHolder.fileImg.setImageResource(resId);
			viewHolder.fileName.setText(attachment);
			viewHolder.fileSize.setText("文件大小:"+ FileUtil.getFileSize(attachmentModel.getFileSize()));
			String attachmentFromName = attachmentModel.getFromWhoAccount();
			// When the sender text has a name before "<" and that name appears again in the text,
			// only the address inside the brackets is kept: "abc<abc@host>" becomes "abc@host",
			// while "Sales<abc@host>" stays whole. A bare address matching the email pattern is
			// then shown with the local user's name if DUserModel finds one.
			try{
			if(!TextUtils.isEmpty(attachmentFromName) && attachmentFromName.contains("<") 
					&& attachmentFromName.contains(">")
					&& attachmentFromName.indexOf("<") != 0) {
				String tempName = attachmentFromName.substring(0, attachmentFromName.indexOf("<"));
				if(attachmentFromName.indexOf(tempName) != attachmentFromName.lastIndexOf(tempName)) {
					attachmentFromName = attachmentFromName.substring(attachmentFromName.indexOf("<") + 1
						, attachmentFromName.indexOf(">"));
				}
			}
			if(!TextUtils.isEmpty(attachmentFromName) && PatternUtil.EMAIL_PATTERN.matcher(attachmentFromName).matches()) {
				DUserModel dUserModel = DUserModel.getByEMail(attachmentFromName);
				if(dUserModel != null) {
					attachmentFromName = dUserModel.getName() + "<" +attachmentFromName + ">"; 
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.from.setText("来源:" + attachmentFromName);
			
			// Views are recycled, so every branch sets the icon: open for a local file with no
			// running download, loading while the id is in downLoadId, download otherwise.
			if(attchmentFileExists(attachmentModel.getSaveFileName()) && !downLoadId.contains(attachmentModel.getMId()))
				viewHolder.downImg.setImageResource(R.drawable.attach_open);
			else if(downLoadId.contains(attachmentModel.getMId()))
				viewHolder.downImg.setImageResource(R.drawable.loading);
			else
				viewHolder.downImg.setImageResource(R.drawable.attach_download);
				
			// The progress bar is hidden on every bind; only handler messages for a running
			// download show it again.
			viewHolder.downloadpb.setVisibility(View.GONE);
			// The date comes from the linked email's received date; rows without an email show an
			// empty date.
			if(attachmentModel.getEmailModel() != null)
				viewHolder.fileDate.setText(DateUtil.displayTimeNew(attachmentModel.getEmailModel().getReceivedDate()));
			else
				viewHolder.fileDate.setText("");
			TextSizeChangeUtil.changeTextSize(convertView);
			return convertView;
		}
	}
	
	/**
	 * Stored as each row view's tag; download threads keep the holder of the row that was tapped,
	 * and the handler updates its views.
	 */
	private final class ViewHolder {
		public ImageView fileImg;
		public TextView fileName;
		public TextView fileSize;
		public ProgressBar downloadpb;
		public ImageView downImg;
		public TextView fileDate;
		public TextView from;
	}
	
	/**
	 * Message codes for handle: ERROR and DOWNLOADING are sent empty, the others carry a List in
	 * obj whose layout is checked by size in the handler.
	 */
	private final int ERROR = 0;
	private final int DOWNFINISH = 1;
	private final int UPDATEPROGRESS = 2;
	private final int DOWNLOADING = 3;
	private final int SETPBVIEWMAX = 4;
	private final int SETVISIBLE = 5;
	
	private IHandleMessage iHandleMessageListenner = new IHandleMessage() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ERROR:	//下载附件出错
					Toast.makeText(AttachmentmanagerActivity.this, "下载附件出错", Toast.LENGTH_SHORT).show();
					break;
				case DOWNFINISH:
					// DOWNFINISH carries [attachment, holder]; the size check guards the casts,
					// then the row shows the open icon and the id leaves downLoadId.
					if(msg.obj != null && msg.obj instanceof List && ((List<Object>)msg.obj).size() == 2)
					{
						EmailAttachmentFileModel attachmentFileModel = (EmailAttachmentFileModel) ((List<Object>)msg.obj).get(0);
						ViewHolder holder = (ViewHolder) ((List<Object>)msg.obj).get(1);
						
						holder.downImg.setVisibility(View.VISIBLE);
						holder.downImg.setImageResource(R.drawable.attach_open);
						holder.downloadpb.setVisibility(View.GONE);
						downLoadId.remove(attachmentFileModel.getMId());
					}
					
					break;
				case UPDATEPROGRESS:
					// UPDATEPROGRESS carries [holder, bytes written so far, max]; the max is set
					// again with each message.
					if(msg.obj != null && msg.obj instanceof List && ((List<Object>)msg.obj).size() == 3)
					{
						ViewHolder holder = (ViewHolder) ((List<Object>)msg.obj).get(0);
						int pregress = (Integer) ((List<Object>)msg.obj).get(1);
						
						holder.downloadpb.setMax((Integer) ((List<Object>)msg.obj).get(2));
						holder.downloadpb.setProgress(pregress);
					}
					break;
				case SETVISIBLE:
					// SETVISIBLE carries [holder, Boolean]; progress is reset to 0 before the bar
					// is shown or hidden, and the icon returns to download.
					if(msg.obj != null && msg.obj instanceof List && ((List<Object>)msg.obj).size() == 2)
					{
						ViewHolder holder = (ViewHolder) ((List<Object>)msg.obj).get(0);
						boolean visible = (Boolean) ((List<Object>)msg.obj).get(1);
						holder.downloadpb.setProgress(0);
						holder.downloadpb.setVisibility(visible?View.VISIBLE:View.GONE);
						holder.downImg.setImageResource(R.drawable.attach_download);
					}
					break;
				case SETPBVIEWMAX:
					// SETPBVIEWMAX carries [holder, Integer] and sets the starting maximum of the
					// bar.
					if(msg.obj != null && msg.obj instanceof List && ((List<Object>)msg.obj).size() == 2)
					{
						ViewHolder holder = (ViewHolder) ((List<Object>)msg.obj).get(0);
						holder.downloadpb.setMax((Integer) ((List<Object>)msg.obj).get(1));
					}
					break;
				case DOWNLOADING:
					Toast.makeText(AttachmentmanagerActivity.this, "附件已加入下载列表", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	 /**
	  * Runs on a new thread: stops on a running download, reports a file already on disk as
	  * finished, otherwise shows the bar, marks the id, streams the attachment to disk with
	  * progress messages and ends with DOWNFINISH or ERROR.
	  */
	 private void downLoadAttment(final ViewHolder holder, final EmailAttachmentFileModel attachmentFileModel){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					InputStream inputStream = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					try {
						// A download already marked in downLoadId only shows the "added to
						// download list" toast.
						if(downLoadId.contains(attachmentFileModel.getMId()))
						{
							handle.sendEmptyMessage(DOWNLOADING);//正在下载
							return;
						}
						
						File dir = new File(AppGlobal.sdcardDir + "Email/Attachment");
						if(!dir.exists()) dir.mkdirs();
						File storefile = new File(AppGlobal.sdcardDir + "Email/Attachment/" + attachmentFileModel.getSaveFileName());
						// An existing file is reported as finished without fetching, which also
						// clears the id in the handler.
						if(storefile.exists())
						{
							//本地已经有文件了
							List<Object> ls = new ArrayList<>();
							ls.add(attachmentFileModel);
							ls.add(holder);
							Message msg = new Message();
							msg.obj = ls;
							msg.what = DOWNFINISH;
							handle.sendMessage(msg);
							return;
						}
						
						//添加到下载数组
						List<Object> ls = new ArrayList<>();
						ls.add(holder);
						ls.add(true);
						Message msg = new Message();
						msg.obj = ls;
						msg.what = SETVISIBLE;
						handle.sendMessage(msg);
						// The id is marked after SETVISIBLE is posted and before the stream opens,
						// so the catch block must remove it again on failure.
						downLoadId.add(attachmentFileModel.getMId());
						//初始化进度条
						ls = new ArrayList<>();
						ls.add(holder);
						// The starting maximum is the stored file size, or 100 when that size is
						// 0.
						ls.add(attachmentFileModel.getFileSize()==0?100:attachmentFileModel.getFileSize());
						msg = new Message();
						msg.obj = ls;
						msg.what = SETPBVIEWMAX;
						handle.sendMessage(msg);
						
						inputStream = EmailUtil.getEmailAttachmentInputStream(attachmentFileModel);
						
						storefile.createNewFile();
						bos = new BufferedOutputStream(new FileOutputStream(storefile));
						bis = new BufferedInputStream(inputStream);
						byte[] buffer = new byte[1024];
						int r;
						int pregress = 0;
						// available() of the buffered stream at start becomes the maximum sent
						// with every UPDATEPROGRESS, replacing the SETPBVIEWMAX value.
						int maxPregress = bis.available();
						// Copies in 1024-byte chunks, flushing and posting one progress message
						// per read; if every read fills the buffer, a 5000-byte file gives four
						// 1024-byte chunks and one of 904 bytes, so five messages.
						while ((r = bis.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, r);
							bos.flush();
							pregress+=r;
							//下载进度放到handle中执行
							ls = new ArrayList<>();
							ls.add(holder);
							ls.add(pregress);
							ls.add(maxPregress);
							msg = new Message();
							msg.obj = ls;
							msg.what = UPDATEPROGRESS;
							
							handle.sendMessage(msg);
						}
						ls = new ArrayList<>();
						ls.add(attachmentFileModel);
						ls.add(holder);
						msg = new Message();
						msg.obj = ls;
						msg.what = DOWNFINISH;
						handle.sendMessage(msg);
					} catch (Exception e) {
						handle.sendEmptyMessage(ERROR);
						// The id is removed on failure so the attachment can be requested again.
						// Any partly written file is deleted.
						downLoadId.remove(attachmentFileModel.getMId());
						new File(AppGlobal.sdcardDir + "Email/Attachment/" + attachmentFileModel.getSaveFileName()).delete();
					}finally{
						// Each stream is closed separately and close errors are ignored, so one
						// failing close does not skip the others.
						if(bos != null)
							try {
								bos.close();
							} catch (Exception e) {}
						if(bis != null)
							try {
								bis.close();
							} catch (Exception e) {}
						if(inputStream != null)
							try {
								inputStream.close();
							} catch (Exception e) {}
					}
				}
			}).start();
		}
		
		public void showDialog(final String path,String content) {
			openFile(path);
		}
		
		/**
		 * 打开文件
		 * 
		 * @param path
		 */
		protected void openFile(String path) {
			// Opening is delegated to EmailDatailActivity.openFile; any exception ends in a long
			// "cannot open unknown file" toast.
			try {
				EmailDatailActivity.openFile(AttachmentmanagerActivity.this, path);
			} catch (Exception e) {
				e.printStackTrace();
				Toast t = Toast.makeText(
					AttachmentmanagerActivity.this, "无法打开未知文件！",
					Toast.LENGTH_LONG);
				t.show();
			}
		}
	
		/**
		 * Builds the full path under the attachment folder and takes the extension from the last
		 * dot, lowercased and including the dot: "Report.PDF" gives ".pdf".
		 */
		private void openAttchment(String filePath){
			String path = AppGlobal.sdcardDir + "Email/Attachment/"+ filePath;
			String end = "";
			int dotIndex = path.lastIndexOf(".");
			if (dotIndex < 0) {
				
			} else {
				end = path.substring(dotIndex, path.length()).toLowerCase();
			}
			if (end == "") {
				Toast.makeText(AttachmentmanagerActivity.this, "无法打开附件,未识别的文件格式",
						0).show();
				return;
			}
			//判断文件
			if (end.equals(".txt") || end.equals(".xml") || end.equals(".log")
					|| end.equals(".html") || end.equals(".java")
					|| end.equals(".c") || end.equals(".doc")
					|| end.equals(".docx") || end.equals(".xls") || end.equals(".xlsx")
					|| end.equals(".ppt") || end.equals(".pptx") || end.equals(".pdf")) {
				if(!Utils.isAppInstalled(AttachmentmanagerActivity.this, "cn.wps.moffice_eng")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "cn.wps.moffice_i18n")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.microsoft.office.officehub")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.microsoft.office.officehub")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.dataviz.docstogo")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.elinasoft.officeassistant")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.elinasoft.officeassistanthd")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.qo.android.am3")){
					String title = "您的终端未安装推荐的附件处理软件，请进入首页点击【我》工具】进行安装处理软件【wps office】！";
					showDialog(path,title);
				}else{
					openFile(path);
				}
			}else if (end.equals(".zip") || end.equals(".rar")
					|| end.equals(".tag")) {
				if(!Utils.isAppInstalled(AttachmentmanagerActivity.this, "ru.zdevs.zarchiver")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.ujweng.rarsharp")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "me.wka02o.j1vy")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.agilesoftresource")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "ru.fatesky.zdevs.zarchiver.pro")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.agilesoftresource")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.asrazip")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.olivephone.unzip")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.rarlab.rar")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.rarlab.rarvtg")
						&& !Utils.isAppInstalled(AttachmentmanagerActivity.this, "com.sinaapp.qwwpoo.rar")) {
					String title = "您的终端未安装推荐的附件处理软件，请进入首页点击【我》工具】进行安装处理软件【文件解压工具】！";
					showDialog(path,title);
				}else{
					openFile(path);
				}
			}else{
				// Any other extension is opened directly.
				openFile(path);
			}
		}
	
	/**
	 * desc:检查文件是否存在
	 * <p/>
	 */
	private boolean attchmentFileExists(String filePath) {
		// Creates the attachment folder if it is missing, then reports whether the file exists;
		// any exception yields false.
		boolean fileExists = false;
		try {
			File dir = new File(AppGlobal.sdcardDir + "Email/Attachment");
			if (!dir.exists())
				dir.mkdirs();
			File storefile = new File(AppGlobal.sdcardDir + "Email/Attachment/"
					+ filePath);
			fileExists = storefile.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileExists;
	}
	
	/**
	 * 根据附件文件名获取文件的类型
	 */
	 private int getFiletype(String filename) {
		 // Maps the lowercased ending to a code from 1 to 9, with 0 for null or unknown names:
		 // "A.DOCX" gives 3 and "a.jpeg" gives 9.
		 if (filename == null)
			 return 0;
		 String s = filename.toLowerCase();
		 if (s.endsWith(".rar"))
			 return 1;
		 else if (s.endsWith(".ppt")||s.endsWith(".pptx"))
			 return 2;
		 else if (s.endsWith(".doc")||s.endsWith(".docx"))
			 return 3;
		 else if (s.endsWith(".mp3"))
			 return 4;
		 else if (s.endsWith(".txt"))
			 return 5;
		 else if (s.endsWith(".pdf"))
			 return 6;
		 else if(s.endsWith(".zip"))
			 return 7;
		 else if(s.endsWith(".xls")||s.endsWith(".xlsx"))
			 return 8;
		 else if (s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png") || s.endsWith(".bmp"))
			 return 9;
		 else
			 return 0;
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 with data is handled. The "type" extra maps 0 to 1 and 1 to 2, other
		// values leave 1; a SelectorModel overrides the type and is unwrapped to its raw object. A
		// chat conversation supplies id, name and type, otherwise type 2 is read as a group and
		// anything else as a user.
		super.onActivityResult(requestCode, resultCode, data);
		int type = 1;
		String talkId = "";
		String name = "";
		if (requestCode == 1 && data != null)
		{
			switch (data.getExtras().getInt("type"))
			{
			case 0:
				type = 1;
				break;
			case 1:
				type = 2;
				break;
			}
			Object model = data.getExtras().getSerializable("selectorData");
			if (model == null)
				return;
			if (model instanceof SelectorModel)
			{
				SelectorModel selectorModel = (SelectorModel) model;
				
				type = selectorModel.getTalkWithType();
				if(selectorModel.getRaw() != null)
					model = selectorModel.getRaw();
			}
			
			if (model instanceof CheckChatConversationModel && ((CheckChatConversationModel) model).getChatConversationModel() != null
					&& ((CheckChatConversationModel) model).getChatConversationModel().getMessageModel() != null)
			{
				talkId = ((CheckChatConversationModel) model).getChatConversationModel().getTalkWithId();
				name = ((CheckChatConversationModel) model).getChatConversationModel().getMessageModel().getTalkWithName();
				type = ((CheckChatConversationModel) model).getChatConversationModel().getMessageModel().getTalkWithType();
			}
			else if (type == 2) // 群
			{
				DGroupModel groupModel = (DGroupModel) model;
				talkId = groupModel.getGroupId();
				name = groupModel.getName();
				
			}
			else // 个人
			{
				DUserModel userModel = (DUserModel) model;
				talkId = userModel.getUserId();
				name = userModel.getName();
			}
			// An empty talk id ends the share with nothing sent.
			if(talkId.equals(""))
				return;
			File file;
			try {
				// The file is checked again because it may have been deleted after the share was
				// chosen; a missing file shows a toast asking to download again.
				file = new File(AppGlobal.sdcardDir + "Email/Attachment/" + sendFile.getSaveFileName());
				if(!file.exists()) {
					Toast.makeText(AttachmentmanagerActivity.this, "文件已不存在，请重新下载后再分享", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The extension is the text after the last dot: "a.tar.gz" gives "gz", and a name with
			// no dot gives the whole name because lastIndexOf returns -1.
			String extension = sendFile.getShowFileName().substring(sendFile.getShowFileName().lastIndexOf(".") + 1,sendFile.getShowFileName().length());
			// Names whose ending is in the fileEndingImage resource array go as image messages;
			// all others go as file messages with the extension, display name and file length.
			if(FileUtil.checkEndsWithInStringArray(sendFile.getShowFileName(),getResources().getStringArray(R.array.fileEndingImage)))
			{//发送图片消息
				ModuleApiManager.getMsgCenterApi().sendImgMessage(AttachmentmanagerActivity.this, null, talkId, name, type, AppGlobal.sdcardDir + "Email/Attachment/" + sendFile.getSaveFileName());
			}else {//文件消息
				ModuleApiManager.getMsgCenterApi().sendFileMessage(AttachmentmanagerActivity.this, null, talkId, name, type, null, AppGlobal.sdcardDir + "Email/Attachment/" + sendFile.getSaveFileName(), extension, sendFile.getShowFileName(), file.length());
			}
			// sendFile is cleared only after a message has been sent; the early returns above
			// leave it set.
			sendFile = null;
		}
	}
}
