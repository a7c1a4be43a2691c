/*
 * Stand-in for the desktop host's attribute framework: one attribute of a source changed value.
 */
package com.mathworks.desktop.attr;

import java.util.EventObject;

public class AttributeChangeEvent extends EventObject {
    private final Attribute<?> fAttribute;
    private final Object fOldValue;
    private final Object fNewValue;

    public AttributeChangeEvent(Object source, Attribute<?> attribute, Object oldValue, Object newValue) {
        super(source);
        fAttribute = attribute;
        fOldValue = oldValue;
        fNewValue = newValue;
    }

    public Attribute getAttribute() {
        return fAttribute;
    }

    public Object getNewValue() {
        return fNewValue;
    }
}
