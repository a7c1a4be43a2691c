package com.mathworks.toolbox.distcomp.ui.model;

/**
 * Represents a value in a {@link Property} for hidden properties.
 *
 */
public class MatlabNullValue {

    /**
     * All instances compare equal, so any MatlabNullValue marks the value of a hidden property.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof MatlabNullValue);
    }

    @Override
    public String toString() {
        return "Null value";
    }

}
