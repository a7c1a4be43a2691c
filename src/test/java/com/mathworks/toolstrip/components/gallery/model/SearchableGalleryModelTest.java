/*
 * Checks a SearchableGalleryModel wrapped around a DefaultGalleryModel. A search should narrow
 * categories and items to those that match every word of the query. A blank query should end the
 * search. Favorite changes should pass through to the wrapped model, and events should stop once
 * the wrapper is disposed.
 */
package com.mathworks.toolstrip.components.gallery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchableGalleryModelTest {
    @Test
    public void aSearchShowsTheItemsMatchingEveryWordAndTheirCategories() {
        final DefaultGalleryModel model = new DefaultGalleryModel();
        final Category plain = new Category("s:plain", "Plain");
        final Category bold = new Category("s:bold", "Bold");
        final Item light = DefaultGalleryModelTest.item("Light", "Light text");
        final Item heavy = DefaultGalleryModelTest.item("Heavy", "Heavy text", "black", "strong");
        model.addItem(plain, light);
        model.addItem(bold, heavy);
        final SearchableGalleryModel search = new SearchableGalleryModel(model);
        final List<String> events = new ArrayList<String>();
        search.addPropertyChangeListener(event -> events.add(event.getPropertyName()));

        // Matching ignores case, so TEXT matches both "Light text" and "Heavy text". Only
        // "strong", a keyword of heavy alone, tells the two items apart, so bold is the one
        // category left.
        search.search("TEXT strong");
        assertTrue(search.isSearchInProgress());
        assertEquals("words may come from label, description or keywords", Arrays.asList(bold), search.getCategories());
        assertEquals(Arrays.asList(heavy), search.getItems(bold));
        assertTrue(search.getItems(plain).isEmpty());

        search.search("  ");
        assertFalse("a blank query ends the search", search.isSearchInProgress());
        // Ending the search restores the full list, with the favorites category ahead of the
        // model's own categories in the order they were added.
        assertEquals(Arrays.asList(Category.FAVORITES, plain, bold), search.getCategories());
        // Each search call fires one filtered-results event, and that includes the blank query
        // that ends the search.
        assertEquals(Arrays.asList("filtered-results", "filtered-results"), events);

        search.addToFavorites(light);
        assertTrue("changes reach the wrapped model", model.isFavorite(light));
        assertSame(model, search.getRootModel());
        search.dispose();
        model.removeFromFavorites(light);
        // The third event came from addToFavorites. If the wrapper still passed events on after
        // dispose, the removal would have made a fourth.
        assertEquals("a disposed wrapper passes nothing on", 3, events.size());
    }
}
