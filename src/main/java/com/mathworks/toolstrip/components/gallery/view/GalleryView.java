/*
 * Shows a gallery model's items as a grid of toolstrip buttons, with an optional "Show More"
 * button at the right that opens a larger popup in an overlay. Any model property change calls
 * refresh(), which rebuilds fButtons inside fInnerPanel and revalidates. doLayout() then sizes the
 * buttons from the available height and row count, places as many as fit, and gives the rest empty
 * bounds. Layout and popup share state: doLayout records the visible column count and the first
 * visible button index, and painting records the icon size. The popup is built on a later event
 * and torn down through a disposable tied to its overlay, which also notifies PopupListeners.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.FavoriteAction;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Mnemonic takeover and mnemonics provider are both delegated to the More button, and both return
 * null when there is none; context-menu contributions come from the gallery button that was
 * clicked.
 */
public class GalleryView extends TSPanel implements HasMnemonic, TSContextMenuContributor {
    //
    // Instance variables
    //
    private GalleryModel fModel;
    /**
     * Registered on whichever model is current; setModel moves it so only the current model
     * triggers refresh().
     */
    private PropertyChangeListener fModelListener;
    /**
     * Applied last when building a gallery button's context menu; may be null until set.
     */
    private ItemPopupMenuCustomizer fPopupMenuCustomizer;
    /**
     * Created only when the options show selection; otherwise null, and every place that attaches
     * or detaches it checks for null first.
     */
    private PropertyChangeListener fSelectionListener;
    /**
     * Null when the popup view type is NONE, in which case no width is reserved for it in layout
     * or preferred size.
     */
    private TSButton fMoreButton;
    /**
     * Column count from the most recent doLayout; getPopupWidth reads it so the popup starts as
     * wide as the visible grid.
     */
    private int fNumberOfColumnsCurrentlyShowing;
    /**
     * Index in fButtons of the first button placed in view; refresh resets it to 0 and doLayout
     * updates it only when selection is shown.
     */
    private int fFirstButtonIndex;
    private final GalleryOptions fOptions;
    /**
     * Starts from the options' initial view and is updated when the popup reports a VIEW_TYPE
     * change, so the next popup opens in the last chosen view.
     */
    private GalleryOptions.PopupViewType fPopupType;
    /**
     * Optional component shown below the popup's content, separated by a one-pixel top border.
     */
    private JComponent fPopupExtension;
    /**
     * Notified with this view when a popup is shown and when it is hidden.
     */
    private List<PopupListener> fPopupListeners = new ArrayList<PopupListener>();


    //
    // View-related fields
    //
    private MJLayeredPane fInnerPanel;    // Holds fButtons, the overlay button and the busy affordance
    /**
     * Holds one button per distinct item in model order; layout places them purely by index in
     * this list.
     */
    private List<JButton> fButtons = new ArrayList<JButton>();  // used by fInnerPanel
    /**
     * Placed on POPUP_LAYER so it draws above both the buttons and the overlay button.
     */
    private BusyAffordanceProxy fBusyAffordance;
    /**
     * Sits on PALETTE_LAYER above the buttons; hidden until an overlay action or text is set.
     */
    private JButton fOverlayButton;

    //
    // State for showing popup
    //
    private GalleryPopup fPopup;
    /**
     * Set from getPopupWidth and then widened by a scrollbar width; reused when the overlay is
     * repacked after a view-type change.
     */
    private int fPopupWidth;
    private int fPopupHeight;
    /**
     * Filled once from the first visible button's icon during painting and passed to the popup;
     * the shown code never resets it.
     */
    private Dimension fIconSize;

    //
    // static constants
    //

    // Bottom margin and width of the 'Show More' button at right
    private static final int BOTTOM_MARGIN = ToolstripSize.GALLERY_VIEW_BOTTOM_MARGIN.get();
    /**
     * Width reserved at the right edge for the More button, both in doLayout and in
     * getPreferredWidth.
     */
    private static final int MORE_BUTTON_WIDTH = ToolstripSize.GALLERY_MORE_BUTTON_WIDTH.get();

    // Minimum size of the popup
    private static final int MINIMUM_POPUP_WIDTH = ToolstripSize.GALLERY_POPUP_MIN_WIDTH.get();
    /**
     * Lower bound on popup height; half of it is also kept free below the popup in getPopupHeight.
     */
    private static final int MINIMUM_POPUP_HEIGHT = ToolstripSize.GALLERY_POPUP_MIN_HEIGHT.get();

