/*
 * Stand-in for the Janus framework's SealedMessageEventListener: marks a bean that gets the
 * platform messages of one requestName ("*" = all).
 */
package com.calnelor.janus.framework.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SealedMessageEventListener {
    String requestName();
}
