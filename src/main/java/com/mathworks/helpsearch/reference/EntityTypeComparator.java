/*
 * Orders reference records by entity type: a record with a type sorts before one without, and a
 * class that has syntax lines is ranked as a function. Typed records are finally ordered by
 * RefEntityType's compareTo, which follows the enum's declaration order.
 */
package com.mathworks.helpsearch.reference;

import java.util.Comparator;

/**
 * Comparator for Reference records that compares based on entity type.
 */
public class EntityTypeComparator implements Comparator<ReferenceData>
{
    @Override
    public int compare(ReferenceData data1, ReferenceData data2)
    {
        // Classes with syntax lines are ranked as functions
        RefEntityType type1 = data1.getType();
        RefEntityType type2 = data2.getType();

        // This null check has to come before the syntax-line test, which calls equals on the type.
        // Two untyped records tie.
        if (type1 == null || type2 == null) {
            if (type1 != null)
                return -1;

            if (type2 != null)
                return 1;

            return 0;
        }

        if (isClassReferenceWIthSyntaxLines(data1, type1))
            type1 = RefEntityType.FUNCTION;

        if (isClassReferenceWIthSyntaxLines(data2, type2))
            type2 = RefEntityType.FUNCTION;

        // Example: a CLASS with syntax lines against a METHOD compares as FUNCTION against METHOD,
        // which is negative because FUNCTION is declared first.
        return type1.compareTo(type2);
    }

    private static boolean isClassReferenceWIthSyntaxLines(final ReferenceData data1, final RefEntityType type1)
    {
        return type1.equals(RefEntityType.CLASS) && !data1.getSyntaxLines().isEmpty();
    }
}
