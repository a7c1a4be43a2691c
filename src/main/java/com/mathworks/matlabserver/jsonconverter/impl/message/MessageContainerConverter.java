/*
 * Bridges a MessageContainerDO and JSON through a map of message arrays keyed by type. serialize
 * asks ConvertUtils for that map and lets the context write it as a Map. deserialize reads the map
 * with a MapConverter and hands it to ConvertUtils to rebuild the container.
 */
package com.mathworks.matlabserver.jsonconverter.impl.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;
import com.mathworks.matlabserver.jsonconverter.impl.ConvertUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class MessageContainerConverter implements JsonDeserializer, JsonSerializer
{

    private final ClassLookupService classLookupService;

    public MessageContainerConverter(ClassLookupService classLookupService)
    {
        this.classLookupService = classLookupService;
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext)
    {
        // The cast assumes this adapter is only called with a MessageContainerDO; any other object
        // fails with ClassCastException.
        Map<String, MLSMessage[]> map = ConvertUtils.convertToMap(classLookupService, (MessageContainerDO) o);
        return jsonSerializationContext.serialize(map, Map.class);
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException
    {
        Type Map_String_MLSMessage = new TypeToken<Map<String, MLSMessage>>()
        {
        }.getType();
        // A new MapConverter is made on each call, sharing the same lookup service; the type token
        // passed to it is not read by its deserialize method.
        MapConverter converter = new MapConverter(classLookupService);
        @SuppressWarnings("unchecked")
        Map<String, MLSMessage[]> map = (Map<String, MLSMessage[]>) converter.deserialize(jsonElement, Map_String_MLSMessage, jsonDeserializationContext);
        return ConvertUtils.convertToMessageContainer(map);
    }
}
