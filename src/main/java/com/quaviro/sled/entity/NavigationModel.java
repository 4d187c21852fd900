/*
 * Holds one navigation entry's id, name, order, type and action, and converts it into a
 * DBlogLabelModel so it can be handled as a blog label. The conversion copies the id, name, order
 * and type, and it carries the action across only for one type value.
 */
package com.quaviro.sled.entity;

import com.quaviro.sled.model.DBlogLabelModel;

public class NavigationModel {
	private String id;
	private String naviName;
	private int orderNo;
	private int naviType;
	private String action;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNaviName() {
		return naviName;
	}
	public void setNaviName(String naviName) {
		this.naviName = naviName;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public int getNaviType() {
		return naviType;
	}
	public void setNaviType(int naviType) {
		this.naviType = naviType;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	public DBlogLabelModel toBlogLabelModel(){
		DBlogLabelModel blogLabelModel = new DBlogLabelModel();
		blogLabelModel.setId(this.id);
		blogLabelModel.setName(this.naviName);
		blogLabelModel.setLabelOrder(this.orderNo);
		blogLabelModel.setNaviType(naviType);
		// Only type 11 copies action into labelDescription. For every other type this method
		// leaves labelDescription unset.
		if (naviType == 11) {
			blogLabelModel.labelDescription = this.action;
		}
		
		return blogLabelModel;
	}
	
}
