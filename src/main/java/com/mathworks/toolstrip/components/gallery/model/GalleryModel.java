/*
 * Sets out the contract for gallery data. It covers reading categories and items, editing them by
 * add, insert, remove and move, marking favorites, and property-change listening. Views read the
 * model and redraw when a change fires.
 */
package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Categories of gallery items, in display order. The FAVORITES category is always present; an item
 * marked favorite is in its own category and in FAVORITES. Listeners hear "categories",
 * "items-&lt;category name&gt;" and FAVORITES_PROPERTY changes.
 */
public interface GalleryModel {
    String FAVORITES_PROPERTY = "favorites";

    List<Category> getCategories();

    List<Item> getItems(Category category);

    boolean isFavorite(Item item);

    Category getCategory(String categoryName);

    Item getItem(String itemID);

    void addCategory(Category category);

    void insertCategory(Category category, int index);

    void removeCategory(Category category);

    void moveCategory(Category category, int index);

    void addItem(Category category, Item item);

    void removeItem(Category category, Item item);

    /**
     * This moveItem form takes a target index within one category. The next form takes a source
     * category and a target category and no index.
     */
    void moveItem(Category category, Item item, int index);

    void moveItem(Category originalCategory, Category newCategory, Item item);

    void addToFavorites(Item item);

    void removeFromFavorites(Item item);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
