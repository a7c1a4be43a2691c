/*
 * Stand-in for the desktop host's attribute framework: a set of attribute values that tells
 * listeners of changes.
 */
package com.mathworks.desktop.attr;

public interface Attributes {
    <T> T getAttribute(Attribute<T> attribute);

    <T> void setAttribute(Attribute<T> attribute, T value);

    void addAttributeChangeListener(AttributeChangeListener listener);

    /** Held weakly: the listener goes once nothing else refers to it. */
    void addAttributeChangeListenerWeakly(AttributeChangeListener listener);
}
