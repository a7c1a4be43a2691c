/*
 * Stand-in for the desktop host's overlays: a component shown above a window's contents. Disposing it
 * (through Disposer, or removeOverlay) takes it away.
 */
package com.mathworks.desktop.overlay;

import com.mathworks.util.Disposable;

import javax.swing.JComponent;

public interface Overlay extends Disposable {
    JComponent getComponent();
}
