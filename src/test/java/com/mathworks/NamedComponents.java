/*
 * Test helper that searches a component tree depth-first for the first component with a given
 * name.
 */
package com.mathworks;

import java.awt.Component;
import java.awt.Container;

/**
 * Finds a component by its name in a window or panel, as window tests reach their controls.
 */
public final class NamedComponents {
    private NamedComponents() {
    }

    public static Component named(Component component, String name) {
        // The parent is checked before its children, so an outer match wins; name must not be
        // null, as equals is called on it.
        if (name.equals(component.getName())) {
            return component;
        }
        // Only containers have children to search; a leaf that does not match ends this branch
        // with null.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final Component found = named(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
