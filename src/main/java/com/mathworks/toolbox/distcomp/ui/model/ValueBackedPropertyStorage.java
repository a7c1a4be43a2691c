/*
 * Keeps one property value in memory, starting from the constructor's default, and on each set
 * stores the new value, then fires a ValueChanged change carrying the previous and new values.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import java.util.concurrent.atomic.AtomicReference;

public class ValueBackedPropertyStorage extends PropertyChangeSupportAdaptor implements PropertyStorage {
    private final AtomicReference<Object> fValue = new AtomicReference<Object>();
    
    public ValueBackedPropertyStorage(Object defaultValue) {
        fValue.set(defaultValue);
    }
    
    @Override
    public Object get() {
        return fValue.get();
    }

    @Override
    public void set(Object value) {
        Object old = fValue.get();
        fValue.getAndSet(value);
        firePropertyChange(VALUE_CHANGED_PROPERTY, old, value);
    }
}
