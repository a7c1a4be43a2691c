/*
 * Converts function-evaluation requests between JSON and FEvalOpaqueRequestMessageDO. Each
 * argument is kept on the message as its own JSON text: deserialize stores every array element's
 * string form, and serialize parses each string back into a JSON value, so argument values pass
 * through without being interpreted. Deserialize needs function, arguments and nargout and acts
 * only for the exact class type, returning a blank message otherwise; serialize acts on any
 * instance, subclasses included.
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
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JsonConverter for FEvalOpaqueRequestMessageDO
 * 
 * This class implements the Gson deserialize method, checks that the provided class is supported, and parses the provided JsonElement into the 
 * appropriate FEvalOpaqueRequestMessageDO. 
 * 
 */
public class FEvalRequestConverter implements JsonDeserializer< FEvalOpaqueRequestMessageDO >, JsonSerializer {
    private final static String EMPTY = ""; 
    /**
     * Convert a JSON string into a FEvalOpaqueRequestMessageDO
     */
    public FEvalOpaqueRequestMessageDO deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonMessage = jsonElement.getAsJsonObject();
        FEvalOpaqueRequestMessageDO message = new FEvalOpaqueRequestMessageDO();
        if (type == FEvalOpaqueRequestMessageDO.class) {
            try {
                // If function, arguments or nargout is missing, get returns null and the chained
                // call throws the NullPointerException caught below; a value of the wrong JSON
                // kind throws a different exception that is not wrapped.
                message.setFunction(jsonMessage.get("function").getAsString());
                JsonArray arguments = jsonMessage.get("arguments").getAsJsonArray();
                List<String> args = new ArrayList<String>();
                for (JsonElement arg : arguments) {
                    // toString keeps the element as JSON text: the string "abc" is stored with its
                    // quotes, the number 3 as 3 and the array [1,2] as [1,2], which is the form
                    // serialize parses back.
                    args.add(arg.toString());
                }
                message.setArguments(args.toArray(new String[args.size()]));
                message.setNargout(jsonMessage.get("nargout").getAsInt());
                // These fields can be missing.
                if (jsonMessage.has("priority")) {
                    message.setPriority(jsonMessage.get("priority").getAsInt());
                }
                if (jsonMessage.has("timeoutMs")) {
                    message.setTimeoutMs(jsonMessage.get("timeoutMs").getAsLong());
                }
                if (jsonMessage.has("uuid")) {
                    message.setUuid(jsonMessage.get("uuid").getAsString());
                }
            } catch (NullPointerException npe) {
                // Wrapping turns missing required fields into a JsonParseException, the error type
                // the deserializer interface declares.
                throw new JsonParseException(npe);
            }
        }
        return message;
    }

    public JsonElement serialize(Object message, Type type, JsonSerializationContext context) {
        JsonObject jsonMap = new JsonObject();
        if (message instanceof FEvalOpaqueRequestMessageDO) {
            FEvalOpaqueRequestMessageDO fevalRqst = (FEvalOpaqueRequestMessageDO) message;
            jsonMap.add("function", new JsonPrimitive(fevalRqst.getFunction()));
            JsonArray args = new JsonArray();
            JsonParser parser = new JsonParser();
            // The argument array must not be null, since it is iterated directly.
            for (String fevalArg : fevalRqst.getArguments()) {
                if (EMPTY.equals(fevalArg)) {
                    // An empty argument is written as an empty array.
                    args.add(new JsonArray());
                } else {
                    // Each non-empty argument must be valid JSON text; parse errors are not caught
                    // and propagate out of serialize.
                    args.add( parser.parse( fevalArg ) );
                }
            }
            jsonMap.add("arguments", args);
            jsonMap.add("nargout", new JsonPrimitive(fevalRqst.getNargout()));
            // priority and timeoutMs are written every time, even though deserialize treats them
            // as optional.
            jsonMap.add("priority", new JsonPrimitive(fevalRqst.getPriority() ) );
            jsonMap.add("timeoutMs", new JsonPrimitive(fevalRqst.getTimeoutMs() ) );       
            if (fevalRqst.getUuid() != null) {
                jsonMap.add("uuid", new JsonPrimitive(fevalRqst.getUuid()));
            }
        }
        return jsonMap;
    }
}
