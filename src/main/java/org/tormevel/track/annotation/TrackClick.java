/*
 * Marks a method to run when the view with id value() is clicked, after the tracker records the
 * location and eventName given here.
 */
package org.tormevel.track.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@TrackEventBase(listenerSetter = "setOnClickListener", listenerType = View.OnClickListener.class, methodName = "onClick")
public @interface TrackClick {
    int value();
    String eventName() default "";
    String location() default "";
}
