/*
 * Holds the category and item selected in a gallery popup view, and whether the mouse made that
 * selection. Registered change listeners are notified on every set or clear and read the new state
 * back through the getters.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.util.MulticastChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A mutable representation of the current gallery selection state.
 */
public final class GallerySelectionModel {
    private Category fSelectedCategory;
    private Item fSelectedItem;

    /**
     * Not reset by deselect; wasSelectedByMouse ignores it when nothing is selected.
     */
    private boolean fSelectedByMouse;

    private final MulticastChangeListener fChangeListeners = new MulticastChangeListener();

    public void setSelectedItem( final Category category,
                                 final Item item,
                                 final boolean selectedByMouse) {
        fSelectedCategory = category;
        fSelectedItem = item;
        fSelectedByMouse = selectedByMouse;
        // Fires on every call, even when the same pair is set again.
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    public void deselect() {
        fSelectedCategory = null;
        fSelectedItem = null;
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    public boolean wasSelectedByMouse() {
        return fSelectedCategory != null && fSelectedItem != null  && fSelectedByMouse;
    }

    public Category getSelectedCategory() {
        return fSelectedCategory;
    }

    public Item getSelectedItem() {
        return fSelectedItem;
    }
    
    public boolean isSelected(final Category category,
                              final Item item) {
        // Category and item must both match by equals. The same item listed under another
        // category, such as favorites, therefore does not count as selected.
        return fSelectedCategory != null && fSelectedItem != null && fSelectedCategory.equals(category) && fSelectedItem.equals(item);
    }

    public void addChangeListener(final ChangeListener changeListener) {
        fChangeListeners.addChangeListener(changeListener);
    }

    public void removeChangeListener(final ChangeListener changeListener) {
        fChangeListeners.removeChangeListener(changeListener);
    }
}
