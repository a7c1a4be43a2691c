package com.mathworks.matlabserver.internalservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a com.mathworks class whose fields the JSON converter writes and reads; CustomExclusionStrategy
 * skips every other non-interface com.mathworks class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExposeClass {
    /**
     * False for a message that a client may send before it has logged in.
     */
    boolean requiresAuthentication() default true;
}
