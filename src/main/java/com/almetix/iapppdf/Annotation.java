/*
 * Holds one annotation's identity, placement, text style, sound and signature data, and lets it
 * cross component or process boundaries as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel write and read fields in one fixed order, so adding or reordering a
 * field means changing both in step. Position and size are kept as strings. The sound data and its
 * format values are never written to the parcel, so a rebuilt copy has them null or 0.
 */
package com.almetix.iapppdf;

import android.os.Parcel;
import android.os.Parcelable;

public class Annotation implements Parcelable{
	private long annotHandle;
	private String annotId;
    private String authorId;
    private String authorName;
    private String pageNo;
    private String X;
    private String Y;
    private String width;
    private String height;
    private String styleName;
    private String createTime;
    private String curDateTime;
	private String annoContent;
	private String unType;
	/**
	 * The default text colour is opaque black as an ARGB int; font size defaults to 12 and picTag
	 * to 1 until they are set.
	 */
	private int annotFontColor = 0xFF000000;
	private int annotFontSize = 12;
	private int picTag = 1;
	private byte[] soundData;
	/**
	 * This field is public, unlike the others, and the creator assigns it directly rather than
	 * through a setter.
	 */
	public byte[] annotSignature;
	/**
	 * These three values are exposed as getSoundRate, getSoundChannels and getSoundBitspersample
	 * and are not parcelled.
	 */
	private long annotRate;
	private long annotChannels;
	private long annotBitspersample;
	private String uniqueName;
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel has no field names, so this order must match createFromParcel exactly; any
		// mismatch shifts every later value.
		dest.writeLong(annotHandle);
		dest.writeString(annotId);
		dest.writeString(authorId);
		dest.writeString(authorName);
		dest.writeString(pageNo);
		dest.writeString(X);
		dest.writeString(Y);
		dest.writeString(width);
		dest.writeString(height);
		dest.writeString(styleName);
		dest.writeString(createTime);
		dest.writeString(curDateTime);
		dest.writeString(annoContent);
		dest.writeString(unType);
		dest.writeInt(annotFontColor);
		dest.writeInt(annotFontSize);
		dest.writeInt(picTag);
		dest.writeString(uniqueName);
		
		// The count goes first so the reader knows whether to allocate; a null signature writes
		// only a 0.
		dest.writeInt(annotSignature == null ? 0 : annotSignature.length);
		if (annotSignature != null)
			dest.writeByteArray(annotSignature);
	}
	/**
	 * Android looks up this public static field named CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<Annotation> CREATOR = new Creator<Annotation>() {
		public Annotation createFromParcel(Parcel source) {
			// The field defaults from the no-arg constructor are overwritten by the parcelled
			// values through the setters.
			Annotation annotation = new Annotation();
			annotation.setAnnotHandle(source.readLong());
			annotation.setAnnotId(source.readString());
			annotation.setAuthorId(source.readString());
			annotation.setAuthorName(source.readString());
			annotation.setPageNo(source.readString());
			annotation.setX(source.readString());
			annotation.setY(source.readString());
			annotation.setWidth(source.readString());
			annotation.setHeight(source.readString());
			annotation.setStyleName(source.readString());
			annotation.setCreateTime(source.readString());
			annotation.setCurDateTime(source.readString());
			annotation.setAnnoContent(source.readString());
			annotation.setUnType(source.readString());
			annotation.setAnnotFontColor(source.readInt());
			annotation.setAnnotFontSize(source.readInt());
			annotation.setPicTag(source.readInt());
			annotation.setUniqueName(source.readString());
			
			int sigLen = source.readInt();
			// A count of 0 means no array was written, so annotSignature stays null; otherwise a
			// buffer of exactly sigLen bytes is filled, and readByteArray requires the length
			// written by writeByteArray to match it.
			if (sigLen != 0) {
				byte[] sig = new byte[sigLen];
				source.readByteArray(sig);
				annotation.annotSignature = sig;
			}
			return annotation;
		}
		
		// Only allocates the array; every entry starts as null.
		public Annotation[] newArray(int size) {
			return new Annotation[size];
		}
	};
	
	public long getAnnotHandle() {
		return annotHandle;
	}
	public void setAnnotHandle(long annotHandle) {
		this.annotHandle = annotHandle;
	}
	public String getAnnotId() {
		return annotId;
	}
	public void setAnnotId(String annotId) {
		this.annotId = annotId;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getX() {
		return X;
	}
	public void setX(String x) {
		X = x;
	}
	public String getY() {
		return Y;
	}
	public void setY(String y) {
		Y = y;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCurDateTime() {
		return curDateTime;
	}
	public void setCurDateTime(String curDateTime) {
		this.curDateTime = curDateTime;
	}
	public String getAnnoContent() {
		return annoContent;
	}
	public void setAnnoContent(String annoContent) {
		this.annoContent = annoContent;
	}
	public String getUnType() {
		return unType;
	}
	public void setUnType(String unType) {
		this.unType = unType;
	}
	
	@Override
	public String toString(){
		// Shows only the content, for example "annotation content: hello", even when it is null.
		return "annotation content: " + getAnnoContent();
	}
	
	/**
	 * The sound setters store into annotRate, annotChannels and annotBitspersample despite their
	 * differing names.
	 */
	public void setSoundData(byte[] soundData) {
		this.soundData = soundData;
	}
	public void setSoundRate(long annotRate) {
		this.annotRate = annotRate;
	}
	public void setSoundChannels(long annotChannels) {
		this.annotChannels = annotChannels;
	}
	public void setSoundBitspersample(long annotBitspersample) {
		this.annotBitspersample = annotBitspersample;
	}
	public byte[] getSoundData() {
        return soundData;
    }
	public long getSoundRate() {
        return annotRate;
    }
	public long getSoundChannels() {
        return annotChannels;
    }
	public long getSoundBitspersample() {
        return annotBitspersample;
    }
	public int getAnnotFontColor() {
		return annotFontColor;
	}
	public void setAnnotFontColor(int annotFontColor) {
		this.annotFontColor = annotFontColor;
	}
	public int getAnnotFontSize() {
		return annotFontSize;
	}
	public void setAnnotFontSize(int annotFontSize) {
		this.annotFontSize = annotFontSize;
	}
	public int getPicTag() {
		return picTag;
	}
	public void setPicTag(int picTag) {
		this.picTag = picTag;
	}
	public String getUniqueName() {
		return uniqueName;
	}
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
}
