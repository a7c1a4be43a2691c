/*
 * Checks the favorites rules of DefaultGalleryModel. Adding an item to favorites leaves it in its
 * own category. Removing it from the FAVORITES category unmarks it but keeps it in its category,
 * and each of these changes fires a FAVORITES_PROPERTY event. A favorite moved to another category
 * stays a favorite, and one removed from the gallery stops being one. Three misuses must throw
 * IllegalArgumentException: unfavoriting a non-favorite, favoriting an item outside the gallery,
 * and moving a category to index 0.
 */
package com.mathworks.toolstrip.components.gallery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.junit.Test;

public class DefaultGalleryModelTest {
    /**
     * Builds an Item with a no-op action, a 1x1 transparent icon, the given tooltip description
     * and a mutable copy of the keywords.
     */
    static Item item(String name, String description, String... keywords) {
        final Action action = new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
            }
        };
        action.putValue(Action.SMALL_ICON, new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)));
        action.putValue(Action.SHORT_DESCRIPTION, description);
        return new Item(name, action, new ArrayList<String>(Arrays.asList(keywords)));
    }

    @Test
    public void favoritesStayFirstAndHoldOnlyItemsOfTheGallery() {
        final DefaultGalleryModel model = new DefaultGalleryModel();
        final Category basic = new Category("s:basic", "Basic");
        final Item plain = item("plain", "Plain text");
        model.addItem(basic, plain);
        final List<String> events = new ArrayList<String>();
        // Records only property names. It is registered after addItem, so that add is not heard.
        model.addPropertyChangeListener(event -> events.add(event.getPropertyName()));

        model.addToFavorites(plain);
        assertTrue(model.isFavorite(plain));
        assertEquals("the item stays in its category too", Arrays.asList(plain), model.getItems(basic));
        model.removeItem(Category.FAVORITES, plain);
        assertFalse(model.isFavorite(plain));
        assertEquals(Arrays.asList(plain), model.getItems(basic));
        // Exactly two events, one for adding to favorites and one for removing from favorites.
        assertEquals(Arrays.asList(GalleryModel.FAVORITES_PROPERTY, GalleryModel.FAVORITES_PROPERTY), events);

        final Category other = new Category("s:other", "Other");
        model.addToFavorites(plain);
        model.moveItem(basic, other, plain);
        assertTrue("a favorite moved to another category stays one", model.isFavorite(plain));
        model.removeItem(other, plain);
        assertFalse("an item taken out of the gallery is no favorite", model.isFavorite(plain));
        // Puts the item back in the gallery, so the next call fails because the item is not a
        // favorite rather than because it is missing.
        model.addItem(basic, plain);

        try {
            model.removeFromFavorites(plain);
            fail("not a favorite");
        } catch (IllegalArgumentException expected) {
        }
        try {
            model.addToFavorites(item("stranger", null));
            fail("not in the gallery");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Index 0 is refused for an ordinary category, as the failure message says.
            model.moveCategory(basic, 0);
            fail("only favorites goes first");
        } catch (IllegalArgumentException expected) {
        }
    }
}
