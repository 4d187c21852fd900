/*
 * Builds an instance of a given class from a JSONObject by reflection, copying each JSON key into
 * the declared field of the same name. A value is stored as is when its simple type name matches
 * the field's. Otherwise String fields take String.valueOf of the value, and int or Integer fields
 * take Integer.parseInt of its text. Keys with no matching field, or whose parse fails, are logged
 * and skipped, so the remaining keys still fill in.
 */
package com.zenmerel.police.auth.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class JsonParser {
    private static final String TAG = JsonParser.class.getCanonicalName();

    static <T> T jsonToObj(JSONObject json, Class<T> tClass)
            throws InstantiationException, ClassNotFoundException, IllegalAccessException {

        // newInstance needs an accessible no-argument constructor; its failures propagate to the
        // caller instead of skipping a key.
        T instance = tClass.newInstance();

        Iterator<?> keys = json.keys();

        while (keys.hasNext()) {
            try {
                Object key = keys.next();


                LogUtils.e("key = " + key);

                String filedName = String.valueOf(key);

                Object value = json.get(filedName);


                LogUtils.e("value type = " + (value == null ? null : value.getClass().getSimpleName()));


                // Only fields declared on tClass itself match, not inherited ones; an unknown key
                // throws NoSuchFieldException, caught below so the loop moves on to the next key.
                Field field = tClass.getDeclaredField(filedName);

                // The previous accessibility is saved so each path below can restore it after
                // writing a private field.
                boolean isAccessible = field.isAccessible();

                field.setAccessible(true);

                if (value == null) {

                    field.set(instance, "");
                    field.setAccessible(isAccessible);
                    continue;
                }

                // Anonymous and local classes have no canonical name, so such values are skipped
                // and the field keeps its default.
                String valueClassCannonicalName = value.getClass().getCanonicalName();
                if (valueClassCannonicalName == null) {

                    field.setAccessible(isAccessible);
                    continue;
                }
                Class<?> aClass = Class.forName(valueClassCannonicalName);

                String valueSimpleName = aClass.getSimpleName();

                LogUtils.e("valueSimpleName = " + valueSimpleName);


                String filedCanonicalName = field.getType().getCanonicalName();

                LogUtils.e("filedCanonicalName = " + filedCanonicalName);


                if (filedCanonicalName == null) {
                    field.setAccessible(isAccessible);
                    continue;
                }

                // primitive int fields are handled through their wrapper class
                if ("int".equals(filedCanonicalName)) {
                    filedCanonicalName = Integer.class.getCanonicalName();
                }

                Class<?> fieldClazz = null;

                if (filedCanonicalName != null)
                    fieldClazz = Class.forName(filedCanonicalName);

                String fieldSimpleName = null;

                if (fieldClazz != null)
                    fieldSimpleName = fieldClazz.getSimpleName();


                LogUtils.e("fieldSimpleName = " + fieldSimpleName);

                // Types are compared by simple name only: a JSON Integer into an int or Integer
                // field, or a String into a String field, is stored directly.
                if (valueSimpleName.equals(fieldSimpleName)) {
                    LogUtils.e("equals ==");
                    field.set(instance, value);
                    field.setAccessible(isAccessible);
                    continue;
                }

                Method method = null;

                if (fieldClazz != null) {

                    LogUtils.e("fieldClazz = " + fieldClazz);

                    // Mismatched values are converted: a JSON Integer 5 into a String field
                    // becomes "5"; other field types get no conversion method and keep their
                    // defaults.
                    if (fieldClazz == String.class) {
                        LogUtils.e("method = valueOf");
                        method = fieldClazz.getMethod("valueOf", Object.class);
                    } else if (fieldClazz == Integer.class) {
                        LogUtils.e("method = parseInt");
                        method = fieldClazz.getMethod("parseInt", String.class);
                    }
                }

                if (method != null) {
                    // parseInt takes a String, so the value is stringified first: a JSON String
                    // "42" into an int field becomes 42, while "abc" raises
                    // InvocationTargetException, caught below.
                    field.set(instance, method.invoke(null, fieldClazz == Integer.class ? String.valueOf(value) : value));
                }


                field.setAccessible(isAccessible);

            } catch (NoSuchFieldException | JSONException | NoSuchMethodException | InvocationTargetException | SecurityException e) {
                // Per-key failures are printed and skipped, so one bad key does not abort the
                // object; IllegalAccessException and ClassNotFoundException still escape to the
                // caller.
                e.printStackTrace();
            }
        }


        // Fields with no matching key or no applicable conversion keep their constructor defaults.
        return instance;
    }
}
