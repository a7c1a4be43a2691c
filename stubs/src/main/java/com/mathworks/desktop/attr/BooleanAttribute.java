/*
 * Stand-in for the desktop host's attribute framework: a Boolean attribute, false unless a default
 * is given.
 */
package com.mathworks.desktop.attr;

public class BooleanAttribute extends Attribute<Boolean> {
    public BooleanAttribute(String name) {
        this(name, false);
    }

    public BooleanAttribute(String name, boolean defaultValue) {
        super(name, defaultValue);
    }
}
