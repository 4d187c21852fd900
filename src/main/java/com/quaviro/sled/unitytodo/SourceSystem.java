package com.quaviro.sled.unitytodo;

import java.io.Serializable;

/**
 * A system that to-do items come from (an entry of the unified to-do service's source list): its
 * code, which filters the lists, and its name. Two entries are the same source when their codes are
 * equal, so a choice passed through an intent still matches its list entry.
 */
public class SourceSystem implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String code;
    protected String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SourceSystem)) return false;
        SourceSystem other = (SourceSystem) o;
        return code == null ? other.code == null : code.equals(other.code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
