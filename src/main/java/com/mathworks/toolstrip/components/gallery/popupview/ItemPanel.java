/*
 * Builds the row shown for one gallery item: an icon, title and description labels, and optional
 * auxiliary-action and favorite buttons in a FormLayout. The row watches the item's action for
 * label and enabled changes, and the shared selection model for its highlight. Its mouse listener
 * writes hover selection back into that model. A single click runs the item's action and then the
 * panel's action listener, while a double click calls the close listener. dispose detaches the
 * action and selection listeners added in the constructor.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.accessories.CalloutToolTipManager;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A panel representing an item on display in a popup gallery, with callout tool tip support.
 */
final class ItemPanel implements CalloutToolTipManager.Client {
    private final JPanel fComponent;
    private final Item fItem;
    private final Category fCategory;
    private final GalleryModel fModel;
    private FavoriteButton fFavoriteButton;
    private final GallerySelectionModel fSelectionModel;
    private final Dimension fIconSize;
    private final ChangeListener fSelectionModelListener;
    private ActionListener fActionListener;

    private ActionListener fCloseListener;
    private final PropertyChangeListener fPropertyListener;

    //Labels so we can dynamically update the text.
    private JLabel fMainLabel;
    private JLabel fDescriptionLabel;

    private boolean fIsEnabled;

    /**
     * Height in pixels of the spacer rows above and below the two label rows.
     */
    private final static int VERTICAL_MARGIN = ToolstripSize.GALLERY_ICON_PANEL_TOP_MARGIN.get();

