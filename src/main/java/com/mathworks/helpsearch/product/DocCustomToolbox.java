package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.facets.FacetableDocSetItem;

import java.util.Collection;

/**
 * Represents a custom toolbox that also has all the behavior of Facetable items.
 */
public interface DocCustomToolbox extends FacetableDocSetItem {
    /**
     * Get a unique ID for this custom toolbox.  This is usually of the form {@code [3ptoolbox]::[custom_toolbox_short_name]}.
     *
     * @return the unique ID.
     */
    String getUniqueId();

    /**
     * Get the collection of alternate short names by which this custom toolbox
     * may be known.
     * 
     * @return the collection of alternate short names.
     */
    Collection<String> getAlternateShortNames();

    /**
     * Get the collection of findable content types on this custom toolbox, and the help locations for those content types.
     *
     * @return the collection of findable content types on this custom toolbox.
     */
    Collection<ToolboxHelpLocation> getToolboxHelpLocations();

    /**
     * Get the help location for a single ToolboxContentType.
     *
     * @param toolboxContentType the type of content to find.
     * @return the help location for the specified content, or null if that content type is not defined
     * for this toolbox.
     */
    ToolboxHelpLocation getToolboxHelpLocation(ToolboxContentType toolboxContentType);
}
