package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.jmi.Callback;
import com.mathworks.jmi.types.MLArrayRef;

/**
 * This class contains a Java value that represents a value of a MATLAB property.
 * It also exposes a Callback with equivalent semantics to Callbacks on MJIs.
 * This provides a way for clients to subscribe to notifications that the MATLAB-backed
 * value has changed.
 * It is the responsibility of the MATLAB client to handle these callbacks and update
 * this class. This is done by using the observer pattern.
 *
 */
public class MatlabBackedPropertyStorage extends PropertyChangeSupportAdaptor implements PropertyStorage, Destroyable {

    private Callback fCallback;
    private Object fCachedMLValue;

    /**
     * @param cachedValue The cached ML value associated to this property.
     *  Cannot be a MLArrayRef object but can be up to MatlabNullValue.
     */
    public MatlabBackedPropertyStorage(Object cachedValue) {
        // The cache holds plain Java values. This is checked only when assertions are enabled.
        assert !(cachedValue instanceof MLArrayRef) : 
            "cachedValue should not be a MLArrayRef";
        fCallback = new Callback();
        fCachedMLValue = cachedValue;
    }

    public Object get() {
        return fCachedMLValue;
    }

    /**
     * Call back the MATLAB client with the given new value. This is used to request
     * that the cache be udpated to reflect the new value and used to update the GUI.
     * @param val The MATLAB backed value (i.e. a Java object or a MLArrayRef).
     */
    public void set(Object val) {
        // The cache is not changed here. The MATLAB client must answer the callback by calling
        // updateCachedValue, so get keeps returning the old value until then.
        fCallback.postCallback(new Object[]{val});
    }

    public Callback getCallback() {
        return fCallback;
    }
    
    /**
     * Update the cached ML value. This is invoked by the MATLAB client from the
     * {@link #getCallback() callback}
     * @param val The MATLAB backed value (i.e. a Java object or a MLArrayRef).
     */
    public void updateCachedValue(Object val) {
        Object oldValue = fCachedMLValue;
        fCachedMLValue = val;
        // Listeners receive "ValueChanged". PropertyChangeSupport drops the event when the old and
        // new values are equal and non-null.
        firePropertyChange("ValueChanged", oldValue, fCachedMLValue);
    }

    @Override
    public void destroy() {
    }

}
