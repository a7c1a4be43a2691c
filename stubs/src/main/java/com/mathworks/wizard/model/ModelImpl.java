/*
 * Stand-in for the installer wizard's models: a value held in memory.
 */
package com.mathworks.wizard.model;

public class ModelImpl<T> implements Model<T> {
    private volatile T fValue;

    public ModelImpl() {
    }

    public ModelImpl(T value) {
        fValue = value;
    }

    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
    }
}
