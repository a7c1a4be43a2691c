/*
 * Holds one local documentation search page: the search text, at most one selected value per facet
 * type, and a page number. Pages come from a results-page URL's "qdoc" and "page" parameters or
 * from an existing DocumentationQuery, and getQuery turns a page back into a query. The shown
 * methods never change an instance after construction; each navigation step returns a new page
 * from getModifiedCopy instead.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.html.FileUrl;

import java.util.EnumMap;
import java.util.Map;

public class LocalDocSearchPage
{
    private final String fSearchString;
    /**
     * The constructor copies the caller's entries in with putAll, so later edits to the caller's
     * map do not reach this page.
     */
    private final Map<DocFacet, String> fFacets = new EnumMap<DocFacet, String>(DocFacet.class);
    private final int fPageNum;

    private LocalDocSearchPage(String searchString, Map<DocFacet, String> facets, int pageNum)
    {
        fSearchString = searchString;
        fFacets.putAll(facets);
        fPageNum = pageNum;
    }

    public static LocalDocSearchPage fromSearchResultsPage(FileUrl url)
    {
        String searchString = url.getParameterValue("qdoc");
        // A missing or non-numeric "page" value gives 1, but there is no range check, so "0" or
        // "-3" is kept as is.
        int pageNum = getPageNum(url.getParameterValue("page"));
        // Only the search text is read from the URL; the page's facets come from whatever this new
        // query reports.
        return fromDocumentationQuery(new DocumentationQuery(searchString, ContentFormat.DOC_CENTER_DOC), pageNum);
    }

    private static int getPageNum(String pageString)
    {
        int pageNum = 1;
        if (pageString != null) {
            try {
                pageNum = Integer.parseInt(pageString);
            } catch (Throwable t) {
                // Unparseable page numbers fall back to the first page
            }
        }
        return pageNum;
    }

    public static LocalDocSearchPage fromDocumentationQuery(DocumentationQuery query, int pageNum)
    {
        return new LocalDocSearchPage(query.getSearchText(), query.getFacets(), pageNum);
    }

    public DocumentationQuery getQuery()
    {
        return new DocumentationQuery(fSearchString, fFacets);
    }

    public int getPageNum()
    {
        return fPageNum;
    }

    /**
     * The search text and facets are kept and only the page changes.
     */
    LocalDocSearchPage getModifiedCopy(int pageNum)
    {
        return new LocalDocSearchPage(fSearchString, fFacets, pageNum);
    }

    LocalDocSearchPage getModifiedCopy(Facetable facetable)
    {
        return getModifiedCopy(facetable.getFacetType(), facetable.getFacetId());
    }

    /**
     * A null facetValue clears that facet type, and any other value replaces it. The page number
     * is not reset: filtering from page 3 gives a copy that still reports page 3.
     */
    LocalDocSearchPage getModifiedCopy(DocFacet facetType, String facetValue)
    {
        final Map<DocFacet, String> facets = cloneFacets();
        if (facetValue == null) {
            facets.remove(facetType);
        } else {
            facets.put(facetType, facetValue);
        }
        return new LocalDocSearchPage(fSearchString, facets, fPageNum);
    }


    private Map<DocFacet, String> cloneFacets()
    {
        // Always returns a new map, so the edits in getModifiedCopy never touch this page's
        // facets.
        return (fFacets != null &&  !fFacets.isEmpty()) ? new EnumMap(fFacets) : new EnumMap(DocFacet.class);
    }

}
