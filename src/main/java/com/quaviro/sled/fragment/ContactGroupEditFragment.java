/*
 * Edits a group's name, description and avatar, starting from the DGroupModel looked up by the
 * intent extra "groupId". The name and memo rows open EditActivity on their text views; the icon
 * row picks a picture and passes it through PictureHandleActivity, whose handledListener uploads
 * the avatar and saves the group at once. The OK button uploads mGroupIconBitmap if one is set,
 * sends name and notes with ContactBusiness.updateGroup, fills the model from the reply, saves it
 * and closes with RESULT_OK. Back asks for confirmation when the text differs from the model, and
 * a content observer on the group's URI calls setViews when stored data changes.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.EditActivity;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.PictureActionSheet;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ContactGroupEditFragment extends CMBaseFragment {
	protected DGroupModel groupModel;
	protected View backView;
	protected View okView;
	protected View iconLayout;
	protected ImageView photoView;
	protected View nameLayout;
	protected TextView nameView;
	protected View memoLayout;
	protected TextView memoView;
	protected Bitmap mGroupIconBitmap;
	protected String keepName;
	protected String keepMemo;
	/**
	 * Calls setViews on each change of the group's stored data; setViews fills only empty text
	 * views, so unsaved edits stay while the avatar is refreshed.
	 */
	protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ContactGroupEditFragment.this.setViews();
		}
	};
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before inflation so groupModel is ready when onViewCreated reads its id and fills
		// the views.
		initData();
		getActivity().getWindow().setSoftInputMode(
					   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return inflater.inflate(R.layout.contact_group_edit_activity, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViews();
		// The observer URI is specific to this group id, so only changes to this group refresh the
		// screen.
		Uri uri = ContentProvider.createDUri(DGroupModel.class,
				groupModel.getGroupId());
		registerContentObserver(uri, false, dataChangedObserver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the texts that handledListener captured before saving the avatar, then clears
		// them so later resumes don't apply them again.
		if (!TextUtils.isEmpty(keepName)) {
			nameView.setText(keepName);
		}
		if (!TextUtils.isEmpty(keepMemo)) {
			memoView.setText(keepMemo);
		}
		keepName = null;
		keepMemo = null;
	}
	@Override
	public void onDestroy() {
		// Frees the pending icon bitmap if there is one and it has not already been recycled.
		if(mGroupIconBitmap != null && !mGroupIconBitmap.isRecycled()){
			mGroupIconBitmap.recycle();
		}
		super.onDestroy();
	}
	protected void initData() {
		String groupId = getIntent().getStringExtra("groupId");
		groupModel = DGroupModel.getById(groupId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		okView = findViewById(R.id.ok_view);
		iconLayout = findViewById(R.id.icon_layout);
		nameLayout = findViewById(R.id.name_layout);
		memoLayout = findViewById(R.id.memo_layout);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		memoView = (TextView) findViewById(R.id.memo_view);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with text that differs from the model needs confirmation in a dialog;
				// with no changes the screen closes at once.
				if (checkChanged(nameView.getText().toString(),
						memoView.getText().toString())) {
					new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.ensure_exit), getString2(R.string.sure_not_save_to_exit),
							new Method.Action1<String>() {
								@Override
								public void invoke(String info) {
									finish();
								}
							});
				} else {
					finish();
				}
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is empty or only whitespace is rejected with a toast before any
				// network work starts.
				if (StringUtil.isNullOrWhiteSpace(nameView.getText()
						.toString())) {
					Toast.makeText(getActivity(),getString2(R.string.group_name_not_null),
							Toast.LENGTH_SHORT).show();
				} else {
					final ProgressDialog progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString2(R.string.data_posting));
					progressDialog.setCancelable(false);
					progressDialog.show();
					new Thread() {
						@Override
						public void run() {
							// Name and notes are copied into the model before the request, and
							// updateGroup sends them from there.
							groupModel.setName(nameView.getText().toString());
							groupModel.setNotes(memoView.getText().toString());
							try {
								if (mGroupIconBitmap != null) {
									byte[] fileBytes = GraphicsHelper
											.bitmap2Bytes(mGroupIconBitmap);
									String filePath = HttpRequestClient
											.uploadFile(fileBytes);
									// An empty upload path aborts the save; the RuntimeException
									// lands in the catch below and its message is shown in the
									// dialog.
									if (TextUtils.isEmpty(filePath)) {
										throw new RuntimeException(getString2(R.string.change_group_head_img_fail));
									}

									// The cached image for this group is dropped before the new
									// avatar path is stored, so the next display loads the new
									// one.
									ModuleApiManager.getContactApi().removeImageCache(2, groupModel.getGroupId());
									groupModel.setAvatar(filePath);
								}

								JSONObject jso = ContactBusiness
										.updateGroup(groupModel,
												null, null);
								// The server's reply is filled back into groupModel before saving,
								// so the local record holds what the server returned.
								GsonFill.fill(GsonFactory.createGsonBuilder(),
										jso.toString(), groupModel);
								groupModel.save();
								progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
									@Override
									public void invoke() {
										// After the success dialog, a broadcast asks for the timer
										// task to run, then RESULT_OK tells the caller the group
										// changed.
										Intent intent = new Intent(
												CommonStatic.ACTION_INVOKE_TIMER_TASK);
										CMBaseApplication.Instance.sendBroadcast(intent);
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							} catch (final Exception ex) {
								ex.printStackTrace();
								// Failures surface on the UI thread as an error dialog with the
								// exception's message.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.error(ex.getMessage(), null);
									}
								});
							}
						}
					}.start();
				}
			}
		});

		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureActionSheet pictureActionSheet = new PictureActionSheet(
						getActivity());
				pictureActionSheet.show(getBaseActivity(), new Method.Action1<String>() {
					public void invoke(String filePath) {
						PictureHandleActivity.startPictureHandleActivity(getActivity(), filePath,
								handledListener);
					}
				});
			}
		});
		nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true, consuming the action, only for Enter key events; any other action
				// falls through to default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditActivity.toTextView(getBaseActivity(), nameView, getString2(R.string.change_group_name), 30);
			}
		});
		memoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditActivity.toTextView(getBaseActivity(), memoView, getString2(R.string.change_group_describe), 150);
			}
		});
	}

	/**
	 * Null on either side counts as empty, so a model name of null and an empty field are treated
	 * as unchanged; it returns true if the name or the notes differ.
	 */
	protected boolean checkChanged(String name, String notes) {
		if (name == null) {
			name = "";
		}
		if (notes == null) {
			notes = "";
		}

		String groupName = groupModel.getName();
		if (groupName == null) {
			groupName = "";
		}
		String groupNotes = groupModel.getNotes();
		if (groupNotes == null) {
			groupNotes = "";
		}

		return !name.equals(groupName) || !notes.equals(groupNotes);
	}

	protected void setViews() {
		// Only empty views are filled from the model, so text the user has already edited is not
		// overwritten when the observer fires.
		if (TextUtils.isEmpty(nameView.getText()))
			nameView.setText(groupModel.getName());

		if (TextUtils.isEmpty(memoView.getText()))
			memoView.setText(groupModel.getNotes());

		// The avatar is always reloaded from the model, so a new avatar shows after each change
		// notification.
		ContactAvatarManager.getInstance().setAvatar(photoView, 2, groupModel.getGroupId(), groupModel.getName());
	}
	/**
	 * Called with the picture-handling activity and its result bitmap. It uploads the bitmap,
	 * stores the returned path as the avatar and saves the group on a background thread, then on
	 * success returns the path to that activity with RESULT_OK, finishes it and shows the new
	 * avatar in photoView.
	 */
	protected Method.Action2<Activity, Bitmap> handledListener = new Method.Action2<Activity, Bitmap>() {
		@Override
		public void invoke(final Activity handleActivity, final Bitmap bm) {
			final ProgressDialog progressDialog = new ProgressDialog(handleActivity);
			progressDialog.setMessage(getString2(R.string.data_posting));
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {
				byte[] bs;
				@Override
				public void run() {
					try {
						bs = GraphicsHelper.bitmap2Bytes(bm);
						String filePath = HttpRequestClient.uploadFile(bs);
						if (TextUtils.isEmpty(filePath)) {
							// An empty path is turned into an exception so the catch below shows
							// the upload error message.
							throw new Exception(getString2(R.string.upload_head_img_error));
						}

						ModuleApiManager.getContactApi().removeImageCache(2, groupModel.getGroupId());

						groupModel.setAvatar(filePath);


						// The current texts are captured before the save so onResume can put them
						// back when this screen returns to the front.
						keepName = nameView.getText().toString();
						keepMemo = memoView.getText().toString();
						// Unlike the OK path, the reply is not filled back into the model; the
						// local record is saved as sent.
						ContactBusiness.updateGroup(groupModel, null, null);
						groupModel.save();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.success(getString2(R.string.submit_success),
										new Method.Action() {
											@Override
											public void invoke() {
												Intent intent = new Intent();
												intent.putExtra("filePath", filePath);
												handleActivity.setResult(Activity.RESULT_OK, intent);
												handleActivity.finish();
												// The avatar URL is the download base path followed
												// by the stored avatar path.
												ImageLoader.getInstance().displayImage(HttpRequestClient.getDownloadFilePath()
														+ groupModel.getAvatar(), photoView, CommonStatic.genDisplayImageOptions(200));
											}
										});
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.error(e.getMessage(), null);
							}
						});
					}
				}
			} .start();
		}
	};
}
