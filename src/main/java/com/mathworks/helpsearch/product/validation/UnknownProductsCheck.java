/*
 * Checks the reverse direction: every product string in the search index must resolve to a product
 * of the documentation set. Counts are either given or read from the index at construction, with
 * null meaning the read failed. Each index string goes through a DocCenterItemResolver built over
 * the set; unresolved strings give errors and one troubleshooting step.
 */
package com.mathworks.helpsearch.product.validation;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneIndexUtils;

import java.util.HashMap;
import java.util.Map;

public class UnknownProductsCheck extends DocSetValidationCheck {

    /**
     * Only the keys are used by validate; the counts are ignored.
     */
    private final Map<String, Integer> fProductStats;
    
    public UnknownProductsCheck(DocumentationSet docSet, Map<String, Integer> productStats) {
        super(docSet);
        // Copied, so later changes to the caller's map do not reach the check.
        fProductStats = new HashMap<String, Integer>(productStats);
    }

    public UnknownProductsCheck(DocumentationSet docSet, IndexLocation location) {
        super(docSet);
        Map<String, Integer> productStats = null;
        try {
            productStats = LuceneIndexUtils.getSearchFieldStatistics(location, DocumentationSearchField.PRODUCT);
        } catch (Exception ioe) {
            // Stats stay null; validate() reports the failure.
        }
        fProductStats = productStats;
    }

    @Override
    public ValidationResponse validate(DocumentationSet docSet) {
        ValidationResponse response = new ValidationResponse();
        if (fProductStats == null) {
            response.addMessage(ValidationResponse.Status.ERROR, "Failed to load product data from the search index.");
            response.addTroubleshootingStep("Check that this documentation set has a valid search index.");
            return response;
        }

        boolean unknownProductExists = false;
        // A new resolver is built on each call, over the set passed in.
        DocSetItemResolver resolver = new DocCenterItemResolver(docSet);
        for (String product : fProductStats.keySet()) {
            // Which index strings match a product is decided by the resolver; null means no match.
            DocProduct fromDocSet = resolver.getDocProductByIndexString(product);

            if (fromDocSet == null) {
                response.addMessage(ValidationResponse.Status.ERROR,
                        "Search index contains an unknown product: \"" + product + "\"");
                unknownProductExists = true;
            } else {
                response.addMessage(ValidationResponse.Status.OK, product + " : " + fromDocSet.getDisplayName());
            }
        }

        if (unknownProductExists) {
            response.addTroubleshootingStep("The search index may not have been updated after products were changed or removed from the "
                    + "documentation set.  Rebuilding the search index will typically solve this issue");
        }

        return response;
    }

    @Override
    public String getName() {
        return "Unknown Products in Search Index";
    }

    @Override
    public String getDescription() {
        return "Validates that every product in the search index is defined in the corresponding documentation set.  If this validation fails, "
            + "it typically means that the documentation set has been updated without a corresponding update to the search index.";
    }
}
