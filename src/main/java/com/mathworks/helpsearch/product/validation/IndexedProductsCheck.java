/*
 * Checks that every product of a documentation set appears in the search index, using per-product
 * counts of indexed documents. The counts either come from the caller or are read from the index's
 * product field when the check is built, and a failed read is kept as null and reported by
 * validate instead of thrown. Each product gets an OK line with its count, or an error when the
 * count is zero, and any zero adds two troubleshooting steps.
 */
package com.mathworks.helpsearch.product.validation;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneIndexUtils;

import java.util.HashMap;
import java.util.Map;

public class IndexedProductsCheck extends DocSetValidationCheck {

    /**
     * Document count per product string in the index; null means the index could not be read.
     */
    private final Map<String, Integer> fProductStats;
    
    public IndexedProductsCheck(DocumentationSet docSet, Map<String, Integer> productStats) {
        super(docSet);
        // Copied, so later changes to the caller's map do not reach the check; a null map makes
        // the HashMap copy throw.
        fProductStats = new HashMap<String, Integer>(productStats);
    }

    public IndexedProductsCheck(DocumentationSet docSet, IndexLocation location) {
        super(docSet);
        Map<String, Integer> productStats = null;
        // Read once here, so validate reports the index as it was when the check was built.
        try {
            productStats = LuceneIndexUtils.getSearchFieldStatistics(location, DocumentationSearchField.PRODUCT);
        } catch (Exception ioe) {
            // Stats stay null; validate() reports the failure.
        }
        fProductStats = productStats;
    }

    @Override
    public ValidationResponse validate(final DocumentationSet docSet) {
        ValidationResponse response = new ValidationResponse();
        if (fProductStats == null) {
            response.addMessage(ValidationResponse.Status.ERROR, "Failed to load product data from the search index.");
            response.addTroubleshootingStep("Check that this documentation set has a valid search index.");
            return response;
        }

        boolean missingProduct = false;
        for (DocProduct product : docSet.getAllProducts()) {
            String shortName = product.getShortName();
            int numResults = 0;
            // Counts are matched by short name only, and an absent key counts as zero. For
            // example, stats of {"a": 3} give an OK line with 3 for a product with short name "a",
            // and an error line with 0 for one with short name "b".
            if (fProductStats.containsKey(shortName)) {
                numResults = fProductStats.get(shortName);
            }

            response.addMessage((numResults > 0 ? ValidationResponse.Status.OK : ValidationResponse.Status.ERROR),
                    product.getDisplayName() + " : " + numResults);
            // Once any product has zero documents this stays true.
            missingProduct = missingProduct || (numResults == 0);
        }

        if (missingProduct) {
            response.addTroubleshootingStep("The search index may not have been updated after new products were added to the documentation set."
                    + "  Rebuilding the search index will typically solve this issue");
            response.addTroubleshootingStep("It is possible that a product in the documentation set is misconfigured, preventing the search "
                    + "indexer from finding that product's documentation.  Please check that each product in the documentation set points"
                    + " to a valid help location.");
        }

        return response;
    }

    @Override
    public String getName() {
        return "Products Found in Search Index";
    }

    @Override
    public String getDescription() {
        return "Validates that each product listed in the documentation set is represented in the search index by at least one document.  "
                + "This validation typically fails when the search index is not updated after a product is added to the documentation set.";

    }
}
