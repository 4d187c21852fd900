/*
 * Press-and-hold voice recording button that writes AMR files through MediaRecorder. DOWN starts a
 * recording into a new file and starts MicrophoneThread, which reposts itself every 100 ms on
 * handlerConuter. Each pass either ends the recording at 60 000 ms or reports a smoothed amplitude
 * angle. MOVE switches between recording and cancelled depending on whether the finger is above
 * the view. UP or CANCEL stops the recorder 500 ms later and reports the result through
 * RecordListener. The flags stoprecord, isSendingVoice, recordeTimeOver and recordeState tie these
 * paths together.
 */
package com.quaviro.message.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ChatVoicePlayer;

import java.io.File;

/**
 * 录音图标
 * 
 */
public class ChatVoiceRecorderView extends LinearLayout implements View.OnTouchListener
{

	/**
	 * Created on the first recording, then reused and reset before each new file.
	 */
	private MediaRecorder mRecorder;

	private Vibrator vibrator;

	private TextView textView;

	private final static int STOP_RECORDER = 2;

	/**
	 * While this is true, MicrophoneThread.run returns without rescheduling itself, which ends the
	 * loop.
	 */
	private boolean stoprecord;
	private Context mContext;
	private MicrophoneThread mirophone;
	/**
	 * The largest amount the shown angle can fall per 100 ms tick, so the wave drops gradually but
	 * rises at once.
	 */
	static final float DROPOFF_STEP = 0.18f;
	// 波动角度范围：mic.getMaxAmplitude() 最低值与最高值对应的角度
	final float minAngle = (float)Math.PI / 8;
	final float maxAngle = (float)Math.PI * 0.875f;
	/**
	 * angle holds the latest raw reading, and mCurrentAngle holds the smoothed value sent to
	 * realTimeListener.
	 */
	float angle = minAngle;
	float mCurrentAngle = angle;
	private Handler handlerConuter;
	private long touchTime;
	/**
	 * Set when the 60 000 ms limit ends a recording, so that the next UP or CANCEL skips its
	 * delayed finish. That same UP or CANCEL clears it.
	 */
	private boolean recordeTimeOver;
	private String voicePath;
	private RecordListener recorderListener;
    private MicRealTimeListener realTimeListener;

	public static final int STATE_IDLE = 0;

	public static final int STATE_CANCEL = 1;

	public static final int STATE_RECORDING = 2;

	/**
	 * The last MOVE decides this value. On release, only STATE_RECORDING can lead to a successful
	 * finish.
	 */
	private int recordeState = STATE_IDLE;

	/**
	 * While true, onTouch refuses every event, so no new recording can start until the delayed
	 * finish or the time-out has run.
	 */
	private boolean isSendingVoice = false;

	public ChatVoiceRecorderView(Context context)
	{
		super(context);
		// Uses the looper of the thread that builds the view, and the mirophone runnable is posted
		// to it.
		handlerConuter = new Handler()
		{
			public void handleMessage(final Message msg)
			{
				if (msg.what == STOP_RECORDER)
				{
					if (stoprecord)
						return;
					stoprecord = true;
				}
			};
		};
		init();
		mContext = context;
	}

