/*
 * Annotation kept at runtime on classes, listing DependencyTypes values that reflective code can
 * read; EvalRequestMessageDO, for example, declares PRE_MESSAGE, INTERPRETER and PATH.
 */
package com.mathworks.matlabserver.internalservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names what the handling of a message class depends on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dependencies {
    DependencyTypes[] value();
}
