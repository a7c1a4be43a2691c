/*
 * Turns a JSON object keyed by message type into a map from each key to an array of MLSMessage.
 * Each key is first looked up in the ClassLookupService. For a known class, Gson's context
 * deserializes the value as an array of that class and stores it under the same key. Otherwise, a
 * key that has a handler in the Cosg registry is unpacked by deserializeCosgRequests, and the
 * results of every such key are merged under the single key "Cosg". Keys that match neither are
 * skipped without error.
 */
package com.mathworks.matlabserver.jsonconverter.impl.message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.internalservices.cosg.CosgRequestMessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapConverter implements JsonDeserializer
{

    private ClassLookupService  classLookupService;

    private static final String COSG = "Cosg";

    private static final String UUID = "uuid";

    /**
     * A plain Gson with default settings, so Cosg payload objects are built without any adapters
     * registered on the context passed to deserialize.
     */
    private static final Gson GSON = new Gson();

    public MapConverter(ClassLookupService classLookupService)
    {
        this.classLookupService = classLookupService;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        Map<String, MLSMessage[]> retval = new HashMap<String, MLSMessage[]>();

        JsonObject object = jsonElement.getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> set = object.entrySet();

        for (Map.Entry<String, JsonElement> mapEntry : set)
        {

            String name = mapEntry.getKey();

            JsonElement value = mapEntry.getValue();

            Class theClass = classLookupService.getClassForId(name);

            if (theClass != null)
            {
                // Builds the array class from the element class, for example Foo to Foo[], because
                // the context needs an array type to read a JSON array.
                Class c = Array.newInstance(theClass, 0).getClass();

                MLSMessage[] messageArray = jsonDeserializationContext.deserialize(value, c);

                retval.put(name, messageArray);
            }
            // Special handling for COSG messages
            else if (CosgRegistryFactory.getRegistry().hasMessageHandler(name))
            {
                // JSON message
                Class<?> messageClass = CosgRegistryFactory.getRegistry().getRequestClass(name);

                MLSMessage[] messageArray = deserializeCosgRequests(name, value, messageClass);

                // Arrays from several Cosg keys accumulate in the order in which the object's
                // entries are iterated.
                if (!retval.containsKey(MapConverter.COSG))
                {
                    retval.put(MapConverter.COSG, messageArray);
                }
                else
                {
                    retval.put(MapConverter.COSG, MapConverter.concat(retval.get(MapConverter.COSG), messageArray));
                }
            }
        }

        return retval;
    }

    private <T> CosgRequestMessageContainerDO[] deserializeCosgRequests(String name,
                                                                        JsonElement value,
                                                                        Class<T> typeOfT)
    {
        // The value must be a JSON array of objects; each object becomes one container at the same
        // index.
        JsonArray messageArray = value.getAsJsonArray();
        CosgRequestMessageContainerDO[] out = new CosgRequestMessageContainerDO[messageArray.size()];
        for (int i = 0; i < out.length; i++)
        {
            JsonObject message = messageArray.get(i).getAsJsonObject();

            CosgRequestMessageContainerDO<T> cosgRequest = new CosgRequestMessageContainerDO<T>();

            // Only the first key that matches "uuid" in any letter case is taken. It is removed
            // from the object before the payload is converted, so the uuid does not reach the
            // data.
            for (Iterator<Map.Entry<String, JsonElement>> it = message.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, JsonElement> entry = it.next();
                if (entry.getKey().equalsIgnoreCase(MapConverter.UUID))
                {
                    cosgRequest.setUuid(entry.getValue().getAsString());
                    it.remove();
                    break;
                }
            }

            cosgRequest.setType(name);

            // A String request class means the remaining object is kept as its raw JSON text, for
            // example {"x":1} once the uuid has been stripped.
            if (String.class.equals(typeOfT))
            {
                // Case of Opaque data - just return raw JSON
                T data = (T) message.toString();
                cosgRequest.setData(data);
            }
            else
            {
                // Anything other than Opaque must be converted to a DO
                cosgRequest.setData(MapConverter.GSON.fromJson(message, typeOfT));
            }

            out[i] = cosgRequest;
        }

        return out;
    }

    /**
     * Concatenate two arrays
     *
     * @return concatenated array
     */
    private static <T> T[] concat(T[] first, T[] second)
    {
        // Arrays.copyOf keeps the runtime type of first; with lengths 2 and 3 the result has 5
        // slots, and second is copied into slots 2 to 4.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

}
