/*
 * Shows one category's items as a vertical stack of ItemPanel components, one per item in model
 * order, and lets its callers find items by point, by neighbour or by identity. Layout is manual:
 * each item gets its preferred height and the full panel width, stacked from the top. When
 * dragging is enabled, a Dragger listens on every item component. A press followed by a vertical
 * move past a small threshold starts a drag, which overlays a DragLayer showing a translucent
 * snapshot of the item and a drop line; on release the Dragger asks the model to move the item.
 * The Dragger and DragLayer share drag state through the fDragger field.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A panel that lists the {@link Item}s in a {@link Category} with an {@link ItemPanel} for each item.
 */
class CategoryListPanel extends CategoryContentPanel {

    /**
     * Kept in the same order as the model's items for this category, so list indices double as the
     * drop positions passed to the model.
     */
    private List<ItemPanel> fItemPanels = new ArrayList<>();
    private final Dimension fIconSize;
    /**
     * Null while dragging is disabled; created on enable and dropped on disable.
     */
    private Dragger fDragger;

    CategoryListPanel(Category category, GalleryModel model, GallerySelectionModel selectionModel,
                      GalleryOptions options, Runnable favoritesAnimation, Dimension iconSize) {
        super(category, model, selectionModel, options, favoritesAnimation);
        fIconSize = iconSize;
        init();
    }

