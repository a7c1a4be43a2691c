/*
 * Wraps another gallery model so behavior can be layered on top of it. Every read and edit passes
 * through to the wrapped model. A listener registered in the constructor re-fires the wrapped
 * model's events from this model's own PropertyChangeSupport, so views register here and see this
 * model as the source. Wrappers can nest, and getRootModel walks to the innermost model. dispose
 * must be called when the wrapper is done, to detach it from the wrapped model.
 */
package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * A gallery model over another one: changes go to the wrapped model, and its events are passed on
 * with this model as their source until it is disposed.
 */
public class WrappedGalleryModel implements GalleryModel {
    private final GalleryModel fModel;
    /**
     * Holds the listeners of this model. It is protected so subclasses can fire their own events,
     * as SearchableGalleryModel does for "filtered-results".
     */
    protected final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    /**
     * Kept in a field so dispose can remove the same listener instance the constructor added.
     */
    private final PropertyChangeListener fForwarder = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            wrappedModelChanged(event);
        }
    };

    public WrappedGalleryModel(GalleryModel model) {
        fModel = model;
        // The wrapped model holds this listener, and so this wrapper, until dispose is called.
        fModel.addPropertyChangeListener(fForwarder);
    }

    /** Passes the wrapped model's event on. */
    protected void wrappedModelChanged(PropertyChangeEvent event) {
        // Only the name and the values are re-fired, so the source becomes this model.
        // PropertyChangeSupport drops the event when the old and new values are equal and
        // non-null.
        fPropertySupport.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
    }

    /** The innermost model, the one that holds the items. */
    public GalleryModel getRootModel() {
        // Recurses through nested wrappers. Example: for a searchable model over a wrapper over a
        // base model, this returns the base model.
        return fModel instanceof WrappedGalleryModel ? ((WrappedGalleryModel) fModel).getRootModel() : fModel;
    }

    /** Stops listening to the wrapped model. */
    public void dispose() {
        fModel.removePropertyChangeListener(fForwarder);
    }

    /**
     * Reads from here on pass straight through. Subclasses override them to change what views see.
     */
    public List<Category> getCategories() {
        return fModel.getCategories();
    }

    public List<Item> getItems(Category category) {
        return fModel.getItems(category);
    }

    public boolean isFavorite(Item item) {
        return fModel.isFavorite(item);
    }

    public Category getCategory(String categoryName) {
        return fModel.getCategory(categoryName);
    }

    public Item getItem(String itemID) {
        return fModel.getItem(itemID);
    }

    /**
     * Edits always go to the wrapped model. Views learn of them through the forwarded events.
     */
    public void addCategory(Category category) {
        fModel.addCategory(category);
    }

    public void insertCategory(Category category, int index) {
        fModel.insertCategory(category, index);
    }

    public void removeCategory(Category category) {
        fModel.removeCategory(category);
    }

    public void moveCategory(Category category, int index) {
        fModel.moveCategory(category, index);
    }

    public void addItem(Category category, Item item) {
        fModel.addItem(category, item);
    }

    public void removeItem(Category category, Item item) {
        fModel.removeItem(category, item);
    }

    public void moveItem(Category category, Item item, int index) {
        fModel.moveItem(category, item, index);
    }

    public void moveItem(Category originalCategory, Category newCategory, Item item) {
        fModel.moveItem(originalCategory, newCategory, item);
    }

    public void addToFavorites(Item item) {
        fModel.addToFavorites(item);
    }

    public void removeFromFavorites(Item item) {
        fModel.removeFromFavorites(item);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners attach here and never to the wrapped model. They hear its events only through
        // the forwarder.
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }
}
