/*
 * Sends an SMS, chosen by isSilent, either directly through SmsManager or by opening a messaging
 * app with the number and body filled in.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;

import java.util.List;

public class SendSmsActionInvoker extends BaseActionInvoker {

	public SendSmsActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		// isSilent must be present: a missing key makes getProperty return null, and the equals
		// call then throws.
		boolean isSilent =params.getProperty("isSilent").equals("1");
		String successHint =params.getProperty("successHint");
		String failHint =params.getProperty("failHint");
		String address =params.getProperty("address");
		String content =params.getProperty("content");

		if(isSilent){
			try {
				SmsManager sms = SmsManager.getDefault();
				// divideMessage splits long content into parts that each fit one SMS, and each
				// part is sent without delivery callbacks; the success toast only means no
				// exception was raised.
				List<String> texts = sms.divideMessage(content);
				for (String text : texts) {
					sms.sendTextMessage(address, null, text, null, null);
				}
				CMBaseApplication.Instance.postToast(successHint, Toast.LENGTH_LONG);
			}catch (Exception e){
				e.printStackTrace();
				CMBaseApplication.Instance.postToast(failHint, Toast.LENGTH_LONG);
			}
		}else {
			Uri uri = Uri.parse("smsto:"+address);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", content);
			context.startActivity(intent);
		}
	}
}
