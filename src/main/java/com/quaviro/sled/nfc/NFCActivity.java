package com.quaviro.sled.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Receives the NFC tags the system (or NfcForegroundDispatchHelper) hands over. A tag whose first
 * NDEF record holds an action runs that action through the action router; a web address opens the
 * page. Anything else is reported and dropped.
 */
public class NFCActivity extends Activity {
    protected NfcForegroundDispatchHelper dispatchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchHelper = new NfcForegroundDispatchHelper(this);
        handleTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleTag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchHelper.enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null)
            adapter.disableForegroundDispatch(this);
    }

    protected void handleTag(Intent intent) {
        String text = readText(intent);
        try {
            if (TextUtils.isEmpty(text)) {
                BaseApplication.Instance.postToast("NFC: the tag holds nothing to run", Toast.LENGTH_SHORT);
            } else if (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")) {
                ModuleApiManager.getDiscoveryApi().invoke(this, "[OpenUrl]\nurl=" + text, null);
            } else if (ActionInvokerManager.isAction(text)) {
                ActionInvokerManager.invoke(this, text, new HashMap<String, String>(), null, null);
            } else {
                BaseApplication.Instance.postToast("NFC: no action for " + text, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /** The first NDEF record's text: a well-known text record without its language code, a URI, or the raw payload. */
    protected static String readText(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0)
            return null;
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0)
            return null;
        NdefRecord record = records[0];
        if (record.toUri() != null)
            return record.toUri().toString();
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            int languageLength = payload[0] & 0x3F;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, StandardCharsets.UTF_8);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
