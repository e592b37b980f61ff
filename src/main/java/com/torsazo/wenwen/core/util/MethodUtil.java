package com.torsazo.wenwen.core.util;

import java.lang.reflect.Method;

/**
 * Finds methods by name for the reflective callbacks, events and tasks.
 */
public class MethodUtil {

    /**
     * Searches the receiver's class and then its superclasses, private methods included, and
     * makes the found method accessible. With params null the first method of that name is
     * returned. Otherwise the method must take exactly params.length arguments that accept
     * them (a null argument fits any reference type). Returns null when nothing fits.
     */
    public static Method getMethod(Object receiver, String methodName, Object[] params) {
        Class<?> clazz = receiver.getClass();
        while (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && (params == null || fits(method.getParameterTypes(), params))) {
                    method.setAccessible(true);
                    return method;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    private static boolean fits(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object param = params[i];
            if (param == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(param)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
