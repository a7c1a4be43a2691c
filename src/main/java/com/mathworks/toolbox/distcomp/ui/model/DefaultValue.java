package com.mathworks.toolbox.distcomp.ui.model;

/**
 * This class represents a default value for a {@link Property}.
 *
 */
public final class DefaultValue {

    /**
     * Every DefaultValue equals every other, so any fresh instance marks a property as blank.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof DefaultValue);
    }

    @Override
    public String toString() {
        return "Use Default";
    }

}
