package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeListener;

/**
 * Classes implementing this support listening to any {@link PropertyChangeEvent}.
 *
 */
public interface PropertyChangeObservable {

    /**
     * Add a {@code PropertyChangeListener} for a specific property. The listener
     * will be invoked only when a call on firePropertyChange with the corresponding
     * property name occurs.
     *
     * @param listener The PropertyChangeListener to be added
     * @param property The name of the property to listen on.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener);

    /**
     * Add a PropertyChangeListener to the listener list. The listener is
     * registered for all properties.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Remove a {@code PropertyChangeListener} previously added.
     *
     * @param listener The listener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Fire property change event to each listener in the listener list.
     *
     * @param propertyName The programmatic name of the changed property.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue);

}
