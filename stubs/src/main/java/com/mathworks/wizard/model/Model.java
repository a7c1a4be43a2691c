/*
 * Stand-in for the installer wizard's models: a value that panels and steps share.
 */
package com.mathworks.wizard.model;

public interface Model<T> {
    T get();

    void set(T value);
}
