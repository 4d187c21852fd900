package com.quaviro.sled.email.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailMessageModel;

import java.util.List;

/**
 * Account setting pages opened from the account settings, chosen by the "BusinessType" extra for
 * the "account" extra: 3 clears the mails kept on the device, with their saved attachments.
 */
public class EmailAccountSettingBusinessFragment extends CMBaseFragment {
	public static final int BUSINESS_CLEAR_CACHE = 3;

	private String account;
	private TextView countView;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.email_fragment_clearcache, container, false);
	}

	@Override
	protected void initViews() {
		super.initViews();
		account = getActivity().getIntent().getStringExtra("account");
		countView = (TextView) rootView.findViewById(R.id.email_cache_count);
		showCount();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		rootView.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		View clearView = rootView.findViewById(R.id.email_cache_clear);
		clearView.setVisibility(getActivity().getIntent().getIntExtra("BusinessType", 0) == BUSINESS_CLEAR_CACHE
				? View.VISIBLE : View.GONE);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
	}

	private void showCount() {
		int count = new Select().from(EmailMessageModel.class).where("emailAccount=?", account).count();
		countView.setText(count + "封");
	}

	private void clearCache() {
		List<EmailAttachmentFileModel> attachments = new Select().from(EmailAttachmentFileModel.class)
				.where("emailAccount=?", account).execute();
		for (EmailAttachmentFileModel attachment : attachments)
			EmailUtil.deleteAttment(attachment);
		EmailMessageModel.deleteAll(account);
		if (account != null && account.equals(LoginEnvironment.getInstance().getCurrentLoginUser())) {
			for (String box : new String[]{"收件箱", "未读邮件", "已发送", "草稿箱", "已删除", "标星邮件", "垃圾邮件", "other"})
				LoginEnvironment.getInstance().getEmail(box).clear();
		}
		showCount();
		Toast.makeText(getActivity(), "邮件缓存已清理", Toast.LENGTH_SHORT).show();
		getActivity().setResult(Activity.RESULT_OK);
	}
}
