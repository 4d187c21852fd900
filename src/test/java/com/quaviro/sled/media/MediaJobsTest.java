package com.quaviro.sled.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.activity.VideoRecordStartActivity;
import com.quaviro.sled.activity.VideoSelectorActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.ContactChatBackgroundSettingFragment;
import com.quaviro.sled.fragment.SetChatBackgroundHelper;
import com.quaviro.sled.model.ShortVideoModel;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.QrCodeCreator;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.ugcupload.TXUGCUploader;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The camera, photo, picture and video jobs and the code scan (issue 19), from the logged-in main screen. */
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

    @Test
    public void scanningALoginCodeOpensTheWebLoginConfirmation() throws Exception {
        // A picture with no code in it: nothing opens.
        MediaDevice.next = picture(200, 200);
        action("[OpenBuiltIn]\nkey=ScanCode");
        start.waitFor(() -> start.screens.size() == 1);
        assertEquals("No code found in the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == main);

        MediaDevice.next = save(QrCodeCreator.createCode("link://cgi-bin/login/qrcode?key=k-42", 300), Bitmap.CompressFormat.PNG);
        action("[OpenBuiltIn]\nkey=ScanCode");
        start.waitFor(() -> start.front() instanceof NormalFragmentActivity);
        Activity confirm = start.front();
        assertEquals("k-42", confirm.getIntent().getStringExtra("key"));
        android.view.View confirmView = confirm.findViewById(com.quaviro.sled.authentication.R.id.btn_confirm);
        start.waitFor(confirmView::isShown);
        confirmView.performClick();
        start.waitFor(confirm::isFinishing);
    }

    @Test
    public void takingAPhotoSetsTheChatBackground() throws Exception {
        Intent intent = NormalFragmentActivity.makeIntent(main, ContactChatBackgroundSettingFragment.class)
                .putExtra(SetChatBackgroundHelper.TALK_WITH_ID, "u-bob").putExtra(SetChatBackgroundHelper.TALK_WITH_TYPE, 1);
        main.startActivity(intent);
        start.waitFor(() -> start.front() instanceof NormalFragmentActivity);
        Activity setting = start.front();

        // The user backs out of the camera: the photo screen closes, nothing is set.
        setting.findViewById(com.quaviro.sled.contact.R.id.photo_view).performClick();
        start.waitFor(() -> start.front() == setting);
        assertNull(UserSettingUtil.getChatBackgroudImage("1u-bob"));

        MediaDevice.next = picture(2400, 1600);
        setting.findViewById(com.quaviro.sled.contact.R.id.photo_view).performClick();
        start.waitFor(() -> start.front() != setting && start.front().findViewById(R.id.photo_ok) != null);
        assertTrue(start.front().findViewById(R.id.photo_origin).isShown());
        start.front().findViewById(R.id.photo_ok).performClick();
        start.waitFor(() -> UserSettingUtil.getChatBackgroudImage("1u-bob") != null);
        assertTrue(UserSettingUtil.getChatBackgroudImage("1u-bob").startsWith("store://"));
    }

    @Test
    public void croppingAPictureHandsBackASquare() throws Exception {
        Bitmap[] clip = new Bitmap[1];
        PictureHandleActivity.startPictureHandleActivity(main, picture(800, 400).getAbsolutePath(), (activity, bitmap) -> {
            clip[0] = bitmap;
            activity.finish();
        });
        start.waitFor(() -> start.front() instanceof PictureHandleActivity);
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> clip[0] != null);
        assertEquals(clip[0].getWidth(), clip[0].getHeight());
        assertEquals(400, clip[0].getHeight());
    }

    @Test
    public void recordingAVideoSavesItAndTheSelectorHandsItBack() throws Exception {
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
        grid.getChildAt(0).findViewById(R.id.video_view).performClick();
        grid.getChildAt(0).findViewById(R.id.video_view).performClick();
        start.waitFor(() -> result[0] != null);
        assertEquals(saved, result[0]);
        assertEquals(0, ShortVideoModel.count());
    }

    static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void sharingALinkOutReachesQQAndWeChat() throws Exception {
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
}
