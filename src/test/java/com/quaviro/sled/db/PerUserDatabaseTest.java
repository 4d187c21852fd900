package com.quaviro.sled.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Opens a user's database the way AuthManager.setCurrentUser does (ActiveAndroid with the compat
 * listener, DBFlow attached to the same handle) and round-trips a user, a group and a message
 * through the models' own finders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerUserDatabaseTest {

    protected void openUserDatabase(final Application app, String userId) {
        ActiveAndroid.initialize(app, SQLiteDatabaseCompat.DEFAULT_TYPE,
                SQLiteDatabaseCompat.getDbNameByType(userId, SQLiteDatabaseCompat.DEFAULT_TYPE),
                1024, true, new CMActiveAndroidListener() {
                    MyDatabaseHolder databaseHolder;

                    @Override
                    public void onCreate(SQLiteDatabaseCompat db) {
                        super.onCreate(db);
                        checkInitDbFlow(db);
                        databaseHolder.onCreate();
                    }

                    @Override
                    public void onOpen(SQLiteDatabaseCompat db) {
                        super.onOpen(db);
                        checkInitDbFlow(db);
                        databaseHolder.onOpen();
                    }

                    void checkInitDbFlow(SQLiteDatabaseCompat db) {
                        if (databaseHolder == null) {
                            FlowManager.initContext(app);
                            databaseHolder = new MyDatabaseHolder(db);
                            FlowManager.init(databaseHolder);
                        }
                    }
                });
        Cache.openDatabase();
    }

    @After
    public void close() {
        ActiveAndroid.dispose();
        FlowManager.destroy();
    }

    @Test
    public void userGroupAndMessageRoundTripThroughTheFinders() {
        Application app = RuntimeEnvironment.getApplication();
        openUserDatabase(app, "u1");
        assertTrue(app.getDatabasePath("u1").exists());

        DUserModel user = new DUserModel();
        user.setUserId("u1");
        user.setName("Ann Lee");
        user.setMobile("13800000001");
        user.setEnable(true);
        user.save();
        DUserModel other = new DUserModel();
        other.setUserId("u2");
        other.setName("Bob Ray");
        other.save();

        DGroupModel group = new DGroupModel();
        group.setGroupId("g1");
        group.setName("Team");
        group.setOwnerId("u1");
        group.save();
        DGroupUserRelationModel member = new DGroupUserRelationModel();
        member.setGroupId("g1");
        member.setUserId("u2");
        member.save();

        DMessageModel msg = new DMessageModel();
        msg.setMsgId("m1");
        msg.setFromId("u2");
        msg.setFromName("Bob Ray");
        msg.setFromType(1);
        msg.setToId("g1");
        msg.setToName("Team");
        msg.setToType(2);
        msg.setMsgType(1);
        msg.setContent("hello");
        msg.setSendTime(new Date(1000));
        msg.initWithCurrUser("u1");
        msg.save();

        assertEquals("Ann Lee", DUserModel.getUserById("u1").getName());
        assertEquals("u1", DUserModel.getByMobile("13800000001").getUserId());
        assertNull(DUserModel.getUserById("nobody"));

        DGroupModel loaded = DGroupModel.getById("g1");
        assertEquals("Team", loaded.getName());
        assertTrue(loaded.isOwner("u1"));
        assertTrue(loaded.hasUser("u2"));
        assertFalse(loaded.hasUser("u1"));
        assertEquals(1, loaded.getMemberCountFromDb());

        DMessageModel stored = DMessageModel.getById("m1");
        assertEquals("hello", stored.getContent());
        assertEquals("g1", stored.getTalkWithId());
        assertEquals(2, stored.getTalkWithType());
        assertTrue(stored.isReceived());
        assertEquals(1000, stored.getSendTime().getTime());
        assertEquals("m1", DMessageModel.getLastVisibleMsg("g1").getMsgId());
    }
}
