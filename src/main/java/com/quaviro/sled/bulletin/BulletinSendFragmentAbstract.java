/*
 * Screen for composing or editing a bulletin with a title, a body and up to nine attached images
 * or files. onCreateView2 runs the subclass's initData and reads an optional "model" extra; when
 * that extra is present, initViews prefills the text, the importance switch and the attachments
 * from it. Tapping OK runs valid and then submit, which on a background thread uploads the
 * attachments, calls the subclass's onBulletinSubmit and finishes with RESULT_OK on success.
 * Tapping back leaves directly only when nothing was entered; otherwise it asks for confirmation.
 */
package com.quaviro.sled.bulletin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.AbstractFileFieldView;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.FileUploadDialog;
import com.quaviro.sled.view.FileUploadView;
import com.quaviro.sled.view.MultiMediaFieldCustomView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchButton1;

import java.util.ArrayList;
import java.util.List;

public abstract class BulletinSendFragmentAbstract extends CMBaseFragment implements View.OnTouchListener {

	protected View backView;
	protected View okView;
	protected EditText titleView;
	protected EditText contentView;

	protected MultiMediaFieldCustomView imagesFieldView;
	protected BulletinModel rawModel;
	protected LinearLayout mResItemViewRoot;
	protected View importantLayout;
	protected SwitchButton1 mSwitchButton1;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		// A null model means a new bulletin; a non-null one turns on every prefill step below.
		rawModel = (BulletinModel) getIntent().getSerializableExtra("model");
		return inflater.inflate(R.layout.bulletin_send_activity, null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		okView = findViewById(R.id.ok_view);
		titleView = (EditText) findViewById(R.id.title_view);
		contentView = (EditText) findViewById(R.id.content_view);

		importantLayout = findViewById(R.id.important_layout);
		mSwitchButton1 = (SwitchButton1) findViewById(R.id.switch_set_to_top);
		if (rawModel != null && rawModel.isImportance()) {
			mSwitchButton1.setToggleOn(true);
		} else if (rawModel != null && !rawModel.isImportance()) {
			mSwitchButton1.setToggleOff(false);
		}
		// The subclass decides whether the importance switch row is shown at all.
		importantLayout.setVisibility(isShowImportantView() ? View.VISIBLE : View.GONE);
		initResLayout();

	}

