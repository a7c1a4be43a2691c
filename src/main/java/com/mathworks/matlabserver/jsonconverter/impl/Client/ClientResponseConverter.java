/*
 * Serializes a client-type response message into a JSON object with uuid, fault, messageFault and
 * properties keys. It acts only when Gson passes exactly ClientTypeResponseMessageDO as the type;
 * any other type, including a subclass, yields an empty object.
 */
package com.mathworks.matlabserver.jsonconverter.impl.Client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.client.ClientTypeResponseMessageDO;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JsonConverter for ClientTypeResponseMessageDO 
 * 
 * This class implements the Gson serialize method, checks that the provided class is supported, and converts the provided 
 * ClientTypeResponseMessageDO into a JsonElement.
 * 
 */

public class ClientResponseConverter implements JsonSerializer{
	public JsonElement serialize(Object message, Type type, JsonSerializationContext context) {
        JsonObject jsonMap = new JsonObject();
        if (type == ClientTypeResponseMessageDO.class) {
            ClientTypeResponseMessageDO clientTypeResponseMessage = (ClientTypeResponseMessageDO) message;
            if (clientTypeResponseMessage.getUuid() != null) {
                // The uuid key is left out when the uuid is null, while the other three keys are
                // written every time.
                jsonMap.add("uuid", new JsonPrimitive(clientTypeResponseMessage.getUuid()));
            }
            jsonMap.add("fault", context.serialize(clientTypeResponseMessage.getFault()));
            jsonMap.add("messageFault", context.serialize(clientTypeResponseMessage.getMessageFaults()));
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type, so Gson
            // writes properties as a string-to-string map rather than relying on the runtime
            // class.
            Type mapType = new TypeToken<Map<String, String>>() {}.getType();
            jsonMap.add("properties", context.serialize( clientTypeResponseMessage.getProperties(), mapType));
        }
        return jsonMap;
    }

}
