/*
 * Models a custom toolbox as a top-level, product-level facet item. The constructor derives the
 * short name from the display name and indexes the given help locations by content type. The
 * primary help location comes from the location whose content type is declared earliest. The
 * unique id and the alternate names both add the fixed third-party prefix to a name.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocumentationFacetVisitor;
import com.mathworks.helpsearch.facets.Facetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Represents a custom toolbox.  It has all behavior of a Facetable item
 * (self as product, undefined parent), plus the methods specific to custom toolboxes.
 */
public class DocThirdParty extends AbstractDocSetItem implements DocCustomToolbox {
    /** String to prepend to a custom toolbox short name to form its unique id and facet id */
    private static final String THIRD_PARTY_TOOLBOX_PREFIX = "3ptoolbox::";

    /** The name of the toolbox directory (third-party-specific). */
    private final String fToolboxDir;

    /**
     * An EnumMap iterates in enum declaration order. If two locations share a content type, the
     * one added last replaces the earlier one.
     */
    private final Map<ToolboxContentType, ToolboxHelpLocation> fToolboxHelpLocationMap;

    /**
     * Both the short name and the primary help location are computed before the superclass stores
     * them, so neither changes after construction.
     */
    public DocThirdParty(DocumentationSet docSet, String displayName, Collection<ToolboxHelpLocation> toolboxHelpLocations, String toolboxDir) {
        super(docSet, makeShortName(displayName), displayName, determinePrimaryHelpLocation(toolboxHelpLocations));
        fToolboxDir = toolboxDir;

        fToolboxHelpLocationMap = new EnumMap<ToolboxContentType, ToolboxHelpLocation>(ToolboxContentType.class);
        for (ToolboxHelpLocation location : toolboxHelpLocations) {
            fToolboxHelpLocationMap.put(location.getToolboxContentType(), location);
        }
    }

    /**
     * Every character outside letters, digits and underscore becomes "_". For example, "Signal Kit
     * (Beta)" becomes "signal_kit__beta_". toLowerCase uses the default locale.
     */
    private static String makeShortName(String displayName) {
        return displayName.toLowerCase().replaceAll("\\W", "_");
    }

    /**
     * Sorts a copy so the caller's collection is untouched. The assert only runs when assertions
     * are enabled. Otherwise an empty collection makes get(0) throw IndexOutOfBoundsException.
     */
    private static HelpLocation determinePrimaryHelpLocation(Collection<ToolboxHelpLocation> toolboxHelpLocations) {
        assert !toolboxHelpLocations.isEmpty() : "Custom toolboxes must have at least one help location";
        List<ToolboxHelpLocation> locations = new ArrayList<ToolboxHelpLocation>(toolboxHelpLocations);
        Collections.sort(locations, new Comparator<ToolboxHelpLocation>() {
            public int compare(ToolboxHelpLocation loc1, ToolboxHelpLocation loc2) {
                return loc1.getToolboxContentType().compareTo(loc2.getToolboxContentType());
            }
        });

        // Collections.sort is stable, so among locations with the lowest content type the first
        // one given wins.
        return locations.get(0).getHelpLocation();
    }

    @Override
    public <T> T accept(DocSetItemVisitor<T> visitor) {
        return visitor.visitDocCustomToolbox(this);
    }

    @Override
    public DocSetItemType getDocSetItemType() {
        return DocSetItemType.CUSTOM_TOOLBOX;
    }

    @Override
    public DocFacet getFacetType() {
        // A custom toolbox is reported under the product facet, alongside ordinary products.
        return DocFacet.PRODUCT;
    }

    @Override
    public String getFacetId() {
        // The facet id is the prefixed unique id, such as "3ptoolbox::signal_kit", not the bare
        // short name.
        return getUniqueId();
    }

    @Override
    public Facetable getParent() {
        // the parent of any product or product-level facet should be null.
        return null;
    }

    @Override
    public void accept(DocumentationFacetVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getUniqueId() {
        String shortName = getShortName();
        return prependThirdPartyPrefix(shortName);
    }

    @Override
    public Collection<String> getAlternateShortNames() {
        // The directory name is prefixed but not lowercased or underscored the way the short name
        // is. The returned set always holds exactly one entry.
        String fromToolboxDir = prependThirdPartyPrefix(fToolboxDir);
        return new HashSet<String>(Arrays.asList(fromToolboxDir));
    }

    public static boolean isThirdPartyUniqueId(String id) {
        // Throws NullPointerException for a null id.
        return id.startsWith(THIRD_PARTY_TOOLBOX_PREFIX);
    }

    public static String prependThirdPartyPrefix(String shortName) {
        return THIRD_PARTY_TOOLBOX_PREFIX + shortName;
    }

    @Override
    public String getLandingPage() {
        // Uses the first map entry in enum order, which has the same content type as the primary
        // help location chosen in the constructor.
        return getPrimaryToolboxHelpLocation().getLandingPage();
    }

    @Override
    public Collection<ToolboxHelpLocation> getToolboxHelpLocations() {
        // A read-only view that follows the map and is ordered by content type.
        return Collections.unmodifiableCollection(fToolboxHelpLocationMap.values());
    }

    @Override
    public ToolboxHelpLocation getToolboxHelpLocation(ToolboxContentType toolboxContentType) {
        // Returns null when no location of that type was supplied.
        return fToolboxHelpLocationMap.get(toolboxContentType);
    }

    private ToolboxHelpLocation getPrimaryToolboxHelpLocation() {
        // Throws NoSuchElementException if the map is empty.
        return fToolboxHelpLocationMap.values().iterator().next();
    }
}
