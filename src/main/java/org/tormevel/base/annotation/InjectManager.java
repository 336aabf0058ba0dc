/*
 * Uses reflection to wire an object to an Android view tree based on annotations. inject reads the
 * class-level Layout id and inflates it with no parent, then fills annotated fields and attaches
 * event listeners against that same root, in that order. Field and method scans cover the object's
 * own class and its direct superclass only. injectView2Adapter inflates a row layout against a
 * parent without binding anything, so field injection needs a separate injectViewField2Obj call.
 */
package org.tormevel.base.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import rx.Observable;

public class InjectManager {

    private static final String VIEW_RES_ID_TIP = "VIEW_RES_ID NOT CORRECT";
    private static final String LAYOUT_RES_ID_TIP = "LAYOUT_RES_ID NOT CORRECT";

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private InjectManager() {
    }



    private static View initParentView(Object object, Context context) {
        Layout layout = object.getClass().getAnnotation(Layout.class);
        if (layout == null) {
            throw new RuntimeException(LAYOUT_RES_ID_TIP);
        }
        return View.inflate(context, layout.value(), null);
    }

    /**
     * Returns null rather than throwing when the class has no Layout, so callers must check.
     * Fields are injected before events, and both look up ids inside this one inflated root.
     */
    public static View inject(Object object, Context context) {
        Layout layout = object.getClass().getAnnotation(Layout.class);
        if (layout != null) {
            View rootView = View.inflate(context, layout.value(), null);
            injectViewField2Obj(object, rootView);
            injectEvent2Obj(object, rootView);
            return rootView;
        }
        return null;
    }

    /**
     * Each method annotation whose own type carries EventBase becomes a proxy listener that
     * forwards the named callback to the annotated method on object, installed on the view with
     * that annotation's id.
     */
    private static void injectEvent2Obj(Object object, View rootView) {
        Method[] methods = object.getClass().getDeclaredMethods();
        // Only one level up is scanned, so methods declared on a grandparent class are never
        // wired.
        Method[] superMethods = object.getClass().getSuperclass().getDeclaredMethods();
        Method[] allMethods = new Method[methods.length + superMethods.length];
        System.arraycopy(methods, 0, allMethods, 0, methods.length);
        System.arraycopy(superMethods, 0, allMethods, methods.length, superMethods.length);
        int length = allMethods.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                final Method method = allMethods[i];
                // Lets the proxy reach private handler methods.
                method.setAccessible(true);
                Annotation[] annotations = method.getAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        Class<?> annotationType = annotation.annotationType();
                        // Annotations whose type lacks EventBase are skipped.
                        EventBase eventBase = annotationType.getAnnotation(EventBase.class);
                        if (eventBase != null) {
                            try {
                                // Each event annotation type must declare a value() returning an
                                // int view id, or the cast and lookup fail.
                                Method annotationValue = annotationType.getDeclaredMethod("value");
                                int viewId = (Integer) annotationValue.invoke(annotation);
                                String listenerSetter = eventBase.listenerSetter();
                                Class<?> type = eventBase.listenerType();
                                String methodName = eventBase.methodName();
                                // A fresh handler and proxy are built per annotation, so a method
                                // with several event annotations gets several separate listeners.
                                DynamicProxyHandler dynamicProxyHandler = new DynamicProxyHandler(object);
                                dynamicProxyHandler.addMethod(methodName, method);
                                Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, dynamicProxyHandler);
                                View view = rootView.findViewById(viewId);
                                Class<?> viewCls = view.getClass();
                                // getMethod matches public setters, inherited ones included, whose
                                // parameter type is exactly the listener type, e.g.
                                // setOnClickListener taking View.OnClickListener.
                                Method setMethod = viewCls.getMethod(listenerSetter, type);
                                setMethod.invoke(view, listener);
                            } catch (Exception e) {
                                throw new RuntimeException(VIEW_RES_ID_TIP, e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing root with false gives the row root's layout parameters without attaching it, leaving
     * attachment to the adapter. Unlike inject, a missing Layout throws here.
     */
    public static View injectView2Adapter(Object object, Context context, ViewGroup root) {
        Layout layout = object.getClass().getAnnotation(Layout.class);
        if (layout == null) {
            throw new RuntimeException(LAYOUT_RES_ID_TIP);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout.value(), root, false);
    }


    /**
     * Scans the class and its direct superclass; Observable.from with no scheduler emits on the
     * calling thread, so every field is handled before this returns.
     */
    public static void injectViewField2Obj(final Object object, final View rootView) {
        Class<?> objClass = object.getClass();
        Field[] fields = objClass.getDeclaredFields();
        Field[] superFields = objClass.getSuperclass().getDeclaredFields();
        Field[] allFields = new Field[fields.length + superFields.length];
        System.arraycopy(fields, 0, allFields, 0, fields.length);
        System.arraycopy(superFields, 0, allFields, fields.length, superFields.length);
        Observable.from(allFields)
                  .subscribe(field -> {
                      field.setAccessible(true);
                      ViewIn viewIn = field.getAnnotation(ViewIn.class);
                      // A field may carry both annotations; ViewIn is applied second and
                      // overwrites the inflated view.
                      InflateView inflateView = field.getAnnotation(InflateView.class);
                      try {
                          if (inflateView != null) {
                              int viewId = inflateView.value();
                              // Zero is never a valid resource id, so it is rejected.
                              if (viewId == 0) {
                                  throw new RuntimeException(VIEW_RES_ID_TIP);
                              }
                              // Inflated with no parent, so this view is not part of rootView.
                              field.set(object, View.inflate(rootView.getContext(), viewId, null));
                          }
                          if (viewIn != null) {
                              if (viewIn.value() == 0) {
                                  throw new RuntimeException(VIEW_RES_ID_TIP);
                              }
                              // If the id is not found under rootView, null is stored without
                              // complaint.
                              field.set(object, rootView.findViewById(viewIn.value()));
                          }
                      } catch (IllegalAccessException e) {
                          // Access failures are only logged; that field stays unset and the
                          // remaining fields are still processed.
                          e.printStackTrace();
                      }
                  });
    }


}
