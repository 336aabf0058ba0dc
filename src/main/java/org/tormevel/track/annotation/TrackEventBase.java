package org.tormevel.track.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可注解事件的元注解
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TrackEventBase {
    /**
     * 设置监听函数的名字
     */
    String listenerSetter();

    /**
     * 设置监听方法所属于的对象类型
     **/
    Class<?> listenerType();

    /**
     * 具体实现监听的方法名
     **/
    String methodName();

    /**
     * 事件跟踪的方法名
     */
    String invoke() default "trackMethodInvoke";
}
