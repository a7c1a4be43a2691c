/*
 * Defines the fixed set of documentation result types used as the "type" search facet, each mapped
 * to a short string stored in the index. The facet id is that index string, so EXAMPLES_HOWTO and
 * USER_GUIDE share the id "eh". Types have no parent facet.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocumentationFacetVisitor;
import com.mathworks.helpsearch.facets.Facetable;

import java.util.Locale;

public enum InformationType implements Facetable {
    
    FUNCTIONS("fcn"),
    BLOCKS("blk"),
    SYSTEM_OBJECTS("so"),
    CATEGORY_PAGE("cat"),
    EXAMPLES_HOWTO("eh"),
    USER_GUIDE("eh"),
    RELEASE_NOTES("rn"),
    MORE_ABOUT("con"),
    OTHER_VALID_TYPE("");
    
    private final String fIndexString;
    
    private InformationType(String indexString) {
        fIndexString = indexString;
    }
    
    public String getIndexString() {
        return fIndexString;
    }
    
    /**
     * Locale.ENGLISH keeps lowercasing independent of the default locale, e.g. SYSTEM_OBJECTS
     * gives "type.system_objects".
     */
    public String getLabelKey() {
        return "type." + this.toString().toLowerCase(Locale.ENGLISH);
    }
    
    @Override
    public DocFacet getFacetType() {
        return DocFacet.TYPE;
    }
    
    @Override
    public String getFacetId() {
        return getIndexString();
    }
    
    @Override
    public InformationType getParent() {
        return null;
    }
    
    @Override
    public void accept( DocumentationFacetVisitor visitor ) {
        visitor.visit( this );
    }
    
    /**
     * True only for EXAMPLES_HOWTO with metadata "fe" in any case; for that constant a null
     * argument throws NullPointerException.
     */
    public boolean getIgnoreForCategoryFacet(String metaDataString) {
        return (this == EXAMPLES_HOWTO) && metaDataString.equalsIgnoreCase("fe");
    }
}
