package com.almetix.pdfsupport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.almetix.iapppdf.ui.viewer.IAppPDFView;

import java.io.File;

public class DocumentActivity extends Activity {

	private IAppPDFView mPdfView = null;
	private FrameLayout mFrameLayout;
	private Button mBtnClose;
	private TextView mTextView;
	private boolean mReadOnly = false;
	private int mSelectedIndex = 0;
	private Context mContext;
	private String mFilePath;

	private int documentResult;
	private String mUserName, mCopyright, mTitleName, mPassword;
	/**
	 * This listener is shared by the close button. It reports the same code 2 as onBackPressed, so
	 * the caller sees one "closed" result either way.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(2);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The permission request is asynchronous, so the document is opened in this same call
		// whatever the user answers.
		requestPermission(this);
		Intent intent = getIntent();
		mCopyright = intent.getStringExtra("copyright");
		mUserName = intent.getStringExtra("userName");
		mPassword = intent.getStringExtra("password");
		mTitleName = intent.getStringExtra("titleName");

		setContentView(ResourceUtil.getLayoutId(mContext, "document_activity"));
		mFrameLayout = (FrameLayout) findViewById(ResourceUtil.getId(mContext,
				"container"));
		mBtnClose = (Button) findViewById(ResourceUtil.getId(mContext,
				"save_close"));
		mBtnClose.setOnClickListener(btnClickListener);
		mTextView = (TextView) findViewById(ResourceUtil.getId(mContext,
				"title"));
		mTextView.setText(mTitleName);
		Uri uri = intent.getData();
		if (uri.getScheme().equals("file")) {
			mFilePath = uri.getPath();
		}
		drawPDFView(mFilePath);
	}

	/**
	 * On API 23 and up, each permission is checked and requested on its own with request code 1.
	 * Older versions skip the check.
	 */
	private void requestPermission(Context context) {
		if (Build.VERSION.SDK_INT >= 23) {
			int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
			if (writePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
			}
			writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}
	}

	private void drawPDFView(String filePath) {
		mPdfView = new IAppPDFView(this);
		mPdfView.setUserName(mUserName);
		mPdfView.setCopyRight(mCopyright);
		// The return value is kept for onDestroy, where 0 is the only value that triggers cleanup.
		documentResult = mPdfView.openAuthenticateDocument(filePath, mPassword);
		mFrameLayout.addView(mPdfView);
		mPdfView.setSupportEbenT7Mode(false);
		mPdfView.setVectorSign(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling mPdfView after closing means a second pass through here cannot close the
		// document or delete the file again.
		if (documentResult == 0) {
			if (mPdfView != null) {
				mPdfView.closeDocument();
				mPdfView = null;
				File file = new File(mFilePath);
				file.delete();
			}
		}
	}

	/**
	 * Uses the same result code as the close button, so the plugin's onActivityResult reports
	 * closure for both ways out.
	 */
	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}
}
