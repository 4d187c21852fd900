/*
 * Session-scoped environment variable whose value is one property of the current user. The getter
 * is resolved once, by reflection, from the class of the user given at construction. evaluate
 * reads whichever user is current at call time, and falls back to getProperty when no getter was
 * found.
 */
package bingo.security.environment;

import bingo.environment.IEnvironmentVariable;
import bingo.environment.variable.BaseVariable;
import bingo.security.SecurityContext;
import bingo.security.principal.IUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserVariable extends BaseVariable {

    private static final Logger log = LoggerFactory.getLogger(UserVariable.class);

    protected String name;
    /**
     * Null when the user class has no matching non-static, non-final field, or no public getter
     * for it; evaluate then uses getProperty.
     */
    protected Method getter;

    public UserVariable(IUser user, String name) {
        this.name = name;
        this.getter = findGetter(user.getClass(), name);

    }

    @Override
    public IEnvironmentVariable.Scope getScope() {
        return IEnvironmentVariable.Scope.session;
    }

    @Override
    public Object evaluate() {
        // The getter is invoked on the user current now, which need not be the user this variable
        // was built from. An invoke failure is logged and returns null without trying getProperty.
        IUser user = SecurityContext.getCurrentUser();
        if (user != null) {
            Method gt = this.getter;
            if (gt != null) {
                try {
                    return gt.invoke(user);
                } catch (Exception e) {
                    log.error("error invoke getter of field '" + name + "' in user object", e);
                    return null;
                }
            }
            return user.getProperty(name);
        }
        return null;
    }

    private static Method findGetter(Class<?> feetType, String field) {
        Field f = getDeclaredField(feetType, field);
        if (f != null) {
            // The getter name comes from the field's declared name, not the requested one. A
            // request for "loginid" finds field loginId and looks up getLoginId.
            String fieldMethod = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
            Class<?>[] args = new Class<?>[0];
            Method m = null;
            try {
                // getMethod finds public methods only, inherited ones included; a missing getter
                // leaves m null.
                m = feetType.getMethod("get" + fieldMethod, args);
            } catch (Exception e) {
                // 不需要处理
            }
            // Only boolean or Boolean fields fall back to an is-prefix. A field active without
            // getActive tries isActive.
            if (m == null && (f.getType() == boolean.class || f.getType() == Boolean.class)) {
                try {
                    m = feetType.getMethod("is" + fieldMethod, args);
                } catch (Exception e) {
                    // 不需要处理
                }
            }
            return m;
        }
        return null;
    }


    private static Field getDeclaredField(Class<?> clazz, String name) {
        Class<?> p;
        // Walks from the class up through its superclasses, and the first case-insensitive name
        // match wins, so a subclass field hides a parent's.
        for (p = clazz; p != null; p = p.getSuperclass()) {
            Field[] fields = p.getDeclaredFields();
            for (Field f : fields) {
                if (f.getName().equalsIgnoreCase(name)) {
                    // Static and final fields are skipped, and the search goes on past them to
                    // other fields and superclasses.
                    if (Modifier.isFinal(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    return f;
                }
            }
        }
        return null;
    }

}
