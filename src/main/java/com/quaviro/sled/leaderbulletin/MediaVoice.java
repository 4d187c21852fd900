/*
 * Records speech as numbered AMR segments in a temp directory, plays them back in order and merges
 * them into one file. One shared instance holds the recorder, the player and the counters:
 * voiceCount both counts the segments and names the next file, and currIndex marks the segment
 * playing. Playback moves through onCompletion until every segment has played. A proximity sensor,
 * registered again for each segment, switches between speaker and earpiece by restarting the
 * current segment, and playGeneration lets a stop or a newer play cancel restarts still pending on
 * other threads.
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频处理类
 */
public class MediaVoice implements  SensorEventListener, MediaPlayer.OnCompletionListener{

    /**
     * Segments are stored here as voice_0.amr, voice_1.amr and so on, in recording order; playback
     * and merging rebuild each path from its index.
     */
    public static String TEMP_VOICE_SAVE_PATH = AppGlobal.sdcardDir+"TEMPVOICE";
    private MediaRecorder mRecorder;
    private MediaPlayer mVoicePlayer;
    private static MediaVoice instance;
    private Context mContext;
    /**
     * Number of recorded segments, and also the index the next recording gets; startRecorder
     * raises it only after a segment has started.
     */
    public int voiceCount;
    
    private Sensor sensor;

    /**
     * 监听红外线感应 注册管理器
     */
    private SensorManager sensorMgr;

    /**
     * 音频处理管理器
     */
    private AudioManager audioMgr;

    /**
     * 是否注册了sensor
     */
    private boolean isRegistSensor = false;

    /**
     * 是否是第一次注册sensor
     */
    private boolean isFirstRegist = true;


    /**
     * 是否暂停
     */
    private boolean isPause = false;
    /**
     * Raised by every play and by stopPlayer; a pending earpiece restart or a posted failure acts
     * only if its captured value still matches. It is read on the restart thread and on the main
     * thread.
     */
    private volatile int playGeneration;

    /**
     * 当前播放下标
     */
    private int currIndex;

    /**
     * 播放完成回调
     */
    private Method.Action playerCompleteListener;

    private Timer mTimer;

    private TimerTask timerTask;

    /**
     * Elapsed milliseconds; it keeps its value across stopTimer, so recording time adds up over
     * segments and continues after a pause, and only getMediaCount, deleteVoice and a fresh
     * startPlayer clear it.
     */
    private long currMillis = 0;

