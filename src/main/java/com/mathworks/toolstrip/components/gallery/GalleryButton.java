/*
 * Gallery entry button built on TSButton. Its orientation is fixed at construction, and its
 * tooltip can come from a content provider stored on its action and shown through the callout
 * tooltip manager. An optional favorite button is added as a child in the top-right corner. A
 * single mouse listener shared by both buttons shows the favorite button on rollover and hides it
 * when the pointer leaves the gallery button's bounds or the gallery button itself is pressed.
 * When selection display is on, a listener on the action repaints the button whenever the action's
 * "checked" property changes.
 */
package com.mathworks.toolstrip.components.gallery;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WeakPropertyChangeCoupler;
import com.mathworks.toolstrip.accessories.CalloutToolTipManager;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.plaf.GalleryButtonUI;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A button designed to work with a gallery.  Can be associated with a favorites button which, when hovered over,
 * is displayed.
 */
public class GalleryButton extends TSButton {

    /**
     * Only stored and returned by this class.
     */
    private int fLabelLineCount;
    private boolean fShowSelection;
    private JButton  fFavoriteButton;
    private boolean fShowFavoriteUponRollover;
    /**
     * Created the first time a non-null favorite button is set and reused afterwards. It is
     * registered on this button and on each favorite button, so enter, exit and press events from
     * either one reach the same handlers.
     */
    private MouseListener fMouseListener;
    /**
     * Client-property key holding the selection listener, so that setShowSelection(false) can find
     * and detach the same instance it attached.
     */
    private static final String SELECTION_LISTENER_KEY = "gallery-button-selection-listener"; //NON-NLS
    
    public GalleryButton(Action action) {
        this(action, ButtonOrientation.VERTICAL);
    }
    
    public GalleryButton(Action action, ButtonOrientation orientation) {
        super(action);
        // Gallery buttons carry no button mnemonic: auto mnemonics are disabled and the stored
        // mnemonic is cleared.
        setAutoMnemonicEnabled(false);
        setButtonMnemonic(null);
        
        // Set this up directly instead of using the overridden setOrientation below.
        super.setOrientation(orientation);
        
        // The client asks the action for its content provider on every call, so a provider put on
        // the action after construction is still picked up.
        CalloutToolTipManager.getInstance().register(new CalloutToolTipManager.Client() {
            @Override
            public JComponent getComponent() {
                return GalleryButton.this;
            }

            @Override
            public ToolTipContentProvider getToolTipContentProvider() {
                return GalleryButton.this.getToolTipContentProvider();
            }
        });
    }
    
    @Override
    public GalleryButtonUI getUI() {
        return (GalleryButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.GalleryButtonUI"; //NON-NLS
    }
    
    /**
     * Ignores the argument, so the orientation stays the one passed to the constructor. It still
     * returns this so chained calls keep working.
     */
    @Override
    public TSButton setOrientation(ButtonOrientation orientation) {
        return this;
    }
    
    public void setLabelLineCount(int labelLineCount) {
        fLabelLineCount = labelLineCount;
    }

    public int getLabelLineCount() {
        return fLabelLineCount;
    }
    
    /**
     * Turning selection on keeps the listener under SELECTION_LISTENER_KEY; turning it off
     * detaches that listener from the current action and clears the key.
     */
    public void setShowSelection(boolean show) {
        fShowSelection = show;
        if (show) {
            PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("checked".equals(evt.getPropertyName())) {
                        repaint();
                    }
                }
            };
            putClientProperty(SELECTION_LISTENER_KEY, listener);
            WeakPropertyChangeCoupler.attach(getAction(), listener);
        } else {
            PropertyChangeListener listener = (PropertyChangeListener) getClientProperty(SELECTION_LISTENER_KEY);
            if (listener != null) {
                WeakPropertyChangeCoupler.detach(getAction(), listener);
                putClientProperty(SELECTION_LISTENER_KEY, null);
            }
        }
    }

    public boolean showSelection() {
        return fShowSelection;
    }

    /**
     * Any previous favorite button is removed as a child and unhooked from the shared listener
     * before the new one is installed. Passing null just removes the old one.
     */
    public void setFavoriteButton(JButton favoriteButton, boolean showFavoriteUponRollover) {
        if (fFavoriteButton != null) {
            remove(fFavoriteButton);
            if (fMouseListener != null) {
                fFavoriteButton.removeMouseListener(fMouseListener);
            }
        }

        fFavoriteButton = favoriteButton;
        fShowFavoriteUponRollover = showFavoriteUponRollover;
        
        if (fFavoriteButton != null) {
            fFavoriteButton.putClientProperty("tool component", true);
            // With rollover display, the favorite button starts hidden and only mouseEntered makes
            // it visible.
            if (showFavoriteUponRollover) {
                fFavoriteButton.setVisible(false);
            }
            add(fFavoriteButton);
            if (fMouseListener == null) {
                fMouseListener = new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent evt) {
                        if (fFavoriteButton != null &&
                            fShowFavoriteUponRollover &&
                            !MJUtilities.isShowingContextMenu()) {
                            fFavoriteButton.setVisible(true);
                        }
                    }
                    @Override
                    public void mouseExited(MouseEvent evt) {
                        // Mouse is over the favorite button or favorite button is being used. Don't hide it.
                        if (fFavoriteButton != null &&
                            fShowFavoriteUponRollover) {

                            // Exit events from the favorite button arrive in its own coordinates
                            // and are converted to this button's space. For example, moving from
                            // the gallery button onto the favorite child gives a point inside this
                            // button, so the favorite button stays visible.
                            Point point = evt.getPoint();
                            if (evt.getComponent() != GalleryButton.this) {
                                point = SwingUtilities.convertPoint(
                                    evt.getComponent(),
                                    evt.getPoint(),
                                    GalleryButton.this);
                            }

                            if (!GalleryButton.this.contains(point)) {
                                fFavoriteButton.setVisible(false);
                            }
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent evt) {
                        // Only a press on the gallery button itself hides the favorite button;
                        // pressing the favorite button leaves it shown.
                        if (fFavoriteButton != null &&
                            fShowFavoriteUponRollover &&
                            evt.getComponent() == GalleryButton.this) {
                            fFavoriteButton.setVisible(false);
                        }
                    }
                };
                addMouseListener(fMouseListener);
            }
            fFavoriteButton.addMouseListener(fMouseListener);
        }

        // Revalidation leads to doLayout, which positions the newly added favorite button.
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        // Pins the favorite button at its preferred size, 2 pixels from the top and right edges.
        // For example, width 80 with a 16x16 favorite button gives bounds (62, 2, 16, 16).
        if (fFavoriteButton != null) {
            Dimension size = fFavoriteButton.getPreferredSize();
            fFavoriteButton.setBounds(
                getWidth() - size.width - 2,
                2,
                size.width,
                size.height);
        }
    }

    @Override
    public String getToolTipText() {
        // Returning null when the action supplies a content provider means Swing gets no plain
        // tooltip text, so the callout registered in the constructor is what appears.
        return getToolTipContentProvider() == null ?
                super.getToolTipText() : null;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return getToolTipContentProvider() == null ?
                super.getToolTipText(event) : null;
    }

    private ToolTipContentProvider getToolTipContentProvider() {
        Action action = getAction();
        // Reads the action value under "tool-tip-content-provider". A value of another type makes
        // the cast throw ClassCastException.
        return action == null ?
                null :
                (ToolTipContentProvider) action.getValue("tool-tip-content-provider");
    }

}
