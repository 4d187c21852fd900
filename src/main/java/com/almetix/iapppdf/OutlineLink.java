/*
 * Holds one outline entry: its title, nesting level and target page, taken from either a PDF
 * bookmark or an OFD outline. It implements CharSequence by delegating to the title, so an entry
 * can be used directly as text. Only the source object passed to the chosen constructor is kept,
 * and the other getter returns null.
 */
package com.almetix.iapppdf;

import android.graphics.RectF;

import com.sydanor.pdf.core.SPBookmark;
import com.almetix.ireader.core.KgOfdOutline;

public class OutlineLink implements CharSequence{
	private static final long serialVersionUID = 1L;
	public final String title;
    /**
     * -1 marks "no page"; both constructors overwrite it with the source's page index.
     */
    public int targetPage  = -1;
    public String targetUrl ;
    public RectF targetRect;
    public final int level;
    
    private SPBookmark mBookmark;
	private KgOfdOutline mOutline;

    public OutlineLink(String title, SPBookmark bookmark, int level) {
    	this.title = title;
    	this.level = level;
    	// Assumes the bookmark has a destination; a null getDest() throws here.
    	this.targetPage = bookmark.getDest().getGotoPageIndex();
    	mBookmark = bookmark;
    }
    
    public OutlineLink(String title, KgOfdOutline outline, int level) {
    	this.title = title;
    	this.level = level;
    	mOutline = outline;
    	this.targetPage = outline.getPageIndex();
    }
    
    public SPBookmark getBookmark(){
    	return mBookmark;
    }
    
    public KgOfdOutline getOutline(){
    	return mOutline;
    }

	@Override
	public char charAt(int index) {
		return title.charAt(index);
	}

	@Override
	public int length() {
		return title.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return title.subSequence(start, end);
	}
	
	@Override
	public String toString() {
		return title;
	}
}