	private void initResLayout() {
		mResItemViewRoot = (LinearLayout) findViewById(R.id.ll_res_list_view);
		imagesFieldView = (MultiMediaFieldCustomView) findViewById(R.id.images_field_view);
		imagesFieldView.setFileContainerViewRoot(mResItemViewRoot);
		imagesFieldView.setNetDiskMultipleChoice(true);//设置是否是多选
		// media type flags: 1 = image; 2 and 4 are added when the disk is enabled
		int dateType = 1;
		if (ATCompileUtil.DISK_ENABLED) {
			dateType = dateType | 4 | 2;
		}
		imagesFieldView.setMediaType(dateType);//设置选取类型
		imagesFieldView.setMaxCount(9);
		imagesFieldView.setImageDefinition(1);
		if (rawModel != null) {
			titleView.setText(rawModel.getTitle());
			contentView.setText(rawModel.getContent());
			List<Object> diskFileModels = new ArrayList<Object>();
			for (ResourceModel resModel : rawModel.getResourceList()) {
				diskFileModels.add(resModel.formatDiskFileModel());
			}
			// The existing resources are passed to the field view so an edited bulletin starts
			// with its attachments listed.
			imagesFieldView.initUploadAbleFilesAndView(rawModel.getResourceList());//初始化可上传文件和view
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validCheck is true only for an empty form, which can be left without a prompt;
				// any text or pending attachment brings up the discard confirmation.
				if (validCheck())
					onBackPressed();
				else
					showConfirm();

			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A validation failure throws before submit runs, and its message is shown as a
				// long toast.
				try {
					valid();
					submit();
				} catch (Exception e) {
					CMBaseApplication.Instance.postToast(e.getMessage(), Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		});
		titleView.setOnTouchListener(this);
		contentView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) { // EditText滚动事件处理
		// While the touched field can still scroll, the parent is asked not to intercept, so the
		// drag scrolls the text instead of the page; the request is released on ACTION_UP.
		// Returning false lets the EditText handle the event itself.
		if (view.getId() == titleView.getId() && canVerticalScroll(titleView)
				|| view.getId() == contentView.getId() && canVerticalScroll(contentView)) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return false;
	}


	/**
	 * editText 是否可以竖直滚动
	 */
	private boolean canVerticalScroll(EditText editText) {
		// 滚动的距离
		int scrollY = editText.getScrollY();
		// 垂直方向上的滚动范围
		int scrollRange = editText.getLayout().getHeight();
		// 控件内容的可见高度区域
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
		// 控件可滚动的范围
		int scrollDifference = scrollRange - scrollExtent;
		// For example, a range of 300 and an extent of 200 give 100, so scrollY 0 returns true. A
		// range of 150 and an extent of 200 give -50, and scrollY 0 returns false because 0 is not
		// below -51.
		if (scrollDifference == 0) {
			return false;
		}
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard when the screen is destroyed.
		InputMethodManager.hideSoftInputFromWindow();
	}

	protected abstract void initData();
	protected abstract boolean isShowImportantView();

	/**
	 * The checks run in order on trimmed text, so the message of the first failing rule is thrown:
	 * title of 1 to 50 characters, then content of 1 to 500.
	 */
	protected void valid() throws Exception {
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();

		if (TextUtils.isEmpty(title))
			throw new Exception(getString2(R.string.title_not_null));
		if (title.length() > 50)
			throw new Exception(getString2(R.string.tile_max_words));
		if (TextUtils.isEmpty(content))
			throw new Exception(getString2(R.string.main_body_not_null));
		if (content.length() > 500)
			throw new Exception(getString2(R.string.main_body_max_words));
	}

	protected boolean validCheck() {
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		return TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && imagesFieldView.getSubmitList().size() <= 0;
	}

	protected void showConfirm() {
		CommonDialog alert = new CommonDialog(getActivity());
		alert.showCommonDialog(getString2(R.string.return_hint), getString2(R.string.return_will_lose_noice_data), new Method.Action1<String>() {
			@Override
			public void invoke(String p) {
				onBackPressed();
			}
		});
	}

	abstract protected void onBulletinSubmit() throws Exception;

	/**
	 * The progress dialog cannot be cancelled, so the user waits for the background thread to
	 * report success or an error.
	 */
	protected void submit() {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString2(R.string.data_posting));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				try{
					// Images go first; if their upload fails, onBulletinSubmit is never called.
					boolean imagesUploaded = submitImages();
					if (!imagesUploaded) {
						progressDialog.error(getString2(R.string.image_upload_fail), null);
						return;
					}
					onBulletinSubmit();

					// Change listeners are notified before the success dialog, whose callback sets
					// RESULT_OK and closes the screen.
					BulletinModel.notifyChange();
					
					progressDialog.success(getString2(R.string.send_success), new Method.Action() {
						@Override
						public void invoke() {
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}
				catch(Exception e){
					e.printStackTrace();
					progressDialog.error(CustomException.formatMessage(e, getString2(R.string.submit_fail)), null);
				}
			}
		}.start();
	}

	/**
	 * 提交图片
	 */
	protected boolean submitImages() throws Exception {
		// Runs on the submit worker thread. With nothing to upload it returns true at once;
		// otherwise any Throwable from the upload yields false. The upload dialog is hidden in
		// finally in either case.
		boolean success = false;
		if (imagesFieldView.getSubmitList().size() == 0)
			return true;

		final FileUploadDialog uploadDialog = new FileUploadDialog(getActivity());

		uploadDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops the field view's upload in progress.
				imagesFieldView.cancelSubmit();
			}
		});
		//图片上传进度
		imagesFieldView.setOnUploadListener(new AbstractFileFieldView.OnUploadListener() {

			@Override
			public void onUploadProgress(AbstractFileFieldView itemView, final List<Object> submitList, final int number, final int percent) throws Exception {
				// The 200 ms sleep runs on the calling thread for each progress report, and the
				// dialog update is posted to the UI thread. number is zero-based, so the second of
				// three files reads as 2 of 3.
				Thread.sleep(200);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FileUploadView fileUploadView = uploadDialog.getFileUploadView();
						fileUploadView.change(percent, StringUtil.format(getString2(R.string.being_upload_progress), number + 1, submitList.size()));
					}
				});
			}
		});
		try {
			uploadDialog.show();
			success = imagesFieldView.submit();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			uploadDialog.hide();
		}
		return success;

	}
}
