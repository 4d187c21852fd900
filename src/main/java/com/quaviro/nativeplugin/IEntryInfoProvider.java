package com.quaviro.nativeplugin;

/**
 * A host that opens an entry.
 */
public interface IEntryInfoProvider {
    EntryInfo getEntryInfo();

    void setEntryInfo(EntryInfo entryInfo);
}
