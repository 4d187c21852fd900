package com.quaviro.sled.view;

import java.util.Queue;

public interface PointPathListener {
	/**
	 * 点被经过时触发
	 * @param points 路径的(r, c)，r和c分别为点的行和列
	 */
	public boolean onPathSelected(Queue<Integer> points);
}
