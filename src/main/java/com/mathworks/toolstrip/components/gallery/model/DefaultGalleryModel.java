/*
 * Keeps an ordered list of categories, each with its own ordered list of items, plus two
 * name-keyed maps for lookup, and every mutator updates these structures together. The favorites
 * category is added in the constructor and again by clear, and favorites are stored as a normal
 * item list under it. Each change fires a property event named "categories", "items-" plus the
 * category name, FAVORITES_PROPERTY or "arbitrary". Calls made between startUpdateSequence and
 * endUpdateSequence fire nothing, and the end call then fires one "arbitrary" event.
 */
package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default implementation of {@link GalleryModel}.
 */
public class DefaultGalleryModel implements GalleryModel {

    private final List<Category> fCategories;
    private final Map<Category, List<Item>> fItems; // Lists instead of sets to keep the order as they are added.
    private final Map<String, Category> fCategoriesByName;
    /**
     * Item names share one namespace across all categories, so removing an item from any category
     * also drops its name here, even while another category still lists it.
     */
    private final Map<String, Item> fItemsByName;

    /**
     * Only the three-argument firePropertyChange is overridden; every event in this class goes
     * through that form, so the suppression flag covers them all.
     */
    protected final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this) {
        @Override
        public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
            if (!fSuppressPropertyChanges) {
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    };
    
    private boolean fSuppressPropertyChanges;

    // An arbitrary data chunk that the factory can use to reconstruct the model or alter its content.
    private Object fFactoryData; 
    
    /**
     * Creates a gallery model.
     */
    public DefaultGalleryModel() {
        fCategories = new ArrayList<Category>();
        fCategoriesByName = new HashMap<String, Category>();
        fItemsByName = new HashMap<String, Item>();
        fItems = new HashMap<Category, List<Item>>();
        
        addCategory(Category.FAVORITES); // Favorites category exists by default.
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Category> getCategories() {
        return Collections.unmodifiableList(fCategories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Item> getItems(Category category) {
        // An unknown category yields null from the map, which unmodifiableList rejects with a
        // NullPointerException.
        return Collections.unmodifiableList(fItems.get(category));
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public boolean isFavorite(Item item) {
        // Membership is decided by Item.equals, which compares names only.
        return getItems(Category.FAVORITES).contains(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Category getCategory(String categoryName) {
        return fCategoriesByName.get(categoryName);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Item getItem(String itemID) {
        return fItemsByName.get(itemID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategory(Category category) {
        insertCategory(category, fCategories.size());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void insertCategory(Category category, int index) {
        // A second category with an existing name is ignored silently. An out-of-range index makes
        // ArrayList.add throw before any map is touched, so the structures stay in step.
        if (!fCategories.contains(category)) {
            fCategories.add(index, category);
            fCategoriesByName.put(category.getName(), category);
            fItems.put(category, new ArrayList<Item>());
            fPropertySupport.firePropertyChange("categories", null, category);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeCategory(Category category) {
        fCategories.remove(category);
        fCategoriesByName.remove(category.getName());
        // The category's items are also dropped from the name lookup, including names that another
        // category still lists.
        List<Item> items = fItems.remove(category);
        for (Item item : items) {
            fItemsByName.remove(item.getName());
        }
        
        fPropertySupport.firePropertyChange("categories", category, null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void moveCategory(Category category, int index) {
        // Only favorites may sit at position 0. For example, with [favorites, A, B], moving B to 1
        // passes and gives [favorites, B, A]; moving B to 0 or 3 throws.
        if ((index == 0 && !category.equals(Category.FAVORITES)) || index < 0 || index >= fCategories.size()) {
            throw new IllegalArgumentException("Invalid index: " + index + " for category " + category.getName());
        }
        
        fCategories.remove(category);
        fCategories.add(index, category);
        fPropertySupport.firePropertyChange("categories", null, category);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addItem(Category category, Item item) {
        // Calling addCategory when the category already exists does nothing. The item is appended
        // without a check for an existing entry, so adding it twice lists it twice.
        addCategory(category); // Ensures that the category exists.
        fItems.get(category).add(item);
        fItemsByName.put(item.getName(), item);
        fPropertySupport.firePropertyChange("items-" + category.getName(), null, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeItem(Category category, Item item) {
        // Removing from favorites only unmarks the item; it stays in its own category and stays
        // findable by name.
        if (category.equals(Category.FAVORITES)) {
            removeFromFavorites(item);
            return;
        }
        getOrThrowException(category).remove(item);
        fItemsByName.remove(item.getName());
        fPropertySupport.firePropertyChange("items-" + category.getName(), item, null);
        // An item that leaves the gallery is no favorite any more.
        if (fItems.get(Category.FAVORITES).remove(item)) {
            fPropertySupport.firePropertyChange(FAVORITES_PROPERTY, item, null);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void moveItem(Category category, Item item, int index) {
        List<Item> items = getOrThrowException(category);
        int originalIndex = items.indexOf(item);
        if (originalIndex < 0) {
            throw new IllegalArgumentException("Item " + item + " does not exist in category " + category);
        } else if ((index < 0) || (index >= items.size())) {
            throw new IllegalArgumentException("Invalid index " + index + " in category with " + items.size() + " items");
        } else {
            items.remove(originalIndex);
            items.add(index, item);
            fPropertySupport.firePropertyChange("items-" + category.getName(), null, item);
        }
    }
        
    /**
     * {@inheritDoc}
     */
    @Override
    public void moveItem(Category originalCategory, Category newCategory, Item item) {
        // The remove drops the name from fItemsByName and addItem registers it again, so this
        // order leaves the item findable; a favorite moved between other categories is marked
        // again.
        final boolean favorite = !originalCategory.equals(Category.FAVORITES) && isFavorite(item);
        // The favorite flag has to be read before this call, because removeItem strips the item
        // from favorites. When the source is favorites, the flag stays false, so the item is only
        // unmarked and then added to the new category.
        removeItem(originalCategory, item);
        addItem(newCategory, item);
        if (favorite) {
            addToFavorites(item);
        }
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public void addToFavorites(Item item) {
        // The item must already be registered through addItem; only its name is checked here.
        if (!contains(item.getName())) {
            throw new IllegalArgumentException("Item " + item + " does not exist in this gallery.");
        }
        List<Item> favorites = fItems.get(Category.FAVORITES);
        if (!favorites.contains(item)) {
            favorites.add(item);
        }
        // This fires even when the item was already a favorite, so listeners may get a change that
        // altered nothing.
        fPropertySupport.firePropertyChange(FAVORITES_PROPERTY, null, item);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFromFavorites(Item item) {
        if (!contains(item.getName())) {
            throw new IllegalArgumentException("Item " + item + " does not exist in the gallery.");
        }
        List<Item> favorites = fItems.get(Category.FAVORITES);
        if (favorites.contains(item)) {
            favorites.remove(item);
            fPropertySupport.firePropertyChange(FAVORITES_PROPERTY, item, null);
        } else {
            // Unmarking an item that is not a favorite is an error here, unlike adding an existing
            // favorite.
            throw new IllegalArgumentException("Item " + item + " does not exist in favorites.");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Stops firing property changes until the end of the current update sequence.
     */
    public void startUpdateSequence() {
        fSuppressPropertyChanges = true;
    }
    
    /**
     * Resumes firing property changes. Fires a property change so that the listeners
     * would refresh themselves.
     */
    public void endUpdateSequence() {
        // The flag is cleared first so that the refresh event below is not itself suppressed.
        fSuppressPropertyChanges = false;
        fPropertySupport.firePropertyChange("arbitrary", null, this);
    }
    
    public void clear() {
        fCategories.clear();
        fCategoriesByName.clear();
        fItemsByName.clear();
        fItems.clear();
        // Re-adding favorites fires a "categories" event before the general refresh below, unless
        // an update sequence is running.
        addCategory(Category.FAVORITES);

        // Tell all listeners it is time to re-organize themselves to reflect the new state.
        fPropertySupport.firePropertyChange("arbitrary", null, this); 
    }
    
    public void setFactoryData(Object factoryData) {
        fFactoryData = factoryData;
    }
    
    public Object getFactoryData() {
        return fFactoryData;
    }
    
    /**
     * Used where an unknown category must fail with IllegalArgumentException instead of a null
     * list.
     */
    private List<Item> getOrThrowException(Category category) {
        List<Item> items = fItems.get(category);
        if (items == null) {
            throw new IllegalArgumentException("Invalid category: " + category);
        }
        return items;
    }
    
    private boolean contains(String itemId) {
        return getItem(itemId) != null;
    }
}
