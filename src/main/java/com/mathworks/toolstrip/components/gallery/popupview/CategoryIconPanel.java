/*
 * Shows one category's gallery items as a grid of icon buttons and turns mouse input on them into
 * selection, favorites, actions, closing and drag-reordering. init builds one GalleryButton per
 * model item, in model order, and keeps them in fButtons; every other method treats that list as
 * the display order. doLayout derives the column count from the current width and stores it in
 * fGridSize, which the row, column and index helpers read when a drag maps points to insertion
 * positions. During a drag, Dragger puts a DragLayer on top of the buttons to paint a translucent
 * ghost and an insertion bar, and on release asks the model to move the item. dispose releases the
 * buttons and detaches the selection listener.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * CategoryIconPanel is responsible for displaying items in a category as icon buttons in a
 * gallery.  It supports drag and drop re-ordering of items, and favorites.
 */
class CategoryIconPanel extends CategoryContentPanel
{
    //
    //  Top margin applied to each icon button.
    //
    private final static int BUTTON_TOP_MARGIN =
        ToolstripSize.GALLERY_ICON_PANEL_TOP_MARGIN.get();

    //
    //  When the user press the icon button and moves it this number of pixels in any direction,
    //  initiate a drag.
    //
    private final static int DRAG_THRESHOLD = 6;

    //
    //  Preferred width of this category's panel.
    //
    private final int fPreferredWidth;

    //
    //  Size of each icon button in this panel.
    //
    private final Dimension fItemSize;

    //
    //  The icon buttons in this panel, in display order.
    //
    private final List<GalleryButton> fButtons = new ArrayList<GalleryButton>();

    //
    //  The size of this panel's grid, in number of columns and rows.
    //
    private Dimension fGridSize = new Dimension(1, 1);

    //
    //  If drag and drop is enabled on this gallery view, set to a new Dragger instance, else null.
    //
    private Dragger fDragger;

    /**
     * Registered with the selection model to mark the key-selected button; held here so init
     * registers it only once and dispose can remove it.
     */
    private ChangeListener fChangeListener;

    /**
     * preferredWidth is used only by getPreferredSize; itemSize is each button's size without the
     * extra top margin, which layout and hit-testing add separately.
     */
    CategoryIconPanel(Category category, GalleryModel model, GallerySelectionModel selectionModel,
                      GalleryOptions options, Runnable favoritesAnimation, int preferredWidth,
                      Dimension itemSize)
    {
        super(category, model, selectionModel, options, favoritesAnimation);
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        init();
    }

