package com.mathworks.messageservice.json.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.util.Map;

/**
 * Convert classes to or from JSON to allow transport between clients and the server.
 */
public interface JSONTypeConverter<T> {
    /**
     * Convert from Class to JSON Object
     */
    public abstract JsonElement serialize(T src, JsonSerializationContext context);
    /**
     * Convert from JSON Object to Class
     */
    public abstract T deserialize(Map deserializedObj);

    // Field names used in the serialized JSON form
    public static final String VALUE_FIELD = "__value__";
    /**
     * Key that holds the type name in the serialized form; serialize and deserialize must use it
     * and VALUE_FIELD with these exact spellings.
     */
    public static final String TYPE_FIELD = "__type__";
}
