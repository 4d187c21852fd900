/*
 * Routes NFC tag intents to NFCActivity while the owning activity has foreground dispatch enabled.
 * The constructor builds the pending intent, filter and tech list once, and
 * enableForegroundDispatch hands them to the adapter.
 */
package com.quaviro.sled.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;

public class NfcForegroundDispatchHelper {

	protected Activity activity;
	private NfcAdapter nfcAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;
	
	public NfcForegroundDispatchHelper(Activity activity) {
		this.activity = activity;
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// FLAG_ACTIVITY_SINGLE_TOP makes an NFCActivity already on top receive the tag through
		// onNewIntent instead of starting another copy.
		mPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, 
				NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		ndef.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		ndef.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		intentFiltersArray = new IntentFilter[] { ndef };

		techListsArray = new String[][] { { NfcA.class.getName() } };
	}
	
	public void enableForegroundDispatch() {
		// A device without NFC yields a null adapter, which makes this a no-op; Android requires
		// the call on the main thread while the activity is resumed.
		if(nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(activity, mPendingIntent, intentFiltersArray, techListsArray);
	}
}
