/*
 * Wraps a native annotation handle together with the page it belongs to, and forwards its getters
 * and setters to JNI native methods that receive that handle. The page supplies the page index,
 * the conversion between page and user coordinates for rectangles, the document and page handles
 * that some native calls also need, and the media box used when rendering the annotation to an
 * image. The flag helpers read the current flag word, change one bit and write the whole word
 * back, so the other bits survive. Annotations on a page are walked as a chain through getNext.
 * export gathers the common properties into a small XML document and returns it Base64 encoded.
 */
package com.sydanor.pdf.core;

import android.util.Base64;

import com.sydanor.pdf.core.kgsignature.cosobject.PdfObject;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SPAnnotation {
    /**
     * Native handle of the annotation, passed to the native calls below; delete sets it to zero.
     */
    private long mNativeAnnot;
    /**
     * Owning page; provides the index, the coordinate transforms, the document and page handles,
     * and the media box.
     */
    private SPPage mPage;

    /**
     * Stores the handle without checking it, so a zero handle is kept as is.
     */
    public SPAnnotation(long annotHandle, SPPage page) {
        mNativeAnnot = annotHandle;
        mPage = page;
    }

    public String getSubtype() {
        return nativeAnnotSubtype(mNativeAnnot);
    }

    /**
     * Numeric type code; export compares it against a fixed set of codes to decide which fields to
     * write.
     */
    public long getType() {
        return nativeAnnotType(mNativeAnnot);
    }

    public int getPageIndex() {
        return mPage.getIndex();
    }

    /**
     * Walks the page's annotation chain: each call builds a fresh wrapper that shares this page,
     * and a zero handle from native code ends the chain with null, so a loop should run until
     * null.
     */
    public SPAnnotation getNext() {
        long annot = nativeAnnotNext(mNativeAnnot);
        if (annot != 0) {
            return new SPAnnotation(annot, mPage);
        }
        return null;
    }

    public int getFlags() {
        return nativeAnnotFlags(mNativeAnnot);
    }

    /**
     * Native code fills a four-element array in page space, which is handed to the page for
     * conversion before its values, read in llx, lly, urx, ury order, become an SPRect.
     */
    public SPRect getRect() {
        float[] rect = new float[4];
        nativeAnnotRect(mNativeAnnot, rect);

        // PDF坐标系转换为用户坐标系
        mPage.transformPageToUser(rect);
        return new SPRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public String getUniqueName() {
        return nativeAnnotUniqueName(mNativeAnnot);
    }

    public String getContents() {
        return nativeAnnotContents(mNativeAnnot);
    }

    public String getTitle() {
        return nativeAnnotTitle(mNativeAnnot);
    }

    public String getSubject() {
        return nativeAnnotSubject(mNativeAnnot);
    }

    //transform rect from user coordinate to page coordinate
    public long setRect(float[] rect) {
        // Reverse of getRect: the page converts the user-space array before native code stores it,
        // so callers pass user coordinates in the same four-value order.
        mPage.transformUserToPage(rect);

        return nativeAnnotSetRect(mNativeAnnot, rect);
    }

    public long setBlendMode(String mode) {
        return nativeAnnotSetBlendMode(mNativeAnnot, mode);
    }

    public long setRotation(long rotate) {
        return nativeAnnotSetRotation(mNativeAnnot, rotate);
    }

    public long setImageAppearance(Appearance_Type ApType, Image_Type ImgType, String path) {
        // The enum ordinals are sent as integer codes, so reordering the Appearance_Type or
        // Image_Type constants changes what native code receives.
        return nativeAnnotSetImageAppearance(mPage.getDocumentHandle(), mNativeAnnot, ApType.ordinal(),
                                            ImgType.ordinal(), path);
    }

    public void delete() {
        // After the native delete the handle is zeroed, so later calls on this object pass zero
        // rather than the released handle.
        nativeAnnotDelete(mNativeAnnot);
        mNativeAnnot = 0;
    }

    public void setFlags(int flags) {
        nativeAnnotSetFlags(mNativeAnnot, flags);
    }

    public boolean isInvisible() {
        int flags = nativeAnnotFlags(mNativeAnnot);
        // True when bit 0x01 or bit 0x02 of the flag word is set; flags 0x06 has bit 0x02 and
        // gives true, while 0x04 gives false.
        return ((flags & 0x01) == 1 || (flags & 0x02) == 2) ? true : false; /*忽略打印和查看*/
    }

    public boolean isReadOnly() {
        int flags = nativeAnnotFlags(mNativeAnnot);
        // Tests bit 0x40, the bit setReadOnly changes; flags 0x44 gives true and 0x04 false.
        return ((flags & 0x40) == 64) ? true : false;
    }

    public boolean isLocked() {
        int flags = nativeAnnotFlags(mNativeAnnot);
        // Tests bit 0x80, the bit setLock changes.
        return ((flags & 0x80) == 128) ? true : false;
    }

    public String getCreationDate() {
        // Converts the raw date to yyyy-MM-dd HH:mm:ss and falls back to the raw string whenever
        // it does not fit that shape.
        String createDate = nativeAnnotCreationDate(mNativeAnnot);
        // now convert the date format to be human readable instead of raw string
        // in the format of D:yyyyMMddHHmmss
        try {
            // Only strings starting with D are reformatted; an empty string or any other first
            // character is returned unchanged.
            if (createDate.length() != 0) {
                if (createDate.charAt(0) == 'D') {
                    int start = createDate.indexOf(":");
                    // The digits run from just after the colon to fixed index 16: for
                    // D:yyyyMMddHHmmss the colon is at index 1, so indices 2 to 15 give exactly
                    // the 14 pattern digits, and anything after them, such as a time-zone suffix,
                    // is dropped. A string shorter than 16 characters throws and the outer catch
                    // returns it raw; without a colon start+1 is 0, the substring begins with D
                    // and parsing fails.
                    String newStr = createDate.substring(start+1,16);
                    SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date();
                    try {
                        date = time.parse(newStr);
                        SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        return time2.format (date);
                    } catch (ParseException e) {
                        // A parse failure is only logged; control then falls through and the raw
                        // string is returned.
                        e.printStackTrace();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            //if the string does not contain what we expect
            return createDate;
        }
        return createDate;
    }

    public String getModifiedDate() {
        // Same conversion and fallbacks as getCreationDate, applied to the modification date.
        String modifiedDate = nativeAnnotModifiedDate(mNativeAnnot);
        try {
            if(modifiedDate.length() != 0) {
                if(modifiedDate.charAt(0) == 'D') {
                    int start = modifiedDate.indexOf(":");
                    String newStr = modifiedDate.substring(start+1,16);
                    SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date();
                    try {
                        date = time.parse(newStr);
                        SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        return time2.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            //if the string does not contain what we expect
            return modifiedDate;
        }
        return modifiedDate;
    }

    public long setContents(String contents) {
        return nativeAnnotSetContents(mNativeAnnot, contents);
    }

    public long setTransparency(float val) {
        return nativeAnnotSetTransparency(mNativeAnnot, val);
    }

    public long setColor(float[] c) {
        return nativeAnnotSetColor(mNativeAnnot, c);
    }

    public long setBorderWidth(float w) {
        return nativeAnnotBorderWidth(mNativeAnnot, w);
    }

    public long setInkList(float[][] inkList, int[] counts, int ncount) {
        // The stroke arrays and counts are forwarded as given; no length checks happen on the Java
        // side.
        return nativeAnnotSetInkList(mNativeAnnot, inkList, counts, ncount);
    }

    public long updateAppearance() {
        return nativeAnnotUpdateAppearance(mNativeAnnot);
    }

    /**
     * Each constant's ordinal is the code sent to native code, so the order of the constants
     * matters.
     */
    public enum Appearance_Type {
        STANDARD,
        SIG
    }

    /**
     * Ordinal is sent as the image format code, so JPEG must stay before PNG.
     */
    public enum Image_Type {
        JPEG,
        PNG
    }

    public long setFormAppearance(Appearance_Type ApType, float width, float height, byte[] data) {
        // Uses the ApType ordinal as its code, like setImageAppearance, and takes the document
        // handle from the page.
        return nativeAnnotSetFormAppearance(mPage.getDocumentHandle(), mNativeAnnot, ApType.ordinal(), width, height, data);
    }

    // if the annotation is a widget in page, find its field
    public SPField getAssociatedField() {
        long field = nativeAnnotGetField(mNativeAnnot);
        // A zero field handle means there is no field and yields null.
        if(field != 0) {
            return new SPField(field);
        }
        return null;
    }

    public long setFormApByAbsoluteCoordinate(float llx, float lly, float urx, float ury, byte[] data)
    {
        // Unlike setRect, these coordinates reach native code without any page transform.
        return nativeAnnotSetFormApAbsoluteCoordinate(mNativeAnnot, llx, lly, urx, ury, data);
    }

    public long setFontColor(float r, float g, float b) {
        return nativeAnnotSetFontColor(mNativeAnnot, r, g, b);
    }

    public long setFontSize(float fontsize) {
        return nativeAnnotSetFontSize(mNativeAnnot, fontsize);
    }

    public float getFontSize() {
        return nativeAnnotGetFontSize(mNativeAnnot);
    }

    public int getFontColor() {
        return nativeAnnotGetFontColor(mNativeAnnot);
    }

    public void setTitle(String title) {
        nativeAnnotSetTitle(mNativeAnnot, title);
    }

    public void setAnnotLine(float x1, float y1, float x2, float y2) {
        nativeAnnotSetAnnotLine(mNativeAnnot, x1, y1, x2, y2);
    }

    /**
     * setAnnotLineStyle sends these ordinals to native code, so new constants must not be inserted
     * between existing ones.
     */
    public enum LineStyle {
        LE_None,//无线段注释结束样式
        LE_Square,//线段结束样式为方形
        LE_Circle,//线段结束样式为圆形
        LE_Diamond,//线段结束样式为钻石形
        LE_OpenArrow,//线段结束样式为开箭头
        LE_ClosedArrow,//线段结束样式为闭箭头
        LE_Butt,
        LE_ROpenArrow,
        LE_RClosedArrow,
        LE_Slash//线段结束样式为斜杠
    }

    public void setAnnotLineStyle(LineStyle startStyle, LineStyle endStyle) {
        nativeAnnotSetAnnotLineStyle(mNativeAnnot, startStyle.ordinal(), endStyle.ordinal());
    }

    public float[] getAnnotLine() {
        float[] points = new float[4];
        // The new four-element array is filled by native code and returned with no coordinate
        // transform, unlike getRect.
        nativeAnnotGetAnnotLine(mNativeAnnot, points);

        return points;
    }

    public long saveToPNG(float dpi, String filepath) {
        // The page's media box is passed along with the dpi so native code renders against the
        // full page bounds; saveToJPEG does the same for JPEG output.
        SPRect box = mPage.getBounds(SPBoxEnum.MEDIA);
        return nativeAnnotSaveToPNG(mNativeAnnot, dpi, filepath, box.llx, box.lly, box.urx, box.ury);
    }

    public long saveToJPEG(float dpi, String filepath) {
        SPRect box = mPage.getBounds(SPBoxEnum.MEDIA);
        return nativeAnnotSaveToJPEG(mNativeAnnot, dpi, filepath, box.llx, box.lly, box.urx, box.ury);
    }

    public long saveToPNGBySrc(String filepath)
    {
        // No dpi or page box is passed here.
        return nativeAnnotSaveToPNGBySrc(mNativeAnnot, filepath);
    }

    public void setReadOnly(boolean readOnly) {
        // Read-modify-write of the flag word so only bit 0x40 changes: flags 0x04 becomes 0x44
        // when set, and 0x44 becomes 0x04 when cleared.
        int flags = nativeAnnotFlags(mNativeAnnot);

        if(readOnly) {
            flags |= 0x40;
        } else {
            flags &= (~0x40);
        }

        nativeAnnotSetFlags(mNativeAnnot, flags);
    }

    public void setCreationDate(String cdate) {
        nativeAnnotSetCreationDate(mNativeAnnot, cdate);
    }

    public void setModifiedDate(String mdate) {
        nativeAnnotSetModifiedDate(mNativeAnnot, mdate);
    }

    public void setUniqueName(String uname) {
        nativeAnnotSetUniqueName(mNativeAnnot, uname);
    }

    public void setSubject(String subj) {
        nativeAnnotSetSubject(mNativeAnnot, subj);
    }

    public void setLock(boolean lock) {
        // Same read-modify-write as setReadOnly, on bit 0x80: flags 0x04 becomes 0x84 when locking
        // and returns to 0x04 when unlocking.
        int flags = nativeAnnotFlags(mNativeAnnot);

        if(lock) {
            flags |= 0x80;
        } else{
            flags &= (~0x80);
        }

        nativeAnnotSetFlags(mNativeAnnot, flags);
    }

    public long getColor() {
        return nativeAnnotColor(mNativeAnnot);
    }

    public float getTransparency() {
        return nativeAnnotGetTransparency(mNativeAnnot);
    }

    public float getBorderWidth() {
        return nativeAnnotGetBorderWidth(mNativeAnnot);
    }

    public String getItName() {
        return nativeAnnotIT(mNativeAnnot);
    }

    public String getStampAP() {
        return nativeAnnotStampAP(mNativeAnnot);
    }

    public long setStampAP(String sap) {
        return nativeAnnotSetStampAP(mNativeAnnot, sap);
    }

    /*
     * export Annot to Annot xml
     */
    public String export() throws UnsupportedEncodingException
    {
        StringBuilder exportAnnotXml = new StringBuilder("");

        exportAnnotXml.append("<Annot>");

        // Only the type codes listed below get a body; any other type exports as an empty Annot
        // element, still Base64 encoded.
        long subType = getType();  //Subtype

        if ( subType == 0 || subType == 2 || subType == 3 || subType == 4|| subType == 5 || subType == 8|| subType == 9 || subType == 11 || subType == 12 )
        {
            long mPageIndex = getPageIndex();  //Page

            // In user coordinates, because getRect transforms the native rectangle.
            SPRect m_srcRect = getRect();

            int mflag = getFlags(); //Flag

            // These are the reformatted strings from the getters, or the raw strings when
            // reformatting failed.
            String mcrdate = getCreationDate(); //CreationDate
            String mdate = getModifiedDate(); //M

            String title = getTitle();
            String subject = getSubject();
            String nm = getUniqueName();
            String mcontent = getContents();
            long color = getColor();
            float bwidth = getBorderWidth();
            float trasparent = getTransparency();

            exportAnnotXml.append(String.format("<Subtype>%d</Subtype>", subType));
            exportAnnotXml.append(String.format("<Page>%d</Page>", mPageIndex));

            // Each coordinate is written with four decimal places.
            exportAnnotXml.append(String.format( "<Rect llx=\"%.4f\" lly=\"%.4f\" urx=\"%.4f\" ury=\"%.4f\" />", m_srcRect.llx, m_srcRect.lly, m_srcRect.urx, m_srcRect.ury ));
            exportAnnotXml.append(String.format("<Flag>%d</Flag>", mflag));
            exportAnnotXml.append(String.format("<CreationDate>%s</CreationDate>", mcrdate));
            exportAnnotXml.append(String.format("<M>%s</M>", mdate));

            // These four text fields pass through escapeXml; a null value stays null and
            // String.format then prints the word null.
            exportAnnotXml.append(String.format("<Title>%s</Title>", escapeXml(title)));
            exportAnnotXml.append(String.format("<Subj>%s</Subj>", escapeXml(subject)));
            exportAnnotXml.append(String.format("<NM>%s</NM>", escapeXml(nm)));
            exportAnnotXml.append(String.format("<Contents>%s</Contents>", escapeXml(mcontent)));
            exportAnnotXml.append(String.format("<Color>%d</Color>", color));
            exportAnnotXml.append(String.format("<Border>%.4f</Border>", bwidth));
            exportAnnotXml.append(String.format("<T>%.4f</T>", trasparent));

            // Type code 2 adds the IT name and code 12 the stamp appearance name, each written as
            // returned by native code.
            if (subType == 2)
            {
                String it = getItName();
                exportAnnotXml.append(String.format("<IT>%s</IT>", it));
            }
            else if (subType == 12)
            {
                String stampAP = getStampAP();
                exportAnnotXml.append(String.format("<AP>%s</AP>", stampAP));
            }
        }

        exportAnnotXml.append("</Annot>");

        // The XML becomes UTF-8 bytes and then Base64 with Android's DEFAULT flags, which break
        // the output into lines and end it with a newline.
        String base64String = Base64.encodeToString(exportAnnotXml.toString().getBytes ("utf-8"), Base64.DEFAULT);

        return base64String;
    }

    /**
     * Replaces & first so the ampersands introduced for < and > are not escaped again: a<b&c
     * becomes a&lt;b&amp;c. Quotes are left alone, which is enough for element text.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public int deletePenNearPoint(float x, float y, int penWidth) {
        return nativeAnnotDeletePenNearPoint(mNativeAnnot, x, y, penWidth);
    }

    public void updatePenPoint() {
        nativeAnnotUpdatePenPoint(mNativeAnnot);
    }

    public int getObjNumber() {
        return  nativeAnnotGetObjNumber(mNativeAnnot);
    }

    /**
     * The ID and info setters also pass the document handle; their getters need only the
     * annotation handle.
     */
    public void setAnnotID(String annotID) { nativeAnnotSetAnnotID(mNativeAnnot, mPage.getDocumentHandle(), annotID); }

    public String getAnnotID() { return nativeAnnotGetAnnotID(mNativeAnnot); }

    public void setAnnotInfo(String annotInfo) { nativeAnnotSetAnnotInfo(mNativeAnnot, mPage.getDocumentHandle(), annotInfo); }

    public String getAnnotInfo() { return nativeAnnotGetAnnotInfo(mNativeAnnot); }

    public void setInvisible(boolean invisible) {
        // Hiding sets bit 0x02. Showing sets bit 0x04 and then masks with 0xfffd, which clears bit
        // 0x02 and every bit above the low sixteen, so flags 0x02 becomes 0x04. The result is
        // written through setFlags.
        int flags = nativeAnnotFlags(mNativeAnnot);
        if(invisible) {
            flags |= 0x0002;
        } else {
            flags |= 0x0004;
            flags &= 0xfffd;
        }

        setFlags(flags);
    }

    public void setAnnotSound(byte[] data, int rate, int channels, int bitspersample) {
        // Sample rate, channel count and bits per sample go with the data; the getters below read
        // each of them back separately.
        nativeAnnotSetSound(mNativeAnnot, data, rate, channels, bitspersample);
    }

    public byte[] getAnnotSound() {
        return nativeAnnotGetSound(mNativeAnnot);
    }

    public long getAnnotSoundRate() {
        return nativeAnnotGetSoundRate(mNativeAnnot);
    }

    public long getAnnotSoundChannels() {
        return nativeAnnotGetSoundChannels(mNativeAnnot);
    }

    public long getAnnotSoundBitspersample() {
        return nativeAnnotGetSoundBitspersample(mNativeAnnot);
    }

    public void setVertorData(float llx, float lly, float urx, float ury, String data) {
        // The coordinates go to native code untransformed, together with the document handle.
        nativeAnnotSetVertorData(mNativeAnnot, mPage.getDocumentHandle(), llx, lly, urx, ury, data);
    }

    public PdfObject getAnnotObjectContents() {
        return nativeAnnotGetObjectContents(mNativeAnnot);
    }

    public void insertKGSeal(String baseInfo, byte[] certData, byte[] signData, String batchId) {
        // The seal data is passed with the document handle from the page.
        nativeAnnotInsertKGSeal(mNativeAnnot, mPage.getDocumentHandle(), baseInfo, certData, signData, batchId);
    }

    public byte[] getAnnotBaseInfo() {
        return nativeAnnotGetBaseInfo(mNativeAnnot);
    }

    public void setKGSealState(boolean isValid) {
        // The page is loaded before its handle is read, since the native call receives both the
        // page and document handles.
        mPage.load();
        long pageHandle = mPage.getPageHandle();
        long documentHandle = mPage.getDocumentHandle();
        nativeAnnotSetKGSealState(mNativeAnnot, pageHandle, documentHandle, isValid);
    }

    public String getAnnotBatchID() { return nativeAnnotGetBatchId(mNativeAnnot); }

    //获取自由文本注释名
    public String getAnnotFTName() { return nativeAnnotFTObj(mNativeAnnot); }

    //获取自定义图章注释资源流
    public String getSrcStampAP() { return nativeAnnotGetSrcStampAP(mNativeAnnot); }

    //设置自由注释行样式
    public long setFreeTextLineFeed(int feed) { return nativeAnnotSetFreeTextLineFeed(mNativeAnnot, feed); }

    /**
     * Native bridge: each method takes the annotation handle, and those that also take a document
     * or page handle get it from mPage through the wrappers above. Because these are JNI bindings,
     * renaming a method or moving the class breaks the link to native code.
     */
    public native long    nativeAnnotColor(long annotHandle);
    public native long    nativeAnnotRect(long annotHandle,float[] pRect);
    public native String  nativeAnnotSubtype(long annotHandle);
    public native long    nativeAnnotType(long annotHandle);
    public native String  nativeAnnotUniqueName(long annotHandle);
    public native String  nativeAnnotContents(long annotHandle);
    public native String  nativeAnnotTitle(long annotHandle);
    public native String  nativeAnnotSubject(long annotHandle);
    public native String  nativeAnnotModifiedDate(long annotHandle);
    public native long    nativeAnnotSetRect(long annotHandle, float[] rect);
    public native long    nativeAnnotSetBlendMode(long annotHandle,String mode);
    public native long    nativeAnnotSetRotation(long annotHandle, long rotation);
    public native long    nativeAnnotSetImageAppearance(long documentHandle, long annotHandle, int apType, int imgType, String path);
    public native long    nativeAnnotNext(long annotHandle);
    public native int     nativeAnnotFlags(long annotHandle);
    public native long    nativeAnnotSetFlags(long annotHandle,int flags);
    public native String  nativeAnnotCreationDate(long annotHandle);
    public native long    nativeAnnotDelete(long annotHandle);
    public native long    nativeAnnotSetContents(long annotHandle, String contents);
    public native long    nativeAnnotSetTransparency(long annotHandle, float trans);
    public native long    nativeAnnotSetColor(long annotHandle, float[] color);
    public native long    nativeAnnotBorderWidth(long annotHandle, float width);
    public native long    nativeAnnotSetInkList(long annotHandle, float[][] inkList, int[] em, int containerSize);
    public native long    nativeAnnotUpdateAppearance(long annotHandle);
    public native long    nativeAnnotSetFormAppearance(long documentHandle, long annotHandle, int apType, float width, float height, byte[] data);
    public native long    nativeAnnotGetField(long annotHandle);
    public native long    nativeAnnotSetFormApAbsoluteCoordinate(long annotHandle, float llx, float lly, float urx, float ury, byte[] data);
    public native long    nativeAnnotSetFontColor(long annotHandle, float r, float g, float b);
    public native long    nativeAnnotSetFontSize(long annotHandle, float fontSize);
    public native float   nativeAnnotGetFontSize(long annotHandle);
    public native int     nativeAnnotGetFontColor(long annotHandle);
    /**
     * Style codes arrive as long values, widened from the enum ordinals passed by
     * setAnnotLineStyle.
     */
    public native long    nativeAnnotSetAnnotLineStyle(long annotHandle, long pStartStyle, long pEndStyle);
    public native long    nativeAnnotSetAnnotLine(long annotHandle, float x1, float y1, float x2, float y2);
    public native long    nativeAnnotGetAnnotLine(long annotHandle, float points[]);
    public native long    nativeAnnotSetTitle(long annotHandle, String strTitle);
    /**
     * The four page floats are the media box bounds supplied by saveToPNG and saveToJPEG.
     */
    public native int     nativeAnnotSaveToPNG(long annotHandle, float dpi, String imgPath, float pageLLX, float pageLLY, float pageURX, float pageURY);
    public native int     nativeAnnotSaveToJPEG(long annotHandle, float dpi, String imgPath, float pageLLX, float pageLLY, float pageURX, float pageURY);
    public native int     nativeAnnotSaveToPNGBySrc(long annotHandle, String imgPath);
    public native long    nativeAnnotInvisible(long annotHandle);
    public native long    nativeAnnotSetCreationDate(long annotHandle,String crDate);
    public native long    nativeAnnotSetModifiedDate(long annotHandle,String modifyDate);
    public native long    nativeAnnotSetUniqueName(long annotHandle,String nm);
    public native long    nativeAnnotSetSubject(long annotHandle,String strSubject);
    public native long    nativeAnnotSetInvisible(long annotHandle, boolean invisible);
    public native float   nativeAnnotGetTransparency(long annotHandle);
    public native float   nativeAnnotGetBorderWidth(long annotHandle);
    public native String  nativeAnnotIT(long annotHandle);
    public native String  nativeAnnotStampAP(long annotHandle);
    /*
     * set stamp annot's custom appearance stream name
     */
    public native long    nativeAnnotSetStampAP(long annotHandle, String customName);
    /*
     * delete pen or brush that close to the input point
     */
    public native int     nativeAnnotDeletePenNearPoint(long annotHandle, float x, float y, int penWidth);
    public native long    nativeAnnotUpdatePenPoint(long annotHandle);

    /*
     * obj nuber of the annot
     */
    public native int     nativeAnnotGetObjNumber(long annotHandle);

    public native long        nativeAnnotSetAnnotID(long annotHandle, long pDoc, String annot_oid);
    public native String      nativeAnnotGetAnnotID(long annotHandle);

    public native long        nativeAnnotSetAnnotInfo(long annotHandle, long pDoc, String jsonStr);
    public native String      nativeAnnotGetAnnotInfo(long annotHandle);

    public native long        nativeAnnotSetSound(long annotHandle, byte[] data, int rate, int channels, int bitspersample);
    public native byte[]      nativeAnnotGetSound(long annotHandle);
    public native long        nativeAnnotGetSoundRate(long annotHandle);
    public native long        nativeAnnotGetSoundChannels(long annotHandle);
    public native long        nativeAnnotGetSoundBitspersample(long annotHandle);

    public native long        nativeAnnotSetVertorData(long annotHandle,long pDoc, float llx, float lly, float urx, float ury, String svg);

    public native PdfObject   nativeAnnotGetObjectContents(long annotHandle);

    public native long        nativeAnnotInsertKGSeal(long annotHandle,long pDoc, String base_info, byte[] cert, byte[] sign, String batchid);
    public native byte[]      nativeAnnotGetBaseInfo(long annotHandle);
    public native long        nativeAnnotSetKGSealState(long annotHandle, long pPage, long pDoc, boolean isValid);
    public native String      nativeAnnotGetBatchId(long annotHandle);

    //获取注释的自由文本注释名
    public native String         nativeAnnotFTObj(long annotHandle);
    //获取自定义图章注释的资源流
    public native String         nativeAnnotGetSrcStampAP(long annotHandle);
    //设置自由文本的行样式
    public native long           nativeAnnotSetFreeTextLineFeed(long annotHandle,int alignType);
}
