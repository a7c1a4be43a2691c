/*
 * Reads reference fields from a search result and falls back to a general documentation field when
 * the reference field has no value. The map pairs each reference field with its documentation
 * counterpart. The lookup then tries the fields in order and returns the first non-empty value.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchResult;

import java.util.HashMap;
import java.util.Map;

public class ReferenceBackwardsCompatibilityUtils
{
    /**
     * Only these six reference fields have a documentation counterpart. For any other field, get
     * returns null.
     */
    public static final Map<ReferenceSearchField, DocumentationSearchField> REF_SEARCH_FIELD_COMPATIBLE_PAIR =
            new HashMap<ReferenceSearchField, DocumentationSearchField>()
                    {
                        {
                            put(ReferenceSearchField.PRODUCT, DocumentationSearchField.PRODUCT);
                            put(ReferenceSearchField.RELATIVE_PATH, DocumentationSearchField.RELATIVE_PATH);
                            put(ReferenceSearchField.TITLE_DISPLAY, DocumentationSearchField.TITLE_DISPLAY);
                            put(ReferenceSearchField.TITLE_SEARCH, DocumentationSearchField.TITLE_SEARCH);
                            put(ReferenceSearchField.SUMMARY, DocumentationSearchField.SUMMARY);
                            put(ReferenceSearchField.DESCRIPTION, DocumentationSearchField.DESCRIPTION);
                        }
                    };

    public static String getReferenceSearchFieldValue(final SearchResult result,
            final ReferenceSearchField referenceSearchField)
    {
        // The reference field is tried first and its paired documentation field second.
        return getFieldValue(result, referenceSearchField, REF_SEARCH_FIELD_COMPATIBLE_PAIR.get(referenceSearchField));
    }

    private static String getFieldValue(final SearchResult result, final SearchField... possibleFields)
    {
        for (final SearchField field : possibleFields) {
            final String value = result.getFieldValue(field.getFieldName());
            // Null and empty values are both skipped, so an empty reference field still falls back
            // to its counterpart.
            if (value != null && !value.isEmpty())
                return value;
        }

        // When no field has a value, the result is an empty string rather than null.
        return "";
    }
}
