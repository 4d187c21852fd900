/*
 * Serializable base carrying a step's actor description and last-step flag, which LastApproveModel
 * and TWFormExtraModel inherit so both expose these two fields.
 */
package com.quaviro.link.model;

import java.io.Serializable;

public class TWStepConfigModel implements Serializable {

	private static final long serialVersionUID = 7284508728019817683L;
	protected String actorDescription;
	protected boolean isLastStep;
	
	
	public String getActorDescription() {
		return actorDescription;
	}

	public void setActorDescription(String actorDescription) {
		this.actorDescription = actorDescription;
	}

	public boolean isLastStep() {
		return isLastStep;
	}

	public void setLastStep(boolean isLastStep) {
		this.isLastStep = isLastStep;
	}
	
}