    private long period = 10;
    static
    {
        // mkdir creates only the last level of the path, so the parent directory has to exist
        // already.
        File dir = new File(TEMP_VOICE_SAVE_PATH);
        if(!dir.exists()){
            dir.mkdir();
        }
    }
    private MediaVoice(Context context) {
        mContext = context;
        sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        audioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
    /**
     * The context from the first call is kept for the life of the instance; later calls ignore
     * their argument.
     */
    public static MediaVoice getInstance(Context context)
    {
        if(instance==null)
            instance = new MediaVoice(context);
        return instance;
    }
    /**
     * Counts every entry in the temp directory, so segments left from earlier are picked up: with
     * voice_0.amr and voice_1.amr present it returns 2, and the next recording writes voice_2.amr.
     */
    public int getMediaCount(){
        voiceCount = new File(TEMP_VOICE_SAVE_PATH).list().length;
        currMillis=0;
        LogPrint.debug(voiceCount);
        return voiceCount;
    }
    /**
     * Returns false, with no segment counted, when the recorder cannot prepare or start, for
     * example while the microphone is busy.
     */
    public boolean startRecorder()
    {
        try
        {
            // The path uses the count before it is raised, so the first segment is voice_0.amr,
            // and a failed start leaves the count and the next file name unchanged.
            startRecorder(generateVoicePath(voiceCount));
            LogPrint.debug("startRecorder..."+ voiceCount);
            voiceCount++;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    private void startRecorder(String path) throws Exception
    {
        if(mRecorder == null)
        {
            mRecorder = new MediaRecorder();
        }
        // One recorder is reused across segments; reset returns it to its initial state so it can
        // be configured again after a stop.
        mRecorder.reset();
        // MediaRecorder requires this order: source, then output format, then encoder and file,
        // then prepare and start; any other order makes it throw.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        mRecorder.prepare();
        mRecorder.start();
        startTimer();
    }

    private String generateVoicePath(int voiceCount){
        return MediaVoice.TEMP_VOICE_SAVE_PATH+"/voice_"+voiceCount+".amr";
    }

    public void stopRecorder()
    {
        if(mRecorder != null)
            mRecorder.stop();
        // stop keeps the recorder object for the next segment, and the timer keeps currMillis, so
        // the next segment's time continues from here.
        stopTimer();
    }
    public void releaseRecorder(){
        if(mRecorder != null){
            // A released recorder cannot be used again, so it is dropped and the next
            // startRecorder builds a new one.
            mRecorder.release();
            mRecorder = null;
        }
        stopTimer();
    }
    /**
     * 删除本地缓存文件
     */
    public void deleteVoice()
    {
        // 删除缓冲目录下的所有文件
        File dir = new File(TEMP_VOICE_SAVE_PATH);
        // Removes every file in the directory, then clears the count and time and reports 0 to the
        // timer listener.
        for(File f : dir.listFiles()){
            f.delete();
        }
        voiceCount=0;
        currMillis=0;
        if(timerListener!=null)
            timerListener.invoke(0L);
    }
    /**
     * 播放完毕事件
     */
    public void setOnPlayerCompleteListener(Method.Action listener){
        playerCompleteListener = listener;
    }
    /**
     * 开启播放
     */
    public void startPlayer(){
        // Resuming keeps currIndex and currMillis; a fresh start plays from segment 0.
        if(isPause){
            mVoicePlayer.start();
            isPause = false;
        }
        else{
            currIndex = 0;
            currMillis=0;
            playVoice();
        }
        // pausePlayer and stopPlayer cancel the timer, which this new start requires.
        startTimer();
    }
    public void playVoice(){
        LogPrint.debug("playing..."+ currIndex);
        if(mVoicePlayer == null) {
            mVoicePlayer = new MediaPlayer();
            mVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Registering again for each segment, with isFirstRegist set first, means onSensorChanged
        // skips the first event after every segment starts.
        if (isRegistSensor) {
            sensorMgr.unregisterListener(MediaVoice.this);
            isRegistSensor = false;
        }
        isFirstRegist = true;

        isRegistSensor = sensorMgr.registerListener(MediaVoice.this, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        try {
            playVoice(true);
        }catch(Exception e){
            Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    private void playVoice(boolean isSpeakerphoneOn) throws Exception {
        this.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to its maximum before each start, so a segment is not
        // played at zero volume.
        if (this.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            this.audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
        }

        // Example: a play takes generation 5; the sensor moves output to the earpiece and takes 6,
        // whose thread waits 2000 ms; a stop raises it to 7, so the waking thread sees 6 ≠ 7 and
        // returns without playing.
        final int generation = ++playGeneration;
        Method.Action1<Long> action = new Method.Action1<Long>() {
            @Override
            public void invoke(Long delayMs) {
                // Locks the instance, as stopPlayer and onCompletion do, so this reset and prepare
                // never overlap with either of them.
                synchronized (MediaVoice.this) {
                    try{
                        mVoicePlayer.reset();

                        // In earpiece mode the delay runs on a separate thread and lets the audio
                        // mode switch take effect first; the wait lets go of the lock, so a stop,
                        // a completion or a new play on the main thread is not held up by it.
                        if(delayMs > 0) {
                            MediaVoice.this.wait(delayMs);
                            if (generation != playGeneration)
                                return;
                        }
                        // A speaker or earpiece switch leaves currIndex unchanged, so the switch
                        // replays the current segment from its start.
                        String fileLocalPath = generateVoicePath(currIndex);
                        if(com.quaviro.sled.util.StringUtil.isNullOrWhiteSpace(fileLocalPath)){
                            throw new Exception("fileLocalPath is null or unuse");
                        }
                        mVoicePlayer.setDataSource(fileLocalPath);
                        mVoicePlayer.prepare();
                        mVoicePlayer.start();
                        mVoicePlayer.setOnCompletionListener(MediaVoice.this);
                    }catch (Exception e){
                        e.printStackTrace();
                        // A segment that cannot be read ends as a played one, on the main thread
                        // after startPlayer has started the timer: the next plays, or the listener
                        // hears the end and the timer and sensor stop.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == playGeneration)
                                    onCompletion(mVoicePlayer);
                            }
                        });
                    }
                }
            }
        };
        if (isSpeakerphoneOn) {
            this.audioMgr.setMode(AudioManager.MODE_NORMAL);
            action.invoke(0L);
        }
        else {
            this.audioMgr.setMode(AudioManager.MODE_IN_CALL);
            // The earpiece restart runs off the sensor callback thread because it waits 2000 ms.
            new Thread(){
                public void run() {
                    action.invoke(2000L);
                }
            }.start();

        }
    }
    /**
     * 暂停播放
     */
    public void pausePlayer(){
        // Only a playing player is paused; otherwise isPause stays false, and a later startPlayer
        // starts again from segment 0.
        if(!isPause){
            if(mVoicePlayer.isPlaying()) {
                mVoicePlayer.pause();
                isPause = true;
                stopTimer();
            }
        }
    }
    /**
     * 停止播放
     */
    public synchronized void stopPlayer(){
        // Cancels any earpiece restart still waiting and any posted failure, since both compare
        // against the generation they captured.
        playGeneration++;
        // reset, not stop: an earpiece restart may have reset the player and be waiting, and a stop
        // then fails with an error that reports completion and plays the next segment.
        if(mVoicePlayer !=null)
            mVoicePlayer.reset();
        // Clearing isPause makes the next startPlayer play from segment 0 instead of resuming the
        // reset player.
        isPause = false;
        if(isRegistSensor) {
            sensorMgr.unregisterListener(MediaVoice.this);
            isRegistSensor = false;
        }
        stopTimer();

    }
    public float getVoiceRatio() {
        if (mRecorder != null)
        {
            synchronized (this) {
                // getMaxAmplitude returns the peak since the previous call. Integer division by
                // 600, then log10 halved: 6000 gives 10 and 0.5, and 32767 gives 54 and about
                // 0.87; a peak below 600 gives 0, whose log10 is negative infinity.
                int vuSize = mRecorder.getMaxAmplitude() / 600;
                float ratio = (float) (Math.log10(vuSize) / 2.0);
                Log.d("min", "" + ratio);
                return ratio;
            }
        }
        return 0;

    }

    /**
     * 合并当前所有音频 生成amr文件
     */
    public String madeVoice(){
        // Merging is a chain in which each pass joins the result so far with the next segment into
        // a new file: with three segments, voice_0 plus voice_1 gives file A, then A plus voice_2
        // gives file B, which is returned.
        String finalVoices = generateVoicePath(0);
        for(int i=1;i< voiceCount;i++){
            String temppath = DirectoryUtil.getMsgFileDir(6)+"/VOICE_"+ DateUtil.generateFileName()+".amr";
            MediaJNI.concatAudio(finalVoices, generateVoicePath(i), temppath);
            finalVoices = temppath;
        }
        LogPrint.debug("MediaVoice created..", finalVoices);
        // Segments are deleted only after a merge whose final file exists. A single segment is
        // returned as voice_0.amr and stays in the temp directory; no segments, or a missing
        // merged file, give null.
        if(voiceCount>1&&new File(finalVoices).exists()){
            deleteVoice();
        }else if(voiceCount==1){

        }else {
            finalVoices = null;
        }
        return finalVoices;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        LogPrint.debug("played<<<"+ currIndex);
        // currIndex counts finished segments: with 3 segments, the third completion sees 3 and
        // ends playback.
        currIndex++;
        if (currIndex < voiceCount) {
            playVoice();
        }
        else {
            // Signals completion to a listener if one is set; the player and its timer stop either
            // way, so the next start can schedule the timer again.
            if(playerCompleteListener!=null) {
                playerCompleteListener.invoke();
            }
            stopPlayer();
            if (isRegistSensor) {
                sensorMgr.unregisterListener(MediaVoice.this);
                isRegistSensor = false;
            }

            // Sets the audio mode back to normal, so the in-call mode from an earpiece switch does
            // not outlast playback.
            this.audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        //注册后的第一次回调忽略

        if(isFirstRegist) {
            isFirstRegist = false;
            return;
        }

        float distance = event.values[0];

        try{
            // A reading below the sensor's maximum range counts as something close, which moves
            // playback to the earpiece; a reading at maximum range moves it to the speaker. Each
            // switch sends a local broadcast naming the new output.
            if (distance < sensor.getMaximumRange()) {

                playVoice(false);
                Intent intent = new Intent(ACTION_VOICE_EAR);
                CMBaseApplication.Instance.sendLocalBroadcast(intent);

            } else {
                playVoice(true);
                Intent intent = new Intent(ACTION_VOICE_SPEAKERPHONE);
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    public static final String ACTION_VOICE_EAR = "com.quaviro.link.ACTION_VOICE_EAR";
    public static final String ACTION_VOICE_SPEAKERPHONE = "com.quaviro.link.ACTION_VOICE_SPEAKERPHONE";
    public static final int STYLE_EAR = 0;
    public static final int STYLE_SPEAKERPHONE = 1;

    /**
     * 定时器监听
     */
    private Method.Action1<Long> timerListener;
    public void setOnTimerListener(final Method.Action1<Long> timerListener){
        this.timerListener = timerListener;
    }

    /**
     * 刷新ui task
     */
    class MTimerTask extends TimerTask
    {
        @Override
        public void run() {
            // Ticks without a listener add nothing, so time counts only while a listener is set.
            if(timerListener!=null){
                // Each tick adds the period (10 ms), so currMillis holds milliseconds.
                currMillis+= period;
                timerListener.invoke(currMillis);
            }
        }
    }
    /**
     * 开始ui刷新
     */
    public void startTimer(){
        // A cancelled Timer or TimerTask cannot be scheduled again, and a task cannot be scheduled
        // twice, so stopTimer nulls both and each start must follow a stop.
        if(mTimer==null)
            mTimer = new Timer();
        if(timerTask==null)
            timerTask = new MTimerTask();
        // Runs every 10 ms on the Timer's own thread, so the listener is called off the main
        // thread.
        mTimer.schedule(timerTask, 0, period);
    }
    /**
     * 停止刷新ui
     */
    public void stopTimer(){
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }
    }

    public static String parseTimeString(Long timeMills){
        // Minutes, seconds and hundredths of a second, each wrapped into its range: 65,430 ms
        // gives m 1, s 5 and hundredths 43, printed as "01:05:43".
        int m = (int) (timeMills / (60*1000) % 60);
        int s = (int)(timeMills/1000%60);
        int ms = (int)((timeMills/10)%100);

        StringBuilder timeString = new StringBuilder();
        timeString.append("0").append(m).append(":");
        if(s<10)
            timeString.append("0");
        timeString.append(s).append(":");
        if(ms<10)
            timeString.append("0");
        timeString.append(ms);
        return timeString.toString();
    }
}
