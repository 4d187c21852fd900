/*
 * Builds a list of users to recommend as starred contacts, then lets the user pick from it in a
 * paged dialog. runCore chains up to three progress dialogs: call log, then address book, then
 * stored recommendation records. Each stage runs on a background thread and posts its completion
 * callback to the UI thread. That callback dismisses the stage and starts the next one. Every
 * stage fills the shared dataList, and ContactRecommendDialogFragment reads it at the end; the
 * selections are saved locally and posted to the server.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ContactRecommendModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.DotIndicatorView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRecommendDialog
{
	protected BaseActivity activity;
	
	protected LoginInfo loginInfo;
	
	/**
	 * Chooses in runCore whether the call log and address book are scanned before the remote
	 * stage; when false only the remote records are used.
	 */
	protected boolean isAllowLocal;
	
	protected ContentResolver contentResolver;
	
	/**
	 * Shared result list, written by the stages' background threads and read on the UI thread by
	 * the fragment; bindViews cuts it to at most 50 entries.
	 */
	protected List<DUserModel> dataList = new ArrayList<DUserModel>();
	
	/**
	 * Login info is captured once here; its user's id and mobile are later used to keep the
	 * logged-in user out of the list.
	 */
	public ContactRecommendDialog(BaseActivity activity)
	{
		this.activity = activity;
		this.contentResolver = activity.getContentResolver();
		this.loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
	}
	
	public void run()
	{
		// Stores true under this key in the contact preferences; commit writes it synchronously.
		String key = "RecommendDialogShowed";
		SharedPreferences sp = ContactHelper.getContactFirstSharedPreferences(activity);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}
	
	/**
	 * Local order is call log first, then address book, then calcRemote; when isAllowLocal is
	 * false it goes straight to calcRemote.
	 */
	protected void runCore() 
	{
		try
		{
			if(isAllowLocal)
			{
				ContactRecommendCalcCallDialog calcCallDialog = new ContactRecommendCalcCallDialog(new Method.Action1<ContactRecommendCalcCallDialog>() {
					
					@Override
					public void invoke(ContactRecommendCalcCallDialog dialog) 
					{
						dialog.dismiss();
						ContactRecommendCalcBookDialog calcBookDialog = new ContactRecommendCalcBookDialog(new Method.Action1<ContactRecommendDialog.ContactRecommendCalcBookDialog>() 
						{
							
							@Override
							public void invoke(ContactRecommendDialog.ContactRecommendCalcBookDialog dialog)
							{
								dialog.dismiss();
								calcRemote();
							}
						});
						calcBookDialog.show();
						calcBookDialog.calc();
					}
				});
				
				calcCallDialog.show();
				calcCallDialog.calc();
			}
			else
			{
				calcRemote();
			}
		}
		catch(Exception e)
		{
			// Any exception while building or starting the local dialogs, such as a failing
			// content query in a field initializer, falls back to the remote stage so a result
			// dialog can still appear.
			e.printStackTrace();
			calcRemote();
		}
	}
	
	protected void calcRemote()
	{
		ContactRecommendRemoteDialog remoteDialog = new ContactRecommendRemoteDialog(new Method.Action1<ContactRecommendDialog.ContactRecommendRemoteDialog>() {
			
			@Override
			public void invoke(ContactRecommendRemoteDialog remoteDialog) 
			{
				remoteDialog.dismiss();
				
				// The fragment's constructor binds pages from dataList at once, so it must be
				// created only after the remote stage has filled the list.
				ContactRecommendDialogFragment dialogFragment = new ContactRecommendDialogFragment(activity);
				dialogFragment.setCanceledOnTouchOutside(true);
				// With no matches a toast replaces the dialog.
				if(dataList.size() > 0)
				{
					dialogFragment.show();
				}
				else
				{
					Toast.makeText(activity, UITools.getLocaleTextResource(R.string.no_search_to_recommend_friends), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		remoteDialog.show();
		remoteDialog.calc();
	}
	
	/**
	 * Paged picker dialog showing up to 10 users per page; the OK view saves the users left
	 * checked and posts them to the server.
	 */
	public class ContactRecommendDialogFragment extends Dialog
	{
		protected LayoutInflater inflater;
		
		protected ViewPager viewPager;
		
		protected DotIndicatorView dotIndicatorView;
		
		protected View okView;
		
		public ContactRecommendDialogFragment(Context context) 
		{
			super(context);
			
			inflater = ((Activity)context).getLayoutInflater();
			
			View view = inflater.inflate(R.layout.contact_recommend, null);
			
			View pageView = inflater.inflate(R.layout.contact_recommend_page, null);
			// Measuring one page layout with UNSPECIFIED specs gives its natural height, which
			// fixes the pager's height because the pages are added only later by the adapter.
			pageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	    	
			viewPager = (ViewPager)view.findViewById(R.id.view_pager);
			// -1 is MATCH_PARENT width; the height comes from the measured page.
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(-1, pageView.getMeasuredHeight()));
			
			dotIndicatorView = (DotIndicatorView)view.findViewById(R.id.dot_indicator_view);
			okView = view.findViewById(R.id.ok_view);
			
			dotIndicatorView.setAnimEnabled(false);
			
			setCanceledOnTouchOutside(true);
			okView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Wraps the local saves in one database transaction.
					ActiveAndroid.beginTransaction();
					List<DUserModel> subList = dataList;
					
					// The same 50-item cap as bindViews, so only entries that were shown can be
					// saved or sent.
					if(dataList.size() > 50)
					{
						subList = dataList.subList(0, 50);
					}
					
					for(DUserModel  dUserModel : subList)
					{
						if(dUserModel.isFriend())
						{
							dUserModel.save();
						}
					}
					ActiveAndroid.setTransactionSuccessful();
					ActiveAndroid.endTransaction();
					
					try 
					{
						JSONObject params = new JSONObject();
						JSONArray xingbiaoUsers = new JSONArray();
						
						for(DUserModel  dUserModel : subList)
						{
							if(dUserModel.isFriend())
							{
								JSONObject item = new JSONObject();
								
								// Each selected user becomes an entry with instance type 1 and its
								// user id.
								item.put("xingbiaoInstanceType", 1);
								item.put("xingbiaoInstanceId", dUserModel.getUserId());
								xingbiaoUsers.put(item);
								
								dUserModel.save();
							}
						}
						
						// The array is sent as a JSON string inside the params object, not as a
						// nested array.
						params.put("xingbiaoUsers", xingbiaoUsers.toString());
						
						new HttpRequestClient.HttpRequestClientAsyncTask("odata/createXingbiaoUsers?$format=json", HttpRequest.HttpType.POST, params)
						   .execute();
						
						// Lets other screens reload contact data after the selection has been
						// saved.
						BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_CONTACT_DATA_CHANGED));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// Runs even if building the request threw, so the dialog always closes on OK.
					ContactRecommendDialogFragment.this.dismiss();
				}
			});
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
			
				@Override
				public void onPageSelected(int position)
				{
					dotIndicatorView.setIndex(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
				{
				}
				
				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});
			
			setContentView(view);
			
			// An empty list shows a notice and the dialog is not shown, so bindViews never sees
			// zero pages.
			if(dataList.size() == 0)
			{
				Toast.makeText(context, UITools.getLocaleTextResource(R.string.no_search_to_recommend_friends), Toast.LENGTH_LONG).show();
				dismiss();
			}
			else
			{
				bindViews();
			}
		}
		
		protected void bindViews()
		{
			if(dataList.size() > 50)
			{
				// Drops every entry past index 49 from the shared list itself, not from a copy.
				dataList.subList(50, dataList.size()).clear();
			}
			
			final int itemCount = dataList.size();
			// Example: 23 items give ceil(2.3) = 3 pages.
			final int pageCount = (int)Math.ceil(itemCount / 10.0);
			
			viewPager.setAdapter(new PagerAdapter() 
			{
				@Override
				public boolean isViewFromObject(View view, Object object) 
				{
					// The page view itself is the key object returned by instantiateItem.
					return view.equals(object);
				}
				
				@Override
				public int getCount() 
				{
					return pageCount;
				}
				
				@Override
				public Object instantiateItem(ViewGroup container, int position) 
				{
					View pageView = inflater.inflate(R.layout.contact_recommend_page, null);
					ArrayList<View> itemViews = ViewUtil.findViewsById(pageView, R.id.item_layout);
					// Example with 23 items: page 2 gets indices 20 to 30, clamped to 23, so 3
					// users; the other 7 item slots are hidden.
					int startIndex = position * 10;
					int endIndex =  startIndex + 10;
					if(endIndex > itemCount) endIndex = itemCount;
					List<DUserModel> pageDataList = dataList.subList(startIndex, endIndex);
					
					for(int i = 0; i < itemViews.size(); i++)
					{
						final View itemView = itemViews.get(i);
						
						if(i < pageDataList.size())
						{
							final DUserModel userModel = pageDataList.get(i);
							ImageView photoView = (ImageView)itemView.findViewById(R.id.photo_view);
							TextView nameView = (TextView)itemView.findViewById(R.id.name_view);
							final CheckedTextView favoriteView = (CheckedTextView)itemView.findViewById(R.id.favorite_view);
							
							ContactHelper.setUserPhoto(photoView, userModel);
							nameView.setText(userModel.getName());
							// The checkbox starts from isFriend, which the remote stage set to
							// true for every entry.
							favoriteView.setChecked(userModel.isFriend());
							
							itemView.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									// Each tap updates the model directly, so the OK handler reads
									// the user's choices from dataList.
									boolean isFavorite = !favoriteView.isChecked();
									favoriteView.setChecked(isFavorite);
									userModel.setFriend(isFavorite);
								}
							});
						}
						else
						{
							// Slots past the end of the page's data are hidden.
							itemView.setVisibility(View.GONE);
						}
					}
					
					container.addView(pageView);
					
					return pageView;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) 
				{
					View view = (View)object;
					container.removeView(view);
				}
			});
			dotIndicatorView.setSize(pageCount);
		}
	}
	
	/**
	 * Final stage: adds users that have a stored recommendation record, then marks every listed
	 * user as selected.
	 */
	public class ContactRecommendRemoteDialog extends ProgressDialog
	{
		Method.Action1<ContactRecommendRemoteDialog> calcCompleteAction;
		
		/**
		 * The query is built here; its count sets the progress maximum.
		 */
		From from = new Select().from(ContactRecommendModel.class);
	
		public ContactRecommendRemoteDialog(Method.Action1<ContactRecommendRemoteDialog> calcCompleteAction)
		{
			super(activity);
			this.calcCompleteAction = calcCompleteAction;
			
			this.setTitle(UITools.getLocaleTextResource(R.string.matching_remote_data));
			this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			this.setMax(from.count());
		}
		
		public void show()
		{
			super.show();
		}
		
		public void calc()
		{
			Thread thread = new Thread()
			{
				public void run() 
				{
					long begin = System.currentTimeMillis();
					LogPrint.error("CONTACT_TAG", "BEGIN_CALC_FAVORITE_FROM_FROM:" + System.currentTimeMillis());
					
					List<ContactRecommendModel> contactRecommendModels = from.execute();
					for(ContactRecommendModel contactRecommendModel : contactRecommendModels)
					{
						// Records without a user id, and the logged-in user's own record, are
						// skipped.
						if(contactRecommendModel.getUserId() == null 
								|| contactRecommendModel.getUserId().equals(loginInfo.getUserModel().getUserId()))
						{
							continue;
						}
						
						boolean isContain = false;
						// Skips users already added by the local stages, matched by user id.
						for(DUserModel userModel : dataList)
						{
							if(userModel != null && userModel.getUserId() != null 
									&& userModel.getUserId().equals(contactRecommendModel.getUserId()))
							{
								isContain = true;
								break;
							}
						
						}
						
						if(!isContain)
						{
							// Only users found in the local user table are added.
							DUserModel findModel = DUserModel.getUserById(contactRecommendModel.getUserId());
							if(findModel != null)
							{
								dataList.add(findModel);
							}
						}
					}
					
					LogPrint.error("CONTACT_TAG", "END_CALC_FAVORITE_FROM_FROM:" + System.currentTimeMillis());
					LogPrint.error("CONTACT_TAG", "TIME:" + (System.currentTimeMillis() - begin));
					
					// Preselects every entry, including those from the local stages.
					for(DUserModel dUserModel : dataList)
					{
						dUserModel.setFriend(true);
					}
			
					if(calcCompleteAction != null)
					{
						// The callback dismisses dialogs and shows UI, so it is posted to the UI
						// thread.
						activity.runOnUiThread(new Runnable() 
						{
							
							@Override
							public void run() 
							{
								calcCompleteAction.invoke(ContactRecommendRemoteDialog.this);
							}
						});
					}
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * Second local stage: matches each phone number in the address book against known users.
	 */
	public class ContactRecommendCalcBookDialog extends ProgressDialog
	{
		/**
		 * This cursor is used only to size the progress bar in the constructor; calc replaces it
		 * with a fresh query.
		 */
		Cursor cursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI,  
		        new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null); 
		
		Method.Action1<ContactRecommendCalcBookDialog> calcCompleteAction;
		
		public ContactRecommendCalcBookDialog(Method.Action1<ContactRecommendCalcBookDialog> calcCompleteAction)
		{
			super(activity);
			this.calcCompleteAction = calcCompleteAction;
			
			this.setTitle(UITools.getLocaleTextResource(R.string.matching_mobile_phone_address_book));
			this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			this.setMax(cursor.getCount());
		}
		
		public void show()
		{
			super.show();
		}
		
		public void calc()
		{
			Thread thread = new Thread()
			{
				public void run() 
				{
					long begin = System.currentTimeMillis();
					LogPrint.error("CONTACT_TAG", "BEGIN_CALC_FAVORITE_FROM_BOOK:" + System.currentTimeMillis());
					cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
							  new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
					while(cursor.moveToNext())
					{
						// Column 1 is HAS_PHONE_NUMBER; contacts without a number are skipped
						// without a phone query.
						int num = cursor.getInt(1);
				         if(num > 0)
				         {
				        	 String contactId = cursor.getString(0);  
		                     // 获得联系人电话的cursor   
		                     Cursor crPhones = contentResolver
		                    		 .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   
		                             new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},  
		                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",   
		                             new String[]{contactId}, null);   
			                     while(crPhones.moveToNext())   
			                     {   
			                         String phoneNo = crPhones.getString(0);    
			                         // Passing the current size as the index means matches from
			                         // this stage are appended, whether or not they have a
			                         // recommendation record.
			                         calcMobile(phoneNo, dataList.size());
			                     }   
			                     
			                     crPhones.close();
				         }
				         
					     // Progress follows the contact cursor position, not the count of phone
					     // numbers.
					     setProgress(cursor.getPosition());
					}
					
					cursor.close();
					LogPrint.error("CONTACT_TAG", "END_CALC_FAVORITE_FROM_BOOK:" + System.currentTimeMillis());
					LogPrint.error("CONTACT_TAG", "TIME:" + (System.currentTimeMillis() - begin));
					
					if(calcCompleteAction != null)
					{
						activity.runOnUiThread(new Runnable() 
						{
							
							@Override
							public void run() 
							{
								calcCompleteAction.invoke(ContactRecommendCalcBookDialog.this);
							}
						});
					}
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * First local stage: matches up to maxCount recent call-log numbers against known users.
	 */
	public class ContactRecommendCalcCallDialog extends ProgressDialog
	{
		int maxCount = 100;
		
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

		Method.Action1<ContactRecommendCalcCallDialog> calcCompleteAction;
		
		public ContactRecommendCalcCallDialog(Method.Action1<ContactRecommendCalcCallDialog> calcCompleteAction)
		{
			super(activity);
			this.calcCompleteAction = calcCompleteAction;
			
			this.setTitle(UITools.getLocaleTextResource(R.string.matching_mobile_phone_address_book));
			this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			// Example: 30 calls give maxCount 30; 250 calls give 100.
			this.maxCount = Math.min(cursor.getCount(), this.maxCount);
			
			this.setMax(maxCount);
		}
		
		public void show()
		{
			super.show();
		}
		
		public void calc()
		{
			Thread thread = new Thread()
			{
				public void run() 
				{
					long begin = System.currentTimeMillis();
					LogPrint.error("CONTACT_TAG", "BEGIN_CALC_FAVORITE_FROM_CALL:" + System.currentTimeMillis());
					
					while(cursor.moveToNext())
					{
						int index = cursor.getPosition();
						String phoneNumber = cursor.getString(0);
						// Index 0 puts call-log matches that have a recommendation record at the
						// front of the list.
						calcMobile(phoneNumber, 0);
						
						setProgress(index);
						
						// Position is zero-based; with 250 calls the loop stops after handling the
						// row at position 100, and with fewer rows it ends when moveToNext fails.
						if(index == maxCount)
						{
							break;
						}
					}
					cursor.close();
					LogPrint.error("CONTACT_TAG", "END_CALC_FAVORITE_FROM_CALL:" + System.currentTimeMillis());
					LogPrint.error("CONTACT_TAG", "TIME:" + (System.currentTimeMillis() - begin));
					
					if(calcCompleteAction != null)
					{
						activity.runOnUiThread(new Runnable() 
						{
							
							@Override
							public void run() 
							{
								calcCompleteAction.invoke(ContactRecommendCalcCallDialog.this);
							}
						});
					}
				}
			};
			
			thread.start();
		}
	}

	/**
	 * Adds the user whose mobile equals the given number, unless it is the logged-in user's number
	 * or is already listed; i is the insert position used only when that user also has a
	 * recommendation record, otherwise the user is appended.
	 */
	protected void calcMobile(String mobile, int i)
	{
		LogPrint.error("CONTACT_TAG", mobile);
		if(mobile.equals(loginInfo.getUserModel().getMobile()))return;
		
		boolean isContain = false;
		for(DUserModel userModel : this.dataList)
		{
			// Duplicates are found by exact string match on mobile, so differently formatted
			// versions of the same number count as different entries.
			if(userModel.getMobile().equals(mobile))
			{
				isContain = true;
				break;
			}
		}
		
		if(!isContain)
		{
			DUserModel userModel = DUserModel.getByMobile(mobile);
			if(userModel != null)
			{
				ContactRecommendModel contactRecommendModel = findRecommendWithMobile(mobile);
				if(contactRecommendModel != null)
				{
					dataList.add(i, userModel);
				}
				else
				{
					dataList.add(userModel);
				}
			}
		}
	}
	
	/**
	 * Looks up the user with this mobile and returns that user's recommendation record, or null
	 * when either is missing.
	 */
	protected ContactRecommendModel findRecommendWithMobile(String mobile)
	{
		DUserModel userModel = DUserModel.getByMobile(mobile);
		if(userModel != null)
		{
			ContactRecommendModel contactRecommendModel = 
					(ContactRecommendModel)new Select() 
						.from(ContactRecommendModel.class) 
						.where("userId=?", userModel.getUserId())
						.executeSingle(); 
			
			return contactRecommendModel;
		}
		
		return null;
	}
}
