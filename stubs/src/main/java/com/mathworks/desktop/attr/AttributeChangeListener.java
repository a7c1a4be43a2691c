/*
 * Stand-in for the desktop host's attribute framework: told of each change of an attribute value.
 */
package com.mathworks.desktop.attr;

import java.util.EventListener;

public interface AttributeChangeListener extends EventListener {
    void attributeChange(AttributeChangeEvent event);
}
