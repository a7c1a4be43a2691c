/*
 * Toggles whether one item is among the model's favorites and keeps the action's name, icon and
 * tooltip in step with that state. Given an animator of type CategorizedView.FavoriteAnimation,
 * the action hands the change to that animation after setting its item and direction. Otherwise it
 * adds the item to, or removes it from, the model directly.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.event.ActionEvent;

/**
 * Toggling this action adds or removes a given {@link Item} from
 * the favorites section of a {@link GalleryModel}.
 */
public class FavoriteAction extends MJAbstractAction {

    private final Item fItem;
    private final GalleryModel fModel;

    /**
     * May be null; only an instance of CategorizedView.FavoriteAnimation changes how
     * actionPerformed behaves.
     */
    private final Runnable fFavoritesAnimation;

    public FavoriteAction(Item item, GalleryModel model) {
        this(item, model, null);
    }

    public FavoriteAction(final Item item,
                          final GalleryModel model,
                          Runnable favoritesAnimator) {
        fItem = item;
        fModel = model;
        fFavoritesAnimation = favoritesAnimator;
        setComponentName("Favorite_" + item.getName());
        // Sets the initial name, icon and tooltip from the item's current favorite state.
        update();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // instanceof is false for null, so a missing animator falls through to the direct model
        // update.
        if (fFavoritesAnimation instanceof CategorizedView.FavoriteAnimation) {
            if (((CategorizedView.FavoriteAnimation) fFavoritesAnimation).isRunning()) {
                // Clicks while an animation runs are ignored, so two animations never overlap.
                return;
            } else {
                // The direction follows the current state: false for an item already in favorites,
                // true for one that is not.
                if (fModel.isFavorite(fItem)) {
                    ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setItem(fItem);
                    ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setMoveTo(false);
                    fFavoritesAnimation.run();
                } else {
                    ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setItem(fItem);
                    ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setMoveTo(true);
                    fFavoritesAnimation.run();
                }
            }
        } else {
            if (fModel.isFavorite(fItem)) {
                fModel.removeFromFavorites(fItem);
            } else {
                fModel.addToFavorites(fItem);
            }
        }

        // Refreshes the appearance from the model's favorite state as it stands after the step
        // above.
        update();
    }

    private void update() {
        // Change the appearance of this action depending on whether the item is in
        // the favorites or not.
        if (fModel.isFavorite(fItem)) {
            putValue(NAME, GalleryResources.getString("favorite.remove.menuitem"));
            putValue(SMALL_ICON, GalleryIcon.ACTIVE_FAVORITE_ICON.getIcon());
            setTip(GalleryResources.getString("favorite.remove.tooltip"));
        } else {
            putValue(NAME, GalleryResources.getString("favorite.add.menuitem"));
            putValue(SMALL_ICON, GalleryIcon.INACTIVE_FAVORITE_ICON.getIcon());
            setTip(GalleryResources.getString("favorite.add.tooltip"));
        }
    }
}
