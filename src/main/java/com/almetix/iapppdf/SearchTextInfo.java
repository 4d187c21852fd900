package com.almetix.iapppdf;

/**
 * Holds one search hit: its page index, a rectangle array and a center-point array, with plain
 * getters and setters.
 */
public class SearchTextInfo{
	public int textPageIndex; 
	public float[] textRect; 
	public float[] textCenterPoint;

	public SearchTextInfo(int textPageIndex,float[] textRect,float[] textCenterPoint){
		this.textPageIndex = textPageIndex;
		// The arrays are stored as given and the getters return those same arrays, so a change
		// made through either side is shared.
		this.textRect = textRect;
		this.textCenterPoint = textCenterPoint;
	}
	
	public int getTextPageIndex() {
		return textPageIndex;
	}

	public void setTextPageIndex(int textPageIndex) {
		this.textPageIndex = textPageIndex;
	}

	public float[] getTextRect() {
		return textRect;
	}

	public void setTextRect(float[] textRect) {
		this.textRect = textRect;
	}

	public float[] getTextCenterPoint() {
		return textCenterPoint;
	}

	public void setTextCenterPoint(float[] textCenterPoint) {
		this.textCenterPoint = textCenterPoint;
	}
	
}
