package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.Insets;

import javax.swing.Action;

/**
 * Our "favorites" button, which contains a {@link FavoriteAction}.
 */
class FavoriteButton extends DisappearingButton {

    /**
     * favoritesAnimation may be null, in which case FavoriteAction toggles the model directly.
     */
    FavoriteButton(Item item, GalleryModel model, Runnable favoritesAnimation) {
        super(new FavoriteAction(item, model, favoritesAnimation));
        // Hide the text on this button because we only want to show the icon
        Action action = new ChildAction(getAction());
        action.putValue(Action.NAME, ChildAction.NULL_VALUE);
        setAction(action);
        setName("Favorite_" + item.getName());
        // A one-pixel margin on every side keeps the icon-only button compact.
        setMargin(new Insets(1, 1, 1, 1));
    }
}
