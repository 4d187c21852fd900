/*
 * Records a voice message as a series of numbered AMR segment files in a temp directory, plays
 * those segments back one after another, and joins them into one message file. The outer
 * controller is a singleton that owns one Recorder, one Player and one TimerManager, and it
 * coordinates them. During recording and playback the timer polls every 20 ms and reports
 * cumulative milliseconds to a listener: the stored length of finished segments plus the progress
 * of the current one. The Player also watches the proximity sensor and, when it changes, switches
 * output between speaker and earpiece by pausing and then resuming playback.
 */
package com.quaviro.sled.leaderbulletin;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceController {

    private Recorder mRecorder;
    private Player mPlayer;
    private Context mContext;
    private static VoiceController instance;
    /**
     * Segment files are named voice_N.amr inside this directory, with N starting at 0.
     */
    public static String TEMP_VOICE_SAVE_PATH = AppGlobal.sdcardDir + "TEMPVOICE";
    private Method.Action1<Long> onTimeChangedListener;
    private TimerManager mTimer;
    private Method.Action playerCompleteListener;
    /**
     * Set when pausePlayer finds the player already paused; the next startPlayer only clears it
     * and returns, so a sensor-driven pause/resume cycle leaves a user pause in place.
     */
    public boolean isPause = false;

    static {
        // Created once at class load; mkdir makes only the last path level.
        File tempFile = new File(TEMP_VOICE_SAVE_PATH);
        if (!tempFile.exists())
            tempFile.mkdir();
    }

    public void setOnTimeChangedListener(Method.Action1<Long> action) {
        onTimeChangedListener = action;
    }

    private VoiceController(Context context) {
        this.mContext = context;
        mRecorder = new Recorder();
        mPlayer = new Player();
        mTimer = new TimerManager();
    }

    /**
     * The first Context passed is kept for the life of the singleton; later arguments are ignored.
     */
    public static VoiceController getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceController(context);
        }
        return instance;
    }

    /**
     * Zeroes the counters, then recounts from the directory, so segments left from an earlier
     * session count as recorded and new ones are numbered after them.
     */
    public void init() {
        mRecorder.reset();
        mPlayer.reset();
        getVoiceCount();
    }

    /**
     * Counts every entry in the temp directory, not only .amr files.
     */
    public int getVoiceCount() {
        mRecorder.voiceCount = new File(TEMP_VOICE_SAVE_PATH).list().length;
        return mRecorder.voiceCount;
    }

    public int getCount() {
        return mRecorder.voiceCount;
    }

    /**
     * Duration in milliseconds of segment currCount, or 0 when MediaPlayer.create cannot open it
     * (for example, a deleted file).
     */
    public int getVoiceLength(int currCount) {
        MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(generateVoicePath(currCount)));
        if (mp == null) return 0;
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    public void startRecorder() {
        mRecorder.start();
        mTimer.start();
        mTimer.setTimeListener(new Method.Action1<Long>() {
            @Override
            public void invoke(Long elapsedMillis) {
                // Example: finished segments of 4000 and 3000 ms give currMillis 7000; 1500 ms
                // into the third, the listener gets 8500.
                if (onTimeChangedListener != null && mRecorder.state == Recorder.RECORDING) {
                    onTimeChangedListener.invoke(mRecorder.currMillis + elapsedMillis);
                }
            }
        });
    }

    public void stopRecorder() {
        mTimer.stop();
        // Both the index and the state are read before stop, because stop sets the state to STOPED
        // and can decrement voiceCount on failure. Then the length of the deleted file reads as 0.
        int last = mRecorder.voiceCount - 1;
        boolean recording = mRecorder.state == Recorder.RECORDING;
        mRecorder.stop();
        if (recording)
            mRecorder.currMillis += getVoiceLength(last);
    }

    /**
     * Timer startTime is set by setTimeListener, which runs before the timer starts. The Player's
     * position, not the elapsed time, drives the reported value.
     */
    public void startPlayer() {
        if (isPause) {
            isPause = false;
            return;
        }
        mTimer.setTimeListener(new Method.Action1<Long>() {
            @Override
            public void invoke(Long elapsedMillis) {
                if (onTimeChangedListener != null && mPlayer.state == Player.PLAYING) {
                    onTimeChangedListener.invoke(mPlayer.currMillis + mPlayer.getCurrentPosition());
                }
            }
        });
        mPlayer.start();
        mTimer.start();
    }

    /**
     * Used by the sensor switch as well as by callers; see isPause.
     */
    public void pausePlayer() {
        if (mPlayer.state == Player.PAUSE)
            isPause = true;
        else {
            mPlayer.pause();
            mTimer.stop();
        }
    }

    public void stopPlayer() {
        mPlayer.stop();
        mTimer.stop();
    }

    public void playedPlayer() {
        mTimer.stop();
    }

    /**
     * After deleting every segment it reports 0 so that a time display resets.
     */
    public void clean() {
        mRecorder.reset();
        mPlayer.reset();
        if (mPlayer.state == Player.PAUSE) 
            mPlayer.stop();
        for (File file : new File(TEMP_VOICE_SAVE_PATH).listFiles())
            file.delete();
        if (onTimeChangedListener != null)
            onTimeChangedListener.invoke(0L);
    }

    /**
     * With one segment it copies that segment into the message directory. With more, it folds
     * left: with 3 segments, voice_0 plus voice_1 go to file A, then A plus voice_2 go to file B,
     * and B is returned.
     */
    public String madeVoice() {
        String voice1;
        voice1 = generateVoicePath(0);
        String newVoice_url;
        // With voiceCount 0 neither branch copies anything, and the temp path of segment 0 is
        // returned.
        if (mRecorder.voiceCount == 1) {
            newVoice_url = DirectoryUtil.getMsgFileDir(6) + "/" + "VOICE_" + DateUtil.generateFileName() + ".amr";
            FileUtil.CopySdcardFile(mContext, voice1, newVoice_url);
            voice1 = newVoice_url;
        } else {
            for (int i = 1; i < mRecorder.voiceCount; i++) {
                newVoice_url = DirectoryUtil.getMsgFileDir(6) + "/" + "VOICE_" + DateUtil.generateFileName() + ".amr";
                MediaJNI.concatAudio(voice1, generateVoicePath(i), newVoice_url);
                voice1 = newVoice_url;
            }
        }
        LogPrint.debug("MediaVoice created..", voice1);
        // Temp segments are kept; the caller cleans them once the recording is sent.
        return voice1;
    }

    public void destroy() {
        mRecorder.release();
        mPlayer.release();
    }

    private boolean isComplete() {
        return mPlayer.currPlay >= mRecorder.voiceCount;
    }

    private String generateVoicePath(int count) {
        return TEMP_VOICE_SAVE_PATH + "/" + "voice" + "_" + count + ".amr";
    }

    public int getRecordState() {
        return mRecorder.state;
    }

    public void setOnPlayerCompleteListener(Method.Action action) {
        playerCompleteListener = action;
    }

    /**
     * Example: 83456 ms gives min 1, s 23 and hundredths 45, which makes "01:23.45". Minutes wrap
     * at 60 and always get one leading "0".
     */
    public static String parseTimeString(final Long value) {
        int min = (int) ((value / (1000 * 60)) % 60);
        int s = (int) ((value / 1000) % 60);
        int ms = (int) ((value / 10) % 100);

        return "0" + min + ":" + (s < 10 ? "0" : "") + s + "." + (ms < 10 ? "0" : "") + ms;
    }

    /**
     * The state starts at 0, which matches neither RECORDING nor STOPED.
     */
    public class Recorder {

        public static final int RECORDING = 2;
        public static final int STOPED = 4;
        private MediaRecorder recorder;
        public int voiceCount;
        public int state;
        public long currMillis;

        public Recorder() {
            reset();
        }

        public void reset() {
            voiceCount = 0;
            currMillis = 0;
        }

        public void start() {

            try {
                // The path uses the current count and then increments it, so segment indices stay
                // contiguous from 0.
                startRecorder(generateVoicePath(voiceCount++));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the increment is undone and any partly created file is deleted, so
                // the count still matches the files.
                new File(generateVoicePath(--voiceCount)).delete();
                state = STOPED;
            }
        }

        private void startRecorder(String outPutPath) throws Exception {
            if (recorder == null)
                recorder = new MediaRecorder();
            recorder.reset();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            LogPrint.debug("recording.. " + outPutPath);
            recorder.setOutputFile(outPutPath);
            // Caps the total message at 5 minutes. Example: after 90000 ms already recorded, this
            // segment may run at most 210000 ms.
            recorder.setMaxDuration((int) (1000 * 60 * 5 - currMillis));
            recorder.prepare();
            recorder.start();

            state = RECORDING;
        }

        public void stop() {
            if (recorder != null && state != STOPED) {
                // Set before stopping, so a repeated stop does nothing even if MediaRecorder.stop
                // throws.
                state = STOPED;
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured. The empty segment is then deleted and uncounted.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    new File(generateVoicePath(--voiceCount)).delete();
                }
            }
        }

        public void release() {
            if (recorder != null) {
                stop();
                recorder.release();
                recorder = null;
            }
        }

        /**
         * Maps peak amplitude to a log scale. Example: amplitude 6000 gives x = 10, log10 = 1, and
         * the result is 0.5.
         */
        public float getVoiceRatio() {
            float log = 0.0f;
            if (recorder != null) {
                synchronized (Recorder.this) {
                    int x = recorder.getMaxAmplitude() / 600;
                    log = (float) (Math.log10(x) / 2);
                }
            }
            return log;
        }
    }

    /**
     * The constructor reads the outer mContext, so the Player must be built after the controller's
     * context is assigned.
     */
    public class Player implements SensorEventListener, MediaPlayer.OnCompletionListener {

        public static final int PLAYING = 2;
        public static final int PAUSE = 4;
        public static final int STOPED = 8;

        private MediaPlayer player;
        /**
         * currPlay is the index of the segment being played, and currMillis is the total length of
         * the segments already finished, used for cumulative progress.
         */
        public int currPlay;
        public long currMillis;
        public int state;

        // The mode indicator refer to where voice is playing now.
        public static final int STYLE_EAR = 0;
        public static final int STYLE_SPEAKERPHONE = 1;
        public static final String ACTION_VOICE_EAR = "com.quaviro.link.ACTION_VOICE_EAR";
        public static final String ACTION_VOICE_SPEAKERPHONE = "com.quaviro.link.ACTION_VOICE_SPEAKERPHONE";
        /**
         * Starts on the speaker; onSensorChanged switches it, and onCompletion uses it to choose
         * the route for the next segment.
         */
        protected int mode = STYLE_SPEAKERPHONE;

        // Regist sensor refer to indicate the sensor is registed or not.
        protected boolean isRegistSensor = false;
        /**
         * The first sensor event after each registration is skipped, so only a later change
         * switches the route.
         */
        protected boolean isFirstRegist = true;
        /**
         * Incremented by each new play and by stop. A delayed earpiece start compares it to its
         * own captured value and drops itself if another play or a stop came in between.
         */
        private volatile int playGeneration;

        protected SensorManager sensorMgr;
        protected AudioManager audioMgr;
        protected Sensor sensor;

        public Player() {
            reset();

            sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        public void reset() {
            currPlay = 0;
            currMillis = 0;
        }

        /**
         * A paused player resumes in place. After the last segment has played, a new start rewinds
         * to segment 0.
         */
        public void start() {
            if (state == PAUSE) {
                player.start();
                state = PLAYING;
            } else {
                if (isComplete()) {
                    //重放，从头开始
                    reset();
                }
                playVoice();
            }
        }

        /**
         * The MediaPlayer is created lazily, and this entry always starts on the speaker route.
         */
        public void playVoice() {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            playVoice(true);
        }

        /**
         * Used for route switches: it pauses through the controller and then calls the
         * controller's startPlayer, which resumes the paused segment from its position. On the
         * earpiece route that happens after a 2000 ms delay.
         */
        private void playVoice(boolean isSpeaker, boolean pauseCurrent) {
            if (pauseCurrent)
                pausePlayer();
            // A muted music stream is raised to its maximum so the playback can be heard.
            if (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_PLAY_SOUND);

            Method.Action1<Long> playFunc = new Method.Action1<Long>() {
                @Override
                public void invoke(Long delayMillis) {
                    try {
                        startPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            bindAction(isSpeaker, playFunc);
        }

        private void playVoice(boolean isSpeaker) {
            if (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_PLAY_SOUND);
            final int generation = ++playGeneration;
            Method.Action1<Long> playFunc = new Method.Action1<Long>() {
                @Override
                public void invoke(Long delayMillis) {
                    try {
                        // Only the earpiece route passes a delay; it runs on its own thread, so
                        // sleeping here does not block the caller.
                        if (delayMillis > 0) {
                            Thread.sleep(delayMillis);
                            if (generation != playGeneration)
                                return;
                        }
                        String url = generateVoicePath(currPlay);
                        LogPrint.debug("playing.." + url);
                        if (StringUtil.isNullOrWhiteSpace(url) || !new File(url).exists())//判断文件被清除，不存在
                            throw new Exception("fileLocalPath is null or unuse");
                        player.reset();
                        player.setDataSource(url);
                        player.prepare();
                        player.start();
                        // The listener is set on every play so that each segment's end advances to
                        // the next one.
                        player.setOnCompletionListener(Player.this);

                        state = PLAYING;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            bindAction(isSpeaker, playFunc);
        }

        public void pause() {
            if (player.isPlaying()) {
                player.pause();
                state = PAUSE;
            }
        }

        public void stop() {
            // Invalidates any delayed start still pending before the state is reset.
            playGeneration++;
            reset();
            state = STOPED;
            if (player != null) {
                player.stop();
            }
        }

        public void release() {
            if (player != null) {
                if (state != STOPED)
                    stop();
                player.release();
                player = null;
            }
        }

        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        /**
         * Unregisters any earlier registration first, so the listener is never registered twice.
         * isRegistSensor takes the result that registerListener reports.
         */
        public void regist() {

            if (isRegistSensor) {
                sensorMgr.unregisterListener(Player.this);
                isRegistSensor = false;
            }
            isFirstRegist = true;
            isRegistSensor = sensorMgr.registerListener(Player.this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        public void unregist() {
            if (isRegistSensor) {
                sensorMgr.unregisterListener(Player.this);
                isRegistSensor = false;
            }
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }

        /**
         * Speaker: normal audio mode, and the action runs at once on the caller's thread with
         * delay 0. Earpiece: in-call mode, and the action runs on a new thread with delay 2000.
         */
        public void bindAction(boolean isSpeaker, final Method.Action1<Long> action) {
            if (isSpeaker) {
                audioMgr.setMode(AudioManager.MODE_NORMAL);
                action.invoke(0L);
            } else {
                audioMgr.setMode(AudioManager.MODE_IN_CALL);
                new Thread() {
                    @Override
                    public void run() {
                        action.invoke(2000L);
                    }
                }.start();
            }
        }

        /**
         * PAUSE is set first so a concurrent start would resume rather than reload. currMillis
         * adds the finished segment's duration, which keeps the reported progress cumulative
         * across segments.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            state = PAUSE;
            if (!player.isPlaying()) {
                currPlay++;
                currMillis += player.getDuration();
                if (!isComplete()) {
                    // The next segment plays on the speaker unless the sensor has put playback in
                    // earpiece mode.
                    playVoice(mode != STYLE_EAR);
                } else if (playerCompleteListener != null) {
                    playedPlayer();
                    state = STOPED;
                    playerCompleteListener.invoke();
                }
            }
        }

        /**
         * A distance below the sensor's maximum range counts as near, which switches to the
         * earpiece. Anything else switches back to the speaker. Each switch happens only on a
         * change of mode and is announced with a local broadcast.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_PROXIMITY)//如果 that is not 距离 sensor return.
                return;
            if (isFirstRegist) {
                isFirstRegist = false;
                return;
            }
            float distance = event.values[0];
            LogPrint.debug("max: " + sensor.getMaximumRange() + "; distance: " + distance);
            try {
                if (distance < sensor.getMaximumRange()) {
                    if (mode != STYLE_EAR) {
                        mode = STYLE_EAR;
                        playVoice(false, true);
                        Intent intent = new Intent(ACTION_VOICE_EAR);
                        CMBaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                }
                else {
                    if (mode != STYLE_SPEAKERPHONE) {
                        mode = STYLE_SPEAKERPHONE;
                        playVoice(true, true);
                        Intent intent = new Intent(ACTION_VOICE_SPEAKERPHONE);
                        CMBaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * The listener runs on the java.util.Timer background thread, not on the thread that started
     * it.
     */
    public class TimerManager {
        private Timer timer;
        private TimerTask timerTask;
        private long period = 20;
        private Method.Action1<Long> timerListener;
        private long startTime;

        public void setTimeListener(Method.Action1<Long> action) {
            timerListener = action;
            // Elapsed time is measured from this call, so setting the listener also restarts the
            // count.
            startTime = System.currentTimeMillis();
        }

        private void start() {
            if (timer == null)
                timer = new Timer();
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (timerListener != null)
                            timerListener.invoke((System.currentTimeMillis() - startTime));
                    }
                };
            }
            // The task runs at once and then every 20 ms until stop.
            timer.schedule(timerTask, 0, period);
        }

        /**
         * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
         * start creates new ones.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }
}
