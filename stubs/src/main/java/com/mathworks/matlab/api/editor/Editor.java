/*
 * Stand-in for the host's code editor interface: its component and text insertion at the caret.
 */
package com.mathworks.matlab.api.editor;

import java.awt.Component;

public interface Editor {
    Component getComponent();

    void insertAndFormatTextAtCaret(String text);
}
