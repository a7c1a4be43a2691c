/*
 * Builds the noresults response. Besides the response type and search text set by the base class,
 * it adds a message built from the search text, a suggestions header and a string array of
 * suggestions, all taken from SearchMessages.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonObject;

import java.util.Collection;

public class NoResultsJsonEntity extends SearchResponseJsonEntity {
    private final SearchMessages fMessages;

    public NoResultsJsonEntity(SearchMessages messages, String searchText) {
        super(searchText);
        fMessages = messages;
    }

    @Override
    protected String getResponseType() {
        return "noresults";
    }

    @Override
    protected void populateJsonObject(JsonObject object) {
        object.addStringProperty("responsetype", "noresults");
        // The search text passed here is the one given to the constructor, read back through the
        // base class.
        object.addStringProperty("message", fMessages.getNoResultsMessage(getSearchText()));
        object.addStringProperty("suggestionsheader", fMessages.getNoResultsSuggestionsHeader());
        JsonArray suggestionsArray = new JsonArray();
        Collection<String> suggestions = fMessages.getNoResultsSuggestions();
        suggestionsArray.addStrings(suggestions);
        object.addJsonProperty("suggestions", suggestionsArray);
    }
}
