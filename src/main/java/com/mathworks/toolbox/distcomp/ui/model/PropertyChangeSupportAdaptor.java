package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class is a simple adaptor provideing an implementation of the observer pattern.
 * Subclasses will inherit from the method to subscribe and notify on property change.
 *
 */
public abstract class PropertyChangeSupportAdaptor implements PropertyChangeObservable {

    /** The support that this adaptor will expose to subclasses */
    private final PropertyChangeSupport fPropertyChangeSupport;

    public PropertyChangeSupportAdaptor() {
        // Events carry this object as their source, so listeners see the subclass instance.
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Listeners added by name only receive events fired with that property name.
     */
    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Skipped when old and new are equal and non-null. Callers pass null or distinct sentinels
        // to force delivery.
        fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

}
