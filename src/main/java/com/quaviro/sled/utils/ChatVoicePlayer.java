/*
 * Plays one local voice clip at a time through a single shared MediaPlayer and switches it between
 * loudspeaker and earpiece. playVoice reports the previous clip as complete and registers the
 * proximity sensor. It then starts the clip on the route set by the communication-mode setting.
 * With that setting off, sensor changes restart the clip on the other route and broadcast the
 * route now in use. A generation counter bumped by every start and stop lets a delayed earpiece
 * thread see that its play was replaced.
 */
package com.quaviro.sled.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.MediaDurationMeasurer;
import com.quaviro.sled.util.Method;

import java.io.File;

public class ChatVoicePlayer implements SensorEventListener, MediaPlayer.OnCompletionListener {
    // 使用扬声器听音
    public static final int STYLE_SPEAKERPHONE = 1;
    // 使用听筒听音
    public static final int STYLE_EAR = 0;
    public static final String ACTION_VOICE_SPEAKERPHONE = AppGlobal.packageName
            + ".ACTION_VOICE_SPEAKERPHONE";
    public static final String ACTION_VOICE_EAR = AppGlobal.packageName
            + ".ACTION_VOICE_EAR";

    private MediaPlayer mVoicePlayer;
    private SensorManager sensorMgr;
    private AudioManager audioMgr;
    private Sensor sensor;

    private Context mContext;
    private boolean isRegistSensor = false;
    /**
     * Current route. onSensorChanged compares against it, so only a real change of route restarts
     * playback.
     */
    protected int mode = STYLE_SPEAKERPHONE;
    private boolean isFirstRegist = true;
    /**
     * Raised under the lock by every startPlayer and stopVoice call. A pending play whose captured
     * value no longer matches does nothing.
     */
    private volatile int playGeneration;
    private static ChatVoicePlayer instance;
    private String lastPath;
    /**
     * Static, unlike lastPath. It holds the listener of the clip now playing and is cleared once
     * that listener has been told.
     */
    private static OnVoicePlayCompleteListener lastCompleteListener;

    public static ChatVoicePlayer getInstance(){
        if(instance == null)
            instance = new ChatVoicePlayer(BaseApplication.Instance);
        return instance;
    }

