package org.tormevel.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-annotation of the event annotations that InjectManager binds: which setter of the view
 * takes the listener, the listener's type, and the listener method that calls the annotated one.
 * The event annotation itself must declare an int value() holding the view id.
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBase {
    /**
     * The view method that installs the listener, e.g. "setOnClickListener".
     */
    String listenerSetter();

    /**
     * The listener interface, e.g. View.OnClickListener.class.
     */
    Class<?> listenerType();

    /**
     * The listener method that is forwarded to the annotated method, e.g. "onClick".
     */
    String methodName();
}
