/*
 * Persists location-share session rows and answers running and joined questions with queries on
 * the pair talkWithType and localSessionId. saveIsRunning looks a row up by sessionId first, then
 * by that pair, while saveIsJoin uses only the pair. Each loads an existing row or creates one,
 * changes its flags and saves it. The query helpers return unexecuted Where builders that callers
 * extend with more conditions and then run.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

public class DLocationShareSessionModel extends BaseModel implements Serializable {
    private String sessionId;
    private int talkWithType;
    private String localSessionId;
    private boolean isRunning;
    private boolean isJoin;
    private String startId;
    private int memberCount;
    private String startName;
    private long startTime;
    private long endTime;

    /**
     * True when at least one row for the pair has isRunning set; the Where from
     * getLocationShareRecord gets one more condition before it runs.
     */
    public static boolean isRunning(int talkWithType, String localSessionId){
        List<DLocationShareSessionModel> list = getLocationShareRecord(talkWithType, localSessionId)
                .and(DLocationShareSessionModel_Table.isRunning.eq(true))
                .queryList();
        return list.size() > 0;
    }

    /**
     * Records a start or stop event. It returns false only when a start arrives no later than the
     * recorded end of the same session; for example, with endTime 500 a start at time 400 or 500
     * is ignored. Every other call saves and returns true.
     */
    public static boolean saveIsRunning(boolean isRunning, int talkWithType, String talkWithId, String sessionId, long time){
        DLocationShareSessionModel model = null;
        if (!TextUtils.isEmpty(sessionId)) {
            model = getLocationShareRecordBySessionId(sessionId).querySingle();
        }

        if (isRunning && model != null && model.getEndTime() > 0 && time <= model.getEndTime()) {
            return false;
        }

        // With no row for this sessionId, or with an empty sessionId, the row for the pair is
        // reused. A new row is created only if neither lookup finds one.
        if(model == null){
            model = getLocationShareRecord(talkWithType, talkWithId).querySingle();
        }

        if(model == null){
            model = new DLocationShareSessionModel();
            model.setTalkWithType(talkWithType);
            model.setLocalSessionId(talkWithId);
        }
        if(!TextUtils.isEmpty(sessionId)){
            model.setSessionId(sessionId);
        }
        // A start with a known sessionId stamps startTime and deletes the other rows for the same
        // pair that carry a different sessionId, keeping this session's row. Any stop, and a start
        // with an empty sessionId, stamps endTime instead.
        if (isRunning && !TextUtils.isEmpty(sessionId)) {
            model.setStartTime(time);
            new Delete().from(DLocationShareSessionModel.class)
                    .where(DLocationShareSessionModel_Table.talkWithType.eq(talkWithType))
                    .and(DLocationShareSessionModel_Table.localSessionId.eq(talkWithId))
                    .and(DLocationShareSessionModel_Table.sessionId.notEq(sessionId))
                    .execute();
        } else {
            model.setEndTime(time);
        }
        model.setRunning(isRunning);
        model.save();
        return true;
    }

    /**
     * Loads or creates the row for the pair and sets isJoin. Joining also marks the row running,
     * but leaving does not change isRunning.
     */
    public static void saveIsJoin(boolean isJoin, int talkWithType, String talkWithId){
        DLocationShareSessionModel model = getLocationShareRecord(talkWithType, talkWithId).querySingle();
        if(model == null){
            model = new DLocationShareSessionModel();
            model.setTalkWithType(talkWithType);
            model.setLocalSessionId(talkWithId);
        }
        model.setJoin(isJoin);
        if(isJoin){
            model.setRunning(isJoin);
        }
        model.save();
    }

    /**
     * Requires both isRunning and isJoin, while getIsJoin below checks isJoin alone. A joined row
     * whose session was stopped through saveIsRunning therefore counts only for getIsJoin.
     */
    public static boolean isJoin(int talkWithType, String localSessionId){
        List<DLocationShareSessionModel> list = getLocationShareRecord(talkWithType, localSessionId)
                .and(DLocationShareSessionModel_Table.isRunning.eq(true))
                .and(DLocationShareSessionModel_Table.isJoin.eq(true))
                .queryList();
        return list.size() > 0;
    }

    public static boolean getIsJoin(int talkWithType, String localSessionId){
        List<DLocationShareSessionModel> list = getLocationShareRecord(talkWithType, localSessionId)
                .and(DLocationShareSessionModel_Table.isJoin.eq(true))
                .queryList();
        return list.size() > 0;
    }

    /**
     * Returns the unexecuted query for the pair; callers add conditions or run it with querySingle
     * or queryList.
     */
    public static Where<DLocationShareSessionModel> getLocationShareRecord(int talkWithType, String localSessionId) {
        return new Select().from(DLocationShareSessionModel.class)
                .where(DLocationShareSessionModel_Table.talkWithType.eq(talkWithType))
                .and(DLocationShareSessionModel_Table.localSessionId.eq(localSessionId));
    }

    /**
     * Returns the unexecuted query that matches sessionId alone, whatever the pair.
     */
    public static Where<DLocationShareSessionModel> getLocationShareRecordBySessionId(String sessionId) {
        return new Select().from(DLocationShareSessionModel.class)
                .where(DLocationShareSessionModel_Table.sessionId.eq(sessionId));
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public void setLocalSessionId(String localSessionId) {
        this.localSessionId = localSessionId;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
