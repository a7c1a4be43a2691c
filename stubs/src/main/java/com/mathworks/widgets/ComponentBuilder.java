/*
 * Stand-in for the host's widget library: something that builds and holds a component.
 */
package com.mathworks.widgets;

import javax.swing.JComponent;

public interface ComponentBuilder {
    JComponent getComponent();
}
