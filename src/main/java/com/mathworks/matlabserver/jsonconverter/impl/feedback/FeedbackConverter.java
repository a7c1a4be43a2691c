/*
 * Builds a FeedbackRequestMessageDO from JSON when Gson asks for exactly that class; for any other
 * requested type deserialize returns null. Each field comes from its own helper that reads one key
 * ("uuid", "summary", "description", "nameValuePairs"), and a missing key leaves that field null.
 * The pairs are checked to be a JSON object and then read by a fresh Gson instance as a map of
 * strings.
 */
package com.mathworks.matlabserver.jsonconverter.impl.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.feedback.FeedbackRequestMessageDO;

import java.lang.reflect.Type;
import java.util.Map;

public class FeedbackConverter implements JsonDeserializer {

    public static final String UUID = "uuid";
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "description";
    public static final String NAME_VALUE_PAIRS = "nameValuePairs";
    
	@Override
	public Object deserialize(JsonElement jsonElement, Type type,
			JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		
		Object retval = null;
		
	    // A root that is not a JSON object throws IllegalStateException here, before the type is
	    // even checked.
	    JsonObject jsonObject = jsonElement.getAsJsonObject();

	    // Compared by identity, so a subclass or a parameterized type does not match and the
	    // result is null.
	    if (type == FeedbackRequestMessageDO.class) {
            FeedbackRequestMessageDO request = new FeedbackRequestMessageDO();
            request.setUuid(getUuid(jsonObject));
            request.setSummary(getSummary(jsonObject));
            request.setDescription(getDescription(jsonObject));
            request.setNameValuePairs(getNameValueMap(jsonObject));
            retval = request;
        }
		
		return retval;
	}

    String getUuid(JsonObject jsonObject) {
        
        String uuid = null;
        // A key present with a JSON null value makes getAsString throw rather than yield null; the
        // summary and description readers behave the same way.
        JsonElement element =  jsonObject.get(UUID);
        if (element != null) {
            uuid = element.getAsString();        
        }
        
        return uuid;
    }
    
    String getSummary(JsonObject jsonObject) {
        
        String summary = null;
        JsonElement element =  jsonObject.get(SUMMARY);
        if (element != null) {
            summary = element.getAsString();        
        }
        
        return summary;
    }
    String getDescription(JsonObject jsonObject) {

        String description = null;
        JsonElement element =  jsonObject.get(DESCRIPTION);
        if (element != null) {
            description = element.getAsString();
        }
        
        return description;
    }
    
    Map<String, String> getNameValueMap(JsonObject jsonObject) {

        Map<String, String> map = null;
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(NAME_VALUE_PAIRS);
            if (element != null) {
                // Fails if the pairs are not a JSON object
                element.getAsJsonObject();
            }
            
            Gson gson = new Gson();
            Type mapType = new TypeToken<Map<String, String>>(){}.getType();
            
            // When the key is absent, element is null and Gson returns null, so the map stays
            // null; {"k":"v"} gives a one-entry map from k to v.
            map = gson.fromJson(element, mapType);
        }
        
        return map;
    }
    
}
