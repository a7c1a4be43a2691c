/*
 * Two static helpers. One creates a SectionBuilder. The other wraps a component in a bordered
 * panel and shows it as an overlay popup anchored to an invoker.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Making sections, and showing the popups of toolstrip controls.
 */
public final class ToolstripSections {
    private ToolstripSections() {
    }

    /**
     * The priority becomes the section's PRIORITY. By default, lower values are narrowed first
     * when a tab runs short of width.
     */
    public static SectionBuilder newSectionBuilder(String name, String title, int priority) {
        return new SectionBuilder(name, title, priority);
    }

    /**
     * Shows the content in a popup below the invoker and records it on the invoker under
     * TSDropDownButton.POPUP_COMPONENT_KEY while it is shown. Null when the invoker is in no window.
     */
    public static Overlay showPopup(final JComponent invoker, JComponent content) {
        final OverlayManager manager = OverlayManagers.get(invoker);
        // Without an overlay manager nothing is shown, and the invoker's property is left
        // untouched.
        if (manager == null) {
            return null;
        }
        final JPanel popup = new JPanel(new BorderLayout());
        popup.setBorder(ToolstripTheme.getInstance().getPopupLineBorder());
        popup.add(content, BorderLayout.CENTER);
        final Overlay overlay = manager.addOverlay(popup, OverlayConstraints.popup(invoker, popup));
        // The key is set only after the overlay exists, and the disposable below clears it again.
        invoker.putClientProperty(TSDropDownButton.POPUP_COMPONENT_KEY, content);
        // Registered with the overlay as parent, so disposing the overlay runs this and removes
        // the key.
        Disposer.register(new Disposable() {
            public void dispose() {
                invoker.putClientProperty(TSDropDownButton.POPUP_COMPONENT_KEY, null);
            }
        }, overlay);
        return overlay;
    }
}
