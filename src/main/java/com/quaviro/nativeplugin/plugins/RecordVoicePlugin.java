/*
 * Exposes voice recording to the plugin channel. recordStart asks for RECORD_AUDIO and then starts
 * the plugin's VoiceRecorder writing to the given path, and recordStop stops it. Volume readings
 * from the recorder are broadcast as global volumeChanged events.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.voice.VoiceRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 录音
 */
public class RecordVoicePlugin extends PluginHandlerAbstract implements VoiceRecorder.VolumeChangeListener {
	public static final String PLUGIN_CODE="recordVoice";
	public static final String EVENT_VOLUME_CHANGED="volumeChanged";
	protected VoiceRecorder voiceRecorder;
	
	public RecordVoicePlugin(INativePluginChannel nativePluginChannel) {
		super(nativePluginChannel);
		// One recorder per plugin instance; registering this as its listener routes volume
		// readings to onChanged.
		voiceRecorder=new VoiceRecorder(nativePluginChannel.getContext());
		voiceRecorder.setVolumeChangeListener(this);
	}

	@NativeMethod
	public void recordStart(Map<String,Object> p, ICallbackContext callbackContext) throws Exception {
		new PermissionDetector()
		.setSuccessCallback(()->{
			String savePath=(String) p.get("savePath");
			FileUtil.checkParentDir(new File(savePath));
			voiceRecorder.start(savePath);
			callbackContext.success();
		})
		.setFailCallback(()->{
			// A denied permission ends the call with this error and never touches the recorder.
			callbackContext.error("request permission fail!");
		})
		.requestEach(Manifest.permission.RECORD_AUDIO);
	}
	
	@NativeMethod
	public void recordStop(Map<String,Object> p, ICallbackContext callbackContext){
		voiceRecorder.stop();
		callbackContext.success();
	}

	@Override
	public void onChanged(float value) {
		HashMap<String,Object> params=new HashMap<>();
		// The payload has the shape {value: float} and goes to all listeners under
		// EVENT_VOLUME_CHANGED.
		params.put("value",value);
		this.nativePluginChannel.fireGlobalEvent(EVENT_VOLUME_CHANGED,params);
	}
}
