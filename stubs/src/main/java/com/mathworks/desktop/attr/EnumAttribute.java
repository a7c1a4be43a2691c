/*
 * Stand-in for the desktop host's attribute framework: an attribute holding a constant of an enum.
 */
package com.mathworks.desktop.attr;

public class EnumAttribute<E extends Enum<E>> extends Attribute<E> {
    public EnumAttribute(String name, Class<E> type) {
        this(name, type, null);
    }

    public EnumAttribute(String name, Class<E> type, E defaultValue) {
        super(name, defaultValue);
    }
}
