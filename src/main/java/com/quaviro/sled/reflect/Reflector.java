/*
 * Reads, writes and invokes members of objects through dotted path strings, using cached
 * reflection lookups. tryGet splits the path on dots and walks it one segment at a time. A plain
 * segment is a field read; a segment with a parenthesis is a method call whose arguments are taken
 * from the values and classes arrays by {n} indices. The set methods resolve everything before the
 * last dot with the getters, then write the final field. Cache stores fields and methods per type
 * and searches superclasses through Util.incursive with the Ergodic step objects, which also make
 * private and inherited members accessible.
 */
package com.quaviro.sled.reflect;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reflector {

    /**
     * Swallows the checked reflection exceptions and returns null; unchecked ones, such as a
     * NullPointerException from a null object on the path, still propagate.
     */
    public static Object get(Object obj, String target){
        try{
            return tryGet(obj, target);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }catch(InvocationTargetException e){
            e.printStackTrace();
        }catch(NoSuchFieldException e){
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
        return null;
    }

    public static Object tryGet(Object obj, String target) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException, NoSuchMethodException{
        // With no values or classes, a method segment may only have empty parentheses, since any
        // {n} index would dereference the null arrays.
        return tryGet(obj, target, null, null);
    }

    // Matches argument indices written as {n} inside a method segment
    private static Pattern p = Pattern.compile("(?<=\\{)\\d+(?=\\})");

    public static Object tryGet(Object obj, String target, Object[] values, Class<?>[] classes)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException, NoSuchMethodException{
        // Dots always separate segments, so a path can't contain a dot anywhere else; each segment
        // is applied to the result of the previous one, starting at obj.
        for(String sName : target.split("\\.")){
            // The lookup uses the runtime class of the current object, so a null intermediate
            // value fails here with a NullPointerException.
            Class<?> objType = obj.getClass();
            String name = sName;
            int iM = sName.indexOf('(');
            if(iM == -1){
                Field field = Cache.getField(objType, name);
                obj = field.get(obj);
            }else{
                name = sName.substring(0, iM);
                ArrayList<Object> methodValueList = new ArrayList<Object>();
                ArrayList<Class<?>> methodClassList = new ArrayList<Class<?>>();
                // Example: "list.add({1},{0})" reads field list, then calls add with values[1] and
                // values[0] and parameter types classes[1] and classes[0]. Text between the
                // parentheses other than the {n} markers is ignored, and an index may repeat.
                Matcher m = p.matcher(sName);
                while (m.find()) {
                    int index = Integer.parseInt(m.group());
                    methodValueList.add(values[index]);
                    methodClassList.add(classes[index]);
                }
                int iParamsCount = methodValueList.size();
                Class<?>[] methodClasses = new Class[iParamsCount];
                methodClassList.toArray(methodClasses);
                // The classes must be the exact declared parameter types, because the search uses
                // getDeclaredMethod, which does no boxing or widening.
                java.lang.reflect.Method method = Cache.getMethod(objType, name,
                        new ClassesMatcher(methodClasses));
                if(method == null){
                    throw new NoSuchMethodException(name);
                }
                // The return value becomes the receiver for the next segment; a void method yields
                // null.
                obj = method.invoke(obj, methodValueList.toArray());
            }
        }
        return obj;
    }

    public static void set(Object targetObject, Object setObject, String target){
        try{
            // Everything before the last dot is read with the error-swallowing get, so a bad
            // prefix gives a null target whose failure is caught below.
            int lastIndex = target.lastIndexOf(".");
            if(lastIndex != -1){
                targetObject = get(targetObject, target.substring(0, lastIndex));
                target = target.substring(lastIndex + 1);
            }
            Field field = Cache.getField(targetObject.getClass(), target);
            field.set(targetObject, setObject);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves the path the same way as the three-argument set, but method segments in the prefix
     * may use {n} arguments and every error reaches the caller.
     */
    public static void set(Object targetObject, Object setObject, String target,
                           Object[] values, Class<?>[] classes)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException{
        int lastIndex = target.lastIndexOf(".");
        if(lastIndex != -1){
            targetObject = tryGet(targetObject, target.substring(0, lastIndex), values, classes);
            target = target.substring(lastIndex + 1);
        }
        Field field = Cache.getField(targetObject.getClass(), target);
        field.set(targetObject, setObject);
    }

    /**
     * Passed to Util.incursive with each step object. It accepts any non-null type, and the steps
     * return null once they find their member or move past Object, whose superclass is null.
     */
    public static Method.Func1<Class<?>, Boolean> judgeNotObjectClass = new Method.Func1<Class<?>, Boolean>() {
        @Override
        public Boolean invoke(Class<?> type) {
            return type != null;
        }
    };


    /**
     * Matches by name against the class itself, every interface it implements (including inherited
     * ones) and every superclass, so a superclass name also gives true. Example: ArrayList with
     * "java.util.List" is true through its interfaces, and with "java.util.AbstractList" is true
     * through its superclass.
     */
    public static boolean isInterface(Class<?> c, String szInterface)
    {
        Class<?>[] face = c.getInterfaces();
        if(c.getName().equals(szInterface))
            return true;
        for (int i = 0, j = face.length; i < j; i++)
        {
            if (isInterface(face[i], szInterface))
                return true;
        }
        if (c.getSuperclass() != null)
            return isInterface(c.getSuperclass(), szInterface);
        return false;
    }

    public static class Cache{
        /**
         * Caches are keyed by the exact runtime type, so each subclass builds its own entries even
         * when the member is declared in a shared superclass.
         */
        private static HashMap<Type, HashMap<String, Field>> fieldMap = new HashMap<Type, HashMap<String, Field>>();
        private static HashMap<Type, HashMap<String, HashMap<ClassesMatcher, java.lang.reflect.Method>>> methodMap = new HashMap<>();
        private static HashMap<Type, List<Field>> fieldsMap = new HashMap<>();
        private static HashMap<Type, List<java.lang.reflect.Method>> methodsMap = new HashMap<>();

        public static Field getField(Class<?> objType, String fieldName) throws NoSuchFieldException {
            HashMap<String, Field> hMap = fieldMap.get(objType);
            if(hMap == null){
                hMap = new HashMap<>();
                fieldMap.put(objType, hMap);
            }
            Field field = hMap.get(fieldName);
            // A miss stores null in the map, so an unknown name is searched again on every call
            // instead of being remembered.
            if(field == null){
                final ErgodicSuperField ergodicSuperField = new ErgodicSuperField(fieldName);
                Util.incursive(objType, judgeNotObjectClass, ergodicSuperField);
                field = ergodicSuperField.field;
                hMap.put(fieldName, field);
            }
            // Thrown without a message, unlike the NoSuchMethodException that tryGet raises with
            // the method name.
            if(field == null){
                throw new NoSuchFieldException();
            }
            return field;
        }

        public static java.lang.reflect.Method getMethod(Class<?> objType, String methodName, ClassesMatcher classesMatcher) {
            java.lang.reflect.Method method = null;
            HashMap<String, HashMap<ClassesMatcher, java.lang.reflect.Method>> methodsByName = methodMap.get(objType);
            if(methodsByName == null){
                methodsByName = new HashMap<>();
                methodMap.put(objType, methodsByName);
            }
            HashMap<ClassesMatcher, java.lang.reflect.Method> methodsByClasses = methodsByName.get(methodName);
            if(methodsByClasses == null){
                methodsByClasses = new HashMap<>();
                methodsByName.put(methodName, methodsByClasses);
            }
            // ClassesMatcher equality lets a new matcher built for the same parameter types find
            // the entry stored by an earlier call.
            method = methodsByClasses.get(classesMatcher);
            if(method == null){
                final ErgodicSuperMethod ergodicSuperMethod = new ErgodicSuperMethod(methodName, classesMatcher.classes);
                Util.incursive(objType, judgeNotObjectClass, ergodicSuperMethod);
                method = ergodicSuperMethod.method;
                methodsByClasses.put(classesMatcher, method);
            }
            // May return null when no class in the hierarchy declares the method; tryGet turns
            // that into a NoSuchMethodException.
            return method;
        }

        public static List<Field> getFieldList(Class<?> objType){
            // The cached list itself is returned, so a caller that modifies it changes what later
            // callers for the same type receive.
            List<Field> fieldList = fieldsMap.get(objType);
            if(fieldList == null){
                fieldList = new ArrayList<>();
                // Declared fields of the type come first, then those of each superclass in turn,
                // so a field hidden by a subclass appears more than once.
                Util.incursive(objType, judgeNotObjectClass, new Method.Func1<Class<?>, Class<?>>() {
                    @Override
                    public Class<?> invoke(Class<?> type) {
                        Field[] fields = type.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            tmpFieldList.add(fields[i]);
                        }
                        return type.getSuperclass();
                    }
                    private List<Field> tmpFieldList;
                    // The list is passed in through this setter because an anonymous class can't
                    // take constructor arguments; it returns this so the object can be passed
                    // inline.
                    public Method.Func1<Class<?>, Class<?>> setTmpFieldList(List<Field> tmpFieldList){
                        this.tmpFieldList = tmpFieldList;
                        return this;
                    }
                }.setTmpFieldList(fieldList));
                fieldsMap.put(objType, fieldList);
            }
            return fieldList;
        }

        public static List<java.lang.reflect.Method> getMethodList(Class<?> objType) {
            List<java.lang.reflect.Method> methodList = methodsMap.get(objType);
            if(methodList == null){
                methodList = new ArrayList<>();
                // Same walk as getFieldList, so an overridden method appears once for each class
                // that declares it, subclass first.
                Util.incursive(objType, judgeNotObjectClass, new Method.Func1<Class<?>, Class<?>>() {
                    @Override
                    public Class<?> invoke(Class<?> type) {
                        java.lang.reflect.Method[] methods = type.getDeclaredMethods();
                        for (int i = 0; i < methods.length; i++) {
                            tmpMethodList.add(methods[i]);
                        }
                        return type.getSuperclass();
                    }

                    private List<java.lang.reflect.Method> tmpMethodList;
                    public Method.Func1<Class<?>, Class<?>> setTmpMethodList(List<java.lang.reflect.Method> tmpMethodList){
                        this.tmpMethodList = tmpMethodList;
                        return this;
                    }
                }.setTmpMethodList(methodList));
                methodsMap.put(objType, methodList);
            }
            return methodList;
        }
        public static class ErgodicSuperMethod implements Method.Func1<Class<?>, Class<?>> {
            public String name;
            public Class<?>[] methodClasses;
            public java.lang.reflect.Method method;
            public ErgodicSuperMethod(String name, Class<?>[] methodClasses){
                this.name = name;
                this.methodClasses = methodClasses;
            }
            @Override
            public Class<?> invoke(Class<?> type) {
                try {
                    // Only this class's own declarations are checked; a miss moves on to the
                    // superclass, so the match nearest the starting type wins.
                    method = type.getDeclaredMethod(name, methodClasses);
                    // Made accessible so private and protected methods can be invoked by tryGet.
                    method.setAccessible(true);
                    return null;
                } catch (SecurityException e) {
                    // A SecurityException is treated like a miss, and the search continues upward.
                    return type.getSuperclass();
                } catch (NoSuchMethodException e) {
                    return type.getSuperclass();
                }
            }
        }

        public static class ErgodicSuperField implements Method.Func1<Class<?>, Class<?>> {
            public String name;
            public Field field;
            public ErgodicSuperField(String name){
                this.name = name;
            }
            @Override
            public Class<?> invoke(Class<?> type)  {
                try {
                    // As with methods, the nearest declaration wins, so a subclass field hides a
                    // superclass field with the same name.
                    field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return null;
                } catch (NoSuchFieldException e) {
                    return type.getSuperclass();
                }
            }
        }
    }
}
