/*
 * Scans an object's own and direct parent-class methods for annotations that are themselves marked
 * with TrackEventBase. For each match it builds a dynamic proxy of the listener interface and
 * installs it on the view with the annotated id. The proxy's handler holds two entries: the
 * Tracker method named by the meta-annotation, bound to the annotation's location and eventName,
 * and the annotated method, bound to the scanned object. As a result, each event records tracking
 * first and then calls the annotated method.
 */
package org.tormevel.track.annotation;

import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.tormevel.base.utils.Logger;
import org.tormevel.track.Tracker;

public class TrackInjectManager {
    /**
     * 注入事件跟踪器
     */
    public static void injectTrack(Object handler, View view) {
        Method[] declaredMethods = handler.getClass().getDeclaredMethods();
        // Only one superclass level is scanned, so annotated methods declared further up the
        // hierarchy are never wired.
        Method[] superMethods = handler.getClass().getSuperclass().getDeclaredMethods();
        Method[] methods = new Method[declaredMethods.length + superMethods.length];
        System.arraycopy(declaredMethods, 0, methods, 0, declaredMethods.length);
        System.arraycopy(superMethods, 0, methods, declaredMethods.length, superMethods.length);
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                // Making the method accessible lets the proxy later invoke private annotated
                // methods.
                method.setAccessible(true);
                Annotation[] annotations = method.getAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        Class<?> annotationType = annotation.annotationType();
                        TrackEventBase trackEvent = annotationType.getAnnotation(TrackEventBase.class);
                        if (trackEvent != null) {
                            try {
                                // The annotation type must declare value, location and eventName;
                                // a missing member throws NoSuchMethodException, which is printed
                                // and skips only this annotation.
                                Method valueMethod = annotationType.getDeclaredMethod("value");
                                int viewId = (int) valueMethod.invoke(annotation);
                                String listenerSetter = trackEvent.listenerSetter();
                                Class<?> listenerType = trackEvent.listenerType();
                                String listenerMethodName = trackEvent.methodName();
                                Method locationMethod = annotationType.getDeclaredMethod("location");
                                Method eventNameMethod = annotationType.getDeclaredMethod("eventName");
                                String location = (String) locationMethod.invoke(annotation);
                                String eventName = (String) eventNameMethod.invoke(annotation);
                                /******跟踪器方法的事件***/
                                DynamicTrackProxyHandler trackProxyHandler = new DynamicTrackProxyHandler();
                                String invoke = trackEvent.invoke();
                                // The tracker method must take two Strings, matching the array
                                // below, with location first and eventName second.
                                Method invokeMethod = Tracker.class.getMethod(invoke, String.class, String.class);
                                trackProxyHandler.addMethod(listenerMethodName + "track", invokeMethod);
                                Object[] paramObjects = new Object[2];
                                paramObjects[0] = location;
                                paramObjects[1] = eventName;
                                trackProxyHandler.addMethodParam(invokeMethod, paramObjects);
                                trackProxyHandler.addHandler(listenerMethodName + "track", Tracker.getInstance(view.getContext()));
                                /*******真实方法的事件*****/
                                trackProxyHandler.addMethod(listenerMethodName, method);
                                // The annotated method receives the listener's own arguments, so
                                // its parameters must match the listener method, for example one
                                // View for onClick.
                                trackProxyHandler.addHandler(listenerMethodName, handler);
                                Logger.d("注入事件跟踪器");
                                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, trackProxyHandler);
                                View targetView = view.findViewById(viewId);
                                // This exception is not caught below, so it leaves injectTrack and
                                // stops wiring any remaining methods, while listeners already set
                                // stay in place.
                                if (targetView == null) {
                                    throw new IllegalArgumentException(method.getName() + "() have a invalid id with event component");
                                }
                                Class<?> clazz = targetView.getClass();
                                // getMethod finds only a public setter whose parameter type is
                                // exactly listenerType, for example
                                // setOnClickListener(View.OnClickListener).
                                Method setEventListenerMethod = clazz.getMethod(listenerSetter, listenerType);
                                setEventListenerMethod.invoke(targetView, listener);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
