/*
 * Given the panel of the new popup, returns the container that will hold it.
 */
package com.mathworks.html;

import java.awt.Container;

/**
 * The older way to place a popup: gives the container that shows the new panel.
 */
public interface PopupWindowListener {
    Container createPopupComponent(HtmlPanel htmlPanel);
}
