/*
 * Splits a raw search string into free text and a facet map, or builds the full string from text
 * and facets. The parsing constructor scans for "prefix:value" tokens and keeps only those that
 * DocFacet recognizes and allows for the given ContentFormat. It removes those tokens from the
 * text and leaves every other token in place. The other constructors append each facet as "
 * prefix:value" after the text.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A representation of a DocumentationSearch query. Handles finding and extracting any facets, such as "Product"
 * category filters, and assembling the search query consisting of the free text search string and facet text,
 * if the facet text isn't embedded in the search string to begin with.
 */
public class DocumentationQuery {
    
    /**
     * Group 1 is a run with no whitespace or colon, and group 2 is the non-whitespace run after
     * the colon; in "a:b:c" the groups are "a" and "b:c".
     */
    private static final Pattern FACET_PATTERN = Pattern.compile("([^\\s:]+):([\\S-]+)");
    
    private final String fFullSearchString;
    private final String fSearchText;
    private final Map<DocFacet, String> fFacets;
    
    public DocumentationQuery(String fullSearchString, ContentFormat format) {
        
        // A null input is treated as empty, so this constructor never stores null text.
        fFullSearchString = (fullSearchString == null) ? "" : fullSearchString;

        Matcher m   = FACET_PATTERN.matcher(fFullSearchString);
        fFacets     = new LinkedHashMap<DocFacet, String>();
        
        StringBuffer searchText = new StringBuffer();
        while (m.find()) {
            String field = m.group(1);
            DocFacet facet = DocFacet.fromFacetPrefix(field);
            if (facet != null && facet.useFacetWithFormat(format)) {
                String rawValue = m.group(2);
                // If a prefix appears twice, the later value wins, but the LinkedHashMap keeps the
                // facet's first insertion position.
                fFacets.put(facet, rawValue); // put facet
                // An empty replacement drops the matched token, while "$0" writes the match back
                // unchanged.
                m.appendReplacement(searchText, ""); // remove text
            } else {
                m.appendReplacement(searchText, "$0"); // keep text
            }
        }
        m.appendTail(searchText);
        // Removing tokens leaves gaps, so "fft  p:x  plot" with p a recognized prefix becomes "fft
        // plot" after trimming and collapsing whitespace.
        fSearchText = searchText.toString().trim().replaceAll("\\s+", " ");
    }
    
    public DocumentationQuery(String searchText, Map<DocFacet, String> facets) {
        fSearchText = searchText;
        // An EnumMap copy insulates fFacets from later changes to the caller's map, but the full
        // string is still assembled in the caller's map order.
        fFacets = facets.isEmpty() ? Collections.<DocFacet, String>emptyMap() : new EnumMap<DocFacet, String>(facets);
        fFullSearchString = assembleFullSearchString(searchText, facets);
    }
    
    public DocumentationQuery(String searchText, Collection<Facetable> facets) {
        fSearchText = searchText;
        
        Map<DocFacet, String> facetMap = new EnumMap<DocFacet, String>(DocFacet.class);
        // When two Facetables share a facet type, the later one's id replaces the earlier one.
        for (Facetable facetable : facets) {
            facetMap.put(facetable.getFacetType(), facetable.getFacetId());
        }
        fFacets = facetMap;
        fFullSearchString = assembleFullSearchString(searchText, facetMap);
    }
    
    public DocumentationQuery(String searchText, Facetable ... facets) {
        this(searchText, Arrays.asList(facets));
    }
    
    /**
     * Text "fft" plus one facet with prefix "p" and value "x" gives "fft p:x"; empty text leaves a
     * leading space.
     */
    private static String assembleFullSearchString(String searchText, Map<DocFacet, String> facets) {
        StringBuilder builder = new StringBuilder(searchText);
        for (Map.Entry<DocFacet, String> facetEntry : facets.entrySet()) {
            builder.append(' ')
                .append(facetEntry.getKey().getFacetPrefix())
                .append(':')
                .append(facetEntry.getValue());
        }
        return builder.toString();
    }

    public String getFullSearchString() {
        return fFullSearchString;
    }

    public String getSearchText() {
        return fSearchText;
    }

    public Map<DocFacet, String> getFacets() {
        // Read-only view, so callers cannot change the query's facets.
        return Collections.unmodifiableMap(fFacets);
    }
}
