/*
 * Wraps an Android SharedPreferences so that each key is stored under its MD5 hex digest and each
 * String value is stored Base64-encoded, while other value types pass through unchanged. Reads
 * hash the key the same way and decode string results, so callers use plain keys and values
 * throughout. The inner SafetyEditor does the same on writes. One editor instance is created per
 * wrapper and handed out by every edit() call, so pending edits are shared until commit or apply.
 */
package net.lanvevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quaviro.sled.atcompile.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

public class RSASharedPreferences implements SharedPreferences
{
	private static final String TAG = "SafetySharedPreferences";
	/**
	 * Backing store. Keys in it are hashed, so getAll and registered change listeners see digests
	 * rather than the caller's keys.
	 */
	SharedPreferences mSharedPreferences = null;
	/**
	 * Created once in each constructor from a single edit() of the backing store and returned by
	 * every edit() call.
	 */
	SharedPreferences.Editor mSafetyEditor = null;
	
	/**
	 * 使用 MD5 字符串加密 KEY 
	 */
	private static String stringToMd5(String str) {
        // A null or empty key skips hashing and is used as given.
        if (str == null || str.length() == 0)
            return str;

        // If MD5 is unavailable, the key falls back to itself unhashed.
        String md5Str = str;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of a non-ASCII key
            // depends on that charset.
            md.update(str.getBytes());
            byte[] b = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed; adding 256 maps -1 to 255, which gives "ff" instead of a
                // negative hex string.
                int i = b[offset];
                if (i < 0)
                    i += 256;
                
                // Pads values below 16, so 10 becomes "0a". Each byte then yields exactly two
                // digits, and the 16-byte digest yields a 32-character key.
                if (i < 16)
                    buf.append("0");
                    
                buf.append(Integer.toHexString(i));
            }

            md5Str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5Str;
    }
	
	/**
	 * Forwards every call to the wrapped editor using the hashed key. Each call returns this
	 * wrapper, so a chained call such as edit().putString(..).putString(..) hashes and encodes
	 * every step.
	 */
	private class SafetyEditor implements SharedPreferences.Editor{
		SharedPreferences.Editor mEditor = null;
		
		public SafetyEditor(SharedPreferences.Editor e){
			mEditor = e;
		}
		
		@Override
		public Editor putString(String key, @Nullable String value) {
			mEditor.putString(RSASharedPreferences.stringToMd5(key), encrypt(value));
			return this;
		}
		
		@Override
		public Editor putStringSet(String key, @Nullable Set<String> values) {
			// String sets are stored as given, without Base64, matching getStringSet, which reads
			// them back unchanged.
			mEditor.putStringSet(RSASharedPreferences.stringToMd5(key), values);
			return this;
		}
		
		@Override
		public Editor putInt(String key, int value) {
			mEditor.putInt(RSASharedPreferences.stringToMd5(key), value);
			return this;
		}
		
		@Override
		public Editor putLong(String key, long value) {
			mEditor.putLong(RSASharedPreferences.stringToMd5(key), value);
			return this;
		}
		
		@Override
		public Editor putFloat(String key, float value) {
			mEditor.putFloat(RSASharedPreferences.stringToMd5(key), value);
			return this;
		}
		
		@Override
		public Editor putBoolean(String key, boolean value) {
			mEditor.putBoolean(RSASharedPreferences.stringToMd5(key), value);
			return this;
		}
		
		@Override
		public Editor remove(String key) {
			mEditor.remove(RSASharedPreferences.stringToMd5(key));
			return this;
		}
		
		@Override
		public Editor clear() {
			// Clears every entry in the backing file, including entries not written through this
			// wrapper.
			mEditor.clear();
			return this;
		}
		
		@Override
		public boolean commit() {
			return mEditor.commit();
		}
		
		@Override
		public void apply() {
			mEditor.apply();
		}
	}

	public RSASharedPreferences(Context ctx){
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		mSafetyEditor = new RSASharedPreferences.SafetyEditor(mSharedPreferences.edit());
	}
	
	public RSASharedPreferences(Context ctx, String key, int mode){
		// With no context, the application-wide BaseApplication.Instance opens the named file
		// instead.
		if(ctx == null)
			mSharedPreferences = BaseApplication.Instance.getSharedPreferences(key, mode);
		else
			mSharedPreferences =ctx.getSharedPreferences(key, mode);
		mSafetyEditor = new RSASharedPreferences.SafetyEditor(mSharedPreferences.edit()); 
	}

	@Override
	public Map<String, ?> getAll() {
		// Returns raw entries: keys are MD5 digests and String values are still Base64-encoded.
		return mSharedPreferences.getAll();
	}

	@Override
	@Nullable
	public String getString(String key, @Nullable String defValue) {
		String enableKey = stringToMd5(key);
		// The default is encoded before lookup so that the decrypt below turns it back into
		// defValue when the key is missing. For example, "abc" becomes "YWJj" plus a newline and
		// decodes to "abc" again. A null default stays null.
		String result = mSharedPreferences.getString(enableKey, encrypt(defValue));
		Log.i(TAG, "#getString key = " + key);
		return decrypt(result);
	}

	@Override
	@Nullable
	public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
		Set<String> strValues =	mSharedPreferences.getStringSet(stringToMd5(key), defValues);
		return strValues;
	}

	@Override
	public int getInt(String key, int defValue) {
		return mSharedPreferences.getInt(stringToMd5(key), defValue);
	}

	@Override
	public long getLong(String key, long defValue) {
		return mSharedPreferences.getLong(stringToMd5(key), defValue);
	}

	@Override
	public float getFloat(String key, float defValue) {
		return mSharedPreferences.getFloat(stringToMd5(key), defValue);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(stringToMd5(key), defValue);
	}

	@Override
	public boolean contains(String key) {
		return mSharedPreferences.contains(stringToMd5(key));
	}

	@Override
	public Editor edit() {
		// Always the same editor, so edits begun by separate edit() calls accumulate in one batch.
		return mSafetyEditor;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Base64 编码
	 */	
	private String encrypt(String str)
	{
		String result = str;
		Log.i(TAG, "#encrypt");
		// Null and empty strings are stored as given, so getString hands them back unchanged.
		if (!TextUtils.isEmpty(str))
		{
			try
			{
				// DEFAULT flags wrap long output in lines and end it with a newline; decoding with
				// the same flags accepts that form.
				byte[] encodeData = Base64.encode(str.getBytes("utf-8"), Base64.DEFAULT);
				result = new String(encodeData);
			}
			catch (UnsupportedEncodingException e)
			{
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes){
					Log.i(TAG, "#encrypt STE:" + ste.toString());
				}
				e.printStackTrace();
			}
		}
		Log.i(TAG, "#encrypt done");
		return result;
	}

	/**
	 * Base64 解码
	 */	
	private String decrypt(String str)
	{
		String result = str;
		Log.i(TAG, "#decrypt");
		
		if (!TextUtils.isEmpty(str))
		{
			try
			{
				// A value that is not valid Base64 throws IllegalArgumentException, which is
				// caught, so the stored text is returned as is.
				byte[] decodeData = Base64.decode(str, Base64.DEFAULT);
				result = new String(decodeData);
				
			}
			catch (IllegalArgumentException e){
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes){
					Log.i(TAG, "#decrypt STE:" + ste.toString());
				}
				e.printStackTrace();
			}
		}
		
		Log.i(TAG, "#decrypt done");
		return result;
	}
	

}