    void init()
    {
        // No layout manager: doLayout sets every button's bounds itself and also sizes the drag
        // layer while a drag is in progress.
        setLayout(null);

        // A one-pixel line on the bottom edge only, in the theme's gallery outline color.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                                                  ToolstripTheme.getInstance()
                                                                .getGalleryViewOutlineColor()));

        for (Item item : fModel.getItems(fCategory)) {
            // Fewer than three gallery rows gives VERTICAL buttons, three or more gives
            // HORIZONTAL; for example a row count of 2 gives VERTICAL and 3 gives HORIZONTAL.
            final GalleryButton button =
                new GalleryButton(
                    item.getAction(),
                    fOptions.getRowCount() < 3 ? ButtonOrientation.VERTICAL :
                        ButtonOrientation.HORIZONTAL);
            button.setLabelLineCount(fOptions.getLabelLineCount());
            button.setShowSelection(fOptions.showSelection());
            Insets margin = button.getMargin();
            // Only the top inset is replaced; the same BUTTON_TOP_MARGIN is added to each button's
            // height in doLayout, getPreferredSize, getRowAt and the drop indicator, so these must
            // change together.
            margin.top = BUTTON_TOP_MARGIN;
            button.setMargin(margin);
            // This client property is how navigation, hit-testing, key marking and drag-moving map
            // a button back to its Item.
            button.putClientProperty("item", item);
            //
            //  Name the button after its item; add "favorites:" to items in Favorites category
            //
            button.setName((fCategory.equals(Category.FAVORITES) ? "favorites:" : "") +
                           item.getName());
            // Position in fButtons matches the model order, and these positions are the indices
            // used by drag-and-drop and passed to moveItem.
            fButtons.add(button);

            if (fOptions.supportFavorites()) {
                // The flag passed is true unless the item is already a favorite and this panel is
                // not the Favorites category; a favorite item shown in an ordinary category passes
                // false.
                button.setFavoriteButton(new FavoriteButton(item, fModel, fFavoritesAnimation),
                                         (!fModel.isFavorite(item) ||
                                          fCategory.equals(Category.FAVORITES)));
            }

            button.addMouseListener(new MouseListener()
            {
                public void mouseClicked(MouseEvent e)
                {
                }

                public void mousePressed(MouseEvent e)
                {
                }

                public void mouseReleased(MouseEvent e)
                {
                }

                public void mouseEntered(MouseEvent event)
                {
                    // Hovering clears any existing selection first, so a disabled item leaves
                    // nothing selected instead of keeping an earlier selection.
                    fSelectionModel.deselect();
                    Item item = (Item)button.getClientProperty("item");
                    if (item != null && item.isEnabled()) {
                        fSelectionModel.setSelectedItem(fCategory, item, true);
                    }
                }

                public void mouseExited(MouseEvent event)
                {
                    // Clears only when the selection still holds this button's item (compared by
                    // reference), so leaving a button after the selection has moved elsewhere does
                    // not wipe it.
                    if((Item)button.getClientProperty("item") == fSelectionModel.getSelectedItem()) {
                        fSelectionModel.deselect();
                    }
                }
            });

            add(button);
        }
        //
        //  Marks the button of the selected item in this category as selected by key, or clears
        //  the mark on all buttons when nothing is selected.
        //
        if (fChangeListener == null) {
            fChangeListener = new ChangeListener()
            {
                public void stateChanged(ChangeEvent event)
                {
                    if (event.getSource() instanceof GallerySelectionModel) {
                        GallerySelectionModel selection = (GallerySelectionModel)event.getSource();
                        // Events for another category are ignored; a null category passes, so a
                        // cleared selection also resets this panel's marks.
                        if (selection.getSelectedCategory() != null &&
                            !selection.getSelectedCategory().equals(fCategory)) {
                            return;
                        }
                        if (selection.getSelectedItem() == null) {
                            for (Iterator iterator = fButtons.iterator(); iterator.hasNext(); ) {
                                final GalleryButton button = (GalleryButton)iterator.next();
                                button.putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.FALSE);
                            }
                        } else {
                            // Only the selected item's button is set to TRUE here; nothing is
                            // changed if the item has no button in this panel.
                            final Component selectedButton =
                                getComponentForItem(selection.getSelectedItem());
                            if (selectedButton != null) {
                                ((JComponent)selectedButton)
                                    .putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.TRUE);
                            }
                        }
                    }
                }
            };
            fSelectionModel.addChangeListener(fChangeListener);
        }

    }

    /**
     * Returns the nearest enabled item after the given one in button order, or null when none
     * follows. With buttons A, B (disabled), C (disabled), D: null gives A, A gives D after B and
     * C are skipped, and D gives null.
     */
    public Item getNextItem(Item item)
    {
        if (item == null){
            //if nothing is currently selected, move to the first enabled button
            for(GalleryButton button: fButtons){
                Item iterationItem = (Item)button.getClientProperty("item");;
                if(iterationItem != null && iterationItem.isEnabled())
                {
                    return iterationItem;
                }
            }
        } 
        Item next = null;
        boolean iterateUntilEnabled = false;
        for(int i = 0; i < fButtons.size(); i++)
        {
            GalleryButton button = fButtons.get(i);
            Item iterationItem = (Item)button.getClientProperty("item");
            // The loop keeps running after a disabled neighbour is handled, so the last match in
            // fButtons decides the result.
            if (iterationItem.equals(item))
            {
                if (i+1 < fButtons.size())
                {
                    next = (Item)fButtons.get(i+1).getClientProperty("item");
                    if (next.isEnabled())
                    {
                        iterateUntilEnabled = true;
                        break;
                    }
                    // Scanning starts two places ahead because the immediate neighbour was just
                    // found disabled; next is reset to null after each disabled item, so an
                    // all-disabled tail yields null.
                    int nextEnabledDistance = 2;
                    boolean foundEnabled = false;
                    while(!foundEnabled && (i+nextEnabledDistance <= fButtons.size()-1))
                    {
                        next = (Item)fButtons.get(i+ nextEnabledDistance).getClientProperty("item");
                        if (next.isEnabled())
                        {
                            foundEnabled = true;
                            break;
                        }
                        else{
                            next = null;
                            nextEnabledDistance++;
                        }
                    }
                }
            }
        }
        // If the given item is the last button, next is never set and null is returned.
        if (iterateUntilEnabled != true && next != null)
        {
            if (next.isEnabled() == false)
            {
                next = null;
            }
        }
        return next;
    }

    /**
     * Mirror of getNextItem moving backwards: null gives the last enabled item, and with A, B
     * (disabled), C, asking from C skips B and returns A.
     */
    public Item getPreviousItem(Item item)
    {
        if (item == null){
            //if nothing is currently selected, move to the last enabled button
            for(int index = fButtons.size()-1; index >= 0; index--){
                GalleryButton button = fButtons.get(index);
                Item iterationItem = (Item)button.getClientProperty("item"); 
                if(iterationItem != null && iterationItem.isEnabled())
                {
                    return iterationItem;
                }
            }
        } 
        Item previous = null;
        boolean iterateUntilEnabled = false;
        for(int i = 0; i < fButtons.size(); i++)
        {
            GalleryButton button = fButtons.get(i);
            Item iterationItem = (Item)button.getClientProperty("item");
            if (iterationItem.equals(item))
            {
                if (i-1 >= 0)
                {
                    previous = (Item)fButtons.get(i-1).getClientProperty("item");
                    if (previous.isEnabled())
                    {
                        iterateUntilEnabled = true;
                        break;
                    }
                    // Scanning starts two places back because the immediate neighbour was
                    // disabled; previous is reset to null after each disabled item, so an
                    // all-disabled head yields null.
                    int previousEnabledDistance = 2;
                    boolean foundEnabled = false;
                    while(!foundEnabled && (i-previousEnabledDistance >= 0))
                    {
                        previous = (Item)fButtons.get(i- previousEnabledDistance).getClientProperty("item");
                        if (previous.isEnabled())
                        {
                            foundEnabled = true;
                            break;
                        }
                        else{
                            previous = null;
                            previousEnabledDistance++;
                        }
                    }
                }
            }
        }
        if (iterateUntilEnabled != true && previous != null)
        {
            if (previous.isEnabled() == false)
            {
                previous = null;
            }
        }
        return previous;
    }
    
    /**
     * Repeated calls with the same value do nothing, so one Dragger is never attached twice;
     * disabling removes that same instance from each button before dropping it. Buttons are
     * created only in init, so it covers every button.
     */
    void setDragEnabled(boolean enabled)
    {
        if (enabled) {
            if (fDragger == null) {
                fDragger = new Dragger();
                for (GalleryButton button : fButtons) {
                    button.addMouseListener(fDragger);
                    button.addMouseMotionListener(fDragger);
                }
            }
        } else {
            if (fDragger != null) {
                for (GalleryButton button : fButtons) {
                    button.removeMouseListener(fDragger);
                    button.removeMouseMotionListener(fDragger);
                }
                fDragger = null;
            }
        }
    }

    /**
     * A null listener is ignored; listeners are only added, so calling twice registers the
     * listener twice on each button.
     */
    void setActionListener(ActionListener listener)
    {
        if (listener == null) {
            return;
        }
        for (AbstractButton button : fButtons) {
            button.addActionListener(listener);
        }
    }

    /**
     * A double click on any button calls the close listener with a null event, so that listener
     * must not read its event argument.
     */
    void setCloseListener(final ActionListener closeListener)
    {
        MouseAdapter closeAdapter = new MouseAdapter()
        {
            @Override
            public void mouseClicked (MouseEvent e)
            {
                if (e.getClickCount() == 2) {
                    closeListener.actionPerformed(null);
                }
            }
        };

        for (AbstractButton button : fButtons) {
            button.addMouseListener(closeAdapter);
        }
    }
    
    /**
     * The point is in this panel's coordinates. An item is returned only when the deepest
     * component there is itself a GalleryButton; gaps, other components and a drag layer covering
     * the panel all give null.
     */
    Item getItemAtPoint(Point point)
    {
        Component component= SwingUtilities.getDeepestComponentAt(this, point.x, point.y);
        if (component instanceof GalleryButton) {
            return (Item)((JComponent)component).getClientProperty("item");
        }
        return null;
    }

    /**
     * Linear search comparing with equals, so item must not be null; returns null when the item
     * has no button here.
     */
    public Component getComponentForItem(Item item)
    {
        for (GalleryButton button : fButtons) {
            if (item.equals(button.getClientProperty("item"))) {
                return button;
            }
        }
        return null;
    }

    public void dispose()
    {
        for (AbstractButton button : fButtons) {
            // The list is emptied afterwards so later navigation, layout and lookups see no
            // buttons, and the listener is removed so the selection model stops calling back into
            // this panel.
            MJUtilities.dispose(button);
        }
        fButtons.clear();
        fSelectionModel.removeChangeListener(fChangeListener);
    }

    /**
     * Height comes from the row count at the preferred width: each row is item height plus top
     * margin plus VGAP, less one trailing VGAP, plus VMARGIN and one more top margin; three rows
     * give three cell heights and two VGAPs plus those extras.
     */
    public Dimension getPreferredSize()
    {
        final Dimension gridSize = computeGridSize(fPreferredWidth);
        return new Dimension(fPreferredWidth,
                             gridSize.height * (fItemSize.height + BUTTON_TOP_MARGIN+ GalleryConstants.VGAP)
                                 - GalleryConstants.VGAP + GalleryConstants.VMARGIN +
                                 BUTTON_TOP_MARGIN);
    }

    public void doLayout()
    {
        // fGridSize is refreshed on every layout so drag hit-testing always uses the current
        // column count.
        fGridSize = computeGridSize(getWidth());

        int x = GalleryConstants.HMARGIN;
        int y = 0;
        int column = 0;
        // Buttons fill rows left to right; with three columns, buttons 0 to 2 sit on the first row
        // at HMARGIN plus 0, 1 and 2 steps of item width plus HGAP, and button 3 wraps back to
        // HMARGIN on the next row.
        for (JButton button : fButtons) {
            button.setBounds(x, y, fItemSize.width, fItemSize.height + BUTTON_TOP_MARGIN);
            column += 1;
            if (column < fGridSize.width) {
                x += fItemSize.width + GalleryConstants.HGAP;
            } else {
                x = GalleryConstants.HMARGIN;
                y += fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN;
                column = 0;
            }
        }

        // Keeps the drag layer covering the whole panel if a resize happens mid-drag.
        if (fDragger != null && fDragger.iDragLayer != null) {
            fDragger.iDragLayer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * n columns need n item widths, n-1 gaps and two margins, which rearranges to this division;
     * with width 300, margin 5, gap 4 and item width 70 it gives 294/74 = 3 columns. A zero result
     * becomes one column, and rows round up, so 7 buttons in 3 columns need 3 rows.
     */
    private Dimension computeGridSize(int width)
    {
        int cols = (width - 2*GalleryConstants.HMARGIN + GalleryConstants.HGAP) /
            (fItemSize.width + GalleryConstants.HGAP);
        if (cols == 0) {
            cols = 1;
        }
        int rows = (fButtons.size() + cols - 1) / cols;
        return new Dimension(cols, rows);
                             
    }

    /**
     * Clamped to the button count, so pointing past the last button in the last row gives the
     * append position; with 7 buttons and 3 columns, column 2 of row 2 gives 8, clamped to 7.
     */
    private int indexFromRowColumn(int column, int row)
    {
        return Math.min(row*fGridSize.width + column, fButtons.size());
    }

    /**
     * Inverse of indexFromRowColumn; with 3 columns, index 7 gives column 1, row 2.
     */
    private Point rowColumnFromIndex(int index)
    {
        return new Point(index%fGridSize.width, index/fGridSize.width);
    }

    private int getColumnAt(int x)
    {
        // Adding half a gap moves each column boundary to the middle of the gap before it; the
        // result is clamped to the existing columns.
        int column = (x - GalleryConstants.HMARGIN + GalleryConstants.HGAP/2)/(fItemSize.width + GalleryConstants.HGAP);
        if (column < 0) {
            column = 0;
        } else if (column >= fGridSize.width){
            column = fGridSize.width - 1;
        }
        return column;
    }

    private int getRowAt(int y)
    {
        // Same mapping for rows, starting after VMARGIN and stepping by the full cell height
        // including the top margin; clamped to the existing rows.
        int row = (y - GalleryConstants.VMARGIN + GalleryConstants.VGAP/2)/(fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN);
        if (row < 0) {
            row = 0;
        } else if (row >= fGridSize.height) {
            row = fGridSize.height - 1;
        }
        return row;
    }

    //
    //  An instance of this class, when set as fDragger, can initiate a drag by the user over an
    //  icon button.
    //
    private class Dragger extends MouseInputAdapter
    {
        /**
         * Press location in panel coordinates; null when no press is being tracked, which makes
         * mouseDragged ignore motion.
         */
        private Point iPressedPoint;
        private GalleryButton iPressedButton;
        private boolean iIsDragging;
        private Point iInitialCenter;
        private int iInitialIndex;
        /**
         * Insertion position counted with the dragged item still in the list, from 0 up to the
         * button count; the item goes before the button at this index.
         */
        private int iDropIndex;
        private JComponent iDragLayer;
        private Rectangle iDragImageRect;
        private BufferedImage iDragImage;

        public void mousePressed(MouseEvent event)
        {
            // Only basic mouse presses, as judged by MJUtilities, on a GalleryButton are tracked.
            if (MJUtilities.isBasicMouseEvent(event) &&
                (event.getComponent() instanceof GalleryButton)) {
                iPressedButton = (GalleryButton)event.getComponent();
                iPressedPoint = SwingUtilities.convertPoint(iPressedButton,
                                                            event.getPoint(),
                                                            CategoryIconPanel.this);
            }            
        }

        public void mouseDragged(MouseEvent event)
        {
            if (iPressedPoint == null) {
                return;
            }

            // Converted from whichever component delivered the event so it is compared in the same
            // coordinate space as the press point.
            Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(),
                                                      CategoryIconPanel.this);
            int dx = point.x - iPressedPoint.x;
            int dy = point.y - iPressedPoint.y;
            if (!iIsDragging) {
                // A drag starts once either axis moves six pixels; for example dx 4 and dy 6
                // starts one, while dx 5 and dy 5 does not.
                if (Math.abs(dx) >= DRAG_THRESHOLD || Math.abs(dy) >= DRAG_THRESHOLD) {
                    startDrag(dx, dy);
                }
            } else {
                iDragImageRect = computeDragRect(dx, dy);
                int dropIndex = computeDropIndex(dx, dy);
                if (dropIndex != iDropIndex) {
                    iDropIndex = dropIndex;
                }
                repaint();
                // Consumed only while dragging, so ordinary motion before the threshold still
                // reaches other listeners.
                event.consume();
            }
        }

        public void mouseReleased(MouseEvent event)
        {
            if (!MJUtilities.isBasicMouseEvent(event)) {
                return;
            }
            
            if (iIsDragging) {
                endDrag();
            }

            // Press state is cleared whether or not a drag happened, so each drag needs a fresh
            // press.
            iPressedPoint = null;
            iPressedButton = null;
        }

        private void startDrag(int dx, int dy)
        {
            iIsDragging = true;
            iInitialIndex = fButtons.indexOf(iPressedButton);
            iDropIndex = iInitialIndex;
            // The button's original center, not the mouse position, is what computeDropIndex
            // offsets to find the target cell.
            iInitialCenter = new Point(iPressedButton.getX() + iPressedButton.getWidth()/2,
                                       iPressedButton.getY() + iPressedButton.getHeight()/2);
            //
            //  This keeps the button from switching its appearance back to armed while dragging
            //
            iPressedButton.getModel().setArmed(false);
            iPressedButton.getModel().setPressed(false);

            // A snapshot of the button painted into a translucent-capable image becomes the ghost
            // drawn by the drag layer.
            iDragImage = new BufferedImage(iPressedButton.getWidth(),
                                           iPressedButton.getHeight(),
                                           BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = iDragImage.createGraphics();
            iPressedButton.paint(g2);
            g2.dispose();

            iDragImageRect = computeDragRect(dx, dy);
            
            iDragLayer = new DragLayer();
            iDragLayer.addMouseListener(this);
            // Index 0 puts the layer on top of the buttons, and it listens for the release;
            // revalidate runs doLayout, which gives the layer its bounds.
            CategoryIconPanel.this.add(iDragLayer, 0);
            revalidate();
            repaint();
        }

        private void endDrag()
        {
            CategoryIconPanel.this.remove(iDragLayer);
            iDragLayer.removeMouseListener(this);
            iDragLayer = null;
            // The drop index counts the dragged item still in place, so a target after it shifts
            // down by one: moving item 1 to position 4 becomes index 3, while dropping at 2, right
            // after itself, becomes 1 and causes no move.
            if (iDropIndex > iInitialIndex) {
                iDropIndex -= 1;
            }
            if (iDropIndex != iInitialIndex) {
                fModel.moveItem(fCategory, (Item)iPressedButton.getClientProperty("item"),
                                iDropIndex);
            } else {
                // With no move, a repaint clears the ghost and indicator left by the removed
                // layer.
                repaint();
            }
            iInitialCenter = null;
            iIsDragging = false;
            iDragImageRect = null;
            iDragImage = null;
        }

        private Rectangle computeDragRect(int dx, int dy)
        {
            // The button's bounds are offset by the mouse delta and clamped inside the panel so
            // the ghost stays fully visible; a button at x 10 dragged by dx -30 lands at 0.
            Rectangle rect = iPressedButton.getBounds();
            rect.x += dx;
            rect.y += dy;
            
            if (rect.x < 0) {
                rect.x = 0;
            } else if (rect.x + rect.width > getWidth()) {
                rect.x = getWidth() - rect.width;
            }

            if (rect.y < 0) {
                rect.y = 0;
            } else if (rect.y + rect.height > getHeight()) {
                rect.y = getHeight() - rect.height;
            }

            return rect;
        }

        private int computeDropIndex(int dx, int dy)
        {
            return indexFromRowColumn(getColumnAt(iInitialCenter.x + dx),
                                      getRowAt(iInitialCenter.y + dy));
        }
    }

    //
    //  Paints the drag ghost and drop target indicator.
    //
    private class DragLayer extends JComponent
    {
        /**
         * Paints a 33% light-gray wash over the whole panel, then a vertical bar at the left edge
         * of the drop cell, then the ghost last so it sits on top of both.
         */
        public void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;

            //
            //  Ghost translucency
            //
            Composite orig = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f));
            g2.setColor(Color.lightGray);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setComposite(orig);

            //
            //  Drop index indicator
            //
            Point gridPoint = rowColumnFromIndex(fDragger.iDropIndex);
            int indicatorX = GalleryConstants.HMARGIN +
                gridPoint.x*(fItemSize.width + GalleryConstants.HGAP);
            int indicatorYStart = GalleryConstants.VMARGIN +
                gridPoint.y*(fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN) +
                GalleryConstants.VGAP/2;
            g2.setColor(Color.darkGray);
            g2.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
            g2.drawLine(indicatorX, indicatorYStart, indicatorX,
                        indicatorYStart + fItemSize.height + GalleryConstants.VGAP + 1);
            
            g2.drawImage(fDragger.iDragImage, fDragger.iDragImageRect.x, fDragger.iDragImageRect.y,
                         null);
        }
    }
}
