/*
 * Stand-in for the installer wizard's models: a value that starts at its default.
 */
package com.mathworks.wizard.model;

public class DefaultedModel<T> extends ModelImpl<T> {
    public DefaultedModel(T defaultValue) {
        super(defaultValue);
    }
}
