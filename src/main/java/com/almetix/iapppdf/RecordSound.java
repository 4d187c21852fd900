/*
 * Records from the microphone in two independent ways. start, pause and stop drive a MediaRecorder
 * that writes AMR-NB audio to a file. startRecord and stopRecord run an AudioRecord on a worker
 * thread that collects 22050 Hz 16-bit stereo PCM in memory. The worker reports to the Handler
 * with what 7 on failure and 8 when finished, after which getRawData returns the bytes. isRecord
 * is shared with the worker and ends its read loop when stopRecord clears it, and mEMA holds a
 * level figure updated on each read.
 */
package com.almetix.iapppdf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecordSound {

	public static int sampleRateInHz = 22050;
	public static int channels = 2 ;
	public static int bitSample = 16 ;
	private MediaRecorder mRecorder = null;
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	private Handler handler;

	// /开启录音功能所需要的对象//////
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int bufferSizeInBytes = 0;
	private AudioRecord audioRecord;
	private boolean isRecord = false;

	private byte[] rawData = null;

	private static String audioName = "";//用来保存录音的文件名
	private static String newAudioName = "";//修正的
	
	
	public RecordSound(Handler h){
		handler = h;
	}

	public void start(String pathname) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		// Source, output format and encoder must be set in this order before prepare; setting the
		// encoder before the format throws.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		mRecorder
				.setOutputFile(pathname);
		try {
			mRecorder.prepare();
			mRecorder.start();
			Log.d("bb", "startstart");
			mEMA = 0.0;
		} catch (IllegalStateException e) {
			System.out.print(e.getMessage());
			mRecorder.release();
			mRecorder = null;
		} catch (IOException e) {
			System.out.print(e.getMessage());
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			Log.d("bb", "start stop");
			try {
				// The recorder is released and cleared even when stop throws, for example when
				// nothing was captured; the exception still propagates to the caller.
				mRecorder.stop();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}

	}

	/**
	 * Pauses the recording into the same file; start() resumes it. Before Android 7.0, which has no
	 * pause, the recording is stopped and cannot be resumed.
	 */
	public void pause() {
		if (mRecorder != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				mRecorder.pause();
			else
				mRecorder.stop();
		}

	}

	public void start() {
		// Does nothing unless start(path) has already created the recorder.
		if (mRecorder != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				mRecorder.resume();
			else
				mRecorder.start();
		}

	}

	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, scaled here: a peak of 13500
			// returns 5.0.
			return (mRecorder.getMaxAmplitude() / 2700.0);
		} else {
			return 0;
		}

	}

	public double getAmplitudeEMA() {
		return mEMA;
	}

	public void startRecord(String name) {
		mEMA = 0.0;
		audioName = name;
		creatAudioRecord();

		if ( audioRecord != null) {
			new Thread(new AudioRecordThread()).start();
		}
	}

	public void stopRecord() {
		if (audioRecord != null) {
			// Clearing the flag first lets the worker's loop end after its current read; then the
			// worker reports 8.
			isRecord = false;// 停止文件写入
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	public byte[] getRawData(){
		return rawData;
	}

	// 录音线程；7 表示录音失败，8 表示录音完成
	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			try {
				audioRecord.startRecording();


				// If recording could not begin, for example because the microphone is busy, the
				// state stays stopped and 7 is sent.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					Log.d("bb","this is not recording");
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				} else {
					isRecord = true;
					// Blocks on this thread until stopRecord clears isRecord.
					writeDateTOFile();

					Log.d("bb","record over");
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				System.out.println("====Exception:" + e.getMessage());
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}

		}
	};

	// 创建录音对象
	private void creatAudioRecord() {
		// 获得缓冲区字节大小
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		// 创建AudioRecord对象
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
	}

	// 将录音数据写入内存缓冲
	private void writeDateTOFile() {
		// new一个byte数组用来存一些字节数据，大小为缓冲区大小
		byte[] audiodata = new byte[bufferSizeInBytes];
		// Cleared first, so getRawData returns null while a recording is in progress.
		rawData = null;

		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
			while (isRecord == true) {
				int readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);

				/* 取平方和 */
				int sum = 0;
				// Squares every signed byte across the whole buffer, not only the readsize bytes
				// just filled.
				for(int i=0; i<audiodata.length; i++){
					sum += ((audiodata[i]) * (audiodata[i]));
				}

				/* 平均采样值 */
				mEMA = Math.abs((int) ((float) sum / readsize / 344.0f)) >> 1;

				// Only successful reads are appended; the level above is computed even for a
				// failed read.
				if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
					bout.write(audiodata, 0, readsize);
				}
			}
			bout.close();
			// toByteArray never returns null, so after a normal end rawData holds the capture;
			// after an IOException it stays null.
			rawData = bout.toByteArray();
			Log.d("bb", "record end ");

			if (rawData != null) {
				Log.d("bb", "rawData : " + rawData);
			}
		} catch (IOException e) {
			Log.e("bb", e.toString());
		}
	}
}
