/*
 * Lets the user view and edit the incoming (IMAP) and outgoing (SMTP) server hosts and ports. The
 * fields are pre-filled from the stored EmailServerConfig or, when none is stored, from
 * EmailHttpServiceApi, which is called on an RxJava io thread with its result applied on the main
 * thread. The account's emailName travels in the tag of the imapAddress field: it is set whenever
 * a config is loaded and read back on save. Saving requires all four fields to be non-blank, then
 * removes the stored config and saves a new enabled one.
 */
package com.quaviro.sled.email.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.newcode.http.EmailHttpServiceApi;
import com.quaviro.sled.model.EmailServerConfig;
import com.quaviro.utils.LogPrint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class EmailServerConfigActivity extends EmailBaseActivity {
	private View backView;
	private View postView;
	private EditText imapAddress;//incoming mail server address
	private EditText imapPort;//incoming mail server port
	private EditText smtpAdress;//outgoing mail server address
	private EditText smtpPort;//outgoing mail server port
	private Button remoteConfigBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_serverconfig);
		// initData writes into the EditText fields, so those must already be assigned by initViews
		// before this line runs.
		initData();
	}

	private void initData() {
		// A stored config takes precedence, and the remote fetch happens only when getConfig
		// returns null.
		EmailServerConfig config = EmailServerConfig.getConfig();
		if(config!=null){
			// The tag carries emailName to the save handler, because no visible field holds it.
			imapAddress.setTag(config.emailName);
			imapAddress.setText(config.receiveHost);
			imapPort.setText(config.receivePort);
			smtpAdress.setText(config.sendHost);
			smtpPort.setText(config.sendPort);
		}else{
			getRemoteConfig();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Disposing here keeps a late onNext from writing to the views of a destroyed activity.
		if(getRemoteConfigSubscription != null && !getRemoteConfigSubscription.isDisposed()){
			getRemoteConfigSubscription.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}


	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		imapAddress = (EditText)findViewById(R.id.imap_address);
		imapPort =(EditText) findViewById(R.id.imap_port);
		smtpAdress = (EditText)findViewById(R.id.smtp_address);
		smtpPort = (EditText)findViewById(R.id.smtp_port);
		postView = findViewById(R.id.postactionview);
		remoteConfigBtn = (Button)findViewById(R.id.email_getserverconfig);
	}


	/**
	 * Holds the latest request so that a new fetch or onDestroy can cancel it.
	 */
	private DisposableObserver getRemoteConfigSubscription;
	private void getRemoteConfig(){
		// Any earlier request is cancelled first, so only the most recent fetch fills the fields.
		if(getRemoteConfigSubscription != null && !getRemoteConfigSubscription.isDisposed()){
			getRemoteConfigSubscription.dispose();
		}
		// The blocking HTTP call runs on Schedulers.io(), and
		// observeOn(AndroidSchedulers.mainThread()) delivers the result where the EditTexts may be
		// updated.
		Observable.create((ObservableEmitter<EmailServerConfig> emitter)->{
			emitter.onNext(EmailHttpServiceApi.getEnterpriseEmailServer());
			emitter.onComplete();
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(getRemoteConfigSubscription = new DisposableObserver<EmailServerConfig>() {
			@Override
			public void onComplete() {}
			@Override
			public void onError(Throwable e) {
				LogPrint.debug("ServerConfigActivity", "\u83b7\u53d6\u90ae\u4ef6\u670d\u52a1\u5668\u914d\u7f6e\u4fe1\u606f\u5f02\u5e38");
			}
			@Override
			public void onNext(EmailServerConfig emailServerConfig) {
				if(emailServerConfig == null){
					LogPrint.debug("ServerConfigActivity", "\u83b7\u53d6\u90ae\u4ef6\u670d\u52a1\u5668\u914d\u7f6e\u4fe1\u606f\u5f02\u5e38");
					return;
				}
				// Failures while copying values into the fields are logged instead of ending the
				// activity.
				try {
					imapAddress.setTag(emailServerConfig.getEmailName());
					imapAddress.setText(emailServerConfig.getReceiveHost());
					imapPort.setText(emailServerConfig.getReceivePort());
					smtpAdress.setText(emailServerConfig.getSendHost());
					smtpPort.setText(emailServerConfig.getSendPort());
				} catch (Exception e) {
					e.printStackTrace();
					LogPrint.debug("ServerConfigActivity", "\u83b7\u53d6\u90ae\u4ef6\u670d\u52a1\u5668\u914d\u7f6e\u4fe1\u606f\u5f02\u5e38");
				}
			}
		});
	}


	@Override
	protected void initListeners() {
		super.initListeners();

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A fetch on demand overwrites whatever the user has typed in all four fields.
		remoteConfigBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRemoteConfig();
			}
		});

		postView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in the order incoming address, incoming port, outgoing port,
				// outgoing address, and only the first blank field gets a toast; for example, with
				// both ports empty only the incoming-port message appears.
				if(TextUtils.isEmpty(imapAddress.getText().toString().trim())){
					Toast.makeText(CMBaseActivity.currentActivity, "\u8bf7\u8f93\u5165\u6536\u4ef6\u5730\u5740", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(imapPort.getText().toString().trim())){
					Toast.makeText(CMBaseActivity.currentActivity, "\u8bf7\u8f93\u5165\u6536\u4ef6\u7aef\u53e3\u53f7", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(smtpPort.getText().toString().trim())){
					Toast.makeText(CMBaseActivity.currentActivity, "\u8bf7\u8f93\u5165\u53d1\u4ef6\u7aef\u53e3\u53f7", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(smtpAdress.getText().toString().trim())){
					Toast.makeText(CMBaseActivity.currentActivity, "\u8bf7\u8f93\u5165\u53d1\u4ef6\u5730\u5740", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The existing stored config is removed before the new one is written.
				EmailServerConfig.clean();

				EmailServerConfig config = new EmailServerConfig();
				// Trimmed text was used for the blank checks, but the untrimmed text is stored,
				// and the ports are kept as strings.
				config.receiveHost = imapAddress.getText().toString();
				config.receivePort = imapPort.getText().toString();
				config.sendHost = smtpAdress.getText().toString();
				config.sendPort =smtpPort.getText().toString();
				config.isEnabled = true;
				Object emailNameTag = imapAddress.getTag();
				// The tag is null when no stored or remote config was loaded, and in that case
				// emailName is saved as null.
				config.emailName = emailNameTag != null ? emailNameTag.toString() : null;
				config.save();
					
				Toast.makeText(CMBaseActivity.currentActivity, "\u914d\u7f6e\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

}
