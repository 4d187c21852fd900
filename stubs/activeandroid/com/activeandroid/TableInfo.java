// Stand-in for ActiveAndroid 3.1's TableInfo: the table of a Model class, its @Column fields and @Key columns, and the mapping of rows to models.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    /**
     * The name under which a query returns the SQLite rowid of each row, a loaded model's id.
     */
    public static final String ROW_ID = "_aa_rowid";
    /** The id column, the rowid under the name the fork's queries give it. */
    public static final String ID = "mId";

    private final Class<?> type;
    private final String tableName;
    private final Map<Field, String> columns = new LinkedHashMap<>();
    private final List<Field> keys = new ArrayList<>();

    TableInfo(Class<?> type) {
        this.type = type;
        this.tableName = getTableName(type);
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(field, column.name().isEmpty() ? field.getName() : column.name());
                if (field.isAnnotationPresent(Key.class)) {
                    keys.add(field);
                }
            }
        }
    }

    /**
     * The name in the class's @Table, or in its nearest annotated superclass.
     */
    public static String getTableName(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) {
                return table.name();
            }
        }
        return type.getSimpleName();
    }

    public String getTableName() {
        return tableName;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (`" + ID + "` INTEGER PRIMARY KEY AUTOINCREMENT");
        String separator = ", ";
        for (Map.Entry<Field, String> column : columns.entrySet()) {
            sql.append(separator).append('`').append(column.getValue()).append("` ").append(sqlType(column.getKey().getType()));
            String defaultValue = column.getKey().getAnnotation(Column.class).defalut();
            if (!defaultValue.isEmpty()) {
                sql.append(" DEFAULT ").append(defaultValue);
            }
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> fieldType) {
        TypeSerializer serializer = Cache.getParserForType(fieldType);
        Class<?> type = serializer != null ? serializer.getSerializedType() : fieldType;
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /**
     * The field's value in the form it is stored in: a Date as its milliseconds, a boolean as 1 or 0.
     */
    private static Object storedValue(Field field, Model model) {
        try {
            Object value = field.get(model);
            TypeSerializer serializer = Cache.getParserForType(field.getType());
            if (serializer != null) {
                value = serializer.serialize(value);
            }
            return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, String> column : columns.entrySet()) {
            Object value = storedValue(column.getKey(), model);
            if (value == null) {
                values.putNull(column.getValue());
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                values.put(column.getValue(), ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column.getValue(), ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                values.put(column.getValue(), (byte[]) value);
            } else {
                values.put(column.getValue(), value.toString());
            }
        }
        return values;
    }

    JSONObject toJson(Model model) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Field, String> column : columns.entrySet()) {
                json.put(column.getValue(), storedValue(column.getKey(), model));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Sets each column field whose column name is a key of the JSON object (a JSON null clears it); other fields keep their values.
     */
    void loadFromJson(Model model, JSONObject json) {
        for (Map.Entry<Field, String> column : columns.entrySet()) {
            if (!json.has(column.getValue())) {
                continue;
            }
            Field field = column.getKey();
            try {
                if (json.isNull(column.getValue())) {
                    if (!field.getType().isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                TypeSerializer serializer = Cache.getParserForType(field.getType());
                Class<?> type = serializer != null ? serializer.getSerializedType() : field.getType();
                Object value = jsonValue(json, column.getValue(), type);
                field.set(model, serializer != null ? serializer.deserialize(value) : value);
            } catch (JSONException | IllegalAccessException | ParseException e) {
                throw new IllegalArgumentException("Can't set " + column.getValue() + " of " + model.getClass().getSimpleName() + " from " + json, e);
            }
        }
    }

    private static Object jsonValue(JSONObject json, String key, Class<?> type) throws JSONException, ParseException {
        if (type == int.class || type == Integer.class) {
            return json.getInt(key);
        } else if (type == long.class || type == Long.class) {
            Object value = json.get(key);
            if (value instanceof String && !((String) value).matches("-?\\d+")) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) value).getTime();
            }
            return json.getLong(key);
        } else if (type == short.class || type == Short.class) {
            return (short) json.getInt(key);
        } else if (type == boolean.class || type == Boolean.class) {
            Object value = json.get(key);
            return value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(value) || json.getBoolean(key);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(key);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(key);
        } else if (type == char.class || type == Character.class) {
            return json.getString(key).charAt(0);
        }
        return json.getString(key);
    }

    /**
     * A WHERE clause matching the model's @Key columns, with its arguments added to args; null when the class has no key.
     */
    String keyWhere(Model model, List<String> args) {
        if (keys.isEmpty()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (Field key : keys) {
            Object value = storedValue(key, model);
            where.append(where.length() == 0 ? "" : " AND ").append('`').append(columns.get(key)).append('`');
            if (value == null) {
                where.append(" IS NULL");
            } else {
                where.append("=?");
                args.add(value.toString());
            }
        }
        return where.toString();
    }

    /**
     * One new model for each row of the cursor, filled from the columns it has; the cursor is closed.
     */
    public List<Model> load(Cursor cursor) {
        List<Model> models = new ArrayList<>();
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = (Model) constructor.newInstance();
                for (Map.Entry<Field, String> column : columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getValue());
                    if (index >= 0) {
                        setField(column.getKey(), model, cursor, index);
                    }
                }
                int rowIdIndex = cursor.getColumnIndex(ROW_ID);
                if (rowIdIndex < 0) {
                    rowIdIndex = cursor.getColumnIndex(ID);
                }
                if (rowIdIndex >= 0) {
                    model.setMId(cursor.getLong(rowIdIndex));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't load " + type, e);
        } finally {
            cursor.close();
        }
        return models;
    }

    private static void setField(Field field, Model model, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> fieldType = field.getType();
        if (cursor.isNull(index)) {
            if (!fieldType.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        TypeSerializer serializer = Cache.getParserForType(fieldType);
        Class<?> type = serializer != null ? serializer.getSerializedType() : fieldType;
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else if (type == char.class || type == Character.class) {
            value = cursor.getString(index).charAt(0);
        } else {
            value = cursor.getString(index);
        }
        field.set(model, serializer != null ? serializer.deserialize(value) : value);
    }
}
