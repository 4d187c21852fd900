/*
 * Holds the next step's handler and cc candidates, each as an id string and a names string, plus
 * whether a countersign has finished. LastApproveModel.makeTitle reads the handler names and the
 * finished flag through TWProcInstModel.
 */
package com.quaviro.link.model;

import java.io.Serializable;

public class TWBusinessDataModel implements Serializable {
	
	private static final long serialVersionUID = -8966007719348005694L;
	protected String nextCanditatesIds;
	protected	String nextCanditatesNames;
	protected String nextCcCanditatesIds;
	protected String nextCcCanditatesNames;
	/**
	 * When true, makeTitle with plugIn set shows the result-return template for the next
	 * candidates' names, whatever LastApproveModel's own countersign flag says.
	 */
	protected	boolean countersignFinish;
	
	public String getNextCanditatesIds() {
		return nextCanditatesIds;
	}
	
	public void setNextCanditatesIds(String nextCanditatesIds) {
		this.nextCanditatesIds = nextCanditatesIds;
	}
	
	public String getNextCanditatesNames() {
		return nextCanditatesNames;
	}
	
	public void setNextCanditatesNames(String nextCanditatesNames) {
		this.nextCanditatesNames = nextCanditatesNames;
	}

	public String getNextCcCanditatesIds() {
		return nextCcCanditatesIds;
	}
	
	public void setNextCcCanditatesIds(String nextCcCanditatesIds) {
		this.nextCcCanditatesIds = nextCcCanditatesIds;
	}
	
	public String getNextCcCanditatesNames() {
		return nextCcCanditatesNames;
	}
	
	public void setNextCcCanditatesNames(String nextCcCanditatesNames) {
		this.nextCcCanditatesNames = nextCcCanditatesNames;
	}
	
	public boolean isCountersignFinish() {
		return countersignFinish;
	}
	
	public void setCountersignFinish(boolean countersignFinish) {
		this.countersignFinish = countersignFinish;
	}

}
