/*
 * Mutable option set for toolstrip galleries. Every setter returns this, so options can be
 * chained. The row, label-line and column setters validate through Guava Preconditions and throw
 * IllegalArgumentException on rejected values; the other setters store their values unchecked. The
 * getters return the stored values unchanged.
 */
package com.mathworks.toolstrip.components.gallery;

import com.google.common.base.Preconditions;

import java.util.EnumSet;

/**
 * Configuration options for toolstrip galleries.
 */
public class GalleryOptions {
    public static enum PopupViewType {
        LIST, ICON, BROWSE, NONE,
    }

    /**
     * Defaults are one row, no label lines, column width 1, and between 1 and Integer.MAX_VALUE
     * columns. Icon and list popup views are enabled, starting in icon view, with search and
     * favorites enabled and all other flags off.
     */
    private int fRowCount = 1;
    private int fLabelLineCount = 0;
    private float fColumnWidth = 1f;
    private int fMinColumnCount = 1;
    private int fMaxColumnCount = Integer.MAX_VALUE;
    /**
     * Set of popup views offered. setPopupViews stores the caller's set itself, and getPopupViews
     * returns that same object, so later changes to it through either reference are shared.
     */
    private EnumSet<PopupViewType> fPopupViews =
            EnumSet.of(PopupViewType.ICON, PopupViewType.LIST);
    private PopupViewType fInitialPopupView = PopupViewType.ICON;
    private boolean fEnableSearch = true;
    private boolean fMultiSelectPopup = false;
    private boolean fShowOnlyFavoritesOnToolstrip = false;
    private boolean fShareModel = false;
    private boolean fSupportFavorites = true;
    private boolean fShowSelection = false;
    private boolean fShowEmptyCategories = false;

    public GalleryOptions setRowCount(int rowCount) {
        // Accepts 1 through 3 inclusive; for example, 0 or 4 throws.
        Preconditions.checkArgument(rowCount > 0, "A gallery must display at least one row, requested ", rowCount);
        Preconditions.checkArgument(rowCount <= 3, "A gallery cannot display more than two rows, requested ", rowCount);
        fRowCount = rowCount;
        return this;
    }
    
    public GalleryOptions setLabelLineCount(int labelLineCount) {
        // Only the upper bound is checked, so any value up to 2 is stored.
        Preconditions.checkArgument(labelLineCount <= 2, "A gallery cannot display more than two label lines, requested ", labelLineCount);
        fLabelLineCount = labelLineCount;
        return this;
    }
    
    public GalleryOptions setColumnWidth(float columnWidth) {
        fColumnWidth = columnWidth;
        return this;
    }

    public GalleryOptions setMinColumnCount(int minColumnCount) {
        // Must be at least 1. It is not compared with the maximum column count.
        Preconditions.checkArgument(minColumnCount > 0, 
                                    "A gallery must display at least one column, specified ", 
                                    minColumnCount);
        fMinColumnCount = minColumnCount;
        return this;
    }

    public GalleryOptions setMaxColumnCount(int maxColumnCount) {
        // Must be at least 1. It is not compared with the minimum column count.
        Preconditions.checkArgument(maxColumnCount > 0, 
                                    "A gallery must display at least one column, specified ", 
                                    maxColumnCount);
        fMaxColumnCount = maxColumnCount;
        return this;
    }

    public GalleryOptions setPopupViews(EnumSet<PopupViewType> views) {
        fPopupViews = views;
        return this;
    }

    public GalleryOptions setInitialPopupView(PopupViewType view) {
        // Stored as given; it is not checked against the set of enabled popup views.
        fInitialPopupView = view;
        return this;
    }

    public GalleryOptions setEnableSearch(boolean enableSearch) {
        fEnableSearch = enableSearch;
        return this;
    }

    public GalleryOptions setMultiSelectPopup(boolean multi) {
        fMultiSelectPopup = multi;
        return this;
    }

    public GalleryOptions setShowOnlyFavoritesOnToolstrip(boolean showFavoritesOnly) {
        fShowOnlyFavoritesOnToolstrip = showFavoritesOnly;
        return this;
    }

    public GalleryOptions setShareModel(boolean shareModel) {
        fShareModel = shareModel;
        return this;
    }

    public GalleryOptions setSupportFavorites(boolean supportFavorites) {
        fSupportFavorites = supportFavorites;
        return this;
    }

    public GalleryOptions setShowSelection(boolean showSelection) {
        fShowSelection = showSelection;
        return this;
    }

    public GalleryOptions setShowEmptyCategories(boolean showEmptyCategories) {
        fShowEmptyCategories = showEmptyCategories;
        return this;
    }

    public int getRowCount() {
        return fRowCount;
    }
    
    public int getLabelLineCount() {
        return fLabelLineCount;
    }
    
    public float getColumnWidth() {
        return fColumnWidth;
    }

    public int getMinColumnCount() {
        return fMinColumnCount;
    }

    public int getMaxColumnCount() {
        return fMaxColumnCount;
    }

    public EnumSet<PopupViewType> getPopupViews() {
        return fPopupViews;
    }

    public PopupViewType getInitialPopupView() {
        return fInitialPopupView;
    }

    public boolean getEnableSearch() {
        return fEnableSearch;
    }

    public boolean getMultiSelectPopup() {
        return fMultiSelectPopup;
    }

    public boolean showOnlyFavoritesOnToolstrip() {
        return fShowOnlyFavoritesOnToolstrip;
    }

    public boolean shareModel()  {
        return fShareModel;
    }

    public boolean supportFavorites() {
        return fSupportFavorites;
    }

    public boolean showSelection() {
        return fShowSelection;
    }

    public boolean showEmptyCategories() {
        return fShowEmptyCategories;
    }
}
