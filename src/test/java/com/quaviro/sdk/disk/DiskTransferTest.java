package com.quaviro.sdk.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.activeandroid.ActiveAndroid;
import com.google.gson.JsonParser;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.CMActiveAndroidListener;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.model.UploadFileBlockModel_Adapter;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.server.Backend;

/**
 * Uploads (multi-part to signed addresses, or blocks signed for the S3-style store), reuse of
 * content the disk has, resumed downloads and the folder calls, through the disk client and
 * PutFileImplV1/V2 against the backend stand-in, signed in as a user of its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DiskTransferTest {
    Backend backend;

    /** The AppDatabase reduced to the upload blocks. */
    static class BlockDatabase extends BaseDatabaseDefinition {
        BlockDatabase(DatabaseHolder holder) {
            holder.putDatabaseForTable(UploadFileBlockModel.class, this);
            models.add(UploadFileBlockModel.class);
            modelAdapters.put(UploadFileBlockModel.class, new UploadFileBlockModel_Adapter(holder));
        }

        @Override public int getDatabaseVersion() { return 3; }
        @Override public String getDatabaseName() { return "AppDatabase"; }
        @Override public boolean isForeignKeysSupported() { return false; }
        @Override public boolean areConsistencyChecksEnabled() { return false; }
        @Override public boolean backupEnabled() { return false; }
        @Override public boolean isInMemory() { return false; }
    }

    /** A client signed in as the user against the stand-in, the disk's blocks uploaded directly to the store or not. */
    BaseDiskSdkClient client(String user, String password, boolean directConnection) throws Exception {
        Path data = Files.createTempFile("backend", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/stubs/server/backend.json")))
                .replace("\"directConnection\": false", "\"directConnection\": " + directConnection).getBytes());
        backend = new Backend(data).start();
        ATCompileUtil.DISK_URL = backend.url("disk");
        String token = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(backend.url("sso") + "/oauth2/token")
                .header("Authorization", Credentials.basic("link-android", "link-android-secret"))
                .post(new FormBody.Builder().add("grant_type", "password").add("username", user).add("password", password).build())
                .build()).execute().body().string()).getAsJsonObject().get("access_token").getAsString();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), SQLiteDatabaseCompat.DEFAULT_TYPE, user, 1024, true, new CMActiveAndroidListener() {});
        FlowManager.initContext(RuntimeEnvironment.getApplication());
        DatabaseHolder holder = new DatabaseHolder() {};
        new BlockDatabase(holder);
        FlowManager.init(holder);
        final OkHttpClient http = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer " + token).build())).build();
        final IDiskSdkService service = new Retrofit.Builder().baseUrl(backend.url("disk") + "/").client(http)
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(IDiskSdkService.class);
        final File temp = Files.createTempDirectory("blocks").toFile();
        return new BaseDiskSdkClient() {
            public String getLoginUserId() { return user; }
            public OkHttpClient getHttpClient() { return http; }
            public Request.Builder createRequestBuilder() { return new Request.Builder(); }
            public IDiskSdkService _getDiskSdkService() { return service; }
            public String getTempDirectory() { return temp.getAbsolutePath(); }
        };
    }

    @After
    public void close() {
        backend.stop();
        FlowManager.destroy();
        ActiveAndroid.dispose();
    }

    static File file(int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = File.createTempFile("upload", ".bin");
        Files.write(f.toPath(), data);
        return f;
    }

    static UploadDiskModel upload(File file, String dir, String name) {
        UploadDiskModel model = new UploadDiskModel();
        model.setLocalPath(file.getAbsolutePath());
        model.setLastModified(file.lastModified());
        model.setTargetDir(dir);
        model.setName(name);
        model.setSize(file.length());
        model.save();
        return model;
    }

    @Test
    public void multiPartUploadIsListedAndTheSameContentIsReusedElsewhere() throws Throwable {
        BaseDiskSdkClient client = client("alice", "alice123", false);
        DiskModel docs = client.mkdirs("/Private", null, "Docs", null, null);
        File big = file(12 * 1024 * 1024 + 5); // three blocks: 5, 5 and 2 MiB
        UploadDiskModel model = upload(big, "/Private/Docs", "big.bin");
        String id = client.upload(model, null);

        assertEquals(UploadDiskModel.STATE_FINISHED, model.getState());
        List<DiskModel> listed = client.getFileList(docs.getId(), null, null, 0, 200);
        assertEquals(1, listed.size());
        assertEquals(id, listed.get(0).getId());
        assertEquals(big.length(), listed.get(0).getSize());

        // the same bytes under another name reuse what the disk has; a second name in the folder is renamed
        String again = client.upload(upload(big, "/Private/Docs", "big.bin"), null);
        assertEquals("big (1).bin", client.getFileInfo(again, false).getName());
        assertEquals(2, client.searchFile("BIG", 0, 10).size());
    }

    @Test
    public void blockUploadToTheStoreThenAResumedDownloadGivesTheSameBytes() throws Throwable {
        BaseDiskSdkClient client = client("alice", "alice123", true);
        File small = file(300_000);
        String id = client.upload(upload(small, "/Private", "photo.bin"), null);

        DownloadDiskModel download = new DownloadDiskModel();
        download.setId(id);
        download.setType("F");
        download.setLocalPath(new File(Files.createTempDirectory("dl").toFile(), "photo.bin").getAbsolutePath());
        download.save();
        byte[] bytes = Files.readAllBytes(small.toPath());
        try (FileOutputStream partial = new FileOutputStream(download.getTmpFile())) {
            partial.write(bytes, 0, 1000); // an earlier, interrupted download
        }
        TestObserver<ProgressInfo> progress = new TestObserver<>();
        client.downloadFile(download, progress);
        for (int i = 0; i < 200 && !progress.isTerminated(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        progress.assertComplete();
        assertArrayEquals(bytes, Files.readAllBytes(download.getFile().toPath()));
        assertEquals(DownloadDiskModel.STATE_FINISHED, DownloadDiskModel.getById(id).getState());
    }

    @Test
    public void refusedCallsShowTheServersMessage() throws Throwable {
        BaseDiskSdkClient client = client("bob", "bob123", false);
        // bob may read the public space but not write it
        UploadDiskModel model = upload(file(10), "/Public", "note.txt");
        try {
            client.upload(model, null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("403"));
        }
        assertEquals(UploadDiskModel.STATE_ERROR, model.getState());
        assertTrue(BaseDiskSdkClient.uploadProgressMap.isEmpty());

        client.mkdirs("/Private", null, "Plans", null, null);
        try {
            client.mkdirs("/Private", null, "plans", null, null);
            fail();
        } catch (Exception e) {
            assertEquals("a file or folder named plans already exists", e.getMessage());
        }
        assertEquals("plans (1)", client.checkDirName("/Private", "plans", null));
        assertTrue(client.getFileList("/Private", null, null, 0, 10).size() == 1);
        assertEquals(Arrays.asList("Handbook.txt"), names(client.getFileList("/Public", "{\"classId\":\"c-docs\"}", null, 0, 10)));
    }

    static List<String> names(List<DiskModel> models) {
        String[] names = new String[models.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = models.get(i).getName();
        return Arrays.asList(names);
    }
}
