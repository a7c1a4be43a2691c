/*
 * Checks the text that JsonSchemaGeneratorImpl produces. It holds an example request payload, then
 * a "Response Schema:" marker, then an example response payload. The test parses both examples and
 * compares the message identifiers they contain with the keys of the identifier properties
 * resource.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.junit.Test;

public class JsonSchemaGeneratorImplTest {

    @Test
    public void schemaHasAnExampleOfEveryMappedMessage() throws Exception {
        final ClassLookupService lookup = new ClassLookupServiceImpl();
        final String doc = new JsonSchemaGeneratorImpl(lookup, new JsonConverterServiceImpl(lookup)).createJSONSchema();

        // Each half is parsed from its first '{'. The request runs up to the marker, and the
        // response runs from the first brace after it to the end.
        final int split = doc.indexOf("Response Schema:");
        final JsonObject request = new JsonParser().parse(doc.substring(doc.indexOf('{'), split)).getAsJsonObject();
        final JsonObject response = new JsonParser().parse(doc.substring(doc.indexOf('{', split))).getAsJsonObject();
        // The examples use fixed placeholder values for the uuid, the compute session id and the
        // fault code.
        assertEquals("correlationId", request.get("uuid").getAsString());
        assertEquals("sometokenid", request.getAsJsonObject("computeToken").get("computeSessionId").getAsString());
        assertEquals("someFaultCode", response.getAsJsonObject("fault").get("faultCode").getAsString());

        final Properties map = new Properties();
        // Every key in this resource is a mapped message identifier, and the schema should show
        // each of them.
        try (InputStream in = getClass().getResourceAsStream("/message-indentifier-map.properties")) {
            map.load(in);
        }
        final Set<String> written = new HashSet<String>();
        for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("messages").entrySet()) {
            written.add(entry.getKey());
        }
        for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject("messages").entrySet()) {
            written.add(entry.getKey());
        }
        // Identifiers in the map but in neither example. Duplicates between request and response
        // fall away because the collection is a set.
        final Set<String> missing = new HashSet<String>(map.stringPropertyNames());
        missing.removeAll(written);
        // The only mapped class without a no-argument constructor is skipped with a warning.
        assertEquals(Collections.singleton("AuthorizationDetailsRequestMessage"), missing);
        // Spot checks that one known response and one known request appear under their own
        // sections.
        assertTrue(response.getAsJsonObject("messages").has("EvalResponseMessage"));
        assertTrue(request.getAsJsonObject("messages").has("EvalRequestMessage"));
    }
}
