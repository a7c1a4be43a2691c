/*
 * Stand-in for the host's code editor interface: where its document is stored, its component and
 * text insertion at the caret.
 */
package com.mathworks.matlab.api.editor;

import com.mathworks.widgets.datamodel.StorageLocation;

import java.awt.Component;

public interface Editor {
    StorageLocation getStorageLocation();

    Component getComponent();

    void insertAndFormatTextAtCaret(String text);
}
