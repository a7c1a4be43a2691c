/*
 * Stand-in for the installer's options of an installation, such as shortcuts.
 */
package com.mathworks.install;

public interface InstallOption {
    enum Type {
        DESKTOP_SHORTCUT,
        START_MENU_SHORTCUT
    }

    Type getType();
}
