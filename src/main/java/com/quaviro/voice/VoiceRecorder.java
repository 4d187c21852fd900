/*
 * Records the microphone to an AMR-NB file and can report a smoothed loudness level while it
 * records. start stops any voice playback, configures and starts a MediaRecorder, vibrates briefly
 * and, if a listener was set beforehand, starts a thread that polls the amplitude every 100 ms
 * while isRecording holds. stop clears the flag, which ends that loop, and stops the recorder.
 */
package com.quaviro.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Vibrator;

public class VoiceRecorder{

    private MediaRecorder mRecorder;

    private Context context;

    private Vibrator vibrator;
    
    /**
     * Set only after the recorder has started and cleared by stop; the polling loop runs while it
     * is true.
     */
    private boolean isRecording=false;

    public VoiceRecorder(Context context){
        this.context=context.getApplicationContext();
    }

    /**
     * reset returns a reused recorder to its initial state. The calls after it follow the
     * MediaRecorder order: source, format, encoder, output file, prepare, start.
     */
    private void restartRecorder(String savePath) throws Exception{

        if(mRecorder==null){
            mRecorder=new MediaRecorder();
        }

		mRecorder.reset();		

		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mRecorder.setOutputFile(savePath);

        mRecorder.prepare();

        mRecorder.start();

    }
    
    public void start(String savePath) throws Exception{

        // Stopping playback also notifies the current clip's completion listener.
        VoicePlayer.getInstance(context).stopVoice();

        restartRecorder(savePath);  

        // Reached only when the recorder started; if it throws, there is no vibration and
        // isRecording stays false.
        getVibrator().vibrate(50L);

        isRecording=true;

        // The listener must be set before start, or no level updates come for this recording.
        if(this.volumeChangeListener!=null){
            new VolumeChangeListenerThread().start();
        }

    }

    public void stop(){

        try{

            isRecording=false;
            
            if(mRecorder!=null){
                mRecorder.stop();
                // The next start creates a new recorder. The polling thread skips a null recorder
                // and keeps the last angle.
                mRecorder=null;
            }

        }catch(Exception e){
			e.printStackTrace();
        }
    }

    public Vibrator getVibrator(){

        if(vibrator==null){
            vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;

    }

    private VolumeChangeListener volumeChangeListener;

    /**
     * The upper bound is 7π/8, about 2.75 rad; the displayed angle is clamped to it.
     */
    final float minAngle = (float) (Math.PI*0.125);

    final float maxAngle = (float) (Math.PI*0.875);

    float angle=minAngle;

    float mCurrentAngle=angle;

    static final float MAX_WAVE = 2.3f;

    /**
     * Largest drop per 100 ms poll, so the level falls back gradually.
     */
    static final float DROPOFF_STEP = 0.18f;

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    public interface VolumeChangeListener{
        /**
         * circleLevel is the smoothed angle times 5, from 0 up to about 13.74.
         */
        void onChanged(float circleLevel);
    }

    class VolumeChangeListenerThread extends Thread{

        @Override public void run() {
            super.run();
            try {
                while (isRecording){
                    if(mRecorder!=null) {
                        // scale the amplitude (0..32768) to the angle range
                        angle = mRecorder.getMaxAmplitude() * 2.3561947f / 32768.0f;
                    }
                    // Rises at once but falls by at most DROPOFF_STEP per poll. Example: a current
                    // value of 1.5 and a new value of 0.2 give max(0.2, 1.32) = 1.32, so the level
                    // is 6.6.
                    if(angle > mCurrentAngle) {
                        mCurrentAngle = angle;
                    }else {
                        mCurrentAngle = Math.max(angle, mCurrentAngle - DROPOFF_STEP);
                    }
                    mCurrentAngle = Math.min(maxAngle, mCurrentAngle);
                    float circleLevel=mCurrentAngle*5.0f;
                    if(volumeChangeListener!=null){
                        // Runs on the polling thread, not the main thread.
                        volumeChangeListener.onChanged(circleLevel);
                    }
                    Thread.sleep(100);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

}
