/*
 * Serializable holder for a saved draft: its draft, process and business ids, the business data as
 * text, the title, process name and creation date, and the form data and form reference data as
 * JSON objects. It has only getters and setters, with no checks, defaults or derived values, so
 * every field is null until it is set.
 */
package com.quaviro.link.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class TWSelfDraftModel implements Serializable {
	
	private static final long serialVersionUID = 367974928707465839L;
	protected String draftId;
	protected String procId;
	protected String businessId;
	protected String businessData;
	protected String title;
	protected String procName;
	/**
	 * The setter stores the given Date reference, so changing that Date later also changes the
	 * draft's creation date.
	 */
	protected Date createdDate;
	protected JSONObject formData;
	protected JSONObject formRefData;
	
	public String getDraftId() {
		return draftId;
	}
	
	public void setDraftId(String draftId) {
		this.draftId = draftId;
	}
	
	public String getProcId() {
		return procId;
	}
	
	public void setProcId(String procId) {
		this.procId = procId;
	}
	
	public String getBusinessId() {
		return businessId;
	}
	
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getProcName() {
		return procName;
	}

	
	public void setProcName(String procName) {
		this.procName = procName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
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

	public String getBusinessData() {
		return businessData;
	}

	public void setBusinessData(String businessData) {
		this.businessData = businessData;
	}

}
