/*
 * Provides the shared painting, icon and listener support that toolstrip button look-and-feel
 * delegates build on, with subclasses filling in the painting hooks. paint works on a copy of the
 * Graphics and picks one of three state hooks: pressed, armed or unarmed. The choice comes from
 * the button model, from focus and from a key-selection client property. It then restores the clip
 * and calls paintContent. installUI registers one listener object, created by the subclass, for
 * eight kinds of events; uninstallUI finds that same object again by scanning the button's mouse
 * listeners. The listener's handleSelectionChange opens a popup overlay when a drop-down button
 * becomes selected and deselects the model once that overlay is disposed. getIcon resizes or
 * scales the button icon and caches the scaled copy in client properties.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * This is the base class for all toolstrip button components.
 */

public abstract class ToolstripButtonUI extends BasicButtonUI implements TSComponentUI {

    /**
     * Read once per UI object; installDefaults takes the button font and text colour from it.
     */
    protected ToolstripTheme fTheme = ToolstripTheme.getInstance();

    public static final int TRIANGLE_WIDTH = LAFUtil.TRIANGLE_WIDTH;
    public static final int TRIANGLE_HEIGHT = LAFUtil.TRIANGLE_HEIGHT;
    public static final String POPUP_OVERLAY_PROP = "popup.overlay";
    /**
     * Client property key; a Boolean true stored under it makes paint use the armed look with no
     * mouse arming or focus, and any non-Boolean value counts as false.
     */
    public static final String BUTTON_SELECTED_BY_KEY = "BUTTON_SELECTED_BY_KEY";
    /**
     * Together with REFERENCE_ICON_KEY this caches a scaled icon next to the original it was made
     * from, so getIcon rescales only when the button's icon object changes.
     */
    private static final String SCALED_ICON_KEY = "ScaledIcon";
    private static final String REFERENCE_ICON_KEY = "ReferenceIcon";

    public static final int LEFT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int RIGHT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int ICON_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_TEXT_GAP.get();
    public static final int VERTICAL_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_VERTICAL_MARGIN.get();

    public static final int SEPARATOR_WIDTH_H = ToolstripSize.HORIZONTAL_BUTTON_SEPARATOR_WIDTH.get();
    public static final int TRIANGLE_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_TEXT_GAP.get();
    public static final int LEFT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_LEFT_GAP.get(); //between image & triangle
    public static final int RIGHT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_RIGHT_GAP.get();
    public static final int ICON_SIZE_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_SIZE.get();

    public static final int TOP_GAP_V = ToolstripSize.VERTICAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int BOTTOM_GAP_V = ToolstripSize.VERTICAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int ICON_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_ICON_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SEP_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_SEPARATOR_GAP.get();
    public static final int ICON_SIZE_V = ToolstripSize.VERTICAL_BUTTON_ICON_SIZE.get();
    public static final int BIG_ICON_HEIGHT = ToolstripSize.BIG_ICON_SIZE.get(); /* Icons up to this height get a shadow */

    protected ToolstripButtonUI() {
    }

    /**
     * Paints button given state. Paints graphics for background and foreground
     */
    public void paint(final Graphics g, final JComponent c) {
        // Drawing goes to a copy so that rendering hints and clip changes made here and in the
        // hooks do not leak into the caller's Graphics; the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();

        final AbstractButton b = (AbstractButton) c; // todo should be split into different UIs for TSButton and TSToggleButton logic
        final ButtonModel model = b.getModel();
        final Rectangle workSpace = LAFUtil.getWorkArea(b);
        Object object = c.getClientProperty(BUTTON_SELECTED_BY_KEY); // pressed by key
        boolean isSelectedByKey = object instanceof Boolean ? (Boolean) object : false;

        // The clip is saved before the state hooks run so that a hook which narrows it cannot cut
        // off the content painted afterwards.
        Shape drawingClip = g2.getClip();
        TSUtil.setDefaultRenderingHints(g2);
        // Order decides the look: pressed wins over armed, focus and key selection, so a focused
        // button that is being pressed paints as pressed.
        if (isPressed(b)) {
            paintPressed(g2, b, workSpace);
        } else if (model.isArmed() || (b.isFocusPainted() && b.hasFocus()) || isSelectedByKey) {
            paintArmed(g2, b, workSpace);
        } else {
            paintUnArmed(g2, b, workSpace);
        }

        if (drawingClip != null) {
            g2.setClip(drawingClip);
        }
        paintContent(g2, b, workSpace);

        g2.dispose();
    }

    /**
     * Determines if a button should display pressed state. Needed to support different models and
     * their respective pressed states.
     */
    protected boolean isPressed(final AbstractButton b) {
        return b.getModel().isPressed();
    }

    /**
     * Default implementation of paint pressed has no effect
     */
    protected void paintPressed(final Graphics2D g2, final AbstractButton b, final Rectangle r) {
        //do nothing; derived classes override
    }

