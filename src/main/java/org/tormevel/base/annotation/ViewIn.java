/*
 * Runtime field marker holding a view id that is looked up inside the injected root view.
 */
package org.tormevel.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewIn {
    int value();
}