    private ChatVoicePlayer(Context context) {
        this.mContext = context;
        sensorMgr = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        audioMgr = (AudioManager) this.mContext
                .getSystemService(Context.AUDIO_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public MediaPlayer getVoicePlayer(){
        if(mVoicePlayer == null){
            mVoicePlayer = new MediaPlayer();
        }
        return mVoicePlayer;
    }

    /**
     * A null path throws after the player is created but before any listener is touched. The
     * previous listener is told its clip finished even if it was still playing. The sensor is then
     * re-registered so that its first reading is skipped again.
     */
    public void playVoice(String fileLocalPath, OnVoicePlayCompleteListener listener) throws Exception {
        if(mVoicePlayer == null){
            mVoicePlayer = new MediaPlayer();
            mVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        if (fileLocalPath == null) {
            LogPrint.error("error param");
            throw new Exception("fileLocalPath is null");
        }

        if(lastCompleteListener != null){
            lastCompleteListener.voicePlayComplete(lastPath);
        }
        lastCompleteListener = listener;
        lastPath = fileLocalPath;

        if (isRegistSensor) {
            sensorMgr.unregisterListener(this);
            isRegistSensor = false;
        }
        isFirstRegist = true;
        isRegistSensor = sensorMgr.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);
        // With communication mode on, the clip plays on the earpiece from the start. With it off,
        // it starts on the loudspeaker and the sensor may switch it.
        boolean isSpeakerphoneOn = !ModuleApiManager.getSettingApi().isCommunicationModeEnable(mContext);
        mode = isSpeakerphoneOn ? STYLE_SPEAKERPHONE : STYLE_EAR;
        startPlayer(isSpeakerphoneOn);
    }

    public synchronized void stopVoice() {
        // Bumping the generation first keeps a waiting earpiece thread from starting the clip
        // after this stop.
        playGeneration++;
        if (mVoicePlayer != null) {
            mVoicePlayer.stop();
        }
        if(lastCompleteListener != null){
            lastCompleteListener.voicePlayComplete(lastPath);
            lastCompleteListener = null;
        }
        if (isRegistSensor) {
            sensorMgr.unregisterListener(this);
            isRegistSensor = false;
        }
        // As at completion: a stopped clip leaves no earpiece mode behind.
        audioMgr.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Replays lastPath from its beginning on the given route. The loudspeaker path plays at once
     * on the calling thread. The earpiece path resets the player first, so the old sound stops,
     * and then plays on a new thread after a 2000 ms wait.
     */
    private synchronized void startPlayer(boolean isSpeaker) throws Exception {
        int streamMusic = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogPrint.debug("streamMusic:" + streamMusic + " , isSpeakerphoneOn:" + isSpeaker);
        // Only a volume of exactly 0 is raised to the stream's maximum. Any other level is kept.
        if (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_PLAY_SOUND);
        }

        final int generation = ++playGeneration;
        Method.Action1 action = new Method.Action1<Long>() {
            @Override
            public void invoke(Long delay) {
                try {
                    // The earpiece's thread and the main thread drive the one player in turn, and a
                    // thread whose play was stopped or replaced leaves it alone.
                    synchronized (ChatVoicePlayer.this) {
                        if (generation != playGeneration)
                            return;
                        mVoicePlayer.reset();
                    }
                    if(delay > 0)
                        Thread.sleep(delay);
                    synchronized (ChatVoicePlayer.this) {
                        if (generation != playGeneration)
                            return;
                        mVoicePlayer.setDataSource(lastPath);
                        mVoicePlayer.prepare();
                        mVoicePlayer.start();
                        mVoicePlayer.setOnCompletionListener(ChatVoicePlayer.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed prepare or start is handled as a completion: the sensor is
                    // released, the listener is told and the mode returns to normal.
                    onCompletion(mVoicePlayer);
                }
            }
        };
        if (isSpeaker) {
            audioMgr.setSpeakerphoneOn(true);
            audioMgr.setMode(AudioManager.MODE_NORMAL);
            action.invoke(0L);
        } else {
            audioMgr.setSpeakerphoneOn(false);
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Thread thread = new Thread() {
                public void run() {
                    super.run();
                    action.invoke(2000L);
                }
            };
            thread.start();

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogPrint.mark();
        if (isRegistSensor) {
            sensorMgr.unregisterListener(this);
            isRegistSensor = false;
        }
        if(lastCompleteListener != null){
            lastCompleteListener.voicePlayComplete(lastPath);
            lastCompleteListener = null;
        }
        audioMgr.setMode(AudioManager.MODE_NORMAL);
        lastPath = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        // The first reading after each registration is ignored; only later readings switch the
        // route.
        if (isFirstRegist) {
            isFirstRegist = false;
            return;
        }
        if (ModuleApiManager.getSettingApi().isCommunicationModeEnable(mContext)) {
            return;
        }
        float distance = event.values[0];
        try {
            // A reading below the sensor's maximum range counts as near and selects the earpiece.
            // A reading at or above it selects the loudspeaker.
            if (distance < sensor.getMaximumRange()) {
                // 听筒模式
                if (mode == STYLE_SPEAKERPHONE) {
                    mode = STYLE_EAR;
                    startPlayer(false);
                    Intent intent = new Intent(ACTION_VOICE_EAR);
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                }
            } else {
                // 扬声器
                if (mode == STYLE_EAR) {
                    mode = STYLE_SPEAKERPHONE;
                    startPlayer(true);
                    Intent intent = new Intent(ACTION_VOICE_SPEAKERPHONE);
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Returns the measured value divided by 1000 and rounded up, at least 1, or -1 when the file
     * is missing or measuring throws. Example: 1500 gives 2, 0 gives 1, and 60200 gives 61, which
     * becomes 60. Values above 61 are kept as they are.
     */
    public static int getAudioDuration(String filePath) {
        try {
            File file = new File(filePath);
            if(file.exists()){
                double duraF = (double)MediaDurationMeasurer.getDuration(filePath) / 1000;
                int duration = (int)Math.ceil(duraF);
                if(duration < 1)
                    duration = 1;
                if(duration == 61)
                    duration = 60;
                return duration;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    public interface OnVoicePlayCompleteListener{
        void voicePlayComplete(String localFilePath);
    }

}
