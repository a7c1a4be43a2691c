/*
 * Converts function-evaluation responses between FEvalOpaqueResponseMessageDO and JSON. Results
 * live on the message as JSON text: serialize parses that text back into a JSON value and
 * deserialize stores the compact text of the results array. Deserialize also reads message faults
 * through JsonConverterUtil and sets the error flag whenever the list it gets is not empty.
 * Serialize acts on any instance of the class, deserialize only on the exact class type.
 */
package com.mathworks.matlabserver.jsonconverter.impl.eval;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * JsonConverter for FEvalOpaqueResponseMessageDO
 * 
 * This class implements the Gson serialize method, checks that the provided class is supported.  
 * 
 */
public class FEvalResponseConverter implements JsonSerializer, JsonDeserializer< FEvalOpaqueResponseMessageDO > {
    /**
     * Serialize this instance into a JSON String
     */
    public JsonElement serialize(Object message, Type type, JsonSerializationContext context) {
        JsonObject jsonMap = new JsonObject();
        if (message instanceof FEvalOpaqueResponseMessageDO) {
            FEvalOpaqueResponseMessageDO fevalResponse = (FEvalOpaqueResponseMessageDO) message;
            JsonElement response;
            // StringUtils.isEmpty is true for both null and "", so either gives an empty results
            // array.
            if (!StringUtils.isEmpty(fevalResponse.getResults())) {               
                JsonParser parser = new JsonParser();
                try {
                    response = parser.parse(fevalResponse.getResults());
                } catch (Exception e) {
                    // Any parse failure, such as the text "[1,", is swallowed and replaced by [],
                    // so the results key is always present.
                    response = new JsonArray();
                }
            } else {
                response = new JsonArray();
            }
            jsonMap.add("results", response);
            jsonMap.add("isError", new JsonPrimitive(fevalResponse.isError() ));
            if (fevalResponse.getUuid() != null) {
                jsonMap.add("uuid", new JsonPrimitive(fevalResponse.getUuid()));
            }
            // The fault list's runtime class is used as the type, so the list must not be null.
            JsonElement elementFaults = context.serialize(fevalResponse.getMessageFaults(), fevalResponse.getMessageFaults().getClass());
            jsonMap.add("messageFaults", elementFaults);
        }
        return jsonMap;
    }

    /**
     * Convert a JSON string into a FEvalOpaqueResponseMessageDO
     */
    public FEvalOpaqueResponseMessageDO deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonMessage = jsonElement.getAsJsonObject();
        FEvalOpaqueResponseMessageDO message = new FEvalOpaqueResponseMessageDO();
        if (type == FEvalOpaqueResponseMessageDO.class) {
            if ( jsonMessage.has("results")) {
               JsonElement intermediateElement = jsonMessage.get("results");
               // results must be an array or JSON null: [1,"a"] is stored as the text [1,"a"],
               // null stores null, which serialize later writes as [], and any other kind makes
               // getAsJsonArray throw.
               message.setResults( intermediateElement.isJsonNull() ? null : intermediateElement.getAsJsonArray().toString() );
            }
            if ( jsonMessage.has("isError")) {
               message.setError(jsonMessage.get("isError").getAsBoolean() );
           }
            if (jsonMessage.has("uuid")) {
                message.setUuid(jsonMessage.get("uuid").getAsString());
            }
            // A messageFaults value of JSON null is skipped, leaving whatever faults the new
            // message already holds.
            if ( jsonMessage.has( "messageFaults" ) && !jsonMessage.get( "messageFaults" ).isJsonNull() ) {
                List<MessageFaultDO> faults = JsonConverterUtil.getMessageFaults(jsonMessage, context);
                message.setMessageFaults( faults );
                // isError is read first, so {"isError":false,"messageFaults":[one fault]} still
                // ends with the error flag set; an empty fault list leaves the flag as read.
                if ( !message.isError() && !faults.isEmpty() ) {
                    message.setError( true );
                }
            }
        }
        return message;
    }
}
