/*
 * Visitor with one method per facet value kind; Facetable.accept dispatches to the matching visit.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;

public interface DocumentationFacetVisitor {
    public void visit(ResultCategory category);

    public void visit(FacetableDocSetItem docSetItem);

    public void visit(InformationType infoType);
}
