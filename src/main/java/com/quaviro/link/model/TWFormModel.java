/*
 * Stores form definitions as rows of the ActiveAndroid table TWForm, one per process id and
 * version, together with the form URL and response text. The static lookups query by process id,
 * either for the highest version or for one exact version.
 */
package com.quaviro.link.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.UUID;

@Table(name = "TWForm")
public class TWFormModel extends Model implements Serializable {
	
	private static final long serialVersionUID = -5678707075207698106L;
	@Column(name = "formId")
	protected String formId;
	@Column(name = "procId")
	protected String procId;
	@Column(name = "version")
	protected int version;
	@Column(name = "formUrl")
	protected String formUrl;
	@Column(name = "responseText")
	protected String responseText;
	
	/**
	 * Each new instance gets a random UUID as its formId; setFormId replaces it.
	 */
	public TWFormModel() {
		formId = UUID.randomUUID().toString();
	}
	
	public static TWFormModel getNewest(String procId) {
		// Sorting by version descending makes the first row the newest: with versions 1, 2 and 3
		// stored for a procId, version 3 is returned.
		return (TWFormModel) new Select().from(TWFormModel.class).where("procId=?", procId).orderBy("version desc").executeSingle();
	}
	
	public static TWFormModel get(String procId, int version) {
		return (TWFormModel) new Select().from(TWFormModel.class).where("procId=? and version=?", procId, version).orderBy("version desc").executeSingle();
	}
	
	public String getFormId() {
		return formId;
	}
	
	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getProcId() {
		return procId;
	}

	public void setProcId(String procId) {
		this.procId = procId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getFormUrl() {
		return formUrl;
	}

	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

}
