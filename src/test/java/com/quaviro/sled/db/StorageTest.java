package com.quaviro.sled.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.model.CompressMessageModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.DictModel;
import com.quaviro.sled.model.TopMessageModel;
import com.raizlabs.android.dbflow.config.AppDatabaseAppDatabase_Database;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.GlobalDatabaseGlobalDatabase_Database;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Local storage: rows saved, queried, counted and deleted through the DBFlow and the ActiveAndroid models. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    /** Opens the per-user database as AuthManager does: ActiveAndroid opens it, DBFlow attaches to the same handle. */
    @Before
    public void openUserDatabase() {
        FlowManager.initContext(RuntimeEnvironment.getApplication());
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), SQLiteDatabaseCompat.DEFAULT_TYPE, "u1", 1024, true,
                new CMActiveAndroidListener() {
                    MyDatabaseHolder holder;

                    @Override
                    public void onCreate(SQLiteDatabaseCompat db) {
                        holder = new MyDatabaseHolder(db);
                        FlowManager.init(holder);
                        holder.onCreate();
                    }

                    @Override
                    public void onOpen(SQLiteDatabaseCompat db) {
                        holder.onOpen();
                    }
                });
    }

    @After
    public void close() {
        FlowManager.destroy();
        ActiveAndroid.dispose();
    }

    private static DReadReceiptMessage receipt(String msgId, String userId, String userName, Date readTime) {
        DReadReceiptMessage receipt = new DReadReceiptMessage();
        receipt.setMsgId(msgId);
        receipt.setUserId(userId);
        receipt.setUserName(userName);
        receipt.setReaded(readTime != null);
        receipt.setReadTime(readTime);
        receipt.setCreateTime(new Date());
        return receipt;
    }

    @Test
    public void readReceiptsAreSavedQueriedCountedAndDeleted() {
        receipt("m1", "u1", "Ann", new Date(100)).save();
        receipt("m1", "u2", "Bob", new Date(200)).save();
        receipt("m1", "u3", "Cid", null).save();
        receipt("m2", "u1", "Ann", new Date(300)).save();
        receipt("m1", "u1", "Ann O'Neil", new Date(100)).save(); // same key: updated, not added

        assertEquals(4, DReadReceiptMessage.count());
        assertEquals("Ann O'Neil", DReadReceiptMessage.getSingle("m1", "u1").getUserName());
        List<String> readers = new ArrayList<>();
        for (DReadReceiptMessage r : DReadReceiptMessage.getReadQuery("m1").queryList()) {
            readers.add(r.getUserId() + "@" + r.getReadTime().getTime());
        }
        assertEquals("[u2@200, u1@100]", readers.toString());
        assertEquals(2, DReadReceiptMessage.getReadCount("m1"));
        assertEquals(1, DReadReceiptMessage.getUnreadCount("m1"));

        DReadReceiptMessage.getSingle("m1", "u2").delete();
        assertNull(DReadReceiptMessage.getSingle("m1", "u2"));
        assertEquals(3, DReadReceiptMessage.count());
    }

    private static TopMessageModel top(String msgId, String refId, long created) {
        TopMessageModel model = new TopMessageModel();
        model.setMsgId(msgId);
        model.setRefId(refId);
        model.setTalkWithId("t1");
        model.setCreatedDate(new Date(created));
        return model;
    }

    @Test
    public void topMessagesAreSavedQueriedCountedAndDeleted() throws Exception {
        top("a", "a", 1).save();
        top("b", "a", 3).save();
        top("c", "c", 2).save();
        TopMessageModel again = new TopMessageModel(); // as a server record: same @Key msgId, so updated, not added
        again.loadFromJSONObject(new JSONObject("{msgId:a, refId:a, talkWithId:t1, title:pinned, createdDate:1, isReaded:0}"));
        again.save();

        assertEquals(3, TopMessageModel.getCount("t1"));
        assertEquals(3, TopMessageModel.getUnreadedCountWithoutDeleted("t1"));
        assertEquals("pinned", TopMessageModel.getByMsgId("a").getTitle());
        List<String> order = new ArrayList<>();
        for (TopMessageModel model : TopMessageModel.getList("t1")) {
            order.add(model.getMsgId());
        }
        assertEquals("[b, c, a]", order.toString());

        TopMessageModel.clearDuplicateModel("a"); // a refers to itself and b to a: a goes
        assertNull(TopMessageModel.getByMsgId("a"));
        assertEquals(2, TopMessageModel.getCount("t1"));

        DictModel.setValue("k", "v1");
        DictModel.setValue("k", "v2"); // loaded row saved again: one row
        assertEquals("v2", DictModel.getValue("k"));
        assertEquals(1, new com.activeandroid.query.Select().from(DictModel.class).count());
    }

    @Test
    public void locationShareRecordsOfTwoConversationTypesWithOneIdStayApart() {
        DLocationShareSessionModel.saveIsJoin(true, 1, "x");
        DLocationShareSessionModel.saveIsRunning(false, 2, "x", null, 5);
        assertTrue(DLocationShareSessionModel.isJoin(1, "x"));
        assertFalse(DLocationShareSessionModel.isRunning(2, "x"));
    }

    @Test
    public void theDatabasesOwnHelpersOpenThem() {
        assertNotNull(new AppDatabaseAppDatabase_Database(new DatabaseHolder() {}).getWritableDatabase());
        assertNotNull(new GlobalDatabaseGlobalDatabase_Database(new DatabaseHolder() {}).getWritableDatabase());
    }

    @Test
    public void aCompressedMessageCarriesTheMessage() {
        MessageModel msg = new MessageModel();
        msg.setMsgId("m1");
        msg.setContent("photo");
        CompressMessageModel compressed = CompressMessageModel.generateMsg(msg, 2);
        assertEquals("m1", compressed.getMsgId());
        assertEquals("photo", compressed.getContent());
        assertEquals(2, compressed.getImageDefinition());
    }
}
