/*
 * Collects the SPTimedPoint samples of one stroke in insertion order, with an int stroke color and
 * pen type that stay 0 until set. getTimedPoints returns the live list, so changes made through it
 * act on this stroke.
 */
package com.sydanor.pdf.handwriting;

import java.util.LinkedList;

public class SPStrokeTimedPoint {
	private LinkedList<SPTimedPoint> mTimedPoints = new LinkedList<SPTimedPoint>();
	
	private int mStrokeColor;
	private int mPenType;
	
	public LinkedList<SPTimedPoint> getTimedPoints()
	{
		return mTimedPoints;
	}
	
	public boolean add(SPTimedPoint timedPoint)
	{
		return mTimedPoints.add(timedPoint);
	}
	
	public void clear()
	{
		mTimedPoints.clear();
	}
	
	public void setStrokeColor(int color)
	{
		this.mStrokeColor = color;
	}
	
	public int getStrokeColor()
	{
		return this.mStrokeColor;
	}
	
	public void setPenType(int type)
	{
		this.mPenType = type;
	}
	
	public int getPenType()
	{
		return this.mPenType;
	}
}
