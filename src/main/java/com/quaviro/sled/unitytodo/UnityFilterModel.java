package com.quaviro.sled.unitytodo;

/**
 * The filter of the to-do lists: the source system picked on UnitySourceSystemFilterFragment and
 * the search keyword (matched against the title). No screen sets a time range, so the time
 * parameters stay unset.
 */
public class UnityFilterModel {
    protected SourceSystem sourceSystem;
    protected String keyword;
    protected String startTimeParam;
    protected String endTimeParam;

    public SourceSystem getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(SourceSystem sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public String getSourceSystemCode() {
        return sourceSystem == null ? null : sourceSystem.code;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getStartTimeParam() {
        return startTimeParam;
    }

    public String getEndTimeParam() {
        return endTimeParam;
    }
}
