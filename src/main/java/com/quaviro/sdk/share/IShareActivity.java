/*
 * Activity callbacks that share code forwards, so a channel can receive its results.
 */
package com.quaviro.sdk.share;

import android.content.Intent;

public interface IShareActivity {

	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
