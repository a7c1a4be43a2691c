/*
 * An annotation on types, methods and constructors that names a ThreadPredicate class; runtime
 * retention keeps it readable by reflection while the program runs.
 */
package com.mathworks.toolbox.shared.computils.confinement;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares which threads may call a class or method: access names a predicate of
 * confinement.predicates.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ThreadCheck {
    Class<? extends ThreadPredicate> access();
}
