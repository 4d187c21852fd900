/*
 * Plays one local audio clip at a time through a shared MediaPlayer and lets the proximity sensor
 * switch it between loudspeaker and earpiece. playVoice registers the sensor and starts
 * loudspeaker playback. onSensorChanged restarts the same clip through startPlayer whenever the
 * routing changes. playGeneration is bumped by every start and by stopVoice, so a start that has
 * been replaced or stopped gives up. stopVoice and onCompletion both unregister the sensor, notify
 * the pending listener once and restore MODE_NORMAL.
 */
package com.quaviro.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quaviro.utils.LogPrint;

import io.reactivex.functions.Consumer;

public class VoicePlayer implements SensorEventListener, MediaPlayer.OnCompletionListener {

    /**
     * Shared process-wide instance, created on the first getInstance call.
     */
    private static VoicePlayer instance;

    /**
     * Path of the clip in progress. startPlayer reads it on every restart, so a routing switch
     * replays this file from the beginning.
     */
    private String lastPath;
    
    private Context mContext;        
    private Sensor sensor;
    private SensorManager sensorMgr;
    private AudioManager audioMgr;
    private MediaPlayer mVoicePlayer;
    
    /**
     * True only while registerListener succeeded and the listener has not been removed; guards
     * every unregisterListener call.
     */
    private boolean isRegistSensor = false;
    public final static int STYLE_EAR = 0;
    public final static int STYLE_SPEAKERPHONE = 1;
    /**
     * Current routing. onSensorChanged restarts playback only when a reading flips it.
     */
    protected int mode = STYLE_SPEAKERPHONE;
    /**
     * Reset before each registration so that the first sensor event after registering is skipped.
     */
    private boolean isFirstRegist = true;
    /**
     * Start token. Each action captures its own value and bails out when a later start or a
     * stopVoice has changed it.
     */
    private volatile int playGeneration;

    private VoicePlayer(Context context) {
        // The application context is kept so that the long-lived singleton holds no Activity.
        this.mContext = context.getApplicationContext();
        sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
    }
    
    /**
     * The context matters only on the first call; later calls return the existing instance.
     */
    public static VoicePlayer getInstance(Context context){
        if(instance==null){
            instance=new VoicePlayer(context);
        }
        return instance;
    }

    public MediaPlayer getVoicePlayer(){

        if(mVoicePlayer==null){
            mVoicePlayer=new MediaPlayer();
        }
    
        return mVoicePlayer;

    }  

    /**
     * Static, so it holds the listener of the clip in progress for the whole process; it is
     * cleared after it is notified on stop or completion.
     */
    private static OnVoicePlayCompleteListener lastCompleteListener;

    /**
     * Throws only for a null path, after the player has been created; playback errors are reported
     * through the listener instead.
     */
    public void playVoice(String fileLocalPath, OnVoicePlayCompleteListener listener) throws Exception{

        if(mVoicePlayer==null){
            mVoicePlayer=new MediaPlayer();
            mVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }       

        if(fileLocalPath==null){

            LogPrint.error("error param");

            throw new Exception("fileLocalPath is null");

        } 

        // A clip that is cut off by a new one still reports completion with its own path before
        // the listener is replaced.
        if(lastCompleteListener!=null) {
            lastCompleteListener.voicePlayComplete(lastPath);
        }
        lastCompleteListener = listener;

        lastPath=fileLocalPath;

        // Removes the old registration first, so the listener is never registered twice and the
        // first-event skip applies to the fresh registration.
        if(isRegistSensor){
            
            sensorMgr.unregisterListener(this);
            
            isRegistSensor=false;

        }

        isFirstRegist=true;
        mode = STYLE_SPEAKERPHONE;
        // Stores the result of registerListener, so a failed registration is never unregistered
        // later.
        isRegistSensor = sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        // On the loudspeaker path the clip is reset, prepared and started synchronously on the
        // calling thread.
        startPlayer(true);

    }
        
