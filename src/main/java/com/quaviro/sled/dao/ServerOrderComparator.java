/*
 * Orders ServiceModel items by ascending orderNo by subtracting the two order numbers.
 */
package com.quaviro.sled.dao;

import com.quaviro.sled.model.ServiceModel;

import java.util.Comparator;

public class ServerOrderComparator implements Comparator<ServiceModel>{

	@Override
	public int compare(ServiceModel lhs, ServiceModel rhs) {
		return lhs.getOrderNo() - rhs.getOrderNo();
	}
}
