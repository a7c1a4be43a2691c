/*
 * Turns a JSON fault payload into a MessageFaultDO for Gson. deserialize screens out absent or
 * JSON-null input, and populateFaultDO builds the fault from the "message" text, adding
 * "faultCode" only when that key exists. Whatever the input, the caller receives a fault object
 * rather than null.
 */
package com.mathworks.matlabserver.jsonconverter.impl.fault;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class MessageFaultConverter implements JsonDeserializer<MessageFaultDO> {

    @Override
    public MessageFaultDO deserialize(JsonElement element, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        MessageFaultDO messageFaultDO = null;
        // A non-null element that is not a JSON object makes getAsJsonObject throw an
        // IllegalStateException.
        if (element != null && !element.isJsonNull()) {
            messageFaultDO = populateFaultDO(context, element.getAsJsonObject());
            
        }
        
        // Covers both a null or JSON-null input and a null result from populateFaultDO, so
        // deserialize never returns null.
        if (messageFaultDO == null) {
            messageFaultDO = new MessageFaultDO();
        }
        return messageFaultDO;
    }

    //
    // Private methods
    //

    private MessageFaultDO populateFaultDO(JsonDeserializationContext context,
            JsonObject jsonObject) {
        
        MessageFaultDO messageFaultDO = FaultUtils.create(JsonConverterUtil.getField(context, jsonObject.get("message"), String.class));

        // Without this key the fault code stays as FaultUtils.create left it.
        if (jsonObject.has("faultCode")) {
            messageFaultDO.setFaultCode(JsonConverterUtil.getField(context, jsonObject.get("faultCode"), String.class));
        }
        
        return messageFaultDO;
    }
    
}