    /**
     * Shares the lock with startPlayer and with the action's blocks. Bumping the generation makes
     * a sleeping earpiece thread return without touching the player.
     */
    public synchronized void stopVoice(){

        playGeneration++;
        if(mVoicePlayer!=null){
            mVoicePlayer.stop();
        }
        if(lastCompleteListener!=null) {
            lastCompleteListener.voicePlayComplete(lastPath);
            lastCompleteListener = null;
        }
        if(isRegistSensor){
            
            sensorMgr.unregisterListener(this);
            
            isRegistSensor=false;

        }
        // As at completion: a stopped clip leaves no earpiece mode behind.
        audioMgr.setMode(AudioManager.MODE_NORMAL);

    }

    /**
     * Sets the routing, then replays lastPath from the start. Example: the phone is raised, so a
     * near reading makes generation n+1, the player is reset, and the thread sleeps 2000 ms. If
     * the phone is lowered within that time, startPlayer(true) makes n+2 and the sleeping thread
     * finds a mismatch and returns.
     */
    private synchronized void startPlayer(boolean isSpeakerphoneOn) throws Exception{
        int streamMusic = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogPrint.debug("streamMusic:"+streamMusic+" , isSpeakerphoneOn:"+isSpeakerphoneOn);

        // A muted music stream is raised to its maximum so that the clip can be heard.
        if(audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
        }

        final int generation = ++playGeneration;
        Consumer<Long> action=new Consumer<Long>() {
            @Override
            public void accept(Long delay) {
                try {
                    // reset is needed before setDataSource, because the player may still hold the
                    // previous clip. The earpiece's thread and the main thread drive the one player
                    // in turn, and a thread whose play was stopped or replaced leaves it alone.
                    synchronized (VoicePlayer.this) {
                        if (generation != playGeneration)
                            return;
                        mVoicePlayer.reset();
                    }
                    // The sleep is outside the lock, so stopVoice and sensor events can change
                    // playGeneration in the meantime.
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    synchronized (VoicePlayer.this) {
                        if (generation != playGeneration)
                            return;
                        mVoicePlayer.setDataSource(lastPath);
                        mVoicePlayer.prepare();
                        mVoicePlayer.start();
                        mVoicePlayer.setOnCompletionListener(VoicePlayer.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is treated as the end of the clip: the sensor is released and
                    // the listener is told.
                    onCompletion(mVoicePlayer);
                }
            }
        };

        if(isSpeakerphoneOn){

            audioMgr.setSpeakerphoneOn(true);        
            audioMgr.setMode(AudioManager.MODE_NORMAL);
            action.accept(0L);

        }else{
            
            audioMgr.setSpeakerphoneOn(false);        
            // Earpiece routing: the speakerphone is off and the audio mode is set to
            // in-communication before the delayed replay.
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);

            new Thread(){
                @Override
                    public void run() {
                    super.run();
                    try {
                        action.accept(2000L);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }

            }.start();

        }
    }

    /**
     * Runs when MediaPlayer finishes the clip, and from the action when a start fails.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion does the same cleanup as stopVoice, the audio mode back to normal included.
        LogPrint.mark();
        if (isRegistSensor) {

            sensorMgr.unregisterListener(this);

            isRegistSensor = false;

        }
        if(lastCompleteListener!=null) {
            lastCompleteListener.voicePlayComplete(lastPath);
            lastCompleteListener = null;
        }
        // 恢复成默认的外放状态
        audioMgr.setMode(AudioManager.MODE_NORMAL);
        // Cleared only after the listener has received the path.
        lastPath=null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType()!=Sensor.TYPE_PROXIMITY){
            return;
        }

        // The first event right after registering is ignored, so the initial reading never
        // restarts the clip that playVoice has just started.
        if(isFirstRegist){

            isFirstRegist=false;

            return;

        }

        float distance = event.values[0];
        try {
            // Any reading below the sensor's maximum range counts as near. Example: with a range
            // of 5, a reading of 0 switches to the earpiece and a reading of 5 switches back.
            if (distance < sensor.getMaximumRange()) {
                if (mode == STYLE_SPEAKERPHONE) {
                    mode = STYLE_EAR;
                    startPlayer(false);
                }
            } else {
                if (mode == STYLE_EAR) {
                    mode = STYLE_SPEAKERPHONE;
                    startPlayer(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Receives the path of a clip that finished, failed, was stopped or was replaced.
     */
    public interface OnVoicePlayCompleteListener {
        void voicePlayComplete(String path);
    }


}
