// Stand-in for DBFlow 3.x's ForeignKeyContainer: the primary key values of a model, by column name.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.HashMap;
import java.util.Map;

public class ForeignKeyContainer<TModel> extends ModelContainer<TModel, Map<String, Object>> {
    public ForeignKeyContainer(Class<TModel> table) {
        super(table, new HashMap<String, Object>());
    }

    public void put(IProperty property, Object value) {
        put(property.getContainerKey(), value);
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void put(String key, Object value) {
        data.put(key, value);
    }
}
