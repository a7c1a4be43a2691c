/*
 * Stand-in for the desktop host's attribute framework: a String attribute.
 */
package com.mathworks.desktop.attr;

public class StringAttribute extends Attribute<String> {
    public StringAttribute(String name) {
        super(name);
    }
}