    /**
     * Default implementation for draw enabled has no effect
     */
    protected void paintUnArmed(final Graphics2D g2, final AbstractButton b, final Rectangle r) {
        //do nothing; derived classes override
    }

    /**
     * Default implementation for draw armed has no effect
     */
    protected void paintArmed(final Graphics2D g2, final AbstractButton b, final Rectangle r) {
        //do nothing; derived classes override
    }

    /**
     * Hook for the icon, text and other foreground, called after the state background with the
     * clip restored; r is the work area that LAFUtil computes for the button.
     */
    protected void paintContent(final Graphics2D g2, final AbstractButton b, final Rectangle r) {
        //do nothing; derived classes override
    }

    /**
     * The shadow is painted first so that the icon covers it, and only for icons no taller than
     * BIG_ICON_HEIGHT. It is centred horizontally, and its vertical centre sits on the icon's
     * bottom edge. For example, a 16 by 16 icon with a 20 by 8 shadow gives xOfs = (16 - 20) / 2 =
     * -2 and yOfs = 16 - 4 = 12.
     */
    protected static void drawIconWithShadow(final Graphics2D g, final AbstractButton ab, final Icon icon, final int x, final int y) {
        if (icon.getIconHeight() <= BIG_ICON_HEIGHT) {
            Icon shadow = getShadowIcon(icon);
            int xOfs = (icon.getIconWidth() - shadow.getIconWidth()) / 2;
            int yOfs = icon.getIconHeight() - shadow.getIconHeight() / 2;
            shadow.paintIcon(ab, g, x + xOfs, y + yOfs);
        }
        icon.paintIcon(ab, g, x, y);
    }

    private static ImageIcon getShadowIcon(final Icon icon) {
        // The SHADOW_16 image is chosen when the icon height is within 2 pixels of ICON_SIZE_H.
        // Otherwise SHADOW_24 is used; for example, with an ICON_SIZE_H of 16, heights 15 to 17
        // pick the small one.
        return Math.abs(icon.getIconHeight() - ICON_SIZE_H) < 3 ? ToolstripIcons.SHADOW_16.getIcon() : ToolstripIcons.SHADOW_24.getIcon();
    }

    /**
     * A ResizableIcon is resized in place to a square of the orientation's icon size. Any other
     * non-null icon is replaced by a scaled copy only when resolution scaling is enabled. For a
     * disabled button a null icon falls back to the button's disabled icon, and any other icon
     * gets a disabled version from LAFUtil.
     */
    protected static Icon getIcon(final AbstractButton ab, final boolean isV) {
        Icon icon = ab.getIcon();
        int iconSize = isV ? ICON_SIZE_V : ICON_SIZE_H;
        if (icon instanceof ResizableIcon) {
            ResizableIcon cachedIcon = (ResizableIcon) icon;
            cachedIcon.setDimension(iconSize, iconSize);
        } else if (icon != null && ResolutionUtils.scalingEnabled()) {
            Icon scalableIcon = (Icon) ab.getClientProperty(SCALED_ICON_KEY);
            // The comparison is by identity, so setting a new icon object on the button rebuilds
            // the cached copy even if the new icon looks the same.
            if (scalableIcon == null || ab.getClientProperty(REFERENCE_ICON_KEY) != icon) {
                scalableIcon = IconUtils.createScaledIcon(icon, iconSize, iconSize);
                ab.putClientProperty(SCALED_ICON_KEY, scalableIcon);
                ab.putClientProperty(REFERENCE_ICON_KEY, icon);
            }
            icon = scalableIcon;
        }
        return ab.isEnabled() ? icon :
                icon == null ? ab.getDisabledIcon() : LAFUtil.getDisabledIcon(ab, icon);
    }

    /**
     * Orientation is known only for TSButton and TSToggleButton; every other button is laid out as
     * horizontal.
     */
    protected ButtonOrientation getButtonOrientation(final AbstractButton ab) {
        if (ab instanceof TSButton) {
            return ((TSButton) ab).getOrientation();
        } else if (ab instanceof TSToggleButton) {
            return ((TSToggleButton) ab).getOrientation();
        }
        return ButtonOrientation.HORIZONTAL;
    }

