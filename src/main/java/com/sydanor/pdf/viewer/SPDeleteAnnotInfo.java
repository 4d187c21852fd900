/*
 * Records an SPAnnotation and whether it was updated or deleted. getAnnotStatus returns the enum
 * ordinal, 0 for UPDATE and 1 for DELETE, so reordering the enum changes what callers receive.
 */
package com.sydanor.pdf.viewer;

import com.sydanor.pdf.core.SPAnnotation;

public class SPDeleteAnnotInfo {

	public SPDeleteAnnotInfo(SPAnnotation annot, AnnotStatus annotStatus)
	{
		mAnnotStatus = annotStatus;
		mAnnot = annot;
	}
	
	public SPAnnotation getAnnot() {
		return mAnnot;
	}
	public void setAnnot(SPAnnotation mAnnot) {
		this.mAnnot = mAnnot;
	}
	public int getAnnotStatus() {
		return mAnnotStatus.ordinal();
	}
	public void setAnnotStatus(AnnotStatus mAnnotStatus) {
		this.mAnnotStatus = mAnnotStatus;
	}


	enum AnnotStatus
	{
		UPDATE, 	// Contents updated
		DELETE 		// A annotation deleted
	}
		
	private SPAnnotation mAnnot;
	
	private AnnotStatus mAnnotStatus;
}
