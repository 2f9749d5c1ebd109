/*
 * Marks an EventReceiver method with the event id it handles.
 */
package com.dradevan.base.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注 EventReceiver 的方法接收的事件 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * The id compared with post(id, ...); runtime retention lets the bus read it by reflection.
     */
    int value();
}
