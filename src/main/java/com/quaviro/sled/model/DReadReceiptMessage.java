/*
 * Stores one read receipt per message and user, and offers static queries over them: a
 * single-receipt lookup, read and unread listings for a message, their counts, and a size cap. The
 * listing queries come back unexecuted as Where builders. The two count methods reuse those
 * builders by handing their SQL to SqliteWarpper and running the resulting statement directly on
 * the table's database. cleanOldData does nothing until the table holds MAX_MESSAGE_COUNT rows.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.db.SqliteWarpper;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class DReadReceiptMessage extends BaseModel implements Serializable{

    /**
     * Together with userId this forms the table's composite primary key, so there is one row per
     * message and recipient.
     */
    private String msgId;

    private String userId;

    private String userName;

    private boolean isReaded;

    /**
     * The read listing sorts on this column, newest first.
     */
    private Date readTime;

    /**
     * cleanOldData treats this as a row's age when it trims the table.
     */
    private Date createTime;

    /**
     * Row count at which cleanOldData starts trimming.
     */
    protected static final int MAX_MESSAGE_COUNT = 12000;

    public static void cleanOldData()
    {
        // Trimming begins only at 12000 rows; below that the method returns without touching the
        // table.
        long count = count();
        if (count < MAX_MESSAGE_COUNT)
            return;

        // keep the newest 80% of the records, delete the rest
        int offset = MAX_MESSAGE_COUNT * 4 / 5;

        // With offset 12000 * 4 / 5 = 9600 and createTime sorted descending, this fetches the row
        // just past the newest 9600. Its timestamp becomes the cut-off.
        DReadReceiptMessage model = new Select(DReadReceiptMessage_Table.createTime).from(DReadReceiptMessage.class).offset(offset)
                .orderBy(DReadReceiptMessage_Table.createTime, false).querySingle();

        // If no row sits at that position there is nothing to cut, so the table is left as is.
        if (model == null)
            return;

        // Deletes the boundary row and everything older than it. Rows that share its exact
        // createTime are deleted too, so slightly fewer than 9600 rows may remain.
        new Delete()
                .from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.createTime.lessThanOrEq(model.getCreateTime()))
                .execute();
    }

    public static long count(){
        return new Select(Method.count()).from(DReadReceiptMessage.class).count();
    }

    /**
     * Matches both primary-key columns, so at most one row comes back; the result is null when
     * none exists.
     */
    public static DReadReceiptMessage getSingle(String msgId, String userId)
    {
        return new Select()
                .from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.msgId.eq(msgId))
                .and(DReadReceiptMessage_Table.userId.eq(userId))
                .querySingle();
    }

    /**
     * Feeds the SQL text of getReadQuery to SqliteWarpper, runs the statement getCountSql returns
     * on the table's database, and reads the first column of the result as a long.
     */
    public static long getReadCount(String msgId)
    {
        Where<DReadReceiptMessage> where = getReadQuery(msgId);

        SqliteWarpper warpper = new SqliteWarpper(where.getQuery());

        String sql = warpper.getCountSql();

        long count = SqlUtils.longForQuery(FlowManager.getDatabaseForTable(where.getTable()).getWritableDatabase(), sql);

        return count;
    }

    /**
     * Same path as getReadCount, but over the unread query.
     */
    public static long getUnreadCount(String msgId)
    {
        Where<DReadReceiptMessage> where = getUnreadQuery(msgId);

        SqliteWarpper warpper = new SqliteWarpper(where.getQuery());

        String sql = warpper.getCountSql();

        long count = SqlUtils.longForQuery(FlowManager.getDatabaseForTable(where.getTable()).getWritableDatabase(), sql);

        return count;
    }

    /**
     * Read receipts for one message, most recently read first; passing false to orderBy selects
     * descending order. The query is returned unexecuted so callers can run it themselves.
     */
    public static Where<DReadReceiptMessage> getReadQuery(String msgId)
    {
        Where<DReadReceiptMessage> where = new Select()
                .from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.msgId.eq(msgId))
                .and(DReadReceiptMessage_Table.isReaded.eq(true))
                .orderBy(DReadReceiptMessage_Table.readTime, false);

        return where;
    }

    /**
     * Receipts for one message that are not yet read, sorted by userName in ascending order.
     */
    public static Where<DReadReceiptMessage> getUnreadQuery(String msgId)
    {
        Where<DReadReceiptMessage> where = new Select()
                .from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.msgId.eq(msgId))
                .and(DReadReceiptMessage_Table.isReaded.eq(false))
                .orderBy(DReadReceiptMessage_Table.userName, true);

        return where;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
