package com.quaviro.sled.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization: objects to Base64 text and back, and deep copies. */
public class SerializeUtil {
    public static String objectToBase64(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object objectFromBase64(String text) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }

    /** A deep copy made by serializing the object and reading it back. */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) throws IOException, ClassNotFoundException {
        return (T) objectFromBase64(objectToBase64(object));
    }
}
