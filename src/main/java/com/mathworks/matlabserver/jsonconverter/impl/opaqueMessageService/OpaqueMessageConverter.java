/*
 * The data field holds arbitrary JSON. Deserializing keeps its JSON text as UTF-8 bytes, and
 * serializing decodes those bytes and parses them back into a tree. A round trip therefore nests
 * the payload as JSON rather than as a quoted string.
 */
package com.mathworks.matlabserver.jsonconverter.impl.opaqueMessageService;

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
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts {@link OpaqueMessageDO} to and from a Json Object.
 */
public class OpaqueMessageConverter implements JsonSerializer, JsonDeserializer
{

    private static final Logger logger = Logger.getLogger(OpaqueMessageConverter.class.getName());

    @Override
    public OpaqueMessageDO deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException
    {

        JsonObject jsonMessage = jsonElement.getAsJsonObject();
        OpaqueMessageDO opaqueMessageDO = new OpaqueMessageDO();

        // Fields are filled only when the requested type is exactly OpaqueMessageDO; for any other
        // type, a subclass included, an empty object is returned.
        if (type == OpaqueMessageDO.class)
        {
            // The channel key must be present, because get returns null for a missing key and
            // getAsString is then called on that null.
            opaqueMessageDO.setChannel(jsonMessage.get("channel").getAsString());
            try
            {
                // toString gives the JSON text of the element, so a data value of [1,2] is stored
                // as the bytes of "[1,2]".
                opaqueMessageDO.setData(jsonMessage.get("data").toString().getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                logger.log(Level.ALL, "Unable to handle message.", e);
            }
        }

        return opaqueMessageDO;
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext)
    {

        JsonObject jsonMap = new JsonObject();

        // Objects of any other type serialize to an empty JSON object.
        if (o instanceof OpaqueMessageDO)
        {

            OpaqueMessageDO opaqueMessageDO = (OpaqueMessageDO)o;
            JsonElement response;

            if (opaqueMessageDO.getData() != null)
            {
                JsonParser parser = new JsonParser();
                try
                {
                    // Bytes that cannot be parsed are replaced by an empty JSON array instead of
                    // failing the whole message.
                    response = parser.parse(new String(opaqueMessageDO.getData(), "UTF-8"));
                }
                catch (Exception e)
                {
                    response = new JsonArray();
                }
            }
            else
            {
                response = new JsonArray();
            }

            jsonMap.add("data", response);
            jsonMap.add("channel", new JsonPrimitive(opaqueMessageDO.getChannel()));
        }

        return jsonMap;
    }
}
