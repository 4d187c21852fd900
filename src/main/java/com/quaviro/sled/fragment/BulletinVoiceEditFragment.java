/*
 * Records a voice bulletin with an optional short description and posts it as an announcement.
 * Listeners turn the record, play and delete toggles into calls on the shared VoiceController.
 * After a change, refreshUi recomputes which buttons are enabled and what they say, based on the
 * two toggle states and the recorded count. The controller's time callback stops recording at five
 * minutes and shakes a warning once after four and a half. On send, the recording is built into a
 * file and uploaded to file storage, and the returned file id is wrapped in JSON content posted to
 * the announcement endpoint. A wake lock is acquired in onResume and released in onPause.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.animate.AnimHelper;
import com.quaviro.sled.animate.ShakeAnimator;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.leaderbulletin.VoiceController;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.CommonDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinVoiceEditFragment extends BulletinEditFragment {
    protected EditText describeText;
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;
    private static final String TAG = "BulletinVoiceEditActivity.Lock";
    private VoiceController controller;
    private TextView timeView;
    private TextView timeOut;
    private CheckedImageView2 playView;
    private CheckedImageView2 recordView;
    private CheckedImageView2 deleteView;
    private TextView playText;
    private TextView recordText;
    private TextView deleteText;
    /**
     * Row 0 holds the play button's labels and row 1 the record button's; column 0 is the idle
     * label and column 1 the active one, so text[1][1] is shown while recording and text[0][0]
     * while idle.
     */
    private String[][] text = {{UITools.getLocaleTextResource(R.string.audition), UITools.getLocaleTextResource(R.string.pause)}, {UITools.getLocaleTextResource(R.string.click_continue_record), UITools.getLocaleTextResource(R.string.click_pause)}};
    /**
     * Set once a recording passes five minutes; while true, checking record is reverted and only
     * shakes the warning, until the delete action clears it.
     */
    private boolean isTimeout = false;
    /**
     * Makes the 4.5-minute warning shake play only once per recording; the delete action resets
     * it.
     */
    private boolean isAnim = false;
    /**
     * Set by the player-complete callback just before it unchecks the play toggle, so the
     * resulting change event skips pausePlayer and only clears this flag.
     */
    private boolean isPlayed = false;

    @Override
    protected int getResId() {
        return R.layout.leader_bulletin_voice_edit_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        describeText = (EditText) findViewById(R.id.edit_dec);
        timeView = (TextView) findViewById(R.id.time_view);
        timeOut = (TextView) findViewById(R.id.time_out);
        playView = (CheckedImageView2) findViewById(R.id.play_view);
        playText = (TextView) findViewById(R.id.play_text);
        recordView = (CheckedImageView2) findViewById(R.id.record_view);
        recordText = (TextView) findViewById(R.id.record_text);
        deleteView = (CheckedImageView2) findViewById(R.id.del_view);
        deleteText = (TextView) findViewById(R.id.del_text);

        // clean discards any earlier recording held by the shared instance, so the screen starts
        // empty; play and delete stay disabled until refreshUi sees a count above zero.
        controller = VoiceController.getInstance(getActivity());
        controller.clean();
        playView.setEnabled(false);
        deleteView.setEnabled(false);
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(describeText.hasFocus()){
                    describeText.clearFocus();
                    InputMethodManager.hideSoftInputFromWindow();
                }
            }
        });

        // Touching the description unchecks an active recording, which stops the recorder through
        // the record listener; returning false lets the EditText still handle the touch.
        describeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recordView.isChecked()) {
                    recordView.setChecked(false);
                }
                return false;
            }
        });

        findViewById(R.id.text_llyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                describeText.requestFocus();
                if (recordView.isChecked()) {
                    recordView.setChecked(false);
                }
            }
        });

        playView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
                if (!isPlayed) {
                    if (isChecked) {
                        controller.startPlayer();
                    } else {
                        controller.pausePlayer();
                    }
                } else {
                    isPlayed = false;
                }
                // Runs in both branches so the play label and the delete state follow the new
                // check state.
                refreshUi();
            }
        });

        recordView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
                // While timed out, a check is reverted at once; the nested setChecked(false) fires
                // this listener again with isChecked false, which does nothing because isTimeout
                // is still true.
                if (isTimeout) {
                    if (isChecked) {
                        showTimeOut();
                        recordView.setChecked(false);
                    }
                } else {
                    // Unchecking play fires the play listener, which pauses playback and calls
                    // refreshUi itself; refreshUi runs before the recorder call below, so it reads
                    // the count as it was before this start or stop.
                    if (playView.isChecked()) {
                        playView.setChecked(false);
                    } else {
                        refreshUi();
                    }
                    if (isChecked) {
                        controller.startRecorder();
                        // Clearing the flag here keeps one left by an earlier playback completion
                        // from making the next play toggle be ignored.
                        isPlayed = false;
                    } else {
                        controller.stopRecorder();
                    }
                }
            }
        });
        // Any check change on delete, in either direction, opens the confirmation; the action also
        // resets the timeout and warning flags, so a new recording can run a full five minutes
        // again.
        deleteView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
                new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.delete), getString2(R.string.record_will_delete_voice), new Method.Action1<String>() {
                    @Override
                    public void invoke(String aVoid) {
                        isTimeout = false;
                        controller.clean();
                        isAnim = false;
                        refreshUi();
                    }
                });
            }
        });
        controller.setOnPlayerCompleteListener(new Method.Action() {
            @Override
            public void invoke() {
                isPlayed = true;
                playView.setChecked(false);
            }
        });
        controller.setOnTimeChangedListener(new Method.Action1<Long>() {
            @Override
            public void invoke(final Long time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Thresholds are in milliseconds: above 300000 the recording is stopped
                        // and marked timed out; above 270000 the warning shakes once. For example,
                        // 280000 only warns and 301000 stops.
                        if (time > 1000 * 60 * 5) {
                            recordView.setChecked(false);
                            isTimeout = true;
                        } else if (time > 1000 * 60 * 4.5 && !isAnim) {
                            showTimeOut();
                            isAnim = true;
                        }
                        // The shown time is capped at five minutes, so an update that overshoots,
                        // such as 300400, displays the same as 300000.
                        if (time > 1000 * 60 * 5) {
                            long maxTime = 1000 * 60 * 5;
                            timeView.setText(VoiceController.parseTimeString(maxTime));
                        } else {
                            timeView.setText(VoiceController.parseTimeString(time));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The audio permission is requested again each time the fragment becomes visible.
        new PermissionDetector(this)
                .requestEach(
                        Manifest.permission.RECORD_AUDIO
                );
    }
    protected int getColor(int resId) {
        return getActivity().getResources().getColor(resId);
    }
    /**
     * Turns the warning red and shakes it for 1000 ms; nothing in this class sets the colour back.
     */
    protected void showTimeOut() {
        timeOut.setTextColor(getColor(R.color.red));
        AnimHelper.with(new ShakeAnimator()).duration(1000L).playOn(timeOut);
    }


    /**
     * There are three states. While recording, OK, play and delete are disabled. While playing,
     * only delete is disabled and the play label switches, with OK and the record label left as
     * they were. When idle, OK is enabled, both idle labels are shown, and play and delete are
     * enabled only if the controller holds a recording.
     */
    private void refreshUi() {
        if (recordView.isChecked()) {
            okView.setEnabled(false);
            recordText.setText(text[1][1]);

            playView.setEnabled(false);
            playText.setTextColor(getColor(R.color.gray_white));

            deleteView.setEnabled(false);
            deleteText.setTextColor(getColor(R.color.gray_white));
        } else {
            if (playView.isChecked()) {
                playText.setText(text[0][1]);

                deleteView.setEnabled(false);
                deleteText.setTextColor(getColor(R.color.gray_white));
            } else {
                okView.setEnabled(true);
                recordText.setText(text[1][0]);
                playText.setText(text[0][0]);
                if (controller.getCount() > 0) {
                    playView.setEnabled(true);
                    playText.setTextColor(getColor(R.color.black));

                    deleteView.setEnabled(true);
                    deleteText.setTextColor(getColor(R.color.black));
                } else {
                    playView.setEnabled(false);
                    playText.setTextColor(getColor(R.color.gray_white));

                    deleteView.setEnabled(false);
                    deleteText.setTextColor(getColor(R.color.gray_white));
                }
            }
        }
    }

    @Override
    protected String validate() {
        // The 20-character limit on the description is checked before the recording count, so only
        // one of the two messages is returned.
        if (describeText.getText().length() > 20)
            return getString2(R.string.msg_summary_max_words);
        if (controller.getCount() <= 0) {
            return getString2(R.string.please_add_voice_msg);
        } else {
            // Once both checks pass, playback is stopped through the toggle's listener, and play
            // and delete are greyed out for the send; they stay that way until refreshUi next
            // runs, even if super.validate returns a message.
            if (playView.isChecked()) {
                playView.toggle();
            }
            playView.setEnabled(false);
            playText.setTextColor(getColor(R.color.gray_text));
            deleteView.setEnabled(false);
            deleteText.setTextColor(getColor(R.color.gray_text));
        }

        return super.validate();
    }

    @Override
    protected boolean isEmpty() {
        // Counts as empty only when there is neither a recording nor any description text.
        return controller.getCount() <= 0 && describeText.getText().length() <= 0;
    }

    @Override
    protected boolean sendMessageInThread() {
        long start = System.currentTimeMillis();

        // The time taken to build the voice file is logged; a blank path or a missing file ends
        // the send with false before anything is uploaded.
        String path = controller.madeVoice();

        LogPrint.error(System.currentTimeMillis() - start);

        if (StringUtil.isNullOrWhiteSpace(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

        String diskId;
        try {
            // The file is uploaded under its own name; a blank returned id counts as a failed
            // upload.
            diskId = FileStorageClient.getInstance().putFile(file.getName(), file, null, null, null).getFileId();
            if (StringUtil.isNullOrWhiteSpace(diskId)) {
                return false;
            }
            // The title passed is the account name plus ":" plus the description, so it always
            // contains ":" and is never blank; with the name Ann and no description it is "Ann:".
            String content = generateMsgDiskContent(FileUtil.getFileExtentions(path), diskId
                    , file.getName(), file.length(), accountModel.getName() + ":" + describeText.getText().toString());

            // The controller is cleared only after the bulletin post succeeds, so a failed post
            // keeps the local recording.
            contactParams.put("msgType", 6);
            // msgType 6 and the JSON content are added to the inherited contactParams before the
            // POST.
            contactParams.put("content", content);
            DataResult<String> dataResult = new DataResult<String>();
            dataResult.setM(getString2(R.string.handle_fail));
            JSONObject jsonObject = HttpRequestClient.doRequest("odata/sendAnnouncementWithType?$format=json"
                    , HttpRequest.HttpType.POST, contactParams, null);
            // The response field named after the endpoint is parsed into dataResult; a failure
            // becomes a CustomException carrying the server message, and the catch below turns it,
            // like any other exception here, into false.
            dataResult.init(jsonObject.getString("sendAnnouncementWithType"));
            if (dataResult.isS()) {
                controller.clean();
                return true;
            } else
                throw new CustomException(dataResult.getM());


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pManager = ((PowerManager)
                getActivity().getSystemService(Context.POWER_SERVICE));
        // A new wake lock is created and acquired on every resume and released in onPause; the
        // null check there covers a pause that has no matching resume.
        mWakeLock = this.pManager.newWakeLock(0x2000000a, TAG);
        mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unchecking both toggles runs their listeners, so playback is paused and the recorder
        // stopped before the fragment leaves the foreground.
        if (playView.isChecked()) {
            playView.setChecked(false);
        }
        if (recordView.isChecked()) {
            recordView.setChecked(false);
        }
        controller.isPause = false;
        if (null != mWakeLock) {
            mWakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before initViews has assigned the controller.
        if (null != controller)
            controller.destroy();
        super.onDestroy();
    }

    /**
     * Builds the JSON message body from five keys, using the made_a_speech text as the title when
     * text is blank; returns null if the JSON cannot be built.
     */
    public static String generateMsgDiskContent(String extension, String url, String fileName, long size, String text) {
        try {
            String titile = StringUtil.isNullOrWhiteSpace(text) ? UITools.getLocaleTextResource(com.quaviro.sled.contact.R.string.made_a_speech) : text;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("extension", extension);
            jsonObject.put("download_url", url);
            jsonObject.put("file_name", fileName);
            jsonObject.put("size", size);
            jsonObject.put("msgTitle", titile);
            LogPrint.debug(jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
