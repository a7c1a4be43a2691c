/*
 * Builds the gallery popup view. It stacks one panel for each non-empty category in a vertical box
 * inside a scroll pane, with a transparent overlay layer above the box for animations. The model
 * listener rebuilds every category panel through refresh whenever the model fires a change. The
 * constructor then seeds the shared GallerySelectionModel and binds the arrow and Enter keys on
 * the layered pane. Keyboard navigation walks items through each category's content panel and
 * crosses into neighbouring categories that have enabled items. The two animation classes copy a
 * panel or item onto the overlay, move it with a 16 ms Swing Timer, and then change the model and
 * rebuild.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * View used by GalleryPopup that shows all categories.
 */
class CategorizedView implements ViewBuilder  {

    private final GalleryModel fModel;
    private final GalleryOptions fOptions;
    private final GalleryOptions.PopupViewType fViewType;

    private final MJScrollPane fScrollPane;
    private final MJPanel fMainLayer;
    private final MJPanel fAnimationLayer;
    private final MJLayeredPane fLayeredPane;
    /**
     * Keyed by category name and rebuilt on every refresh, so it only holds panels for categories
     * that had items at the last rebuild; navigation looks up content panels here by name.
     */
    private final Map<String, CategoryPanel> fCategoryPanels;
    private final GallerySelectionModel fSelectionModel;
    private PropertyChangeListener fPropertyListener;
    /**
     * Kept so that refresh can hand the same listener to newly built panels through
     * setActionListener; it is null until setCloseActionListener runs.
     */
    private ActionListener fActionListener;
    /**
     * Used as the layered pane's preferred width whatever the width of the content.
     */
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;

