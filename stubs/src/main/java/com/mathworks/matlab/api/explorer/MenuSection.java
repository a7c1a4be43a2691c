/*
 * Stand-in for the host's file browser API: a section of the context menu, by name.
 */
package com.mathworks.matlab.api.explorer;

public final class MenuSection {
    private final String name;

    public MenuSection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
