/*
 * Checks that the search index at a given location can be read and holds every field that
 * documentation search needs. The required field list depends on the set's content format, and
 * LuceneIndexUtils reports for each field whether it is present. Each field becomes an OK or error
 * message, and any missing field adds three troubleshooting steps. An IOException becomes a single
 * error that carries the exception. The content of the fields is not checked.
 */
package com.mathworks.helpsearch.product.validation;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneIndexUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ValidSearchIndexCheck extends DocSetValidationCheck {

    /**
     * Unlike the product checks, this check reads the index when validate runs, not in its
     * constructor; the location also feeds the troubleshooting text.
     */
    private final IndexLocation fLocation;

    @Override
    public String getName() {
        return "Search Index Validation Check";
    }

    @Override
    public String getDescription() {
        return "Validates that the documentation set's search index is a valid Lucene index that contains the fields required for "
                + "documentation searches.  This check does NOT validate the content of the index.";
    }

    @Override
    public ValidationResponse validate(final DocumentationSet docSet) {
        try {
            // Only IOException is caught here; other exceptions leave this method.
            final Map<DocumentationSearchField, Boolean> results = validateSearchFields(docSet.getFormat());
            return validateResults(results);
        } catch (IOException ioe) {
            ValidationResponse response = new ValidationResponse();
            response.addMessage(ValidationResponse.Status.ERROR, "Could not access search database: " + ioe.getMessage());
            response.addTroubleshootingStep("Check that a search index exists at ["+fLocation.getSearchDirectory().toString()+"]");
            response.addException(ioe);
            return response;
        }
    }

    private Map<DocumentationSearchField, Boolean> validateSearchFields(final ContentFormat format) throws IOException {
        List<DocumentationSearchField> toCheck = getRequiredSearchFields(format);
        return LuceneIndexUtils.validateSearchFields(fLocation, toCheck);
    }

    private ValidationResponse validateResults(final Map<DocumentationSearchField, Boolean> results) {
        ValidationResponse response = new ValidationResponse();
        // One message per entry in the returned map, so a field without an entry gets no message.
        for (final Map.Entry<DocumentationSearchField, Boolean> result : results.entrySet()) {
            if (!result.getValue()) {
                response.addMessage(ValidationResponse.Status.ERROR, "Search index is missing required field: [" + result.getKey().getFieldName() + "]");
            } else {
                response.addMessage(ValidationResponse.Status.OK, "Search index contains required field: [" + result.getKey().getFieldName() + "]");
            }
        }
        // Any missing field makes the severity ERROR, which adds all three steps.
        if(response.getSeverity() == ValidationResponse.Status.ERROR){
            response.addTroubleshootingStep("The search index may not have been updated after a change to the indexer.  Rebuilding the search index should resolve this issue.");
            response.addTroubleshootingStep("The search indexer may need to be updated to correctly handle the required search field.  [We would like to add a search indexer validation tool to link to here]");
            response.addTroubleshootingStep("The documentation may be malformed in a way that prevents the indexer from populating all of the required fields.  [We would like to add a document validator to link to here]");
        }
        return response;
    }

    /**
     * Seven fields are always required, and DOC_CENTER_DOC adds the two ancestor fields, so that
     * format checks nine fields and every other format checks seven.
     */
    private static List<DocumentationSearchField> getRequiredSearchFields(final ContentFormat format) {
        List<DocumentationSearchField> required = new LinkedList<DocumentationSearchField>();
        required.add(DocumentationSearchField.BODY);
        required.add(DocumentationSearchField.PRODUCT);
        required.add(DocumentationSearchField.RELATIVE_PATH);
        required.add(DocumentationSearchField.RESULT_TYPE);
        required.add(DocumentationSearchField.TITLE_DISPLAY);
        required.add(DocumentationSearchField.TITLE_SEARCH);
        required.add(DocumentationSearchField.SUMMARY);

        if (format == ContentFormat.DOC_CENTER_DOC) {
            required.add(DocumentationSearchField.ANCESTOR_ID);
            required.add(DocumentationSearchField.ANCESTOR_LABEL);
        }

        return required;
    }

    public ValidSearchIndexCheck(DocumentationSet docSet, IndexLocation location) {
        super(docSet);
        fLocation = location;
    }
}
