/*
 * Plays audio in one of two ways: raw 16-bit stereo PCM bytes through a streaming AudioTrack at
 * 22050 Hz, or files through a supplied MediaPlayer. Each constructor sets up only one of these.
 * The byte-array play works only after the no-argument constructor, and the file methods only
 * after the MediaPlayer one. pauseflag and position carry the pause state shared by pause,
 * continuePlay, stop and getPosition.
 */
package com.almetix.iapppdf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class PlaySound {

	private AudioTrack audioTrack;

	private MediaPlayer mediaPlayer;

	private Boolean pauseflag = false;

	// 总时长（毫秒）
	private int totalTime = 0;

	// 暂停的时间点
	private int position = 0;

	private static final String TAG = "PlaySound";
	private int bufferSizeInBytes;

	public PlaySound() {

		// The buffer size is computed for 22050 Hz, the same rate the track is built at.
		bufferSizeInBytes = AudioTrack.getMinBufferSize(22050,
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				22050, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
	}

	public PlaySound(MediaPlayer mp) {
		mediaPlayer = mp;
	}

	public boolean play(byte[] buffer) {

		if (audioTrack != null) {
			audioTrack.play();
			// play() is called before every write; in stream mode the write queues the whole
			// buffer before returning.
			audioTrack.write(buffer, 0, buffer.length);
			return true;
		} else {
			return false;
		}
	}

	public boolean play(String filepath) {
		File file = new File(filepath);

		// A missing file returns false without touching the player, and setup exceptions are
		// logged and also end in false.
		if (file.exists()) {
			// Reset returns the player to idle, so setDataSource is allowed even after an earlier
			// track.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(filepath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// The duration is in milliseconds. For example, 95500 ms gives getTotalTime() 95,
				// because the integer division truncates.
				totalTime = mediaPlayer.getDuration();
				return true;

			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException==" + e.toString());
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException==" + e.toString());
			} catch (IllegalStateException e) {
				Log.e(TAG, "IllegalStateException==" + e.toString());
			} catch (IOException e) {
				Log.e(TAG, "IOException==" + e.toString());
			}
		}
		return false;

	}

	// 监听soundplayer的状态 用于启动播放音乐
	public class playlistener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			pauseflag = false;
		}
	}

	/* 暂停或恢复音频文件 */
	public Boolean pause() {

		if (mediaPlayer != null) {
			// Acts as a toggle that returns the new state, true meaning paused. The flag is set
			// even when nothing was playing, so the following call starts the player.
			if (pauseflag == true) {
				mediaPlayer.start();
				pauseflag = false;
			} else {
				boolean isPlayer = mediaPlayer.isPlaying();
				Log.d("Kevin", "mediaPlayer.isPlaying() : " + isPlayer);
				if (isPlayer) {
					Log.d("Kevin", "pauseSound1");
					position = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
				}
				pauseflag = true;
			}
		} else {
			return false;
		}

		return pauseflag;
	}

	/* 继续播放 */
	public void continuePlay() {
		if (mediaPlayer != null) {

			// Seeks to the position saved by pause or getPosition, which is 0 if neither has run.
			mediaPlayer.seekTo(position);
			Log.d("bb", "position=" + position);
			mediaPlayer.start();
			pauseflag = false;
		}
	}

	/* 停止 音频文件 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Reset returns the player to idle so later play or pause calls can reuse it.
			mediaPlayer.reset();
			pauseflag = false;
		}
	}

	/* 获取多媒体总时长（秒） */
	public int getTotalTime() {

		return totalTime / 1000;

	}

	public int getPosition() {

		// While paused or stopped this returns the last saved position. It needs the MediaPlayer
		// constructor, because with a null player the call throws.
		if (mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
		}
		return position;
	}
}
