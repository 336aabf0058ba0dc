/*
 * Marks a method to run when an item in the AdapterView with id value() is clicked; it receives
 * the onItemClick arguments after tracking runs.
 */
package org.tormevel.track.annotation;

import android.widget.AdapterView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@TrackEventBase(listenerSetter = "setOnItemClickListener", listenerType = AdapterView.OnItemClickListener.class, methodName = "onItemClick")
public @interface TrackListItemClick {
    int value();
    String eventName() default "";
    String location() default "";
}
