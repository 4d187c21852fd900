/*
 * Pairs an image file path with the RectF where the image is placed; both are plain references
 * with no checks, so either may be null.
 */
package com.almetix.iapppdf;

import android.graphics.RectF;

public class HandwritingImageInfo{
	/**
	文件保存路径
	*/
	private String imagePath;
	/**
	图片放置矩形
	*/
	private RectF imageRect;
	
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public HandwritingImageInfo(){
		
	}
	
	/**
	构造函数，用于设置图片放置大小
	@param imgPath 图片路径
	@param imgRect 图片矩形区域
	*/
	public HandwritingImageInfo(String imgPath, RectF imgRect){
		this.imagePath = imgPath;
		this.imageRect = imgRect;
	}
	
	/**
	设置图片路径
	@param imgPath 图片路径
	*/
	public void setImagePath(String imgPath) {
		this.imagePath = imgPath;
	}
	
	/**
	获取图片路径
	*/
	public String getImagePath() {
        return imagePath;
    }
	
	/**
	设置图片放置矩形区域
	@param imgRect 图片矩形区域
	*/
	public void setImageRect(RectF imgRect) {
		this.imageRect = imgRect;
	}
	
	/**
	获取图片放置矩形区域
	*/
	public RectF getImageRect() {
        return imageRect;
    }
}
