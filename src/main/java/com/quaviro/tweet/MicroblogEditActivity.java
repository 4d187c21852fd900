/*
 * Lets the user write a new post, a share or a comment, or edit a draft, and then publish or save
 * it. initData builds the shared TweetInfo from intent extras and picks the posting accounts. The
 * click handlers, the popup menus and onActivityResult then fill in its content, pictures,
 * location, visibility scope and account. The editor view holds the pictures and files, which are
 * copied into the TweetInfo only when publishing or saving a draft. Pickers are started with
 * startActivityForResult, and each request code is handled by a matching case in onActivityResult.
 */
package com.quaviro.tweet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.TweetInfo;
import com.google.gson.JsonParser;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.LocationActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.DraftsUtil;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.fragment.MicroblogProjectTopicListFragment;
import com.quaviro.sled.fragment.PhotographFragment;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DraftModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single TweetInfo per screen. Every control writes its choice into it, and checkWbVailed
 * reads it back before publishBlog runs. Validation is done through numeric state codes rather
 * than exceptions.
 */
public class MicroblogEditActivity extends CMBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the single-choice group or department picker; its result is handled in
	 * onActivityResult by the raw type of the selection.
	 */
	private final static int REQUEST_CODE_GET_TARGET = 20;
	
	/**
	 * These indexes point into ARR_SECRET_ITEMS, so their order must match the string array
	 * resource: department, group, project, private, public.
	 */
	private final static int ITEM_DEPARTMENT  = 0;
	private final static int ITEM_GROUP    	  = 1;
	private final static int ITEM_PROJECT	  = 2;
	private final static int ITEM_PRIVATE 	  = 3;
	private final static int ITEM_PUBLIC  	  = 4; 
	
	/**
	 * Loaded in initData only after accounts are found, so the visibility menu and its labels
	 * depend on that path having run.
	 */
	private String[] ARR_SECRET_ITEMS; 
	
	/**
	 * The account menu and the visibility menu share this one window and swap its content view, so
	 * a dismiss listener set by one menu stays in place when the other menu is shown.
	 */
	private PopupWindow popupWindow;
	private MicroblogPopView secretPopView;
	private MicroblogPopScrollView titlePopView;
	
	private TextView blogLength;
	private MicroblogEditText microblogEdittext;
	private GridView gridView;
	private View btnPic;
	private View btnDisk;
	private View btnAt;
	private View btnTopic;
	private View menuLayout;
	private View btnTakePhoto;
	private View tagTriangle;
	private View posSecretLayout;
	private ImageView btnMore;
	private ImageView btnFace;
	
	private TextView btnTitle;
	private TextView btnSecret;
	private TextView btnLocCommFw;
	
	private ExpressionsLayout uiExpressionsLayout;
	
	private static List<String> picPaths;
	private MicroblogMenuAdapter menuAdapter; 
	private boolean isReply;
	
	private List<BlogAccountModel> accountModels;
	private boolean isSingleAccount;

	/**
	 * Set from the draft type or the "type" extra, with 2 as the default. Values 2, 0 and 1 choose
	 * the layout and the meaning of btnLocCommFw: location picker, comment toggle or forward
	 * toggle.
	 */
	private int editType = 0;
	
	/**
	 * These 0/1 flags mirror the TweetInfo forward and comment values that btnLocCommFw toggles in
	 * edit types 1 and 0.
	 */
	private int isForward = 0;
	private int asComment = 0 ;
	
	/**
	 * Records the index last chosen in the account popup.
	 */
	private int accountIndex = -1;
	private TweetInfo tweetInfo; 
	
	private boolean hasInfo;//editing existing content
	
	/**
	 * Built in initData as a file under the DCIM directory named IMG_ plus a generated file name,
	 * with a .jpg ending.
	 */
	public String PATH_TAKE_PHOTO;//Photo path
	
	private boolean isTopicInput;//topic picker opened by typing
	private boolean isAtInput;//is at
	private int SCREEN_WIDTH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microblog_edit);
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showSoftInput();
		// Gives the editor the TweetInfo and a quarter of the screen width as a size. For example,
		// a screen 1080 px wide gives 270.
		microblogEdittext.setData(tweetInfo, SCREEN_WIDTH/4);
		// Android delivers onActivityResult before onResume, so the topic result still sees
		// isTopicInput as true before these flags are cleared.
		isTopicInput = false;
		isAtInput = false;
	}
	
	@Override   
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		btnAt = findViewById(R.id.microblog_btn_at);
		btnPic = findViewById(R.id.microblog_btn_pic);
		btnDisk = findViewById(R.id.microblog_btn_disk);
		btnTopic = findViewById(R.id.microblog_btn_topic);
		menuLayout = findViewById(R.id.microblog_menu_layout);
		tagTriangle = findViewById(R.id.microblog_tag_triangle);
		btnTakePhoto = findViewById(R.id.microblog_btn_take_photo);
		posSecretLayout = findViewById(R.id.microblog_pos_secret_layout);
		
		btnMore = (ImageView) findViewById(R.id.microblog_btn_more);
		btnFace = (ImageView)findViewById(R.id.microblog_btn_face);
		gridView = (GridView) findViewById(R.id.microblog_gridview);
		
		btnTitle = (TextView) findViewById(R.id.microblog_title);
		blogLength = (TextView) findViewById(R.id.microblog_info_length);
		btnSecret = (TextView) findViewById(R.id.microblog_btn_secret);
		btnLocCommFw = (TextView) findViewById(R.id.microblog_btn_loc_comm_fw);
		uiExpressionsLayout = (ExpressionsLayout) findViewById(R.id.wb_expressions_layout);
		microblogEdittext = (MicroblogEditText) findViewById(R.id.microblog_edittext);
		
		// Starts with an empty placeholder view that the menu clicks replace. A background
		// drawable is set so that touches outside the window can dismiss it.
		popupWindow = new PopupWindow(new View(getApplicationContext()), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.anim.msgctr_popup_window_animation);
		popupWindow.update();
		
		// The expression panel is sized to the same height as the bottom menu, so switching
		// between the grid and the faces keeps the layout height the same.
		final int expHeight = (int) getResources().getDimension(R.dimen.wb_bottom_menu_height);
		uiExpressionsLayout.setExpressionHeight(expHeight);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		btnAt.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnDisk.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnTopic.setOnClickListener(this);
		// The account switcher gets a click listener only when more than one account exists.
		// setSingleAccount and setMultiAccount later remove or restore this listener.
		if(!isSingleAccount)
		{
			btnTitle.setOnClickListener(this);
			tagTriangle.setOnClickListener(this);
		}
		btnSecret.setOnClickListener(this);
		btnLocCommFw.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_tick).setOnClickListener(this);
		microblogEdittext.setOnMicroblogEditCallback(new MicroblogEditText.MicroblogEditCallback() {
			
			@Override
			public void onTopicInput() {
				gotoTopicActivity();
				// Set after the picker starts, so the result handler knows that a typed "#" comes
				// before the caret and must be removed.
				isTopicInput = true;
			}
			
			@Override
			public void onLinkInput() {
			}
			
			@Override
			public void onAtInput() {
				isAtInput = true;
			}
			
			@Override
			public void onEditTextClick() {
				showSoftInput();
			}
			
			@Override
			public void onEditInput(String content) {
				if(content != null)
				{
					// The trimmed character count is written first. The visible branches below
					// replace it with BlogHelper's count, which can differ.
					blogLength.setText(String.valueOf((MicroblogTweetManager.MAX_CONTENT_LENGTH - content.trim().length())));
					int length = MicroblogTweetManager.MAX_CONTENT_LENGTH - BlogHelper.getBlogTextLength(content, true);
					// For example, if the text is 3 over the limit, length is -3 and is shown in
					// red. With 5 left it is shown in black. With 10 or more left, the counter is
					// hidden.
					if(length < 0)
					{
						blogLength.setVisibility(View.VISIBLE);
						blogLength.setText(String.valueOf(length));
						blogLength.setTextColor(getResources().getColor(R.color.red));
					}
					else if(length < 10)
					{
						blogLength.setVisibility(View.VISIBLE);
						blogLength.setText(String.valueOf(length));	
						blogLength.setTextColor(getResources().getColor(R.color.black));
					}
					else
					{
						blogLength.setVisibility(View.INVISIBLE);
					}
				}
			}
		}); 
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid cell carries its drawable id as a tag, and that id decides the action,
				// so the adapter must set the tag on every cell.
				int resId = (Integer) view.getTag();
				if(resId == R.drawable.mb_item_disk_file_selector)
				{
				}
				else if(resId == R.drawable.mb_item_local_file_selector)
				{
					ModuleApiManager.getDiskApi().goLocalSendMsg(MicroblogEditActivity.this, MicroblogEditActivity.this, 1, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1);
				}
				else if(resId == R.drawable.mb_item_at_selector)
				{
					// The last numeric argument to the selector is 1 when the private type is 2
					// and 9 otherwise.
					if(tweetInfo.getPrivateType() == 2) {
						ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(
								MicroblogEditActivity.this, 7, UITools.getLocaleTextResource(R.string.contact), 1, null);
					}
					else {
						ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(
								MicroblogEditActivity.this, 7, UITools.getLocaleTextResource(R.string.contact), 9, null);
					}
				}
				else if(resId == R.drawable.mb_item_topic_selector)
				{
					gotoTopicActivity();
				}
				else if(resId == R.drawable.mb_item_long_wb_selector)
				{
				}
			}
		});
		uiExpressionsLayout.setOnFaceClickListener(new ExpressionsLayout.OnFaceClickListener() {
			@Override
			public void faceClick(String faceText) {
				microblogEdittext.addFace(faceText);
			}
		});
	}
	
	/**
	 * Initialize model data
	 */
	private void initData() {
		// Draws content from one of three sources: a saved draft ("hasDrafts" with "draft"), a
		// plain new post, or a "blogParams" map. Later, an "info" extra can still replace the
		// TweetInfo. This relies on the views from initViews being assigned already.
		hasInfo = getIntent().getBooleanExtra("hasDrafts", false);
		microblogEdittext.getFieldView().setImageDefinition(1);
		BlogAccountModel account = (BlogAccountModel) getIntent().getSerializableExtra("account");
		if(hasInfo){			
			DraftModel draftModel = getIntent().getParcelableExtra("draft");
			// A draft restores both its serialized TweetInfo and its edit type, so the layout
			// chosen below matches how the draft was started.
			tweetInfo = DraftsUtil.StringTotweet(draftModel.getDraftData());
			editType = draftModel.getDraftType();
		}
		else if(!getIntent().hasExtra("blogParams"))
		{
			tweetInfo = new TweetInfo();
			editType = getIntent().getIntExtra("type", 2);
			// A picture path passed in is added to the editor only if the file exists; a missing
			// file is skipped without notice.
			if(getIntent().hasExtra("picPath"))
			{
				File file = new File(getIntent().getStringExtra("picPath"));
				if(file.exists()){
					microblogEdittext.getFieldView().addImage(file);
				}
			}
		}
		else
		{
			tweetInfo = new TweetInfo();
			// Each key is optional. The map can fix the author, the visibility scope, the text and
			// the images before the view is filled by setView.
			HashMap<String,String> params = (HashMap<String, String>) getIntent().getSerializableExtra("blogParams");
			editType = getIntent().getIntExtra("type", 2);
			// The author id is tried in turn as an account model id, then as a group id, then as
			// an account id. The first non-null match wins.
			if(params.containsKey("authorID") && !StringUtil.isNullOrWhiteSpace(params.get("authorID")))
			{
				account = MicroblogOperateApi.getBlogAccountModel(params.get("authorID"));
				if(account == null)
					account = MicroblogOperateApi.getBlogAccountModelByGroupId(params.get("authorID"));
				if(account == null)
					account = MicroblogOperateApi.getBlogAccountModelByAccountId(params.get("authorID"));
			}
			if(params.containsKey("privateType"))
			{
				// A non-numeric privateType throws NumberFormatException. Every recognized type
				// marks the post private, and each type stores its own target id and name.
				int privateType = Integer.parseInt(params.get("privateType"));
				tweetInfo.setPrivateType(privateType);
				switch(privateType)
				{
				case 0: 			//privateGroup value is GroupId
					tweetInfo.setPrivate(1);
					tweetInfo.setPrivateGroup(params.get("privateInstanceID"));
					tweetInfo.setPrivateGroupName(params.get("privateName"));
					if(params.containsKey("privateName"))
					{
						tweetInfo.setPrivateGroupName(params.get("privateName"));
					}
					else
					{
						DGroupModel groupmodel = DGroupModel.getById(params.get("privateInstanceID"));
						if(groupmodel!=null)
						{
							tweetInfo.setPrivateGroupName(groupmodel.getName());
						}
						else
						{
							Toast.makeText(currentActivity, UITools.getLocaleTextResource(R.string.group_not_exist), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// For a department with no privateName given, the name is looked up by id. If no
				// department is found, a toast is shown and the name stays unset.
				case 1: 		//The value is Department of Id
					tweetInfo.setPrivate(1);
					tweetInfo.setPrivateDepartment(params.get("privateInstanceID"));
					if(params.containsKey("privateName"))
					{
						tweetInfo.setPrivateDepartmentName(params.get("privateName"));
					}
					else
					{
						DOrganizationModel dModel = DOrganizationModel.getById(params.get("privateInstanceID"));
						if(dModel!=null)
						{
							tweetInfo.setPrivateDepartmentName(dModel.getName());
						}
						else
						{
							Toast.makeText(currentActivity, UITools.getLocaleTextResource(R.string.department_not_exist), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 2:			//member visual public
					tweetInfo.setPrivate(1);
					break;
				// The project model is built from the id alone, and its title comes only from
				// privateName. checkWbVailed rejects a project with no title.
				case 3:			//projectId
					tweetInfo.setPrivate(1);
					BlogProjectTopicModel projectModel = new BlogProjectTopicModel();
					projectModel.setTopicId(params.get("privateInstanceID"));
					if(params.containsKey("privateName"))
					{
						projectModel.setTitle(params.get("privateName"));
					}
					tweetInfo.setProjectModel(projectModel);
					break;
				default: 
					break;
				}
			}
			if(params.containsKey("content"))
			{				
				tweetInfo.setContent(params.get("content"));
			}
			// The images value must be a JSON array of path strings. Bad JSON is logged and
			// parsing stops, keeping any paths added before the error.
			if(params.containsKey("images"))
			{
				String imagePaths = params.get("images");
				try {
					JSONArray imagePathArray = new JSONArray(imagePaths);
					for(int i = 0; i < imagePathArray.length(); i++)
					{
						String imagePath = imagePathArray.getString(i);
						tweetInfo.addTweetPic(imagePath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			setView();
		}
		
		// An explicit account limits the choice to that account. Otherwise every account of the
		// user is offered.
		if (account != null) {
			accountModels = new ArrayList<BlogAccountModel>();
			accountModels.add(account);
		} else {
			accountModels = MicroblogOperateApi.getSelfMicroblogAccount();
		}
		
		// With no account to post as, the screen closes right away and shows a message. Nothing
		// below runs in that case.
		if(accountModels == null || accountModels.size() <= 0){
			finish();
			Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.please_synchronous_dynamic_account), Toast.LENGTH_LONG).show();				
		} else {				
			
			String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
			// Moves the account whose id matches the logged-in user to the front, so it becomes
			// the default. For example, [A, B, U] becomes [U, A, B].
			for(int i=0;i<accountModels.size();i++)
			{
				if(accountModels.get(i).getAccountId().equals(userId))
				{
					BlogAccountModel ba = accountModels.remove(i);
					accountModels.add(0, ba);
					break;
				}
			}
			
			// An "info" extra replaces the TweetInfo built above and is bound to the first
			// account. Setting hasInfo then makes it behave like editing existing content.
			if(getIntent().hasExtra("info"))
			{
				tweetInfo = (TweetInfo) getIntent().getSerializableExtra("info");
				tweetInfo.setAccountModel(accountModels.get(0));
				hasInfo = true;
			}
			if(hasInfo)
			{
				btnTitle.setText(tweetInfo.getAccountModel().getAccountName());
			}
			else
			{
				btnTitle.setText(accountModels.get(0).getAccountName());
				tweetInfo.setAccountModel(accountModels.get(0));
			}
			
			if(accountModels.size() == 1)
			{
				isSingleAccount = true;
			}
			
			// For a new post, the topic is wrapped as "#topic#" and the "@" target as "@name "
			// before insertion. A project, group or department extra presets the visibility scope
			// and locks the post to one account.
			if(editType == 2) {
				picPaths = new ArrayList<String>();
				if(!hasInfo)
				{
					String topic = getIntent().getStringExtra("topic");						
					if(topic != null) {
						topic = "#" + topic + "#";
						tweetInfo.setContent(topic);
						microblogEdittext.insertContent(topic);
					}
					
					String at = getIntent().getStringExtra("at");						
					if(at != null) {
						at = "@" + at +" ";
						tweetInfo.setContent(at);
						microblogEdittext.insertContent(at);
					}
					
					
					BlogProjectTopicModel projModel = (BlogProjectTopicModel) getIntent().getSerializableExtra("proj");
					if(projModel != null){
						setSingleAccount();
						tweetInfo.setProjectModel(projModel);
						tweetInfo.setPrivate(1);
						tweetInfo.setPrivateType(3);
					}
					
					String groupId = getIntent().getStringExtra("groupId");
					if(groupId != null) {
						setSingleAccount();
						tweetInfo.setPrivate(1);
						tweetInfo.setPrivateType(0);
						tweetInfo.setPrivateGroup(groupId);
						tweetInfo.setPrivateGroupName(getIntent().getStringExtra("groupName"));
					}
					
					String dprtId = getIntent().getStringExtra("dprtId");
					if(dprtId != null) {
						setSingleAccount();
						tweetInfo.setPrivate(1);
						tweetInfo.setPrivateType(1);
						tweetInfo.setPrivateDepartment(dprtId);
						tweetInfo.setPrivateDepartmentName(getIntent().getStringExtra("dprtName"));
					}
				}
				else
				{
					setView();
				}
			}
			else if(editType == 0) {
				btnPic.setVisibility(View.GONE);
				btnTakePhoto.setVisibility(View.GONE);
				btnSecret.setVisibility(View.GONE);
				btnMore.setVisibility(View.INVISIBLE);
				btnDisk.setVisibility(View.GONE);
				btnLocCommFw.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
				btnLocCommFw.setMaxWidth((int)UnitConverter.applyDimension(currentActivity, TypedValue.COMPLEX_UNIT_DIP,240));
				
				if(hasInfo)
				{
					microblogEdittext.insertContent(tweetInfo.getContent());
					asComment = tweetInfo.isComment();
					if(asComment == 0)
					{
						btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
					}
					else
					{
						btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_comment), null, null, null);
					}
					microblogEdittext.setSelection(0);	
				}
				else
				{
					microblogEdittext.getEditText().setHint(R.string.say_something_about_share);
				}
			}
			else if(editType == 1) {
				asComment = 1;
				tweetInfo.setComment(1);
				btnPic.setVisibility(View.GONE);
				btnDisk.setVisibility(View.GONE);
				btnTakePhoto.setVisibility(View.GONE);
				btnSecret.setVisibility(View.GONE);
				btnMore.setVisibility(View.INVISIBLE);
				btnLocCommFw.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
				btnLocCommFw.setText(UITools.getLocaleTextResource(R.string.str_microblog_is_forward));
				btnLocCommFw.setMaxWidth((int)UnitConverter.applyDimension(currentActivity, TypedValue.COMPLEX_UNIT_DIP,240));
			
				if(hasInfo)
				{
					microblogEdittext.insertContent(tweetInfo.getContent());
					isForward = tweetInfo.isForward();
					if(isForward == 0)
					{
						btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
					}
					else
					{
						btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_comment), null, null, null);
					}
				}
				else
				{
					microblogEdittext.getEditText().setHint(R.string.write_comments);
				}
			}
			
			menuAdapter = new MicroblogMenuAdapter();
			gridView.setAdapter(menuAdapter);
			
			ARR_SECRET_ITEMS = getResources().getStringArray(R.array.arr_mb_secret_items);
			
			DisplayMetrics dm = new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			// The screen width sizes the account popup at one third of the screen and the editor's
			// setData at one quarter.
			SCREEN_WIDTH = dm.widthPixels;
			
			// These checks run in order and each overwrites the label before it, so a department
			// name wins over a group name, which wins over a project. Each of those three also
			// disables the visibility button.
			if(tweetInfo.getPrivateType() == 2)
			{
				btnSecret.setText(ARR_SECRET_ITEMS[ITEM_PRIVATE]);
			}
			
			if(tweetInfo.getProjectModel()!= null)
			{
				btnSecret.setText(ARR_SECRET_ITEMS[ITEM_PROJECT] + ":" + tweetInfo.getProjectModel().getTitle());
				btnSecret.setEnabled(false);
			}
			if(tweetInfo.getPrivateGroupName() != null && !tweetInfo.getPrivateGroupName().trim().equals(""))
			{
				btnSecret.setText(ARR_SECRET_ITEMS[ITEM_GROUP] + ":" + tweetInfo.getPrivateGroupName());
				btnSecret.setEnabled(false);
			}
			if(tweetInfo.getPrivateDepartmentName() != null && !tweetInfo.getPrivateDepartmentName().trim().equals(""))
			{
				btnSecret.setText(ARR_SECRET_ITEMS[ITEM_DEPARTMENT] + ":" + tweetInfo.getPrivateDepartmentName());
				btnSecret.setEnabled(false);
			}
			
			PATH_TAKE_PHOTO = DirectoryUtil.getDCIMDirectory() + "/IMG_" + DateUtil.generateFileName() + ".jpg";
			
			// Locking to one account runs last, so it can override the account chosen above with
			// the one named like the logged-in user.
			if(isSingleAccount)
			{
				setSingleAccount();
			}
		}
	}
	
	/**
	 * Fills the editor from tweetInfo's text, location and pictures. It is used when the content
	 * comes from blogParams or an existing post.
	 */
	protected void setView()
	{
		microblogEdittext.insertContent(tweetInfo.getContent());
		String result = null;
		if(tweetInfo.getLocation() != null)
		{
			result = tweetInfo.getLocation().toString();
		}
		if(result != null)
		{
			try {
				// If the "addr" key is missing, getString throws, the exception is logged, and the
				// location button keeps its current text.
				JSONObject locationJson = new JSONObject(result);
				String addr = locationJson.getString("addr");
				if(addr == null || addr.trim().equals(""))
				{
					double latitude = locationJson.getDouble("latitude");
					double longitude = locationJson.getDouble("longitude");
					
					// "#.00" keeps two decimals and may drop the integer digit, so 120.456 becomes
					// "120.46" and 0.5 becomes ".50".
					DecimalFormat df = new DecimalFormat("#.00");
					String longitudeStr = df.format(longitude);
					String latitudeStr = df.format(latitude);
					addr = StringUtil.format(UITools.getLocaleTextResource(R.string.not_get_place_names), longitudeStr, latitudeStr);
				}
				btnLocCommFw.setText(addr);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		// Each stored path is wrapped as a File, and the whole list replaces the editor's
		// attachment field.
		if(tweetInfo.getTweetPics()!=null)
		{
            List<Object> fileList = new ArrayList<>();
			for(String str :tweetInfo.getTweetPics()){
                fileList.add(new File(str));
            }
			microblogEdittext.getFieldView().setValue(fileList);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0: 
				// The list of selected pictures replaces the TweetInfo's pictures as a whole.
				ArrayList<String> pics = data.getStringArrayListExtra("sel_pics");
				tweetInfo.setTweetPics(pics);
				break;
			case 1:
				String topic = data.getStringExtra("topic");
				if(topic != null)
				{
					// Removes the "#" typed just before the caret. For example, text "hi#" with
					// the caret at 3 becomes "hi" with the caret at 2, before "#topic# " is
					// inserted.
					if(isTopicInput)
					{
						String text = microblogEdittext.getText();
						int selStart = microblogEdittext.getSelectionStart();
						String prevTxt = text.substring(0, selStart-1);
						String nextTxt = text.substring(selStart);
						microblogEdittext.setText(prevTxt + nextTxt);
						microblogEdittext.setSelection(selStart-1);		
					}
					// Makes sure the topic is wrapped on both sides, so "work", "#work" and
					// "work#" all become "#work#".
					if(!topic.startsWith("#"))
					{
						topic = "#" + topic;
					}
					if(!topic.endsWith("#"))
					{
						topic = topic + "#";
					}
				}
				microblogEdittext.insertContent(topic + " ");	
				break;
			case 2:
				// A photo from the camera screen is recorded in the TweetInfo and shown in the
				// editor.
				String path = data.getStringExtra("path");
				tweetInfo.addTweetPic(path);
				if(path != null)
					microblogEdittext.getFieldView().addImage(new File(path));
				break;
			case 3:
				// Stores the chosen project and shows it in the visibility label as
				// "project:title".
				boolean isNew = data.getBooleanExtra("is_new", false);
				LogPrint.debug("isNew: " +isNew);
				BlogProjectTopicModel  projectModel = (BlogProjectTopicModel) data.getSerializableExtra("projectTopicModel");
				tweetInfo.setProjectModel(projectModel);
				btnSecret.setText(ARR_SECRET_ITEMS[ITEM_PROJECT] + ":" + projectModel.getTitle());
				break;
			case 5:
				// A null result clears the location and restores the insert-location label.
				// Otherwise the JSON is stored, and when there is no address the label shows a
				// formatted longitude and latitude.
				String result = data.getStringExtra("location");
				if(result != null)
				{
					try {
						JSONObject locationJson = new JSONObject(result);
						String addr = null;
						if(locationJson.has("addr")) {
							addr = locationJson.getString("addr");
						}
						if(addr == null || addr.trim().equals(""))
						{
							double latitude = locationJson.getDouble("latitude");
							double longitude = locationJson.getDouble("longitude");
							
							DecimalFormat df = new DecimalFormat("#.00");
							String longitudeStr = df.format(longitude);
							String latitudeStr = df.format(latitude);
							// Stores the placeholder text as "addr" so the JSON is no longer
							// blank; the tweet keeps the updated result.
							locationJson.put("addr", UITools.getLocaleTextResource(R.string.not_get_place_names));
							result = locationJson.toString();
							addr = StringUtil.format(UITools.getLocaleTextResource(R.string.not_get_place_names), longitudeStr, latitudeStr);
						}
						tweetInfo.setLocation(new JsonParser().parse(result).getAsJsonObject());
						btnLocCommFw.setText(addr);
						btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.mb_btn_pos_p), null, null, null);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				else{
					tweetInfo.setLocation(null);
					btnLocCommFw.setText(UITools.getLocaleTextResource(R.string.str_microblog_insert_location));
				}
				break;
			case 7:
				String atTargets = "";
				// Names from the user list and then the account list are joined with no separator.
				// For example, Ann and Bob give "@Ann@Bob ".
				if(data.hasExtra("user"))
				{
					ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
					for(SelectorModel selectorModel : userList)
						atTargets = atTargets + "@" + selectorModel.getName();
				}
				if(data.hasExtra("account"))
				{
					ArrayList<SelectorModel> accountList = (ArrayList<SelectorModel>) data.getSerializableExtra("account");
					for(SelectorModel selectorModel : accountList)
						atTargets = atTargets + "@" + selectorModel.getName();
				}
				if(atTargets != null && !atTargets.trim().equals(""))
					microblogEdittext.insertContent(atTargets + " ");
				if(data.hasExtra("name"))
				{
					String accountName = data.getStringExtra("name");
					if(accountName != null)
						microblogEdittext.insertContent("@" + accountName.trim() + " ");
				}
				break;
			case 9:
				// The trimmed path is passed to fileNameInvalidate and inserted as " [file:...] "
				// with a space on each side.
				String filePath = data.getStringExtra("path");
				if(filePath != null){
					String link = " [file:" + MicroblogTweetManager.fileNameInvalidate(filePath.trim()) +"] ";
					microblogEdittext.insertContent(link);
				}
				break;
				
			case REQUEST_CODE_GET_TARGET:
				// The raw type of the selection decides the target. A DGroupModel sets the group,
				// a DOrganizationModel sets the department, and any other type changes nothing.
				SelectorModel selectorModel = (SelectorModel) data.getSerializableExtra("selectorData");
				Object accountModel = selectorModel.getRaw();
				String accountInstanceId = data.getStringExtra("id");
				String accountName = data.getStringExtra("name");
				if(accountModel instanceof DGroupModel)
				{
					tweetInfo.setPrivateGroupName(accountName);
					tweetInfo.setPrivateGroup(accountInstanceId);
					if(accountName != null)
						btnSecret.setText(ARR_SECRET_ITEMS[ITEM_GROUP] + ':' + accountName);
				}
				else if(accountModel instanceof DOrganizationModel)
				{
					tweetInfo.setPrivateDepartmentName(accountName);
					tweetInfo.setPrivateDepartment(accountInstanceId);
					if(accountName != null)
						btnSecret.setText(ARR_SECRET_ITEMS[ITEM_DEPARTMENT] + ':' + accountName);
				}
				
				break;
			case 10:
				// Only logs the returned path.
				String bitmapPath = data.getStringExtra("bitmap_path");
				LogPrint.debug("bitmap path: " +bitmapPath);
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back saves or discards a draft through DraftBack. The tick button requires non-blank
		// text, then shows one message per validation code and publishes only when the code is 0.
		if (v.getId() == R.id.btn_back) {
			DraftBack();
		} else if (v.getId() == R.id.btn_tick) {
			String content = tweetInfo.getContent();
			if(content == null || content.trim().equals(""))
			{
				Toast.makeText(getApplicationContext(), R.string.you_have_not_input_content, Toast.LENGTH_LONG).show();
				return;
			}
			int state = checkWbVailed(tweetInfo);
			if(state == 2)
			{
            	String str = StringUtil.format(UITools.getLocaleTextResource(R.string.no_more_than_n_character), ""+MicroblogTweetManager.MAX_CONTENT_LENGTH);
            	Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
			}
			else if(state == 3)
			{
				Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.please_select_a_department), Toast.LENGTH_LONG).show();
			}
			else if(state == 4)
			{
				Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.please_select_a_group), Toast.LENGTH_LONG).show();
			}
			else if(state == 5)
			{
				Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.please_select_a_project), Toast.LENGTH_LONG).show();
			}
			else if(state == 1)
			{
				Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.parameter_error), Toast.LENGTH_LONG).show();
			}
            
			if(state != 0)
			{
				return ;
			}
			publishBlog();
		} else if (v.getId() == btnAt.getId()) {
			// Opens the contact selector with request code 7; the chosen names are inserted as "@"
			// mentions.
			if(tweetInfo.getPrivateType() == 2) {
				ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(
						this, 7, UITools.getLocaleTextResource(R.string.at_object), 1, null);
			}
			else {
				ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(
						this, 7, UITools.getLocaleTextResource(R.string.at_object), 1, null);
			}
		} else if (v.getId() == btnTopic.getId()) {
			gotoTopicActivity();
		} else if (v.getId() == btnTitle.getId() || v.getId() == tagTriangle.getId()) {
			
			// frame.top gives the status bar height, which is used to place the popup just under
			// the title bar in screen coordinates.
			Rect frame = new Rect();  
		    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		    int STATUS_BAR_HEIGHT = frame.top;  
		    
		    // Flips the triangle to point up while the menu is open. The dismiss listener below
		    // rotates it back.
		    Animation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation.setDuration(200);
		    animation.setFillAfter(true);
		    tagTriangle.startAnimation(animation);
			
			if(accountModels != null && accountModels.size() > 0)
			{
				final String[] titles = new String[accountModels.size()];
				for(int i = 0; i < accountModels.size(); i++)
				{
					titles[i] = accountModels.get(i).getAccountName();
				}
				
				// Built once with the titles from the first click, so the menu keeps those entries
				// for the rest of the screen's life.
				if(titlePopView == null)
				{
					titlePopView = new MicroblogPopScrollView(getApplicationContext(), 1, titles, SCREEN_WIDTH/3, 7, new MicroblogPopScrollView.ItemClickListener() {
						public void itemClick(int index)
						{
							accountIndex = index;
							tweetInfo.setAccountModel(accountModels.get(index));
							btnTitle.setText(titles[index]);
							popupWindow.dismiss();
						}
					});
				}
				popupWindow.setContentView(titlePopView);
				popupWindow.setWidth(SCREEN_WIDTH/3);
				popupWindow.setHeight(titlePopView.getViewHeight());
				// The popup is centered horizontally and placed 15 px above the bottom of the
				// title bar, with the status bar height added.
				popupWindow.showAtLocation(btnSecret, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, ((View)btnTitle.getParent()).getBottom() + STATUS_BAR_HEIGHT - 15);
				popupWindow.setAnimationStyle(R.style.PopDown_Center);
				// This listener stays on the shared window, which is why the visibility menu
				// clears it before dismissing.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						Animation animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					    animation.setDuration(200);
					    animation.setFillAfter(true);
					    tagTriangle.startAnimation(animation);
					}
				});
				LogPrint.debug("STATUS_BAR_HEIGHT: " + STATUS_BAR_HEIGHT);
			}			
		} else if (v.getId() == btnSecret.getId()) {
			// Built once. Each choice sets the private type, picks single or multiple accounts,
			// and may open a picker whose result fills in the target.
			if(secretPopView == null)
			{
				secretPopView = new MicroblogPopView(getApplicationContext(), 0, ARR_SECRET_ITEMS, btnSecret.getMeasuredWidth()*3/4, new MicroblogPopView.ItemClickListener() {					
					@Override
					public void itemClick(int index) {
						
						String title = ARR_SECRET_ITEMS[index];
						// Clearing the listener first stops the triangle's rotate-back animation
						// from running when the visibility menu closes.
						popupWindow.setOnDismissListener(null);
						popupWindow.dismiss();
						switch(index)
						{
						case ITEM_PRIVATE:
							setSingleAccount();
							tweetInfo.setPrivateType(2);
							ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(
									MicroblogEditActivity.this, 7, UITools.getLocaleTextResource(R.string.contact), 1, null);
							break;
						case ITEM_PROJECT:
							setSingleAccount();
							BlogProjectTopicModel projModel = tweetInfo.getProjectModel();
							if(projModel != null)
							{
								String name = projModel.getTitle();
								if(name != null)
								{
									title = title + ":" + name;
								}
							}
							btnSecret.setText(title);
							tweetInfo.setPrivateType(3);
							gotoProjectActivity();
							break;
						case ITEM_GROUP:
							setSingleAccount();
							String groupName = tweetInfo.getPrivateGroupName();
							if(groupName != null && !groupName.equals(""))
							{
								title = title + ":" + groupName;
							}
							
							tweetInfo.setPrivateType(0);
							
							ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(MicroblogEditActivity.this, REQUEST_CODE_GET_TARGET, UITools.getLocaleTextResource(R.string.my_group), 2, null, null, null, null, null);
							break;
						case ITEM_DEPARTMENT:
							setSingleAccount();
							String departmentName = tweetInfo.getPrivateDepartmentName();
							if(departmentName != null && !departmentName.equals(""))
							{
								title = title + ":" + departmentName;
							}
							tweetInfo.setPrivateType(1);
							
							ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(MicroblogEditActivity.this, REQUEST_CODE_GET_TARGET, UITools.getLocaleTextResource(R.string.my_department), 4, null);
							break;
						case ITEM_PUBLIC:
							setMultiAccount();
							tweetInfo.setPrivate(0);
							tweetInfo.setPrivateType(4);
							break;
						}
						// Runs after every case. For group or department, the existing name is
						// appended to the label; the project label is set to the same text just
						// before.
						btnSecret.setText(title);
					}
				});
			}
				
				
			popupWindow.setContentView(secretPopView);
			// The popup is three quarters of the button's width and is shifted right by one fifth
			// of that width. For example, a 200 px button gives a 150 px popup placed 40 px in.
			popupWindow.setWidth(btnSecret.getMeasuredWidth()*3/4);
			popupWindow.showAtLocation(btnSecret, Gravity.LEFT|Gravity.TOP, btnSecret.getLeft() + btnSecret.getMeasuredWidth()*1/5, ((View)btnSecret.getParent()).getTop() - secretPopView.getViewHeight() + 30);
		}else if (v.getId() == btnLocCommFw.getId()) {
			// The same button means different things for each edit type: a location picker for 2,
			// a comment toggle for 0 and a forward toggle for 1.
			switch(editType)
			{
			case 2:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LocationActivity.class);
				intent.putExtra("from", 1);
				// An existing location is passed in so the picker opens it for viewing and
				// editing.
				if(tweetInfo.getLocation()!=null)	
				{
					intent.putExtra("is_view", true);
					intent.putExtra("is_edit", true);
					intent.putExtra("loc_addr", tweetInfo.getLocation().toString());
				}
				startActivityForResult(intent, 5);
				break;
			case 0:
				// Flips the flag between 0 and 1, swaps the icon, and writes the new value to the
				// TweetInfo.
				if(asComment == 1)
				{
					asComment = 0;
					btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
				}else
				{
					asComment = 1;
					btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_comment), null, null, null);
				}
				tweetInfo.setComment(asComment);
				break;
			case 1:
				if(isForward == 1)
				{
					isForward = 0;
					btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_uncomment), null, null, null);
				}else
				{
					isForward = 1;
					btnLocCommFw.setCompoundDrawables(getDrawable2(R.drawable.icon_retweet_comment), null, null, null);
				}
				tweetInfo.setForward(isForward);
				break;
			}
		}
		else if(v.getId() == btnFace.getId()){	
			// The face and more buttons share menuLayout. A first press shows their own panel, a
			// press while the other panel is showing switches to it, and a press while their own
			// panel is showing returns to the keyboard.
			btnMore.setImageResource(R.drawable.mb_btn_more_selector);
			if(menuLayout.getVisibility() == View.GONE)
			{	
				showMenuLayout();
				btnFace.setImageResource(R.drawable.mb_btn_keyboard_selector0);
				gridView.setVisibility(View.GONE);
				uiExpressionsLayout.setVisibility(View.VISIBLE);
			}
			else if(menuLayout.getVisibility() == View.VISIBLE)
			{
				if(gridView.getVisibility() == View.VISIBLE)
				{
					btnFace.setImageResource(R.drawable.mb_btn_keyboard_selector0);
					gridView.setVisibility(View.GONE);
					uiExpressionsLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					showSoftInput();
				}		
			}
		}
		else if(v.getId() == btnMore.getId()){
			btnFace.setImageResource(R.drawable.tool_ic_face);
			if(menuLayout.getVisibility() == View.GONE)
			{
				showMenuLayout();
				btnMore.setImageResource(R.drawable.mb_btn_keyboard_selector0);
				uiExpressionsLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			else if(menuLayout.getVisibility() == View.VISIBLE)
			{
				if(uiExpressionsLayout.getVisibility() == View.VISIBLE)
				{
					btnMore.setImageResource(R.drawable.mb_btn_keyboard_selector0);
					uiExpressionsLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				}
				else
				{
					showSoftInput();
				}
			}
		}else if(v.getId() == btnTakePhoto.getId()){//Take Photo button
			// At most 9 pictures are allowed, counted from the TweetInfo's picture list, which
			// camera results append to.
			if(tweetInfo.getTweetPics().size()<9){
				Intent intent = NormalFragmentActivity.makeIntent(this, PhotographFragment.class);
				startActivityForResult(intent, 2);
			}
			else
			{
				String warn = StringUtil.format(UITools.getLocaleTextResource(R.string.str_microblog_take_photo_warn), 9);
				Toast.makeText(getApplicationContext(),warn,Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == btnPic.getId()){
			microblogEdittext.getFieldView().tryAdd();
		} else if (v.getId() == btnDisk.getId()) {
		      final ActionSheet actionSheet = new ActionSheet(this);
		      // The second entry is hidden when the disk feature is turned off at build time. Only
		      // index 0 starts an action, the local file picker.
		      boolean[] hides = new boolean[]{false, !ATCompileUtil.DISK_ENABLED};
		      actionSheet.show(
		              new String[]{
		                 UITools.getLocaleTextResource(R.string.local_file),
		                 UITools.getLocaleTextResource(R.string.disk_text) + UITools.getLocaleTextResource(R.string.file),
		              },
		              hides,
		              new Method.Action1<Integer>() {
		                 @Override    
		                 public void invoke(Integer which) {
		                    if (which == 0) {
		                       ModuleApiManager.getDiskApi().goLocalSendMsg(MicroblogEditActivity.this, MicroblogEditActivity.this, 1, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1);
		                    }
		                    actionSheet.hide();
		                 }
		              }, null,true
		        );
		} 
	}
	
	/**
	 * Rebuilds the picture list from the editor's File and FileModel attachments, in that order,
	 * then shows a progress dialog that cannot be cancelled.
	 */
	private void publishBlog() {
		tweetInfo.clearTweetPics();
		for(File file: microblogEdittext.getFieldView().getFiles(File.class)) {
			tweetInfo.addTweetPic(file.getAbsolutePath());
		}
		for(FileModel fileModel : microblogEdittext.getFieldView().getFiles(FileModel.class)) {
            tweetInfo.addTweetPic(fileModel.getFilePath());
        }
		
		ProgressDialog progressDialog = new ProgressDialog(this);
		switch(editType)
		{
		case 1:
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.dynamic_sending));
			break;
		case 0:
			progressDialog.setMessage( UITools.getLocaleTextResource(R.string.dynamic_sending) + "..." );
			break;
		case 2:
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.dynamic_sending) + "...");
			break;
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Validates the tweet;
	 * returns 0 if valid, otherwise an error code
	 */
	private int checkWbVailed(TweetInfo info) {
		// Checks run in order and stop at the first failure: a missing info or account gives 1,
		// too long gives 2, then the target required by the private type.
		if(info == null)
			return 1;
		BlogAccountModel account = info.getAccountModel();
		if(account == null)
		{
			return 1;
		}
		// The length is measured with BlogHelper and not with String.length. For example, one over
		// MAX_CONTENT_LENGTH returns 2.
		int length = BlogHelper.getBlogTextLength(info.getContent(), true);
		if(length > MicroblogTweetManager.MAX_CONTENT_LENGTH)
		{
			return 2;
		}
		// Only private posts are checked for a target. Type 2 and unknown types pass, and a public
		// post skips the check entirely.
		if(info.isPrivate() == 1)
		{
			int privateType = info.getPrivateType();
			switch(privateType)
			{
			case 0: 			//privateGroup value is GroupId
				String group = info.getPrivateGroup();
				if(group == null || group.trim().equals(""))
				{
					return 4;
				}
				break;
			case 1: 		//The value is Department of Id
				String dpt = info.getPrivateDepartment();
				if(dpt == null || dpt.trim().equals(""))
				{
					return 3;
				}
				break;
			case 2:			//member visual public
				break;
			case 3:			//project
				BlogProjectTopicModel projModel = info.getProjectModel();
				if(projModel == null  || projModel.getTitle() == null || projModel.getTitle().trim().equals(""))
				{
					return 5;
				}
				break;
			default: 
				break;
			}
		}
		return 0;
	}	
	
	private void gotoLongWbActivity() {
	}
	
	/**
	 * Opens the topic picker
	 */
	private void gotoTopicActivity()
	{
		// Type 1 opens the list in topic mode; request code 1 brings the chosen topic back.
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), MicroblogProjectTopicListFragment.class);
		intent.putExtra("type", 1);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the project picker
	 */
	private void gotoProjectActivity()
	{
		// Type 0 opens the same list in project mode with the current project preselected; request
		// code 3 returns the choice.
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), MicroblogProjectTopicListFragment.class);
		intent.putExtra("pname", UITools.getLocaleTextResource(R.string.my_project));
		intent.putExtra("type", 0);
		intent.putExtra("from", 1);
		intent.putExtra("projectTopicModel", tweetInfo.getProjectModel());
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Hides the keyboard at once and shows the panel 200 ms later, so the keyboard request is
	 * issued before the panel becomes visible.
	 */
	private void showMenuLayout() {
		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(microblogEdittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		menuLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuLayout.setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	/**
	 * Hides the panel, resets both toggle icons, and asks for the keyboard 100 ms later through a
	 * posted task.
	 */
	private void showSoftInput() {
		menuLayout.setVisibility(View.GONE);
		btnMore.setImageResource(R.drawable.mb_btn_more_selector);
		btnFace.setImageResource(R.drawable.tool_ic_face);
		microblogEdittext.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(microblogEdittext.getEditText(), InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}
	
    /**
     * setCompoundDrawables uses the drawable's own bounds. The resource is decoded only to read
     * its pixel size, so this needs a bitmap resource; a resource that does not decode to a bitmap
     * makes the width call fail.
     */
    private Drawable getDrawable2(int resId){
    	
    	Drawable drawable = getResources().getDrawable(resId);
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
    }
    
	/**
	 * Selects the account whose name equals the logged-in user's name; if there is no match, the
	 * current account is kept. It then hides the triangle and removes the title click, so the
	 * account cannot be changed.
	 */
	public void setSingleAccount()
	{
		String userName = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName();
		isSingleAccount = true;
		for(int i = 0; i< accountModels.size(); i++)
		{
			BlogAccountModel account = accountModels.get(i);
			if(account.getAccountName().equals(userName))
			{
				btnTitle.setText(account.getAccountName());
				tweetInfo.setAccountModel(account);
				break;
			}
		}
		tagTriangle.setVisibility(View.GONE);
		btnTitle.setOnClickListener(null);
	}
	
	/**
	 * Does nothing unless there are at least two accounts. Otherwise it restores the default
	 * account by user name and re-enables the title switcher.
	 */
	public void setMultiAccount()
	{
		if(accountModels.size() > 1)
		{
			isSingleAccount = false;
			String userName = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName();
			for(int i = 0; i< accountModels.size(); i++)
			{
				BlogAccountModel account = accountModels.get(i);
				if(account.getAccountName().equals(userName))
				{
					btnTitle.setText(account.getAccountName());
					tweetInfo.setAccountModel(account);
					break;
				}
			}
			tagTriangle.setVisibility(View.VISIBLE);
			btnTitle.setOnClickListener(this);
			
		}
	}
	
	/**
	 * Save as a draft
	 */     
	public void DraftBack() {
		// Pictures are copied from the editor first, so the emptiness check and the saved draft
		// both see the current attachments.
		tweetInfo.clearTweetPics();
		for(File file: microblogEdittext.getFieldView().getFiles(File.class)) {
			tweetInfo.addTweetPic(file.getAbsolutePath());
		}
		for(FileModel file : microblogEdittext.getFieldView().getFiles(FileModel.class)) {
			tweetInfo.addTweetPic(file.getFilePath());
		}
		
		// Text that is blank, with no pictures and no location, closes the screen without saving
		// or asking.
		if (StringUtil.isNullOrWhiteSpace( tweetInfo.getContent())) {					
			if(tweetInfo.getTweetPics().size() <= 0) {
				if(tweetInfo.getLocation() == null) {
					finish();
					return;
				}
			}
		}
		if(this.hasInfo)
		{
			// The current time, formatted to the second, is used as both the draft id and the
			// draft time. Existing content is saved at once without a prompt.
			String draftId = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()); 
			String draftTime =draftId;
			
			String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
			DraftsUtil.saveDraftInTweet(draftId, userId, editType, tweetInfo, draftTime);
			finish();
		}
		else
		{
			// For new content, the user picks save or discard. Both choices close the screen, and
			// only index 0 saves.
			final ActionSheet actionSheet = new ActionSheet(this);
			actionSheet.show(
			    new String[]{
			       UITools.getLocaleTextResource(R.string.save_draft),
			       UITools.getLocaleTextResource(R.string.not_save),
			    },
			    new Method.Action1<Integer>(){
					@Override
					public void invoke(Integer which) 
					{
						if(which == 0) 
						{  
							String draftId = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()); 
							String draftTime =draftId;
							String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
							DraftsUtil.saveDraftInTweet(draftId, userId, editType, tweetInfo, draftTime);							
						}
						actionSheet.hide();
						finish();
					}
				}
			);											
		}
	}
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DraftBack();
		}
		return true;
	}
	
}
