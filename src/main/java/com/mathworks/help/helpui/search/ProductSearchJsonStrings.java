/*
 * Supplies the display text used in search-result JSON: facet headings, facet labels, the
 * result-range summary, and link strings for help locations. Label text comes from
 * HelpBrowserUtils resource strings filled in with MessageFormat, and links are resolved against
 * the doc root given to the constructor.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.search.SearchJsonStrings;
import com.mathworks.html.FileUrl;

import java.text.MessageFormat;
import java.util.Locale;

public class ProductSearchJsonStrings implements SearchJsonStrings
{
    private final DocRoot<FileUrl> fDocRoot;

    public ProductSearchJsonStrings(DocRoot<FileUrl> docRoot)
    {
        fDocRoot = docRoot;
    }

    @Override
    public String getFacetHeaderLabel(DocFacet facetType)
    {
        String pattern = HelpBrowserUtils.getString("helpbrowser.seachresults.facettitle");
        // Lower-casing with Locale.ENGLISH keeps the key the same whatever the default locale is.
        // A constant named X gives the key suffix "x".
        String facetTypeName = facetType.toString().toLowerCase(Locale.ENGLISH);
        String facetTypeLabel = HelpBrowserUtils.getString("helpbrowser.seachresults.facet." + facetTypeName);
        // The facet-type label fills {0} in the title pattern.
        return MessageFormat.format(pattern, new Object[] { facetTypeLabel });
    }

    @Override
    public String getFacetLabel(Facetable facetable)
    {
        // accept dispatches to the visitor method for the concrete facet kind, and that method
        // leaves the text in the visitor for getMessage to read.
        FacetLabelVisitor visitor = new FacetLabelVisitor();
        facetable.accept(visitor);
        return visitor.getMessage();
    }


    @Override
    public String getResultPageText(int firstDoc, int lastDoc, int totalHits)
    {
        String pattern = HelpBrowserUtils.getString("helpbrowser.seachresults.summary");
        // The arguments fill {0}, {1} and {2} in that order. MessageFormat formats the numbers
        // with grouping for the default locale, so 1500 hits can show as "1,500".
        return MessageFormat.format(pattern, firstDoc, lastDoc, totalHits);
    }

    @Override
    public String getHelpLocationString(HelpLocation helpLocation)
    {
        FileUrl _url = fDocRoot.buildHelpLocationUrl(helpLocation);
        String _str = _url.toString();
        return _str;
    }
}
