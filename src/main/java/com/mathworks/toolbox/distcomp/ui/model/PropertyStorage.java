/*
 * Holds one readable, writable value whose changes observers can watch as property events.
 */
package com.mathworks.toolbox.distcomp.ui.model;

public interface PropertyStorage extends PropertyChangeObservable {
    public static final String VALUE_CHANGED_PROPERTY = "ValueChanged";
    
    public Object get();

    public void set(Object value);
}
