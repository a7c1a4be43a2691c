/*
 * Base class for top-level search responses. buildJsonEntity first writes the subclass's
 * responsetype and the search text, then lets the subclass add its own properties to the same
 * object, so subclasses only supply the rest.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;

public abstract class SearchResponseJsonEntity extends JsonEntityBuilder {
    private final String fSearchText;

    protected abstract String getResponseType();
    protected abstract void populateJsonObject(JsonObject object);

    protected SearchResponseJsonEntity(String searchText) {
        fSearchText = searchText;
    }

    protected final String getSearchText() {
        return fSearchText;
    }

    @Override
    public JsonObject buildJsonEntity() {
        JsonObject object = new JsonObject();
        object.addStringProperty("responsetype", getResponseType());
        object.addStringProperty("searchtext", fSearchText);
        populateJsonObject(object);
        return object;
    }
}
