package com.quaviro.sled.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DReadReceiptMessage_Adapter;
import com.quaviro.sled.model.DictModel;
import com.quaviro.sled.model.TopMessageModel;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;

import org.junit.After;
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

    @After
    public void close() {
        FlowManager.destroy();
        ActiveAndroid.dispose();
    }

    /** The AppDatabase definition reduced to the read receipts, opened by DBFlow's own helper. */
    static class ReceiptDatabase extends BaseDatabaseDefinition {
        ReceiptDatabase(DatabaseHolder holder) {
            holder.putDatabaseForTable(DReadReceiptMessage.class, this);
            models.add(DReadReceiptMessage.class);
            modelAdapters.put(DReadReceiptMessage.class, new DReadReceiptMessage_Adapter(holder));
        }

        @Override public int getDatabaseVersion() { return 3; }
        @Override public String getDatabaseName() { return "AppDatabase"; }
        @Override public boolean isForeignKeysSupported() { return false; }
        @Override public boolean areConsistencyChecksEnabled() { return false; }
        @Override public boolean backupEnabled() { return false; }
        @Override public boolean isInMemory() { return false; }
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
        FlowManager.initContext(RuntimeEnvironment.getApplication());
        DatabaseHolder holder = new DatabaseHolder() {
            {
                typeConverters.put(Date.class, new DateConverter());
            }
        };
        new ReceiptDatabase(holder);
        FlowManager.init(holder);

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
    public void topMessagesAreSavedQueriedCountedAndDeleted() {
        final List<SQLiteDatabaseCompat> opened = new ArrayList<>();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), SQLiteDatabaseCompat.DEFAULT_TYPE, "u1", 1024, true,
                new CMActiveAndroidListener() {
                    @Override
                    public void onCreate(SQLiteDatabaseCompat db) {
                        opened.add(db);
                    }

                    @Override
                    public void onOpen(SQLiteDatabaseCompat db) {
                        opened.add(db);
                    }
                });
        assertEquals(2, opened.size());
        assertSame(opened.get(0), opened.get(1));

        top("a", "a", 1).save();
        top("b", "a", 3).save();
        top("c", "c", 2).save();
        TopMessageModel again = top("a", "a", 1);
        again.setTitle("pinned");
        again.save(); // same @Key msgId: updated, not added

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
}
