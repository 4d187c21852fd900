/*
 * Gson-mapped schedule entry with subject, place, start and end text, reminder, body, status,
 * response code, meeting flag, organizer and two attendee lists. Start and end are kept as
 * strings. getStartTime and getEndTime parse them on demand with one shared formatter and return
 * null for empty or unparseable text.
 */
package com.quaviro.sled.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleItemBean {

	/**
	 * One static formatter for the pattern yyyy-MM-dd HH:mm:ss serves both parse methods and every
	 * instance.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private int selfAttendeeStatus;
	@SerializedName("ID")
	private String id;
	@SerializedName("Subject")
	private String subject;// 主题
	@SerializedName("Location")
	private String location;// 地点
	@SerializedName("Start")
	private String start;// 开始时间。
	@SerializedName("End")
	private String end;// 结束时间。
	@SerializedName("ReminderMinutesBeforeStart")
	private Integer ReminderMinutesBeforeStart;// 日程提醒提前分钟，-1=无提醒，0=会议开始时提醒
	@SerializedName("TextBody")
	private String textBody; // 内容/备注。
	/**
	 * The initializer gives 1 when Gson builds the object through its no-argument constructor and
	 * the key is missing.
	 */
	@SerializedName("status")
	private Integer status = 1;// 状态 1=预约, 2=任务, 3=会议, 4=不确定, 5=占位。(对于预约来源的日程， 只有1=预约, 3=会议)
	@SerializedName("MyResponseType")
	private int myResponseType;// 日程的参会状态 0=unknow(不确定), 1=organizer(组织者/发起人), 2=tentative(暂定), 3=accept(接受/通过), 4=decline(拒绝), 5=notResponded(占位，还没有响应/批准)。(对于预约来源的日程， 0=未定，3=接受，4=拒绝。)
	@SerializedName("IsMeeting")
	private boolean isMeeting = false;// 是否是会议。
	@SerializedName("Organizer")
	private String organizer;// 组织者地址。
	@SerializedName("RequiredAttendees")
	private List<ScheduleAttendesData> requiredAttendees;//必须与会的参会人列表
	@SerializedName("OptionalAttendees")
	private List<ScheduleAttendesData> optionalAttendees;//可选与会人列表

	public int getSelfAttendeeStatus() {
		return selfAttendeeStatus;
	}

	public void setSelfAttendeeStatus(int statusType) {
		this.selfAttendeeStatus = statusType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStart() {
		return start;
	}

	/**
	 * Returns null for null or empty start text. Text that does not match the pattern, such as a
	 * date with no time part, makes parse throw; the error is logged and the method also returns
	 * null.
	 */
	public Date getStartTime() {
		Date result = null;
		if(TextUtils.isEmpty(start)){
			return null; 
		}
		try {
			result = sdf.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("日期转换错误：" + start);
		}
		return result;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}
	
	/**
	 * Follows the same steps as getStartTime on the end text, except that only the raw text is
	 * printed on a parse error.
	 */
	public Date getEndTime() {
		Date result = null;
		if(TextUtils.isEmpty(end)){
			return null;
		}
		try {
			result = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println(end);
		}
		return result;
	}
	
	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * Maps a missing reminder to 0, which the field's code list treats as a reminder at start
	 * time, while -1 is passed through unchanged. For example, an entry without the key returns 0,
	 * not null.
	 */
	public Integer getReminderMinutesBeforeStart() {
		return ReminderMinutesBeforeStart == null ? 0 : ReminderMinutesBeforeStart;
	}
	
	public void setReminderMinutesBeforeStart(Integer reminderMinutesBeforeStart) {
		ReminderMinutesBeforeStart = reminderMinutesBeforeStart;
	}

	/**
	 * Returns whatever was last set, which can be null if null was passed to setStatus.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTextBody() {
		return textBody;
	}

	public void setTextBody(String textBody) {
		this.textBody = textBody;
	}

	public int getMyResponseType() {
		return myResponseType;
	}

	public void setMyResponseType(int myResponseType) {
		this.myResponseType = myResponseType;
	}

	public boolean isMeeting() {
		return isMeeting;
	}

	public void setMeeting(boolean isMeeting) {
		this.isMeeting = isMeeting;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public List<ScheduleAttendesData> getRequiredAttendees() {
		return requiredAttendees;
	}

	public void setRequiredAttendees(List<ScheduleAttendesData> requiredAttendees) {
		this.requiredAttendees = requiredAttendees;
	}

	public List<ScheduleAttendesData> getOptionalAttendees() {
		return optionalAttendees;
	}

	public void setOptionalAttendees(List<ScheduleAttendesData> optionalAttendees) {
		this.optionalAttendees = optionalAttendees;
	}

}
