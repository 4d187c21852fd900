/*
 * Mutable holder pairing an image file path with its RectF placement and an optional name; the
 * two-argument constructor sets only path and rectangle, so the name stays null until
 * setImageName.
 */
package com.sydanor.pdf.handwriting;

import android.graphics.RectF;

public class SPHandwritingImageInfo {

	private String imagePath;
	private RectF imageRect;
	private String imageName;
	
	public SPHandwritingImageInfo()
	{
		
	}
	
	public SPHandwritingImageInfo(String imgPath, RectF imgRect)
	{
		imagePath = imgPath;
		imageRect = imgRect;
	}
	
	public void setImagePath(String imgPath){
		imagePath = imgPath;
	}
	public String getImagePath(){
		return imagePath;
	}
	
	public void setImageRect(RectF imgRect){
		imageRect = imgRect;
	}
	public RectF getImageRect(){
		return imageRect;
	}
	
	public void setImageName(String imageName){
		this.imageName = imageName;
	}
	public String getImageName(){
		return this.imageName;
	}
}
