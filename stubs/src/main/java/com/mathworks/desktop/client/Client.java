/*
 * Stand-in for the desktop host's client framework (com.mathworks.desktop.client): a named piece of
 * the desktop with attributes and a lazily built component.
 */
package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.attr.IconAttribute;
import com.mathworks.desktop.attr.StringAttribute;

import javax.swing.JComponent;

public interface Client extends Attributes {
    StringAttribute TITLE = new StringAttribute("title");
    IconAttribute ICON = new IconAttribute("icon");
    StringAttribute ICON_PATH = new StringAttribute("icon-path");

    String getName();

    JComponent getComponent();
}
