/*
 * Holds extra form settings for a workflow step: opinions, first-step actors and process
 * permissions as lists of raw maps, plus a cc description, an activity name and a free-flow flag.
 * Opinions and permissions are converted to typed models with ModelHelper.mapListToList on first
 * access and cached. getProcPermissionList then filters the cached permissions by activity name.
 */
package com.quaviro.link.model;

import com.quaviro.sled.db.ModelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TWFormExtraModel extends TWStepConfigModel implements Serializable {
	
	private static final long serialVersionUID = 7868475267975077210L;
	protected ArrayList<Map<String, Object> > opinions;
	protected ArrayList<Map<String, Object> > firstStepActors;
	protected ArrayList<Map<String, Object> > procPermissions;
	protected String ccCandidatesDesc;
	protected String actName;
	/**
	 * Defaults to true until setFreestyle changes it.
	 */
	protected boolean isFreestyle = true; //是否自由流程
	protected List<TWFormOpinionModel> opinionsList;
	protected List<TWProcPermissionModel> procPermissionList;
	
	
	
	public List<TWFormOpinionModel> getOpinionsList() throws Exception {
		if (opinionsList == null) {
			opinionsList = ModelHelper.mapListToList(opinions, TWFormOpinionModel.class);
		}
		return opinionsList;
	}



	/**
	 * Matches on the parameter, not the actName field, and a null argument throws
	 * NullPointerException. A new list is returned on each call: for entries A, B, A queried with
	 * A it holds two models, while the cache keeps all three.
	 */
	public List<TWProcPermissionModel> getProcPermissionList(String actName) throws Exception {
		List<TWProcPermissionModel> subList = new ArrayList<TWProcPermissionModel>();
		if (procPermissionList == null) {
			procPermissionList = ModelHelper.mapListToList(procPermissions, TWProcPermissionModel.class);
		}
		for (TWProcPermissionModel permissionModel : procPermissionList) {
			if (actName.equals(permissionModel.getActName())) {
				subList.add(permissionModel);
			}
			
		}
		return subList;
	}



	public List<Map<String, Object>> getFirstStepActors() {
		return firstStepActors;
	}

	public void setFirstStepActors(ArrayList<Map<String, Object>> firstStepActors) {
		this.firstStepActors = firstStepActors;
	}
	
	public String getCcCandidatesDesc() {
		return ccCandidatesDesc;
	}
	
	public void setCcCandidatesDesc(String ccCandidatesDesc) {
		this.ccCandidatesDesc = ccCandidatesDesc;
	}
	
	public boolean isFreestyle() {
		return isFreestyle;
	}

	public void setFreestyle(boolean isFreestyle) {
		this.isFreestyle = isFreestyle;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}
}
