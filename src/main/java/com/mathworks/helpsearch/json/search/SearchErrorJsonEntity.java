/*
 * Builds error responses whose only addition to the base response type and search text is a
 * message. The private constructor forces callers through three factories, one each for general,
 * missing-index and parse errors, and each takes its message from SearchMessages. The parse
 * variant passes the exception's type and the search text.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.search.SearchStringParseException;

public class SearchErrorJsonEntity extends SearchResponseJsonEntity {
    private final String fMessage;

    private SearchErrorJsonEntity(String searchText, String message) {
        super(searchText);
        fMessage = message;
    }

    public static SearchErrorJsonEntity getGeneralErrorBuilder(String searchText, SearchMessages messages) {
        return new SearchErrorJsonEntity(searchText, messages.getGeneralErrorMessage());
    }

    public static SearchErrorJsonEntity getNoIndexErrorBuilder(String searchText, SearchMessages messages) {
        return new SearchErrorJsonEntity(searchText, messages.getMissingIndexMessage());
    }

    public static SearchErrorJsonEntity getParseErrorBuilder(String searchText, SearchMessages messages, SearchStringParseException sspe) {
        String message = messages.getParseErrorMessage(sspe.getType(), searchText);
        return new SearchErrorJsonEntity(searchText, message);
    }

    @Override
    protected String getResponseType() {
        return "error";
    }

    @Override
    protected void populateJsonObject(JsonObject object) {
        object.addStringProperty("message", fMessage);
    }
}
