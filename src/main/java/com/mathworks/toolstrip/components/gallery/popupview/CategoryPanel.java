/*
 * Builds one category section: a header on top and a content panel below that shows the category's
 * items either as a list or as icons. The view type decides which content panel is created, and
 * switching type disposes the old content and builds a new one. Action and close listeners are
 * stored here so each new content panel receives them again after a switch. Callers place
 * getComponent() in their view and ask for items by point in that component's coordinates.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A panel that shows a {@link CategoryHeader} plus any one of the content panels implementing {@link
 * CategoryContentPanel}
 */
final public class CategoryPanel {

    private final Category fCategory;
    private final GalleryModel fModel;
    private final GallerySelectionModel fSelectionModel;
    private final GalleryOptions fOptions;
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;
    /**
     * Its parity picks the alternating background in icon view.
     */
    private final int fCategoryIndex;
    private final boolean fEnableItemDrag;
    /**
     * Outer container holding the header at NORTH and the content at CENTER.
     */
    private final MJPanel fComponent;

    private CategoryContentPanel fContent;
    private CategoryHeader fHeader;
    /**
     * Null until the constructor's setViewType call, so that first call never takes the early
     * return.
     */
    private PopupViewType fViewType;
    private ActionListener fActionListener;
    private ActionListener fCloseListener;

    private Runnable fFavoritesAnimation;

    /**
     * Creates a category panel that displays all the items belonging to the category
     * {@code category}.
     */
    CategoryPanel(final Category category,
                  final GalleryModel model,
                  GallerySelectionModel selectionModel,
                  GalleryOptions options,
                  final Runnable itemExecutable,
                  final PopupViewType viewType,
                  final Runnable favoritesAnimation,
                  int preferredWidth,
                  Dimension itemSize,
                  Dimension iconSize,
                  int categoryIndex,
                  boolean dragEnabled){
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;
        fCategoryIndex = categoryIndex;
        fEnableItemDrag = dragEnabled;
        fFavoritesAnimation = favoritesAnimation;

        fComponent = new MJPanel(new BorderLayout());

        fComponent.setName("Category_" + category.getName());

        fHeader = new CategoryHeader(category, itemExecutable);
        fComponent.add(fHeader.getComponent(), BorderLayout.NORTH);

        // Must come after the header is created, since setViewType changes the header's
        // appearance.
        setViewType(viewType);
    }

    CategoryPanel(final CategoryPanel existing){
        // Copies the configuration but passes no item executable to the header and always disables
        // item dragging, whatever the existing panel had.
        this(existing.fCategory, existing.fModel, existing.fSelectionModel, existing.fOptions, null,
                existing.fViewType, existing.fFavoritesAnimation, existing.fPreferredWidth, existing.fItemSize,
                existing.fIconSize, existing.fCategoryIndex, false);
    }

    /**
     * Changes the viewType of this category panel.
     */
    void setViewType(final PopupViewType viewType) {
        // Asking for the current type keeps the existing content and its state.
        if (viewType == fViewType) {
            return;
        }

        if (fContent != null) {
            // The old content is detached and disposed before its replacement is built.
            fComponent.remove(fContent);
            fContent.dispose();
            fContent = null;
        }

        if (viewType == PopupViewType.LIST) {
            fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
            fHeader.setMinimalAppearance(false);
            fContent = new CategoryListPanel(fCategory, fModel, fSelectionModel, fOptions, fFavoritesAnimation, fIconSize);
        }else{
            // Icon view alternates backgrounds by category: even indices use the normal background
            // and odd ones the alternate, e.g. index 3 gets the alternate color.
            fComponent.setBackground(fCategoryIndex % 2 == 0 ? ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor() : ToolstripTheme.getInstance().getGalleryAlternateBackgroundColor());
            fHeader.setMinimalAppearance(true);
            fContent = new CategoryIconPanel(fCategory, fModel, fSelectionModel, fOptions, fFavoritesAnimation, fPreferredWidth, fItemSize);
        }

        // Listeners set before this switch are carried over to the new content.
        if (fActionListener != null) {
            fContent.setActionListener(fActionListener);
        }
        if (fCloseListener != null) {
            fContent.setCloseListener(fCloseListener);
        }
        fContent.setDragEnabled(fEnableItemDrag);
        // Transparent content lets fComponent's background color show through.
        fContent.setOpaque(false);
        fComponent.add(fContent, BorderLayout.CENTER);

        fViewType = viewType;
    }

    void setActionListener(ActionListener actionListener) {
        // Stored so a later view switch can apply it to the new content.
        fActionListener = actionListener;
        if (fContent != null) {
            fContent.setActionListener(actionListener);
        }
    }

    void setCloseListener(ActionListener closeListener) {
        fCloseListener = closeListener;
        if (fContent != null) {
            fContent.setCloseListener(closeListener);
        }
    }

    /**
     * Disposes of the content panel of this category panel.
     */
    public void dispose() {
        // Only the content is disposed; the header and outer component are left in place.
        if (fContent != null) {
            fContent.dispose();
        }
    }

    public JComponent getComponent(){
        return fComponent;
    }

    public JComponent getContentPanel(){
        return fContent;
    }

    /**
     * Returns the Item at the given point. If there is no item at that point, returns null.
     */
    public Item getItemAtPoint(Point p) {
        if (fContent != null) {
            // Callers give p relative to fComponent, while the content expects its own
            // coordinates, which are offset by the header above it.
            Point gvp = SwingUtilities.convertPoint(fComponent, p, fContent);
            return fContent.getItemAtPoint(gvp);
        }

        return null;
    }
}
