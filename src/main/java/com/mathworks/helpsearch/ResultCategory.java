/*
 * Represents one node of the documentation category tree as a search facet. Each category knows
 * its parent, so the chain up to the root can be rebuilt. Identity is the node id alone: equals,
 * hashCode and the facet id all use it, while sorting goes by label first.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocumentationFacetVisitor;
import com.mathworks.helpsearch.facets.Facetable;

import java.util.LinkedList;
import java.util.List;

public class ResultCategory  implements Comparable<ResultCategory>, Facetable {
    
    private final String fLabel;
    private final String fRelativePath;
    private final String fNodeId;
    private final ResultCategory fParent;
    
    /**
     * A null parent marks a root category.
     */
    public ResultCategory(ResultCategory parent, String label, String relPath, String nodeId) {
        fParent = parent;
        fLabel = label;
        fRelativePath = relPath;
        fNodeId = nodeId;
    }
    
    @Override
    public DocFacet getFacetType() {
        return DocFacet.CATEGORY;
    }

    public ResultCategory getParent() {
        return fParent;
    }
    
    public String getLabel() {
        return fLabel;
    }
    
    public String getRelativePath() {
        return fRelativePath;
    }
    
    public String getNodeId() {
        return fNodeId;
    }
    
    /**
     * Walks parent links and prepends each node, e.g. for root R, child C, leaf L, calling it on L
     * gives R, C, L; a root returns a one-element list.
     */
    public List<ResultCategory> getNodesRootFirst() {
        List<ResultCategory> nodes = new LinkedList<ResultCategory>();
        ResultCategory currentCat = this;
        while (currentCat != null) {
            nodes.add(0, currentCat);
            currentCat = currentCat.getParent();
        }
        return nodes;
    }
    
    /**
     * Two categories with the same node id are equal even when their labels, paths or parents
     * differ; a null node id makes this throw NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResultCategory) {
            final ResultCategory bcc = (ResultCategory) obj;
            return fNodeId.equals(bcc.getNodeId());
        } else {
            return false;
        }
    }
    
    /**
     * Orders by label, then by node id to separate categories that share a label, e.g. two
     * "Graphics" nodes "n2" and "n1" sort n1 first.
     */
    @Override
    public int compareTo(ResultCategory o) {
        final int byLabel = fLabel.compareTo(o.fLabel);
        if (byLabel == 0) {
            return fNodeId.compareTo(o.getNodeId());
        } else {
            return byLabel;
        }
    }
    
    @Override
    public int hashCode() {
        return fNodeId.hashCode();
    }
    
    @Override
    public String getFacetId() {
        return getNodeId();
    }
    
    @Override
    public void accept( DocumentationFacetVisitor visitor ) {
        visitor.visit( this );
    }
}
