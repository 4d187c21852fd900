/*
 * Shows SharedToWbFragment inside the share_to_blog_content container of the second layout set.
 */
package com.quaviro.tweet;

import android.os.Bundle;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.blog.R;

public class SharedToBlogActivity extends CMBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_blog_edit);
		setContentView(R.layout.shared_to_wb_activity_layout);
		// commitAllowingStateLoss lets the commit run even after state was saved, at the risk of
		// losing it on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.share_to_blog_content, 
				new SharedToWbFragment()).commitAllowingStateLoss();
	}

}
