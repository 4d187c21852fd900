package com.quaviro.sled.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.almetix.iapppdf.RecordSound;
import com.almetix.pdfsupport.DocumentActivity;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.FileBroswerActivity;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.activity.VideoRecordStartActivity;
import com.quaviro.sled.activity.VideoSelectorActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.leaderbulletin.MediaVoice;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.ShortVideoModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.QrCodeCreator;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.ugcupload.TXUGCUploader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

/** The camera, photo, picture and video jobs and the code scan, from the logged-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    AppStart start;
    BaseActivity main;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        MediaDevice.install(start.app);
        start.launch();
        main = start.loginAs("alice", "alice123");
        // The login's base data sync runs on in the background, its last request the black list's: none is left
        // running into the next test.
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-alice") && start.backend.contact.blacklistReads.get() > 0
                && CMOkHttpClientFactory.getGlobalOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    @After
    public void tearDown() {
        start.stop();
    }

    static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return save(bitmap, Bitmap.CompressFormat.JPEG);
    }

    static File save(Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        File file = File.createTempFile("media", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(format, 90, os);
        }
        return file;
    }

    void action(String action) throws Exception {
        ActionInvokerManager.invoke(main, action, new HashMap<String, String>(), null, null);
    }

    /** Discover → Scan: the camera scans the code it is shown. */
    void scan() {
        start.tap("Discover");
        start.tap("Scan");
    }

    static File pdf(String... mediaBoxes) throws Exception {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [");
        for (int i = 0; i < mediaBoxes.length; i++) sb.append(i + 3).append(" 0 R ");
        sb.append("] /Count ").append(mediaBoxes.length).append(" >> endobj\n");
        for (int i = 0; i < mediaBoxes.length; i++)
            sb.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [").append(mediaBoxes[i]).append("] >> endobj\n");
        File file = File.createTempFile("report", ".pdf");
        java.nio.file.Files.write(file.toPath(), sb.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().getBytes());
        return file;
    }

    @Test
    public void openingAPdfShowsItsPagesAndPagesThrough() throws Exception {
        // A damaged document: no reader, the file's open button stays.
        File broken = File.createTempFile("broken", ".pdf");
        main.startActivity(FileBroswerActivity.makeIntent(main).putExtra("uri", "file://" + broken).putExtra("name", "Broken.pdf"));
        start.waitFor(() -> start.front() instanceof FileBroswerActivity);
        assertFalse(start.front().findViewById(R.id.container_layout).isShown());
        start.front().finish();

        main.startActivity(FileBroswerActivity.makeIntent(main).putExtra("uri", "file://" + pdf("0 0 200 300", "0 0 200 100")).putExtra("name", "Report.pdf"));
        start.waitFor(() -> start.front() instanceof FileBroswerActivity && start.front().findViewById(R.id.pageSlider) != null);
        Activity reader = start.front();
        android.widget.SeekBar slider = reader.findViewById(R.id.pageSlider);
        android.view.ViewGroup pages = (android.view.ViewGroup) ((android.view.ViewGroup) slider.getParent().getParent()).getChildAt(0);
        Bitmap page = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(page.getWidth() * 3 / 2, page.getHeight());

        // A tap on the page shows the page slider; sliding to its end turns to the last page.
        long now = android.os.SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        start.waitFor(slider::isShown);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("2 / 2", ((android.widget.TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
        page = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(page.getWidth() / 2, page.getHeight());
    }

    @Test
    public void scanningACodeOpensTheWebLoginTheContactCardOrTheWebView() throws Exception {
        // A picture with no code in it: nothing opens.
        MediaDevice.next = picture(200, 200);
        scan();
        start.waitFor(() -> start.screens.size() == 1);
        assertEquals("No code found in the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == main);

        MediaDevice.next = save(QrCodeCreator.createCode("link://cgi-bin/login/qrcode?key=k-42", 300), Bitmap.CompressFormat.PNG);
        scan();
        start.waitFor(() -> start.front() instanceof NormalFragmentActivity);
        Activity confirm = start.front();
        assertEquals("k-42", confirm.getIntent().getStringExtra("key"));
        android.view.View confirmView = confirm.findViewById(com.quaviro.sled.authentication.R.id.btn_confirm);
        start.waitFor(confirmView::isShown);
        confirmView.performClick();
        start.waitFor(confirm::isFinishing);

        // A contact's card code opens the contact's card.
        MediaDevice.next = save(QrCodeCreator.createCode("[StartUserCard]\nid=u-bob", 300), Bitmap.CompressFormat.PNG);
        scan();
        start.waitFor(() -> start.front() instanceof NormalFragmentActivity && start.front() != confirm);
        assertEquals("u-bob", start.front().getIntent().getStringExtra("userId"));
        start.waitFor(() -> AppStart.texts(start.front()).contains("Acme Trading Ltd/Development"));

        // Back on the main screen, a URL opens the web view.
        start.front().finish();
        MediaDevice.next = save(QrCodeCreator.createCode("https://intranet.example/news", 300), Bitmap.CompressFormat.PNG);
        scan();
        start.waitFor(() -> start.front() instanceof LinkWebviewActivity);
        assertEquals("https://intranet.example/news", start.front().getIntent().getStringExtra("url"));
    }

    @Test
    public void takingOrPickingAPhotoSetsTheChatBackground() throws Exception {
        // The group chat's card has the entry (a user card shows it only when opened with isAllowCreateGroup, which no screen does).
        start.tap("Contacts");
        start.tap("My group");
        Activity card = start.tapInto("Project team");
        Activity setting = start.tapInto("Chat background");

        // The user backs out of the camera: the photo screen closes, nothing is set.
        setting.findViewById(com.quaviro.sled.contact.R.id.photo_view).performClick();
        start.waitFor(() -> start.front() == setting);
        assertNull(UserSettingUtil.getChatBackgroudImage("2g-project"));

        MediaDevice.next = picture(2400, 1600);
        setting.findViewById(com.quaviro.sled.contact.R.id.photo_view).performClick();
        start.waitFor(() -> start.front() != setting && start.front().findViewById(R.id.photo_ok) != null);
        assertTrue(start.front().findViewById(R.id.photo_origin).isShown());
        start.front().findViewById(R.id.photo_ok).performClick();
        start.waitFor(() -> UserSettingUtil.getChatBackgroudImage("2g-project") != null && card.isFinishing());
        String photo = UserSettingUtil.getChatBackgroudImage("2g-project");
        assertTrue(photo.startsWith("store://"));

        // Picked from the phone's pictures, it takes the photo's place.
        MediaDevice.gallery.add(picture(640, 480));
        MediaDevice.gallery.add(picture(320, 240));
        start.tap("Project team");
        start.tapInto("Chat background").findViewById(com.quaviro.sled.contact.R.id.album_view).performClick();
        start.waitFor(() -> start.front().findViewById(R.id.grid_image) != null);
        android.widget.GridView grid = start.front().findViewById(R.id.grid_image);
        start.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        start.waitFor(() -> !photo.equals(UserSettingUtil.getChatBackgroudImage("2g-project")));
        assertTrue(UserSettingUtil.getChatBackgroudImage("2g-project").startsWith("store://"));
    }

    @Test
    public void croppingAPictureHandsBackASquare() throws Exception {
        // Me → Alice Chen → the photo, picked from the phone's pictures: the profile shows the cropped square.
        MediaDevice.gallery.add(picture(800, 400));
        start.tap("Me");
        Activity info = start.tapInto("Alice Chen");
        info.findViewById(com.quaviro.sled.settings.R.id.photo_layout).performClick();
        start.tap("Choose from album");
        start.waitFor(() -> start.front().findViewById(R.id.grid_image) != null);
        android.widget.GridView grid = start.front().findViewById(R.id.grid_image);
        start.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        start.waitFor(() -> start.front() instanceof PictureHandleActivity);
        // the phone is turned while the picture shows
        start.screens.get(start.screens.size() - 1).recreate();
        start.step();
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == info);
        Bitmap clip = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) info.findViewById(com.quaviro.sled.settings.R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(clip.getWidth(), clip.getHeight());
        assertEquals(400, clip.getHeight());
    }

    @Test
    public void aRecordedVideoIsSentToAChat() throws Exception {
        com.quaviro.message.ChatPeer bob = new com.quaviro.message.ChatPeer(start.backend, "bob", "bob123");
        File video = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        MediaDevice.next = video;
        action("[VideoRecordStart]");
        start.waitFor(() -> start.front() instanceof VideoRecordStartActivity && MediaDevice.next == null);
        start.step();
        start.front().findViewById(R.id.chat_layout).performClick();
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li"}) {
            start.waitFor(() -> AppStart.texts(start.front()).contains(step));
            com.quaviro.message.ChatPeer.click(start.front(), step);
        }
        org.json.JSONObject[] got = new org.json.JSONObject[1];
        start.waitFor(() -> (got[0] = bob.take(3)) != null);
        assertEquals(3, got[0].getInt("msg_type"));
        bob.close();
    }

    @Test
    public void recordingAVideoSavesItAndTheSelectorPlaysAndHandsItBack() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        MediaDevice.next = video;
        action("[VideoRecordStart]");
        start.waitFor(() -> start.front() instanceof VideoRecordStartActivity);
        Activity record = start.front();
        start.waitFor(() -> MediaDevice.next == null);
        start.step();
        record.findViewById(R.id.save_layout).performClick();
        start.waitFor(() -> record.isFinishing());
        assertEquals(1, ShortVideoModel.count());
        String saved = ShortVideoModel.getList().get(0).getLocalPath();
        assertEquals(4096, new File(saved).length());

        String[] result = new String[1];
        main.startActivityForResult(new Intent(main, VideoSelectorActivity.class).putExtra("viewIndex", 1), main.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                result[0] = resultCode == Activity.RESULT_OK ? data.getStringExtra("path") : "cancelled";
            }
        });
        start.waitFor(() -> start.front() instanceof VideoSelectorActivity);
        android.widget.GridView grid = start.front().findViewById(R.id.grid_view);
        start.waitFor(() -> grid.getChildCount() > 0);
        // The first tap plays the video in its cell, the second picks it.
        grid.getChildAt(0).findViewById(R.id.video_view).performClick();
        StandardGSYVideoPlayer player = find(grid.getChildAt(0), StandardGSYVideoPlayer.class);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PREPAREING, player.getCurrentState());
        grid.getChildAt(0).findViewById(R.id.video_view).performClick();
        start.waitFor(() -> result[0] != null);
        assertEquals(saved, result[0]);
        assertEquals(0, ShortVideoModel.count());
    }

    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void sharingOutReachesQQWeChatAndWeibo() throws Exception {
        // A link share with no address: the share is refused with a message.
        action("[Share]\nkey=ShareMore\ntype=website\ntitle=Q3 report\ncontent=report.html");
        start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(start.app.getString(com.quaviro.sled.discovery.R.string.handle_fail), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        action("[Share]\nkey=ShareMore\ntype=website\ntitle=Q3 report\ndesc=Figures\ncontent=http://intranet.example/q3");
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("QQ", chooser.getItems()[3].toString());
        chooser.clickOnItem(3);
        start.waitFor(() -> logged("QQStandIn").contains("targetUrl=http://intranet.example/q3"));
        assertTrue(logged("QQStandIn").contains("title=Q3 report"));

        action("[Share]\nkey=ShareWxFriend\ntype=text\ncontent=Meeting at 3");
        start.waitFor(() -> logged("WeChatStandIn").contains("scene=0"));
        action("[Share]\nkey=ShareSina\ntype=text\ncontent=Launch on Friday");
        start.waitFor(() -> logged("WeiboStandIn").contains("Launch on Friday"));
    }

    @Test
    public void uploadingAShortVideoGetsASignatureAndTheCloudStandInAnswers() throws Throwable {
        File video = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCUploader(video.getAbsolutePath()).uploadSync(null);
        assertEquals("No video cloud service is available", result.descMsg);

        // A video that is gone is refused before any upload.
        result = new TXUGCUploader(video.getAbsolutePath() + ".gone").uploadSync(null);
        assertEquals(999, result.retCode);
    }

    @Test
    public void theSigningReaderRefusesADocumentWithoutAnAcceptedLicence() throws Exception {
        File pdf = File.createTempFile("contract", ".pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        Integer[] result = new Integer[1];
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(pdf)).setClass(main, DocumentActivity.class)
                .putExtra("userName", "alice").putExtra("copyright", "not-a-licence").putExtra("titleName", "Contract");
        main.startActivityForResult(intent, main.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                result[0] = resultCode;
            }
        });
        start.waitFor(() -> start.front() instanceof DocumentActivity);
        Activity reader = start.front();
        assertTrue(AppStart.texts(reader).contains("Contract"));
        reader.findViewById(R.id.save_close).performClick();
        start.waitFor(() -> result[0] != null);
        assertEquals(2, (int) result[0]);
        // Only a document the engine opened is removed when the reader closes.
        assertTrue(pdf.exists());
    }

    /**
     * The recorded voice's player, paused, stopped and started again, plays from its first segment; it starts again
     * after it has played to its end; stopped while it waits to move to the earpiece, it stays stopped.
     */
    @Test
    public void recordedVoicePlaysAgainAfterAPauseAStopOrItsEnd() {
        android.media.MediaPlayer[] player = new android.media.MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> { // it fails a call in the wrong state as a phone's does
            player[0] = created;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        SensorManager sensors = (SensorManager) start.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        MediaVoice voice = MediaVoice.getInstance(start.app);
        voice.voiceCount = 2;
        voice.startPlayer();
        voice.pausePlayer();
        voice.stopPlayer();
        voice.startPlayer();
        assertTrue(player[0].isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // both segments play to their end
        voice.startPlayer();
        assertTrue(player[0].isPlaying());
        for (int i = 0; i < 2; i++) // the first reading after the sensor is registered is skipped
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        start.waitFor(() -> !player[0].isPlaying());
        voice.stopPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player[0].isPlaying()); // nor did it go on to the next segment, which listens to the sensor again
        assertFalse(shadowOf(sensors).hasListener(voice));
    }

    /** A voice segment started while the microphone is busy is reported as not started and not counted; once it is free, one is. */
    @Test
    @Config(shadows = PhoneMediaRecorder.class)
    public void aVoiceSegmentStartedWhileTheMicrophoneIsBusyIsNotCounted() {
        MediaVoice voice = MediaVoice.getInstance(start.app);
        PhoneMediaRecorder.microphoneBusy = true;
        try {
            assertFalse(voice.startRecorder());
        } finally {
            PhoneMediaRecorder.microphoneBusy = false;
        }
        assertEquals(0, voice.voiceCount);
        assertTrue(voice.startRecorder());
        assertEquals(1, voice.voiceCount);
        voice.releaseRecorder();
    }

    /** The document reader's sound recording, paused and started again, records on into its file until it is stopped. */
    @Test
    @Config(shadows = PhoneMediaRecorder.class)
    public void aPausedSoundRecordingRecordsOnWhenStartedAgain() {
        RecordSound sound = new RecordSound(null);
        sound.start(new File(start.app.getCacheDir(), "sound.amr").getPath());
        sound.pause();
        sound.start();
        sound.pause();
        sound.start();
        sound.stop();
    }

    /** A recorded voice whose segment cannot be read ends its play: its listener hears the end, its time stops and the sensor is let go. */
    @Test
    public void aRecordedVoiceThatCannotBeReadEndsItsPlay() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(MediaVoice.TEMP_VOICE_SAVE_PATH + "/voice_0.amr"), new IOException("unreadable"));
        SensorManager sensors = (SensorManager) start.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        MediaVoice voice = MediaVoice.getInstance(start.app);
        boolean[] ended = new boolean[1];
        voice.setOnPlayerCompleteListener(() -> ended[0] = true);
        long[] time = new long[1];
        voice.setOnTimerListener(millis -> time[0] = millis);
        voice.voiceCount = 1;
        voice.startPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
        assertFalse(shadowOf(sensors).hasListener(voice));
        Thread.sleep(50);
        long shown = time[0];
        Thread.sleep(100);
        assertEquals(shown, time[0]);
    }
}
