package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.toolstrip.components.gallery.GalleryResources;

import org.apache.commons.lang.Validate;

/**
 * An immutable object to represent a category in the gallery.
 */
public final class Category {
    
    private final String fName;
    private final String fLabel;
    
    /**
     * Predefined category for storing the favorites.
     */
    public static final Category FAVORITES = new Category("favorites", GalleryResources.getString("favorites.label"));
    
    /**
     * Creates the gallery category with a given name and a label.
     * 
     * @param name an invariant string that is used as a key.
     * @param label a variant string that is displayed on the screen.
     */
    public Category(String name, String label) {
        // Both name and label are required; a null for either makes Validate throw
        // IllegalArgumentException.
        Validate.notNull(name, "The name cannot be null");
        Validate.notNull(label, "The label cannot be null");
        fName = name;
        fLabel = label;
	}

    /**
     * @return the name of the category.
     */
    public String getName() {
        return fName;
    }
    
    /**
     * @return the (long) label.
     */
    public String getLabel() {
        return fLabel;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashing and equality use only the name, so categories with the same name but different
        // labels count as the same key in lists and maps.
        return fName.hashCode();
    }
    
    /**
     * Checks equality with another category by comparing their names.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Category && getName().equals(((Category) obj).getName());
    }
    
    @Override
    public String toString() {
        // Returns the display label, not the key name.
        return fLabel;
    }
}
