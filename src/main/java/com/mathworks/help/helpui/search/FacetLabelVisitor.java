/*
 * Visitor that records a display label for whichever facet type it visits; callers have the facet
 * accept it and then read getMessage. Each visit overwrites the last label, and before any visit
 * the message is null. Information types store a resource key that is looked up through
 * HelpBrowserUtils; categories and doc set items supply their text directly.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.facets.DocumentationFacetVisitor;
import com.mathworks.helpsearch.facets.FacetableDocSetItem;

class FacetLabelVisitor implements DocumentationFacetVisitor
{
    private String fMessage;

    @Override
    public void visit(ResultCategory resultCategory)
    {
        setMessage(resultCategory.getLabel());
    }

    @Override
    public void visit(FacetableDocSetItem facetableDocSetItem)
    {
        setMessage(facetableDocSetItem.getDisplayName());
    }

    @Override
    public void visit(InformationType informationType)
    {
        setMessage(HelpBrowserUtils.getString(informationType.getLabelKey()));
    }

    String getMessage()
    {
        return fMessage;
    }

    private void setMessage(String message)
    {
        fMessage = message;
    }
}
