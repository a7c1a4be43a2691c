/*
 * Represents a top-level documentation product. It keeps its add-ons keyed by short name and a
 * list of alternate short names, and it reports itself as a product to both facet visitors and
 * doc-set-item visitors. Add-ons and alternate names are filled in after construction, so each
 * lookup sees only what was added before it runs.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocumentationFacetVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SimpleDocProduct extends AbstractDocSetItem implements DocProduct {

    /**
     * Keyed by each add-on's short name, so a later add-on with the same short name replaces the
     * earlier one.
     */
    private final Map<String, DocAddOn> fAddOns;
    /**
     * A list, so duplicate names are kept as given.
     */
    private final Collection<String> fAltShortNames;
    
    @Deprecated
    public SimpleDocProduct(final DocumentationSet docSet, final String shortName, 
                            final String displayName, final String helpLocation) {
        // Wraps the string in a relative location and hands off to the HelpLocation constructor.
        this(docSet, shortName, displayName, new RelativeHelpLocation(helpLocation));
    }
    
    public SimpleDocProduct(final DocumentationSet docSet, final String shortName, 
            final String displayName, final HelpLocation helpLocation) {
        super(docSet, shortName, displayName, helpLocation);        
        fAddOns = new HashMap<String, DocAddOn>();        
        fAltShortNames = new ArrayList<String>();
    }
    
    @Override
    public DocFacet getFacetType() {
        return DocFacet.PRODUCT;
    }
    
    @Override
    public String getLandingPage() {
        return "index.html";
    }
        
    @Override
    public void addDocAddOn(final DocAddOn addOn) {
        fAddOns.put(addOn.getShortName(), addOn);
    }
    
    @Override
    public Collection<DocAddOn> getDocAddOns() {
        // Returns the HashMap's live values view rather than a copy, so later additions show up in
        // it, and its order is unspecified.
        return fAddOns.values();
    }

    @Override
    public DocAddOn getAddOnByShortName(final String shortName) {
        // Returns null when no add-on has that short name.
        return fAddOns.get(shortName);
    }
    
    public String getFacetId() {
        return fShortName;
    }
    
    public DocProduct getParent(){
        // Always null, because a product is top-level.
        return null;
    }
    
    public void accept(final DocumentationFacetVisitor visitor) {
        visitor.visit(this);
    }
    
    public <T> T accept(final DocSetItemVisitor<T> visitor){
        return visitor.visitDocProduct(this);
    }
    
    public DocSetItemType getDocSetItemType() {
        return DocSetItemType.PRODUCT;
    }

    public void addAlternateShortNames(final Collection<String> altShortNames) {
        fAltShortNames.addAll(altShortNames);
    }

    public Collection<String> getAlternateShortNames() {
        // A read-only view over the live list: callers cannot add names through it but do see
        // names added later.
        return Collections.unmodifiableCollection(fAltShortNames);
    }

}
