/*
 * Shows the signed-in user's email address book as a list sorted by the first letter of each
 * name's spelling. The view also has a letter side bar, a search box, a right button that either
 * adds a contact or toggles multi-select, and a per-contact action sheet for mailing, editing and
 * deleting. The constructors only inflate the layout, so init() must run next, and
 * setRightButtonText only takes effect if called before init(). Contacts come from the
 * LoginEnvironment cache or, when that is empty, from a server request. Load, add, update and
 * delete requests go out through OkHttp, and their callbacks post Message objects with what 2, 0
 * and 1 to handle, whose listener is handleMessage. handleMessage then updates sourceDataList, the
 * adapter and the shared LoginEnvironment contact list together, reading the add or update outcome
 * from fields the callback set just before.
 */
package com.quaviro.sled.email.wedget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.activity.EditEmailActivity;
import com.quaviro.sled.email.activity.MainActivity;
import com.quaviro.sled.email.adepter.EmailContactAdapter;
import com.quaviro.sled.email.common.Common;
import com.quaviro.sled.email.entity.Contact;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.CharacterParser;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.PinyinComparator;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.view.SearchBarView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailContactCtrl extends RelativeLayout implements RefreshListView.OnRefreshListener,EmailHandle.IHandleMessage{ 
	
	/**
	 * The listener gets the checked contacts when multi-select is confirmed with at least one item
	 * checked; null disables the callback.
	 */
	public void setSelectedResultListenner(IGetSelectedResult listenner) {
		this.selectedResultListenner = listenner;
	}
	private View backView;
	private IGetSelectedResult selectedResultListenner = null;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private EmailContactAdapter adapter;
	private SearchBarView mClearEditText;
	private RefreshListView lvContact;
	private Button btnRightTitleView;
	/**
	 * True while checkboxes are shown; the right button flips it, and init copies it to the
	 * adapter.
	 */
	private boolean isMulitCheckModel = false;
	/**
	 * Backs the adapter and is sorted with pinyinComparator after bulk changes; it holds the same
	 * Contact objects as the LoginEnvironment cache.
	 */
	private List<Contact> sourceDataList = new ArrayList<Contact>();
	
	/**
	 * The default text 新增 makes the right button open the add dialog instead of toggling
	 * multi-select.
	 */
	private String rightText="新增";
	/**
	 * Last add or edit dialog opened, kept so handleMessage can dismiss it after a successful
	 * save.
	 */
	private EditEmailContactDialog ContactDialog;
	private EmailHandle handle;
	Gson gson=new Gson();
	Contact delContact = null;
	int operatType=0;
	/**
	 * Set by the add-or-update callback to 成功 on success or to empty otherwise, then read by
	 * handleMessage for the what 0 message that follows.
	 */
	String addOrUpdateContactResult="";
	/**
	 * Contact id read from a successful add-or-update answer; empty when the status failed or the
	 * body was not a JSON object.
	 */
	String newContactID = "";
	/**
	 * 
	 * Function  : EmailContactCtrl
	 * @param context
	 */
	public EmailContactCtrl(Context context) {
		super(context);
		// Attaches the inflated layout to this view; listeners and data are wired only in init().
		LayoutInflater.from(getContext()).inflate(R.layout.email_contact_main, this, true);
	}
	/**
	 * 
	 * Function  : EmailContactCtrl
	 * @param context
	 * @param attrs
	 */
	public EmailContactCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.email_contact_main, this, true);
	}
	/**
	 * 
	 * Function  : EmailContactCtrl
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public EmailContactCtrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(R.layout.email_contact_main, this, true);
	}
	/**
	 * 
	 * @Description: 设置右边按钮文字，并进入多选模式
	 * @param text  void
	 */
	public void setRightButtonText(String text)
	{
		// Must be called before init(), which copies rightText to the button and isMulitCheckModel
		// to the adapter; because multi-select is then already on, the first press of the button
		// confirms the selection.
		this.rightText = text;
		isMulitCheckModel = true;
	}
	private void showDialog(final ArrayList<Contact> checkContactList) {
		// An empty selection opens nothing.
		if(checkContactList.size() == 0)
			return;
		ActionSheetDialog dialog = new ActionSheetDialog(getContext()).builder();
		dialog.setCancelable(false).setCanceledOnTouchOutside(true);
		// Send mail and edit are offered only for a single contact; delete is added for any
		// selection size.
		if(checkContactList.size() == 1)
		{
			dialog.addSheetItem("发邮件", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(getContext(), EditEmailActivity.class);
					intent.putParcelableArrayListExtra("ToContactList", checkContactList);
					getContext().startActivity(intent);
				}
			}).addSheetItem("编辑", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							ContactDialog = new EditEmailContactDialog(getContext());
							ContactDialog.setOnAddContactlistener(new EditEmailContactDialog.IAddContact() {
								@Override
								public void AddContact(final Contact contact) {
									// The save runs addOrUpdateContact on a new thread, any
									// exception it throws is caught and ignored, and the outcome
									// arrives later as a what 0 message.
									new Thread(new Runnable() {
										public void run(){
											 try {
												addOrUpdateContact(contact);
											} catch (Exception e) {
											}
										}
							        }).start();
								}
							
							});

							ContactDialog.setContact(checkContactList.get(0));
							ContactDialog.show();
						}
					});
		}

		dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						delContact(checkContactList);
					}
				});
		dialog.show();
	}
	/**
	 * 
	 * Function  : init
	 * void
	 */
	public void init(){ 
		backView = findViewById(R.id.back_view);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host context must be an Activity; MainActivity is closed through its
				// finish(int) overload, any other Activity through finish().
				if(getContext() instanceof MainActivity)
					((MainActivity)getContext()).finish(1);
					else
					((Activity)getContext()).finish();
			}
		});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator(); 
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no contact has that letter, and the list
				// then stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvContact.setSelection(position);
				}

			}
		});
		lvContact = (RefreshListView) findViewById(R.id.country_lvcountry);
		lvContact.setOnRefreshListener(this);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing while multi-select is on or when the caller set the button text
				// to 多选.
				if(isMulitCheckModel || rightText.equals("多选"))
				{
					return;
				}
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				// The list position is shifted down by one before reading the adapter, with
				// position 0 kept as is; a tap at position 3 opens adapter item 2.
				contactList.add((Contact)adapter.getItem(position >= 1 ? position - 1 : position));
				showDialog(contactList);
			}
		});
		Collections.sort(sourceDataList, pinyinComparator);
		adapter = new EmailContactAdapter(getContext(), sourceDataList,lvContact);
		lvContact.setAdapter(adapter);
		// Checkbox visibility follows the mode chosen through setRightButtonText.
		adapter.chkBoxIsVisible = isMulitCheckModel;
		adapter.notifyDataSetChanged();
		mClearEditText = (SearchBarView) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change refilters the list, including setting the same text again from
				// handleMessage.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btnRightTitleView = (Button) findViewById(R.id.email_toolbar_mulitcheck);
		btnRightTitleView.setText(rightText);
		btnRightTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btnRightView = (Button) v;
				// With the text 新增 the button only opens an empty add dialog; any other text makes
				// it toggle multi-select.
				if(((Button) v).getText().equals("新增"))
				{
					ContactDialog = new EditEmailContactDialog(getContext());
					ContactDialog.setOnAddContactlistener(new EditEmailContactDialog.IAddContact() {
						
						@Override
						public void AddContact(final Contact contact) {	
							new Thread(new Runnable() {
								public void run(){
						        	try {
										addOrUpdateContact(contact);	
									} catch (Exception e) {
									}
						        }
							 }).start();			
						}
					});
					ContactDialog.show();
					return ;
				}
				
				// Checkboxes are shown when entering and hidden when leaving, because the old mode
				// is negated before it flips.
				adapter.chkBoxIsVisible = !isMulitCheckModel;
				adapter.notifyDataSetChanged();
				if(!isMulitCheckModel)
				{
					btnRightTitleView.setText("确定");
					isMulitCheckModel = true;
				}
				else{
					// Leaving multi-select hands the checked contacts to the listener only when at
					// least one is checked; the button then reads 多选.
					isMulitCheckModel = false;
					ArrayList<Contact> contactList = adapter.getCheckItemObj();
					if(selectedResultListenner != null && contactList.size() > 0)
						selectedResultListenner.getSelectedResult(contactList);
					btnRightTitleView.setText("多选");
				}

			}
		});
		handle = new EmailHandle(getContext());
		handle.sethandleMessageListener(this);
		// A non-empty LoginEnvironment cache fills the list without a network call; otherwise
		// getDate loads it and refreshFinish runs later in handleMessage.
		if(LoginEnvironment.getInstance().getContactList().size() > 0)
		{
			for(Contact contact:LoginEnvironment.getInstance().getContactList())
			{
				// filledData sets the sort letter on the cached Contact itself, so the list and
				// the cache share objects.
				sourceDataList.add(filledData(contact));
				adapter.notifyDataSetChanged();				
			}
			Collections.sort(sourceDataList, pinyinComparator);
			lvContact.refreshFinish();
		}
		else
			getDate();
        lvContact.requestFocus();
	}
	@Override
	public void onRefreshing() {
		getDate();
	}

	/**
	 * There is no paging: loading more only ends the refresh state.
	 */
	@Override
	public void onLoadingMore(int lastVisiblePosition) {
		lvContact.refreshFinish();
	}
	

	/**
	 * Re-sorts before redrawing so callers that change contacts keep letter order.
	 */
	public void notifyDataSetChanged() {
		Collections.sort(sourceDataList, pinyinComparator);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same rule as the single-contact overload below, applied to each item; the objects are
	 * modified in place and returned in a new list.
	 */
	private List<Contact> filledData(List<Contact> datalist) {
		List<Contact> contacts = new ArrayList<Contact>();
		for (int i = 0; i < datalist.size(); i++) {
			Contact contact = datalist.get(i);
			String pinyin = characterParser.getSelling(contact.getName());	
			// The first character of the spelling picks the section: a name spelled Anna goes
			// under A, one spelled 3M under #.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contact.setSortLetters(sortString.toUpperCase());
			} else {
				contact.setSortLetters("#");
			}
			contacts.add(contact);
		}
		return contacts;
	}
	
	private Contact filledData(Contact contact) {
		String pinyin = characterParser.getSelling(contact.getName());	
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			contact.setSortLetters(sortString.toUpperCase());
		} else {
			contact.setSortLetters("#");
		}
		return contact;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<Contact> filterDateList = new ArrayList<Contact>();
		// An empty filter shows the whole list, and the sort below then reorders sourceDataList
		// itself.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDataList;
		} else {
			filterDateList.clear();
			for (Contact contact : sourceDataList) {
				String name = contact.getName();
				String email = contact.getEmail();
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase()) 
						|| email.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1) {
					filterDateList.add(contact);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	public void getDate() {

		// Requests the current user's address book. A failure is only logged, and any response
		// body is passed on as a what 2 message for handleMessage to parse.
		OkHttpClient okHttpClient = new OkHttpClient();
		RequestBody formBody = new FormBody.Builder()
				.add("belongto",LoginEnvironment.getInstance().getCurrentLoginUser()).build();
		Request request = new Request.Builder()
				.url(Common.serverHost + "/getAddressbook").post(formBody)
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				
				LogPrint.debug("devlog","请求获取通讯录异常" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String rs = response.body().string();				
					Message msg = new Message();
					msg.obj = rs;
					msg.what = 2;
					handle.sendMessage(msg);	
				
			}

		});
	
	}

	
	public void delContact(ArrayList<Contact> contacts) {
		for(int n = 0; n < contacts.size(); n++)
		{
			delContact = contacts.get(n);
			// delContact is overwritten on every pass, so the callback relies on this
			// per-iteration copy.
			final Contact removedContact = delContact;

			OkHttpClient okHttpClient = new OkHttpClient();
			RequestBody formBody = new FormBody.Builder()
					.add("contactId", delContact.getContactId())
					.add("belongto",LoginEnvironment.getInstance().getCurrentLoginUser()).build();
			Request request = new Request.Builder()
					.url(Common.serverHost + "/delAddressbook").post(formBody)
					.build();
			Call call = okHttpClient.newCall(request);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					
					LogPrint.debug("devlog","请求删除通讯录异常" + e.getMessage());
					addOrUpdateContactResult = "";

				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					Message msg = new Message();
					// The message carries the contact captured for this request, so each response
					// reports the contact it deleted.
					msg.obj = removedContact;
					msg.what = 1;
					handle.sendMessage(msg);	
					
				}

			});
		}

	}
	/**
	 * 新增或修改联系人
	 * 
	 * Function  : addOrUpdateContact
	 * @param contact
	 * @throws Exception
	 * @return boolean
	 */
	public boolean addOrUpdateContact(final Contact contact) throws Exception{	
		// One request serves both adding and updating, sending the contact's id, owner, email and
		// name; handleMessage later treats a null or empty id as an add. Returns true as soon as
		// the call is queued, before the server answers.
		OkHttpClient okHttpClient = new OkHttpClient();
		RequestBody formBody = new FormBody.Builder()
				.add("contactId", contact.getContactId())
				.add("belongto", LoginEnvironment.getInstance().getCurrentLoginUser())
				.add("email", contact.getEmail())
				.add("name", contact.getName()).build();
		Request request = new Request.Builder()
				.url(Common.serverHost + "/addOrUpdateAddressbook").post(formBody)
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {

			
			@Override
			public void onFailure(Call call, IOException e) {	
				LogPrint.debug("devlog","请求获取通讯录异常" + e.getMessage()); 
				addOrUpdateContactResult = "";
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Only a successful HTTP status is treated as success; an error status or an
				// IOException takes the failure path.
				addOrUpdateContactResult = response.isSuccessful() ? "成功" : "";
				// The server answers with the saved contact; a new contact takes the id it got there.
				try {
					newContactID = response.isSuccessful() ? new JSONObject(response.body().string()).optString("contactid") : "";
				} catch (JSONException e) {
					newContactID = "";
				}
				Message msg = new Message();
				msg.obj = contact;
				msg.what = 0;
				handle.sendMessage(msg);	

			}
		});
		return true;
	}
	public interface IGetSelectedResult{
		void getSelectedResult(ArrayList<Contact> contactList);
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 0){
			Contact contact = (Contact)msg.obj;
			// No id means the contact was new, so on success it takes the server's id and joins
			// both the list and the cache.
			if(contact.getContactId() == null || contact.getContactId().equals(""))
			{
				if(addOrUpdateContactResult.contains("成功"))
				{
					if (null != ContactDialog && ContactDialog.isShowing()) {
						ContactDialog.dismiss();
					}
					Toast.makeText(getContext(), "添加成功",
							Toast.LENGTH_SHORT).show();
					// The id the server gave the new contact, read from its answer.
					contact.setContactId(newContactID);
					sourceDataList.add(filledData(contact));
					adapter.notifyDataSetChanged();	
					LoginEnvironment.getInstance().getContactList().add(contact);
					// Setting the search text to itself fires the TextWatcher, which refilters and
					// re-sorts the list with the new contact.
					mClearEditText.setText(mClearEditText.getText());
				}else
					Toast.makeText(getContext(), "添加失败",
							Toast.LENGTH_SHORT).show();
			}else{
				//修改联系人
				if(addOrUpdateContactResult.contains("成功"))
				{
					if (null != ContactDialog && ContactDialog.isShowing()) {
						ContactDialog.dismiss();
					}
					Toast.makeText(getContext(), "修改成功",
							Toast.LENGTH_SHORT).show();

					// The name may have changed, so the sort letter is recomputed on the same
					// object.
					filledData(contact);
					adapter.notifyDataSetChanged();	
					// The cache entry with the same id is replaced by the edited object; breaking
					// right after remove keeps the for-each loop from continuing over a changed
					// list, which would throw ConcurrentModificationException.
					for(Contact ct :LoginEnvironment.getInstance().getContactList()){
						if(ct.getContactId().equals(contact.getContactId())){
							LoginEnvironment.getInstance().getContactList().remove(ct);
							break;
						}
					}
					LoginEnvironment.getInstance().getContactList().add(contact);
					mClearEditText.setText(mClearEditText.getText());
				}else
					Toast.makeText(getContext(), "修改失败",
							Toast.LENGTH_SHORT).show();
			}
		}
		else if(msg.what == 1){
			
				Contact removed = (Contact)msg.obj;
				// Removes the deleted contact from the list, then drops the cache entry with its
				// id.
				sourceDataList.remove(removed);
				adapter.notifyDataSetChanged();						

				Toast.makeText(getContext(), "已删除",
						Toast.LENGTH_SHORT).show();
				for(Contact ct : LoginEnvironment.getInstance().getContactList()){
					if(ct.getContactId().equals(removed.getContactId())){
						LoginEnvironment.getInstance().getContactList().remove(ct);
						break;
					}
				}
		
		}
		else if(msg.what == 2){
			if (msg.obj != null) {			
				try {
					if (msg.obj instanceof String) {
						String rs = msg.obj.toString();

						JSONArray array = new JSONArray(rs);
						// An empty array leaves the cache and the list as they are; otherwise the
						// cache is cleared and rebuilt from the answer.
						if (array.length() > 0) {
							LoginEnvironment.getInstance().getContactList().clear();
							for (int n = 0; n < array.length(); n++) {
								JSONObject obj = array.getJSONObject(n);
								Contact contact = new Contact();																		
								contact.setContactId(obj.getString("contactid") == null ? ""
										: obj.getString("contactid"));
								contact.setName(obj.getString("name") == null ? ""
										: obj.getString("name"));
								contact.setEmail(obj.getString("email") == null ? ""
										: obj.getString("email"));	
								contact.setStatus(obj.getString("status") == null ? 0
										: Integer.parseInt(obj.getString("status")));								
								String updatetime = obj.getString("updatetime");
								if(updatetime != null){
									// updatetime holds milliseconds and is formatted with
									// AppGlobal.sdf2, so isInDataList can compare it as digits.
									contact.setUpdatetime(AppGlobal.sdf2.format(new Date(
											obj.getString("updatetime") == null ? 0 : Long.parseLong(obj.getString("updatetime")))));								
								}
								// A contact is added only if no listed contact with the same email
								// is newer; an older listed one has already been removed by
								// isInDataList.
								if(!isInDataList(contact)){
									sourceDataList.add(filledData(contact));
									LoginEnvironment.getInstance().getContactList().add(contact);
									Collections.sort(sourceDataList, pinyinComparator);
									adapter.notifyDataSetChanged();
								}
							}
						}

					}
				} catch (JSONException e) {
					// A JSON error stops the rebuild part-way, but refreshFinish below still runs.
					e.printStackTrace();
				}
				lvContact.refreshFinish();
			}
		}

	}
	/**
	 * Finds the first listed contact with the same email and compares update times as numbers
	 * after dropping -, : and spaces, so 09:45 and 10:30 become 945 and 1030. A lower incoming
	 * time keeps the listed contact and returns true. An equal or later time removes the listed
	 * one and returns false, so the caller adds the incoming one. No email match returns false.
	 */
	private boolean isInDataList(Contact contact){
		for(int n=0;n<sourceDataList.size();n++){
			if(sourceDataList.get(n).getEmail().equals(contact.getEmail())){
				String contactTimeText = contact.getUpdatetime().replace("-", "").replace(":", "").replace(" ", "");
				String listedTimeText = sourceDataList.get(n).getUpdatetime().replace("-", "").replace(":", "").replace(" ", "");
				int contactTime = Integer.parseInt(contactTimeText);
				int listedTime = Integer.parseInt(listedTimeText);
				if(contactTime < listedTime){
					return true;
				}
				else{
					sourceDataList.remove(n);
					return false;
				}			
			} 
		} 
		return false;
	}
}
