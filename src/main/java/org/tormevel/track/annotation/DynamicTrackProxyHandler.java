/*
 * Invocation handler behind a generated listener proxy, with three lookup tables filled before the
 * proxy is used. When a listener method is called, it first runs the tracking method registered
 * under that method's name plus "track", using arguments stored for it. It then runs the real
 * method registered under the plain name with the call's own arguments and returns that result.
 * Entries are keyed by method name only, so overloaded listener methods share one entry.
 */
package org.tormevel.track.annotation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.tormevel.base.utils.Logger;

/**
 * 动态代理实现事件跟踪器的插入
 */
public class DynamicTrackProxyHandler implements InvocationHandler {
    private final HashMap<String, Object> handlerMap = new HashMap<String, Object>();
    private final HashMap<String, Method> methodMap = new HashMap<String, Method>();
    private final HashMap<Method, Object[]> methodParamMap = new HashMap<Method, Object[]>();

    public void addHandler(String methodName, Object handler) {
        handlerMap.put(methodName, handler);
    }

    public void addMethod(String methodName, Method method) {
        methodMap.put(methodName, method);
    }

    public void addMethodParam(Method method, Object[] args) {
        methodParamMap.put(method, args);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        Method trackMethod = methodMap.get(methodName + "track");
        Object trackHandler = handlerMap.get(methodName + "track");
        Method realMethod = methodMap.get(methodName);
        Object realHandler = handlerMap.get(methodName);
        if (trackMethod != null && trackHandler != null) {
            // The tracking call ignores the listener's arguments and uses only the array stored
            // through addMethodParam for this tracking method.
            trackMethod.invoke(trackHandler, methodParamMap.get(trackMethod));
            Logger.d("事件跟踪器执行");
        }
        if (realMethod != null && realHandler != null) {
            return realMethod.invoke(realHandler, args);
        }
        // With no real method registered the proxy returns null, which suits void listener methods
        // such as onClick.
        return null;
    }
}
