/*
 * Stand-in for the host's reference to an array held by the engine: here the value itself, an
 * empty one being null, an empty string or an empty array.
 */
package com.mathworks.jmi.types;

import java.lang.reflect.Array;

public class MLArrayRef {
    private Object fValue;

    public MLArrayRef(Object value) {
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }

    public boolean isEmpty() {
        return fValue == null || "".equals(fValue) || (fValue.getClass().isArray() && Array.getLength(fValue) == 0);
    }

    /** Lets the engine free the array; the reference is empty from then on. */
    public void dispose() {
        fValue = null;
    }

    @Override
    public String toString() {
        return String.valueOf(fValue);
    }
}
