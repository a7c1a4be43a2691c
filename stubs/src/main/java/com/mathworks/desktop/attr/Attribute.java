/*
 * Stand-in for the desktop host's attribute framework (com.mathworks.desktop.attr): a typed key with
 * a default value, read and written through Attributes.
 */
package com.mathworks.desktop.attr;

public class Attribute<T> {
    private final String fName;
    private final T fDefaultValue;

    public Attribute(String name) {
        this(name, null);
    }

    public Attribute(String name, T defaultValue) {
        fName = name;
        fDefaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return fDefaultValue;
    }

    @Override
    public String toString() {
        return fName;
    }
}
