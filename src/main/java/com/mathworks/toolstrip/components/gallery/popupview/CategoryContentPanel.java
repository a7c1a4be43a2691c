package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The base class for displaying the gallery items in a category.
 */
abstract class CategoryContentPanel extends MJPanel implements TSContextMenuContributor {

    protected final Category fCategory;
    protected final GalleryModel fModel;
    protected final GallerySelectionModel fSelectionModel;
    protected final GalleryOptions fOptions;
    /**
     * Passed to each FavoriteAction created for the context menu.
     */
    protected Runnable fFavoritesAnimation;
    
    /**
     * The base class for displaying the content of a category in a gallery. 
     */
    CategoryContentPanel(Category category, GalleryModel model, GallerySelectionModel selectionModel,
            GalleryOptions options, Runnable favoritesAnimation) {
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fFavoritesAnimation = favoritesAnimation;
    }
    
    /**
     * Sets the listener that gets called when an item (or its secondary action) is clicked.
     * 
     * @param listener the ActionListener to notify when an action is performed on the children of this panel.
     */
    abstract void setActionListener(ActionListener listener);
    
    /**
     * Sets the listener that gets notified when the gallery is to be closed.
     * @param listener the listener to be notified when the gallery is to be closed.
     */
    abstract void setCloseListener(ActionListener listener);
    
    /**
     * Returns the item at a point within the children of this panel.
     * 
     * @param point a point with the coordinate system of the panel.
     * @return the item that contains the point. Returns null if there is no such item.
     */
    abstract Item getItemAtPoint(Point point);
    
    /**
     * Enables/disables item-dragging within the panel.
     * @param enabled true to enable dragging
     */
    void setDragEnabled(boolean enabled) {
        
    }
    
    /**
     * Disposes the children of this panel.
     */
    public abstract void dispose();
    
    /**
     * Returns the component that displays the given item.
     */
    abstract Component getComponentForItem(Item item);

    /**
     * Returns the item after the given one.
     */
    abstract Item getNextItem(Item currentItem);

    /**
     * Returns the item before the given one.
     */
    abstract Item getPreviousItem(Item currentItem);

    /**
     * {@inheritDoc}
     */
    @Override
    public void contributeToToolsripContextMenu(JPopupMenu menu,
            MouseEvent event) {
        // The event may come from a child component, so its point is converted to this panel's
        // coordinates, which getItemAtPoint expects.
        Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
        Item item = getItemAtPoint(point);

        
        if (item != null) {
            if (fOptions.supportFavorites()) {
                MJAbstractAction favoriteAction = new FavoriteAction(item, fModel, fFavoritesAnimation);
                // The icon is cleared so the menu entry shows text only.
                favoriteAction.putValue(Action.SMALL_ICON, null);
                favoriteAction.setComponentName("Favorite_");
                // Index 0 puts the favorite toggle above every entry already in the menu.
                menu.insert(favoriteAction, 0);
            }

            Action action = item.getAction(); 
            if (action != null) {
            	// An item's action can supply its own contributor under this key. The value must
            	// implement TSContextMenuContributor or the cast fails.
            	TSContextMenuContributor contributor = (TSContextMenuContributor) 
            		action.getValue("toolstrip-context-menu-contributor"); 
            	if (null != contributor) {
            		contributor.contributeToToolsripContextMenu(menu, event);
            	}
            }            
        }
                
        // Set even when no item is under the pointer.
        menu.putClientProperty("retain-overlays", true);
    }
}
