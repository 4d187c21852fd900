/*
 * Gson-mapped counts of to-do, to-read, done and read workflow items; each is an int that stays 0
 * when its key is missing.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

public class WfTaskBean {

	/**
	 * 申请任务JSON：
	 * {"ToDoNum":5,"ToReadNum":5,"IsDoNum":5,"IsRead":5}
	 */

	// todo 待办
	@SerializedName("ToDoNum")
	private int toDoNum;

	public int getToDoNum() {
		return toDoNum;
	}

	public void setToDoNum(int toDoNum) {
		this.toDoNum = toDoNum;
	}

	// to_read 待阅
	@SerializedName("ToReadNum")
	private int toReadNum;

	public int getToReadNum() {
		return toReadNum;
	}

	public void setToReadNum(int toReadNum) {
		this.toReadNum = toReadNum;
	}

	// is_do 已办
	@SerializedName("IsDoNum")
	private int isDoNum;

	public int getIsDoNum() {
		return isDoNum;
	}

	public void setIsDoNum(int isDoNum) {
		this.isDoNum = isDoNum;
	}

	// is_read 已阅
	@SerializedName("IsRead")
	private int isRead;

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
