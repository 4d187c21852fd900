// Stand-in for the KingGrid signature library's PdfDictionary (see PdfObject); keys keep their order.
package com.sydanor.pdf.core.kgsignature.cosobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PdfDictionary extends PdfObject {
    protected final LinkedHashMap<PdfName, PdfObject> map = new LinkedHashMap<>();

    public PdfDictionary() {
        super(DICTIONARY, null);
    }

    protected PdfDictionary(int type) {
        super(type, null);
    }

    public void put(PdfName key, PdfObject value) {
        map.put(key, value);
    }

    public PdfObject get(PdfName key) {
        return map.get(key);
    }

    public Set<PdfName> getKeys() {
        return map.keySet();
    }

    public Set<Map.Entry<PdfName, PdfObject>> getKeyValSet() {
        return map.entrySet();
    }

    /** Takes over the entries of the stream's dictionary. */
    public void merge(PdfStream stream) {
        map.putAll(stream.map);
    }
}
