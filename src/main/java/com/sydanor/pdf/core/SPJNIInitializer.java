/*
 * Loads native libraries once per process, guarded by static flags: load() loads the PDF engine
 * and its JNI layer, and loadOFDSo() loads a separate set.
 */
package com.sydanor.pdf.core;

import android.util.Log;

public final class SPJNIInitializer {
	private static final String LOG_TAG = "SPJNIInitializer";
	private static boolean initialized = false;
	private static boolean ofdInitialized = false;
	
	public static void load() {
		if (initialized) {
			return;
		}
	    try {
	    		System.loadLibrary("istylepdfengine");
				
	    		System.loadLibrary("istylepdfengine-jni");
	            
		    	// The flag is set only after both loads succeed, so after a failure a later call
		    	// tries again.
		    	initialized = true;
		    } catch (Throwable ex) {
		    	Log.e(LOG_TAG, "Native library cannot be loaded: ", ex);
		    	// The error is rethrown unchecked; when it is reached from SPDocument's static
		    	// block, it surfaces as ExceptionInInitializerError.
		    	throw new RuntimeException(ex);
		    }
    }
	
	public static void loadOFDSo() {
		if (ofdInitialized) {
			return;
		}
	    try {
	        System.loadLibrary("gnustl_shared");
            System.loadLibrary("KGDoc.Fix");
            System.loadLibrary("oes");
            ofdInitialized = true;
		    } catch (Throwable ex) {
		    	Log.e(LOG_TAG, "Native library cannot be loaded: ", ex);
		    	throw new RuntimeException(ex);
		    }
    }

	public static native boolean nativeJNICopyRight(String name, String code);
  
}
