/*
 * A persisted row keyed by msgId that holds a text string, a collapse flag and a state code from
 * the STATE_ constants. getById fetches one row by key. DMsgVoiceConvertTextModel_Adapter reads
 * and writes the protected fields directly.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class DMsgVoiceConvertTextModel  extends BaseModel{

    /**
     * querySingle gives null when no row has this msgId.
     */
    public static DMsgVoiceConvertTextModel getById(String msgId) {
        return new Select()
                .from(DMsgVoiceConvertTextModel.class)
                .where(DMsgVoiceConvertTextModel_Table.msgId.eq(msgId))
                .querySingle();
    }

    @PrimaryKey
    protected String msgId;

    protected boolean isCollapse = false;

    protected String convertedText;
    
    /**
     * Starts as STATE_NORMAL, which is 0. The adapter also loads a NULL state as 0, so a missing
     * value reads back the same as STATE_NORMAL. setState takes any int and does not restrict it
     * to the three constants.
     */
    protected int state = STATE_NORMAL;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isCollapse() {
        return isCollapse;
    }

    public void setCollapse(boolean collapse) {
        isCollapse = collapse;
    }

    public String getConvertedText() {
        return convertedText;
    }

    public void setConvertedText(String convertedText) {
        this.convertedText = convertedText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
