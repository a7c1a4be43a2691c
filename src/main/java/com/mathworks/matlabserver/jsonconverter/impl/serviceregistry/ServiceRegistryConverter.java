/*
 * Converts service registry request and response messages to and from JSON as a Gson adapter,
 * choosing the branch by comparing the requested type with each message class. Both directions
 * handle the uuid and a string-to-string properties map, read and written under the "properties"
 * key. Responses also carry a message-fault list when read and write "fault" and "messageFaults"
 * members. Any other type yields null on reading and an empty JSON object on writing.
 */
package com.mathworks.matlabserver.jsonconverter.impl.serviceregistry;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.ConvertUtils;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;
import java.util.Map;

public class ServiceRegistryConverter implements JsonDeserializer, JsonSerializer {

    public static final String PROPERTIES = "properties";
    private static final String FAULT_FIELD = "fault";
    private static final String MESSAGE_FAULT = "messageFaults";

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Object retval = null;
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // The comparison is by exact class, so a subclass or any other type matches neither branch
        // and the method returns null.
        if (type == ServiceRegistryRequestMessageDO.class) {
            ServiceRegistryRequestMessageDO request =
                    new ServiceRegistryRequestMessageDO(ConvertUtils.getProperties(jsonObject, PROPERTIES));
            request.setUuid(ConvertUtils.getUuid(jsonObject));
            retval = request;
        } else if (type == ServiceRegistryResponseMessageDO.class) {
            ServiceRegistryResponseMessageDO response =
                    new ServiceRegistryResponseMessageDO(ConvertUtils.getProperties(jsonObject, PROPERTIES));
            response.setUuid(ConvertUtils.getUuid(jsonObject));
            // Only responses read message faults, and the deserialization context is passed on so
            // the fault entries are read by whatever adapters that context has registered.
            response.setMessageFaults(JsonConverterUtil.getMessageFaults(jsonObject,jsonDeserializationContext));
            retval = response;
        }
        return retval;
    }

    @Override
    public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
        JsonObject jsonMap = new JsonObject();
        if (type == ServiceRegistryResponseMessageDO.class) {
            ServiceRegistryResponseMessageDO serviceRegistryResponse = (ServiceRegistryResponseMessageDO)src;
            // A null uuid leaves the member out entirely rather than writing it as JSON null.
            if (serviceRegistryResponse.getUuid() != null) {
                jsonMap.add("uuid", new JsonPrimitive(serviceRegistryResponse.getUuid()));
            }
            // Unlike uuid, fault and messageFaults are always written; Gson's context turns a null
            // value into JSON null.
            jsonMap.add(FAULT_FIELD, context.serialize(serviceRegistryResponse.getFault()));
            jsonMap.add(MESSAGE_FAULT, context.serialize(serviceRegistryResponse.getMessageFaults()));
            // The explicit Map<String, String> type token makes Gson write the properties as a
            // plain string map, whatever the runtime map class is.
            jsonMap.add(PROPERTIES, context.serialize((serviceRegistryResponse.getProperties()),
                    new TypeToken<Map<String, String>>(){}.getType()));
        } else if (type == ServiceRegistryRequestMessageDO.class) {
            ServiceRegistryRequestMessageDO serviceRegistryRequest = (ServiceRegistryRequestMessageDO)src;
            if (serviceRegistryRequest.getUuid() != null) {
                jsonMap.add("uuid", new JsonPrimitive(serviceRegistryRequest.getUuid()));
            }
            jsonMap.add(PROPERTIES, context.serialize(serviceRegistryRequest.getProperties(),
                    new TypeToken<Map<String, String>>(){}.getType()));
        }
        return jsonMap;
    }
}