    ItemPanel(final GalleryModel model,
              final GallerySelectionModel selectionModel,
              final Category category,
              final Item item,
              final Runnable favoriteRunner,
              final boolean showFavoriteButton,
              final Dimension iconSize) {
        fItem = item;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fIconSize = iconSize;
        fComponent = new MJPanel();
        // Favorites rows get a different name prefix, so one item shown in two categories yields
        // distinct component names.
        fComponent.setName((fCategory.equals(Category.FAVORITES) ? "favorites:" : "Item_") + fItem.getName());
        final IconLabel iconLabel = new IconLabel();
        iconLabel.setName("ItemIcon_" + fItem.getName());

        final ToolstripTheme theme = ToolstripTheme.getInstance();

        fMainLabel = new MJLabel();
        fMainLabel.setName(fComponent.getName() + "_Label");
        fMainLabel.setForeground(theme.getGalleryTitleColor());
        fMainLabel.setFont(theme.getGalleryTitleFont());

        fDescriptionLabel = new MJLabel(item.getDescription());
        fDescriptionLabel.setName(fComponent.getName() + "_Description");
        fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
        fDescriptionLabel.setFont(theme.getGalleryDescriptionFont());

        fDescriptionLabel.putClientProperty("item", fItem);
        //Start out of sync so the first update applies the label colors.
        fIsEnabled = !item.isEnabled();
        handleItemPropertyUpdate();
        if (showFavoriteButton) {
            fFavoriteButton = new FavoriteButton(item, fModel, favoriteRunner);
            // Initial favorite button state; setSelected(false) below recomputes it with the same
            // favorite check.
            fFavoriteButton.setEnabled(fModel.isFavorite(item));
        }
        JButton fAuxiliaryActionButton = null;
        if (item.getAuxiliaryAction() != null) {
            fAuxiliaryActionButton = new DisappearingButton(item.getAuxiliaryAction());
            fAuxiliaryActionButton.setMargin(new Insets(1, 1, 1, 1));
        }
        // Nine columns: margin, icon, gap, labels, growing gap, a column the description spans
        // into, auxiliary button, favorite button, margin. Six rows: 4px pad, top margin, title,
        // description, bottom margin, 4px pad.
        fComponent.setLayout(new FormLayout("8dlu, fill:d, 8dlu, fill:d, 4dlu:grow, fill:d, fill:d, fill:d, 8dlu",
                "4px, " + VERTICAL_MARGIN + "px, fill:d, fill:d, " + VERTICAL_MARGIN + "px, 4px"));
        final CellConstraints cc = new CellConstraints();

        // The icon spans rows 2 to 5, so it sits beside both labels and their margins.
        fComponent.add(iconLabel, cc.xywh(2, 2, 1, 4));
        fComponent.add(fMainLabel, cc.xy(4, 3, CellConstraints.LEFT, CellConstraints.CENTER));
        // The description spans columns 4 to 6, so it can use the growing gap but stops before the
        // button columns.
        fComponent.add(fDescriptionLabel, cc.xyw(4, 4, 3, CellConstraints.LEFT, CellConstraints.CENTER));
        
        if (fAuxiliaryActionButton != null) {
            fComponent.add(fAuxiliaryActionButton, cc.xywh(7, 3, 1, 2, CellConstraints.CENTER, CellConstraints.CENTER));
        }
        if (showFavoriteButton) {
            fComponent.add(fFavoriteButton, cc.xywh(8, 3, 1, 2, CellConstraints.CENTER, CellConstraints.CENTER));
        }

        // A one pixel bottom line separates adjacent rows.
        fComponent.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(213, 213, 213)));

        fComponent.putClientProperty("item", fItem);

        final LocalMouseListener localMouseListener = new LocalMouseListener();
        fComponent.addMouseMotionListener(localMouseListener);
        fComponent.addMouseListener(localMouseListener);

        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                handleItemPropertyUpdate();
            }
        };
        // Any property change on the item's action refreshes the label text and the enabled
        // colors.
        item.getAction().addPropertyChangeListener(fPropertyListener);

        //Add a change listener on the selection model for visual indication of selection.
        fSelectionModelListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Each row checks its own category and item on every selection event, so only the
                // matching row is highlighted.
                setSelected(fSelectionModel.isSelected(category, item));
            }
        };
        fSelectionModel.addChangeListener(fSelectionModelListener);

        //Initial state.
        setSelected(false);

        //Callout tool tip support.
        CalloutToolTipManager.getInstance().register(this);
    }

    private void handleItemPropertyUpdate() {
        // The extended label takes precedence over the plain label. Text is refreshed on every
        // call, but colors change only when the enabled state flips.
        fMainLabel.setText(fItem.getExtendedLabel() != null ? fItem.getExtendedLabel() : fItem.getLabel());
        if (fIsEnabled != fItem.isEnabled()) {
            fIsEnabled = fItem.isEnabled();
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            if (fItem.isEnabled()) {
                fMainLabel.setForeground(theme.getGalleryTitleColor());
                fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
            } else {
                fMainLabel.setForeground(theme.getGalleryDisabledColor());
                fDescriptionLabel.setForeground(theme.getGalleryDisabledColor());
            }
        }
    }

    public Item getItem() {
      return fItem;
    }

    public void setSelected(final boolean selected) {
        //Manage favorite button state -- selected always active, or if already a favorite.
        if (fFavoriteButton != null) {
            fFavoriteButton.setEnabled(selected || fModel.isFavorite(fItem));
        }
        fComponent.setBackground(selected ? ToolstripTheme.getInstance().getGallerySelectedBackgroundColor() :
                ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
    }

    /**
     * Sets an action listener to be invoked when this panel's action is triggered (implying a selection action).
     */
    void setActionListener(final ActionListener actionListener) {
        fActionListener = actionListener;
    }

    /**
     * Sets an action listener to be invoked when a double click occurs over this component. May represent a close
     * action on the popup.
     */
    void setCloseListener(final ActionListener actionListener) {
        fCloseListener = actionListener;
    }


    /**
     * Undoes the action and selection listener registrations made in the constructor.
     */
    public void dispose() {
        fSelectionModel.removeChangeListener(fSelectionModelListener);
        fItem.getAction().removePropertyChangeListener(fPropertyListener);
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public ToolTipContentProvider getToolTipContentProvider() {
        // Null when the item's action holds no value under this key.
        return (ToolTipContentProvider)(fItem.getAction().getValue("tool-tip-content-provider"));
    }

    private class LocalMouseListener extends MouseInputAdapter {
        public void mouseClicked(MouseEvent e) {
            // Non-basic mouse events and clicks on disabled items are ignored.
            if (!MJUtilities.isBasicMouseEvent(e) || !fItem.isEnabled()){
                return;
            }

            // Swing reports a double click as a count 1 click followed by a count 2 click. The
            // item action therefore runs before the close listener, and counts of 3 or more do
            // nothing.
            if (e.getClickCount() == 1) {
                //Handle the action.
                final ActionEvent actionEvent = new ActionEvent(e.getSource(), 1001, null);
                fItem.getAction().actionPerformed(actionEvent);

                if (fActionListener != null) {
                    fActionListener.actionPerformed(actionEvent);
                }
                TSUtil.toolstripActionProcessed(getComponent());
            } else if (e.getClickCount() == 2) {
                if (fCloseListener != null) {
                    // The close listener receives null rather than an event.
                    fCloseListener.actionPerformed(null);
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
            mouseMoved(e);
        }

        public void mouseMoved(MouseEvent e) {
            // Clearing first means hovering a disabled item leaves nothing selected. For an
            // enabled item, listeners see two events: a clear and then the new selection.
            fSelectionModel.deselect();

            if (fItem.isEnabled()) {
                fSelectionModel.setSelectedItem(fCategory, fItem, true);
            }
        }
    }

    private class IconLabel extends JComponent {
        @Override
        public Dimension getPreferredSize() {
            // A fixed icon size takes precedence and is returned as a new Dimension, so callers
            // cannot alter fIconSize through it.
            if (fIconSize != null) {
                return new Dimension(fIconSize);
            }
            final Icon providedIcon = fItem.getIcon();
            // A resizable icon is reset to its preferred size before it is measured.
            if (providedIcon instanceof ResizableIcon) {
                ((ResizableIcon)providedIcon).setToPreferredSize();
            }
            return new Dimension(providedIcon.getIconWidth(), providedIcon.getIconHeight());
        }

        public void paintComponent(final Graphics graphics) {
            Icon providedIcon = fItem.getIcon();
            // Resizes the item's icon on every paint, to fIconSize if given and otherwise to its
            // preferred size.
            if (providedIcon instanceof ResizableIcon) {
                if (fIconSize != null) {
                    ((ResizableIcon)providedIcon).setDimension(fIconSize.width, fIconSize.height);
                } else {
                    ((ResizableIcon)providedIcon).setToPreferredSize();
                }
            }

            if (!fItem.isEnabled()) {
                providedIcon = LAFUtil.getDisabledIcon(this, providedIcon);
            }

            super.paintComponent(graphics);
            // Drawn at the left edge and centered vertically. For example, a 40 pixel tall label
            // and a 32 pixel icon give y = 4.
            providedIcon.paintIcon(this, graphics, 0, (getHeight() - providedIcon.getIconHeight())/2);
        }
    }
}
