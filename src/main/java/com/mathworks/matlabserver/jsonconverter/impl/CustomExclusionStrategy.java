package com.mathworks.matlabserver.jsonconverter.impl;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.logging.Logger;

public class CustomExclusionStrategy implements ExclusionStrategy {
    private static final Logger logger = Logger.getLogger(CustomExclusionStrategy.class.getName());
    private static final String MATHWORKS_CLASS = "com.mathworks";

    /**
     * Any field carrying ExcludeField is skipped, whatever class declares it.
     */
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        boolean retval = false;
        // If we find the ExcludeField annotation, exclude the field
        Collection<Annotation> annotations = fieldAttributes.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof ExcludeField) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    public boolean shouldSkipClass(Class<?> aClass) {
        // Skip non-interface classes in the com.mathworks package unless they explicitly
        // have the ExposeClass annotation. Everything else is not skipped.
        boolean retval = false;

        // If the class is an array then fetch the component type and attempt detection on that.
        Class componentType = aClass.getComponentType();
        // One array level is unwrapped, so VariableInfoDO[] is judged by VariableInfoDO.
        if (componentType != null) {
            aClass = componentType;
        }

        String canonicalName = aClass.getCanonicalName();
        // Interfaces and anything outside the com.mathworks prefix, such as JDK classes and
        // primitives, are never skipped.
        if (!aClass.isInterface() && canonicalName.startsWith(MATHWORKS_CLASS)) {
            // Skipped unless exposed.
            retval = true;
            // Class is in 'com.mathworks' package. Does it have the ExposeClass annotation.
            Annotation[] annotations = aClass.getAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof ExposeClass) {
                    retval = false;
                    break;
                }
            }
        }
        return retval;
    }
}
