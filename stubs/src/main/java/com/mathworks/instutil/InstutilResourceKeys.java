/*
 * Stand-in for the installer's resource keys (not rebuilt here): the release of this installation.
 */
package com.mathworks.instutil;

public enum InstutilResourceKeys {
    RELEASE("R2015b");

    private final String value;

    InstutilResourceKeys(String value) {
        this.value = value;
    }

    public String getString(Object[] args) {
        return value;
    }
}
