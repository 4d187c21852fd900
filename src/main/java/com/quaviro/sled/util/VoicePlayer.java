/*
 * Plays one audio source at a time through a single shared MediaPlayer and publishes playback
 * progress once per second. play() clears prior state, prepares the source synchronously,
 * optionally seeks, starts, and then feeds an interval timer into progressSubject on the main
 * thread. reset() runs on each new play, on stop and on natural completion. It cancels the timer,
 * completes the current subject and swaps in a fresh one, so listeners must fetch
 * getProgressSubject() again after each play.
 */
package com.quaviro.sled.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class VoicePlayer implements MediaPlayer.OnCompletionListener {

    protected static VoicePlayer instance;
    protected MediaPlayer voicePlayer = new MediaPlayer();
    protected String loadedPath;
    protected MediaPlayer.OnCompletionListener onCompletionListener;
    protected Disposable subscription;
    protected BehaviorSubject<ProgressInfo> progressSubject;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private VoicePlayer() {
        voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Completion events arrive at onCompletion in this class, which forwards them to any
        // listener given through setOnCompletionListener.
        voicePlayer.setOnCompletionListener(this);
        progressSubject = BehaviorSubject.create();
    }

    /**
     * playTime is a start offset in milliseconds passed to seekTo; null plays from the beginning.
     * prepare() blocks until the source is ready. Any failure is only printed, and loadedPath then
     * stays null because reset cleared it and it is assigned only after start succeeds.
     */
    public void play(String url, Integer playTime) {
        try {
            reset();
            voicePlayer.reset();
            voicePlayer.setDataSource(url);
            voicePlayer.prepare();
            if (playTime != null) {
                voicePlayer.seekTo(playTime);
            }
            voicePlayer.start();
            loadedPath = url;

            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            // interval emits on RxJava's computation scheduler, so position and duration are read
            // off the main thread and delivered on it; both values are in milliseconds.
            Observable.interval(1, TimeUnit.SECONDS)
                    .map(new Function<Long, ProgressInfo>() {
                        @Override
                        public ProgressInfo apply(Long aLong) throws Exception {
                            ProgressInfo progressInfo = new ProgressInfo();
                            progressInfo.position = voicePlayer.getCurrentPosition();
                            progressInfo.duration = voicePlayer.getDuration();
                            return progressInfo;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            subscription = disposable;
                        }
                    })
                    .subscribe(progressSubject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void stop() {
        voicePlayer.stop();
        reset();
    }

    /**
     * Whole seconds, truncated: 2,500 ms gives 2.
     */
    public int getPlayCurrentPosition() {
        return voicePlayer.getCurrentPosition() / 1000;
    }

    public int getCurrentPosition(){
        return voicePlayer.getCurrentPosition();
    }

    public int getDuration() {
        return voicePlayer.getDuration();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
        // An all-zero ProgressInfo marks the end of playback before reset completes and replaces
        // the subject.
        progressSubject.onNext(new ProgressInfo());
        reset();
    }

    protected void reset() {
        loadedPath = null;
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // Completing the old subject ends its subscribers' stream, so they never receive progress
        // from a later play.
        progressSubject.onComplete();
        progressSubject = BehaviorSubject.create();
    }

    /**
     * True only while the url of the last successful play is loaded; stop, completion or a failed
     * play clear it.
     */
    public boolean isLoadedVoice(String url) {
        return loadedPath != null && loadedPath.equals(url);
    }

    public boolean isPlaying() {
        return voicePlayer.isPlaying();
    }

    public void pause() {
        voicePlayer.pause();
    }

    /**
     * Resumes after pause without reloading the source; progress keeps flowing because pause does
     * not dispose the timer.
     */
    public void play() {
        voicePlayer.start();
    }

    public BehaviorSubject<ProgressInfo> getProgressSubject() {
        return progressSubject;
    }


    public static class ProgressInfo {
        public int position;
        public int duration;
    }
}
