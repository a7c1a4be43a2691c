/*
 * Stand-in for the host's key binding manager (com.mathworks.mwswing.binding): the label,
 * description and icon registered for an action id.
 */
package com.mathworks.mwswing.binding;

import javax.swing.Icon;

public interface ActionData {
    String getLabel();

    String getDescription();

    Icon getIcon();
}
