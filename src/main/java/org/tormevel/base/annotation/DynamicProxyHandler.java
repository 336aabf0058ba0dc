package org.tormevel.base.annotation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Stands behind a listener proxy: a call of a registered listener method is forwarded to the
 * method registered under that name, on the target object, with the listener's arguments.
 */
public class DynamicProxyHandler implements InvocationHandler {
    private final Object target;
    private final HashMap<String, Method> methodMap = new HashMap<String, Method>();

    public DynamicProxyHandler(Object target) {
        this.target = target;
    }

    public void addMethod(String methodName, Method method) {
        methodMap.put(methodName, method);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Lookup is by name only, so listener overloads with the same name share one entry.
        Method realMethod = methodMap.get(method.getName());
        if (realMethod != null && target != null) {
            return realMethod.invoke(target, args);
        }
        // Calls with no registered method return null.
        return null;
    }
}
