/*
 * Stand-in for the desktop host's attribute framework: an Icon attribute.
 */
package com.mathworks.desktop.attr;

import javax.swing.Icon;

public class IconAttribute extends Attribute<Icon> {
    public IconAttribute(String name) {
        super(name);
    }
}
