/*
 * A selectable facet value: its facet type, identifier and parent, and visitor dispatch.
 */
package com.mathworks.helpsearch.facets;

public interface Facetable {
    public DocFacet getFacetType();

    public String getFacetId();

    public Facetable getParent();

    public void accept(DocumentationFacetVisitor visitor);
}
