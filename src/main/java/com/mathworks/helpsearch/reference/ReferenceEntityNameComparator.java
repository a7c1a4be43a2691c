package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.DocCenterResultComparator;

import java.util.regex.Pattern;

/**
 * Comparator to encode the desired order of reference page results. Results are ordered by the super class;
 * ties are broken in favour of pages whose file name matches the entity name (case-insensitive).
 */
public class ReferenceEntityNameComparator extends DocCenterResultComparator<ReferenceData> {

    private final Pattern fPageNamePattern;

    public ReferenceEntityNameComparator(String entityName) {
        super(entityName);
        // The entity name must be the whole last path segment before ".html", in any case. Quoting
        // keeps dots in the name literal.
        fPageNamePattern = Pattern.compile("(^|/)" + Pattern.quote(entityName) + "\\.html$", Pattern.CASE_INSENSITIVE);
    }

    @Override
    public int compare(ReferenceData t1, ReferenceData t2) {
        int compare = super.compare(t1, t2);
        // Only superclass ties change. A matching t1 sorts earlier and a matching t2 sorts later;
        // both matching stays 0.
        if (compare == 0) {
            if (fPageNamePattern.matcher(t1.getRelativePath()).find()) {
                compare -= 1;
            }
            if (fPageNamePattern.matcher(t2.getRelativePath()).find()) {
                compare += 1;
            }
        }
        return compare;
    }

    @Override
    protected String getTitle(ReferenceData item) {
        return item.getTopic();
    }

    @Override
    protected int getPopularity(ReferenceData item) {
        // Every item gets the same popularity and score, so these never separate results.
        return 1;
    }

    @Override
    protected float getScore(ReferenceData item) {
        return 1.0f;
    }
}
