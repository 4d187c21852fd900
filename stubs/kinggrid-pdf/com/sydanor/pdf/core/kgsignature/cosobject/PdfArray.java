// Stand-in for the KingGrid signature library's PdfArray (see PdfObject).
package com.sydanor.pdf.core.kgsignature.cosobject;

import java.util.ArrayList;

public class PdfArray extends PdfObject {
    private final ArrayList<PdfObject> list = new ArrayList<>();

    public PdfArray() {
        super(ARRAY, null);
    }

    public void add(PdfObject object) {
        list.add(object);
    }

    public ArrayList<PdfObject> getArrayList() {
        return list;
    }

    public PdfObject getPdfObject(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }
}