    @Override
    protected void paintText(final Graphics g, final JComponent c, final Rectangle textRect, final String text) {
        final Graphics2D g2 = (Graphics2D) g;
        // The shared antialiasing hints replace all hints on this Graphics when they are
        // available; otherwise only text antialiasing is switched on.
        RenderingHints renderingHints = GraphicsUtils.getAntialiasingRenderingHints();
        if (renderingHints != null) {
            g2.setRenderingHints(renderingHints);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        super.paintText(g2, c, textRect, text);
    }

    /**
     * Does not call the BasicButtonUI version, so only these listeners and defaults are installed
     * on the button.
     */
    public void installUI(final JComponent c) {
        installListeners(c);
        installDefaults(c);
    }

    /**
     * Only the listeners are removed; the font, colour, opacity and border set by installDefaults
     * stay on the component.
     */
    public void uninstallUI(final JComponent c) {
        uninstallListeners(c);
    }

    protected void installDefaults(final JComponent c) {
        c.setFont(fTheme.getButtonTextFont());
        c.setForeground(fTheme.getButtonTextColor());
        c.setOpaque(false);
        c.setBorder(null);
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts cannot stretch or shrink the
     * button.
     */
    public Dimension getMinimumSize(final JComponent c) {
        return getPreferredSize(c);
    }

    public Dimension getMaximumSize(final JComponent c) {
        return getPreferredSize(c);
    }

    /**
     * One listener object is registered for all eight event types; uninstallListeners depends on
     * it being among the mouse listeners in order to find it again.
     */
    protected void installListeners(final JComponent c) {
        ToolstripButtonListener bl = newToolstripButtonListener((AbstractButton) c);
        c.addMouseListener(bl);
        c.addMouseMotionListener(bl);
        c.addFocusListener(bl);
        c.addPropertyChangeListener(bl);
        ((AbstractButton) c).addChangeListener(bl);
        ((AbstractButton) c).addItemListener(bl);
        c.addAncestorListener(bl);
        c.addKeyListener(bl);
    }

    /**
     * If no toolstrip listener is found, bl is null and the AWT and Swing remove calls ignore it.
     */
    protected void uninstallListeners(final JComponent c) {
        ToolstripButtonListener bl = getButtonListener((AbstractButton) c);
        c.removeMouseListener(bl);
        c.removeMouseMotionListener(bl);
        c.removeFocusListener(bl);
        c.removePropertyChangeListener(bl);
        ((AbstractButton) c).removeChangeListener(bl);
        ((AbstractButton) c).removeItemListener(bl);
        c.removeAncestorListener(bl);
        c.removeKeyListener(bl);
    }

    /**
     * Called once per installUI; the subclass supplies the listener that carries its button
     * behaviour.
     */
    protected abstract ToolstripButtonListener newToolstripButtonListener(AbstractButton b);


    /**
     * Bound to one button for its lifetime; subclasses supply the interface methods not
     * implemented here.
     */
    public abstract static class ToolstripButtonListener implements MouseListener, MouseMotionListener, FocusListener, PropertyChangeListener,
            ChangeListener, AncestorListener, KeyListener, ItemListener {
        protected final AbstractButton fButton;

        protected ToolstripButtonListener(final AbstractButton b) {
            fButton = b;
        }

        @Override
        public void keyTyped(final KeyEvent e) {
            // Typing Enter clicks the button through TSUtil.
            if (e.getKeyChar() == '\n') {
                TSUtil.clickButton(fButton);
            }
        }

        @Override
        public void keyPressed(final KeyEvent e) {
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // handled by sub-class
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * Meant to be called from a subclass's itemStateChanged; it does nothing unless the model
         * is a DropDownButtonModel. On selection it asks the model's popup listener for content.
         * With no popup listener the button stays selected and no popup opens.
         */
        protected void handleSelectionChange(final ItemEvent e) {
            if (fButton.getModel() instanceof DropDownButtonModel) {
                // Read before the callback is created, so show() disposes the overlay that existed
                // at selection time before it opens a new one.
                Overlay popupOverlay = (Overlay) fButton.getClientProperty(POPUP_OVERLAY_PROP);
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final DropDownButtonModel model = (DropDownButtonModel) fButton.getModel();
                    final PopupListener listener = model.getPopupListener();
                    if (listener != null) {
                        listener.onPopupEvent(fButton, new PopupListener.PopupCallback() {
                            public void show(JComponent content) {
                                Disposer.dispose(popupOverlay);
                                // If the button is no longer on screen, the model is deselected so
                                // that the button does not stay selected without a popup.
                                if (fButton.isShowing()) {
                                    final Overlay overlay = ToolstripSections.showPopup(fButton, content);
                                    fButton.putClientProperty(POPUP_OVERLAY_PROP, overlay);
                                    if (overlay != null) {
                                        // When the overlay is disposed, the client property is
                                        // cleared and the model deselected, which keeps selection
                                        // tied to the popup being open.
                                        Disposer.register(new Disposable() {
                                            public void dispose() {
                                                fButton.putClientProperty(POPUP_OVERLAY_PROP, null);
                                                model.setSelected(false);
                                            }
                                        }, overlay);
                                    }
                                } else {
                                    model.setSelected(false);
                                }
                            }

                        });
                    }
                } else if (popupOverlay != null) {
                    // Deselection closes any open popup; its registered disposable then clears the
                    // client property.
                    Disposer.dispose(popupOverlay);
                }
            }
        }
    }

    /**
     * Returns the first ToolstripButtonListener among the mouse listeners, or null if none is
     * found.
     */
    protected ToolstripButtonListener getButtonListener(final AbstractButton b) {
        MouseListener[] listeners = b.getMouseListeners();
        if (listeners != null) {
            for (MouseListener listener : listeners) {
                if (listener instanceof ToolstripButtonListener) {
                    return (ToolstripButtonListener) listener;
                }
            }
        }
        return null;
    }


}
