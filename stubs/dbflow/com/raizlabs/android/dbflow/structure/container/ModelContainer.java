// Stand-in for DBFlow 3.x's ModelContainer: a model's column values held by column name in another form of data, read back in the column's type.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public abstract class ModelContainer<TModel, DataClass> {
    protected final Class<TModel> table;
    protected DataClass data;

    protected ModelContainer(Class<TModel> table, DataClass data) {
        this.table = table;
        this.data = data;
    }

    public DataClass getData() {
        return data;
    }

    public abstract Object getValue(String key);

    public abstract void put(String key, Object value);

    /**
     * A column that the cursor lacks or holds NULL in has no value, which reads as null, 0 or false.
     */
    public void putDefault(String key) {
        put(key, null);
    }

    public ModelAdapter<TModel> getModelAdapter() {
        return FlowManager.getModelAdapter(table);
    }

    public TModel toModel() {
        return FlowManager.getContainerAdapter(table).toModel(this);
    }

    public String getStringValue(String key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolValue(String key) {
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && (value.toString().equals("1") || Boolean.parseBoolean(value.toString()));
    }

    public int getIntValue(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.intValue();
    }

    public long getLongValue(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.longValue();
    }

    public Long getLngValue(String key) {
        Number value = getNumber(key);
        return value == null ? null : value.longValue();
    }

    public Double getDbleValue(String key) {
        Number value = getNumber(key);
        return value == null ? null : value.doubleValue();
    }

    public Float getFltValue(String key) {
        Number value = getNumber(key);
        return value == null ? null : value.floatValue();
    }

    /**
     * The value converted from its stored form to the model type by the database's type converter.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTypeConvertedPropertyValue(Class<T> type, String key) {
        Object value = getValue(key);
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        TypeConverter converter = FlowManager.getTypeConverterForClass(type);
        return (T) converter.getModelValue(value);
    }

    private Number getNumber(String key) {
        Object value = getValue(key);
        if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        } else if (value == null || value.toString().isEmpty()) {
            return null;
        }
        return Double.parseDouble(value.toString());
    }
}