    // property key to associate the popup's overlay with the popup component
    private static final String POPUP_OVERLAY_KEY = "GALLERY_VIEW_POPUP_OVERLAY_KEY";



    //
    // property key to associate a category with a button
    //
    private static final String CATEGORY_PROPERTY_KEY = "GALLERY_CATEGORY_PROPERTY_KEY";

    //
    // constructor
    //
    public GalleryView(@NotNull GalleryModel model, GalleryOptions options) {
        // Fields are set before refresh() because refresh reads fOptions and fSelectionListener,
        // and the selection listener must exist before the buttons are built so it gets attached
        // to them.
        fModel = model;
        fOptions = options;
        this.fPopupType = options.getInitialPopupView();
        // With no layout manager, doLayout positions the inner panel and the More button by hand.
        setLayout(null); // we'll lay out the child components

        // Held in a final local so the anonymous panel below can read theme colors while painting.
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        // Create the panel that holds the buttons and draws the outline and gradient background
        fInnerPanel = new MJLayeredPane() {
            @Override
            public void paintComponent(Graphics g) {
                // Fills the whole panel with a vertical gradient from the theme's top color to its
                // bottom color, then lets super paint the outline border.
                int w = getWidth();
                int h = getHeight();

                Graphics2D g2 = (Graphics2D)g;
                GradientPaint gradient = new GradientPaint(0, 0, theme.getGalleryViewTopColor(), 0, h, theme.getGalleryViewBottomColor());
                g2.setPaint(gradient);
                g2.fillRect(0, 0, w, h);

                // Let super paint outline
                super.paintComponent(g);
            }

            // After the children are painted, captures the icon size of the first visible button
            // once, so a popup opened later can size its icons.
            @Override
            public void paint(Graphics g) {
                super.paint(g);

                // Collect the icon width in case we need it to put up the extent popup.
                if (fIconSize == null && !fButtons.isEmpty()) {
                    Icon icon = fButtons.get(fFirstButtonIndex).getIcon();
                    fIconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
                }
            }
        };
        fInnerPanel.setLayout(null);
        // Of the two setFocusable calls here, the later false is the one that takes effect.
        fInnerPanel.setFocusable(true);
        fInnerPanel.setBorder(BorderFactory.createLineBorder(theme.getGalleryViewOutlineColor()));
        // Opaque matches paintComponent filling every pixel with the gradient.
        fInnerPanel.setOpaque(true);     // override background since we draw our own background
        fInnerPanel.setFocusable(false);
        add(fInnerPanel);

        // Overlay button
        fOverlayButton = new HintButton();
        // Stays hidden until setOverlayAction or setOverlayText supplies something to show.
        fOverlayButton.setVisible(false);
        fInnerPanel.add(fOverlayButton, JLayeredPane.PALETTE_LAYER);

        //
        // And the Busy Affordance
        //
        fBusyAffordance = new BusyAffordanceProxy();
        // The busy component is added now but only shown and animated by setBusy(true).
        fInnerPanel.add(fBusyAffordance.getComponent(), JLayeredPane.POPUP_LAYER);
        fBusyAffordance.getComponent().setVisible(false);

        if (options.showSelection()) {
            fSelectionListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Reacts only to "checked" changes; the revalidate runs doLayout again, which
                    // may shift fFirstButtonIndex so the newly selected button is in view.
                    if ("checked".equals(e.getPropertyName())) {
                        // to recompute fFirstButtonIndex
                        revalidate();
                        // to pick up colors
                        repaint();
                    }
                }
            };
        }

        // Any model property change at all rebuilds every button.
        fModelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pcEvent) {
                refresh();
            }
        };
        fModel.addPropertyChangeListener(fModelListener);

        // Builds the initial buttons before the More button exists; refresh does not touch the
        // More button.
        refresh();

        // Add popup action to More (a.k.a. "Show More") button
        if(this.fPopupType != GalleryOptions.PopupViewType.NONE){
            fMoreButton = new MoreButton();
            fMoreButton.setAction(new PopupAction());
            fMoreButton.setToolTipText(GalleryResources.getString("showmore.tooltip"));
            this.add(fMoreButton);
        }
    }

    public GalleryModel getModel() {
        return fModel;
    }

    // Replace the model in place, and update the view accordingly.
    public void setModel(@NotNull GalleryModel newModel) {
        // Setting the same model is a no-op; otherwise the listener moves to the new model before
        // the rebuild.
        if (newModel != fModel) {
            fModel.removePropertyChangeListener(fModelListener);
            newModel.addPropertyChangeListener(fModelListener);
            fModel = newModel;
            refresh();
        }
    }

    public GalleryOptions getOptions() {
        return this.fOptions;
    }

    // Pass mnemonic take-over through to More button.
    public void setMoreButtonMnemonic(String s) {
        if (fMoreButton != null) {
            fMoreButton.setButtonMnemonic(s);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change. Re-enabling restores each button to its action's enabled
        // state rather than true, so items disabled in the model stay disabled.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            if (fMoreButton != null) {
                fMoreButton.setEnabled(enabled);
            }
            for (JButton button : fButtons) {
                if (enabled) {
                    // revert back to model's enabled state
                    button.setEnabled(button.getAction().isEnabled());
                } else {
                    button.setEnabled(false);
                }
            }
        }
    }

    public JButton getMoreButton() {
        return this.fMoreButton;
    }

    public GalleryPopup getPopup() {
        return this.fPopup;
    }

    public void addPopupListener(PopupListener listener) {
        this.fPopupListeners.add(listener);
    }

    public void removePopupListener(PopupListener listener) {
        this.fPopupListeners.remove(listener);
    }

    public void setPopupExtension(JComponent popupExtension) {
        this.fPopupExtension = popupExtension;
    }

    public int getMinimumCols(){
        return fOptions.getMinColumnCount();
    }

    public void setPopupMenuCustomizer(ItemPopupMenuCustomizer customizer) {
        this.fPopupMenuCustomizer = customizer;
    }

    /**
     * Showing the busy component also makes doLayout center it and push the overlay button out of
     * view; hiding it lets the overlay button be centered again.
     */
    public void setBusy(boolean busy){
        if (busy){
            fBusyAffordance.getComponent().setVisible(true);
            fBusyAffordance.start();
        }else{
            fBusyAffordance.getComponent().setVisible(false);
            fBusyAffordance.stop();
        }
    }

    /**
     * A null action hides the overlay button; either way the view is revalidated so doLayout can
     * center or drop it.
     */
    public void setOverlayAction(Action action) {
        if (action == null) {
            fOverlayButton.setVisible(false);
        } else {
            fOverlayButton.setAction(action);
            fOverlayButton.setVisible(true);
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Text is wrapped in a disabled action with an empty body, so the overlay button shows the
     * text but does nothing when clicked; null text hides it.
     */
    public void setOverlayText(String text) {
        if (text == null) {
            fOverlayButton.setVisible(false);
            this.revalidate();
            this.repaint();
        } else {
            Action action = new MJAbstractAction(text) {
                @Override
                public void actionPerformed(ActionEvent event) {

                }
            };
            action.setEnabled(false);
            setOverlayAction(action);
        }
    }


    //
    // Replace the buttons
    //
    private void refresh() {
        // The visible window restarts at the first button because the button list is about to be
        // replaced.
        fFirstButtonIndex = 0;

        // Each old button is removed from the panel and detached from the selection listener
        // before disposal, so actions of discarded buttons no longer trigger relayouts.
        for (final JButton button : fButtons) {
            fInnerPanel.remove(button);
            if (fSelectionListener != null) {
                button.getAction().removePropertyChangeListener(fSelectionListener);
            }

            MJUtilities.dispose(button);
        }
        fButtons.clear();

        // Caps the button count at rows times the maximum columns, e.g. 2 rows by 5 columns gives
        // 10; with no maximum column count there is no cap.
        int maxButtons = Integer.MAX_VALUE;
        if (fOptions.getMaxColumnCount() != Integer.MAX_VALUE) {
            maxButtons = fOptions.getRowCount() * fOptions.getMaxColumnCount();
        }
        List<Item> itemList = new ArrayList<Item>();

        // Either only the favorites category or every category of the model is scanned.
        Iterable<Category> categoryIterable = Collections.singletonList(Category.FAVORITES);
        if (!fOptions.showOnlyFavoritesOnToolstrip()) {
            categoryIterable = fModel.getCategories();
        }
        for (Category cat : categoryIterable) {
            List<Item> items = fModel.getItems(cat);
            for (Item item : items) {
                // The cap is ignored when selection is shown, because doLayout may need to scroll
                // to a selected item past the first page. The break leaves only the inner loop,
                // but every later category then stops at its first item.
                if (fButtons.size() >= maxButtons && !fOptions.showSelection()) {
                    break;
                } else {
                    // An item listed in several categories gets one button, tagged with the first
                    // category where it appears.
                    if (!itemList.contains(item)) {
                        itemList.add(item);
                        // Fewer than 3 rows gives VERTICAL buttons; 3 or more gives HORIZONTAL.
                        GalleryButton b = new GalleryButton(item.getAction(), fOptions.getRowCount() < 3 ? ButtonOrientation.VERTICAL : ButtonOrientation.HORIZONTAL);
                        b.setLabelLineCount(fOptions.getLabelLineCount());
                        b.setShowSelection(fOptions.showSelection());
                        if (fSelectionListener != null) {
                            b.getAction().addPropertyChangeListener(fSelectionListener);
                        }
                        // The "item" property is read back by doLayout and by the context-menu
                        // code.
                        b.putClientProperty("item", item);
                        b.putClientProperty(CATEGORY_PROPERTY_KEY, cat);
                        b.setName(item.getName());

                        // New buttons inherit a disabled view so a refresh does not re-enable
                        // them.
                        if (!isEnabled()) {
                            b.setEnabled(false);
                        }

                        fButtons.add(b);
                        fInnerPanel.add(b, JLayeredPane.DEFAULT_LAYER);
                    }
                }
            }
        }

        revalidate();
        repaint();
    }

    /**
     * If a component implements HasMnemonic, it enables mnemonic takeover.
     * We just pass through whatever the enclosed TSButton says its mnemonic is (generally none)
     */
    @Override
    public Mnemonic getComponentMnemonic() {
        return (fMoreButton == null) ? null : fMoreButton.getComponentMnemonic();
    }

    /**
     * Passes through the mnemonics provider of the More button, if any.
     */
    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        return (fMoreButton == null) ? null : fMoreButton.getMnemonicsProvider();
    }


    /**
     * Sums item counts over all categories except favorites, so an item in two other categories is
     * counted once per category.
     */
    private static int getNumberOfItemsInModel(GalleryModel model) {
        int count = 0;
        // Favorites are not counted
        for (Category cat : model.getCategories()) {
            if (!cat.equals(Category.FAVORITES)) {
                count += model.getItems(cat).size();
            }
        }
        return count;
    }


    // An explicit maximum column count takes precedence.
    public int getNumberOfColumnsInGalleryView() {
        // Without a maximum, the column count is the item count raised to the minimum, e.g. 7
        // items with a minimum of 4 gives 7 and 2 items gives 4.
        if (fOptions.getMaxColumnCount() != Integer.MAX_VALUE) {
            return fOptions.getMaxColumnCount();
        } else {
            return Math.max(getNumberOfItemsInModel(fModel), fOptions.getMinColumnCount());
        }
    }


    /**
     * Lays out the button-holding inner panel to fit within our bounds, leaving room for the
     * 'Show More' button. Buttons that don't fit are given empty bounds. When the selection is
     * shown, the visible range is shifted so that the selected button is visible.
     */
    @Override
    public void doLayout() {
        // Heights come from the actual size, so a taller view gets larger buttons; width only
        // decides how many columns fit.
        int myWidth = getWidth();
        int myHeight = getHeight();   // could be wider or taller than preferred height

        // the main gallery view doesn't need most of our full width, it allows room for the 'Show More' button
        Insets bodyInsets = fInnerPanel.getInsets();
        int heightAvailForButtons = myHeight - BOTTOM_MARGIN;
        int widthAvailForInnerPanel = myWidth - ((fMoreButton != null) ? MORE_BUTTON_WIDTH : 0);
        int heightAvailableToButtons = heightAvailForButtons - bodyInsets.top - bodyInsets.bottom;
        // Usable width excludes the More button, the border insets and a horizontal margin on each
        // side.
        int widthAvailableToButtons = widthAvailForInnerPanel - bodyInsets.left - bodyInsets.right - 2 * GalleryConstants.HMARGIN;

        fInnerPanel.setBounds(0, 0, widthAvailForInnerPanel, heightAvailForButtons);

        // The row area excludes a vertical margin at top and bottom; computeButtonHeight then
        // splits it among the rows.
        int heightAvailForButtonRows = ((heightAvailableToButtons - (GalleryConstants.VMARGIN * 2)));
        int buttonHeight = computeButtonHeight(heightAvailForButtonRows);

        final int rows = fOptions.getRowCount();
        // Button width is the button height scaled by the column width factor, truncated to whole
        // pixels.
        final int buttonWidth = (int)(buttonHeight * fOptions.getColumnWidth());
        // Adding one gap to the width makes n buttons need only n-1 gaps, e.g. with 200 px, 60 px
        // buttons and a 4 px gap, (200+4)/(60+4) gives 3 columns.
        int columns = (widthAvailableToButtons + GalleryConstants.HGAP) / (buttonWidth + GalleryConstants.HGAP);

        int firstButtonIndex = 0;
        // Chooses the first visible button so the first selected one is in view. Every button's
        // action must be an MJAbstractAction here, or the cast throws. With no selected button,
        // selIndex equals the list size and the window starts at 0.
        if (fOptions.showSelection()) {
            // We need to find the selected item
            int buttonCount = rows * columns;
            int selIndex = 0;
            while (selIndex < fButtons.size() && !((MJAbstractAction)fButtons.get(selIndex).getAction()).isSelected()) {
                selIndex++;
            }

            // A selection on the first page keeps the start at 0. Otherwise the previous window is
            // kept if it still contains the selection.
            if (selIndex >= buttonCount && selIndex < fButtons.size()) {
                if (selIndex >= fFirstButtonIndex && selIndex < fFirstButtonIndex + buttonCount) {
                    firstButtonIndex = fFirstButtonIndex;  // leave it as is
                } else {
                    // The selected item is out of range...find the first item of the selected item's category
                    JButton b = fButtons.get(selIndex);
                    Category c = (Category)b.getClientProperty(CATEGORY_PROPERTY_KEY);
                    Item i = (Item)b.getClientProperty("item");
                    // Subtracting the item's index within its category gives the index of that
                    // category's first button. With 6 slots, selIndex 14 and a category starting
                    // at 10, the window starts at 10; if the category started at 5, 14-5 is 9,
                    // which is not less than 6, so the start becomes 14-6+1 = 9.
                    firstButtonIndex = selIndex - fModel.getItems(c).indexOf(i); // first button in category
                    if (selIndex - firstButtonIndex >= buttonCount) {
                        // make "selIndex" the last button in the panel
                        firstButtonIndex = selIndex - buttonCount + 1;
                    }
                }
            }
            // Remembered so the next layout can keep a still-visible window stable instead of
            // jumping.
            fFirstButtonIndex = firstButtonIndex;
        }

        // Do the invisible ones first
        for (int i = 0; i < firstButtonIndex; i++) {
            fButtons.get(i).setBounds(0, 0, 0, 0);
        }

        int yPos = bodyInsets.top + GalleryConstants.VMARGIN;
        int numRowsPlaced = 0;
        // Fills row by row, left to right; stops once all rows are filled or the buttons run out.
        while (numRowsPlaced < rows && firstButtonIndex < fButtons.size()) {
            int xPos = bodyInsets.left + GalleryConstants.HMARGIN;
            int numColsPlaced = 0;
            while (numColsPlaced < columns && firstButtonIndex < fButtons.size()) {
                JButton button = fButtons.get(firstButtonIndex);
                button.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                numColsPlaced++;
                xPos += buttonWidth + GalleryConstants.HGAP;
                firstButtonIndex++;
            }
            numRowsPlaced++;
            yPos += buttonHeight + GalleryConstants.VGAP;
        }
        // place the rest outside view
        while (firstButtonIndex < fButtons.size()) {
            fButtons.get(firstButtonIndex++).setBounds(0, 0, 0, 0);
        }

        // Read later by getPopupWidth.
        fNumberOfColumnsCurrentlyShowing = columns;

        // place the 'Show More' button
        if (fMoreButton != null) {
            // The More button spans the inner panel's full height at the right edge, beside it.
            fMoreButton.setBounds(myWidth - MORE_BUTTON_WIDTH, 0, MORE_BUTTON_WIDTH, heightAvailForButtons);
        }

        // Busy Affordance
        if (fBusyAffordance.getComponent().isVisible()) {
            Dimension psize = fBusyAffordance.getComponent().getPreferredSize();
            fBusyAffordance.getComponent().setBounds((widthAvailForInnerPanel - psize.width) / 2, (heightAvailForButtons - psize.height) / 2,
                                                     psize.width, psize.height);
            // and hide the overlay button
            fOverlayButton.setBounds(myWidth, myHeight, 0, 0);
        }
        // Overlay button
        else if (fOverlayButton.isVisible()) {
            // Centered over the inner panel at its preferred size.
            Dimension psize = fOverlayButton.getPreferredSize();
            fOverlayButton.setBounds((widthAvailForInnerPanel - psize.width) / 2, (heightAvailForButtons - psize.height) / 2,
                                     psize.width, psize.height);
        }
    }

    /**
     * Delegates to the customizer set with setPopupMenuCustomizer.
     */
    public void customizeContextMenu(JPopupMenu popupMenu, Item item) {
        fPopupMenuCustomizer.customize(popupMenu, item);
    }


    /**
     * We can customize this context menu if we've got a Gallery Button
     */
    @Override
    public void contributeToToolsripContextMenu(JPopupMenu popupMenu, MouseEvent e) {
        // Only menus opened on a gallery button get item-specific entries; the item comes from the
        // button's "item" client property.
        if (e.getComponent() instanceof GalleryButton) {
            JComponent component = (JComponent)e.getComponent();
            Item item = (Item)component.getClientProperty("item");
            if (item != null) {
                if (fOptions.supportFavorites()) {
                    // When favorites are supported, a favorite toggle without an icon goes first
                    // in the menu.
                    FavoriteAction action = new FavoriteAction(item, fModel);
                    action.putValue(Action.SMALL_ICON, null);
                    popupMenu.insert(action, 0);
                }

                Action itemAction = item.getAction();
                if (itemAction != null) {
                    // the item action may provide a contributor
                    final TSContextMenuContributor contributor = (TSContextMenuContributor)itemAction.getValue("toolstrip-context-menu-contributor");
                    if (contributor != null) {
                        // When the menu already has more than two entries, the last two are taken
                        // off and re-added after the contributor runs, so contributed entries land
                        // before them.
                        int numItems = popupMenu.getComponentCount();
                        Component separator = null;
                        Component fav = null;
                        if (numItems > 2) {
                            // keep the last two menu components after the contributed items
                            separator = popupMenu.getComponent(numItems - 2);
                            fav = popupMenu.getComponent(numItems - 1);
                            popupMenu.remove(numItems - 1);
                            popupMenu.remove(numItems - 2);
                        }
                        contributor.contributeToToolsripContextMenu(popupMenu, e);
                        if (separator != null && fav != null) {
                            popupMenu.add(separator);
                            popupMenu.add(fav);
                        }
                    }
                }

                if (fPopupMenuCustomizer != null) {
                    fPopupMenuCustomizer.customize(popupMenu, item);
                }
            }
        }

        // Set on every menu passed in, whether or not it came from a gallery button.
        popupMenu.putClientProperty("retain-overlays", true);
    }


    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        // The layout mode is not used; width depends only on the column count and row height.
        return getPreferredWidth(rowHeight);
    }

    private int getPreferredWidth(int rowHeight) {
        return getPreferredWidth(getNumberOfColumnsInGalleryView(), rowHeight);
    }

    public int getPreferredWidth(int numColumns, int rowHeight) {
        Insets bodyInsets = fInnerPanel.getInsets();
        // n columns need n widths plus n-1 gaps, plus margins and insets, e.g. 3 columns of 60 px
        // with a 4 px gap, 2 px margins and 1 px insets give 3*64-4+4+2 = 194, plus the More
        // button width when present.
        int preferredWidthOfInnerPanel = numColumns * (computeButtonSize(rowHeight).width + GalleryConstants.HGAP) - GalleryConstants.HGAP + 2 * GalleryConstants.HMARGIN + bodyInsets.left + bodyInsets.right;
        if (fMoreButton != null) {
            preferredWidthOfInnerPanel += MORE_BUTTON_WIDTH;
        }
        return preferredWidthOfInnerPanel;
    }

    /**
     * Button width is the button height scaled by the column width option.
     */
    private Dimension computeButtonSize(int availableToComponent) {
        // Subtracts insets, the bottom margin and both vertical margins from the full height, as
        // doLayout does, so preferred width matches what layout produces at that height.
        Insets fInsets = fInnerPanel.getInsets();
        int rowAreaHeight = availableToComponent - fInsets.top - fInsets.bottom - BOTTOM_MARGIN - 2 * GalleryConstants.VMARGIN;
        int buttonHeight = computeButtonHeight(rowAreaHeight);
        return new Dimension((int)(buttonHeight * fOptions.getColumnWidth()), buttonHeight);
    }

    private int computeButtonHeight(int heightAvailForButtonRows) {
        final int rows = fOptions.getRowCount();
        // One row takes the whole height; otherwise the gaps between rows come off first, e.g. 3
        // rows in 100 px with a 2 px gap give (100-4)/3 = 32.
        int buttonHeight = (rows <= 1) ? heightAvailForButtonRows : (heightAvailForButtonRows - (rows - 1) * GalleryConstants.VGAP) / rows;
        return buttonHeight;
    }


    /**
     * Shows the popup when the 'more' button is pressed.
     */
    private class PopupAction extends MJAbstractAction {

        /**
         * The user pressed one of the buttons
         */
        @Override
        public void actionPerformed(ActionEvent aEvt) {
            // Clears any active mnemonics, then defers building the popup to a later event so the
            // current one finishes first.
            MnemonicsManagers.get().clear();
            // Show the popup on a later event
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showPopup();
                }
            });
        }

        private void showPopup() {
            // The popup works on a searchable wrapper around the current model.
            final SearchableGalleryModel model = new SearchableGalleryModel(fModel);
            fPopupWidth = getPopupWidth();
            // Passes the view's own button size so the popup's buttons are at least as large.
            Dimension minButtonSize = computeButtonSize(getHeight());
            fPopup = new GalleryPopup(model, fOptions, fPopupType, fPopupWidth, minButtonSize, fIconSize);

            // The usable screen area around the topmost window limits how tall the popup may be.
            final Window topLevel = WindowUtils.getTopmostWindow(GalleryView.this);
            final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(topLevel.getGraphicsConfiguration());

            fPopup.addAttributeChangeListener(new AttributeChangeListener() {
                @Override
                public void attributeChange(AttributeChangeEvent e) {
                    // Attribute changes that arrive while a search is running are ignored.
                    if (model.isSearchInProgress()) {
                        return;
                    }
                    // On a view-type change, remember the new type and, if the overlay exists,
                    // recompute its height from the view's top-left corner and repack it.
                    if (e.getAttribute() == GalleryPopup.VIEW_TYPE) {
                        fPopupType = (GalleryOptions.PopupViewType)e.getNewValue();
                        OverlayManager manager = OverlayManagers.get(GalleryView.this);
                        if (manager != null) {
                            Object o = fPopup.getComponent().getClientProperty(POPUP_OVERLAY_KEY);
                            if (o instanceof Overlay) {
                                // The overlay has been created, go ahead and update its preferred size, and then pack it.
                                ((Overlay)o).getComponent().setPreferredSize(new Dimension(fPopupWidth, getPopupHeight(new Point(), screenBounds)));
                                manager.packOverlay((Overlay)o);
                            }
                        }
                    }
                }
            });

            // The popup is built with the narrower width, and the overlay is then widened by a
            // vertical scrollbar's width plus 2.
            fPopupWidth += new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width + 2;

            JComponent comp = fPopup.getComponent();
            // With an extension, the popup and the extension are stacked in a BorderLayout panel,
            // the extension at the bottom.
            if (fPopupExtension != null) {
                comp = new MJPanel(new BorderLayout());
                comp.add(fPopup.getComponent(), BorderLayout.CENTER);

                fPopupExtension.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ToolstripTheme.getInstance().getGallerySeparatorColor()));
                comp.add(fPopupExtension, BorderLayout.SOUTH);
            }
            comp.setBorder(new LineBorder(ToolstripTheme.getInstance().getGalleryPopupBorderColor(), 1));

            // getPopupHeight converts this point in place to the view's screen position, which
            // becomes the popup's top-left corner.
            Point loc = new Point();

            fPopupHeight = getPopupHeight(loc, screenBounds);

            comp.setPreferredSize(new Dimension(fPopupWidth, fPopupHeight));
            Rectangle rect = new Rectangle(loc.x, loc.y, fPopupWidth, fPopupHeight);
            // Overlay bounds are given relative to the top-level window rather than the screen.
            rect = LAFUtil.convertRectangleFromScreen(rect, topLevel);

            OverlayManager om = OverlayManagers.get(GalleryView.this);
            // Captured before the popup takes focus so focus can be returned when the overlay goes
            // away.
            final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // Without an overlay manager nothing is shown and no listener is told the popup
            // appeared, although fPopup has been assigned.
            if (om != null) {
                OverlayConstraints constraints = OverlayConstraints.popup(GalleryView.this, comp);
                constraints.setBounds(rect);
                constraints.setAllowMultiSelect(fOptions.getMultiSelectPopup());
                // Dismiss events are consumed only when they are not on the toolstrip.
                constraints.setShouldConsumeDismissEvent((Predicate) new NegationPredicate(new IsOnToolstripPredicate()));
                final Overlay overlay = om.addOverlay(comp, constraints);
                // Tied to the overlay. The null check makes popup disposal and the hidden
                // notification happen once, and focus then returns to the earlier owner, with
                // requestFocus on Linux and requestFocusInWindow elsewhere.
                Disposer.register(new Disposable() {
                    @Override
                    public void dispose() {
                        // make sure that if this overlay is disposed of externally, our popup is disposed.
                        if (fPopup != null) {
                            fPopup.dispose();
                            fPopup = null;
                            for (PopupListener popupListener : fPopupListeners) {
                                popupListener.galleryPopupHidden(GalleryView.this);
                            }
                        }
                        if (focusOwner != null) {
                            if (PlatformInfo.isLinux()) {
                                focusOwner.requestFocus();
                            } else {
                                focusOwner.requestFocusInWindow();
                            }
                        }
                    }
                }, overlay);
                // Escape and the popup's close action both remove the overlay.
                final AbstractAction escAction = new AbstractAction("escape") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        om.removeOverlay(overlay);
                    }
                };
                // Lets the view-type listener find this overlay and repack it.
                fPopup.getComponent().putClientProperty(POPUP_OVERLAY_KEY, overlay);
                fPopup.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
                fPopup.getComponent().getActionMap().put("escape", escAction);

                fPopup.setCloseActionListener(escAction);
                fPopup.getComponent().putClientProperty("temporary-focus-owner", true);
                // Focus requests into the popup follow the same Linux split as the focus restore
                // above.
                if (PlatformInfo.isLinux()) {
                    fPopup.requestFocus();
                } else {
                    fPopup.requestFocusInWindow();
                }

                // Listeners hear about the popup only after it is added and has asked for focus.
                for (PopupListener popupListener : fPopupListeners) {
                    popupListener.galleryPopupShown(GalleryView.this);
                }
            }
        }

        /**
         * Starts from the width of the columns currently showing. Below the minimum, it widens to
         * enough whole columns; otherwise it drops the More button width, which has no place in
         * the popup.
         */
        private int getPopupWidth() {
            int height = getHeight();
            Dimension buttonSize = computeButtonSize(height);
            int originalPopupWidth = getPreferredWidth(fNumberOfColumnsCurrentlyShowing, height);
            int popupWidth;
            // Widen to enough columns to reach the minimum popup width.
            if (originalPopupWidth < MINIMUM_POPUP_WIDTH) {
                Insets bodyInsets = fInnerPanel.getInsets();
                int desiredMinimumWidth = MINIMUM_POPUP_WIDTH - 2 * GalleryConstants.HMARGIN - bodyInsets.left - bodyInsets.right + GalleryConstants.HGAP;
                // Rounds up so the column count reaches the minimum, e.g. 250 px needed with 60 px
                // buttons gives (250+59)/60 = 5 columns.
                int colsToShow = (desiredMinimumWidth + buttonSize.width - 1) / buttonSize.width;
                popupWidth = getPreferredWidth(colsToShow, height);
            } else {
                // no room needed for the Show More button in the popup
                popupWidth = originalPopupWidth;
                if (fMoreButton != null) {
                    popupWidth -= MORE_BUTTON_WIDTH;
                }
            }
            return popupWidth;
        }

        /**
         * Converts loc in place, which the caller relies on. With a usable bottom at 1000, a view
         * top at 200 and a 200 px minimum, 700 px is available: a desired 500 gives 500, a desired
         * 900 gives 700, and if only 150 were available the result would be raised to 200.
         */
        private int getPopupHeight(Point loc, Rectangle screenBounds) {
            SwingUtilities.convertPointToScreen(loc, GalleryView.this);

            // Room available below the view's top-left corner on screen
            int possibleHeight = screenBounds.y + screenBounds.height - loc.y - MINIMUM_POPUP_HEIGHT / 2;

            int desiredHeight = fPopup.getPreferredHeight();
            if (fPopupExtension != null) {
                desiredHeight += fPopupExtension.getPreferredSize().height;
            }
            int popupHeight;
            if (possibleHeight > desiredHeight) {
                popupHeight = desiredHeight;
            } else {
                popupHeight = possibleHeight;
            }
            if (popupHeight < MINIMUM_POPUP_HEIGHT) {
                popupHeight = MINIMUM_POPUP_HEIGHT;
            }
            return popupHeight;
        }
    }

    /**
     * Notified after a popup is shown, and after its overlay is disposed and the popup with it.
     */
    public interface PopupListener {
        public void galleryPopupShown(GalleryView view);
        public void galleryPopupHidden(GalleryView view);
    }
}
