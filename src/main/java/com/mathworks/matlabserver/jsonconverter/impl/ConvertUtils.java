package com.mathworks.matlabserver.jsonconverter.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgMessageDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvertUtils {
    public static final String UUID = "uuid";

    /**
     * Builds a message container from a map of message arrays, registering each array under its component type.
     *
     * @param map
     * @return
     */
    public static MessageContainerDO convertToMessageContainer(Map<String, MLSMessage[]> map) {
        // Map keys are ignored; each array registers under its runtime component type, so a
        // WorkspaceResponseMessageDO[] registers under that class, an MLSMessage[] under
        // MLSMessage. Null arrays are skipped.
        MessageContainerDO result = new MessageContainerDO();
        if (map != null) {
            Collection<MLSMessage[]> values = map.values();
            for (MLSMessage[] array : values) {
                if (array != null) {
                    List list = Arrays.asList(array);
                    Class theClass = array.getClass().getComponentType();
                    result.addMessages(theClass, list);
                }
            }
        }
        return result;
    }

    /**
     * Groups the messages of a container into arrays keyed by their message identifier.
     *
     * @param classLookupService
     * @param messageContainer
     * @return
     */
    public static Map<String, MLSMessage[]> convertToMap(ClassLookupService classLookupService,
                                                         MessageContainerDO messageContainer) {
        // Create this in two steps: first gather lists per identifier, then copy them out to arrays.
        // The map key is the message identifier and the array contains the messages of that kind.
        Map<String, MLSMessage[]> retval = new HashMap<String, MLSMessage[]>();
        Map<String, List<MLSMessage>> intermediate = new HashMap<String, List<MLSMessage>>(); // Intermediate to simplify adding
        // messageContainer must not be null; null messages inside it are skipped.
        Collection<MLSMessage> messageCollection = messageContainer.getAllMessages();
        for (MLSMessage message : messageCollection) {
            if (message != null) {
                // Get the id from the class
                String id = classLookupService.getIdFromClass(message.getClass());
                if (message instanceof com.mathworks.matlabserver.internalservices.cosg.CosgMessageDO) {
                    id = ((CosgMessageDO) message).getType();
                }
                // Gather up each list by the identifier it belongs to
                List<MLSMessage> list = intermediate.get(id);
                if (list != null) {
                    list.add(message);
                } else {
                    list = new ArrayList<MLSMessage>();
                    list.add(message);
                    intermediate.put(id, list);
                }
            }
        }

        // Copy everything out to the results array
        Set<String> set = intermediate.keySet();
        for (String key : set) {
            List<MLSMessage> list = intermediate.get(key);
            // Arrays are MLSMessage[], so passing the result back through
            // convertToMessageContainer registers them under MLSMessage. Example: messages A1, B1,
            // A2 give {a: [A1, A2], b: [B1]}.
            MLSMessage[] rawList = new MLSMessage[list.size()];
            rawList = list.toArray(rawList);
            retval.put(key, rawList);
        }
        return retval;
    }

    public static String getUuid(JsonObject jsonObject) {
        String uuid = null;
        JsonElement element = jsonObject.get(UUID);
        // An absent member and an explicit JSON null both give null.
        if (element != null && !element.isJsonNull()) {
            uuid = element.getAsString();
        }
        return uuid;
    }

    public static Map<String, String> getProperties(JsonObject jsonObject, String fieldName) {
        Map<String, String> map = null;
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(fieldName);
            // Result is discarded; this throws unless the field holds a JSON object, and throws
            // NullPointerException if the field is missing.
            element.getAsJsonObject();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps Map<String, String> past erasure for Gson.
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(element, mapType);
        }

        return map;
    }
}
