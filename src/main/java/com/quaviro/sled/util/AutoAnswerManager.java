/*
 * Holds per-conversation answer tables for a limited time. add parses each INI parameter string
 * into a key→params map, stores the map under a conversation id and schedules its removal five
 * minutes later on a private Looper thread. get hands out copies, and stop quits that thread and
 * drops all tables. prevQ is shared between callers and the Looper thread, so it is read and
 * written under LOCK, while LOOPER_LOCK orders handler creation against stopCore.
 */
package com.quaviro.sled.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoAnswerManager {
	
	protected static final long PREV_KEEP_TIME = 5 * 60 * 1000;
	
	protected static AutoAnswerManager instance;
	
	protected Handler handler;
	
	protected boolean isStop = false;
	
	protected final Object LOOPER_LOCK = new Object();
	
	protected final Object LOCK = new Object();
	
	protected Map<String, HashMap<String, String>> prevQ = new HashMap<>();
	
	protected AutoAnswerManager() {
		new Thread(){
			public void run() {
				synchronized (LOOPER_LOCK) {
					// If stopCore ran before this thread started, no Looper is created at all.
					if(isStop) {
						return;
					}
					Looper.prepare();
					handler = new Handler();
				}
				
				Looper.loop();
				
				synchronized (LOCK) {
					for(String key : prevQ.keySet()) {
						removeDelay(key);
					}
				}
			};
		}.start();
	}
	
	public static AutoAnswerManager getInstance() {
		if(instance == null) {
			instance = new AutoAnswerManager();
		}
		return instance;
	}
	
	public void add(String talkWithId, List<String> actionParamList) throws IOException {
		HashMap<String, String> map = new HashMap<>();
		for(String actionParam : actionParamList) {
			IniReader iniReader = new IniReader(actionParam);
			String key = iniReader.getValue("RequestAnswer", "key");
			String params = iniReader.getValue("RequestAnswer", "params");
			map.put(key, params);
		}
		
		synchronized (LOCK) {
			// A second add for the same id replaces the old table and restarts its five-minute
			// timer; while handler is still null no expiry is scheduled, and the entry stays until
			// replaced or stopped.
			prevQ.put(talkWithId, map);
			if(handler != null) {
				removeDelay(talkWithId);
			}
		}
	}
	
	public HashMap<String, String> get(String key) {
		synchronized (LOCK) {
			HashMap<String, String> qs = prevQ.get(key);
			if(qs != null) {
				// A shallow copy, so callers cannot change the stored table.
				return (HashMap<String, String>) qs.clone();
			} else {
				return null;
			}
		}
	}
	
	protected void removeDelay(final String key) {
		// Interning makes equal ids the same object, which the token match here needs in order to
		// cancel the earlier timer.
		handler.removeCallbacksAndMessages(key.intern());
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					prevQ.remove(key);
				}
			}
		}, key.intern(), SystemClock.uptimeMillis() + PREV_KEEP_TIME);
	}
	
	public void stopCore() {
		synchronized (LOCK) {
			prevQ.clear();
		}
		
		synchronized (LOOPER_LOCK) {
			isStop = true;
			if(handler != null) {
				handler.getLooper().quit();
			}
		}
		
		instance = null;
	}
	
	public static void stop() {
		AutoAnswerManager instance = AutoAnswerManager.instance;
		if(instance != null) {
			instance.stopCore();
		}
	}
}
