/*
 * Records message ids in the DeleteAfterReadMessage table, with static helpers to load every
 * stored row and to delete the rows matching one msgId.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

public class DeleteAfterReadMessageModel extends BaseModel implements Serializable {
	
	/**
	 * Primary key of the table, so there is one row per message id.
	 */
	private String msgId;

	public static List<DeleteAfterReadMessageModel> getList(){
		return new Select().from(DeleteAfterReadMessageModel.class).queryList();
	}
	
	public static void delete(String msgId){
		new Delete().from(DeleteAfterReadMessageModel.class)
		.where(DeleteAfterReadMessageModel_Table.msgId.eq(msgId)).execute();
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
}
