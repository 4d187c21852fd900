// Stand-in for ActiveAndroid 3.1's UtilDateSerializer: a java.util.Date is stored as its milliseconds.
package com.activeandroid.serializer;

import java.util.Date;

public final class UtilDateSerializer extends TypeSerializer {
    @Override
    public Class<?> getDeserializedType() {
        return Date.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }

    @Override
    public Long serialize(Object data) {
        return data == null ? null : ((Date) data).getTime();
    }

    @Override
    public Date deserialize(Object data) {
        return data == null ? null : new Date((Long) data);
    }
}
