/*
 * Sets out what a gallery popup needs from each view: the component to show, the view type, the
 * selection model, the preferred height for sizing, focus requests, and dispose to release it.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.GalleryOptions;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * One view of a gallery popup: its component, selection and size.
 */
interface ViewBuilder {
    JComponent getComponent();

    GalleryOptions.PopupViewType getViewType();

    GallerySelectionModel getSelectionModel();

    /** Told when an item is invoked in a way that should close the popup. */
    void setCloseActionListener(ActionListener closeListener);

    int getPreferredHeight();

    void requestFocus();

    boolean requestFocusInWindow();

    /** Stops listening to the model. */
    void dispose();
}
