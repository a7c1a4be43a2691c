/*
 * Stand-in for the host's bean support: a name shown for one value of an enumerated property.
 */
package com.mathworks.beans;

public class EnumPair {
    private final String fName;
    private final Object fValue;

    public EnumPair(String name, Object value) {
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public Object getValue() {
        return fValue;
    }
}
