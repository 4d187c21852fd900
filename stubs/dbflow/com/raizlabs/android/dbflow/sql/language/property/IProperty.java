// Stand-in for DBFlow 3.x's IProperty: a column of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty {
    /**
     * The column as written in SQL, quoted and qualified by its table alias if it has one.
     */
    String getQuery();

    /**
     * The key of the column's value in ContentValues and cursors.
     */
    String getCursorKey();

    /**
     * The key of the column's value in a model container, the plain column name.
     */
    String getContainerKey();

    NameAlias getNameAlias();
}
