package com.mathworks.matlabserver.jsonconverter.impl.Client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.ConvertUtils;

import java.lang.reflect.Type;

/**
 * JsonConverter for ClientTypeRequestMessageDO 
 * 
 * This class implements the Gson deserialize method, checks that the provided class is supported, and parses the provided JsonElement into the 
 * appropriate ClientTypeRequestMessageDO.
 * 
 */
public class ClientConverter implements JsonDeserializer< Object > {
    /** ClientTypeRequestMessageDO attribute strings */
    public static final String UUID = "uuid";
    public static final String PROPERTIES = "properties";

    /**
     * Convert a JSON string into a ClientTypeRequestMessageDO
     */
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            Object retval = null;
            // A non-object element throws here, before the type is checked.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Only the exact class is handled; any other type, subclasses included, returns null.
            if (type == ClientTypeRequestMessageDO.class) {               
                ClientTypeRequestMessageDO request = new ClientTypeRequestMessageDO();
                request.setUuid(ConvertUtils.getUuid(jsonObject));
                // Properties are read from the "properties" key.
                request.setProperties(ConvertUtils.getProperties(jsonObject, PROPERTIES));
                retval = request;
            }         
            return retval;
    }
}
