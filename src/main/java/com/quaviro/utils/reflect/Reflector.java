/*
 * Reads and writes values on objects through dotted paths resolved by reflection, and converts
 * loose values to a target type with fastjson. tryGet walks a path one segment at a time, treating
 * each segment as a field read or, when it holds a parenthesis, as a method call whose {n}
 * placeholders pick arguments and types from two parallel arrays. Lookups go through the static
 * Cache maps, which search the class and then its superclasses using incursive and the Ergodic
 * helpers. get and the first set print failures and swallow them, while the tryGet overloads and
 * the second set pass them to the caller.
 */
package com.quaviro.utils.reflect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.sled.util.Util;
import com.google.common.base.Function;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reflector
{

    /**
     * Returns null both when the path really yields null and when a checked reflection exception
     * was printed. A null value partway along the path throws NullPointerException on the next
     * segment, and that exception is not caught here.
     */
    public static Object get(Object obj, String path)
    {
        try
        {
            return tryGet(obj, path);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes null values and classes, so the path may only name fields and methods without {n}
     * placeholders.
     */
    public static Object tryGet(Object obj, String path)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchFieldException, NoSuchMethodException
    {
        return tryGet(obj, path, null, null);
    }

    public static Object tryGet(Object obj, String path, Object[] values, Class<?>[] classes)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchFieldException, NoSuchMethodException
    {
        return tryGet(obj, path, values, classes, null);
    }

    public static Object tryGet(Object obj, String path, Object[] values, Class<?>[] classes, final Consumer<Method> beforeInvoke) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException, NoSuchMethodException
    {
        // Matches only the digits inside a brace pair, so "find({0},{2})" yields 0 and then 2, in
        // order of appearance.
        Pattern p = Pattern.compile("(?<=\\{)\\d+(?=\\})");
        // Each segment replaces obj with its result, and a segment can never contain a dot.
        // Example: "owner.find({1}).name" with values [x, y] and classes [X.class, Y.class] reads
        // field owner, calls find(Y) on it with y, then reads field name of the result.
        for (String sname : path.split("\\."))
        {
            final Class<?> objType = obj.getClass();
            int parenIndex;
            String name = sname;
            if ((parenIndex = sname.indexOf('(')) == -1)
            {//sname是字段
                // Throws NoSuchFieldException when neither the runtime class nor any of its
                // superclasses declares the name.
                Field field = Cache.getField(objType, name);
                obj = field.get(obj);
            }
            else
            {//sname是方法
                String methodName = sname.substring(0, parenIndex);
                //参数以{n}引用values和classes中的下标
                ArrayList<Object> methodValueList = new ArrayList<Object>();
                ArrayList<Class<?>> methodClassList = new ArrayList<Class<?>>();
                Matcher m = p.matcher(sname);
                while (m.find())
                {
                    // One index serves both arrays, so values and classes must be parallel and
                    // hold at least index+1 entries, or ArrayIndexOutOfBoundsException follows.
                    int index = Integer.parseInt(m.group());
                    methodValueList.add(values[index]);
                    methodClassList.add(classes[index]);
                }
                int iParamsCount = methodValueList.size();
                // getDeclaredMethod matches these types exactly against the declared parameters,
                // so a method declared with int needs int.class here, not Integer.class.
                final Class<?>[] methodClasses = new Class[iParamsCount];
                methodClassList.toArray(methodClasses);
                ClassesMatcher classesMatcher = new ClassesMatcher(methodClasses);
                Method method = Cache.getMethod(objType, methodName, classesMatcher);
                if (method == null)
                    throw new NoSuchMethodException(methodName);
                // The hook sees the resolved method before each call. Anything it throws is
                // printed and ignored, so the hook cannot cancel the invocation.
                if(beforeInvoke != null)
                    try{
                        beforeInvoke.accept(method);
                    } catch (Throwable e){e.printStackTrace();}
                obj = method.invoke(obj, methodValueList.toArray());
            }
        }
        return obj;
    }

    /**
     * Every failure, including a null intermediate object or an unknown field, is printed and
     * swallowed, and the target stays unchanged. The last segment must be a field name, not a
     * method call.
     */
    public static void set(Object targetObject, Object setObject, String path)
    {
        try
        {
            // Splits at the last dot: for "a.b.c" the target becomes get(obj, "a.b") and "c" is
            // then looked up as the field name.
            int lastIndex = path.lastIndexOf(".");
            if (lastIndex != -1)
            {
                targetObject = get(targetObject, path.substring(0, lastIndex));
                path = path.substring(lastIndex + 1);
            }
            Field field = Cache.getField(targetObject.getClass(), path);
            field.set(targetObject, setObject);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Splits the path the same way, but the prefix may contain {n} method calls resolved by
     * tryGet, and failures reach the caller. The last segment is still looked up as a field.
     */
    public static void set(Object targetObject, Object setObject, String path, Object[] values, Class<?>[] classes)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException
    {
        int lastIndex = path.lastIndexOf(".");
        if (lastIndex != -1)
        {
            targetObject = tryGet(targetObject, path.substring(0, lastIndex), values, classes);
            path = path.substring(lastIndex + 1);
        }
        Field field = Cache.getField(targetObject.getClass(), path);
        field.set(targetObject, setObject);
    }

    /**
     * Compares fully qualified names against the class itself, each interface and its
     * superinterfaces, and then the superclass chain, so a superclass name also gives true. For
     * example, ArrayList with "java.util.List" is true.
     */
    public static boolean isInterface(Class<?> c, String szInterface)
    {
        Class<?>[] face = c.getInterfaces();
        if (c.getName().equals(szInterface))
            return true;
        for (int i = 0, j = face.length; i < j; i++)
            if (isInterface(face[i], szInterface))
                return true;
        if (c.getSuperclass() != null)
        {
            return isInterface(c.getSuperclass(), szInterface);
        }
        return false;
    }

    /**
     * Replaces current with the handler's result for as long as current is non-null and judge
     * accepts it. The handlers in this class return the superclass to keep walking or null to
     * stop.
     */
    public static <T> void incursive(T root, Function<T, Boolean> judge, Function<T, T> handler)
    {
        T current = root;
        while (current != null && judge.apply(current))
        {
            current = handler.apply(current);
        }
    }

    /**
     * Returns value unchanged when its class is paramClazz or a subtype of it. Otherwise it
     * converts by target type: strings, four primitive kinds through Util, JSON containers as they
     * are, and anything else through a fastjson text round trip.
     */
    public static Object parseArgument(Type paramClazz, Object value)
    {
        if (value != null){
            if(value.getClass() == paramClazz)
                return value;
            if (paramClazz instanceof Class && ((Class)paramClazz).isAssignableFrom(value.getClass()))
                return value;

        }

        // A non-String value is serialized here, so 5 becomes "5" and a map becomes its JSON text.
        if (paramClazz == String.class)
            return value instanceof String ? value : JSON.toJSONString(value);
        // Here value is a boxed object such as Integer, so the Util helper does the conversion for
        // these four primitive targets.
        if (paramClazz == int.class)
            return value.getClass().isAssignableFrom(int.class) ? value : Util.getInteger(value);
        if (paramClazz == long.class)
            return value.getClass().isAssignableFrom(long.class) ? value : Util.getLong(value);
        if (paramClazz == double.class)
            return value.getClass().isAssignableFrom(double.class) ? value : Util.getDouble(value);
        if (paramClazz == float.class)
            return value.getClass().isAssignableFrom(float.class) ? value : Util.getFloat(value);
        if (paramClazz == JSONArray.class && value != null && value.getClass() == JSONArray.class)
            return value;
        if (paramClazz == JSONObject.class && value != null && value.getClass() == JSONObject.class)
            return value;

        // A String is parsed as JSON text directly, and any other value is serialized first. For
        // example, a JSONObject {"id":3} with paramClazz User.class is not a User, so it becomes
        // text and is then parsed into a User.
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), paramClazz);
    }

    /**
     * Accepts any non-null class, so a walk stops only when its handler returns null, which for
     * superclass steps happens after Object.
     */
    public static Function<Class<?>, Boolean> judgeNotObjectClass = new Function<Class<?>, Boolean>()
    {
        @Override
        public Boolean apply(Class<?> type)
        {
            return type != null;
        }
    };

    /**
     * Keeps lookup results in static maps keyed by class, filled on first use, never cleared and
     * shared by every caller.
     */
    public static class Cache
    {
        private static HashMap<Type, HashMap<String, Field>> fieldMap = new HashMap<>();
        private static HashMap<Type, HashMap<String, HashMap<ClassesMatcher, Method>>> methodMap = new HashMap<>();
        private static HashMap<Type, List<Field>> fieldsMap = new HashMap<>();
        private static HashMap<Type, List<Method>> methodsMap = new HashMap<>();

        /**
         * On a cache miss, searches objType and then each superclass. A missing name is stored as
         * null, so it is searched again on each later call before NoSuchFieldException is thrown.
         */
        public static Field getField(Class<?> objType, String fieldName) throws NoSuchFieldException
        {
            HashMap<String, Field> hMap = fieldMap.get(objType);
            if (hMap == null)
            {
                hMap = new HashMap<>();
                fieldMap.put(objType, hMap);
            }
            Field field = hMap.get(fieldName);
            if (field == null)
            {
                ErgodicSuperField ergodicSuperField = new ErgodicSuperField(fieldName);
                incursive(objType, judgeNotObjectClass, ergodicSuperField);
                field = ergodicSuperField.field;
                hMap.put(fieldName, field);
            }
            if (field == null)
                throw new NoSuchFieldException();
            return field;
        }

        /**
         * Returns null rather than throwing when no class in the chain declares the method with
         * exactly these parameter types; tryGet turns that null into NoSuchMethodException.
         */
        public static Method getMethod(Class<?> objType, String methodName, ClassesMatcher classesMatcher)
        {
            HashMap<String, HashMap<ClassesMatcher, Method>> methodsByName = methodMap.get(objType);
            if (methodsByName == null)
            {
                methodsByName = new HashMap<>();
                methodMap.put(objType, methodsByName);
            }
            HashMap<ClassesMatcher, Method> methodsByClasses = methodsByName.get(methodName);
            if (methodsByClasses == null)
            {
                methodsByClasses = new HashMap<>();
                methodsByName.put(methodName, methodsByClasses);
            }
            Method method = methodsByClasses.get(classesMatcher);
            if (method == null)
            {
                ErgodicSuperMethod ergodicSuperMethod = new ErgodicSuperMethod(methodName, classesMatcher.classes);
                incursive(objType, judgeNotObjectClass, ergodicSuperMethod);
                method = ergodicSuperMethod.method;
                methodsByClasses.put(classesMatcher, method);
            }
            return method;
        }

        /**
         * Collects the declared fields of objType first and then those of each superclass up to
         * Object, private and static ones included. Later calls return the same stored list.
         */
        public static List<Field> getFieldList(Class<?> objType)
        {
            List<Field> fieldList = fieldsMap.get(objType);
            if (fieldList == null)
            {
                List<Field> tmpFieldList = new ArrayList<>();
                fieldList = tmpFieldList;
                incursive(objType, judgeNotObjectClass, new Function<Class<?>, Class<?>>()
                {
                    @Override
                    public Class<?> apply(Class<?> type)
                    {
                        Field[] fields = type.getDeclaredFields();
                        for (int a = 0; a < fields.length; a++)
                        {
                            tmpFieldList.add(fields[a]);
                        }
                        return type.getSuperclass();
                    }
                });
                fieldsMap.put(objType, fieldList);
            }

            return fieldList;
        }

        /**
         * Does the same walk for declared methods, so an overridden method appears once for each
         * class in the chain that declares it.
         */
        public static List<Method> getMethodList(Class<?> objType)
        {
            List<Method> methodList = methodsMap.get(objType);
            if (methodList == null)
            {
                List<Method> tmpMethodList = new ArrayList<>();
                methodList = tmpMethodList;
                incursive(objType, judgeNotObjectClass, new Function<Class<?>, Class<?>>()
                {
                    @Override
                    public Class<?> apply(Class<?> type)
                    {
                        Method[] methods = type.getDeclaredMethods();
                        for (int a = 0; a < methods.length; a++)
                        {
                            tmpMethodList.add(methods[a]);
                        }
                        return type.getSuperclass();
                    }
                });
                methodsMap.put(objType, methodList);
            }
            return methodList;
        }

        /**
         * Checks one class per apply call: it returns null to stop once the field is found, or the
         * superclass to go on. field stays null when no class in the chain matches.
         */
        public static class ErgodicSuperField implements Function<Class<?>, Class<?>>
        {
            public Field field;
            public String name;

            public ErgodicSuperField(String name)
            {
                this.name = name;
            }

            @Override
            public Class<?> apply(Class<?> type)
            {
                try
                {
                    field = type.getDeclaredField(this.name);
                    field.setAccessible(true);
                    return null;
                }
                catch (NoSuchFieldException e)
                {
                    return type.getSuperclass();
                }
            }
        }

        /**
         * Steps through classes like ErgodicSuperField, looking for a method with exact parameter
         * types. A SecurityException counts as a miss, and the search moves on to the superclass.
         */
        public static class ErgodicSuperMethod implements Function<Class<?>, Class<?>>
        {
            public Method method;
            public String name;
            public Class<?>[] methodClasses;

            public ErgodicSuperMethod(String name, Class<?>[] methodClasses)
            {
                this.name = name;
                this.methodClasses = methodClasses;
            }

            @Override
            public Class<?> apply(Class<?> type)
            {
                try
                {
                    method = type.getDeclaredMethod(this.name, this.methodClasses);
                    method.setAccessible(true);
                    return null;
                }
                catch (SecurityException e)
                {
                }
                catch (NoSuchMethodException e)
                {
                }
                return type.getSuperclass();
            }
        }
    }

}
