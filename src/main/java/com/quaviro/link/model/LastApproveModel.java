/*
 * Carries the state of a workflow task at its last approval: task and business ids, the
 * countersign and completion flags, the last handler and cc candidates, and raw JSON for the
 * process instance, form data and task history. The JSON fields and the parsed history list are
 * transient, so Java serialization drops them, while the parsed procInstModel is kept.
 * getProcInstModel and getTaskHistoryList parse their JSON on the first call and keep the result.
 * makeTitle reads the parsed process instance and its business data to choose a localized title
 * template. The JSON therefore has to be set before the first getter call.
 */
package com.quaviro.link.model;

import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastApproveModel extends TWStepConfigModel {
	
	private static final long serialVersionUID = 5191007383831300397L;
	protected String taskId;
	protected String businessDataId;
	/**
	 * Read by makeTitle only while the countersign is unfinished: true selects the waiting-to-sign
	 * template, false the waiting-to-handle one.
	 */
	protected boolean countersign; //是否会签
	protected boolean taskComplete;
	protected String entityName;
	protected String lastCandidates;
	protected String lastCandidatesIds;
	protected String lastCcCandidates;
	protected String lastCcCandidatesIds;
	protected String ccCandidatesDesc;
	
	protected transient JSONObject procInst;
	/**
	 * Not transient, unlike procInst, so once parsed it survives serialization even though the
	 * JSON it came from does not.
	 */
	protected TWProcInstModel procInstModel;
	protected transient JSONObject formData;
	protected transient JSONObject formRefData;
	protected transient JSONArray taskHistory;
	protected transient List<TWFlowHistoryModel> taskHistoryList;
	
	/**
	 * Builds the title text: who ended it for status 10, otherwise the next candidates'
	 * names, wrapped in a countersign or handling template when plugIn is true.
	 */
	public String makeTitle(boolean plugIn) throws Exception {
		// Parses procInst on the first call; any exception from that parse passes on to
		// makeTitle's caller.
		TWProcInstModel procInstModel = this.getProcInstModel();
		TWBusinessDataModel businessData = procInstModel.getBusinessDataModel();
		// status 10: the process instance has ended
		if (procInstModel.getStatus() == 10) {
			return StringUtil.format(UITools.getLocaleTextResource(R.string.abort_this_teamwork), procInstModel.getEndUserName());
		} else {
			if (plugIn == false) {
				// No template here: the names are returned exactly as stored, so an unset value
				// comes back as null.
				return businessData.getNextCanditatesNames();
			} else {
				// A finished countersign wins over the countersign flag. For example, with a
				// status other than 10, plugIn true, countersignFinish false and countersign true,
				// the result is the wait_signin template filled with the names.
				if (businessData.isCountersignFinish()) {
					return StringUtil.format(UITools.getLocaleTextResource(R.string.meeting_over_result_return), businessData.getNextCanditatesNames());
				} else {
					String signinTemplate = UITools.getLocaleTextResource(R.string.wait_signin);
					String agreeTemplate = UITools.getLocaleTextResource(R.string.wait_handle);
					if (this.isCountersign()) {
						return StringUtil.format(signinTemplate, businessData.getNextCanditatesNames());
					} else {
						return StringUtil.format(agreeTemplate, businessData.getNextCanditatesNames());
					}
				}
			}
		}
	}

	/**
	 * The list is built once from taskHistory and cached; setTaskHistory does not clear it, so an
	 * array set after this has run is ignored.
	 */
	public List<TWFlowHistoryModel> getTaskHistoryList() throws Exception {
		if (taskHistoryList == null) {
			taskHistoryList = ModelHelper.jsonArrayToList(this.taskHistory, TWFlowHistoryModel.class);
		}
		return taskHistoryList;
	}

	/**
	 * Same lazy pattern as getTaskHistoryList: calling setProcInst after the first call does not
	 * change the returned model.
	 */
	public TWProcInstModel getProcInstModel() throws Exception {
		if (procInstModel == null) { 
			procInstModel = ModelHelper.jsonToObject(procInst, TWProcInstModel.class);
		}
		return procInstModel;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBusinessDataId() {
		return businessDataId;
	}

	public void setBusinessDataId(String businessDataId) {
		this.businessDataId = businessDataId;
	}
	
	public boolean isCountersign() {
		return countersign;
	}

	public void setCountersign(boolean countersign) {
		this.countersign = countersign;
	}

	public boolean isTaskComplete() {
		return taskComplete;
	}

	public void setTaskComplete(boolean taskComplete) {
		this.taskComplete = taskComplete;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getLastCandidates() {
		return lastCandidates;
	}

	public void setLastCandidates(String lastCandidates) {
		this.lastCandidates = lastCandidates;
	}

	public String getLastCandidatesIds() {
		return lastCandidatesIds;
	}

	public void setLastCandidatesIds(String lastCandidatesIds) {
		this.lastCandidatesIds = lastCandidatesIds;
	}

	public String getLastCcCandidates() {
		return lastCcCandidates;
	}

	public void setLastCcCandidates(String lastCcCandidates) {
		this.lastCcCandidates = lastCcCandidates;
	}

	public String getLastCcCandidatesIds() {
		return lastCcCandidatesIds;
	}

	public void setLastCcCandidatesIds(String lastCcCandidatesIds) {
		this.lastCcCandidatesIds = lastCcCandidatesIds;
	}

	public String getCcCandidatesDesc() {
		return ccCandidatesDesc;
	}

	public void setCcCandidatesDesc(String ccDesc) {
		this.ccCandidatesDesc = ccDesc;
	}

	public JSONObject getProcInst() {
		return procInst;
	}

	public void setProcInst(JSONObject procInst) {
		this.procInst = procInst;
	}

	public JSONObject getFormData() {
		return formData;
	}

	public void setFormData(JSONObject formData) {
		this.formData = formData;
	}
	
	public JSONObject getFormRefData() {
		return formRefData;
	}
	
	public void setFormRefData(JSONObject formRefData) {
		this.formRefData = formRefData;
	}
	
	public JSONArray getTaskHistory() {
		return taskHistory;
	}
	
	public void setTaskHistory(JSONArray taskHistory) {
		this.taskHistory = taskHistory;
	}
}
