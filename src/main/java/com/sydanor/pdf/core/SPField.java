/*
 * Wraps one native form-field handle and forwards each query or edit to a native call on it.
 * Fields are walked as a chain: getNext() returns a new wrapper for the following handle, or null
 * at the end. The flag helpers read the field flags, change or test one bit, and write the flags
 * back where needed. getFieldInfo() fills an SPFieldInfo once and caches it.
 */
package com.sydanor.pdf.core;

public final class SPField {
    private long mNativeField;
    /**
     * Filled by the first getFieldInfo() call and reused afterwards, so later changes to the field
     * are not reflected unless this is reset to null.
     */
    public SPFieldInfo mInfo;

    public SPField(long pField) {
        mNativeField = pField;
    }

    public long getHandle() {
        return mNativeField;
    }

    public void delete() {
        nativeFieldDelete(mNativeField);
        // The handle is zeroed after deletion, so later calls on this wrapper pass 0 to native
        // code.
        mNativeField = 0;
    }

    public SPField getNext() {
        long nextField = nativeFieldNext(mNativeField);
        return nextField != 0 ? new SPField(nextField) : null;
    }

    public int getFlags() {
    	return nativeFieldGetFlags(mNativeField);
    }
    public SPRect getRect() {
        float[] rect = new float[4];
        nativeFieldGetRect(mNativeField, rect);
        return new SPRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public long getType() {
        return nativeFieldGetType(mNativeField);
    }

    public String getName() {
        return nativeFieldGetName(mNativeField);
    }

    public String getAlternateName() {
        return nativeFieldGetAlternateName(mNativeField);
    }

    public String getMappingName() {
        return nativeFieldGetMappintName(mNativeField);
    }

    public String getValue() {
        return nativeFieldGetValue(mNativeField);
    }

    public long setValue(String val) {
        return nativeFieldSetValue(mNativeField, val);
    }

    public SPSignature createSignature() {
        long sig = nativeFieldCreateSig(mNativeField);
        // The SPSignature keeps both the field handle and the signature handle; a signature handle
        // of 0 gives null.
        return sig != 0 ? new SPSignature(mNativeField, sig) : null;
    }

    public long setName(String name) {
        return nativeFieldSetName(mNativeField, name);
    }

    public SPSignature getSignature() {
        long sig = nativeFieldGetSignature(mNativeField);
        return sig != 0 ? new SPSignature(mNativeField, sig) : null;
    }

    public int getPageIndex() {
        return nativeFieldGetPageIndex(mNativeField);
    }

    public boolean isReadOnly() {
        int Ff = nativeFieldGetFlags(mNativeField);
        // Bit 0x1 of the field flags marks read-only: flags 4097 give true, and flags 4096 give
        // false.
        return (Ff & 0x1) == 0x1 ? true : false;
    }
    
    public void checkButtonState() {
        nativeFieldCheckBtn(mNativeField);
    }
    
    public long clearSignature() {
        return nativeFieldClearSignature(mNativeField);
    }
    
    public String[] getComboxContent() {
        // A count of 0 or less returns null instead of an empty array; otherwise entries are read
        // by index, from 0 to count - 1.
        int strLen = nativeFieldGetOptLen(mNativeField);
        if (strLen > 0) {
            String[] optStr = new String[strLen];
            for (int i = 0; i < strLen; i++) {
                optStr[i] = nativeFieldGetOptString(mNativeField, i);
            }
            return optStr;
        }
        return null;
    }
    
    public SPFieldInfo getFieldInfo() {
        if(mInfo == null){
            mInfo = new SPFieldInfo();
            nativeFieldGetWidgetInfo(mNativeField, mInfo);
        }
        return mInfo;
    }
    
    public void setReadOnly() {
        int Ff = nativeFieldGetFlags(mNativeField);
        // The OR keeps all other flag bits, and the result is written back with
        // nativeFieldSetFlags.
        nativeFieldSetFlags(mNativeField, Ff | 0x01);
    }
    
    public String getDefaultAppearance() {
        return nativeFieldGetDA(mNativeField);
    }
    
    public void setDefaultAppearance(String da) {
        nativeFieldSetDA(mNativeField, da);
    }
    
    public void setMulitiline() {
        int Ff = nativeFieldGetFlags(mNativeField);
        // Shift binds tighter than OR, so this sets bit 4096 (0x01 << 12): flags of 1 become 4097.
        nativeFieldSetFlags(mNativeField, Ff | 0x01 << 12);
    }
    
    public boolean isMulitiline() {
        int Ff = nativeFieldGetFlags(mNativeField);
        // The same precedence applies here: Ff & 4096 is tested against 4096, which is true for
        // 4097 and false for 1.
        return (Ff & 0x01 << 12) == (0x01 << 12) ? true : false;
    }
    
    public boolean isInvisible() {
    	int f = nativeFieldGetWidgetFlags(mNativeField);
    	// Uses the widget flags, not the field flags. Either of the two lowest bits makes the
    	// result true, so 2 or 3 give true and 4 gives false.
    	return ((f & 0x01) == 0x01) || ((f & 0x02) == 0x02);
    }
    
	public native long nativeFieldDelete(long field);

    public native long nativeFieldNext(long field);

    public native int nativeFieldGetFlags(long field);
    
    public native int nativeFieldGetWidgetFlags(long field);
    
    public native long nativeFieldGetRect(long field, float[] rect);

    public native long nativeFieldGetType(long field);

    public native String nativeFieldGetName(long field);

    public native String nativeFieldGetAlternateName(long field);

    public native String nativeFieldGetMappintName(long field);

    public native String nativeFieldGetValue(long field);

    public native long nativeFieldSetValue(long field, String value);

    public native long nativeFieldCreateSig(long field);

    public native long nativeFieldSetName(long field, String name);

    public native long nativeFieldGetSignature(long field);

    public native int nativeFieldGetPageIndex(long field);
    
    public native long nativeFieldCheckBtn(long field);
    
    public native long nativeFieldClearSignature(long field);
    
    public native int nativeFieldGetOptLen(long field);
    
    public native String nativeFieldGetOptString(long field, int index);
    
    public native long nativeFieldGetWidgetInfo(long field, SPFieldInfo info);
    
    public native String nativeFieldGetDA(long field);
    
    public native long nativeFieldSetDA(long field, String da);
    
    public native long nativeFieldSetFlags(long field, int FFlag);
}
