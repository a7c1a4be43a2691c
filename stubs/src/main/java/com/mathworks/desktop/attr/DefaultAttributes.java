/*
 * Stand-in for the desktop host's attribute framework: attribute values kept in a map. A value
 * never set reads as the attribute's default. A change is stored, handed to processAttributeChange
 * and then to the listeners; setting an equal value changes nothing.
 */
package com.mathworks.desktop.attr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DefaultAttributes implements Attributes {
    private final Object fSource;
    private final Map<Attribute<?>, Object> fValues = new HashMap<Attribute<?>, Object>();
    private final List<Object> fListeners = new ArrayList<Object>();

    public DefaultAttributes() {
        fSource = this;
    }

    public DefaultAttributes(Object source) {
        fSource = source;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Attribute<T> attribute) {
        return fValues.containsKey(attribute) ? (T) fValues.get(attribute) : attribute.getDefaultValue();
    }

    public <T> void setAttribute(Attribute<T> attribute, T value) {
        final T old = getAttribute(attribute);
        fValues.put(attribute, value);
        if (!Objects.equals(old, value)) {
            final AttributeChangeEvent event = new AttributeChangeEvent(fSource, attribute, old, value);
            processAttributeChange(event);
            for (Object entry : new ArrayList<Object>(fListeners)) {
                final AttributeChangeListener listener = entry instanceof WeakReference
                        ? ((WeakReference<AttributeChangeListener>) entry).get() : (AttributeChangeListener) entry;
                if (listener == null) {
                    fListeners.remove(entry);
                } else {
                    listener.attributeChange(event);
                }
            }
        }
    }

    /** Runs on each change before the listeners are told; subclasses react or throw to refuse. */
    protected void processAttributeChange(AttributeChangeEvent event) {
    }

    public void addAttributeChangeListener(AttributeChangeListener listener) {
        fListeners.add(listener);
    }

    public void addAttributeChangeListenerWeakly(AttributeChangeListener listener) {
        fListeners.add(new WeakReference<AttributeChangeListener>(listener));
    }
}
