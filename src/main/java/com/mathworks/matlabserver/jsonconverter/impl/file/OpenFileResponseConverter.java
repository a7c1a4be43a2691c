/*
 * Decodes an OpenFileResponseMessageDO from JSON; this class has no serializer. The nested file is
 * decoded by a new FileConverter rather than through the context, while uuid and message faults
 * come from JsonConverterUtil.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class OpenFileResponseConverter implements JsonDeserializer<OpenFileResponseMessageDO> {
    @Override
    public OpenFileResponseMessageDO deserialize(final JsonElement element,
                                                 final Type type,
                                                 final JsonDeserializationContext context)
            throws JsonParseException {
        OpenFileResponseMessageDO openFileResponseMessageDO = new OpenFileResponseMessageDO();
        JsonObject jsonObject = element.getAsJsonObject();

        // Both an absent key and an explicit JSON null leave the file unset, so FileConverter
        // never sees a null element.
        if (jsonObject.has("file") && !jsonObject.get("file").isJsonNull()) {
            // A fresh FileConverter is made on each call, and its untyped result is cast to
            // FileDO.
            openFileResponseMessageDO.setFile((FileDO) new FileConverter().deserialize(jsonObject.get("file"), FileDO.class, context));
        }

        openFileResponseMessageDO.setUuid(JsonConverterUtil.getUuid(context, jsonObject));
        openFileResponseMessageDO.setMessageFaults(JsonConverterUtil.getMessageFaults(jsonObject, context));

        return openFileResponseMessageDO;
    }
}