	public ChatVoiceRecorderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handlerConuter = new Handler()
		{
			public void handleMessage(final Message msg)
			{
				if (msg.what == STOP_RECORDER)
				{
					if (stoprecord)
						return;
					stoprecord = true;
				}
			};
		};
		init();
		mContext = context;
	}

	public void recorderExit()
	{
		try
		{

			mRecorder.stop();
			mRecorder.release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init()
	{
		textView = new TextView(getContext());
		textView.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_recorder_press_and_say));
		textView.setTextColor(getContext().getResources().getColor(R.color.gray_text));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnTouchListener(this);
		this.setBackgroundResource(R.drawable.chat_btn_recorde_normal);

		// Created once here and reposted for each new recording.
		mirophone = new MicrophoneThread();
	}

	// 录音监听器
	public interface RecordListener
	{
		// 录音结束的回调
		public void recordeFinish(boolean success, String filePath, int durTime);

		// 录音过程中出错的回调
		public void recordeError(String msg);

		// 录音取消的回调
		public void recordeCancel();

		public void recordeBegin();

		public void recording();

		public boolean isAllowRecord();
	}

	public interface MicRealTimeListener
	{
		public void getMicRealTimeSize(float size);
	}

	public void setOnRecordListener(RecordListener listener)
	{
		this.recorderListener = listener;
	}

    public void setOnMicRealTimeListener(MicRealTimeListener listener)
    {
        this.realTimeListener = listener;
    }



	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		if (isSendingVoice)
			return false;
		try
        {
            // Recording is refused while ChatRtcPlugin reports an active talk. If that check
            // throws, recording goes ahead.
            if (ChatRtcPlugin.checkIsTalking())
            {
                return false;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

		// getY is relative to this view, so a negative value means the finger has slid above its
		// top edge.
		final int pY = (int) ev.getY();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (recorderListener != null)
			{
				if (!recorderListener.isAllowRecord())
					return false;
			}

            // Stops parent views from taking over the gesture, so the later MOVE and UP events
            // still reach this view.
            getParent().requestDisallowInterceptTouchEvent(true);
			ChatVoicePlayer.getInstance().stopVoice();
			recordeState = STATE_RECORDING;
			textView.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_recorder_release_to_end));
			this.setBackgroundResource(R.drawable.chat_btn_recorde_sell);// 换背景
			// The recorder only starts when a listener is set. Without one, the button still
			// changes its look and vibrates.
			if (recorderListener != null)
			{
				try
				{
					voicePath = DirectoryUtil.getUserRootDir()+"/VOICE_"+DateUtil.generateFileName()+".amr";
					restartRecorder(voicePath);
					recorderListener.recordeBegin();
					stoprecord = false;
					handlerConuter.removeCallbacks(mirophone);
					handlerConuter.post(mirophone);
					touchTime = System.currentTimeMillis();

				}
				catch (final Exception e)
				{
					e.printStackTrace();
					try
					{
						mRecorder.stop();
					}
					catch (final Exception e1)
					{
						e1.printStackTrace();
					}

				}
			}
			if (vibrator == null)
				vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);

			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			if (pY < 0)
			{
				recordeState = STATE_CANCEL;
				if (recorderListener != null)
				{
					recorderListener.recordeCancel();
				}
			}
			else
			{
				recordeState = STATE_RECORDING;
				if (recorderListener != null)
				{
					recorderListener.recording();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A recording already ended by the time-out is not finished a second time here.
			if (!recordeTimeOver)
			{
				isSendingVoice = true;
				// Stops the recorder after 10 * 50 = 500 ms. isSendingVoice blocks new touches
				// until resetState runs.
				postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						isSendingVoice = true;

						stoprecord = true;
						try
						{
							if (null != mRecorder)
								mRecorder.stop();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (recordeState == STATE_RECORDING)
						{
							if (recorderListener != null)
							{
								// A duration of 1 or less counts as failure. The toast then tells
								// a file that has data (too short) apart from a missing or empty
								// file (permission).
								int duration = ChatVoicePlayer.getAudioDuration(voicePath);
								if(duration > 1)
									recorderListener.recordeFinish(true, voicePath, duration);
								else {
									recorderListener.recordeFinish(false, null, -1);
									File voiceFile = new File(voicePath);
									if (voiceFile.exists() && voiceFile.length() > 0)
										Toast.makeText(getContext(), R.string.record_time_short_record_fail, Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(getContext(), R.string.record_fail_please_set_record_permission, Toast.LENGTH_SHORT).show();
								}
							}
						}
						else
						{
							// A release in the cancelled state reports failure and leaves the file
							// in place.
							if (recorderListener != null)
							{
								recorderListener.recordeFinish(false, null, -1);
							}
						}
						resetState();// 恢复状态
					}
				}, 10 * 50);
			}
			recordeTimeOver = false;
			break;
		default:
			break;
		}
		// Every event that is not refused is consumed, so the rest of the gesture keeps arriving
		// here.
		return true;
	}

	/**
	 * Also sets stoprecord so that any pending MicrophoneThread pass ends.
	 */
	protected void resetState()
	{
		stoprecord = true;
		recordeState = STATE_IDLE;
		textView.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_recorder_press_and_say));
		this.setBackgroundResource(R.drawable.chat_btn_recorde_normal);// 恢复背景
		isSendingVoice = false;
	}

	/**
	 * reset() returns a reused recorder to its initial state. MediaRecorder requires this order of
	 * calls: source, format, encoder and file, then prepare and start. Any failure is thrown on to
	 * the DOWN handler.
	 */
	private void restartRecorder(String path) throws Exception
	{
		if (mRecorder == null)
			mRecorder = new MediaRecorder();
		mRecorder.reset();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		mRecorder.prepare();
		mRecorder.start();

	}


    /**
     * 波动线程
     *
     */
    class MicrophoneThread implements Runnable
    {
        public MicrophoneThread()
        {
        }

        public void run()
        {
            if (stoprecord)
                return;
            // After 60 000 ms the recording is stopped here, and the result is reported with a
            // duration of 60 without measuring the file.
            if (System.currentTimeMillis() - touchTime >= (60*1000)
                    && !recordeTimeOver)
            {
                recordeTimeOver = true;
                isSendingVoice = true;

                stoprecord = true;
                try
                {
                    if (null != mRecorder)
                        mRecorder.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (recorderListener != null)
                {

                    recorderListener.recordeFinish(true, voicePath, 60);
                }
                recordeState = STATE_IDLE;
                textView.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_recorder_press_and_say));
                setBackgroundResource(R.drawable.chat_btn_recorde_normal);// 恢复背景
                isSendingVoice = false;
                return;
            }
            if (mRecorder != null)
                angle = mRecorder.getMaxAmplitude() * (maxAngle - minAngle) / (32768.0f);
            if (angle > mCurrentAngle)
                mCurrentAngle = angle;
            else
                mCurrentAngle = Math.max(angle, mCurrentAngle - DROPOFF_STEP);
            mCurrentAngle = Math.min(maxAngle, mCurrentAngle);
            if (realTimeListener != null)
                realTimeListener.getMicRealTimeSize(mCurrentAngle);
            // Runs again in 100 ms, which gives ten readings a second until stoprecord is set.
            handlerConuter.postDelayed(mirophone, 100);
        }
    }
}