    /**
     * Populates the pane with all the {@link Item}s in the category belonging to this panel.
     */
    private void init() {
        // No layout manager; doLayout below positions every child by hand.
        setLayout(null);

        for (Item item : fModel.getItems(fCategory)) {
            ItemPanel panel = new ItemPanel(fModel, fSelectionModel, fCategory, item, fFavoritesAnimation,
                    fOptions.supportFavorites(), fIconSize);
            fItemPanels.add(panel);
            add(panel.getComponent());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the widest item and height is the sum of item heights, e.g. items of 120x24 and
        // 150x30 give 150x54; with no items the result is 0x0.
        Dimension size = new Dimension();
        for (ItemPanel panel : fItemPanels) {
            Dimension preferredSize = panel.getComponent().getPreferredSize();
            if (preferredSize.width > size.width) {
                size.width = preferredSize.width;
            }
            size.height += preferredSize.height;
        }
        return size;
    }

    @Override
    public void doLayout() {
        int offsetY = 0;
        for (ItemPanel panel : fItemPanels) {
            JComponent component = panel.getComponent();
            int preferredHeight = component.getPreferredSize().height;
            // Every item spans the panel's current width rather than its own preferred width, so
            // rows line up regardless of content.
            int preferredWidth = getWidth();
            component.setBounds(0, offsetY, preferredWidth, preferredHeight);
            offsetY += preferredHeight;
        }

        // While present, the drag layer must cover the whole panel so its overlay and drop line
        // can be drawn anywhere over the items.
        if (fDragger != null && fDragger.iDragLayer != null) {
            fDragger.iDragLayer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Allow the user to drag to reorder items in this list.
     */
    @Override
    void setDragEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing, so listeners are never registered twice;
        // only panels created in init get them.
        if (enabled) {
            if (fDragger == null) {
                fDragger = new Dragger();
                for (ItemPanel panel : fItemPanels) {
                    panel.getComponent().addMouseListener(fDragger);
                    panel.getComponent().addMouseMotionListener(fDragger);
                }
            }
        } else {
            if (fDragger != null) {
                for (ItemPanel panel : fItemPanels) {
                    panel.getComponent().removeMouseListener(fDragger);
                    panel.getComponent().removeMouseMotionListener(fDragger);
                }
                fDragger = null;
            }
        }
    }

    @Override
    void setActionListener(ActionListener listener) {
        for (ItemPanel panel : fItemPanels) {
            panel.setActionListener(listener);
        }
    }

    @Override
    void setCloseListener(ActionListener listener) {
        for (ItemPanel panel : fItemPanels) {
            panel.setCloseListener(listener);
        }
    }

    @Override
    Item getItemAtPoint(Point p) {
        ItemPanel panel = getItemPanelAt(p);
        return panel == null ? null : panel.getItem();
    }

    private ItemPanel getItemPanelAt(Point p) {
        // Returns null for points outside this panel or on no item, such as below the last item
        // when the panel is taller than its content.
        if (!this.contains(p)) {
            return null;
        }

        for (ItemPanel panel : fItemPanels) {
            // p is in this panel's coordinates, and each child needs it in its own.
            Point ip = SwingUtilities.convertPoint(this, p, panel.getComponent());
            if (panel.getComponent().contains(ip)) {
                return panel;
            }
        }

        return null;
    }

    @Override
    public Component getComponentForItem(Item item) {
        for (ItemPanel panel : fItemPanels) {
            // Matches by equals and returns the first match's component, or null if the item is
            // not in this category.
            if (panel.getItem().equals(item)) {
                return panel.getComponent();
            }
        }
        return null;
    }

    @Override
    Item getNextItem(Item currentItem) {
        // With nothing current, the first enabled item is chosen; if none is enabled, the loop
        // below finds no match and null is returned.
        if (currentItem == null) {
            for (ItemPanel panel : fItemPanels) {
                if (panel.getItem() != null && panel.getItem().isEnabled()) {
                    return panel.getItem();
                }
            }
        }

        Item nextItem = null;

        for (int i = 0; i < fItemPanels.size(); i++) {
            // Disabled items are skipped. For items A, B (disabled), C with A current, B is
            // rejected and the search continues at offset 2, returning C; if C were disabled too,
            // the result is null. The last item has no successor, so it yields null without
            // wrapping.
            if (fItemPanels.get(i).getItem().equals(currentItem) && i + 1 < fItemPanels.size()) {
                nextItem = fItemPanels.get(i + 1).getItem();

                if (nextItem.isEnabled()) {
                    break;
                }

                int offset = 2;
                boolean findItem = false;
                while (!findItem && (i + offset) <= fItemPanels.size() - 1) {
                    Item item = fItemPanels.get(i + offset).getItem();
                    if (item.isEnabled()) {
                        findItem = true;
                        nextItem = item;
                    } else {
                        nextItem = null;
                        offset++;
                    }
                }
            }
        }

        // Covers a disabled immediate successor that is also the last item: the inner search never
        // runs, so that disabled item would otherwise be returned.
        if (nextItem != null && !nextItem.isEnabled()) {
            nextItem = null;
        }

        return nextItem;
    }

    @Override
    Item getPreviousItem(Item currentItem) {
        // Mirrors getNextItem toward the start of the list: with nothing current the last enabled
        // item is chosen, disabled items are skipped, and the first item yields null.
        if (currentItem == null) {
            for (int i = fItemPanels.size()-1; i >= 0; i--) {
                if (fItemPanels.get(i).getItem() != null && fItemPanels.get(i).getItem().isEnabled()) {
                    return fItemPanels.get(i).getItem();
                }
            }
        }

        Item previousItem = null;

        for(int i = 0; i < fItemPanels.size(); i++){
            if(fItemPanels.get(i).getItem().equals(currentItem) && i-1 >= 0){
                previousItem = fItemPanels.get(i-1).getItem();

                if(previousItem.isEnabled()){
                    break;
                }

                int offset = 2;
                boolean findItem = false;
                while(!findItem && (i-offset) >= 0){
                    Item item = fItemPanels.get(i-offset).getItem();
                    if (item.isEnabled()) {
                        findItem = true;
                        previousItem = item;
                    } else {
                        previousItem = null;
                        offset++;
                    }
                }
            }
        }

        // Catches a disabled immediate predecessor at index 0, which the inner search never
        // replaces.
        if (null != previousItem && !previousItem.isEnabled()) {
            previousItem = null;
        }

        return previousItem;
    }

    /**
     * Returns the index of the item that is nearest to the specified point, or -1 if it couldn't
     * be determined. This returned index may be the number of items if the point lies below
     * the last item!
     */
    private int getIndexAt(Point point) {
        // Clamping points above or below the panel lets a drag still drop at either end.
        if (point.y < 0) {
            return 0;
        }
        if (point.y > getHeight()) {
            return fItemPanels.size();
        }
        ItemPanel panel = getItemPanelAt(point);
        // Gives -1 when the point is inside the panel but on no item.
        return panel == null ? -1 : fItemPanels.indexOf(panel);
    }

    @Override
    public void dispose() {
        for (ItemPanel panel : fItemPanels) {
            panel.dispose();
        }
        // After disposal the list is empty, so later lookups find nothing.
        fItemPanels.clear();
    }

    /**
     * Tracks one press-drag-release gesture at a time. iPressedY stays -1 when no press landed on
     * an item, which keeps mouseDragged inert.
     */
    private class Dragger extends MouseInputAdapter {

        private int iPressedY = -1;
        private ItemPanel iPressedPanel;
        private boolean iIsDragging;

        /**
         * The pressed item's center at drag start, in panel coordinates; adding the mouse delta
         * gives the point that decides the drop slot.
         */
        private int iInitialCenterY = -1;
        private int iInitialIndex;
        /**
         * Insertion slot from 0 to the item count, or -1 when the dragged center is over no item.
         */
        private int iDropIndex;

        private JComponent iDragLayer;
        private Rectangle iDragImageRect;
        private BufferedImage iDragImage;

        @Override
        public void mousePressed(MouseEvent event) {
            if (MJUtilities.isBasicMouseEvent(event)) {
                // The press point is converted from the item's coordinates to this panel's, so it
                // can be compared with later drag points.
                Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), CategoryListPanel.this);
                iPressedPanel = getItemPanelAt(p);
                if (iPressedPanel != null) {
                    iPressedY = p.y;
                }
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (iPressedY != -1) {
                int currentY = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(),
                        CategoryListPanel.this).y;
                int deltaY = currentY - iPressedY;
                if (!iIsDragging) {
                    // Movement under DRAG_THRESHOLD pixels in either direction is treated as a
                    // click, not a drag.
                    if (Math.abs(deltaY) >= DRAG_THRESHOLD) {
                        startDrag(deltaY);
                    }
                } else {
                    iDragImageRect = computeDragRect(deltaY);
                    int dropIndex = computeDropIndex(deltaY);
                    if (dropIndex != iDropIndex) {
                        iDropIndex = dropIndex;
                    }
                    CategoryListPanel.this.repaint();
                    event.consume();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (MJUtilities.isBasicMouseEvent(event)) {
                if (iIsDragging) {
                    endDrag();
                }
                // Reset even when no drag started, so a later drag cannot reuse this press.
                iPressedY = -1;
                iPressedPanel = null;
            }
        }

        private void startDrag(int deltaY) {
            JComponent c = iPressedPanel.getComponent();
            iIsDragging = true;
            iInitialIndex = fItemPanels.indexOf(iPressedPanel);
            iDropIndex = iInitialIndex;
            iInitialCenterY = c.getY() + c.getHeight() / 2;

            // The pressed item is snapshotted once; the overlay paints this image rather than the
            // live component.
            iDragImage = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = iDragImage.createGraphics();
            c.setOpaque(false);
            c.paint(g2d);   // Opaque must be false for alpha transparency to take effect
            c.setOpaque(true);
            g2d.dispose();
            iDragImageRect = computeDragRect(deltaY);

            iDragLayer = new DragLayer();
            // The layer gets this Dragger as its mouse listener; a Swing component with a mouse
            // listener also keeps mouse events from reaching the items beneath it.
            iDragLayer.addMouseListener(this);
            // Index 0 makes the layer the child Swing paints last, so it sits above every item;
            // revalidate leads to doLayout, which stretches it over the panel.
            CategoryListPanel.this.add(iDragLayer, 0);
            CategoryListPanel.this.revalidate();
            CategoryListPanel.this.repaint();
        }

        private void endDrag() {
            CategoryListPanel.this.remove(iDragLayer);
            iDragLayer.removeMouseListener(this);
            iDragLayer = null;

            // The slot was counted with the dragged item still in place, and removing it shifts
            // later slots up by one. Dragging item 1 to slot 3 gives model index 2; dropping below
            // the end of five items gives slot 5, then 4.
            if (iDropIndex > iInitialIndex) {
                iDropIndex--;
            }
            // No move when the item would land where it started or the slot is unknown; a repaint
            // alone clears the overlay.
            if (iDropIndex != iInitialIndex && iDropIndex != -1) {
                fModel.moveItem(fCategory, iPressedPanel.getItem(), iDropIndex);
            } else {
                CategoryListPanel.this.repaint();
            }

            iInitialCenterY = -1;
            iIsDragging = false;
            iDragImageRect = null;
            iDragImage = null;
        }

        private Rectangle computeDragRect(int deltaY) {
            Rectangle r = iPressedPanel.getComponent().getBounds();
            // Follows the mouse delta but is clamped so the snapshot stays fully inside the panel,
            // e.g. a 24 px item dragged to y = -10 is drawn at 0.
            r.y += deltaY;
            if (r.y < 0) {
                r.y = 0;
            } else if (r.y + r.height > CategoryListPanel.this.getHeight()) {
                r.y = CategoryListPanel.this.getHeight() - r.height;
            }
            return r;
        }

        private int computeDropIndex(int deltaY) {
            // x does not matter because items span the full width; only the dragged center's y
            // picks the slot.
            return getIndexAt(new Point(0, iInitialCenterY + deltaY));
        }
    }

    /**
     * Painted over the items while a drag is active; reads all its state from fDragger.
     */
    private class DragLayer extends JComponent {

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            Composite composite = g2d.getComposite();

            // Washes the whole list in light gray at one-third opacity so the dragged snapshot
            // stands out.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f));
            g2d.setColor(Color.lightGray);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            // Restoring the original composite draws the drop line and snapshot at full opacity.
            g2d.setComposite(composite);
            if (fDragger.iDropIndex != -1) {
                // A slot equal to the item count means after the last item, so the line goes at
                // the bottom of the last panel.
                int atEnd = fDragger.iDropIndex == fItemPanels.size() ? 1 : 0;
                int listIndex = fDragger.iDropIndex - atEnd;
                ItemPanel panel = fItemPanels.get(listIndex);
                // Keeps the line at least 2 px down so it does not run off the top edge above the
                // first item.
                int y = Math.max(2, panel.getComponent().getY());
                if (atEnd != 0) {
                    // Moves the line to the last panel's bottom edge, inset by the line thickness
                    // plus one pixel.
                    y += panel.getComponent().getHeight() - GalleryConstants.INDICATOR_THICKNESS - 1;
                }

                g2d.setColor(Color.darkGray);
                g2d.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
                g2d.drawLine(0, y, getWidth(), y);
            }
            g2d.drawImage(fDragger.iDragImage, fDragger.iDragImageRect.x, fDragger.iDragImageRect.y, null);
        }
    }

    /**
     * Pixels of vertical movement needed before a press becomes a drag.
     */
    private static final int DRAG_THRESHOLD = 6;
}
