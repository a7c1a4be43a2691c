package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchQueryJsonEntity extends JsonEntityBuilder {
    private final DocumentationQuery fQuery;

    SearchQueryJsonEntity(DocumentationQuery query) {
        fQuery = query;
    }

    @Override
    protected JsonString buildJsonEntity() {
        // Encoding must come before escaping. In the reverse order, "&#037;" would itself be
        // URL-encoded into "%26%23037%3B".
        final String encoded = encodeSearchString(fQuery.getFullSearchString());
        final String escaped = DocSearchJsonUtils.escapeEncodedStringForHTML(encoded);
        // A search for "a b" yields "qdoc=a+b", since URLEncoder turns spaces into "+".
        return new JsonString(String.format("qdoc=%s", escaped));
    }

    private static String encodeSearchString(String searchString) {
        try {
            return URLEncoder.encode(searchString, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            return searchString; //We failed encode, just return the original search String
        }
    }
}
