package com.mathworks.helpsearch;

import com.mathworks.search.SearchResult;
import com.mathworks.search.facet.FacetFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter used to limit search results to the children of a given page
 */
public class CategoryFacetFilter implements FacetFilter<ResultCategory> {

    private final String fParentId;

    /**
     * Keyed by node ID and kept across results. The first result that resolves an ID fixes that
     * category for all later results. Failed lookups are not cached, so they are tried again on
     * the next result.
     */
    private final Map<String, ResultCategory> fComponentCache = new HashMap<String, ResultCategory>();

    private final Pattern fIdPattern;

    /**
     * Resolved lazily from the first result whose breadcrumb contains the parent ID. Stays null
     * until such a result is seen.
     */
    private ResultCategory fAncestor;
    
    /**
     * Create a new filter for categories
     */
    public CategoryFacetFilter(){
        this(null);
    }

    /**
     * Create a new filter for the children of the passed in unique parent ID
     * @param parentId The parent
     */
    public CategoryFacetFilter(String parentId){
        fParentId = parentId;
        // With a null parent the pattern takes the first ID of each ancestor line, which is the
        // top level. Otherwise it takes the ID directly after the parent ID.
        fIdPattern = CategoryUtils.buildIdFromIndexStringPattern(parentId);
    }

    /**
     * Grab the facets for a given result
     * @param result The result
     * @return The set of facets
     */
    @Override
    public Collection<ResultCategory> determineFacet(SearchResult result) {

        // Remove this document if it's set to not display in facets
        String ignore = result.getFieldValue(DocumentationSearchField.UNFACETED_CATEGORY.getFieldName());
        // Only the exact value "1" excludes a result.
        if(ignore != null && ignore.equals("1")) {
            return Collections.emptyList();
        }

        // Look up the ancestor
        if(fParentId != null && fAncestor == null) {
            fAncestor = getResultCategoryForId(fParentId, result);
        }

        // Grab the children of the given result
        String ancestorIds = result.getFieldValue(DocumentationSearchField.ANCESTOR_ID.getFieldName());
        // The top-level pattern anchors at the start of the string. Leading whitespace would make
        // it match an empty ID there instead of the first real one.
        ancestorIds = removeLeadingSpaces(ancestorIds);
        String[] childIds = getChildIds(ancestorIds);
        
        // Grab the components
        List<ResultCategory> categories = new ArrayList<ResultCategory>();
        for(String childId : childIds){
            // The ID pattern allows zero-length matches. Those are dropped by the blank check in
            // getComponent.
            ResultCategory cat = getComponent(childId, result);
            if(cat != null){
                categories.add(cat);
            }
        }

        return categories;
    }

    /**
     * Remove leading whitespace
     */
    private static String removeLeadingSpaces(String ancestorIds) {
        return ancestorIds.replaceFirst("^\\s+", "");
    }

    /**
     * Get the result category for the given ID
     * @param nodeId The ID
     * @param result The result
     * @return The category
     */
    private ResultCategory getComponent(String nodeId, SearchResult result) {

        // Test for null
        if(nodeId == null || nodeId.trim().length() <= 0) {
            // Blank IDs come from zero-length pattern matches and yield no category.
            return null;
        }

        // Check the cache
        ResultCategory comp = fComponentCache.get(nodeId);
        if(comp == null) {
            comp = getResultCategoryForId(nodeId, result);
            if(comp != null) {
                fComponentCache.put(nodeId, comp);
            }
        }

        // Give it up
        return comp;
    }

    /**
     * Lookup a result category for a given ID of a document
     * @param nodeId The node id
     * @param result The result to lookup from
     * @return The category
     */
    private static ResultCategory getResultCategoryForId(String nodeId, SearchResult result) {
        
        // Grab the breadcrumb for this result
        String breadCrumbString = result.getFieldValue(DocumentationSearchField.ANCESTOR_LABEL.getFieldName());
        
        // Read the path from the search index
        return CategoryUtils.getSingleCategoryFromIndexString(breadCrumbString, nodeId);
    }

    /**
     * Get this filter's ancestor.
     * @return The ancestor or null if there is none.
     */
    public ResultCategory getAncestor() {
        return fAncestor;
    }

    /**
     * Get all unique IDs for this index string
     * @param indexIdString The index string
     * @return The set of IDs
     */
    String[] getChildIds(String indexIdString) {
        
        // Find all matches
        Matcher m = fIdPattern.matcher(indexIdString);
        
        // Accumulate them
        Set<String> ids = new HashSet<String>();
        // The set removes duplicate IDs, so the order of the returned array is not defined.
        while(m.find()){
            ids.add(m.group(1));
        }

        // Return them
        return ids.toArray(new String[ids.size()]);
    }
}
