/*
 * Filters a wrapped gallery model by text query without changing the model it wraps. A search
 * stores lower-cased query words and fires an event, and every read then filters through those
 * words. The filter lasts until endSearch is called or a blank query is given. Edits still go
 * straight to the wrapped model.
 */
package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A gallery model that, while a search is in progress, shows only the items whose label,
 * description or keywords contain every word of the query, and only the categories holding such
 * items. Each search and its end fire "filtered-results".
 */
public class SearchableGalleryModel extends WrappedGalleryModel {
    /**
     * Lower-cased query words while a search is active. Null when no search is active, which is
     * what isSearchInProgress and both read overrides test.
     */
    private String[] fQueryWords;

    public SearchableGalleryModel(GalleryModel model) {
        super(model);
    }

    public boolean isSearchInProgress() {
        return fQueryWords != null;
    }

    /** Searches for the words of the query; a blank query ends the search. */
    public void search(String query) {
        // Null and whitespace-only queries become empty and end the search. The query is
        // lower-cased with the same locale that matches uses, so matching ignores case. Example: "
        // Plot  Bar " becomes "plot bar".
        final String trimmed = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (trimmed.isEmpty()) {
            endSearch();
        } else {
            // Splits on runs of whitespace, so "plot bar" gives ["plot", "bar"]. Trimming first
            // keeps an empty leading word out of the array.
            fQueryWords = trimmed.split("\\s+");
            // A null old value means PropertyChangeSupport never suppresses the event, so each
            // search fires, even a repeat of the same words.
            fPropertySupport.firePropertyChange("filtered-results", null, this);
        }
    }

    public void endSearch() {
        // Fires only when a search was active, so repeated calls after the first fire nothing.
        if (fQueryWords != null) {
            fQueryWords = null;
            fPropertySupport.firePropertyChange("filtered-results", null, this);
        }
    }

    @Override
    public List<Category> getCategories() {
        if (fQueryWords == null) {
            return super.getCategories();
        }
        final List<Category> categories = new ArrayList<Category>();
        for (Category category : super.getCategories()) {
            // Calls the filtered getItems below, so a category stays only while it holds at least
            // one match.
            if (!getItems(category).isEmpty()) {
                categories.add(category);
            }
        }
        return Collections.unmodifiableList(categories);
    }

    @Override
    public List<Item> getItems(Category category) {
        final List<Item> items = super.getItems(category);
        if (fQueryWords == null) {
            return items;
        }
        // Keeps the wrapped model's order. A new read-only list is built on every call.
        final List<Item> matches = new ArrayList<Item>();
        for (Item item : items) {
            if (matches(item)) {
                matches.add(item);
            }
        }
        return Collections.unmodifiableList(matches);
    }

    private boolean matches(Item item) {
        // Label, description and keywords are joined with spaces. Query words contain no
        // whitespace, so no word can match across two fields.
        final StringBuilder text = new StringBuilder(String.valueOf(item.getLabel()));
        if (item.getDescription() != null) {
            text.append(' ').append(item.getDescription());
        }
        for (String keyword : item.getKeyWords()) {
            text.append(' ').append(keyword);
        }
        final String haystack = text.toString().toLowerCase(Locale.getDefault());
        for (String word : fQueryWords) {
            // Each word is a substring test, and all words must occur in any order. Example: "plo"
            // and "bar" both match the text "plot bar chart".
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