    /**
     * Constructor for the categorized view
     *
     * @param model The gallery model to access categories/items
     * @param options The gallery options
     * @param viewType The view type. Either LIST/ICON
     */
    public CategorizedView(final GalleryModel model, final GalleryOptions options,
                           final GalleryOptions.PopupViewType viewType,
                           final int preferredWidth, final Dimension itemSize,  final Dimension iconSize){
        fModel  = model;
        fOptions = options;
        fViewType = viewType;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;
        // Any property change from the model throws away and recreates all category panels.
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                refresh();
            }
        };
        fModel.addPropertyChangeListener(fPropertyListener);
        fSelectionModel = new GallerySelectionModel();
        fCategoryPanels = new HashMap<String,CategoryPanel>();

        fMainLayer = new VerticalBox();
        fAnimationLayer = new MJPanel();
        fAnimationLayer.setLayout(null);
        fAnimationLayer.setOpaque(false);
        // The preferred height follows the stacked category panels, while the width is fixed.
        // doLayout sizes both layers to the full pane, so overlay coordinates line up with the
        // main layer's coordinates.
        fLayeredPane = new MJLayeredPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = fMainLayer.getPreferredSize();
                d.width = fPreferredWidth;
                return d;
            }

            @Override
            public void doLayout() {
                fMainLayer.setBounds(0,0,getWidth(), getHeight());
                fAnimationLayer.setBounds(0,0,getWidth(), getHeight());
            }
        };
        fLayeredPane.add(fMainLayer, MJLayeredPane.DEFAULT_LAYER);
        // DRAG_LAYER sits above DEFAULT_LAYER, so animated copies paint over the category panels.
        fLayeredPane.add(fAnimationLayer, MJLayeredPane.DRAG_LAYER);
        fScrollPane = new MJScrollPane(fLayeredPane);
        fScrollPane.setName("Gallery_PopupView_ScrollPane");
        fScrollPane.setBorder(null);
        // Each scroll-wheel or arrow unit moves the view 20 pixels.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        fMainLayer.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        fScrollPane.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        // Builds the category panels before the selection is seeded and before navigation, which
        // looks panels up in fCategoryPanels, can run.
        refresh();

        // Select the appropriate item in the gallery.
        if(fOptions.showSelection()){
            // In each category, the first item whose action reports selected is passed to the
            // selection model. Every item's action is cast to MJAbstractAction, so items must
            // carry that action type here.
            for(Category category : fModel.getCategories()) {
                // Find selected item in this category, if any, then set selection and go to the next category.
                for(Item item : fModel.getItems(category)){
                    if (((MJAbstractAction) item.getAction()).isSelected()) {
                        fSelectionModel.setSelectedItem(category, item, false);
                        break;
                    }
                }
            }
        }
        else{
            // Falls back to the first item of the first non-empty category. If every category is
            // empty, both fields stay null and null is passed to the selection model.
            final ItemLocationInfo firstItem = getFirstItem();
            fSelectionModel.setSelectedItem(firstItem.iCategory, firstItem.iItem, false);
        }
        configureActionMap();
    }

    /**
     * Binds through the WHEN_FOCUSED input map, so the keys only work while the layered pane holds
     * focus; requestFocus and requestFocusInWindow forward focus to that pane. Up and down set the
     * vertical flags, which drive the category jumps in icon view and the scrolling.
     */
    private void configureActionMap() {
        fLayeredPane.getActionMap().put("up", new AbstractAction("up") {
            public void actionPerformed(ActionEvent ae) {
                processNavigationKeyPress(false, true, false);
            }
        });
        fLayeredPane.getActionMap().put("down", new AbstractAction("down") {
            public void actionPerformed(ActionEvent ae) {
                processNavigationKeyPress(true, false, true);
            }
        });
        fLayeredPane.getActionMap().put("enter", new AbstractAction("enter") {
            public void actionPerformed(ActionEvent e) {
                // Fires the selected item's own action with the key event, but only when an item
                // is selected and that item is enabled.
                if(fSelectionModel.getSelectedItem() != null && fSelectionModel.getSelectedItem().isEnabled()){
                    fSelectionModel.getSelectedItem().getAction().actionPerformed(e);
                }
            }
        });
        fLayeredPane.getActionMap().put("right", new AbstractAction("right") {
            public void actionPerformed(ActionEvent ae) {
                // List view has one column, so left and right do nothing there. In icon view they
                // step linearly without the vertical flags and therefore never trigger scrolling.
                if(getViewType().equals(GalleryOptions.PopupViewType.LIST)){
                    return;
                }
                processNavigationKeyPress(true, false,false);
            }
        });
        fLayeredPane.getActionMap().put("left", new AbstractAction("left") {
            public void actionPerformed(ActionEvent ae) {
                if(getViewType().equals(GalleryOptions.PopupViewType.LIST)){
                    return;
                }
                processNavigationKeyPress(false, false, false);
            }
        });
        InputMap inputMap=fLayeredPane.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke("UP"),"up");
        inputMap.put(KeyStroke.getKeyStroke("DOWN"), "down");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"),"enter");
        inputMap.put(KeyStroke.getKeyStroke("RIGHT"),"right");
        inputMap.put(KeyStroke.getKeyStroke("LEFT"),"left");
    }

    /**
     * In list view, up and down fall through to linear stepping, because up passes forward false
     * and down passes forward true. In icon view they instead jump to the first item of the
     * neighbouring category.
     */
    private void processNavigationKeyPress(boolean forwardTraveral, boolean upTraversal, boolean downTraversal) {
        ItemLocationInfo nextItemInfo = null;
        if(upTraversal && getViewType().equals(GalleryOptions.PopupViewType.ICON)){
            //Special handling for icon view, as we have 2D navigation and up should go to
            //the first item of the previous category
            Category prevCategory = getPreviousCategory();
            // getPreviousCategory only returns categories with items, so a panel for prevCategory
            // is expected to exist in fCategoryPanels.
            if(prevCategory!=null && fModel.getItems(prevCategory)!=null && !fModel.getItems(prevCategory).isEmpty()){
                fSelectionModel.deselect();
                CategoryContentPanel contentPanel = (CategoryContentPanel)fCategoryPanels.get(prevCategory.getName()).getContentPanel();
                // getNextItem(null) is the content panel's first item.
                fSelectionModel.setSelectedItem(prevCategory,contentPanel.getNextItem(null),false);
            }
        }
        else if(downTraversal && getViewType().equals(GalleryOptions.PopupViewType.ICON)){
            //Special handling for icon view, as we have 2D navigation and down should go to
            //the first item of the next category
            Category nextCategory = getNextCategory();
            if(nextCategory!=null && fModel.getItems(nextCategory)!=null && !fModel.getItems(nextCategory).isEmpty()){
                fSelectionModel.deselect();
                CategoryContentPanel contentPanel = (CategoryContentPanel)fCategoryPanels.get(nextCategory.getName()).getContentPanel();
                fSelectionModel.setSelectedItem(nextCategory,contentPanel.getNextItem(null),false);
            }
        }
        else if(forwardTraveral) {
            nextItemInfo = getNextItem();
        } else {
            nextItemInfo = getPreviousItem();
        }
        // Changes the selection only when both an item and a category were found. getNextItem and
        // getPreviousItem return null at the ends, and return empty fields when nothing is
        // selected.
        if (nextItemInfo != null && nextItemInfo.iItem!=null && nextItemInfo.iCategory!=null){
            fSelectionModel.deselect();
            fSelectionModel.setSelectedItem(nextItemInfo.iCategory, nextItemInfo.iItem, false);
        }

        // Scrolls only when content overflows. The selected category's content panel position is
        // converted into layered-pane coordinates and compared with the top of the view.
        if(fScrollPane.getVerticalScrollBar().isShowing()){
            Point p1 = fScrollPane.getViewport().getViewPosition();

            CategoryContentPanel contentPanel;
            Category selectedCategory = fSelectionModel.getSelectedCategory();
            if(selectedCategory==null){
                return;
            }
            contentPanel = (CategoryContentPanel)fCategoryPanels.get(selectedCategory.getName()).getContentPanel();

            Point p = SwingUtilities.convertPoint(contentPanel, contentPanel.getLocation(), fLayeredPane);

            // When moving down and the panel point is more than 300 pixels below the view top, the
            // view is moved so the point sits 100 pixels below the top. Example: view at y 0,
            // point at y 450, so 450 > 300 and the view moves to y 350.
            if(downTraversal && p.getY() > p1.getY() + 300.0){

                if(fScrollPane.isAtBottom()){
                    // Prevent infinite scrolling below the end of the scroll pane content
                    return;
                }
                p.y = p.y - 100;
                fScrollPane.getViewport().setViewPosition(p);

            }else if(upTraversal && p.getY() < p1.getY() + 300.0){

                if(p1.getY() == 0.0){
                    // Prevent infinite scrolling above the top of the scroll pane content
                    return;
                }
                p.y = p.y - 100;
                fScrollPane.getViewport().setViewPosition(p);
            }
        }
    }

    /**
     * Pairs an item with its category; either field may be null.
     */
    private static class ItemLocationInfo{
        private Item iItem;
        private Category iCategory;
    }

    /**
     * Walks the categories in model order and stops at the first one with a non-empty item list.
     * Both fields stay null when there is none.
     */
    private ItemLocationInfo getFirstItem(){
        ItemLocationInfo firstItemInfo = new ItemLocationInfo();
        for(Category category : fModel.getCategories()){
            final List<Item> items = fModel.getItems(category);
            if(items != null && !items.isEmpty()){
                firstItemInfo.iCategory = category;
                firstItemInfo.iItem = items.get(0);
                break;
            }
        }
        return firstItemInfo;
    }

    /**
     * Asks the selected category's content panel for the item after the current one. When that
     * returns null, the next category with enabled items supplies its first item. Returns null at
     * the last category, and returns an info with null fields when nothing is selected.
     */
    private ItemLocationInfo getNextItem(){

        ItemLocationInfo nextItemInfo = new ItemLocationInfo();
        Item item = fSelectionModel.getSelectedItem();
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        if(selectedCategory != null){
            nextItemInfo.iItem = ((CategoryContentPanel)fCategoryPanels.get(
                                   selectedCategory.getName()).getContentPanel()).getNextItem(item);
            nextItemInfo.iCategory = selectedCategory;
            if(nextItemInfo.iItem == null){
                nextItemInfo.iCategory = getNextCategory();
                if(nextItemInfo.iCategory == null){
                    return null;
                }
                nextItemInfo.iItem = ((CategoryContentPanel)fCategoryPanels.get(
                                      nextItemInfo.iCategory.getName()).getContentPanel()).getNextItem(null);
            }
        }
        return nextItemInfo;
    }

    /**
     * Mirrors getNextItem backwards. At the start of a category it moves to the previous
     * qualifying category and takes whatever that panel's getPreviousItem(null) returns.
     */
    private ItemLocationInfo getPreviousItem(){

        ItemLocationInfo previousItemInfo = new ItemLocationInfo();
        Item item = fSelectionModel.getSelectedItem();
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        if(selectedCategory != null){
            previousItemInfo.iItem = ((CategoryContentPanel)fCategoryPanels.get(
                    selectedCategory.getName()).getContentPanel()).getPreviousItem(item);
            previousItemInfo.iCategory = selectedCategory;
            if(previousItemInfo.iItem == null){
                previousItemInfo.iCategory = getPreviousCategory();
                if(previousItemInfo.iCategory == null){
                    return null;
                }
                previousItemInfo.iItem = ((CategoryContentPanel)fCategoryPanels.get(
                                         previousItemInfo.iCategory.getName()).getContentPanel()).getPreviousItem(null);
            }
        }
        return previousItemInfo;
    }

    /**
     * Finds the selected category's index and returns the nearest later category that has items
     * and at least one enabled item. Example: categories A, B, C, D with A selected, B empty and C
     * all disabled: B fails, then j=2 rejects C, and j=3 returns D. Returns null when the
     * selection is last, is not in the list, or nothing later qualifies.
     */
    private Category getNextCategory(){
        //Logic to get the next category
        //Until the last category, return category which has items.
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        List<Category> categories = fModel.getCategories();
        for(int i=0;i<categories.size();i++){
            if(categories.get(i).equals(selectedCategory)){
                if(i+1<categories.size()){
                    Category nextCategory = categories.get(i+1);
                    if(!fModel.getItems(nextCategory).isEmpty() &&
                        doesCategoryHaveEnabledItems(nextCategory)){
                        return nextCategory;
                    } else{
                        // Return next available category
                       int j = 2;
                       while(j<categories.size() && i+j <= categories.size()-1){
                           Category nextAvailableCategory = categories.get(i+j);
                           if(!fModel.getItems(nextAvailableCategory).isEmpty() ){
                               if(doesCategoryHaveEnabledItems(nextAvailableCategory)){
                                   return nextAvailableCategory;
                               }else{
                                   j++;
                               }
                           }else{
                               j++;
                           }
                       }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getNextCategory but towards index 0. Example: D selected, C empty, B all
     * disabled and A enabled gives A.
     */
    private Category getPreviousCategory(){
        //Logic to get previous category
        //Until the first category, return category which has items.
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        List<Category> categories = fModel.getCategories();
        for(int i=0;i<categories.size();i++){
            if(categories.get(i).equals(selectedCategory)){
                if(i-1>=0){
                    Category prevCategory = categories.get(i-1);
                    if(!fModel.getItems(prevCategory).isEmpty() &&
                       doesCategoryHaveEnabledItems(prevCategory)){
                        return prevCategory;
                     } else{
                       int j = 2;
                       while(i-j>=0){
                           Category prevAvailableCategory = categories.get(i-j);
                           if(!fModel.getItems(prevAvailableCategory).isEmpty()){
                               if(doesCategoryHaveEnabledItems(prevAvailableCategory)){
                                   return prevAvailableCategory;
                               }else {
                                   j++;
                               }
                           }else{
                               j++;
                           }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first enabled item; an empty category yields false.
     */
    private boolean doesCategoryHaveEnabledItems(Category category){
        // This method will return true if atleast one of the items under the category is enabled
        boolean isEnabledItemsForCategory = false;
        for(Item item : fModel.getItems(category)){
            if(item.isEnabled()){
                isEnabledItemsForCategory = true;
                break;
            }
        }
        return isEnabledItemsForCategory;
    }

    @Override
    public void dispose() {
        // Unregistering stops model changes from rebuilding panels after the view is gone.
        fModel.removePropertyChangeListener(fPropertyListener);
        fMainLayer.removeAll();
        for(CategoryPanel panel : fCategoryPanels.values()){
            panel.dispose();
        }
        fCategoryPanels.clear();
    }

    /**
     * Applies the listener to the current panels and stores it for panels created by later
     * refreshes.
     */
    @Override
    public void setCloseActionListener(ActionListener closeListener) {
        fActionListener = closeListener;
        for(CategoryPanel panel : fCategoryPanels.values()){
            panel.setCloseListener(closeListener);
        }
    }

    /**
     * p is in the coordinates of the scroll pane returned by getComponent and is converted into
     * each panel's coordinates. The first panel that reports an item wins; null is returned when
     * none does.
     */
    public Item getItemAtPoint(Point p) {
        Item item = null;
        Point convertedPoint;
        for(CategoryPanel panel : fCategoryPanels.values()){
            convertedPoint = SwingUtilities.convertPoint(getComponent(), p, panel.getComponent());
            item = panel.getItemAtPoint(convertedPoint);
            if(item != null){
                return item;
            }
        }
        return item;
    }

    @Override
    public JComponent getComponent() {
        return fScrollPane;
    }

    @Override
    public GalleryOptions.PopupViewType getViewType() {
        return fViewType;
    }

    public CategoryPanel getCategoryPanel(String name) {
        return fCategoryPanels.get(name);
    }

    @Override
    public void requestFocus() {
        fLayeredPane.requestFocus();
    }

    /**
     * Returns the list of categories currently visible
     * @return The list of visible categories
     */
    public List<Category> getVisibleCategories(){
        List<Category> visibleCategories = new ArrayList<Category>();
        for(Category c : fModel.getCategories()){
            if(!fModel.getItems(c).isEmpty()){
                visibleCategories.add(c);
            }
        }
        return visibleCategories;
    }

    /**
     * Get the preferred height of the view
     * @return The preferred size of the category view
     */
    @Override
    public int getPreferredHeight(){
        int height = 0;
        for(CategoryPanel panel : fCategoryPanels.values()){
            height = height + panel.getComponent().getPreferredSize().height;
        }
        return height + 2;
    }

    /**
     * Callback to be issued when the gallery contents change
     */
    private void refresh() {

        // Every old panel is removed from the box and disposed before new ones are created, so no
        // stale panels stay in fCategoryPanels.
        fMainLayer.removeAll();
        for(CategoryPanel panel : fCategoryPanels.values()){
            panel.dispose();
        }
        fCategoryPanels.clear();

        //Tracks whether the previous category is favorites
        boolean previousCategoryIsFavorites = false;

        final List<Category> visibleCategories = getVisibleCategories();
        for(int j=0; j<visibleCategories.size(); j++){
            final Category category = visibleCategories.get(j);
            // The first visible category and the one directly after Favorites are built with a
            // null move action; every other panel gets a MoveToTop. Example: Favorites, A, B gives
            // null for Favorites and A, and MoveToTop for B.
            final boolean includeHeader = (j == 0) || previousCategoryIsFavorites;
            CategoryPanel panel = new CategoryPanel(category, fModel, fSelectionModel, fOptions,
                                                    includeHeader ? null : new MoveToTop(category),
                                                    getViewType(),
                                                    new FavoritesAnimation(category),
                                                    fPreferredWidth,fItemSize,fIconSize, j, category.equals(Category.FAVORITES));
            panel.setActionListener(fActionListener);
            fCategoryPanels.put(category.getName(),panel);
            fMainLayer.add(panel.getComponent());
            previousCategoryIsFavorites = category.equals(Category.FAVORITES);
        }

        // Children were replaced outside a layout pass, so the box must be revalidated and
        // repainted to show them.
        fMainLayer.revalidate();
        fMainLayer.repaint();
    }

    @Override
    public GallerySelectionModel getSelectionModel(){
        return fSelectionModel;
    }

    /**
     * Animation object for animating showing a category in the gallery popup as
     * the "most frequently used" category.
     */
    private class MoveToTop implements Runnable, AnimationTarget {
        private final Category iCategory;
        private CategoryPanel iMovingPanel;

        MoveToTop(final Category category) {
            iCategory = category;
        }

        @Override
        public void run() {
            if (!GalleryPopup.sIsTesting) {
                final CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
                if(categoryPanel != null){
                    iMovingPanel = new CategoryPanel(categoryPanel);
                    fAnimationLayer.add(iMovingPanel.getComponent());
                    final Point startPoint = categoryPanel.getComponent().getLocation();
                    final Point endPoint = new Point(0,0);
                    CategoryPanel favCat = fCategoryPanels.get(Category.FAVORITES.getName());
                    if(favCat!=null && !fModel.getItems(Category.FAVORITES).isEmpty()){
                        endPoint.y = favCat.getComponent().getY() + favCat.getComponent().getHeight();
                    }
                    // A tick every 16 ms drives the Animator, which calls back
                    // setAnimationLocation and animationComplete on this object.
                    new Timer(16, new Animator(this,startPoint,endPoint)).start();
                }
            } else {
                fModel.moveCategory(iCategory, 1);
                refresh();
            }
        }

        @Override
        public void setAnimationLocation(Point location) {
            // The copy spans the full width of the layered pane at its own preferred height.
            iMovingPanel.getComponent().setBounds((int)location.getX(), (int)location.getY(),
                    fLayeredPane.getWidth(), (int)(iMovingPanel.getComponent().getPreferredSize().getHeight()));
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        @Override
        public void animationStart() {
        }

        @Override
        public void animationComplete() {
            if(iMovingPanel != null){
                fAnimationLayer.remove(iMovingPanel.getComponent());
            }
            // The real reordering happens only after the copy is removed from the overlay; refresh
            // then rebuilds the panels in the new order.
            fModel.moveCategory(iCategory, 1);
            refresh();
            iMovingPanel.dispose();
        }
    }

    /**
     * This interface provides an abstraction to the animation logic
     * for the favorites category animator.
     */
    public static interface FavoriteAnimation {
        /**
         * Callers set the item and direction before running the animation; isRunning lets them
         * avoid starting another one while one is in flight.
         */
        void setItem(Item item);
        void setMoveTo(boolean moveTo);
        boolean isRunning();
    }

    /**
     * Animation object for animating an item moving into or out of the
     * favorites category.
     */
    private class FavoritesAnimation implements Runnable, AnimationTarget, FavoriteAnimation {
        private Item iItem;
        private Category iCategory;
        private MJLabel iMovingLabel;
        private MJPanel iMovingPanel;
        private boolean iMoveTo;
        private Timer fAnimationTimer;

        FavoritesAnimation(final Category category) {
            iCategory = category;
        }

        @Override
        public void setItem(final Item item) {
            iItem = item;
        }

        @Override
        public void setMoveTo(final boolean moveTo) {
            iMoveTo = moveTo;
        }

        @Override
        public void run() {
            // When the item belongs to no non-favorites category, or in test mode, the model is
            // changed directly with no animation.
            Category category = getNonFavoriteCategory(iItem);
            if (!GalleryPopup.sIsTesting && category!=null) {
                CategoryPanel favCategoryPanel = fCategoryPanels.get(Category.FAVORITES.getName());

                CategoryPanel categoryPanel = null;
                Point startPoint = null;
                final Point endPoint = new Point(0,0);
                final GalleryOptions.PopupViewType viewType = getViewType();
                // Adding to favorites: the animation starts at the item in iCategory's panel. If
                // that panel no longer exists, nothing happens and no model change is made.
                if(iMoveTo){
                    categoryPanel = fCategoryPanels.get(iCategory.getName());
                    if (categoryPanel == null) {
                        return;
                    }
                    if(viewType.equals(GalleryOptions.PopupViewType.ICON)){
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        CategoryContentPanel categoryContentPanel = (CategoryContentPanel)categoryPanel.getContentPanel();
                        final Component comp = categoryContentPanel.getComponentForItem(iItem);
                        startPoint = SwingUtilities.convertPoint(categoryContentPanel, comp.getLocation(),fLayeredPane);
                        // The x start is shifted from the item's x by half the panel width, plus
                        // 40. Example: item x 100 in a 300-wide panel gives 100 - 150 + 40 = -10.
                        // The end keeps the same x and targets the vertical middle of the
                        // Favorites panel.
                        startPoint.x = comp.getX()- categoryPanel.getComponent().getWidth()/2 + 40;
                        if(favCategoryPanel != null){
                            endPoint.y = favCategoryPanel.getComponent().getY()+ favCategoryPanel.getComponent().getHeight()/2;
                            endPoint.x = startPoint.x;
                        }
                    } else if(viewType.equals(GalleryOptions.PopupViewType.LIST)){
                        CategoryContentPanel categoryContentPanel = (CategoryContentPanel)categoryPanel.getContentPanel();
                        final Component comp = categoryContentPanel.getComponentForItem(iItem);
                        iMovingPanel = new MJPanel(new BorderLayout());
                        // The item's real component is moved into the overlay panel, because Swing
                        // removes a component from its old parent when it is added elsewhere. The
                        // refresh at completion rebuilds the panels.
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);
                        startPoint = SwingUtilities.convertPoint(categoryContentPanel, comp.getLocation(),fLayeredPane);
                        if(favCategoryPanel != null){
                            endPoint.y = favCategoryPanel.getComponent().getY()+ favCategoryPanel.getComponent().getHeight();
                        }
                    }
                } else {
                    // Removing from favorites: the animation starts at the item inside the
                    // Favorites panel and ends at the vertical middle of the item's home category
                    // panel.
                    categoryPanel = fCategoryPanels.get(category.getName());
                    if(viewType.equals(GalleryOptions.PopupViewType.ICON)){
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        CategoryContentPanel contentPanel = (CategoryContentPanel)favCategoryPanel.getContentPanel();
                        final Component comp = contentPanel.getComponentForItem(iItem);
                        startPoint = SwingUtilities.convertPoint(contentPanel, comp.getLocation(),fLayeredPane);
                        startPoint.x = comp.getX()-favCategoryPanel.getComponent().getWidth()/2 + 40;
                        endPoint.y = categoryPanel.getComponent().getY()+ categoryPanel.getComponent().getHeight()/2;
                        endPoint.x = startPoint.x;
                    } else if(viewType.equals(GalleryOptions.PopupViewType.LIST)){

                        CategoryContentPanel contentPanel = (CategoryContentPanel)favCategoryPanel.getContentPanel();
                        final Component comp = contentPanel.getComponentForItem(iItem);
                        iMovingPanel = new MJPanel(new BorderLayout());
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);
                        startPoint = SwingUtilities.convertPoint(contentPanel, comp.getLocation(),fLayeredPane);
                        endPoint.y = categoryPanel.getComponent().getY()+ categoryPanel.getComponent().getHeight()/2;
                    }
                }
                // The timer is kept so that isRunning can report on it and animationComplete can
                // stop it.
                fAnimationTimer = new Timer(16, new Animator(this, startPoint, endPoint));
                fAnimationTimer.start();
            } else {
                // Update the Item here
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
        }

        @Override
        public void setAnimationLocation(Point location) {
            if(location==null){
                return;
            }

            // Only one of the label or panel is set per run. The label is used in icon view and
            // the panel in list view, and each spans the overlay width at its preferred height.
            if(iMovingLabel != null){
                iMovingLabel.setBounds((int)location.getX(), (int)location.getY(),
                                     fLayeredPane.getWidth(), (int)(iMovingLabel.getPreferredSize().getHeight()));
            }else if(iMovingPanel != null){
                iMovingPanel.setBounds((int)location.getX(), (int)location.getY(),
                        fLayeredPane.getWidth(), (int)(iMovingPanel.getPreferredSize().getHeight()));
            }
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        @Override
        public void animationStart() {
        }

        @Override
        public void animationComplete() {
            if(iMovingLabel != null){
                fAnimationLayer.remove(iMovingLabel);
            }
            if(iMovingPanel != null){
                fAnimationLayer.remove(iMovingPanel);
            }
            // Applies the add or remove to the model only after the moving copy has left the
            // overlay. Clearing the fields afterwards lets the same object be reused through
            // setItem and setMoveTo.
            if(iItem!=null){
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
            refresh();
            fAnimationTimer.stop();
            iMovingLabel = null;
            iItem = null;
            iMovingPanel = null;
        }

        @Override
        public boolean isRunning() {
            return fAnimationTimer != null && fAnimationTimer.isRunning();
        }
    }

    /**
     * Returns the first category in model order, other than Favorites, that holds an item equal to
     * the given one. Returns null when the item is only in Favorites or nowhere.
     */
    private Category getNonFavoriteCategory(Item item){
        List<Category> categories = fModel.getCategories();
        for(Category category : categories){
            if(category.equals(Category.FAVORITES)){
                continue;
            }
            for(Item i : fModel.getItems(category)){
                if(i.equals(item)){
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Uses a null layout with its own doLayout, which stacks children top to bottom at full width
     * and each child's preferred height. The preferred size is the widest child by the summed
     * heights. Example: children of 200x40 and 250x60 give 250x100, and the second child is placed
     * at y 40.
     */
    private static class VerticalBox extends MJPanel{
        private VerticalBox(){
            setLayout(null);
        }

        @Override
        public void doLayout() {
            int y = 0;
            int w = getWidth();
            for(int i=0;i< getComponentCount();i++){
                Component c = getComponent(i);
                int h = c.getPreferredSize().height;
                c.setBounds(0,y,w,h);
                y = y+h;
            }
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension d = new Dimension();
            for(int i = 0; i < getComponentCount(); i++){
                Component c = getComponent(i);
                final Dimension pd = c.getPreferredSize();
                if(pd.width > d.width){
                    d.width = pd.width;
                }
                d.height = d.height + pd.height;
            }
            return d;
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        // Focus goes to the layered pane because that is where the key bindings live.
        return fLayeredPane.requestFocusInWindow();
    }
}
