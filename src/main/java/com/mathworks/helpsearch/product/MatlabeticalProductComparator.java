/*
 * Orders documentation set items by a fixed priority: the products with short names matlab and
 * simulink first, then other products, then add-ons, then custom toolboxes. Within the last three
 * groups, items are compared by display name, ignoring case. A visitor assigns each item its
 * priority from its concrete type.
 */
package com.mathworks.helpsearch.product;

import java.util.Comparator;
import java.util.Locale;

public class MatlabeticalProductComparator implements Comparator<DocSetItem> {

    /**
     * Declaration order is the sort order, because compare falls back to the enum's ordinal
     * comparison.
     */
    private static enum SortPriority { MATLAB, SIMULINK, MW_ALPHABETICAL, ADDON__ALPHABETICAL, THIRDPARTY_ALPHABETICAL }

    private static final DocSetItemVisitor<SortPriority> PRIORITY_VISITOR = new SortPriorityVisitor();

    @Override
    public int compare(DocSetItem prod1, DocSetItem prod2) {
        SortPriority priority1 = getSortPriority(prod1);
        SortPriority priority2 = getSortPriority(prod2);

        // Two matlab items, or two simulink items, compare as equal.
        if (priority1 == priority2) {
            if (priority1 == SortPriority.MW_ALPHABETICAL || priority1 == SortPriority.ADDON__ALPHABETICAL ||
                priority1 == SortPriority.THIRDPARTY_ALPHABETICAL) {
                return prod1.getDisplayName().compareToIgnoreCase(prod2.getDisplayName());
            } else {
                return 0;
            }
        } else {
            return priority1.compareTo(priority2);
        }
    }

    private static class SortPriorityVisitor implements DocSetItemVisitor<SortPriority> {

        @Override
        public SortPriority visitDocProduct(DocProduct product) {
            String shortName = product.getShortName();

            // A short name that upper-cases to a constant name, such as matlab to MATLAB, takes
            // that priority. Any other name, and a null one, throws here and falls back to
            // MW_ALPHABETICAL.
            try {
                return SortPriority.valueOf(shortName.toUpperCase(Locale.ENGLISH));
            } catch (Throwable t) { // no matching priority for this short name
                return SortPriority.MW_ALPHABETICAL;
            }
        }

        @Override
        public SortPriority visitDocAddOn(DocAddOn addOn) {
            return SortPriority.ADDON__ALPHABETICAL;
        }
        
        @Override
        public SortPriority visitDocCustomToolbox(DocCustomToolbox customToolbox) {
            return SortPriority.THIRDPARTY_ALPHABETICAL;
        }
    }

    private SortPriority getSortPriority(DocSetItem docSetItem) {
        return docSetItem.accept(PRIORITY_VISITOR);
    }
    
}
