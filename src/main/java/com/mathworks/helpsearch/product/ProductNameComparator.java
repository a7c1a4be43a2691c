/*
 * Sorts items with the matlab short name first, simulink second, and all others by display name,
 * case-sensitively.
 */
package com.mathworks.helpsearch.product;

import java.util.Comparator;

public class ProductNameComparator implements Comparator<DocSetItem> {

    private static final String MATLAB_SHORT_NAME = "matlab";
    private static final String SIMULINK_SHORT_NAME = "simulink";
    
    private static enum SortPriority { MATLAB, SIMULINK, ALPHABETICAL }
    
    @Override
    public int compare(DocSetItem prod1, DocSetItem prod2) {
        SortPriority priority1 = getSortPriority(prod1);
        SortPriority priority2 = getSortPriority(prod2);
        
        // Two matlab items, or two simulink items, fall through to the enum comparison and compare
        // as equal.
        if (priority1 == SortPriority.ALPHABETICAL && priority2 == SortPriority.ALPHABETICAL) {
            return prod1.getDisplayName().compareTo(prod2.getDisplayName());
        }
        
        return priority1.compareTo(priority2);
    }
    
    private static SortPriority getSortPriority(DocSetItem product) {
        String shortName = product.getShortName();
        // Short names must be non-null, because switching on a null String throws
        // NullPointerException; matching is exact and case-sensitive.
        switch (shortName) {
            case MATLAB_SHORT_NAME:
                return SortPriority.MATLAB;
            case SIMULINK_SHORT_NAME:
                return SortPriority.SIMULINK;
            default:
                return SortPriority.ALPHABETICAL;
        }
    }
}
