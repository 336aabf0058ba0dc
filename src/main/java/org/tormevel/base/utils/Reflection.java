package org.tormevel.base.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: create an object through a chosen constructor, call a method by name.
 */
public class Reflection {

    private Reflection() {
    }

    /**
     * Creates an instance of clazz. With no more arguments the no-arg constructor is used; otherwise
     * the arguments are the constructor's parameter types followed by the values, e.g.
     * newInstance(Adapter.class, Context.class, List.class, context, list).
     * Any failure is thrown as a RuntimeException.
     */
    public static Object newInstance(Class<?> clazz, Object... typesThenValues) {
        if (typesThenValues.length % 2 != 0) {
            throw new IllegalArgumentException("expected parameter types followed by as many values");
        }
        int n = typesThenValues.length / 2;
        Class<?>[] types = new Class<?>[n];
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) {
            types[i] = (Class<?>) typesThenValues[i];
            values[i] = typesThenValues[n + i];
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the public method called name on target and returns its result. The overload is chosen
     * by the given parameter types: an exact match first, otherwise the first method of that name
     * whose parameters accept the given types (a primitive parameter accepts its wrapper). Names may
     * hold any character the class file allows, such as '$'. A missing method, or an exception
     * thrown by the method, is thrown as a RuntimeException.
     */
    public static Object invokeMethod(Object target, String name, Class[] parameterTypes, Object[] parameterValues) {
        Class<?>[] types = parameterTypes == null ? new Class<?>[0] : parameterTypes;
        Method method = findMethod(target.getClass(), name, types);
        if (method == null) {
            throw new IllegalArgumentException("no method " + name + describe(types) + " on " + target.getClass().getName());
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, parameterValues == null ? new Object[0] : parameterValues);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException ignored) {
            // falls through to the search by assignable types
        }
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] declared = m.getParameterTypes();
            if (declared.length != types.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < declared.length && fits; i++) {
                fits = types[i] == null ? !declared[i].isPrimitive() : wrap(declared[i]).isAssignableFrom(wrap(types[i]));
            }
            if (fits) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    private static String describe(Class<?>[] types) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < types.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(types[i] == null ? "null" : types[i].getName());
        }
        return sb.append(")").toString();
    }
}
