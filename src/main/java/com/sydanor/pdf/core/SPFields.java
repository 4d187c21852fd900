/*
 * Reads a document's form fields through its native handle by walking the chain from
 * getRootField() with SPField.getNext(). Field rectangles are grouped by page index in TreeMaps,
 * so pages come out in ascending order. Field kinds are compared and created by FieldType ordinal,
 * so the enum order must match the native type codes.
 */
package com.sydanor.pdf.core;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * mUnsignedField is shared state: getUnsignedFieldsRects() rebuilds it, and getFieldsRects() also
 * clears and refills it.
 */
public final class SPFields {
    private long mNativeDoc;
    private TreeMap<Integer, ArrayList<SPRect>> mUnsignedField = new TreeMap<Integer, ArrayList<SPRect>>();

    public SPFields(long doc) {
        mNativeDoc = doc;
    }

    public int getSigFlags() {
        return nativeFieldsSigFlags(mNativeDoc);
    }

    public SPField getRootField() {
        long field = nativeFieldsLoad(mNativeDoc);
        // A return of 0 from native code becomes null, and the rect methods then return an empty
        // map.
        return field != 0 ? new SPField(field) : null;
    }
    
    public SPField createFormField(FieldType type) {
        long field = nativeFieldsCreate(mNativeDoc, type.ordinal());
        return field != 0 ? new SPField(field) : null;
    }
    
    public long getSignatureCount() {
        return nativeFieldsSignatureCount(mNativeDoc);
    }

    /**
     * 获取未签名的签名域的矩形，按页码分组
     * @param isUnsigned 是否重新加载
     * @return TreeMap<Integer, ArrayList<SPRect>> 
     */
    public TreeMap<Integer, ArrayList<SPRect>> getUnsignedFieldsRects(boolean isUnsigned ) {
        if (!isUnsigned) {
            // Without a reload the cached map is returned as it is, which stays empty until a
            // reload or getFieldsRects() has filled it.
            return mUnsignedField;
        }
        mUnsignedField.clear();
        SPField field = getRootField();
        while (field != null) {
			if (field.getType() == FieldType.SIGNATURE.ordinal()) {
				// Only signature fields with no signature object count as unsigned; signed ones
				// are skipped.
				SPSignature Sig = field.getSignature();
				if (Sig == null) {
					int index = field.getPageIndex();
					// Several unsigned fields on one page are appended to that page's list in
					// chain order.
					if (mUnsignedField.containsKey(index)) {
						ArrayList<SPRect> rcs = mUnsignedField.get(index);
						rcs.add(field.getRect());
					} else {
						index = field.getPageIndex();
						ArrayList<SPRect> rcs = new ArrayList<SPRect>();
						rcs.add(field.getRect());
						mUnsignedField.put(index, rcs);
					}
				}
			}
			field = field.getNext();
		}
        return mUnsignedField;
    }
    
    /**
     * Returns a new map of non-signature fields that are neither read-only nor invisible, grouped
     * by page. Unsigned signature rects are collected into mUnsignedField instead, which is
     * cleared first.
     */
    public TreeMap<Integer, ArrayList<SPRect>> getFieldsRects() {
        TreeMap<Integer, ArrayList<SPRect>> fields = new TreeMap<Integer, ArrayList<SPRect>>();
        mUnsignedField.clear();
        SPField field = getRootField();
        while (field != null) {
			if (field.getType() == FieldType.SIGNATURE.ordinal()) 
			{ // Sig
				SPSignature Sig = field.getSignature();
				if(Sig == null){
					int index = field.getPageIndex();
					if(mUnsignedField.containsKey(index)){
						ArrayList<SPRect> rcs = mUnsignedField.get(index);
						rcs.add(field.getRect());
					}else{
						index = field.getPageIndex();
						ArrayList<SPRect> rcs = new ArrayList<SPRect>();
						rcs.add(field.getRect());
						mUnsignedField.put(index, rcs);
					}
				}
			} else {
			     // Read-only fields are excluded first, then fields whose widget is hidden or
			     // invisible.
			     if(!field.isReadOnly()){
			    if(!field.isInvisible()){
			        int index = field.getPageIndex();
			        if (fields.containsKey(index)) {
			            ArrayList<SPRect> rcs = fields.get(index);
			            rcs.add(field.getRect());
			        } else {
			            index = field.getPageIndex();
			            ArrayList<SPRect> rcs = new ArrayList<SPRect>();
			            rcs.add(field.getRect());
			            fields.put(index, rcs);
			        }
			    }
			     }
			 }
			// Every field, whatever its kind, advances the walk, and the loop ends when getNext()
			// returns null.
			field = field.getNext();
		}
        // The caller gets a new map on each call, unlike the shared unsigned map.
        return fields;
    }
    
    public native int nativeFieldsSigFlags(long doc);
    public native long nativeFieldsLoad(long doc);
    public native long nativeFieldsCreate(long doc,  int formField);
    public native long nativeFieldsSignatureCount(long doc);
    
    /**
     * Ordinals 0 to 7 are sent to and compared with native code, so entries must not be reordered.
     */
    public enum FieldType {
        PUSH_BTN, // 按钮
        CHECK_BTN, // 复选
        RADIO_BTN, // 单选
        TEXT, // 文本输入
        COMBOX, // 下拉列表框
        LISTBOX, // 列表框
        SIGNATURE, // 签名域
        UNKNOWN
    };
}
