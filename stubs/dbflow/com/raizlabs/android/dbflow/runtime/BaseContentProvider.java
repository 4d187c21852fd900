// Stand-in for DBFlow 3.x's BaseContentProvider: only its PropertyConverter, which resolves a column name to its property.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider {
    public interface PropertyConverter {
        IProperty fromName(String columnName);
    }
}
