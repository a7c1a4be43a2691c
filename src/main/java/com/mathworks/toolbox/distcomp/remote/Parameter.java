package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;

/**
 * Parameter for a remote command.
 *
 * @param <V> The type of the parameter's value.
 */
public interface Parameter<V> extends Serializable {
    /**
     * Marker for classes that represent keys that may be persistently
     * remembered.
     */
    interface PersistentKey extends Serializable {
        // Marker interface.
    }

    /**
     * Return the {@link PersistentKey} that can be used to retrieve stored
     * values for this parameter.
     * @return the key used to retrieve values
     */
    PersistentKey getPersistentKey();

    /**
     * Return the suggested value for this parameter.
     * @return the suggested value.
     */
    V getSuggestedValue();

    /**
     * Return the class for the value that fills this parameter.
     * @return the class for the parameter value.
     */
    Class<V> getValueClass();

    /**
     * @return whether it is <em>required</em> that a value be specified for
     * this parameter.
     */    
    boolean isRequired();
    
    /**
     * @return whether the parameter will be prompted for in the user interface,
     * even if a value has been specified.
     */
    boolean promptFor();

    /**
     * @return an identifier for this parameter, composed of the parameter
     * class's simple name and the parameter persistent key.
     */
    String getIdentifier();
    
    /**
     * Determine whether the value specified for this parameter is legal.
     * If this value was not acceptable, this method must throw the
     * appropriate {@link InvalidValueException}.
     * @param value the value to test
     * @throws InvalidValueException if the Value is not acceptable for this
     *         parameter. 
     */
    void checkValue(Object value) throws InvalidValueException;
}
