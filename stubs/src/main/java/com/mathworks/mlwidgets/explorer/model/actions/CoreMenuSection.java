/*
 * Stand-in for the host's file browser: the sections of its context menu.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.MenuSection;

public enum CoreMenuSection {
    OPEN;

    private final MenuSection section = new MenuSection(name());

    public MenuSection getSection() {
        return section;
    }
}
